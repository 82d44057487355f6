package unnamed;

import annotations.Bindable;
import unnamed.Point2;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * Time span made up of overlapping column cells.
 */
public class TimeSpan {
    
    /** Minutes per day. */
    private static final int MINUTES_PER_DAY = 1440;
    /**Seconds per day. */
    private static final int SECONDS_PER_DAY = MINUTES_PER_DAY * 60;
    
    /** Text label associated with this span. */
    private String label = "";
    /**
     * Set the label for this span.
     * @param newLabel a String
     */
    public void setLabel(String newLabel) {
        label = newLabel;
    }
    /**
     * Get the current label for this span.
     * @return a String
     */
    public String getLabel() {
        return label;
    }// getLabel
    /** Span active flag. */
    private boolean active = false;
    /**
     * Indicate that span is active.
     * @param status boolean indicating whether the span is currently active.
     */
    public void setActive(boolean status) {
        active = status;
    }// setActive
    /**
     * Indicate whether span is active.
     * @return boolean defining this property.
     */
    public boolean isActive() {
        return active;
    }// isActive
    /**
     * Get this span's attribute.
     * @param key a String
     * @return a value
     */
    public Object evaluate(String key) {
        return Attributes2.find(key, this);
    }
    
    @Bindable
    public Object evaluateText(String key) {
        final Object obj = evaluate(key);
        if (obj == null) {
            return new String("");
        } else {
            return obj.toString();
        }
    }
    /** Long description of TimeSpan. */
    private String description = "";

    /**
     * Get the entire description.
     * @return a String
     */
    @Bindable
    public String getDescription() {
        return description;
    }// getDescription
    /**
     * Set the TimeSpan description.
     * @param val a String
     */
    public void setDescription(String val) {
        description = val;
    }// setDescription

    public String getKind() {
        return "";
    }
    /** Start of the span. */
    private Calendar start;
    /** End of the span. */
    private Calendar end;
    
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
    
    /**
     * Format the start time with the given pattern.
     * @param pattern a date pattern
     * @return the formatted start time
     */
    public String formatStart(String pattern) {
        return DateUtil.formatDateWith(start.getTime(), pattern);
    }
    public String formatEnd(String pattern) {
        return DateUtil.formatDateWith(end.getTime(), pattern);
    }
    /**
     * Get duration of span in days.
     * @return number of days.
     */
    public double getDurationDays() {
        final long startVal = start.getTimeInMillis();
        final long endVal = end.getTimeInMillis();
        final long milliseconds = (endVal - startVal);
        final long minutes = (milliseconds / 60000);
        final double days = minutes / (double) MINUTES_PER_DAY;
        return days;
    }
    
    public String durationText() {
        return ""+getDurationDays();
    }
    /**
     * Format the duration of the span.
     * @return the formatted duration of the span in whole days.
     */
    public String formatDuration() {
        return TimeFormat.format((long)getDurationDays());
    }
    
    /** Column cells that provide span. */
    private ArrayList<ColumnCell> entries = new ArrayList<ColumnCell>();
    
    /**
     * Get all cells that make up this span.
     * @return list of ColumnCell
     */
    public ArrayList<ColumnCell> getEntries() {
        return entries;
    }
    @Bindable
    public String getFirstLabel() {
        if (entries == null || entries.size() < 1) {
            return "";
        }
        return entries.get(0).getText();
    }
    @Bindable
    public String getSecondLabel() {
        if (entries == null || entries.size() < 2) {
            return "";
        }
        return entries.get(1).getText();
    }
    @Bindable
    public String getFirstDetail() {
        if (entries == null || entries.size() < 1) {
            return "";
        }
        return entries.get(0).getName();
    }
    @Bindable
    public String getSecondDetail() {
        if (entries == null || entries.size() < 2) {
            return "";
        }
        return entries.get(1).getName();
    }
    /**
     * Add an entry.
     * @param entry ColumnCell (must not have been added before).
     * @return <code>true</code> if added successfully else <code>false</code>.
     */
    public boolean addEntry(ColumnCell entry) {
        if (!entries.contains(entry)) {
            entries.add(entry);
            return true;
        }
        return false;
    }
    public boolean removeEntry(ColumnCell entry) {
        if (entries.contains(entry)) {
            entries.remove(entry);
            return true;
        }
        return false;
    }
    /**
     * Draw the time span over a given context.
     * @param viewById   view flag passed to each entry.
     * @param point      drawing point.
     * @param g          graphics context.
     * @param cal        calendar information.
     * @param pageLayout page layout object.
     * @param state      rendering state.
     * @param slot       slot index.
     * @return boolean indicating whether an item was drawn.
     */
    public boolean draw(boolean viewById,
                        final Point2 point,
                        final Graphics2D g,
                        final Calendar cal,
                        final Layout2 pageLayout,
                        final TrackState state,
                        int slot) {
        boolean drawn = false;
        for (int i=0; i < entries.size(); i++) {
            boolean didDraw = entries.get(i).draw(viewById, point, g, this, state, cal, pageLayout, slot, 
                    start, end);
            if (didDraw) {
                drawn = true;
                // Record this span as drawn in the rendering state.
                ArrayList<TimeSpan> drawList = state.items;
                if (drawList == null) {
                    drawList = new ArrayList<TimeSpan>();
                    state.items = drawList;
                }
                drawList.add(this);
            }
        }
        return drawn;
    }// draw

