/*
 * Groups LEVEL-kind Material3 items under one name and keeps, for each item, the ChangeNotice
 * whose name equals the group's name. The constructor passes the list to CampaignGroup, then scans
 * each item's context notices and records matches through addEntry, which also appends items not
 * yet listed. Entries are ordered by each item's position in items, so firstEntry, createMenu and
 * the CAMPAIGN_LIST value all follow list order. Counts and lists reported here come from entries,
 * not from items.
 */
package unnamed;

import annotations.NonNull;

import java.util.Comparator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.SortedMap;
import java.util.TreeMap;

public class SortedItemGroup extends CampaignGroup {

    private static final String[] strings12;
    /**
     * Maps each item to its notice; keys are ordered by the item's index in items, so a key must
     * be listed before it is put.
     */
    private final SortedMap<Material3, ChangeNotice> entries;

    // Decodes the packed string table with key 16
    static {
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int segmentLength = '\u0019';
        int index = -1;
        while (true) {
            index++;
            char[] chars = packed.substring(index, index + segmentLength).toCharArray();
            int position = 0;
            do {
                int mask;
                switch (position % 7) {
                    case 0:
                        mask = 109;
                        break;
                    case 1:
                        mask = 90;
                        break;
                    case 2:
                        mask = 61;
                        break;
                    case 3:
                        mask = 11;
                        break;
                    case 4:
                        mask = 36;
                        break;
                    case 5:
                        mask = 30;
                        break;
                    default:
                        mask = 110;
                        break;
                }
                chars[position] = (char) (chars[position] ^ (16 ^ mask));
                position++;
            } while (position < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((index += segmentLength) < packedLength) {
                segmentLength = packed.charAt(index);
                continue;
            }
            break;
        }
        strings12 = decoded;
    }

    public ChangeNotice firstEntry() {
        // Since entries sort by list position, this returns the notice of the earliest listed item
        // that has one; with no entries it throws NoSuchElementException whose message joins
        // strings12[1] with the empty values.
        return this.entries.values().stream().findFirst().orElseThrow(() -> new NoSuchElementException(strings12[1] + this.entries.values()));
    }

    public SortedItemGroup(String name, List<Material3> items) {
        super(name, ItemKind.LEVEL, items);
        // The method reference binds to the current items list, so indexOf also sees items that
        // addEntry appends later.
        this.entries = new TreeMap<Material3, ChangeNotice>(Comparator.comparingInt(this.items::indexOf));

        if (!CollectionUtil.isEmpty(this.items)) {
            for (Material3 item3 : this.items) {
                Context2 context = item3.getContext();
                if (context == null) continue;
                if (context.getNotices() != null) {
                    // The lambda returns false right after adding a notice named like this group,
                    // and true for every other notice.
                    context.getNotices().forEachWhile(entry -> {
                        if (this.name.equals(entry.getName())) {
                            this.addEntry(entry);
                            return false;
                        }
                        return true;
                    });
                }
            }
        }
    }

    private void addEntry(@NonNull ChangeNotice entry) {
        Material3 item = entry.getItem();

        // Appending first keeps indexOf non-negative for the new key, so the TreeMap can place it.
        if (!this.items.contains(item)) {
            this.items.add(item);
        }

        this.entries.put(item, entry);
    }

    @Override
    public TreeNode3 createMenu(boolean editMode) {
        TreeNode3 menu = new TreeNode3();
        menu.setElement(new NodeTransferable(this));
        // Walks items rather than entries, so children come out in list order and items without a
        // notice are skipped.
        for (Material3 texturesLevel : this.items) {
            ChangeNotice notice = this.entries.get(texturesLevel);
            if (notice == null) continue;
            menu.addChild(new KeyPlanElement(texturesLevel.getId(), notice).createMenu(false));
        }
        if (editMode) {
            menu.expand();
        }
        return menu;
    }

    @Override
    public Object getPropertyValue(PropertyKey column) {
        ColumnKey key = column.unwrap(ColumnKey.class);
        if (key == null) {
            return super.getPropertyValue(column);
        }
        switch (key) {
            case NUM_CAMPAIGNS: {
                // Counts entries, so items without a matching notice are excluded; for example,
                // three items with two notices give 2.
                return this.entries.size();
            }
            case CAMPAIGN_LIST: {
                if (this.entries.size() > 0) {
                    // Returns the keys in list order, and null rather than an empty list when
                    // there are no entries.
                    return this.entries.keySet().stream().toList();
                }
                return null;
            }
        }
        // Any other ColumnKey is logged, passing the class simple name and the column as arguments
        // to the strings12[0] message, and then null is returned.
        Log.LOGGER.error(strings12[0], this.getClass().getSimpleName(), column);
        return null;
    }

    public boolean accepts(Element2 drawable) {
        // A null drawable or an empty group never matches; otherwise the result is true as soon as
        // any notice contains the drawable.
        if (drawable == null || this.entries.isEmpty()) {
            return false;
        }
        return this.entries.values().stream().anyMatch(entry -> entry.contains(drawable));
    }
}
