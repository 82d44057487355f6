/*
 * Reads a binary scene file into a tree of scene nodes, layers and items. parseBinary checks the
 * selected target layer, reads a header and its options, and then goes one of two ways. One way
 * reads a layer table, links it into a SceneNode2 tree under rootNode, builds Layer2 objects with
 * buildNode, and then streams items through loadItem. The other hands the whole body to
 * Analysis2.read. Both paths share the atomic processed and skipped counters, reset per call, and
 * every key and message comes from stringTable, filled in the static initializer. readZipIndex
 * separately groups the entries of a zip archive by folder.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable;
import geometry.Matrix4dExt;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Each parseBinary call rebuilds the entries, the counters and the header, but it reuses the same
 * rootNode object.
 */
public class SceneLoader extends AbstractSceneLoader {

    /**
     * These are atomic objects, not plain ints, because the static loadItem and Analysis2.read
     * must update the caller's counts through the references passed to them.
     */
    private AtomicInteger processedCount = new AtomicInteger(0);
    private AtomicInteger skippedCount = new AtomicInteger(0);

    public static final String keyV;
    public static final String keyW;
    public static final String keyX;
    public static final String keyY;
    public static final String keyZ;
    public int[] slotCounts = new int[12];
    public int state = 0;

    @Override
    public SceneNode2 createContext() {
        // Returns the same node that parseBinary fills, so the context only has content after a
        // read.
        return rootNode;
    }

    public List<PropertyMap> getEntries() {
        return entries;
    }

    protected SceneNode2 rootNode = new SceneNode2();

    public SceneNode2 getRootLayer() {
        return rootNode;
    }

    private String rootName = "";
    private AppContext2 options2;
    private Material3 context3;
    /**
     * True when there is no material or the material has no item handler; only the four-argument
     * constructor sets it.
     */
    private boolean noTarget;
    private List<PropertyMap> entries = new ArrayList<>();

    public int getProcessedCount()
    {
        return processedCount.get();
    }

    public int getSkippedCount()
    {
        return skippedCount.get();
    }

    /**
     * This constructor leaves rootName empty, and noTarget keeps its default false whatever the
     * context is.
     */
    public SceneLoader(AppContext2 o, Material3 context) {
        {
            for (int qqq = 0; qqq < slotCounts.length; qqq++) {
                slotCounts[qqq] = 0;
            }
        }
        options2 = o;
        context3 = context;
    }

    /**
     * Resets the shared runtime state and the slot counters before storing the options, so that a
     * new loader starts from zero.
     */
    public SceneLoader(AppContext2 options, Material3 context, String rootNodeName, DataSource2 dataSource2) {
        super(dataSource2);
        rootName = rootNodeName;
        RuntimeState.set(0);
        Arrays.fill(slotCounts, 0);
        options2 = options;
        context3 = context;
        noTarget = (context3 == null) || (context3.getItemHandler() == null);
        if (Counter2.getCount() == 0) {
            return;
        }
        setEnabled2(!isNotEnabled());
    }

