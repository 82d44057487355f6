/*
 * Keeps a named playlist of Material3 items and builds menus and a grouped track tree from them.
 * The constructor stores item positions, and resolveItems later turns them into real items drawn
 * from a parsed list. The dirty flag is set when a track contained in the playlist is added or
 * removed. getTree then rebuilds the cached TrackTree of sorted and campaign groups, which
 * resolveTracks and matchesFilter read. The attribute and property overrides expose the item
 * count, the item list and the name as read-only values. getFilePath joins the base path, an
 * optional folder and the file name.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Stream;

public class Playlist extends PropertyElement implements ExpandableNode {

    // string table, decoded once when the class is loaded
    private static final String[] strings;

    static
    {
        String[] decoded = new String[14];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // Only the first chunk length comes from here; each later length is read from the
        // character that follows the previous chunk.
        int chunkLength = '\u0010';
        int mask = 127;
        boolean lastPart = false;
        int pos = -1;
        while (true)
        {
            pos++;
            // pos is incremented first so the chunk starts just after the length character it was
            // read from.
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do
            {
                int salt;
                switch (index % 7)
                {
                    case 0:
                        salt = 117;
                        break;
                    case 1:
                        salt = 25;
                        break;
                    case 2:
                        salt = 89;
                        break;
                    case 3:
                        salt = 69;
                        break;
                    case 4:
                        salt = 94;
                        break;
                    case 5:
                        salt = 18;
                        break;
                    default:
                        salt = 98;
                        break;
                }
                // Each character is XORed with mask XOR a salt chosen by its position modulo 7;
                // for example, index 8 uses the case 1 salt, so the key is 127 ^ 25 = 102.
                chars[index] = (char) (chars[index] ^ (mask ^ salt));
                index++;
            }
            while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < dataLength)
            {
                chunkLength = data.charAt(pos);
                continue;
            }
            // After the second block is consumed, lastPart stops the loop; otherwise the state
            // resets to read the second block with its own chunk length and mask.
            if (lastPart)
                break;
            // switch over to the second encoded block
            data = "";
            dataLength = "".length();
            chunkLength = '\b';
            mask = 72;
            lastPart = true;
            pos = -1;
        }
        strings = decoded;
    }

    /**
     * getItems returns this list itself, so changes made by callers affect containsTrack, the
     * menus and the next tree rebuild.
     */
    protected final List<Material3> items = new ArrayList<>();

    public List<Material3> getItems() { return items; }

    private Path basePath;
    public void setBasePath(Path path)
    {
        basePath = path;
    }

    // list name
    @Nullable2 protected String name;

    @Override @NonNull
    public String getName()
    {
        return name != null ? name : "";
    }

    /**
     * @return Complete path to playlist file, or null if file name or base path is not set
     */
    public Path getFilePath()
    {
        // Both the file name and the base path are required, and the folder is optional; base /a,
        // folder b and file c give /a/b/c.
        if (fileName != null && basePath != null)
        {
            Path path = basePath;
            if (folder != null)
            {
                path = path.resolve(folder);
            }
            return path.resolve(fileName);
        }
        return null;
    }

    @Nullable2
    private Path folder;

    @Nullable2
    private String fileName;

    /**
     * Positions into the list later passed to resolveItems; null when none were loaded or after
     * they have been resolved.
     */
    protected List<Integer> itemIndexes;

    public Playlist(@NonNull String name, List<Integer> loadedIndexes)
    {
        this.name = name;
        addIndexes(loadedIndexes);
    }

    private void addIndexes(List<Integer> loadedIndexes)
    {
        // A null or empty list leaves itemIndexes untouched; duplicate positions are kept, so an
        // item can appear twice.
        if (CollectionUtil.isEmpty(loadedIndexes))
            return;
        if (itemIndexes == null)
            itemIndexes = new ArrayList<>();
        itemIndexes.addAll(loadedIndexes);
    }

    public void setFileName(@Nullable2 String pathName)
    {
        this.fileName = pathName;
    }

    public boolean setFolder(String pathName)
    {
        try
        {
            // Paths.get throws InvalidPathException for a bad string; the error is logged, false
            // is returned and the previous folder stays.
            this.folder = Paths.get(pathName);
            return true;
        }
        catch (Exception ex)
        {
            Log.logger.error(strings[0] + pathName + strings[5] + ex.getMessage());
        }
        return false;
    }

    public void resolveItems(List<Material3> parsedItems)
    {
        // If either list is empty nothing changes, and the indexes are kept for a later call.
        if (CollectionUtil.isEmpty(parsedItems) || CollectionUtil.isEmpty(itemIndexes))
            return;
        items.clear();
        // Indexes [2, 0] give items [parsed[2], parsed[0]]; an index outside parsedItems makes get
        // throw.
        for (int index : itemIndexes)
        {
            items.add(parsedItems.get(index));
        }
        // Clearing the indexes makes any further call return early without touching items.
        itemIndexes = null;
    }

    private final PropertyStore properties = new PropertyStore();

    private TrackTree tree;
    /**
     * Set when a contained track changes and cleared at the end of rebuildTree; together with a
     * null tree, it forces the next getTree to rebuild.
     */
    private boolean dirty;

    public void checkTracks(List<AppConfig> trackRemovedList)
    {
        // Once dirty is set it stays set until a rebuild, so further scans are skipped.
        if (dirty || CollectionUtil.isEmpty(trackRemovedList))
            return;

        if (trackRemovedList.stream().anyMatch(this::containsTrack))
            dirty = true;
    }

    public void onTrackAdded(AppConfig track)
    {
        updateDirty(track);
    }

    public void onTrackRemoved(AppConfig track)
    {
        updateDirty(track);
    }

    private void updateDirty(AppConfig track)
    {
        if (dirty)
            return;
        if (containsTrack(track))
        {
            dirty = true;
        }
    }

    public boolean containsTrack(AppConfig track)
    {
        if (track == null || CollectionUtil.isEmpty(items))
            return false;
        // Matches by equals against the Material3 elements in items.
        return items.contains(track);
    }

    private synchronized TrackTree getTree(boolean excludeDisabledNodes)
    {
        // A cached tree is returned regardless of the flag passed; the flag only takes effect when
        // a rebuild happens.
        if (!dirty && tree != null)
            return tree;
        rebuildTree(excludeDisabledNodes);
        return tree;
    }

    private void rebuildTree(boolean excludeDisabledNodes)
    {
        List<Material3> useItems;
        if (excludeDisabledNodes)
        {
            // toList yields an unmodifiable list holding only the active items.
            useItems = items.stream().filter(Material3::isActive).toList();
        }
        else
        {
            useItems = items;
        }
        var pcGroup = new CampaignGroup(ItemKind.POINT_CLOUD, useItems);
        var autoloadGroup = new CampaignGroup(ItemKind.AUTOLOAD, useItems);
        // Find all distinct track names used by items in playlist
        List<String> distinctValues = new ArrayList<>();
        for (var item : useItems)
        {
            if (excludeDisabledNodes && !item.isActive())
                continue;
            item.getRoot().getTracks().visitAll((t) ->
            {
                // Each accepted track name is added once; linear contains keeps first-seen
                // uniqueness.
                if (!distinctValues.contains(t.getName()) && t.isAccepted()) {
                    distinctValues.add(t.getName());
                }
                return true;
            });
        }

        // Reverse natural order: ["b", "a", "c"] becomes ["c", "b", "a"], and the tree children
        // follow that order.
        Collections.sort(distinctValues, Collections.reverseOrder());
        var groups = new ArrayList<SortedItemGroup>();
        // Create sort group for every distinct name
        for (var value : distinctValues)
        {
            groups.add(new SortedItemGroup(value, useItems));
        }
        // The root takes the playlist as its source and has one child per SortedItemGroup; the
        // point-cloud and autoload groups are attached afterwards through addGroup.
        tree = new TrackTree();
        tree.setSource((Named)this);
        // Create tree structure from groups
        for (var g : groups)
        {
            var gt = new TrackTree();
            gt.setSource((Named)g);
            tree.addChild(gt);
        }
        tree.addGroup(pcGroup);
        tree.addGroup(autoloadGroup);
        dirty = false;
    }

    public TreeNode3 resolveTracks(StructureKind structureKind, boolean convertToMenu, boolean excludeDisabledTracks)
    {
        // A fresh local tree supplies only the root menu; the cached tree is used just for
        // SITE_STRUCTURE.
        TrackTree tree = new TrackTree();
        tree.setSource((Named)this);
        var node = tree.createMenu(false);
        switch(structureKind)
        {
            case GROUP_STRUCTURE: {
                for (var item : items)
                {
                    var n = item.resolveNode(structureKind);
                    // Items that resolve no node for this structure are skipped.
                    if (n != null)
                    {
                        node.addChild(n.createMenu(false));
                    }
                }
                break;
            }
            case SITE_STRUCTURE: {
                var t = getTree(excludeDisabledTracks);
                if (t != null)
                {
                    t.forEachGroup(gt ->
                    {
                        // The cast expects every group reached by forEachGroup to hold a
                        // CampaignGroup node.
                        node.addChild(((CampaignGroup) gt.getNode()).createMenu(false));
                    });
                }
                break;
            }
            // Any other structure kind returns the root menu with no children.
            default:
                break;
        }
        if (convertToMenu)
        {
            node.getNodeCount();
        }
        return node;
    }

    public boolean hasEnabledTrack()
    {
        // Checks isEnabled, which is a separate test from the isActive filter used when building
        // the tree.
        for (var item : items)
        {
            if (item.isEnabled())
                return true;
        }
        return false;
    }


    @Override
    public Collection<MenuItem> getMenuItems(InputContext context)
    {
        List<MenuItem> result = new ArrayList<>();
        MenuItem item;
        var title = getName();
        // The playlist title always comes first; the disabled bold entry follows only when some
        // item is enabled.
        item = new BoldMenuItem(new PlainMessage(title));
        result.add(item);

        if (hasEnabledTrack())
        {
            var localizedMessage = new LocalizedMessage(strings[11]);
            MenuItem mi = new BoldMenuItem(localizedMessage);
            mi.disable();
            result.add(mi);
        }
        return result;
    }

    @Override
    public Stream<PropertyKey> getAttributeKeys()
    {
        return Stream.of(ColumnKey.values());
    }

    @Override
    public ComponentState2 getAttributeAccess(PropertyKey key, Object parameter)
    {
        return ComponentState2.READ_ONLY;
    }

    @Override
    public Object getAttribute(PropertyKey key)
    {
        // Keys that are not ColumnKey values fall through to the parent class.
        ColumnKey columnKey = key.asType(ColumnKey.class);
        if (columnKey == null)
            return super.getAttribute(key);

        switch (columnKey) {
            case NUM_CAMPAIGNS: return items.size();
            case CAMPAIGN_LIST:
                // Each call builds a new snapshot filled from items, rather than handing out the
                // items list.
                ItemSnapshot<Material3> result = new ItemSnapshot<>();
                result.addAll(items);
                return result;
        }
        // ColumnKey values not handled above are logged and yield null.
        Log.logger.error(strings[6] + getClass().getSimpleName() +
                strings[1] + key + "");
        return null;
    }

    @Override
    public boolean setAttribute(@Nullable2 PropertyKey key, @Nullable2 Object value, boolean isIrreversible)
    {
        // Every write is refused, matching the READ_ONLY access reported above.
        return false;
    }

    @Override
    public Object getProperty(String key, String... rest)
    {
        // Three keys map to the name and one to the description; any other key gives an empty
        // string, and a null key throws.
        if (key.equals(strings[12]) || key.equals(strings[7]) || key.equals(strings[8]))
            return getName();
        if (key.equals(strings[3]))
            return getDescription();
        return "";
    }

    @Override
    public boolean isReadOnly()
    {
        return false;
    }

    @Override
    public boolean isLocked()
    {
        return false;
    }

    @Override
    public String getSource()
    {
        return null;
    }

    @Override
    public String getSubtitle()
    {
        return null;
    }

    @Override
    public String getTypeName()
    {
        return strings[4];
    }

    @Override
    public String getCreator()
    {
        return null;
    }

    @Override
    public boolean applyState(boolean removeOptions, boolean cleanHierarchy)
    {
        return false;
    }

    @Override
    public void applyOptions(boolean removeOptions, boolean cleanHierarchy)
    {
    }

    @Override
    protected PropertyStore getProperties() { return properties; }

    @Override
    public void putProperty(String key, Object value, boolean visible) {
        // The visible flag is ignored; the value goes straight into the local store.
        properties.set(key, value);
    }

    @Override
    public void removeProperty(String key, boolean visible) {
        properties.setKey(key);
    }

    @Override
    public long getSize() {
        return 0L;
    }

    @Override
    protected boolean checkDate(Date d, boolean p) {
        return false;
    }

    @Override
    public boolean checkOption(String key, boolean isVisibleTest) {
        return false;
    }

    @Override
    protected boolean checkFlag(String key, boolean isVisibleTest) {
        return false;
    }

    @Override
    protected Cleanup getChangeSet() {
        return null;
    }

    public static boolean matchesEntry(@Nullable2 ChangeNotice args, @Nullable2 SortedItemGroup entry)
    {
        if (args == null || entry == null)
            return false;
        // Entries match by name equality, so a null entry name would throw.
        return entry.getName().equals(args.getName());
    }

    public boolean matchesFilter(ChangeNotice args, Element2 element)
    {
        if (args == null || element == null)
            return false;
        // Reads the tree left by the last rebuild, so getTree must have run first; the first
        // SortedItemGroup whose name matches decides the result.
        for (var root : tree.getRoots())
        {
            var n = root.getNode();
            if (n instanceof SortedItemGroup ig)
            {
                if (!matchesEntry(args, ig))
                    continue;
                return ig.accepts(element);
            }
        }
        return false;
    }
}
