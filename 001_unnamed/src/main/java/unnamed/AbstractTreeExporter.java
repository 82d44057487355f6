/*
 * Base for exporters that each work on one FileDocument: instance methods read its handler, owner,
 * source file and provider settings, and writeLine sends report lines into those settings. Static
 * helpers turn a TreeNode4 hierarchy into FileNode trees, either plain (buildTree) or with a
 * parallel Context3 group tree under a new FileIndex (buildRoot, then buildNode), and record each
 * mapping in a ConfigMap. copyTree builds a tree through ArchiveLoader, attaches or places every
 * rule entity, and writes count summaries. Message texts and property keys are indexes into a
 * string table that a static initializer fills at class load.
 */
package unnamed;

import annotations.NonNull;

import java.awt.Color;
import java.io.Console;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

import org.apache.logging.log4j.Logger;

public abstract class AbstractTreeExporter {
    /**
     * Shared by all instances. When true, copyTree hangs every entity on the root FileNode instead
     * of on the node mapped from the entity's owner. The static initializer resets it to false.
     */
    protected static boolean verbose = false;

    @NonNull
    protected FileDocument context;

    public Geometry2 getRoot() {
        return getContext().getHandler();
    }

    public AppContext3 getModel() {
        return getContext().getOwner();
    }

    @NonNull
    public FileDocument getContext() {
        return context;
    }

    /**
     * This base class only reports these counters, in logStats; they stay 0 unless a subclass
     * updates them.
     */
    protected int fileCount = 0;
    protected int dirCount = 0;
    public boolean keepOpen = false;
    public boolean dryRun = false;
    protected ColorPalette listener = null;
    /**
     * Starts as the no-op callback, so code can invoke progress without a null check.
     */
    protected BiConsumer<Long, Long> progress = AbstractSceneLoader.noopProgress;
    private static final String[] strings;

    public void setListener(ColorPalette listener) {
        this.listener = listener;
    }

    public abstract FileNode createNode();

    public void writeLine(String level, String msg) {
        ImportResult settings = getSettings();
        settings.addLine(level, msg);
    }

    public File getFile() {
        return getContext().getSourceFile();
    }

    public int getFileCount() {
        return this.fileCount;
    }

    public int getDirCount() {
        return this.dirCount;
    }

    public StringListStore getFileSystem() {
        return getContext().getProviderInfo();
    }

    public ImportResult getSettings() {
        return getContext().getProviderSettings();
    }

    public boolean isRunning() {
        return false;
    }

    /**
     * Converts (current, maximum) into a whole percent for the document's task; for example, 250
     * of 1000 gives 25. Because the division is in float, a maximum of 0 gives Infinity, which the
     * int cast turns into Integer.MAX_VALUE, or 0 when current is also 0. If the document has no
     * task, the existing callback is left untouched.
     */
    protected void initProgress(FileDocument context) {
        ProgressTask progress = context.getProgressTask();
        if (progress != null) {
            setProgress(((cur, max) -> progress.setPercentDone((int) (100.0F * cur / max))));
        }
    }

    /**
     * A non-null callback is kept only while FrameTracker reports diagnostics. With no
     * diagnostics, or with a null argument, the field falls back to the no-op callback, so it is
     * never left null.
     */
    void setProgress(BiConsumer<Long, Long> progress) {
        Diagnostics[] diagnostics = FrameTracker.getDiagnostics();
        if (progress != null) {
            this.progress = progress;
            if (diagnostics != null) {
                return;
            }
        }
        this.progress = AbstractSceneLoader.noopProgress;
    }

    /**
     * Writes three lines at the first localized level: the total count, the count minus
     * directories, and the directory count. With fileCount 12 and dirCount 3, the figures are 12,
     * 9 and 3.
     */
    protected void logStats() {
        String level = StringListStore.firstLocalizedKey;
        String[] strings = AbstractTreeExporter.strings;
        writeLine(level, new StringBuilder(String.valueOf(new LocalizedString(strings[13]).toString())).append(this.fileCount).toString());
        writeLine(StringListStore.firstLocalizedKey, new StringBuilder(String.valueOf(new LocalizedString(strings[3]).toString())).append(this.fileCount - this.dirCount).toString());
        writeLine(StringListStore.firstLocalizedKey, new StringBuilder(String.valueOf(new LocalizedString(strings[5]).toString())).append(this.dirCount).toString());
    }

