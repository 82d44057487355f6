/*
 * Loads a file with PipeModelParser into a node tree, moves nodes under the node whose title
 * matches their description, and turns the tree into a nested scene that is exported as an ATT
 * file. load runs execute and then copies the parser's two line counts into the session. execute
 * calls parseFile, which loads the file and runs the breadth-first reparenting pass, then
 * finishLoad, which builds layers depth-first through attachChildren, prepareNode and loadChild.
 * Each inner node stores its layer as its model, and each leaf becomes a small spheroid marker.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Date;
import java.util.Deque;

import geometry.Transform;

import org.apache.commons.io.FilenameUtils;

public class AttributeLoader
  extends ExportTask4
{
  /**
   * Message texts, looked up by position; filled once by the static block and used in the printer
   * and log messages below.
   */
  private static final String[] strings;
  
  static
  {
    // Unpacks the message texts from two packed blocks, each part XOR-masked with a block key
    String[] unpacked = new String[9];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    // Length of the first part; each later part length is read from the character just after the
    // previous part.
    char partLength = '\u001a';
    int offset = -1;
    int key = 57;
    boolean lastBlock = false;
    for (;;)
    {
      offset++;
      char[] chars = packed.substring(offset, offset + partLength).toCharArray();
      int index = 0;
      do
      {
        int mask;
        // The mask cycles over seven values by position within the part, so index 7 reuses the
        // mask of index 0; it is XORed with the block key before being applied.
        switch (index % 7)
        {
        case 0: 
          mask = 108;
          break;
        case 1: 
          mask = 64;
          break;
        case 2: 
          mask = 49;
          break;
        case 3: 
          mask = 86;
          break;
        case 4: 
          mask = 68;
          break;
        case 5: 
          mask = 110;
          break;
        default: 
          mask = 23;
        }
        chars[index] = (char)(chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      unpacked[count++] = new String(chars).intern();
      // Steps past the part; the character there, if any, holds the next length, and the
      // pre-increment at the top of the loop skips it.
      offset += partLength;
      if (offset < packedLength)
      {
        partLength = packed.charAt(offset);
        continue;
      }
      if (lastBlock) {
        break;
      }
      // Switches to the second block with its own first length and key; lastBlock ends the loop
      // once that block's parts are used up.
      packed = "";
      packedLength = "".length();
      partLength = '"';
      offset = -1;
      key = 46;
      lastBlock = true;
    }
    strings = unpacked;
  }
  
  public AttributeLoader(DocumentSession session)
  {
    super(session);
  }
  
  /**
   * Static entry point; the counts are read from the loader after execute, so they are whatever
   * parseFile stored.
   */
  public static Analysis2 load(DocumentSession session)
  {
    AttributeLoader loader = new AttributeLoader(session);
    Analysis2 analysis = loader.execute();
    session.setSize(loader.getMatchedCount(), loader.getUnmatchedCount());
    return analysis;
  }
  
  /**
   * Returns null when parsing failed or produced no root; counts are logged only after a
   * successful parse.
   */
  @Override
  public Analysis2 execute()
  {
    PipeModelParser parser = parseFile();
    ShapeNode rootNode = parser == null ? null : parser
      .getRootNode();
    if (rootNode == null) {
      return null;
    }
    logCounts();
    return finishLoad(rootNode);
  }
  
  /**
   * Wires the owner listener and progress callback before loadFile, so progress is reported during
   * the load. On any exception the file path and stack trace are logged and null is returned,
   * which makes execute return null.
   */
  public PipeModelParser parseFile()
  {
    updateProgress(getOwner());
    ResourceLoader.register(AppContext4.lookup(ResourceLoader.scanSession(), Material3.class));
    PipeModelParser parser = new PipeModelParser(getPrinter());
    parser.setOwner(getOwner().getListener());
    parser
      .setProgressListener(progressCallback);
    try
    {
      parser.loadFile(getOutputFile());
    }
    catch (Exception ex)
    {
      Log.logger.error(strings[2] + getOutputFile());
      Log.logger.error(Log.getStackTrace(ex));
      return null;
    }
    // Tags the tree with the file name without directory or extension, e.g. models/a.att gives a.
    parser.addComment(FilenameUtils.getBaseName(getOutputFile()
      .getName()));
    
    // Counts come from the parser after loading; load later hands them to session.setSize.
    this.matchedCount = parser.getLineIndex();
    this.unmatchedCount = parser.getLineLimit();
    // Reparenting happens here, so execute and finishLoad receive the rearranged tree.
    processRoot(parser.getRootNode());
    return parser;
  }
  
  private boolean processRoot(SceneNode2 root)
  {
    return walkTree(root);
  }
  
  /**
   * Breadth-first pass over every node from root. A node's children are queued only after
   * resolveNode has run on it, so they are read from the node's current child list. The pass
   * returns true once the queue is empty.
   */
  private boolean walkTree(SceneNode2 root)
  {
    Deque<SceneNode2> dq = new ArrayDeque<>();
    dq.add(root);
    for (;;)
    {
      if (dq.isEmpty()) {
        return true;
      }
      SceneNode2 parent = dq.pollFirst();
      resolveNode(parent, root);
      dq.addAll(parent
        .getChildren());
    }
  }
  
  /**
   * Follows a path of names one step per key using findByName with false. Returns null if start is
   * null or any step finds nothing, and returns start itself for an empty collection. Example:
   * names [a, b] gives the node found by name b from the node found by name a.
   */
  public static SceneNode2 findNode(Collection<String> names, SceneNode2 start)
  {
    if (start == null) {
      return null;
    }
    SceneNode2 node = start;
    for (String key : names) {
      if (node == null) {
        return null;
      }
      node = node.findByName(key, 
        false);
    }
    return node;
  }
  
  /**
   * Moves node under the node whose title equals node's description. FAIL for a null node, a blank
   * description on a node with a parent, or no matching title; SKIP for a blank description on a
   * parentless node or when the current parent already has that title; SUCCESS after the move.
   */
  private CopyResult resolveNode(@Nullable2 SceneNode2 node, @NonNull SceneNode2 root)
  {
    if (node == null)
    {
      getPrinter().fail(strings[4]);
      return CopyResult.FAIL;
    }
    String soughtParent = node.getDescription();
    if (CollectionUtil.isBlank(soughtParent))
    {
      if (node.hasParent())
      {
        getPrinter().warn(String.format(strings[0], new Object[] {node
          .getName() }));
        return CopyResult.FAIL;
      }
      getPrinter().info(String.format(strings[7], new Object[] {node
        .getName() }));
      return CopyResult.SKIP;
    }
    // A parentless node compares its parent title as the empty string.
    String parent = node.getParent() == null ? "" : node.getParent().getTitle();
    if (parent.equals(soughtParent))
    {
      getPrinter().info(String.format(strings[8], new Object[] {node
        .getName(), node.getDescription() }));
      return CopyResult.SKIP;
    }
    // The search starts at the tree root, not at node, so the target can lie anywhere in the tree.
    // Example: node A described as P under a parent titled Q moves under the node titled P.
    SceneNode2 parentNode = 
      root.findByTitle(soughtParent, true);
    if (parentNode == null)
    {
      // The warning is left out when the description equals strings[5], but the result is still
      // FAIL.
      if (!strings[5].equals(soughtParent)) {
        getPrinter().warn(String.format(strings[1], new Object[] {node
          .getName(), soughtParent }));
      }
      return CopyResult.FAIL;
    }
    // Logs the node name, the old parent title and the new parent name before the move.
    Log.logger.warn(String.format(strings[6], new Object[] {node
      .getName(), parent, parentNode.getName() }));
    node.reparentTo(parentNode);
    return CopyResult.SUCCESS;
  }
  
  /**
   * When closed is set, root.export(true) runs before the scene is built. The scene is then handed
   * to an ExportJob of type ATT that takes most of its flags from the session, and is returned
   * after export.
   */
  protected Analysis2 finishLoad(ShapeNode root)
  {
    if (root == null) {
      return null;
    }
    if (this.closed) {
      root.export(true);
    }
    Analysis2 result = createRoot(root);
    ExportJob exportJob = new ExportJob(result, getOutputFile(), 
      FileType.ATT, getOwner().isScrollable(), getOwner().isPaused(), true, 
      getOwner().isWrapping(), getOwner().isLoaded(), getOwner().getSelection(), null, 
      
      getOwner().isBusy(), getOwner().isModified(), null, true, null, null, null);
    exportJob.export();
    return result;
  }
  
  protected Analysis2 createRoot(ShapeNode root)
  {
    Analysis2 result = new Analysis2();
    attachChildren(root, result, getOwner().getSelection());
    return result;
  }
  
  /**
   * Prepares node's layer first; loadChild then reads that layer back through node.getModel(), so
   * these two steps must stay in this order.
   */
  private Layer2 attachChildren(ShapeNode node, Analysis2 scene, Layer2 layer)
  {
    Layer2 nodeLayer = prepareNode(node, layer);
    for (SceneNode2 child : node.getChildren())
    {
      ShapeNode childSaxon = (ShapeNode)child;
      loadChild(node, childSaxon);
    }
    return nodeLayer;
  }
  
  /**
   * A leaf becomes a spheroid marker on the parent's layer; a child with children gets a new
   * Analysis2 added to the layer's scene and is built recursively.
   */
  protected void loadChild(ShapeNode parentNode, ShapeNode childSaxon)
  {
    Material3 csm = getOwner().getController();
    AppContext2 avc = getOwner().getViewer();
    Layer2 layer = parentNode.getModel();
    if (!childSaxon.hasChildren())
    {
      // The leaf's transform is used as stored; only nodes that pass through prepareNode have it
      // combined with their parent's.
      childSaxon.setModel(layer);
      SpheroidShape atom = new SpheroidShape(avc, csm);
      atom.setName(childSaxon.getName(), false);
      atom.setTransform(childSaxon.getShape());
      // Fixed marker size of 0.2 for both radius and height.
      atom.setRadius(0.2D);
      atom.setHeight(0.2D);
      atom.setDate(DateUtil.now(), false);
      // The mesh handler path is taken only for a scrollable session whose controller has a mesh
      // handler; otherwise the marker is added straight to the layer's scene.
      if ((getOwner().isScrollable()) && (csm != null) && (csm.getMeshHandler() != null))
      {
        ExportOptions2 eom = getOwner().getSettingsCopy();
        eom.setIncludeHidden(false);
        eom.setMerged(true);
        eom.setTransparent(false);
        csm.getMeshHandler().handle(atom, layer, eom, getOwner().isPaused(), -1, null);
      }
      else
      {
        layer.getScene().add(atom, true);
      }
    }
    else
    {
      Analysis2 pipeGx = new Analysis2();
      layer.getScene().addChild(pipeGx);
      attachChildren(childSaxon, pipeGx, layer);
    }
  }
  
  @Override
  public boolean isCancellable()
  {
    return true;
  }
  
  /**
   * Names the parent layer's scene after node, builds a new layer over that scene and stores it as
   * node's model, replacing the parentLayer set just before.
   */
  protected Layer2 prepareNode(ShapeNode node, Layer2 parentLayer)
  {
    Analysis2 scene = parentLayer.getScene();
    scene.setName(node.getName(), false);
    node.setModel(parentLayer);
    
    String label = null;
    Cleanup cleanup = null;
    Date tSub1 = DateUtil.now();
    Date tPar1 = tSub1;
    
    String description = null;
    Transform shapeTransform = node.getShape();
    // isCancellable returns true here, so this branch runs for every prepared node. The parent's
    // transform, already combined when the parent was prepared, is merged with node's, so
    // transforms accumulate down the tree: child C holds the combination of the root's result and
    // C, grandchild G that of C's result and G.
    if (isCancellable())
    {
      ShapeNode parentNode = (ShapeNode)node.getParent();
      Transform parentTransform = parentNode == null ? null : parentNode.getShape();
      shapeTransform = 
      
        CoordTransform.combine(new Transform[] { parentTransform, shapeTransform });
      node.setShape(shapeTransform);
    }
    // The note gets the prefix and the transform text only when a transform exists; otherwise null
    // is stored.
    if (shapeTransform != null) {
      description = strings[3] + CoordTransform.toText(shapeTransform);
    }
    scene
      .setCreated(tSub1 == null ? DateUtil.now() : tSub1);
    scene
      .setModified(tPar1 == null ? DateUtil.now() : tPar1);
    if (label != null) {
      scene.setLabel(label, false);
    }
    if (cleanup != null) {
      scene.setCleanup(cleanup, false);
    }
    scene.setNote(description);
    Layer2 layer = Layer2.create(parentLayer, getOwner()
      .isScrollable(), getOwner().isPaused(), getOwner().getController(), 
      
      scene);
    node.setModel(layer);
    return layer;
  }
}
