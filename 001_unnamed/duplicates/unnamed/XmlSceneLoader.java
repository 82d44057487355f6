/*
 * Builds a tree from a scene XML file and imports it into a context. parseFile turns group
 * elements into TreeNode4 nodes, links each to its parent group or to a root chosen by the
 * requested type, and attaches the shape elements it accepts to those nodes as Shape4 effects.
 * loadInto calls parseFile, prunes branches that hold no shapes, then walks the tree with
 * importNode, which creates one entity per shape under a matching child context. After the walk,
 * loadInto submits context items that collide by key with the new entities to the project, then
 * marks settings dirty and fires a structure change.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import geometry.Matrix4dExt;

/**
 * Stateful per instance: project and callback are shared by every import and parse, and each built
 * shape receives the current callback.
 */
public class XmlSceneLoader {

    /**
     * Target of new FileNode and entity creation, and of the cleanup request that loadInto
     * submits.
     */
    private AppContext3 project;
    /**
     * Handed to every Shape4 built by parseFile. Changing it with setCallback affects only shapes
     * parsed afterwards.
     */
    private StringListStore callback = null;
    /**
     * Static array shared by all instances. The static initializer sets it to length 2, and
     * parseFile resets it to length 1 when Diagnostics reports no holder of its own.
     */
    private static Diagnostics[] contextHolder;
    /**
     * Lookup table for every tag, attribute and property key used below. Members refer to it only
     * by index, so the indices have to match the order in which the initializer fills it.
     */
    private static final String[] STRINGS;