    public AbstractTreeExporter(FileDocument context) {
        this.context = context;
    }

    /**
     * Recursively mirrors node and its descendants as FileNodes in preorder, attaching each one to
     * its parent's node. Returns the new subtree root, or null for a null node.
     */
    protected static FileNode buildTree(TreeNode4 node, FileNode parent, StringListStore stats, ConfigMap rule2Node) {
        Diagnostics[] diagnostics = FrameTracker.getDiagnostics();
        if (node == null) {
            return null;
        }
        ConfigMap props = node.getProps();
        String[] strings = AbstractTreeExporter.strings;
        // The id property must hold an Integer; otherwise the cast or the unboxing throws.
        int count = ((Integer) props.get((Object) strings[1])).intValue();
        FileNode newNode = new FileNode(null);
        newNode.setName(node.getName(), false);
        newNode.setId(count);
        Color color = (Color) node.getProps().get((Object) strings[14]);
        if (color != null) {
            newNode.setColor(color);
        }
        if (parent != null) {
            parent.addChild(newNode);
        }
        // Keys the new FileNode by one of the source node's property values, not by the node
        // object itself.
        rule2Node.put(node.getProps().get((Object) strings[16]), newNode);
        if (node.getChildren() != null) {
            Iterator it = node.getChildren().iterator();
            boolean checkNext = diagnostics != null;
            while (!checkNext || it.hasNext()) {
                buildTree((TreeNode4) it.next(), newNode, stats, rule2Node);
                checkNext = true;
            }
        }
        return newNode;
    }

    /**
     * Creates a FileNode and a matching Context3.Group for node and attaches both under ctx when
     * ctx is given. It then records node → (file, group) in rule2Node and recurses, so the group
     * tree and the file tree grow in step. Returns the group.
     */
    protected static Context3 buildNode(TreeNode4 node, FileIndex rootIndex, Context3 ctx, Color defaultColor, StringListStore stats, ConfigMap rule2Node, int[] pathDepthCounts, int pathDepthRTV) {
        Diagnostics[] diagnostics = FrameTracker.getDiagnostics();
        if (node == null) {
            return null;
        }
        FileNode newFile = new FileNode(null);
        newFile.setName(node.getName(), false);
        // pathDepthCounts[0] is a running counter shared across the whole recursion: each node's
        // id is the previous value plus pathDepthRTV, and that id is written back. Starting at 10
        // with a step of 5, the first three nodes in preorder get ids 15, 20 and 25.
        int newDepth = pathDepthCounts[0] + pathDepthRTV;
        newFile.setId(newDepth);
        pathDepthCounts[0] = newDepth;
        // The given color is kept only while FrameTracker reports diagnostics; otherwise, as with
        // a null color, ColorScheme.defaultColor is used.
        if (defaultColor != null) {
            newFile.setColor(defaultColor);
            if (diagnostics == null) {
                newFile.setColor(ColorScheme.defaultColor);
            }
        } else {
            newFile.setColor(ColorScheme.defaultColor);
        }
        newFile.setState(0);
        // Creation and modification share one Date instance, so both times are equal.
        Date now = new Date();
        newFile.setCreated(now);
        newFile.setModified(now, false);
        if (ctx != null) {
            ctx.getNode().addChild(newFile);
        }
        Context3.Group newContext = new Context3.Group(rootIndex);
        newContext.setNode(newFile);
        if (ctx != null) {
            ctx.addChild(newContext);
        }
        rule2Node.putWithExtra(node, newFile, newContext);
        if (node.getChildren() != null) {
            Iterator it = node.getChildren().iterator();
            boolean checkNext = diagnostics != null;
            while (!checkNext || it.hasNext()) {
                buildNode((TreeNode4) it.next(), rootIndex, newContext, defaultColor, stats, rule2Node, pathDepthCounts, pathDepthRTV);
                checkNext = true;
            }
        }
        return newContext;
    }

