/*
 * Base for export tasks tied to a DocumentSession: subclasses implement execute, and the shared
 * code turns a SceneNode2 hierarchy into Analysis2 nodes and Layer2 layers, then routes each
 * node's meshes into them. runExport reads a PropertyMap keyed by scene node, holding the node as
 * value and the layer as annotation, which is the shape buildEntries writes with
 * putWithAnnotation. Accessors delegate to the owning session, and log lines go to its reporter.
 * Progress arrives as (done, total) pairs through a callback that updateProgress binds to the
 * session's BackgroundTask.
 */
package unnamed;

import annotations.NonNull;

import java.awt.Color;
import java.io.Console;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

public abstract class ExportTask4
{
    @NonNull
    protected DocumentSession owner;

    public Material3 getConfig(){
        return getOwner().getController();
    }
    public AppContext2 getRenderer() {
        return getOwner().getViewer();
    }

    @NonNull
    public DocumentSession getOwner()
    {
        return owner;
    }
    
    protected int matchedCount = 0;
    protected int unmatchedCount = 0;
    public boolean debugEnabled = false;
    public boolean closed = false;
    protected ColorScheme listener = null;
    public void setListener(ColorScheme value){
        this.listener = value;
    }
    /**
     * Static, so it applies to every instance; when true, runExport ignores the per-node map and
     * puts every mesh under the root node.
     */
    protected static boolean reuseNodes = false;
    /**
     * Starts as the no-op callback so it can be called without a null check; setProgressCallback
     * keeps it non-null.
     */
    protected BiConsumer<Long,Long> progressCallback = AbstractSceneLoader.noopProgress;
    private static final String[] messages;
    public File getOutputFile(){
        return getOwner().getFile();
    }
    public int getMatchedCount(){
        return matchedCount;
    }
    public int getUnmatchedCount(){
        return unmatchedCount;
    }
    public MultiValueStore getTarget() {
        return getOwner().getDocumentInfo();
    }
    public DataSource2 getPrinter()
    {
        return getOwner().getReporter();
    }
    public boolean isCancellable()
    {return false;}
    
    /**
     * Only installs a callback when the session has a backend task. The pair is turned into a
     * percentage in float arithmetic, e.g. t=250, u=1000 gives 25. A total of zero gives a float
     * infinity or NaN, not an exception.
     */
    protected void updateProgress(DocumentSession owner) {
        {
            final BackgroundTask task = owner.getBackend();
            if(task != null)
                this.setProgressCallback((t,u) ->{
                    task.setProgress((int)(100.0F * t / u));
                });
        }
    }
    void setProgressCallback(BiConsumer<Long,Long> value){

        {
            if(value != null)
                this.progressCallback = value;
            else
                this.progressCallback = AbstractSceneLoader.noopProgress;
        }
    }
    /**
     * Logs the matched count, the difference, then the unmatched count; e.g. 10 matched and 3
     * unmatched logs 10, 7 and 3.
     */
    protected void logCounts() {
        this.logMessage(MultiValueStore.warnTag, new LocalizedMessage(ExportTask4.messages[15]).toString() + this.matchedCount);
        this.logMessage(MultiValueStore.warnTag, new LocalizedMessage(ExportTask4.messages[12]).toString() + (this.matchedCount - this.unmatchedCount));
        this.logMessage(MultiValueStore.warnTag, new LocalizedMessage(ExportTask4.messages[19]).toString() + this.unmatchedCount);
    }

    public ExportTask4(DocumentSession owner) {
        this.owner = owner;
    }
    public static void saveToFile(final Analysis2 value, final String s) throws IOException {
        Log.logger.info(ExportTask4.messages[7]);
        Archiver.write(value, new File(s));
    }
    /**
     * System.console() is null when there is no interactive console, and then this returns at once
     * without blocking.
     */
    public static void waitForEnter() {
        final Console console = System.console();
        if (console != null) {
            console.format(ExportTask4.messages[0]);
            console.readLine();
        }
    }

