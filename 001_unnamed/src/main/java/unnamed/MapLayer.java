/*
 * A named layer that holds Geometry2 items without duplicates, together with a DisplayMode. Its
 * properties are read-only: the item count and the live item list. Most tree-node and editing
 * hooks return false, null, 0 or nothing at all. createMenu builds a TreeNode2 and passes each
 * item to ExportSource according to the mode. It picks the case through modeOrdinals, a lazily
 * built table from DisplayMode ordinals to switch cases. Labels and attribute keys come from a
 * string table built when the class loads.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

public class MapLayer extends Diagnostics implements Marker, TreeItem, Bindable {

    // Associated data
    protected final String label;
    /**
     * Owned by the layer; addItem keeps it free of duplicates.
     */
    protected final List<Geometry2> items;
    protected final DisplayMode mode;

    public MapLayer(String label, DisplayMode mode) {
        this.label = label;
        this.items = new ArrayList<Geometry2>();
        this.mode = mode;
    }

    /**
     * Items are copied one at a time through addItem, so any duplicate in the given list is
     * dropped. Changing the given list later does not affect this layer.
     */
    public MapLayer(String label, DisplayMode mode, List<Geometry2> items) {
        this(label, mode);
        String[] flags = Geometry2.flags();
        if (!CollectionUtil.isEmpty(items)) {
            Iterator iter_items = items.iterator();
            while (iter_items.hasNext()) {
                Geometry2 itm = (Geometry2) iter_items.next();
                addItem(itm);
            }
        }
    }

    public MapLayer(DisplayMode mode, List<Geometry2> items) {
        // The label is the name of the mode.
        this(DisplayMode.nameOf(mode), mode, items);
    }

    public void addItem(@NonNull Geometry2 item) {
        // contains uses equals and scans the whole list, so adding n items costs on the order of n
        // squared comparisons.
        if (!items.contains(item))
            items.add(item);
    }

    @Override
    public Stream<PropertyKey> propertyKeys() {
        return Stream.of(CampaignField.values());
    }

    @Override
    public AccessLevel getAccessLevel(PropertyKey key, Object content) {
        // Every key is read-only, which matches setProperty always returning false.
        return AccessLevel.READ_ONLY;
    }

    @Override
    public boolean setProperty(
            @Nullable2 PropertyKey key, @Nullable2 Object content, boolean log
    ) {
        return false;
    }

    @Override
    public Object getProperty(PropertyKey key) {
        CampaignField field = key.asType(CampaignField.class);
        // Keys that are not CampaignField values go to the superclass.
        if (field == null)
            return super.getProperty(key);
        switch (field) {
        case NUM_CAMPAIGNS:
            return items.size();
        case CAMPAIGN_LIST:
            // Returns the internal list itself, so a caller that changes it changes this layer.
            return items;
        default:
            // Any other CampaignField is logged with the class name and the key, and the result is
            // null.
            Log.Logs.error(new StringBuilder(strings[3])
                    .append(getClass().getSimpleName())
                    .append(strings[9])
                    .append(key)
                    .append("").toString());
            return null;
        }
    }

    @Override
    public String getLabel() {
        return label;
    }

    public String getTitle() {
        // A null mode, or any mode other than the three listed, gives an empty title.
        if (mode == null)
            return "";
        switch (mode) {
        case AUTOLOAD:
            return strings[4];
        case LEVEL:
            return strings[6];
        case POINT_CLOUD:
            return strings[5];
        default:
            return "";
        }
    }

    public String getModeName() {
        return DisplayMode.nameOf(mode);
    }

    public String getSource() {
        return null;
    }

    protected boolean setDate(Date date, boolean update) {
        return false;
    }

    public boolean build(boolean build, boolean parent) {
        return false;
    }

    public boolean isModified() {
        return false;
    }

    protected PropertyBag getPropertyBag() {
        return null;
    }

    public void setValue(String name, Object content, boolean log) {
    }

    public long getSize() {
        return 0;
    }

    protected boolean updateName(String name, boolean data) {
        return false;
    }

    public void refresh(boolean build, boolean parent) {
    }

    public String getPath() {
        return null;
    }

    public boolean isEditable() {
        return false;
    }

    public void applyName(String name, boolean data) {
    }

    protected Desktop2 getDesktop() {
        return null;
    }

    public boolean acceptsName(String name, boolean data) {
        return false;
    }

    public Collection<MenuEntry2> getMenuEntries(MouseTarget popup) {
        // This local list hides the field of the same name. The menu holds only a title entry
        // showing the label.
        List<MenuEntry2> items = new ArrayList<>();
        items.add(new TitleMenuItem(new PlainString(getLabel())));
        return items;
    }

    /**
     * The action is compared with table entries, so it must not be null; providers is not read.
     * Entries 11, 2 and 12 all give the label, and an unknown action gives "".
     */
    public Object getAttribute(String action, String... providers) {
        if (action.equals(strings[7])) {
            return DisplayMode.nameOf(mode);
        }
        if (action.equals(strings[1])) {
            return getTitle();
        }
        if (action.equals(strings[8])) {
            return getDescription();
        }
        if (action.equals(strings[11]) || action.equals(strings[2]) || action.equals(strings[12])) {
            return getLabel();
        }
        return "";
    }

    @Override
    public TreeNode2 createMenu(boolean fullMenu) {
        TransferableNode node = new TransferableNode(this);
        TreeNode2 tree = new TreeNode2();
        tree.setNode(node);
        for (Geometry2 item : items) {
            // Case 1 (POINT_CLOUD) adds a point cloud and case 2 (AUTOLOAD) adds an autoload
            // entry. LEVEL maps to 3 and any unmapped mode to 0, so those items add nothing. mode
            // must not be null when there are items.
            switch(modeOrdinals()[mode.ordinal()]) {
            case 1:
                ExportSource.addPointCloud(tree, item);
                break;
            case 2:
                ExportSource.addAutoload(tree, item);
                break;
            }
        }
        if (fullMenu) {
            // Sizes are computed only when the full menu is requested.
            tree.computeSize();
        }
        return tree;
    }

    private static final String [] strings;
    /**
     * Built on first use. volatile makes other threads see the array only after it has been
     * filled.
     */
    private static volatile int[] modeOrdinals;

    static int[] modeOrdinals() {
        // Two threads may both build the table at the same time; they produce the same contents,
        // so whichever write wins is harmless.
        int[] ordinalsSnapshot = modeOrdinals;
        if (ordinalsSnapshot != null) return ordinalsSnapshot;
        int[] ordinals = new int[DisplayMode.values().length];
        // NoSuchFieldError is caught in case a constant is missing from the DisplayMode loaded at
        // run time. That mode's slot stays 0 and falls through the switch in createMenu.
        try {
            ordinals[DisplayMode.AUTOLOAD.ordinal()] = 2;
        } catch(NoSuchFieldError noFieldExc) {
        }
        try {
            ordinals [DisplayMode.LEVEL.ordinal()] = 3;
        } catch (NoSuchFieldError noFieldExc) {
        }
        try{
            ordinals[DisplayMode.POINT_CLOUD.ordinal()]=1;
        } catch(NoSuchFieldError noFieldExc) {
        }
        ordinalsSnapshot = ordinals;
        modeOrdinals =ordinalsSnapshot;
        return ordinalsSnapshot;
    }

    // Decodes the string table from two encoded blocks
    static {
        // Table of 13 entries, indexed from 0 to 12.
        String [] array = new String[13];
        int count = 0;
        String s = "";
        int n2 = "".length();
        int n = '\u0012';
        int i = -1;
        int j = 3;
        int n3 = -1;
        // Each pass decodes a segment of length n with the seven-entry key cycle XORed with j. The
        // character after it gives the next length, and a second block with its own j follows
        // before the loop stops.
        while (true) {
            i++;
            final char[] charArray = s.substring(i, i + n).toCharArray();
            int n4 = 0;
            do {
                int n9;
                switch (n4 % 7) {
                case 0: {
                    n9 = 93;
                    break;
                }
                case 1: {
                    n9 = 83;
                    break;
                }
                case 2: {
                    n9 = 60;
                    break;
                }
                case 3: {
                    n9 = 94;
                    break;
                }
                case 4: {
                    n9 = 104;
                    break;
                }
                case 5: {
                    n9 = 13;
                    break;
                }
                default: {
                    n9 = 43;
                    break;
                }
                }
                charArray[n4] = (char)(charArray[n4] ^ j ^ n9);
                ++n4;
            } while (n4 < charArray.length);
            array[count++] = new String(charArray).intern();
            if ((i += n) < n2) {
                n = s.charAt(i);
                continue;
            }
            if (n3 == 0) {
                break;
            }
            s = "";
            n2 = "".length();
            j = 43;
            n = '\b';
            i = -1;
            n3 = 0;
        }
        strings = array;
    }

}