    @Override
    public Analysis2 parseBinary(CountingDataInputStream input) throws Exception {
        // Both checks run before any input is consumed, so a failed check leaves the stream
        // untouched and returns null after logging the error.
        if(ActionDockable.selectedLayer == null){
            getSettings().error(stringTable[10]);
            return null;
        }
        if(!AppContext4.isCompatible(ActionDockable.selectedLayer, context3)){
            getSettings().error(stringTable[45]);
            return null;
        }
        long startTime = System.currentTimeMillis();
        input.available();
        boolean pruneLeaves = false;
        boolean convMesh = false;
        boolean root = false;

        entries = new ArrayList<>();
        processedCount.set(0);
        skippedCount.set(0);

        String[] tagSettings;
        PropertyMap meta = new PropertyMap();
        long ms;
        Item5 item;
        long[] profileNs = new long[10];

        // readHeader returns null when the header cannot be read; the loaded map is kept in header
        // so getHeader can return it after the call.
        PropertyMap prepared = Archiver.readHeader(input, getSettings());
        if(prepared == null)
            return null;
        header = prepared;
        sourcePath = prepared.getString(stringTable[46], null);
        String grouping = (String)prepared.get(stringTable[6]);
        // In each grouping line the first token, lower-cased, picks an option: pruning leaves, a
        // resource name (only taken when the line has exactly two tokens), naming every layer
        // after rootName, or root mode, which reads the body with Analysis2.read instead of the
        // layer table.
        if(grouping != null) {
            for (String line : grouping.split("")) {
                tagSettings = line.trim().split("");
                String tag = tagSettings[0].trim().toLowerCase();
                if (tag.equals(stringTable[20])) {
                    pruneLeaves = true;
                } else if (tag.equals(stringTable[5])) {
                    if(tagSettings.length == 2)
                        resourceName = tagSettings[1].trim();
                } else if (tag.equals(stringTable[36])) {
                    convMesh = true;
                } else if (tag.equals(stringTable[32])) {
                    root = true;
                    getSettings().info(stringTable[26]);
                }
            }
        }
        String mszGroup = (String)prepared.get(stringTable[30]);
        boolean stat;
        if(pruneLeaves)
            stat = false;
        else if(!mszGroup.toLowerCase().trim().equals(rootName.toLowerCase().trim()))
            stat = true;
        else
            stat = false;

        // The ActionDockable static settings are copied once here, so the whole load uses one
        // consistent set even if they change meanwhile.
        Analysis2 preCached = ActionDockable.cachedScene;
        boolean useNames = ActionDockable.useNames;
        Color selectedColor = ActionDockable.selectedColor;
        ExportOptions2 eo2 = ActionDockable.exportOptions;
        File resourceDir = ActionDockable.resourcePath != null ? ActionDockable.resourcePath.toFile() : null;
        int limit = ActionDockable.objectLimit;
        boolean reuseType = ActionDockable.reuseType;
        File tableDir = ActionDockable.tableDir;
        Path resourcePath = tableDir != null ? tableDir.toPath() : null;

        ProgressState counter = new ProgressState();
        Analysis2 scene;
        if(!root) {
            rootNode.setAttributes(new PropertyMap());
            rootNode.setName(rootName);
            rootNode.getAttributes().put(stringTable[7], prepared);
            PropertyMap styleMap = new PropertyMap();
            styleMap.put(stringTable[13], prepared.get(stringTable[3]));
            rootNode.getAttributes().put(stringTable[47], styleMap);
            rootNode.getAttributes().put(stringTable[19], stat == false ? true : false);
            List<SceneNode2> nodes = new ArrayList<>();
            List<SceneNode2> roots = new ArrayList<>();
            Map<Integer, SceneNode2> sorted = new HashMap<>();
            // The layer table is an int count followed by that many records. A record whose header
            // reads as null is skipped. A record without a parent id gets Integer.MIN_VALUE, which
            // marks it as a root.
            int numLayers = input.readInt();
            for(int i = 0; i < numLayers; i++){
                PropertyMap ctx = Analysis2.readLayerHeader(input, sourcePath, resourceName);
                if(ctx != null) {
                    int id = (Integer) ctx.get(stringTable[34]);
                    String lName = (String) ctx.get(stringTable[1]);
                    int parent = ctx.containsKey(stringTable[44]) ? (Integer) ctx.get(stringTable[2]) : Integer.MIN_VALUE;
                    SceneNode2 sn = new SceneNode2();
                    nodes.add(sn);
                    sn.setAttributes(new PropertyMap());
                    sn.getAttributes().put(stringTable[47], ctx);
                    // With the mesh option set, every layer is named after rootName rather than
                    // its own name.
                    String layerLabel = convMesh ? rootName : lName;
                    sn.setName(layerLabel);
                    // A later record with the same id replaces the earlier one in this map, but
                    // both stay in nodes.
                    sorted.put(id, sn);
                    if (parent == Integer.MIN_VALUE) {
                        getSettings().info(stringTable[38] + sn.getName() + stringTable[28] + id);
                        roots.add(sn);
                    }
                }
            }
            // Linking runs as a second pass, after every node exists, so a child may come before
            // its parent in the file. A node whose parent id is unknown or absent is attached
            // directly to rootNode.
            for(SceneNode2 rn : nodes) {
                PropertyMap p = rn.getAttributes();
                PropertyMap subMap = (PropertyMap) p.get(stringTable[47]);
                ((Integer) subMap.get(stringTable[29])).intValue();
                int pid = subMap.containsKey(stringTable[2]) ? (Integer) subMap.get(stringTable[2]) : Integer.MIN_VALUE;
                SceneNode2 sn2 = null;
                sn2 = (pid != Integer.MIN_VALUE) ? sorted.get(pid) : null;
                if(sn2 != null)
                    sn2.addChild(rn);
                else rootNode.addChild(rn);
            }

            PropertyMap layerMap = new PropertyMap();
            // buildNode creates a Layer2 for each node of the tree and records node to scene, with
            // the layer as annotation, in layerMap. loadItem later places items by that map.
            scene = buildNode(preCached, rootNode, options2, ActionDockable.selectedLayer, selectedColor, reuseType, useNames, getSettings(), layerMap);
            if(scene != null)
                scene.setLoader(this);
            registry.put(stringTable[17], scene);
            rootNode.setBuilt(true);
            getSettings().info(stringTable[33]);
            // When the flag is set, an item count follows and exactly that many items are read.
            // Otherwise items are read until the stream reports no bytes available.
            boolean hasDepth = input.readBoolean();
            int totalLayers = hasDepth ? input.readInt() : 0;
            if(hasDepth)
                getSettings().log(MultiValueStore.warnTag, new LocalizedMessage(stringTable[22], totalLayers));

            // The limit check runs before each read. With a limit of 100, the check after 100
            // items is false, so item 101 is read, and the next check stops the loop. A null item,
            // meaning a read error or a factory returning null, also ends the loop, but invalid or
            // filtered items do not.
            while (hasDepth ? (totalLayers--) > 0 : (input.available() > 0)) {
                // stop once the configured object limit has been exceeded
                if(processedCount.get() > limit)
                    break;
                updateProgress(input, counter, progressListener, getSettings());
                item = loadItem(input, sourcePath, resourceName, resourcePath, owner, eo2, resourceDir, ActionDockable.fileIndex, reuseType, useNames, null, context3, sorted, rootNode, layerMap, getSettings(), profileNs, meta, processedCount, skippedCount);
                if(item == null)
                    break;
            }
            getSettings().log(MultiValueStore.warnTag, new LocalizedMessage(stringTable[41], processedCount));
            // meta maps an item type id to the number of items of that type that loadItem placed,
            // and is logged per type.
            for(Object stat2 : meta.getEntries()) {
                Map.Entry entry = (Map.Entry) stat2;
                getSettings().log(MultiValueStore.warnTag, new LocalizedMessage(stringTable[40], Item5.typeName((Integer) entry.getKey()), (Integer) entry.getValue()));
            }
            getSettings().log(MultiValueStore.warnTag, new LocalizedMessage(stringTable[11], getSkippedCount()));
            // The elapsed time becomes seconds and then seconds within the minute. For example,
            // 125 s gives 125 - 60 * 2 = 5.
            ms = (System.currentTimeMillis() - startTime) / 1000;
            ms -= 60 * (ms / 60);
        }
        else{
            // In root mode the body must start with a fixed key and value pair, compared without
            // case. Any mismatch returns null.
            String idKey = input.readUTF();
            if(!stringTable[39].equalsIgnoreCase(idKey))
                return null;
            String idVal = input.readUTF();
            if(!stringTable[42].equalsIgnoreCase(idVal))
                return null;
            if(preCached != null)
                preCached.setLoader(this);
            scene = Analysis2.read(input, sourcePath, resourceName, preCached, convMesh ? rootName : null, rootNode.getStyles(), selectedColor, ActionDockable.selectedLayer, reuseType, useNames, pruneLeaves, resourcePath, owner, eo2, resourceDir, ActionDockable.fileIndex, getSettings(), progressListener, profileNs, meta, processedCount, skippedCount, counter);
            registry.put(stringTable[18], scene);
        }

        ElementType3 ext = ElementType3.forScene(ActionDockable.selectedLayer.getScene());
        Material3 mat = scene.getMaterial();

        // A model request is prepared only when a table directory is set. It records the source
        // path, the resource name and whether root mode was used.
        if(tableDir != null){
            context = ModelRequestFactory.create(tableDir.toPath(), ext, mat);
            context.format = FileType.MSZ.toString();
            context.sourcePath = sourcePath;
            context.resourceName = resourceName;
            context.converted = root;
        }
        return scene;
    }