    private static final String[] strings;

    static {
        setCurrentKey("");
        // Decode the packed string table, stored in two parts.
        String[] decoded = new String[15];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\f';
        int seed = 47;
        boolean lastPart = false;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 43;
                        break;
                    case 1:
                        mask = 18;
                        break;
                    case 2:
                        mask = 110;
                        break;
                    case 3:
                        mask = 23;
                        break;
                    case 4:
                        mask = 77;
                        break;
                    case 5:
                        mask = 98;
                        break;
                    default:
                        mask = 16;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (seed ^ mask));
                k++;
            } while (k < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
            } else if (!lastPart) {
                packed = "";
                packedLength = "".length();
                chunkLength = '\u0003';
                pos = -1;
                seed = 63;
                lastPart = true;
            } else {
                break;
            }
        }
        strings = decoded;
    }
    
    /**
     * Get a description of this span.
     * @return a String.
     */
    public String describe() {
        StringBuilder strBuf = new StringBuilder(strings[5]).append(description).append(strings[0]);
        strBuf.append(strings[8]);
        strBuf.append(strings[12]).append(getFirstLabel()).append(strings[1]);
        strBuf.append(strings[10]).append(getSecondLabel()).append(strings[7]);
        strBuf.append(strings[3]);
        strBuf.append(strings[2]);
        strBuf.append(strings[6]).append(DateUtil.formatDateWith(start.getTime(), strings[11])).append(strings[14])
                .append(DateUtil.formatDateWith(end.getTime(), strings[4])).append(strings[7]);
        strBuf.append(strings[9]).append(getDurationDays()).append(strings[7]);
        return strBuf.toString();
    }

    /**
     * Pair overlapping spans in the Column given.
     * Scan the ColumnCell cells and compare start time with end time of each
     * earlier cell.
     * @return list of TimeSpan covering each overlapping pair.
     */
    public static List<TimeSpan> pairOverlaps(List<ColumnCell> col) {
        List<TimeSpan> dup = new ArrayList<TimeSpan>();
        /*
         * We'll store in a separate list only the elements that
         * we must compare
         */
        List<ColumnCell> list = new ArrayList<ColumnCell>();
        int i = 0;
        while (i < col.size()) {
            final ColumnCell cell = col.get(i);
            if (cell != null && cell.getStartTime() != null) {
                long cur = cell.getStartTime().getTimeInMillis();
                /*
                 * Compare cell start time with remaining list elements.
                 */
                List<ColumnCell> rem = new ArrayList<ColumnCell>();
                Iterator<ColumnCell> j = list.iterator();
                while(j.hasNext()) {
                    rem.add(j.next());
                }
                for (int k =0; k < rem.size(); k++) {
                    final ColumnCell remainingCell = rem.get(k);
                    if (cur > remainingCell.getEndTime().getTimeInMillis()) {
                        list.remove(remainingCell);
                    } else {
                        // They overlap, so duplicate.
                        TimeSpan dts = new TimeSpan();
                        cell.setSelected(true);
                        remainingCell.setSelected(true);
                        dts.addEntry(cell);
                        dts.addEntry(remainingCell);
                        dts.setStart(cell.getStartTime());
                        /*
                         * Calculate the minimum between the end time of cell
                         * and the end time of the remaining one
                         */
                        long endTime =
                            Math.min(remainingCell.getEndTime().getTimeInMillis(),
                                                 cell.getEndTime().getTimeInMillis());
                        Calendar end = Calendar.getInstance();
                        end.setTimeInMillis(endTime);
                        dts.setEnd(end);
                        dup.add(dts);
                    }
                }
                /*
                 * We've finished comparing the current cell to old
                 * cells, so now add to list in order to compare
                 * to remaining cells
                 */
                list.add(cell);
            }
            i++;
        }
        /* Generate overlap IDs. */
        int cnt = 0;
        for (TimeSpan ts : dup) {
            ts.setDescription(strings[13]+cnt+(overlapStartAt));
            cnt++;
        }
        return dup;
    }// pairOverlaps

    /** Suffix appended to each overlap ID. */
    private static final int overlapStartAt = 1;

    /** Current key. */
    private static String currentKey;
    /**
     * Set a new key
     */
    public static void setCurrentKey(String key) {
        currentKey = key;
    }
    /**
     * Get the current key setting.
     * @return a key as a String.
     */
    public static String getCurrentKey() {
        return currentKey;
    }// getCurrentKey
}// TimeSpan
