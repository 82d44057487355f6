/*
 * Loads a file with ComponentTokenizer and builds a nested scene from the resulting tree without
 * any reparenting pass, then exports it as a DATAL file. load runs execute and then copies the
 * tokenizer's two line counts into the session. execute loads the file, stores and logs the
 * counts, then finishLoad builds scenes and layers depth-first through attachChildren, prepareNode
 * and loadChild. The scene and layer are passed down explicitly: each inner node gets an Analysis2
 * as its geometry and a layer as its model, and each leaf becomes a small spheroid marker.
 */
package unnamed;

import java.util.Date;

public class DataLoader
  extends ExportTask4
{
  private static final String[] strings;
  
  static
  {
    // Unpacks the message texts from a packed block, each part XOR-masked with the block key
    String[] unpacked = new String[2];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    // Length of the first part; each later part length is read from the character just after the
    // previous part.
    char partLength = '\b';
    int offset = -1;
    for (;;)
    {
      offset++;
      char[] chars = packed.substring(offset, offset + partLength).toCharArray();
      int index = 0;
      do
      {
        int mask;
        // The mask repeats every seven characters and is XORed with the fixed key 88 before being
        // applied.
        switch (index % 7)
        {
        case 0: 
          mask = 126;
          break;
        case 1: 
          mask = 55;
          break;
        case 2: 
          mask = 95;
          break;
        case 3: 
          mask = 121;
          break;
        case 4: 
          mask = 106;
          break;
        case 5: 
          mask = 46;
          break;
        default: 
          mask = 118;
        }
        chars[index] = (char)(chars[index] ^ (88 ^ mask));
        index++;
      } while (index < chars.length);
      unpacked[count++] = new String(chars).intern();
      // Steps past the part; the pre-increment at the top of the loop then skips the length
      // character read here.
      offset += partLength;
      if (offset < packedLength)
      {
        partLength = packed.charAt(offset);
        continue;
      }
      break;
    }
    strings = unpacked;
  }
  
  public DataLoader(DocumentSession session)
  {
    super(session);
  }
  
  /**
   * The counts are read after execute; when the load fails, execute returns null before storing
   * them.
   */
  public static Analysis2 load(DocumentSession session)
  {
    DataLoader loader = new DataLoader(session);
    Analysis2 analysis = loader.execute();
    session.setSize(loader.getMatchedCount(), loader.getUnmatchedCount());
    return analysis;
  }
  
  @Override
  public Analysis2 execute()
  {
    updateProgress(getOwner());
    ResourceLoader.register(AppContext4.lookup(ResourceLoader.scanSession(), Material3.class));
    ComponentTokenizer tokenizer = new ComponentTokenizer(getPrinter());
    tokenizer.setListener(getOwner().getListener());
    tokenizer
      .setCallback(progressCallback);
    try
    {
      tokenizer.loadFile(getOutputFile());
    }
    catch (Exception ex)
    {
      Log.logger.error(strings[1] + getOutputFile());
      Log.logger.error(Log.getStackTrace(ex));
      return null;
    }
    this.matchedCount = tokenizer.getLineIndex();
    this.unmatchedCount = tokenizer.getLineLimit();
    logCounts();
    ShapeNode rootNode = tokenizer.getRootNode();
    return finishLoad(rootNode);
  }
  
  /**
   * When closed is set, root.export(true) runs before the scene is built; the scene is then
   * exported as DATAL with flags taken from the session and returned.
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
    DocumentSession session = getOwner();
    ExportJob exportJob = new ExportJob(result, getOutputFile(), 
      FileType.DATAL, session.isScrollable(), session.isPaused(), true, 
      session.isWrapping(), session.isLoaded(), session.getSelection(), null, 
      
      session.isBusy(), session.isModified(), null, true, null, null, null);
    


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
   * The layer from prepareNode is passed to every child, so leaves land on node's own layer and
   * scene.
   */
  private Layer2 attachChildren(ShapeNode node, Analysis2 scene, Layer2 layer)
  {
    Layer2 nodeLayer = prepareNode(node, scene, layer);
    for (SceneNode2 child : node.getChildren())
    {
      ShapeNode childSaxon = (ShapeNode)child;
      loadChild(node, scene, nodeLayer, childSaxon);
    }
    return nodeLayer;
  }
  
  /**
   * A leaf records scene as its geometry and layer as its model and becomes a spheroid marker; a
   * child with children gets a fresh Analysis2 under scene and is built recursively on it, with
   * layer as its parent layer.
   */
  protected void loadChild(ShapeNode parentNode, Analysis2 scene, Layer2 layer, ShapeNode childSaxon)
  {
    Material3 csm = getOwner().getController();
    AppContext2 avc = getOwner().getViewer();
    if (!childSaxon.hasChildren())
    {
      childSaxon.setGeometry(scene);
      childSaxon.setModel(layer);
      SpheroidShape atom = new SpheroidShape(avc, csm);
      atom.setName(childSaxon.getName(), false);
      // The leaf's transform is used as stored, not combined with the parent's.
      atom.setTransform(childSaxon.getShape());
      atom.setRadius(0.2D);
      atom.setHeight(0.2D);
      atom.setDate(DateUtil.now(), false);
      // The mesh handler path is taken only for a scrollable session whose controller has a mesh
      // handler; otherwise the marker goes straight into scene.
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
        scene.add(atom, true);
      }
    }
    else
    {
      Analysis2 pipeGx = new Analysis2();
      scene.addChild(pipeGx);
      attachChildren(childSaxon, pipeGx, layer);
    }
  }
  
  @Override
  public boolean isCancellable()
  {
    return true;
  }
  
  /**
   * Names scene after node and stores it as node's geometry, then builds a layer over scene under
   * parentLayer and stores that layer as node's model.
   */
  protected Layer2 prepareNode(ShapeNode node, Analysis2 scene, Layer2 parentLayer)
  {
    scene.setName(node.getName(), false);
    node.setGeometry(scene);
    
    String label = null;
    Cleanup cleanup = null;
    Date tSub1 = DateUtil.now();
    Date tPar1 = tSub1;
    
    String description = null;
    geometry.Transform shapeTransform = node.getShape();
    // isCancellable returns true, so each prepared node's transform becomes the combination of its
    // parent's already-combined transform and its own, accumulating from the root down.
    if (isCancellable())
    {
      SceneNode2 parentNode = node.getParent();
      geometry.Transform parentTransform = parentNode == null ? null : ((ShapeNode)parentNode).getShape();
      shapeTransform = 
      
        CoordTransform.combine(new geometry.Transform[] { parentTransform, shapeTransform });
      node.setShape(shapeTransform);
    }
    // Without a transform the note stays null.
    if (shapeTransform != null) {
      description = strings[0] + CoordTransform.toText(shapeTransform);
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