    @Override
    public void readLines(InputStreamReader reader) throws Exception {

    }

    /**
     * Reads one item with LayerFactory and places it. The result is null when the factory throws
     * (reported) or returns null (logged and counted as skipped). An invalid item is counted as
     * skipped and an item outside typeFilter is only reported; both are returned without being
     * placed. A placed item is transformed, counted, handed to the item handler or added to its
     * scene, finished, and counted by type. profileNs slots 0 to 5 add up the nanoseconds of each
     * phase.
     */
    @Nullable
    public static Item5 loadItem(CountingDataInputStream in, String baseName, String group, @Nullable Path path, Matrix4dExt m,
                          ExportOptions2 eo2, File skinPath, @Nullable Map<String, List<ZipExtraction>> fileIndex,
                          boolean resType, boolean pruneLeaves, Layer2 parent2, Material3 selectedMat,
                          Map<Integer, SceneNode2> nodesById, SceneNode2 fallbackNode, PropertyMap layerMap,
                          @NonNull ActionResult as, long[] profileNs,
                          PropertyMap counts, @NonNull AtomicInteger processedCount, @NonNull AtomicInteger skippedCount){
        Item5 item = null;
        long t0 = System.nanoTime();
        // A debug line is written each time the processed count is a multiple of 10 * interval,
        // that is every 10000 items.
        int interval = 1000;
        try{
            item = LayerFactory.create(in, selectedMat, baseName, group, path);
        } catch (Exception e) {
            as.report(e);
            return null;
        }
        if(item == null) {
            as.log(Level2.ERROR, stringTable[12]);
            skippedCount.incrementAndGet();
            return item;
        }
        else if(!item.isValid()) {
            as.report(new LocalizedMessage(stringTable[24], item.toString()));
            skippedCount.incrementAndGet();
            return item;
        }
        else if(AppContext2.typeFilter != null) {
            if(!AppContext2.typeFilter.contains(item.getTypeId())) {
                as.report(new LocalizedMessage(stringTable[37], item.getTypeId(), item));
                return item;
            }
        }
        if(profileNs != null) profileNs[0] += System.nanoTime() - t0;
        t0 = System.nanoTime();
        if(m != null)
            item.transform(m);
        if(profileNs != null) profileNs[1] += System.nanoTime() - t0;
        t0 = System.nanoTime();
        Layer2 parent = null;
        Analysis2 targetScene = null;
        if(parent2 != null) {
            parent = parent2;
            targetScene = parent2.getScene();
        }
        else {
            SceneNode2 targetNode = nodesById.get((int)item.getLayerId());
            if(targetNode == null) {
                targetNode = fallbackNode;
                PropertyMap atr = fallbackNode.getAttributes();
                if(atr != null) {
                    if (atr.containsKey(stringTable[19]) && fallbackNode.hasChildren())
                        targetNode = fallbackNode.childAt(0);
                }
            }
            if(profileNs != null) profileNs[2] += System.nanoTime() - t0;
            t0 = System.nanoTime();
            // These are the scene and layer that buildNode recorded for the node.
            targetScene = (Analysis2) layerMap.get(targetNode);
            parent = (Layer2) layerMap.getAnnotation(targetNode);
            if(profileNs != null) profileNs[3] += System.nanoTime() - t0;
            t0 = System.nanoTime();
            // A non-empty sub-group is joined to the item's label, and a non-empty layer style is
            // copied onto the item.
            String subGroup = targetNode.getAttributes().getString(stringTable[25], "");
            String layerStyle = targetNode.getAttributes().getString(stringTable[15], "");
            if(!CollectionUtil.isEmpty(subGroup))
                item.setProperty(stringTable[48], subGroup + "" + item.getLabel(), false);
            if(!CollectionUtil.isEmpty(layerStyle))
                item.setProperty(stringTable[16], layerStyle, false);
        }
        if(profileNs != null) profileNs[4] += System.nanoTime() - t0;
        t0 = System.nanoTime();
        int layer = (int)item.getLayerNumber();
        processedCount.incrementAndGet();
        // Even when the handler places the item, it still counts as processed, because the count
        // is incremented before this branch.
        if(resType && selectedMat != null && selectedMat.getItemHandler() != null) {
            selectedMat.getItemHandler().handle(item, parent, eo2, pruneLeaves, layer, skinPath, fileIndex);
        }
        else
            targetScene.addItem(item);
        item.finish();
        if(profileNs != null) profileNs[5] += System.nanoTime() - t0;
        if(counts != null) {
            // The per-type count starts at 0 for a type not seen before.
            counts.put(item.getTypeId(), counts.getInt(item.getTypeId(), 0) + 1);
        }
        if((processedCount.get() % (10 * interval)) == 0)
            Log.logger.debug(stringTable[35] + processedCount.get());
        return item;
    }

