/*
 * Holds Items that share a time span between start and end, together with a note and a label, and
 * exposes them to expression evaluation through ComponentFactory and to painting. groupOverlapping
 * walks items in list order, keeps an active list, and creates one two-item group for each
 * overlapping pair. paint asks each item to draw itself and records the group in the TrackState's
 * track list. describe joins the note, item names, formatted dates and duration with fixed text
 * pieces from a static string table. The static context string is shared by all instances, and the
 * table's initializer sets it.
 */
package unnamed;

import annotations.Dynamic;
import geometry.Point2;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EventGroup {
    private String label = "";
    private boolean visible = false;

    private static final int SECONDS_PER_DAY = 86400;
    private static final int MINUTES_PER_DAY = 1440;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean getVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Resolution is delegated to ComponentFactory, with this group as the target object.
     */
    public Object evaluate(String expr) {
        return ComponentFactory.resolve(expr, this);
    }

    @Dynamic
    public Object evaluateToString(String expr) {
        // A null result becomes empty text, so a missing value renders as "".
        Object val = evaluate(expr);

        if (val == null)
            return new String("");
        return val.toString();
    }

    private String note = "";
    private Calendar start, end;

    @Dynamic
    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getTitle() {
        return "";
    }

    public Calendar getStart() {
        return start;
    }

    public void setStart(Calendar start) {
        this.start = start;
    }

    public Calendar getEnd() {
        return end;
    }

    public void setEnd(Calendar end) {
        this.end = end;
    }

    public String formatStart(String format) {
        return DateUtils.formatDateWith(start.getTime(), format);
    }

    public String formatEnd(String format) {
        return DateUtils.formatDateWith(end.getTime(), format);
    }

    // whole minutes between start and end, expressed in days
    public double getDurationMinutes() {
        long startMs = start.getTimeInMillis();
        long endMs = end.getTimeInMillis();
        long durationMs = endMs - startMs;
        // Integer division drops partial minutes before the conversion: 5,430,000 ms is 90.5
        // minutes, which becomes 90, and 90 / 1440 gives 0.0625. Start and end must both be set.
        long durationMinutes = durationMs / 60000L;
        double durationDays = durationMinutes / ((double)MINUTES_PER_DAY);
        return durationDays;
    }

    public String getDurationText() {
        return Double.toString(getDurationMinutes());
    }

    public String getDurationLabel() {
        // The cast truncates the day fraction, so any span under one day passes 0 to the
        // formatter.
        return Dialogs.formatDuration((long)getDurationMinutes());
    }

    private ArrayList<Item> items = new ArrayList<Item>();

    public ArrayList<Item> getItems() {
        return items;
    }

    @Dynamic
    public String getFirstItemName() {
        // Returns empty text rather than failing when the list is too short; the second-item
        // variants need at least two items.
        if (items != null && items.size() >= 1) {
            return items.get(0).getName();
        }
        return "";
    }

    @Dynamic
    public String getSecondItemName() {
        if (items != null && items.size() >= 2) {
            return items.get(1).getName();
        }
        return "";
    }

    @Dynamic
    public String getFirstItemGroupName() {
        if (items != null && items.size() >= 1) {
            // The item's group must be non-null here, or the call fails.
            return items.get(0).getGroup().getName();
        }
        return "";
    }

    @Dynamic
    public String getSecondItemGroupName() {
        if (items != null && items.size() >= 2) {
            return items.get(1).getGroup().getName();
        }
        return "";
    }

    public boolean addItem(Item item) {
        // contains uses Item equality, so a duplicate leaves the list unchanged and returns false.
        if (!items.contains(item)) {
            items.add(item);
            return true;
        }

        return false;
    }

    public boolean removeItem(Item item) {
        // Returns false when the item is absent; remove drops only the first equal entry.
        if (items.contains(item)) {
            items.remove(item);
            return true;
        }
        return false;
    }

    /**
     * Static, so every group shares one value; describe checks it for null.
     */
    private static String context = null;
    public static void setContext(String ctx) {
        context = ctx;
    }

    public static String getContext() {
        return context;
    }

    public boolean paint(boolean onlyVisible, Point2 mousePt, Graphics2D g2,
                         Calendar displayStart, DrawContext drawCtx, TrackState trackState, int marginLeft) {
        boolean drawn = false;

        // Each item that reports it drew appends this group to the shared track list, so a group
        // with two drawn items appears there twice. The return value is true if at least one item
        // drew.
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            if (item.draw(onlyVisible, mousePt, g2, this, trackState, displayStart, drawCtx, marginLeft, start, end)) {
                drawn = true;
                ArrayList<EventGroup> trackList = trackState.trackList;
                // The list is created on the first drawn item and stored back, so later groups
                // append to the same list.
                if (trackList == null) {
                    trackList = new ArrayList<EventGroup>();
                    trackState.trackList = trackList;
                }
                trackList.add(this);
            }
        }

        return drawn;
    }

    private static final String[] _strings;

    // decodes the obfuscated string table; the strings are packed in two parts with different keys
    static {
        // Fills 15 entries from two packed strings in turn. The first uses key 80 with an opening
        // chunk of 24, and the second uses key 28 with an opening chunk of 12. lastPart makes the
        // loop switch strings once, then stop when the second is used up.
        String[] decoded = new String[15];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 24;
        // Gives context a non-null value at class load, before any describe call can read it.
        setContext("");
        int key = 80;
        boolean lastPart = false;
        int position = -1;
        while (true) {
            position++;
            decoded[count++] = decode(packed.substring(position, position + chunkLength), key);
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = 12;
            key = 28;
            position = -1;
            lastPart = true;
        }
        _strings = decoded;
    }

    private static String decode(String text, int key) {
        char[] chars = text.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 58;
                    break;
                case 1:
                    mask = 17;
                    break;
                case 2:
                    mask = 74;
                    break;
                case 3:
                    mask = 126;
                    break;
                case 4:
                    mask = 70;
                    break;
                case 5:
                    mask = 121;
                    break;
                default:
                    mask = 87;
                    break;
            }
            // Uses the same seven-step mask cycle as the other tables, but the fixed value XORed
            // into each mask is the key of the current part.
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    public String describe() {
        // Pieces are appended in a fixed order: the note, the first and second item names, start
        // and end formatted with patterns from the table, then the duration. Start and end must be
        // set.
        String result = _strings[0];
        result += note;
        result += _strings[13];

        String ctx = getContext();

        result += _strings[7];
        result += _strings[9];
        result += getFirstItemName();
        result += _strings[2];
        result += _strings[6];
        result += getSecondItemName();
        result += _strings[14];
        result += _strings[8];
        result += _strings[12];
        result += _strings[1];
        result += DateUtils.formatDateWith(start.getTime(), _strings[3]);
        result += _strings[11];
        result += DateUtils.formatDateWith(end.getTime(), _strings[10]);
        result += _strings[14];
        result += _strings[4];
        // Appends the double as text, for example 0.0625 for a 90-minute span.
        result += getDurationMinutes();
        result += _strings[14];

        if (ctx == null) {
            Diagnostics.report(new String[3]);
        }

        return result;
    }

    public static List<EventGroup> groupOverlapping(List<Item> items) {
        List<EventGroup> groups = new ArrayList<>();
        List<Item> active = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            Item newItem = items.get(i);
            // Null items and items without a start are skipped and never join the active list.
            if (newItem == null || newItem.getStart() == null)
                continue;
            long newStart = newItem.getStart().getTimeInMillis();
            // The loop works on a copy because expired items are removed from active inside it.
            List<Item> candidates = new ArrayList<>();

            for (Item candidate : active) {
                candidates.add(candidate);
            }

            for (int ai = 0; ai < candidates.size(); ai++) {
                Item existing = candidates.get(ai);

                // items that ended before the new one starts no longer overlap anything
                if (newStart > existing.getEnd().getTimeInMillis()) {
                    active.remove(existing);
                    continue;
                }

                // Each still-active item that the new one overlaps gets its own two-item group, so
                // an item overlapping three others lands in three groups.
                EventGroup g = new EventGroup();

                newItem.setOverlapping(true);
                existing.setOverlapping(true);

                g.addItem(newItem);
                g.addItem(existing);
                // The group starts where the new item starts and ends at the earlier of the two
                // ends. For example, existing 10:00–11:00 and new 10:30–12:00 give a group of
                // 10:30–11:00.
                g.setStart(newItem.getStart());
                long endMs = Math.min(existing.getEnd().getTimeInMillis(), newItem.getEnd().getTimeInMillis());
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(endMs);
                g.setEnd(c);
                groups.add(g);
            }

            // Every started item joins active after the comparisons, so later items are checked
            // against it.
            active.add(newItem);
        }

        int groupNum = 0;
        // Notes are set only after all groups exist, numbering them in creation order.
        for (EventGroup g: groups) {
            g.setNote(_strings[5] + groupNum++ + 1);
        }

        return groups;
    }
}