    /**
     * Builds the root via SceneLoader.buildNode, which also fills propMap, then walks every scene
     * node and sends its meshes either to the layer's mesh handler or to the matching Analysis2.
     * It logs the supplied counts, the total mesh count and a per-type tally, and returns the root
     * node.
     */
    public Analysis2 runExport(AppContext2 context, SceneNode2 sceneNode, Layer2 layer, Color color, boolean useMeshHandler, boolean meshHandlerFlag, @NonNull DataSource2 reporter, int[] counts, boolean extraFlag, ExportOptions2 options) {
        Log.logger.debug(ExportTask4.messages[3]);
        final PropertyMap propMap = new PropertyMap();
        final AppConfig appConfig = AppContext4.getConfigFor(layer);
        final Analysis2 rootNode = SceneLoader.buildNode(null, sceneNode, context, layer, color, useMeshHandler, meshHandlerFlag, reporter, propMap);
        if (useMeshHandler) {
            Log.logger.debug(ExportTask4.messages[20]);
        }
        else {
            Log.logger.debug(ExportTask4.messages[6]);
        }
        final PropertyMap typeCounts = new PropertyMap();
        // AtomicInteger gives the lambda below a mutable counter, since captured locals must be
        // effectively final.
        final AtomicInteger meshCount = new AtomicInteger(0);
        sceneNode.forEachNode(sceneNode1 -> {
            final List meshes = sceneNode1.getMeshes();
            if (meshes == null) {
                return;
            }
            final Analysis2 targetNode;
            final Layer2 targetLayer;
            // The node and layer are looked up by scene node, so a scene node missing from propMap
            // yields null here.
            if(!reuseNodes){
                targetNode = (Analysis2) propMap.get(sceneNode1);
                targetLayer = (Layer2) propMap.getAnnotation(sceneNode1);
            } else {
                targetNode = rootNode;
                targetLayer = targetNode.getLayer();
            }
            for (final Object meshObject : meshes) {
                final Item5 mesh = (Item5) meshObject;
                final int meshIndex = meshCount.incrementAndGet();
                // The handler is used only when the flag is set and the layer's config provides
                // one; otherwise the mesh is added directly to the target node.
                if (useMeshHandler && appConfig != null && appConfig.getMeshHandler() != null) {
                    appConfig.getMeshHandler().handle(mesh, targetLayer, options, meshHandlerFlag, -1, null);
                }
                else {
                    targetNode.addItem(mesh);
                }
                // getInt defaults to 0, so a type's first mesh records 1.
                typeCounts.put(mesh.getTypeId(), typeCounts.getInt(mesh.getTypeId(), 0) + 1);
                // Progress is logged on every 5000th mesh overall, e.g. at 5000 and 10000, not per
                // node.
                if (meshIndex % 5000 == 0) {
                    Log.logger.debug(meshIndex + ExportTask4.messages[21]);
                }
            }
        });
        // Index 0 is always logged; later indexes are logged with their index only when positive.
        if (counts != null) {
            this.logMessage(MultiValueStore.warnTag, new LocalizedMessage(ExportTask4.messages[18]) + ExportTask4.messages[16] + counts[0]);
            for (int i = 1; i < counts.length; ++i) {
                if (counts[i] > 0) {
                    this.logMessage(MultiValueStore.warnTag, new LocalizedMessage(ExportTask4.messages[1]) + ExportTask4.messages[5] + i + ExportTask4.messages[2] + counts[i]);
                }
            }
        }
        this.logMessage(MultiValueStore.warnTag, new LocalizedMessage(ExportTask4.messages[13]) + ExportTask4.messages[8] + meshCount.get());
        for (final Object element : typeCounts.getEntries()) {
            final Map.Entry entry = (Map.Entry) element;
            // The unboxing casts assume the tally above holds Integer keys and values.
            int intValue = (Integer) entry.getKey();
            int intValue2 = (Integer) entry.getValue();
            this.logMessage(MultiValueStore.warnTag, new LocalizedMessage(ExportTask4.messages[4]) + ExportTask4.messages[17] + Item5.getTypeName(intValue) + ExportTask4.messages[10] + intValue2);
        }
        return rootNode;
    }

    public abstract Analysis2 execute();

    public void logMessage(String tag, String message) {
        getPrinter().log(tag, message);
    }