    /**
     * Builds layers depth-first and returns the scene of the layer made for root. Only the top
     * call receives the cached scene s; the children get null. With the skip flag set, a node with
     * a single child is replaced by that child, and this repeats down a chain. A null root or
     * parent layer returns null.
     */
    public static Analysis2 buildNode(
            Analysis2 s, SceneNode2 root, AppContext2 options, Layer2 parentLayer, Color initial,
            boolean axis, boolean isName, @NonNull ActionResult as, PropertyMap props){
        if(root == null || parentLayer == null)
            return null;
        boolean skipZero = root.getAttributes().getBoolean(stringTable[0], false);
        Layer2 export = null;
        if(skipZero && root.hasSingleChild()) {
            return buildNode(s, root.getChildren().get(0), options, parentLayer, initial, axis, isName, as, props);
        }
        // For a parentless root with one child, the child's stored property lines are parsed,
        // given a fixed key, and written back as a line string. When the child has no such map,
        // nothing is written.
        if(root.hasSingleChild() && root.getParent() == null){
            PropertyMap props2 = root.getChildren().get(0).getAttributes();
            PropertyMap pm = (PropertyMap)props2.get(stringTable[49]);
            String ms = pm != null ? (String) pm.get(stringTable[21]) : null;
            PropertyStore ps = new PropertyStore();
            if(ms != null)
                ps.parseLines(ms);
            ps.setKey(stringTable[8]);
            if(pm != null)
                pm.put(stringTable[14], ps.toLineString());
        }
        Layer2 l = Layer2.create(s, (PropertyMap) root.getAttributes().get(stringTable[47]), options, root.getName(), root.getStyles(), initial, parentLayer, axis, isName);
        export = l;
        Analysis2 owner = export.getScene();
        // props maps the node to its scene and annotates it with the layer, which is what loadItem
        // looks up by node.
        props.putWithAnnotation(root, owner, export);
        if(root.getChildren() != null){
            for(Object child: root.getChildren())
                buildNode(null, (SceneNode2) child, options, export, initial, axis, isName, as, props);
        }
        return owner;
    }

