package unnamed;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Something placed on the 4D planning: it starts at a date, lasts a time, belongs to a sequence
 * (its bond), may hold items of its own, and has a row where the timeline draws it.
 */
public abstract class BaseItem implements TreeItem, Identifiable {

    // Process-wide switch words read by the tree and timeline views; the A and loop words start
    // set, the B and branch words start cleared.
    private static volatile int flagA = 1;
    private static volatile int flagB;
    private static volatile int branchFlag;
    private static volatile int loopFlag = 1;

    /**
     * A new item starts at the moment it was made, until a start is set.
     */
    private final Calendar start = Calendar.getInstance();
    private long duration;
    private boolean visible = true;
    private BaseItem bond;
    private int row;
    private final List<BaseItem> items = new ArrayList<>();

    public static int flagA() {
        return flagA;
    }

    public static int getFlagA() {
        return flagA;
    }

    public static void setFlagA(int value) {
        flagA = value;
    }

    public static int flagB() {
        return flagB;
    }

    public static int getFlagB() {
        return flagB;
    }

    public static void setFlagB(int value) {
        flagB = value;
    }

    public static int getBranchFlag() {
        return branchFlag;
    }

    public static void setBranchFlag(int value) {
        branchFlag = value;
    }

    public static int getLoopFlag() {
        return loopFlag;
    }

    public static void setLoopFlag(int value) {
        loopFlag = value;
    }

    // ---------------------------------------------------------------- time

    /** The start date; the returned calendar is the item's own, changing it moves the item. */
    public Calendar getStart() {
        return start;
    }

    /** The end date, start plus duration (a new calendar). */
    public Calendar getEnd() {
        Calendar end = Calendar.getInstance();
        // End is start millis plus duration, for example 1000 + 3600000 = 3601000. A new calendar
        // is made on each call, so changing it never moves the item.
        end.setTimeInMillis(start.getTimeInMillis() + duration);
        return end;
    }

    public void setStartMillis(long millis) {
        start.setTimeInMillis(millis);
    }

    public long getMillis() {
        return start.getTimeInMillis();
    }

    public DateStamp getStartDate() {
        return new DateStamp(start.getTimeInMillis());
    }

    /** How long the item lasts, in milliseconds. */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        // A negative duration is stored as 0, so getEnd() is never before the start;
        // setDuration(-5000) leaves the item ending at its start.
        this.duration = Math.max(0L, duration);
    }

    // ---------------------------------------------------------------- place

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** The sequence the item belongs to, null when it belongs to none. */
    public BaseItem getBond() {
        return bond;
    }

    public void setBond(BaseItem bond) {
        this.bond = bond;
    }

    /** The vertical position where the timeline draws the item. */
    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    /** The key the item is shown under (in tooltips): its text. */
    @Override
    public String getKey() {
        // This is the item's toString() text; String.valueOf never yields null here.
        return String.valueOf(this);
    }

    // ---------------------------------------------------------------- items

    /** The items directly held by this one (a live list). */
    public List<BaseItem> getItems() {
        return items;
    }

    /** Every item held below this one, depth first; empty when it holds none. */
    public List<BaseItem> getSubItems() {
        if (items.isEmpty()) {
            // The shared immutable empty list is returned when the item holds nothing, so callers
            // must not add to the result.
            return Collections.emptyList();
        }
        List<BaseItem> all = new ArrayList<>();
        for (BaseItem item : items) {
            all.add(item);
            // Each item comes before the items it holds. For A holding B, which holds C, the
            // result is [A, B, C] in depth-first pre-order.
            all.addAll(item.getSubItems());
        }
        return all;
    }
}