    /**
     * Recursive preorder copy that returns null for a null node. The id and colour come from the
     * node's attributes, and each new Analysis2 is registered in propMap under another attribute
     * value before its children are visited.
     */
    protected static Analysis2 buildNodeTree(SceneNode2 sceneNode, Analysis2 analysis, MultiValueStore multiValues, PropertyMap propMap) {
        if (sceneNode == null) {
            return null;
        }
        final int n = (int)sceneNode.getAttributes().get(ExportTask4.messages[9]);
        final Analysis2 analysis2 = new Analysis2(null);
        analysis2.setName(sceneNode.getName(),false);
        analysis2.setId(n);
        final Color c = (Color)sceneNode.getAttributes().get(ExportTask4.messages[14]);
        if (c != null) {
            analysis2.setColor(c);
        }
        if (analysis != null) {
            analysis.addChild(analysis2);
        }
        propMap.put(sceneNode.getAttributes().get(ExportTask4.messages[11]), analysis2);
        if (sceneNode.getChildren() != null) {
            for (final Object child : sceneNode.getChildren()) {
                buildNodeTree((SceneNode2) child, analysis2, multiValues, propMap);
            }
        }
        return analysis2;
    }
    /**
     * Recursively mirrors the scene tree as Analysis2 nodes, each wrapped in a Layer2 that shares
     * one Attachment. The node is linked under the parent's node, and the layer under the parent
     * layer.
     */
    protected static Layer2 buildEntries(SceneNode2 sceneNode, Attachment attachment, Layer2 parent, Color defaultColor, MultiValueStore multiValues, PropertyMap props, int[] statCounts, int statIndex) {
        if (sceneNode == null) {
            return null;
        }
        final Analysis2 analysis2 = new Analysis2(null);
        analysis2.setName(sceneNode.getName(),false);
        // Ids come from a shared running counter, so numbering continues across recursive calls in
        // preorder; e.g. with statCounts[0]=0 and statIndex=1, a root with two children gets ids
        // 1, 2, 3.
        analysis2.setId(
                statCounts[0] += statIndex);
        if (defaultColor != null){
            analysis2.setColor(defaultColor);
        }
        else
            analysis2.setColor(ColorScheme.defaultColor);

        // One Date instance serves as both created and modified time, so a new entry starts with
        // the two equal.
        final Date date = new Date();
        analysis2.setState(0);
        analysis2.setCreated(date);
        analysis2.setModified(date, false);
        if (parent != null)
            parent.getNode().addChild(analysis2);

        final Layer2 layer = new Layer2(attachment);
        layer.setNode(analysis2);
        if (parent != null)
            parent.addSubLayer(layer);

        props.putWithAnnotation(sceneNode, analysis2, layer);
        if (sceneNode.getChildren() != null) {
            for (final Object child : sceneNode.getChildren()) {
                buildEntries((SceneNode2) child, attachment, layer, defaultColor, multiValues, props, statCounts, statIndex);
            }
        }
        return layer;
    }

    /**
     * The Attachment's root layer is the parent, so the top scene node becomes a sub-layer of it;
     * a null scene node returns null.
     */
    public static Attachment buildRoot(SceneNode2 sceneNode, Color defaultColor, MultiValueStore multiValues, PropertyMap props,int[] statCounts, int statIndex) {
        final Attachment attachment = new Attachment(false, null);
        if (sceneNode == null) {
            return null;
        }
        buildEntries(sceneNode, attachment, attachment.getRootLayer(), defaultColor, multiValues, props, statCounts, statIndex);
        return attachment;
    }
    // Decodes the message table: two encoded blocks of length-prefixed segments, each XORed with a block key and a rotating mask
    static {
        // 22 slots, matching the highest index read from messages, 21.
        final String[] decoded = new String[22];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int segmentLength = 20;
        // Starts at -1 because the loop increments it first, so the first segment begins at index
        // 0.
        int position = -1;
        int key = 97;
        boolean lastBlock = false;
        while (true) {
            position++;
            final char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 58;
                        break;
                    case 1:
                        mask = 81;
                        break;
                    case 2:
                        mask = 20;
                        break;
                    case 3:
                        mask = 83;
                        break;
                    case 4:
                        mask = 115;
                        break;
                    case 5:
                        mask = 22;
                        break;
                    default:
                        mask = 42;
                        break;
                }
                // The mask cycles through seven values by character index and is combined with the
                // block key.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // After a segment, the character at the new position holds the next segment's length;
            // the increment at the loop top then steps past it.
            if ((position += segmentLength) < encodedLength) {
                segmentLength = encoded.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // The second block restarts with its own key and initial length, and lastBlock ensures
            // the loop stops after it.
            encoded = "";
            encodedLength = encoded.length();
            segmentLength = 18;
            position = -1;
            key = 58;
            lastBlock = true;
        }
        messages = decoded;
    }
}