    /**
     * Groups zip entries by the folder that follows the first path component equal to a fixed
     * marker name. The part after that folder becomes the extraction path. For example, for
     * "x/M/g/a/b.png" with the marker at index 1, the group is "g", start is 3 and the path is
     * "a/b.png". The result is null when the file is null, the zip cannot be opened, or no entry
     * matches.
     */
    public static Map<String, List<ZipExtraction>> readZipIndex(@NonNull File mszFile){
        if(mszFile == null)
            return null;
        Map<String, List<ZipExtraction>> ex = null;
        ZipFile zipFile;
        try {
            zipFile = FileUtils2.openZip(mszFile);
        } catch (IOException e) {
            Log.logger.error(Log.stackTrace(e));
            return null;
        }
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        List<ZipExtraction> nested;
        while (entries.hasMoreElements()) {
            ZipEntry e = entries.nextElement();
            Path p = Paths.get(e.getName());
            String g = null;
            int start = -1;
            for(int qq = 0; qq < p.getNameCount(); qq++){
                if(!p.getName(qq).toString().equals(stringTable[9]))
                    continue;
                start = qq + 2;
                if(qq < p.getNameCount() - 1){
                    g = p.getName(qq + 1).toString();
                }
                break;
            }
            // entries without a path below the group folder (e.g. the folder itself) are skipped
            if((start == -1) || (g == null) || (start >= p.getNameCount()))
                continue;
            Path unzip = p.subpath(start, p.getNameCount());
            nested = ex != null ? ex.get(g) : null;
            // The map and each group's list are created on first use, so a zip with no matching
            // entries yields null rather than an empty map.
            if((nested == null) || (ex == null)){
                if(ex == null)
                    ex = new HashMap<>();
                nested = new ArrayList<>();
                ex.put(g, nested);
            }
            nested.add(new ZipExtraction(e, unzip));
        }
        // A failure to close is only logged; the index built so far is still returned.
        try {
            zipFile.close();
        } catch (IOException e) {
            Log.logger.error(stringTable[50]);
            Log.logger.error(Log.stackTrace(e));
        }
        return ex;
    }