    // Decodes the string table used by this class.
    static {
        // Capacity is fixed at 52. Each decoded chunk takes the next slot, so more chunks than
        // that would overflow the array.
        String[] strings = new String[52];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        // The first chunk length is fixed at 7. Each later length is read from the character that
        // follows the previous chunk.
        int partLength = 7;
        int pos = -1;
        int key = 73;
        boolean secondPart = false;
        setContextHolder(new Diagnostics[2]);
        while (true) {
            pos++;
            // The substring must fit inside encoded, so each length read at the cursor has to
            // leave that many characters after it.
            char[] chars = encoded.substring(pos, pos + partLength).toCharArray();
            int j = 0;
            do {
                int mask;
                // The mask cycles with period 7 over the position inside the chunk, not over the
                // position in the whole string.
                switch (j % 7) {
                    case 0:
                        mask = 67;
                        break;
                    case 1:
                        mask = 113;
                        break;
                    case 2:
                        mask = 127;
                        break;
                    case 3:
                        mask = 12;
                        break;
                    case 4:
                        mask = 41;
                        break;
                    case 5:
                        mask = 2;
                        break;
                    default:
                        mask = 101;
                        break;
                }
                // Each character is XORed with key combined with the position mask. Applying the
                // same XOR again restores the input, so encoding and decoding use one routine.
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            // Interning lets the decoded keys share instances with equal string literals
            // elsewhere.
            strings[count++] = new String(chars).intern();
            pos += partLength;
            if (pos < encodedLength) {
                // The character at pos is used as a number, the length of the next chunk. The loop
                // then continues without changing block.
                partLength = encoded.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            // the second block is decoded with another key
            encoded = "";
            encodedLength = encoded.length();
            partLength = 7;
            pos = -1;
            key = 113;
            secondPart = true;
        }
        STRINGS = strings;
    }

    /**
     * Reads the shared holder before assigning fields. Diagnostics.setFlags is called only when
     * the static holder is still null.
     */
    public XmlSceneLoader(AppContext3 project, StringListStore callback) {
        Diagnostics[] holder = getContextHolder();
        this.project = project;
        setCallback(callback);
        if (holder == null) {
            Diagnostics.setFlags(new String[3]);
        }
    }

    /**
     * Replaces the callback for shapes parsed later. Shapes already built keep their old
     * reference.
     */
    public void setCallback(StringListStore callback) {
        this.callback = callback;
    }

    /**
     * Decides whether a branch is worth keeping. The root (no parent) and any node with at least
     * one effect count as content, and so does a node with any descendant that counts. A null
     * node, or a leaf with neither, does not.
     */
    private static boolean hasContent(TreeNode4 tn) {
        if (tn == null) {
            return false;
        }
        if (tn.getParent() == null) {
            return true;
        }
        List<Shape4> effects = tn.getEffects();
        if (effects != null && effects.size() > 0) {
            return true;
        }
        // For example, group A whose only child B has no effects and no children: hasContent(B) is
        // false, so A is false too and both are pruned.
        if (tn.getChildren() != null && tn.getChildren().size() != 0) {
            for (TreeNode4 c : tn.getChildren()) {
                if (hasContent(c)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Walks the whole subtree depth first and records an entry for every node without content.
     * Descendants of a pruned node are still visited, so they get entries too.
     */
    private void collectEntries(TreeNode4 node, List<ConfigMap> results) {
        if (node == null) {
            return;
        }
        // The parent and the node itself are stored so the caller can detach the node later
        // without keeping its own references.
        if (!hasContent(node)) {
            ConfigMap entry = new ConfigMap();
            entry.put(STRINGS[12], node.getParent());
            entry.put(STRINGS[44], node);
            results.add(entry);
        }
        if (node.getChildren() != null) {
            for (TreeNode4 c : node.getChildren()) {
                collectEntries(c, results);
            }
        }
    }

    /**
     * Returns false only when parseFile yields null. In every other case it imports, notifies and
     * returns true, even if the tree came back partial.
     */
    public boolean loadInto(String file, Context3 context, String targetClass) {
        TreeNode4 tree = parseFile(file, targetClass);
        if (tree == null) {
            return false;
        }
        // Pruning is gathered first and applied after the walk, so no children list is modified
        // while collectEntries iterates over it.
        List<ConfigMap> results = new ArrayList();
        collectEntries(tree, results);
        for (ConfigMap entry : results) {
            TreeNode4 entry2 = (TreeNode4) entry.get((Object) STRINGS[8]);
            TreeNode4 entry3 = (TreeNode4) entry.get((Object) STRINGS[10]);
            // Reads two nodes back from each entry under the keys shown. Removal happens only when
            // both are present, which skips entries for the root, whose parent is null.
            if (entry2 != null && entry3 != null) {
                entry2.removeChild(entry3);
            }
        }
        if (tree.getChildren() != null) {
            // Maps each imported entity key to the entity created in this run. A later shape with
            // the same key replaces the earlier one in the map.
            Map<String, Entity2> importedKeys = new HashMap();
            for (TreeNode4 c : tree.getChildren()) {
                importNode(c, context, importedKeys);
            }
            List<Entity2> cleanup = new ArrayList();
            // Any existing context item whose key matches a newly imported entity but is a
            // different object is queued for the project. This leaves the fresh entity as the only
            // one with that key in this map's view.
            context.forEachItem(q -> {
                Entity2 ex = (Entity2) importedKeys.get(q.getKey());
                if (ex != null && q != ex) {
                    cleanup.add(q);
                }
            });
            // A request is submitted only when a collision was found. It carries the list and a
            // true flag under the keys shown.
            if (!CollectionUtil.isEmpty((Collection) cleanup)) {
                ConfigMap cm = new ConfigMap();
                cm.put(STRINGS[45], cleanup);
                cm.put(STRINGS[5], Boolean.valueOf(true));
                this.project.submit(cm);
            }
        }
        // Both steps run whether or not the tree had children, so an empty but parsed file still
        // produces a change notification.
        Settings6.markDirty();
        context.getNotifier().fire(ChangeType.STRUCTURE_MODIFIED, context, false, null);
        return true;
    }

    /**
     * Recursively mirrors the tree into contexts. Each node resolves or creates a child context,
     * its effects become entities in that context, and its children are imported into that context
     * in turn.
     */
    public void importNode(TreeNode4 node, Context3 context, Map<String, Entity2> importedEntities) {
        if (node == null) {
            return;
        }
        // The Geometry2 service supplies the document list that owns both the FileNode and the
        // created entities.
        Geometry2 m = App.getService(context, Geometry2.class);
        Date now = new Date();
        // All objects made for this node share one timestamp, taken from now.
        String projectFileLocation = (String) node.getProps().get((Object) STRINGS[19]);
        List<Shape4> effects = node.getEffects();
        Context3 cc = context.findOrCreate(projectFileLocation, null);
        // A FileNode is created only when no context was found or the found context has no source.
        // The context returned by the add call then replaces cc.
        if ((cc != null ? cc.getSource() : null) == null) {
            FileNode fileNode = new FileNode(this.project);
            fileNode.setLocation(projectFileLocation, false);
            fileNode.setCreated(now);
            fileNode.setTimestamp(now, false);
            cc = m.getDocuments().add(fileNode, context, true);
        }
        if (effects != null) {
            for (int i = 0; i < effects.size(); i++) {
                Shape4 sp = (Shape4) effects.get(i);
                // createNode may return null, for example when the shape cannot be turned into an
                // entity. Such shapes are skipped and not recorded in the map.
                Entity2 q = sp.createNode(true, this.project, m, false, false);
                if (q != null) {
                    q.setCreated(now);
                    q.setModified(now);
                    m.getDocuments().add(q, cc, new Layout(false, false, false), true, -1, null);
                    // Keys are recorded so loadInto can later find older items that clash with
                    // them.
                    importedEntities.put(q.getKey(), q);
                }
            }
        }
        if (node.getChildren() != null) {
            for (TreeNode4 c : node.getChildren()) {
                // Passing cc, not context, nests child nodes under the context resolved for their
                // parent.
                importNode(c, cc, importedEntities);
            }
        }
    }

    /**
     * Returns null when the file cannot be read or parsed. Any later exception is logged, and
     * whatever root and children were built up to that point are returned.
     */
    public TreeNode4 parseFile(String filePath, String nodeType) {
        TreeNode4 parseRoot = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            Document document = null;
            File file = new File(filePath);
            try {
                // no external entities or DTDs from the scene file
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                factory.setExpandEntityReferences(false);
                document = factory.newDocumentBuilder().parse(file);
            } catch (Exception xe) {
                Logs.LOGGER.error(STRINGS[33] + filePath);
            }
            if (document == null) {
                return null;
            }
            // Normalizing merges adjacent text nodes, so the child text read below arrives as one
            // string.
            document.getDocumentElement().normalize();
            Element rootElement = document.getDocumentElement();
            ConfigMap defs = new ConfigMap();
            // First pass: each group element becomes a TreeNode4 keyed by its name. A repeated
            // name overwrites the earlier group in defs.
            NodeList groupNodes = rootElement.getElementsByTagName(STRINGS[47]);
            if (groupNodes != null && groupNodes.getLength() > 0) {
                for (int i = 0; i < groupNodes.getLength(); i++) {
                    Element eElement = (Element) groupNodes.item(i);
                    String name = XmlUtil.readAttribute(eElement, STRINGS[28]);
                    String shapeName = XmlUtil.readAttribute(eElement, STRINGS[38]);
                    String parent = XmlUtil.readAttribute(eElement, STRINGS[14]);
                    TreeNode4 node = new TreeNode4();
                    ConfigMap props = new ConfigMap();
                    node.setName(name);
                    props.put((Object) STRINGS[4], (Object) shapeName);
                    props.put((Object) STRINGS[25], (Object) parent);
                    node.setProps(props);
                    defs.put(name, node);
                }
            }
            ConfigMap rootProps = new ConfigMap();
            // A null nodeType gives the generic root and accepts every shape type. Otherwise the
            // root's name and kind follow the requested type, and unknown types fall back to the
            // generic root.
            if (nodeType == null) {
                parseRoot = new TreeNode4();
                parseRoot.setName(STRINGS[41]);
                rootProps.put((Object) STRINGS[4], (Object) STRINGS[29]);
                parseRoot.setProps(rootProps);
            } else {
                int kind = -1;
                // Switching on hashCode and then confirming with equals reproduces a switch on
                // strings. Colliding strings still reach the default.
                switch (nodeType.hashCode()) {
                    case -1812257982:
                        if (nodeType.equals(STRINGS[21])) {
                            kind = 5;
                        }
                        break;
                    case -1846435544:
                        if (nodeType.equals(STRINGS[43])) {
                            kind = 4;
                        }
                        break;
                    case -1103457724:
                        if (nodeType.equals(STRINGS[16])) {
                            kind = 3;
                        }
                        break;
                    case 2507666:
                        if (nodeType.equals(STRINGS[3])) {
                            kind = 2;
                        }
                        break;
                    case 93087508:
                        if (nodeType.equals(STRINGS[51])) {
                            kind = 1;
                        }
                        break;
                    default:
                        break;
                }
                switch (kind) {
                    case 1:
                        parseRoot = new TreeNode4();
                        parseRoot.setName(STRINGS[22]);
                        // Only this branch starts a fresh rootProps. The other branches fill the
                        // map created above, which is still empty at that point.
                        rootProps = new ConfigMap();
                        rootProps.put((Object) STRINGS[4], (Object) STRINGS[48]);
                        parseRoot.setProps(rootProps);
                        break;
                    case 2:
                        parseRoot = new TreeNode4();
                        parseRoot.setName(STRINGS[36]);
                        rootProps.put((Object) STRINGS[4], (Object) STRINGS[30]);
                        parseRoot.setProps(rootProps);
                        break;
                    case 3:
                        parseRoot = new TreeNode4();
                        parseRoot.setName(STRINGS[31]);
                        rootProps.put((Object) STRINGS[4], (Object) STRINGS[27]);
                        parseRoot.setProps(rootProps);
                        break;
                    case 4:
                        parseRoot = new TreeNode4();
                        parseRoot.setName(STRINGS[50]);
                        rootProps.put((Object) STRINGS[4], (Object) STRINGS[17]);
                        parseRoot.setProps(rootProps);
                        break;
                    case 5:
                        parseRoot = new TreeNode4();
                        parseRoot.setName(STRINGS[23]);
                        rootProps.put((Object) STRINGS[4], (Object) STRINGS[7]);
                        parseRoot.setProps(rootProps);
                        break;
                    default:
                        parseRoot = new TreeNode4();
                        parseRoot.setName(STRINGS[29]);
                        rootProps.put((Object) STRINGS[4], (Object) STRINGS[29]);
                        parseRoot.setProps(rootProps);
                        break;
                }
            }
            // Second pass, run after all groups exist, so a group may name a parent defined later
            // in the file. An unknown or missing parent attaches the group to the root.
            for (int j = 0; j < defs.size(); j++) {
                TreeNode4 item = (TreeNode4) defs.get((Object) ((String) defs.keyAt(j)));
                TreeNode4 parent2 = (TreeNode4) defs.get((Object) ((String) item.getProps().get((Object) STRINGS[9])));
                if (parent2 == null) {
                    parseRoot.addChild(item);
                } else {
                    parent2.addChild(item);
                }
            }
            // Third pass: each shape element is read and, if its type is accepted, attached to its
            // parent group or to the root.
            NodeList nNodes = rootElement.getElementsByTagName(STRINGS[15]);
            if (nNodes != null && nNodes.getLength() > 0) {
                for (int i2 = 0; i2 < nNodes.getLength(); i2++) {
                    Element nElement = (Element) nNodes.item(i2);
                    String type = XmlUtil.readAttribute(nElement, STRINGS[26]);
                    String uid = XmlUtil.readAttribute(nElement, STRINGS[40]);
                    String parentUid = XmlUtil.readAttribute(nElement, STRINGS[49]);
                    double ambient = 0.0d;
                    double diffuse = 0.0d;
                    double specular = 0.0d;
                    double shiny = 0.0d;
                    Matrix4dExt xform4 = new Matrix4dExt();
                    // Each of the four child texts must hold at least three space-separated
                    // numbers. They fill columns 0 to 3 of rows 0 to 2. For example, "1 0 0" in
                    // the first sets m00=1, m10=0, m20=0. Missing text or a bad number throws and
                    // ends parsing through the outer catch.
                    String[] xformStr = XmlUtil.getChildText(nElement, STRINGS[37]).trim().split(" ");
                    xform4.m00 = Double.parseDouble(xformStr[0].trim());
                    xform4.m10 = Double.parseDouble(xformStr[1].trim());
                    xform4.m20 = Double.parseDouble(xformStr[2].trim());
                    xformStr = XmlUtil.getChildText(nElement, STRINGS[32]).trim().split(" ");
                    xform4.m01 = Double.parseDouble(xformStr[0].trim());
                    xform4.m11 = Double.parseDouble(xformStr[1].trim());
                    xform4.m21 = Double.parseDouble(xformStr[2].trim());
                    xformStr = XmlUtil.getChildText(nElement, STRINGS[24]).trim().split(" ");
                    xform4.m02 = Double.parseDouble(xformStr[0].trim());
                    xform4.m12 = Double.parseDouble(xformStr[1].trim());
                    xform4.m22 = Double.parseDouble(xformStr[2].trim());
                    xformStr = XmlUtil.getChildText(nElement, STRINGS[18]).trim().split(" ");
                    xform4.m03 = Double.parseDouble(xformStr[0].trim());
                    xform4.m13 = Double.parseDouble(xformStr[1].trim());
                    xform4.m23 = Double.parseDouble(xformStr[2].trim());
                    // Setting m33 to 1 keeps the bottom-right term of an affine transform.
                    xform4.m33 = 1.0d;
                    // The four lighting values are optional. Absent text leaves them at 0.0, but
                    // text that is present and not numeric throws.
                    String av = XmlUtil.getChildText(nElement, STRINGS[0]);
                    if (av != null) {
                        ambient = Double.parseDouble(av);
                    }
                    String dv = XmlUtil.getChildText(nElement, STRINGS[6]);
                    if (dv != null) {
                        diffuse = Double.parseDouble(dv);
                    }
                    String sv = XmlUtil.getChildText(nElement, STRINGS[34]);
                    if (sv != null) {
                        specular = Double.parseDouble(sv);
                    }
                    String shv = XmlUtil.getChildText(nElement, STRINGS[13]);
                    if (shv != null) {
                        shiny = Double.parseDouble(shv);
                    }
                    PropertyBag props2 = new PropertyBag();
                    // Copies the element's remaining properties. The type key is put afterwards,
                    // so it overrides any value with the same key from the XML.
                    props2.loadFromXml(nElement);
                    Shape4 shape = null;
                    // pick the shape class from the element type; a given nodeType filters which types are built
                    int kind = -1;
                    // Maps the type to one of three shape classes: kind 0 for one type, kind 1 for
                    // two types, kind 2 for three. Unmatched types build nothing.
                    switch (type.hashCode()) {
                        case -1846435544:
                            if (type.equals(STRINGS[46])) {
                                kind = 0;
                            }
                            break;
                        case -1812257982:
                            if (type.equals(STRINGS[20])) {
                                kind = 1;
                            }
                            break;
                        case 1347703757:
                            if (type.equals(STRINGS[39])) {
                                kind = 1;
                            }
                            break;
                        case -1103457724:
                            if (type.equals(STRINGS[42])) {
                                kind = 2;
                            }
                            break;
                        case 2507666:
                            if (type.equals(STRINGS[35])) {
                                kind = 2;
                            }
                            break;
                        case 93087508:
                            if (type.equals(STRINGS[1])) {
                                kind = 2;
                            }
                            break;
                        default:
                            break;
                    }
                    switch (kind) {
                        case 0:
                            if (nodeType == null || nodeType.equals(STRINGS[46])) {
                                shape = new DiffuseNode();
                                ((DiffuseNode) shape).ambient = ambient;
                                ((DiffuseNode) shape).diffuse = diffuse;
                                ((DiffuseNode) shape).specular = specular;
                                ((DiffuseNode) shape).shininess = shiny;
                            }
                            break;
                        case 1:
                            if (nodeType == null || nodeType.equals(STRINGS[20])) {
                                shape = new TypedShadedNode();
                                ((TypedShadedNode) shape).ambient = ambient;
                                ((TypedShadedNode) shape).diffuse = diffuse;
                                ((TypedShadedNode) shape).specular = specular;
                                ((TypedShadedNode) shape).shininess = shiny;
                                ((TypedShadedNode) shape).typeName = type;
                            }
                            break;
                        case 2:
                            // Here nodeType is compared with the element's own type, so when
                            // filtering, only shapes of exactly the requested type pass.
                            if (nodeType == null || nodeType.equals(type)) {
                                shape = new ShadedNode();
                                ((ShadedNode) shape).ambient = ambient;
                                ((ShadedNode) shape).diffuse = diffuse;
                                ((ShadedNode) shape).specular = specular;
                                ((ShadedNode) shape).shininess = shiny;
                            }
                            break;
                        default:
                            break;
                    }
                    // Types that were filtered out or not recognised leave shape null and are
                    // dropped silently.
                    if (shape != null) {
                        // Spaces are stripped from the uid to form the name, so "a b" and "ab"
                        // yield the same name.
                        shape.setName(uid.replace(" ", ""));
                        shape.setTransform(xform4);
                        shape.properties.addAll(props2);
                        shape.properties.put(STRINGS[2], (Object) type);
                        shape.callback = this.callback;
                        attachChild(shape, parentUid, defs, parseRoot);
                    }
                }
            }
        } catch (Exception e23) {
            // Only the message is logged, and parseRoot keeps the nodes added before the failure.
            Logs.LOGGER.error(STRINGS[11] + e23.getMessage());
        }
        // This checks the holder kept by Diagnostics, not the field of this class.
        if (Diagnostics.getContextHolder() == null) {
            setContextHolder(new Diagnostics[1]);
        }
        return parseRoot;
    }

    /**
     * Looks up the target group by parentUid and falls back to the root when it is unknown or
     * null. The effects list is created on first use.
     */
    private void attachChild(Shape4 sp, String uid, ConfigMap defs, TreeNode4 root) {
        TreeNode4 parent = (TreeNode4) defs.get((Object) uid);
        if (parent == null) {
            parent = root;
        }
        List<Shape4> effects = parent.getEffects();
        if (effects == null) {
            effects = new ArrayList();
            parent.setEffects(effects);
        }
        effects.add(sp);
    }

    /**
     * Static setter shared by all instances. It is called during class initialization, before any
     * constructor runs.
     */
    public static void setContextHolder(Diagnostics[] holder) {
        contextHolder = holder;
    }

    public static Diagnostics[] getContextHolder() {
        return contextHolder;
    }
}
