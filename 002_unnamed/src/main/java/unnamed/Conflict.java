/*
 * Models a scheduling conflict: a time window plus the activity entries and assignments that
 * collide in it, with bindable accessors for display. findAllOverlaps walks a list of entries and
 * keeps those not yet ended. It hands each such entry, paired with the current one, to
 * overlapBetween, which builds one Conflict per colliding pair of assignments and marks both
 * entries critical; the conflicts' notes are then numbered. render passes the conflict to each of
 * its entries for painting and records it in the shared NodeState2. The static sequence value is
 * shared by all instances and calls; while it is nonzero, several loops run their first pass
 * without checking the list size.
 */
package unnamed;

import annotations.Bindable;
import geometry.Point3;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Conflict implements ExpandableNode {
    private String label = "";
    public String getLabel() {
        return label;
    }
    public void setLabel(String label) {
        this.label = label;
    }
    private boolean allDay = false;
    public boolean isAllDay() {
        return allDay;
    }
    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }
    /**
     * Looks the name up against this conflict through Attributes2, so bindable properties can be
     * reached by name.
     */
    public Object evaluate(String name) {
        return Attributes2.lookup(name, this);
    }
    @Bindable
    public Object evaluateString(String name) {
        // A null result from the lookup becomes an empty string; any other value is rendered with
        // toString.
        Object result = evaluate(name);
        if (result == null) {
            return new String("");
        } else {
            return result.toString();
        }
    }

    private String note = "";
    @Bindable
    public String getNote() {
        return note;
    }
    public void setNote(String note) {
        this.note = note;
    }
    @Bindable
    public String getHeading() {
        return "";
    }

    public String getSummary() {
        return "";
    }

    @Bindable
    public String formatOrEmptyStart(String format) {
        return "";
    }
    @Bindable
    public String formatOrEmptyEnd(String format) {
        return "";
    }

    private Calendar start;

    public Calendar getStart() {
        return start;
    }

    public void setStart(Calendar start) {
        this.start = start;
    }

    private Calendar end;

    public Calendar getEnd() {
        return end;
    }

    public void setEnd(Calendar end) {
        this.end = end;
    }

    /**
     * start must be set before this is called, because a null start fails on getTime; formatEnd
     * has the same rule for end.
     */
    public String formatStart(String format) {
        return DateUtil.formatDateWith(start.getTime(), format);
    }

    public String formatEnd(String format) {
        return DateUtil.formatDateWith(end.getTime(), format);
    }

    private static final int MINUTES_PER_DAY = 1440;
    private static final int SECONDS_PER_DAY = 24 * 3600;

    public double getDurationDays() {
        long startTime = start.getTimeInMillis();
        long endTime = end.getTimeInMillis();
        // The millisecond difference is divided as a long before it is widened to double, so
        // partial minutes are dropped: 5,430,000 ms gives 90 minutes, and 90 / 1440 yields 0.0625
        // days.
        double durationMinutes = (endTime - startTime) / 60000;
        return durationMinutes / MINUTES_PER_DAY;
    }

    public String durationText() {
        return "" + getDurationDays();
    }

    @Bindable
    public String formatDuration() {
        // The cast truncates toward zero, so 1.9 days is passed on as 1.
        long days = (long) getDurationDays();
        return TimeFormat.format(days);
    }

    private ArrayList<ActivityEntry> items = new ArrayList<ActivityEntry>();

    public ArrayList<ActivityEntry> getItems() {
        return items;
    }

    @Bindable
    public String firstItemName() {
        // Like the other name getters, this returns an empty string instead of failing when the
        // list holds fewer entries than the position asked for.
        if (items == null || items.size() < 1) {
            return "";
        }
        return items.get(0).getDisplayName();
    }

    @Bindable
    public String secondItemName() {
        if (items == null || items.size() < 2) {
            return "";
        }
        return items.get(1).getDisplayName();
    }

    private ArrayList<Assignment> attendees = new ArrayList<Assignment>();

    public ArrayList<Assignment> getAttendees() {
        return attendees;
    }

    @Bindable
    public String firstAttendeeName() {
        if (attendees == null || attendees.size() < 1) {
            return "";
        }
        return attendees.get(0).getName();
    }

    @Bindable
    public String secondAttendeeName() {
        if (attendees == null || attendees.size() < 2) {
            return "";
        }
        return attendees.get(1).getName();
    }

    /**
     * contains and remove compare with equals. The boolean reports whether the list changed, so
     * adding an attendee that is already present returns false and leaves one copy.
     */
    public boolean addAttendee(Assignment who) {
        if (!attendees.contains(who)) {
            attendees.add(who);
            return true;
        }
        return false;
    }

    public boolean removeAttendee(Assignment who) {
        if (attendees.contains(who)) {
            attendees.remove(who);
            return true;
        }
        return false;
    }

    /**
     * Same duplicate rule as addAttendee, so adding an equal entry twice keeps one copy.
     */
    public boolean addItem(ActivityEntry appointment) {
        if (!items.contains(appointment)) {
            items.add(appointment);
            return true;
        }
        return false;
    }

    public boolean removeItem(ActivityEntry appointment) {
        if (items.contains(appointment)) {
            items.remove(appointment);
            return true;
        }
        return false;
    }

    /**
     * Asks each item to paint its segment limited to this conflict's start and end, and returns
     * true if at least one item reports that it was shown.
     */
    public boolean render(boolean edit, Point3 focus, Graphics2D gd, Calendar when, Layout2 layout, NodeState2 state, int visibleRowCount) {
        // sequenceGuard yields 0 only while sequence is nonzero; in that case the first pass runs
        // before the size check is made.
        final int guard = sequenceGuard();
        boolean rendered = false;
        for (int i = 0; (guard == 0 && i == 0) || i < items.size(); ++i) {
            ActivityEntry candidate = items.get(i);
            boolean show = candidate.paintSegment(edit, focus, gd, this, state, when, layout, visibleRowCount, start, end);
            if (show) {
                rendered = true;
                // This local shadows the field: it is the state's list of painted conflicts,
                // created on first use. The conflict is appended once for each item that showed,
                // so it can appear more than once.
                ArrayList<Conflict> items = state.items;
                if (items == null) {
                    items = new ArrayList<Conflict>();
                    state.items = items;
                }
                items.add(this);
            }
        }
        return rendered;
    }

    /**
     * Joins entries of the string table with the note, the first two item and attendee names,
     * start and end formatted with table entries as patterns, and the duration in days. start and
     * end must be set.
     */
    public String toSummaryString() {
        final int DEBUG_MODE = getSequence();

        String text = strings[0] +
                note +
        	strings[7];

        text += strings[3];

        text += strings[2] +
               firstItemName() + strings[14];

        text += strings[5] +
                secondItemName() + strings[13];

        text += strings[1];

        text += strings[5] +
                firstAttendeeName() + strings[13];

        text += strings[5] +
                secondAttendeeName() + strings[13];

        text += strings[8];

        text += strings[9] +
                DateUtil.formatDateWith(start.getTime(), strings[6]) +
                strings[10] +
                DateUtil.formatDateWith(end.getTime(), strings[11]) +
                strings[13];

        text += strings[12] +
                getDurationDays() +
                strings[13];

        // While sequence is nonzero, each call also advances the Counter2 value by one.
        if (DEBUG_MODE != 0) {
            int overlaps = Counter2.current();
            ++overlaps;
            Counter2.update(overlaps);
        }

        return text;
    }

    /**
     * Compares every assignment of left with every assignment of right. A pair collides when it is
     * the same object or when the left document intersects the right document's bounds. Returns
     * null, not an empty list, when no pair collides.
     */
    public static List<Conflict> overlapBetween(ActivityEntry left, ActivityEntry right) {
        final int DEBUG_MODE = getSequence();

        List<Conflict> result = null;
        for (int i = 0; i < left.getAssignments().size(); ++i) {
            Assignment leftAssignment = left.getAssignments().get(i);
            for (int k = 0; (DEBUG_MODE != 0 && k == 0) || k < right.getAssignments().size(); ++k) {
                Assignment rightAssignment = right.getAssignments().get(k);
                boolean collision = leftAssignment == rightAssignment || leftAssignment.getDocument().intersects(rightAssignment.getDocument().getBounds());
                if (collision) {
                    Conflict conflict = new Conflict();
                    // Both entries are flagged critical on any collision; findAllOverlaps clears
                    // the flags before each run.
                    left.setCritical(true);
                    right.setCritical(true);
                    conflict.addItem(left);
                    conflict.addItem(right);
                    // addAttendee skips duplicates, so a conflict caused by a shared assignment
                    // lists that assignment once.
                    conflict.addAttendee(leftAssignment);
                    conflict.addAttendee(rightAssignment);
                    // The window begins at right's start and ends at the earlier of the two end
                    // dates; findAllOverlaps passes the current entry as right. For example, ends
                    // at 10:00 and 11:30 give an end of 10:00.
                    conflict.setStart(right.getStartDate());
                    long endMillis1 = left.getEndDate().getTimeInMillis();
                    long endMillis2 = right.getEndDate().getTimeInMillis();
                    long endMillis = Math.min(endMillis1, endMillis2);
                    Calendar end = Calendar.getInstance();
                    end.setTimeInMillis(endMillis);
                    conflict.setEnd(end);
                    if (result == null) {
                        result = new ArrayList<Conflict>();
                    }
                    result.add(conflict);
                }
            }
        }
        return result;
    }

    /**
     * Sweeps the list in its given order and keeps the entries seen so far that have not ended
     * before the current entry starts. It collects the conflicts overlapBetween finds between each
     * kept entry and the current one. The returned list is never null, though it may be empty.
     */
    public static List<Conflict> findAllOverlaps(List<ActivityEntry> list) {
        final int DEBUG_MODE = getSequence();

        List<Conflict> result = new ArrayList<Conflict>();
        // Clears every critical flag first, so that after the run only entries that took part in a
        // found conflict stay flagged.
        for (ActivityEntry candidate : list) {
            candidate.setCritical(false);
        }
        List<ActivityEntry> overlapping = new ArrayList<ActivityEntry>();
        for (int i = 0; (DEBUG_MODE != 0 && i == 0) || i < list.size(); ++i) {
            ActivityEntry entry2 = list.get(i);
            long start2 = entry2.getStartDate().getTimeInMillis();
            // The active copy lets the loop remove ended entries from overlapping without changing
            // the list it is iterating.
            List<ActivityEntry> active = new ArrayList<ActivityEntry>();
            for (ActivityEntry entry1 : overlapping) {
                active.add(entry1);
            }
            for (int k = 0; (DEBUG_MODE != 0 && k == 0) || k < active.size(); ++k) {
                ActivityEntry entry1 = active.get(k);
                // entries that ended before this one starts can no longer overlap
                if (start2 > entry1.getEndDate().getTimeInMillis()) {
                    // An end equal to the current start is not strictly before it, so touching
                    // entries are still compared. While sequence is nonzero the continue is
                    // skipped, and the removed entry is still compared this one last time.
                    overlapping.remove(entry1);
                    if (DEBUG_MODE == 0) {
                        continue;
                    }
                }
                List<Conflict> check = overlapBetween(entry1, entry2);
                if (check != null && check.size() > 0) {
                    result.addAll(check);
                }
            }
            overlapping.add(entry2);
        }
        int index = 0;
        for (Conflict conflict : result) {
            // Notes are numbered from 1 in result order, and each is prefixed with a table entry.
            conflict.setNote(strings[4] + (index + 1));
            index++;
        }
        // A nonzero value from Counter2.consume sets the shared sequence to one more than the
        // value read at the start of this call.
        if (Counter2.consume() != 0) {
            setSequence(DEBUG_MODE + 1);
        }
        return result;
    }

    public static void setSequence(int sequence) {
        Conflict.sequence = sequence;
    }

    private static int sequence = 0;

    public static int getSequence() {
        return sequence;
    }

    /**
     * Maps the shared sequence to 0 when it is nonzero and to 109 when it is zero; callers only
     * compare the result with 0.
     */
    public static int sequenceGuard() {
        return getSequence() != 0 ? 0 : 109;
    }

    /**
     * Filled once by the static initializer and indexed by position in the methods above.
     */
    private final static String[] strings;

    static {
        // Splits each source string into chunks and decodes them in order into the table. After
        // the first chunk, the length of each next chunk is read from the character that follows
        // the previous chunk.
        String[] decoded = new String[15];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        int chunkLength = 24;
        int position = -1;
        int key = 113;
        boolean lastBlob = false;
        while (true) {
            position++;
            char[] chars = blob.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            // each character is XOR-ed with the blob key and a rotating mask
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 81;
                        break;
                    case 1:
                        mask = 119;
                        break;
                    case 2:
                        mask = 34;
                        break;
                    case 3:
                        mask = 127;
                        break;
                    case 4:
                        mask = 79;
                        break;
                    case 5:
                        mask = 72;
                        break;
                    default:
                        mask = 64;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interned, so equal table entries share one instance.
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            // When the current source is used up, the loop switches once to a second source with
            // its own key and first chunk length, and it stops after that source is used up.
            if (position < blobLength) {
                chunkLength = blob.charAt(position);
                continue;
            }
            if (lastBlob) {
                break;
            }
            blob = "";
            blobLength = "".length();
            chunkLength = 4;
            position = -1;
            key = 42;
            lastBlob = true;
        }
        strings = decoded;
    }
}