    /**
     * This flag is shared by all loaders. The static initializer sets it to false.
     */
    private static boolean enabled2 = false;

    public static void setEnabled2(boolean aFlag){
        enabled2 = aFlag;
    }

    public static boolean isEnabled(){
        return enabled2;
    }

    public static boolean isNotEnabled(){
        return !isEnabled();
    }

    private static java.lang.Exception wrapException2(java.lang.Exception e){
        return e;
    }

    /**
     * This table holds 51 entries, used as record keys, option tags and log messages throughout
     * the class.
     */
    private static final String[] stringTable;
    // Decodes the string table; every character is XOR-masked with a position-dependent key.
    static {
        // Segments are stored in order. Before each segment, the character at the current position
        // gives its length, except the first segment of each source, whose length is the preset
        // value of d.
        String[] string_data = new String[51];
        int seg_no = 0;
        String b=(""),a=b;
		char d='\f';
		int c=-1;
		setEnabled2(false);
		int tablelength = ((b).length());
        l3: while (true) {
            int trigger=56;
            c++;a=b.substring(c, c+d);
            int mode=-1;
            while (true) {
				char[]arr = a.toCharArray(); int k;
				for(k = 0; arr.length > k; k++) {
					arr[k] = (char) (arr[k] ^ (trigger ^ ((k % 7) == 0 ? 0x12
						: ((k % 7)) == 1 ? 4 : ((k % 7) == 2) ? 0x2C
						: ((k % 7) == 3) ? 0x16 : ((k % 7) == 4) ? 0x48
						: ((k % 7) == 5) ? 0x36 : 0xA)));
				}        
				String v = new String(arr).intern();
                // Mode -1 decodes the first source with trigger 56. When that source is used up,
                // the second source is loaded and the loop switches to mode 0 with trigger 113,
                // then stops when the second source runs out.
                switch (mode) {
                    case 0:
                        string_data[seg_no++] = v;
                        if ((c += d) < tablelength) {
							d=b.charAt(c);
							break;
                        }
                        break l3;
                    default:
                        string_data[seg_no++] = v;
						if ((c += d) < tablelength) {
                            d=b.charAt(c);
                            continue l3;
                        }
                        b=(""); tablelength = ((b).length()); 			d='\n'; c=(-1);
                        break;
                }
			trigger=113;
            c++;a= b.substring(c, c+d);
            mode=0;
			}
          
        }
        
		// The key constants are assigned only after the table is filled, because they read from
		// it.
		stringTable=string_data;
		keyZ=stringTable[27]; keyX=stringTable[31];
         keyV=stringTable[4]; keyW=stringTable[23]; keyY=stringTable[43]; 
    }

    /** The header of the model last read by {@link #parseBinary}; null before one was read. */
    private PropertyMap header;

    public PropertyMap getHeader() {
        return header;
    }

    /** The entries of the model last read: same as {@link #getEntries()}. */
    public List<PropertyMap> getContent() {
        return getEntries();
    }

    // ---------------------------------------------------------------- keys of the scene file's records, for its writer

    /** Key of the header's source path. */
    static String sourcePathKey() {
        return stringTable[46];
    }

    /** Key of the header's group name, compared with the root's name. */
    static String groupKey() {
        return stringTable[30];
    }

    /** Key of a layer record's id (an int). */
    static String layerIdKey() {
        return stringTable[34];
    }

    /** Key of a layer record's name. */
    static String layerNameKey() {
        return stringTable[1];
    }

    /** Keys of a layer record's parent id (an int), left out for a root: the one looked for and the one read. */
    static String[] layerParentKeys() {
        // A child layer record needs both keys. Without the first, the first pass logs the layer
        // as a root. Without the second, the link pass attaches the layer to rootNode.
        return new String[] {stringTable[44], stringTable[2]};
    }

    /** Key of a layer record's number (an int), read with every layer. */
    static String layerNumberKey() {
        // Every layer record must contain this key, because parseBinary unboxes its value for each
        // layer while linking.
        return stringTable[29];
    }
}