    /**
     * The index is allocated before the null check, and a null node just returns null. Otherwise
     * the top group is built under the index's root context and the index is returned.
     */
    public static FileIndex buildRoot(TreeNode4 node, Color defaultColor, StringListStore stats, ConfigMap rule2Node, int[] pathDepthCounts, int pathDepthRTV) {
        FileIndex rootIndex = new FileIndex(false, null);
        if (node == null) {
            return null;
        }
        buildNode(node, rootIndex, rootIndex.getRootContext(), defaultColor, stats, rule2Node, pathDepthCounts, pathDepthRTV);
        return rootIndex;
    }

    /**
     * Logs a table message, then hands the tree and target directory to FileDetector.write; I/O
     * failures propagate as IOException.
     */
    public static void exportTo(FileNode root, String targetDir)
            throws IOException {
        Log.Logs.info(strings[12]);
        File dir = new File(targetDir);
        FileDetector.write(root, dir);
    }

    /**
     * Blocks for Enter only when a console is attached. With redirected streams or no terminal,
     * System.console() is null and the method returns at once.
     */
    public static void waitForEnter() {
        Console console = System.console();
        if (console != null) {
            console.format(strings[0]);
            console.readLine();
        }
    }

    /**
     * First builds the FileNode tree and fills rule2Node through ArchiveLoader. It then visits
     * each source node that has rules and routes each rule's Entity2 to a target FileNode and
     * Context3, counting entities in total and per type id. Finally it writes the depth and count
     * summaries through writeLine and returns the built root.
     */
    public FileNode copyTree(AppContext3 model, TreeNode4 root, Context3 parentContext, Color defaultColor, boolean withEntities, boolean sortChildren, @NonNull ImportResult listener, int[] pathDepthCounts, boolean hasRulePropertyCount, Layout layout) {
        Logger logger = Log.Logs;
        String[] strings = AbstractTreeExporter.strings;
        logger.debug(strings[15]);
        ConfigMap rule2Node = new ConfigMap();
        Geometry2 appContext = App.getDocumentOf(parentContext);
        Diagnostics[] diagnostics = FrameTracker.getDiagnostics();
        FileNode fileNode = ArchiveLoader.buildTree(null, root, model, parentContext, defaultColor, withEntities, sortChildren, listener, rule2Node);
        Diagnostics[] diagnostics2 = diagnostics;
        if (withEntities) {
            Log.Logs.debug(strings[2]);
            if (diagnostics2 == null) {
                Log.Logs.debug(AbstractTreeExporter.strings[7]);
            }
        } else {
            Log.Logs.debug(AbstractTreeExporter.strings[7]);
        }
        ConfigMap nCount = new ConfigMap();
        // An AtomicInteger is used because the lambda cannot reassign a captured local; it counts
        // entities across all nodes.
        AtomicInteger progCounter = new AtomicInteger(0);
        root.forEachNode(node -> {
            Diagnostics[] diagnostics3 = FrameTracker.getDiagnostics();
            List rules = node.getRules();
            Diagnostics[] diagnostics4 = diagnostics3;
            if (rules == null) {
                return;
            }
            FileNode delegateFile = null;
            Context3 actualContext = null;
            // With verbose off, the target is the node's mapped file and context from rule2Node,
            // but without diagnostics both are replaced by the root fileNode and its context. With
            // verbose on, the root is used directly.
            if (!verbose) {
                delegateFile = (FileNode) rule2Node.get(node);
                actualContext = (Context3) rule2Node.getExtra(node);
                if (diagnostics4 == null) {
                    delegateFile = fileNode;
                    actualContext = delegateFile.getContext();
                }
            } else {
                delegateFile = fileNode;
                actualContext = delegateFile.getContext();
            }
            Iterator entityIt = rules.iterator();
            boolean checkEntity = diagnostics4 != null;
            while (!checkEntity || entityIt.hasNext()) {
                Entity2 entity = (Entity2) entityIt.next();
                int count = progCounter.incrementAndGet();
                // Placement needs withEntities plus a document that has a placer. In that case the
                // placer positions the entity in actualContext, and the entity is also added to
                // the file only when there are no diagnostics. Otherwise the entity is just added
                // to the file.
                if (withEntities && appContext != null && appContext.getPlacer() != null) {
                    appContext.getPlacer().place(entity, actualContext, layout,
                            sortChildren, -1, null);
                    if (diagnostics4 == null) {
                        delegateFile.addEntity(entity);
                    }
                } else {
                    delegateFile.addEntity(entity);
                }
                // Per-type tally: reads the current count for the type id, defaulting to 0, and
                // stores one more.
                nCount.put(Integer.valueOf(entity.getTypeId()), Integer
                        .valueOf(nCount.getInt(Integer.valueOf(entity.getTypeId()), 0) + 1));
                // Logs debug progress every 5000 entities, for example at 5000, 10000 and 15000.
                if (count % 5000 == 0) {
                    Log.Logs.debug(
                            new StringBuilder(String.valueOf(count)).append(AbstractTreeExporter.strings[11]).toString());
                }
                checkEntity = true;
            }
        });
        // Slot 0 is reported as a total. Slots from 1 up are reported only when positive, so [40,
        // 0, 7] yields the total line plus one line for index 2 with 7.
        if (pathDepthCounts != null) {
            String level = StringListStore.firstLocalizedKey;
            StringBuilder append = new StringBuilder()
                    .append(new LocalizedString(AbstractTreeExporter.strings[21]))
                    .append(AbstractTreeExporter.strings[18]);
            String[] strings2 = AbstractTreeExporter.strings;
            writeLine(level, append.append(pathDepthCounts[0]).toString());
            int i = 1;
            boolean checkDepth = diagnostics2 != null;
            while (!checkDepth || i < pathDepthCounts.length) {
                if (pathDepthCounts[i] > 0) {
                    String level2 = StringListStore.firstLocalizedKey;
                    StringBuilder append2 = new StringBuilder()
                            .append(new LocalizedString(strings2[17]))
                            .append(strings2[8]).append(i)
                            .append(strings2[19]).append(pathDepthCounts[i]);
                    writeLine(level2, append2.toString());
                }
                i++;
                checkDepth = true;
            }
        }
        // Writes the total of entities seen across all rule lists, then one line per type id with
        // its type name and tally.
        String level3 = StringListStore.firstLocalizedKey;
        StringBuilder append3 = new StringBuilder()
                .append(new LocalizedString(AbstractTreeExporter.strings[6]))
                .append(AbstractTreeExporter.strings[9]);
        writeLine(level3, append3.append(progCounter.get()).toString());
        Iterator it = nCount.entries().iterator();
        boolean checkCount = diagnostics2 != null;
        while (!checkCount || it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            int num = ((Integer) entry.getKey()).intValue();
            int n = ((Integer) entry.getValue()).intValue();
            String level4 = StringListStore.firstLocalizedKey;
            StringBuilder append4 = new StringBuilder()
                    .append(new LocalizedString(AbstractTreeExporter.strings[10]))
                    .append(AbstractTreeExporter.strings[20])
                    .append(Entity2.typeName(num)).append(AbstractTreeExporter.strings[4])
                    .append(n);
            writeLine(level4, append4.toString());
            checkCount = true;
        }
        return fileNode;
    }

    // Unpacks the message table: two packed literals, each split into
    // length-prefixed chunks that are XOR-decoded with the literal's key
    static {
        String[] decoded = new String[22];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first chunk of each literal has a fixed length, 20 here and 2 for the second
        // literal; each later chunk's length is the character just before it.
        int chunkLength = 20;
        int pos = -1;
        int key = 106;
        boolean lastLiteral = false;
        while (true) {
            // pos starts at -1 and advances by one before each chunk, which steps over the length
            // character.
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 78;
                        break;
                    case 1:
                        mask = 85;
                        break;
                    case 2:
                        mask = 92;
                        break;
                    case 3:
                        mask = 75;
                        break;
                    case 4:
                        mask = 105;
                        break;
                    case 5:
                        mask = 11;
                        break;
                    default:
                        mask = 46;
                        break;
                }
                // The per-character key is the literal key XOR a mask chosen by index modulo 7; at
                // index 0 of the first literal that is 106 ^ 78 = 36.
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            // When the first literal is used up, the loop switches to the second one with key 6;
            // after the second, it stops.
            if (lastLiteral) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = 2;
            pos = -1;
            key = 6;
            lastLiteral = true;
        }
        strings = decoded;
        verbose = false;
    }
}
