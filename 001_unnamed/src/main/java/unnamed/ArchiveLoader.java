/*
 * Reads a binary import stream into a tree of file nodes and fills them with entities. buildNode
 * checks the target context and reads the header and its flags. It then takes one of two paths:
 * the tree form reads node records, links them by parent id and builds nodes with buildTree before
 * placing each entity through processEntry; the split form hands the rest of the stream to
 * readLegacy. The atomic counters are reset at the start of each read and shared by every
 * processEntry call, and a FileMerger is made afterwards only when the options name an archive
 * file. indexZipEntries groups the entries of a zip file, and the static initializer fills the
 * string table that every message and key lookup relies on.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import geometry.Matrix4dExt;

import lombok.SneakyThrows;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ArchiveLoader extends AbstractSceneLoader
{
    /**
     * The five section names are assigned from fixed slots of the string table, at the end of the
     * static initializer.
     */
    public static final String sectionNameA;
    public static final String sectionNameB;
    public static final String sectionNameC;
    public static final String sectionNameD;
    public static final String sectionNameE;
    /**
     * Number of entities that processEntry has counted during the current read; buildNode resets
     * it to zero and compares it against the entity limit before each entry.
     */
    private AtomicInteger processedCount = new AtomicInteger(0);
    /**
     * Entries that read as null or fail validation; reset to zero at the start of each buildNode.
     */
    private AtomicInteger errorCount;
    /**
     * Twelve slots, set to zero by both constructors.
     */
    public int[] counters;
    public int status;
    private AppContext3 parentContext;
    /**
     * Root of the node tree, returned by both createContext and getRootNode2. In the tree form
     * buildNode renames it and hangs under it every node whose parent id finds no node.
     */
    protected TreeNode4 rootNode;
    /**
     * Compared with the header's name after lowercasing and trimming both sides; the two-argument
     * constructor leaves it empty.
     */
    private String expectedName;
    private Geometry2 options5;
    /**
     * Replaced by a new empty list at the start of each buildNode.
     */
    private List<ConfigMap> items;
    /**
     * True when options5 is null or has no handler; only the four-argument constructor sets it.
     */
    private boolean noHandler;
    /**
     * Static, so it is shared by all instances; the static initializer sets it to zero, and
     * checkValue reads it.
     */
    private static int flowKey;
    /**
     * Fifty-one strings filled by the static initializer; messages, header keys and property keys
     * are all looked up here by index.
     */
    private static final String[] stringTable;
    /** What the loader is told before it reads (stands for the scene loaders' options, which this loader doesn't read). */
    @NonNull
    protected LoadOptions options = new LoadOptions();
    /** The archive merged into the document by the last read; null while none was read from an archive file. */
    protected FileMerger merger;

    public void setLoadOptions(@NonNull LoadOptions options)
    {
        // Keeps a new LoadOptions built from the argument, not the caller's object itself.
        this.options = new LoadOptions(options);
    }

    public LoadOptions getLoadOptions()
    {
        // Returns the held object, so changes made to it apply to the next read.
        return this.options;
    }

    public FileMerger getMerger()
    {
        return this.merger;
    }

    /**
     * Calls the superclass's no-argument constructor and leaves expectedName empty, noHandler
     * false and flowKey unchanged.
     */
    public ArchiveLoader(AppContext3 parentContext, Geometry2 options5)
    {
        this.errorCount = new AtomicInteger(0);
        this.counters = new int[12];
        this.status = 0;
        this.rootNode = new TreeNode4();
        this.expectedName = "";
        this.items = new ArrayList<ConfigMap>();
        for (int i = 0; i < this.counters.length; ++i)
        {
            this.counters[i] = 0;
        }
        this.parentContext = parentContext;
        this.options5 = options5;
    }

    @Override
    public TreeNode4 createContext()
    {
        // Always hands back the same rootNode rather than a fresh one.
        return this.rootNode;
    }

    public List<ConfigMap> getItems()
    {
        return this.items;
    }

    public TreeNode4 getRootNode2()
    {
        return this.rootNode;
    }

    public int getProcessedCount()
    {
        // The value keeps counting while a read is running, because processEntry increments the
        // same object.
        return this.processedCount.get();
    }

    public int getErrorCount()
    {
        return this.errorCount.get();
    }

    /**
     * seed is 42 while flowKey is zero and 0 otherwise. When no current Diagnostics exists,
     * flowKey becomes seed + 1: the first such construction turns 0 into 43, the next turns 43
     * into 1, and later ones keep it at 1.
     */
    public ArchiveLoader(AppContext3 context, Geometry2 options, String expectedName, ImportResult reporter)
    {
        super(reporter);
        int seed = checkValue();
        this.errorCount = new AtomicInteger(0);
        this.counters = new int[12];
        this.status = 0;
        this.rootNode = new TreeNode4();
        this.expectedName = "";
        this.items = new ArrayList<ConfigMap>();
        this.expectedName = expectedName;
        RuntimeState.set(0);
        Arrays.fill(this.counters, 0);
        this.parentContext = context;
        this.options5 = options;
        this.noHandler = this.options5 == null || this.options5.getHandler() == null;
        if (Diagnostics.getCurrent() == null)
        {
            setFlowKey(seed + 1);
        }
    }

    @Override
    public FileNode buildNode(CountingDataInput b)
        throws Exception
    {
        Context3 context = this.options.context;
        if (context == null)
        {
            getReporter().warn(stringTable[23]);
            return null;
        }
        else if (!App.canImport(context, this.options5))
        {
            getReporter().warn(stringTable[24]);
            return null;
        }
        else
        {
            long loadStartTime = System.currentTimeMillis();
            b.available();
            // The list and both counters are reset here so that every count reported afterwards
            // covers this read only.
            this.items = new ArrayList<ConfigMap>();
            this.processedCount.set(0);
            this.errorCount.set(0);
            // Collects a count per entity type id, which processEntry fills in through its
            // perspectiveIndex parameter.
            ConfigMap signature = new ConfigMap();
            // Ten slots; processEntry adds elapsed nanoseconds into slots 0 to 5.
            long[] perfTimings = new long[10];
            ConfigMap extraKeys = FileDetector.readHeader(b, getReporter());
            // A null header ends the read with no node.
            if (extraKeys == null)
            {
                return null;
            }
            else
            {
                // Null when the header has no such key.
                this.sourcePath = extraKeys.getString((Object) stringTable[19], (String) null);
                boolean ignoreName = false;
                boolean preserveNames = false;
                boolean hasSplit = false;
                String mode = (String) extraKeys.get((Object) stringTable[2]);
                // header flags switch the name check, the node naming, the path label and the stream format
                if (mode != null)
                {
                    // The flag string is split, and the first trimmed, lowercased part of each
                    // piece is taken as the flag's key.
                    String[] arr$ = mode.split("");
                    int len$ = arr$.length;
                    int i$ = 0;
                    while (i$ < len$)
                    {
                        String flagSplit = arr$[i$];
                        String[] split = flagSplit.trim().split("");
                        String key = split[0].trim().toLowerCase();
                        // The hash only narrows the choice; equals confirms the match, because
                        // different strings can share a hash.
                        switch (key.hashCode())
                        {
                            case -1863949868:
                                if (key.equals(stringTable[49]))
                                {
                                    ignoreName = true;
                                }
                                break;
                            case -1673856326:
                                // The value after the key is taken as the resource name only when
                                // the piece splits into exactly two parts.
                                if (key.equals(stringTable[11]) && split.length == 2)
                                {
                                    this.resourceName = split[1].trim();
                                }
                                break;
                            case -1043511661:
                                if (key.equals(stringTable[42]))
                                {
                                    preserveNames = true;
                                }
                                break;
                            case -403417231:
                                if (key.equals(stringTable[50]))
                                {
                                    hasSplit = true;
                                    getReporter().info(stringTable[14]);
                                }
                                break;
                        }
                        ++i$;
                    }
                }
                // The comparison ignores case and surrounding blanks, so " Part.A " matches
                // "part.a". When the name-check flag was seen, nameMismatch is false whatever the
                // names are.
                boolean nameMismatch = !ignoreName && !((String) extraKeys.get((Object) stringTable[4])).toLowerCase().trim()
                    .equals(this.expectedName.toLowerCase().trim());
                FileNode targetNode = this.options.targetNode;
                boolean replacePreviousChanges = this.options.replacePreviousChanges;
                Color color = this.options.color;
                Layout layout = this.options.layout;
                Path importPath = this.options.importPath;
                // A null import path gives a null file rather than an exception.
                File importFile = importPath != null ? importPath.toFile() : null;
                int entityLimit = this.options.entityLimit;
                boolean changeMode = this.options.changeMode;
                File archiveFile = this.options.archiveFile;
                Path archivePath = archiveFile != null ? archiveFile.toPath() : null;
                ProgressState progress = new ProgressState();
                FileNode j;
                if (!hasSplit)
                {
                    // New props replace the root's earlier ones, so that header data from a
                    // previous read does not carry over.
                    this.rootNode.setProps(new ConfigMap());
                    this.rootNode.setName(this.expectedName);

                    ConfigMap parentProps = this.rootNode.getProps();
                    parentProps.put(stringTable[38], extraKeys);
                    ConfigMap fileInfo = new ConfigMap();
                    fileInfo.put(stringTable[31], extraKeys.get((Object) stringTable[0]));
                    parentProps.put(stringTable[18], fileInfo);
                    // Stores whether the names matched. processEntry only tests whether this key
                    // is present, not its value.
                    parentProps.put(stringTable[37], Boolean.valueOf(!nameMismatch));

                    List<TreeNode4> rootItems = new ArrayList<TreeNode4>();
                    List<TreeNode4> unparentedItems = new ArrayList<TreeNode4>();
                    Map<Integer, TreeNode4> fileParentSet = new HashMap<Integer, TreeNode4>();

                    // An int count of node records follows the header, and records that read as
                    // null are skipped.
                    int validFilesCount = b.readInt();
                    for (int i = 0; i < validFilesCount; i++)
                    {
                        ConfigMap entryInfo = FileNode.readEntryInfo(b, this.sourcePath, this.resourceName);
                        if (entryInfo != null)
                        {
                            int id = (Integer) entryInfo.get((Object) stringTable[25]);
                            String name = (String) entryInfo.get((Object) stringTable[26]);
                            // Integer.MIN_VALUE marks a record with no parent; such nodes are
                            // logged and collected in unparentedItems.
                            int parentId = entryInfo.containsKey(stringTable[15]) ? ((Integer) entryInfo.get((Object) stringTable[44])).intValue() : Integer.MIN_VALUE;
                            TreeNode4 node = new TreeNode4();
                            rootItems.add(node);
                            node.setProps(new ConfigMap());
                            ConfigMap nodeProps = node.getProps();
                            nodeProps.put(stringTable[18], entryInfo);
                            node.setName(preserveNames ? this.expectedName : name);
                            // If two records share an id, the later one replaces the earlier in
                            // this map, while both stay in rootItems.
                            fileParentSet.put(id, node);
                            if (parentId == Integer.MIN_VALUE)
                            {
                                getReporter().info(stringTable[12] + node.getName() + stringTable[3] + id);
                                unparentedItems.add(node);
                            }
                        }
                    }

                    // attach every node to its parent, or to the root when it has none
                    for (TreeNode4 node : rootItems)
                    {
                        ConfigMap info = (ConfigMap) node.getProps().get((Object) stringTable[18]);
                        ((Integer) info.get((Object) stringTable[33])).intValue();
                        int parentId = info.containsKey(stringTable[44]) ? ((Integer) info.get((Object) stringTable[44])).intValue() : Integer.MIN_VALUE;
                        TreeNode4 parent = parentId != Integer.MIN_VALUE ? fileParentSet.get(Integer.valueOf(parentId)) : null;
                        if (parent != null)
                        {
                            parent.addChild(node);
                        }
                        else
                        {
                            this.rootNode.addChild(node);
                        }
                    }

                    // buildTree fills this map with each TreeNode4 mapped to its FileNode and, as
                    // extra, its Context3; processEntry reads both back to place entities.
                    ConfigMap nodeContexts = new ConfigMap();
                    j = buildTree(targetNode, this.rootNode, this.parentContext, context, color, changeMode, replacePreviousChanges, getReporter(), nodeContexts);
                    if (j != null)
                    {
                        j.attach(this);
                    }
                    this.registry.put(stringTable[43], j);

                    // Styles are applied only once the whole tree exists.
                    this.rootNode.applyStyles(true);

                    getReporter().info(stringTable[20]);

                    // A boolean says whether an int entity count follows. Without the count,
                    // entities are read until the input runs out.
                    boolean isLZMA7z = b.readBoolean();
                    int numValidFile = isLZMA7z ? b.readInt() : 0;
                    if (isLZMA7z)
                    {
                        getReporter().log(MessageCategory.GENERAL, new LocalizedString(stringTable[7], Integer.valueOf(numValidFile)));
                    }
                    // a counted stream reads the announced number of entities, otherwise until the input runs out
                    while (isLZMA7z ? numValidFile-- > 0 : b.available() > 0)
                    {
                        // The check comes before each entry, so a limit of 100 still lets a 101st
                        // entity be counted. Entries that fail validation or are filtered out
                        // don't raise the count.
                        if (this.processedCount.get() > entityLimit)
                        {
                            break;
                        }
                        updateProgress(b, progress, this.progressListener, getReporter());

                        Entity2 q = processEntry(b, this.sourcePath, this.resourceName, archivePath, this.getOwner(), layout, importFile, this.options.indexedProjectFilesEntries, changeMode, replacePreviousChanges, null, this.options5, fileParentSet, this.rootNode, nodeContexts, getReporter(), perfTimings, signature, this.processedCount, this.errorCount);
                        // processEntry returns null only when the read throws or yields no entity.
                        // Invalid and filtered entities come back non-null, so the loop goes on.
                        if (q == null)
                        {
                            break;
                        }
                    }
                    getReporter().log(MessageCategory.GENERAL, new LocalizedString(stringTable[41], this.processedCount));

                    // Logs one line per entity type with the number of entities of that type that
                    // were placed.
                    Iterator counterIterator = signature.entries().iterator();
                    while (counterIterator.hasNext())
                    {
                        Map.Entry value = (Map.Entry) counterIterator.next();
                        int id = (Integer) value.getKey();
                        int count = (Integer) value.getValue();
                        getReporter().log(MessageCategory.GENERAL, new LocalizedString(stringTable[34], Entity2.typeName(id), Integer.valueOf(count)));
                    }
                    getReporter().log(MessageCategory.GENERAL, new LocalizedString(stringTable[46], Integer.valueOf(this.getErrorCount())));

                    long loadTimeInSeconds = (System.currentTimeMillis() - loadStartTime) / 1000L;
                    // Seconds within the last minute: 135 seconds gives 15.
                    long remainingSeconds = loadTimeInSeconds - 60L * (loadTimeInSeconds / 60L);
                }
                else
                {
                    // The split form must start with two UTF markers, compared ignoring case.
                    // Either mismatch returns null before any node is made.
                    String key = b.readUTF();
                    if (!stringTable[45].equalsIgnoreCase(key))
                    {
                        return null;
                    }
                    else
                    {
                        key = b.readUTF();
                        if (!stringTable[36].equalsIgnoreCase(key))
                        {
                            return null;
                        }
                        else
                        {
                            if (targetNode != null)
                            {
                                targetNode.attach(this);
                            }
                            // Passes the expected name only when names are preserved; with null,
                            // readLegacy takes the target's name or the label instead.
                            j = readLegacy(b, this.sourcePath, this.resourceName, targetNode, preserveNames ? this.expectedName : null, this.rootNode.getLabel(), color, context, changeMode, replacePreviousChanges, ignoreName, archivePath, this.getOwner(), layout, importFile, this.options.indexedProjectFilesEntries, getReporter(), this.progressListener, perfTimings, signature, this.processedCount, this.errorCount, progress);
                            this.registry.put(stringTable[17], j);
                        }
                    }
                }
                ChangeSource source = ChangeSource.fromNode(context.getNode());
                Geometry2 resultOptions = j.getDocument();
                // Without an archive file the merger field is not touched, so it keeps whatever it
                // held before.
                if (archiveFile != null)
                {
                    this.merger = FileMerger.create(archiveFile.toPath(), source, resultOptions);
                    this.merger.formatName = FileFormat.MSZ.toString();
                    this.merger.pathSuffix = this.sourcePath;
                    this.merger.pathLabel = this.resourceName;
                    this.merger.hasSplit = hasSplit;
                }

                return j;
            }
        }
    }

    @Nullable2
    @SneakyThrows
    public static Entity2 processEntry(
            CountingDataInput countingIn,
            String pathSuffix,
            String pathLabel,
            @Nullable2 Path archivePath,
            Matrix4dExt importWorldMatrix,
            Layout layout,
            File importFile,
            @Nullable2 Map<String, List<ZipEntryRef>> indexedProjectFilesEntries,
            boolean changeMode,
            boolean replacePreviousChanges,
            Context3 itemNode,
            Geometry2 options,
            Map<Integer, TreeNode4> fileParentSet,
            TreeNode4 fileParent01,
            ConfigMap colorMap,
            @NonNull EventRecord messageUpdater,
            long[] perfTimings,
            ConfigMap perspectiveIndex,
            @NonNull AtomicInteger entityProcessedCount,
            @NonNull AtomicInteger errorCount)
    {
        long startStart = System.nanoTime();

        Entity2 entity;
        try
        {
            entity = NodeCodec.readEntry(countingIn, options, pathSuffix, pathLabel, archivePath);
        } catch (Exception e)
        {
            messageUpdater.logException(e);
            return null;
        }

        if (entity == null)
        {
            messageUpdater.logText(Severity.ERROR, stringTable[27]);
            errorCount.incrementAndGet();
            return entity;
        }
        if (!entity.isValid())
        {
            messageUpdater.logMessage(new LocalizedString(stringTable[29], entity.toString()));
            errorCount.incrementAndGet();
            return entity;
        }
        // A null enabledTypes set lets every type through.
        if (AppContext3.enabledTypes != null && !AppContext3.enabledTypes.contains(entity.getTypeId()))
        {
            messageUpdater.logMessage(new LocalizedString(stringTable[5], Integer.valueOf(entity.getTypeId()), entity));
            return entity;
        }
        if (perfTimings != null)
        {
            perfTimings[0] += System.nanoTime() - startStart;
        }

        startStart = System.nanoTime();
        if (importWorldMatrix != null)
        {
            entity.applyTransform(importWorldMatrix);
        }
        if (perfTimings != null)
        {
            perfTimings[1] += System.nanoTime() - startStart;
        }

        startStart = System.nanoTime();
        FileNode linkedNode;
        Context3 entityParent;
        // With itemNode given, as readLegacy does, fileParentSet, fileParent01 and colorMap are
        // never used and may be null. Without it, all three must be non-null.
        if (itemNode != null)
        {
            entityParent = itemNode;
            linkedNode = entityParent.getNode();
        } else
        {
            TreeNode4 entityParentGIDFile = fileParentSet.get((int) entity.getParentId());
            if (entityParentGIDFile == null)
            {
                // When the parent id is unknown, the entity falls back to the root. If the root
                // carries the name-match key and has children, its first child is used instead: an
                // entity with parent id 7 that is absent from the map, under a root with children
                // A and B, goes to A.
                entityParentGIDFile = fileParent01;
                ConfigMap parentProps = fileParent01.getProps();
                if (parentProps != null && parentProps.containsKey(stringTable[37]))
                {
                    if (fileParent01.hasChildren())
                    {
                        entityParentGIDFile = fileParent01.getChild(0);
                    }
                }
            }
            if (perfTimings != null)
            {
                perfTimings[2] += System.nanoTime() - startStart;
            }
            long lookupStart = System.nanoTime();
            // colorMap is the map filled by buildTree. A tree node that buildTree skipped when
            // flattening has no entry there, so the result is null.
            linkedNode = (FileNode) colorMap.get(entityParentGIDFile);
            entityParent = (Context3) colorMap.getExtra(entityParentGIDFile);
            if (perfTimings != null)
            {
                perfTimings[3] += System.nanoTime() - lookupStart;
            }
            startStart = System.nanoTime();
            final TreeNode4 tnLinkedFile = entityParentGIDFile;
            // Both properties default to empty and are set only when non-empty. The linked-file
            // value is prefixed to the entity's name.
            String linkedFile = tnLinkedFile.getProps().getString((Object) stringTable[47], "");
            String dataChange = tnLinkedFile.getProps().getString((Object) stringTable[16], "");
            if (!CollectionUtil.isEmpty(linkedFile))
            {
                entity.setProperty(stringTable[9], (Object) (linkedFile + "" + entity.getName()), false);
            }
            if (!CollectionUtil.isEmpty(dataChange))
            {
                entity.setProperty(stringTable[1], (Object) dataChange, false);
            }
        }
        if (perfTimings != null)
        {
            perfTimings[4] += System.nanoTime() - startStart;
        }

        startStart = System.nanoTime();
        int entityCount = (int) entity.getNodeNumber();
        // The entity is counted before it is placed.
        entityProcessedCount.incrementAndGet();
        // The handler is used only in change mode and only when a handler exists; otherwise the
        // entity is added to the node found above.
        if (changeMode && options != null && options.getHandler() != null)
        {
            options.getHandler().apply(entity, entityParent, layout, replacePreviousChanges, entityCount, importFile, indexedProjectFilesEntries);
        } else
        {
            linkedNode.addEntity(entity);
        }
        entity.finishLoading();
        if (perfTimings != null)
        {
            perfTimings[5] += System.nanoTime() - startStart;
        }
        if (perspectiveIndex != null)
        {
            // Adds one to this type's tally, starting from 0 when the type has not been seen.
            perspectiveIndex.put(Integer.valueOf(entity.getTypeId()), Integer.valueOf(perspectiveIndex.getInt(Integer.valueOf(entity.getTypeId()), 0) + 1));
        }
        // Logs every ten thousandth entity. The counter is shared across the whole read, so the
        // count covers every entry read so far.
        if (entityProcessedCount.get() % (10 * 1000) == 0)
        {
            Log.Logs.debug(stringTable[30] + entityProcessedCount.get());
        }
        return entity;
    }

    /**
     * Reads an archive written in the single-node form, whose entities make one file node: the node is made under
     * parent for target (a new node when null), then the entities are read up to the end of the input and placed in
     * it (see {@link #processEntry}).
     *
     * @param name       name of the node; null for the target's name, else the archive's label
     * @param ignoreName the header's flag that leaves the name check out; the node made here takes the entities
     *                   whatever its name
     * @return the node read into
     */
    public static FileNode readLegacy(CountingDataInput input, String pathSuffix, String pathLabel, FileNode target,
            String name, String label, Color color, Context3 parent, boolean changeMode, boolean replacePreviousChanges,
            boolean ignoreName, Path archivePath, Matrix4dExt importWorldMatrix, Layout layout, File importFile,
            Map<String, List<ZipEntryRef>> indexedProjectFilesEntries, ImportResult reporter,
            BiConsumer<Long, Long> progressListener, long[] perfTimings, ConfigMap perspectiveIndex,
            AtomicInteger entityProcessedCount, AtomicInteger errorCount, ProgressState progress) throws IOException
    {
        // An explicit name wins, then the target's name, then the path label.
        String nodeName = name != null ? name : target != null ? target.getName() : pathLabel;
        Context3 context = Context3.create(target, new ConfigMap(), AppContext3.getInstance(), nodeName, label, color, parent, changeMode, replacePreviousChanges);
        // The document becomes processEntry's options, so with no parent the handler path can't be
        // taken.
        Geometry2 document = parent != null ? parent.getGeometry() : null;
        while (input.available() > 0)
        {
            updateProgress(input, progress, progressListener, reporter);
            // A null fileParentSet and colorMap are safe here only because context is passed as
            // itemNode.
            Entity2 entity = processEntry(input, pathSuffix, pathLabel, archivePath, importWorldMatrix, layout, importFile, indexedProjectFilesEntries, changeMode, replacePreviousChanges, context, document, null, null, null, reporter, perfTimings, perspectiveIndex, entityProcessedCount, errorCount);
            if (entity == null)
            {
                break;
            }
        }
        return context.getNode();
    }

    /**
     * Reports how far the archive has been read, in whole percent steps: to the job (see
     * {@link ImportResult#setProgress}) and to the listener (bytes read, bytes in all).
     */
    public static void updateProgress(@NonNull CountingDataInput input, ProgressState state,
            BiConsumer<Long, Long> listener, ImportResult reporter)
    {
        // A failure to query the input is logged and treated as zero available, so nothing is
        // reported.
        int available = 0;
        try
        {
            available = input.available();
        } catch (IOException e)
        {
            Log.Logs.error(Log.stackTrace(e));
        }
        // Once the input is used up nothing is reported, so the last report can fall short of 100
        // percent.
        if (available == 0)
        {
            return;
        }
        long bytesRead = input.getPosition();
        long total = bytesRead + available;
        // Example: 250 bytes read with 750 still available gives a total of 1000 and 25.0 percent.
        // If the state already holds 25, the method returns without reporting; otherwise it stores
        // 25 and reports.
        float percent = 100f * bytesRead / total;
        // Reporting only when the floored percent changes limits calls to about one per percent
        // step.
        if (Math.floor(percent) == state.getPercent())
        {
            return;
        }
        state.setPercent((int) Math.floor(percent));
        if (reporter != null)
        {
            reporter.setProgress(percent);
        }
        if (listener != null)
        {
            listener.accept(bytesRead, total);
        }
    }

    @Override
    public void readLines(InputStreamReader reader) throws Exception
    {
    }

    /**
     * Builds one Context3 and FileNode for the tree node and recurses into its children, with the
     * new context as their parent. Returns null when the node or the parent is null. targetNode
     * applies only to the top call, and children always get null.
     */
    public static FileNode buildTree(FileNode targetNode, TreeNode4 node, AppContext3 appContext, Context3 parent, Color color, boolean changeMode, boolean replacePreviousChanges, @NonNull EventRecord messageUpdater, ConfigMap nodeContexts)
    {
        if (node != null && parent != null)
        {
            boolean flatten = node.getProps().getBoolean(stringTable[28], false);
            boolean grouped = node.hasSingleChild();
            // A node marked for flattening that has exactly one child is skipped, and the child is
            // built in its place with the same target. The skipped node gets no entry in
            // nodeContexts.
            if (flatten && grouped)
            {
                return buildTree(targetNode, node.getChildren().get(0), appContext, parent, color, changeMode, replacePreviousChanges, messageUpdater, nodeContexts);
            }
            // For a root with a single child, the child's source map gets a line string built from
            // its text with the key set, stored under a second key. This happens only when that
            // source map exists.
            if (grouped && node.getParent() == null)
            {
                ConfigMap childProps = node.getChildren().get(0).getProps();
                ConfigMap source = (ConfigMap) childProps.get((Object) stringTable[40]);
                String value = source != null ? (String) source.get((Object) stringTable[10]) : null;
                PropertyStore builder = new PropertyStore();
                if (value != null)
                {
                    builder.parseLines(value);
                }
                builder.setKey(stringTable[22]);
                if (source != null)
                {
                    source.put((Object) stringTable[35], (Object) builder.toLineString());
                }
            }
            Context3 context = Context3.create(targetNode, (ConfigMap) node.getProps().get((Object) stringTable[18]), appContext, node.getName(), node.getLabel(), color, parent, changeMode, replacePreviousChanges);
            FileNode created = context.getNode();
            // Records both the node and its context, so processEntry can look up either one from
            // the tree node.
            nodeContexts.putWithExtra(node, created, context);
            if (node.getChildren() != null)
            {
                Iterator iterator = node.getChildren().iterator();
                while (iterator.hasNext())
                {
                    buildTree(null, (TreeNode4) iterator.next(), appContext, context, color, changeMode, replacePreviousChanges, messageUpdater, nodeContexts);
                }
            }
            return created;
        }
        return null;
    }

    @SneakyThrows
    public static Map<String, List<ZipEntryRef>> indexZipEntries(@NonNull File file)
    {

        if (file == null)
        {
            return null;
        }

        Map<String, List<ZipEntryRef>> result = null;

        ZipFile zipFile = FileUtils2.openZip(file);
        if (zipFile == null)
        {
            return null;
        }

        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        while (entries.hasMoreElements())
        {
            ZipEntry z = entries.nextElement();
            Path zpath = Paths.get(z.getName());
            String root = null;

            // entries below the marker folder are grouped by the folder that follows it
            int startNamesIndex = -1;
            for (int i = 0; i < zpath.getNameCount(); ++i)
            {
                if (zpath.getName(i).toString().equals(stringTable[6]))
                {
                    // If the marker is the last segment, root stays null and the entry is skipped
                    // below.
                    if (i < zpath.getNameCount() - 1)
                    {
                        root = zpath.getName(i + 1).toString();
                    }
                    startNamesIndex = i + 2;
                    break;
                }
            }
            // Entries without a marker, or with nothing after the group segment, are skipped. An
            // entry of five segments with the marker second is keyed by its third segment, and its
            // last two segments form the local path.
            if (startNamesIndex == -1 || root == null || startNamesIndex >= zpath.getNameCount())
            {
                continue;
            }
            Path localpath = zpath.subpath(startNamesIndex, zpath.getNameCount());

            // The map is created only when the first entry qualifies, which is why it can end up
            // null.
            List<ZipEntryRef> entryList = result != null ? result.get(root) : null;
            if (entryList == null)
            {
                if (result == null)
                {
                    result = new HashMap<>();
                }
                entryList = new ArrayList<>();
                result.put(root, entryList);
            }

            entryList.add(new ZipEntryRef(z, localpath));
        }

        // A failure to close the file is logged, and the index built so far is still returned.
        try
        {
            zipFile.close();
        } catch (IOException exc)
        {
            Log.Logs.error(stringTable[21]);
            Log.Logs.error(Log.stackTrace(exc));
        }

        return result;
    }

    public static void setFlowKey(int key)
    {
        flowKey = key;
    }

    public static int getFlowKey()
    {
        return flowKey;
    }

    public static int checkValue()
    {
        // Returns 42 only while flowKey is zero; the four-argument constructor uses this as its
        // seed.
        if (getFlowKey() == 0)
        {
            return 42;
        }
        return 0;
    }

    static
    {
        String[] regStringTable = new String[51];
        int regStringCount = 0;
        String regStringData = "";
        int regStringLength = "".length();
        // flowKey is zeroed before any constructor runs, so the first four-argument construction
        // sees a seed of 42.
        setFlowKey(0);
        char regStringSep = '\n';
        int regStringIndex = -1;
        int regStringKey = 46;
        boolean secondSection = false;
        for (; ; )
        {
            char[] chars = regStringData.substring(++regStringIndex, regStringIndex + regStringSep).toCharArray();
            int pos = 0;
            // each character is xor-ed with the section key and a rolling seven-step mask
            do
            {
                int mask;
                // The position mod 7 picks the mask, so the eighth character reuses the first
                // mask, and the character at position 9 takes case 2.
                switch (pos % 7)
                {
                    case 0:
                        mask = 53;
                        break;
                    case 1:
                        mask = 12;
                        break;
                    case 2:
                        mask = 127;
                        break;
                    case 3:
                        mask = 16;
                        break;
                    case 4:
                        mask = 47;
                        break;
                    case 5:
                        mask = 29;
                        break;
                    default:
                        mask = 99;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (regStringKey ^ mask));
                pos++;
            } while (pos < chars.length);
            // Each decoded string is interned and stored in the next slot, in order.
            regStringTable[regStringCount++] = new String(chars).intern();
            if ((regStringIndex += regStringSep) < regStringLength)
            {
                regStringSep = regStringData.charAt(regStringIndex);
                continue;
            }
            if (secondSection)
            {
                break;
            }
            secondSection = true;
            regStringData = "";
            regStringLength = "".length();
            regStringSep = '\u0011';
            regStringIndex = -1;
            regStringKey = 64;
        }
        stringTable = regStringTable;
        // The section names are read only after the whole table is filled, because their slot
        // indexes point into both sections.
        sectionNameC = stringTable[32];
        sectionNameA = stringTable[39];
        sectionNameD = stringTable[8];
        sectionNameE = stringTable[13];
        sectionNameB = stringTable[48];
    }
}
