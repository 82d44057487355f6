package unnamed;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * A task of a project schedule: its name and identification, its dates (planned, earliest and latest start and end),
 * its sub-tasks and the items it works on, and whether it is active (scheduled) and marked (highlighted).
 */
public class Task extends EntryItem implements Buildable, ClickHandler {

    /** What the menu of a task offers for a click; the application sets it, none until then. */
    private static java.util.function.Function<InputContext, List<MenuItem>> menuProvider =
            ClickHandler.defaultColumnProvider();

    public static void setMenuProvider(java.util.function.Function<InputContext, List<MenuItem>> provider) {
        // null puts back the default provider, so collectItems never finds it null.
        menuProvider = provider == null ? ClickHandler.defaultColumnProvider() : provider;
    }

    /** The task's menu: the items the menu provider gives for the click. */
    @Override
    public java.util.Collection<MenuItem> collectItems(InputContext context) {
        // One provider for every task: it sees only the click context, not which task it is.
        return menuProvider.apply(context);
    }

    /** The scenes the task is linked to, in the order they were linked. */
    private final List<EntryStore2> scenes = new ArrayList<>();

    public List<EntryStore2> getScenes() {
        return Collections.unmodifiableList(scenes);
    }

    /** Links the scene to the task. */
    public void attach(EntryStore2 scene) {
        // Null and a scene already linked are ignored, so each scene is listed once.
        if (scene != null && !scenes.contains(scene)) {
            scenes.add(scene);
        }
    }

    /** Unlinks the scene from the task. */
    public void detach(EntryStore2 scene) {
        scenes.remove(scene);
    }

    protected String[] descriptor;
    protected String name;
    protected List<String> properties = new ArrayList<>();
    /** The task's id as given, and as a number (0 when the id is not a number). */
    protected String id;
    protected long identifier;
    protected String version;
    protected String customerIdent;
    protected Calendar start;
    protected Calendar end;
    protected Calendar earlyStart;
    protected Calendar earlyEnd;
    protected Calendar lateStart;
    protected Calendar lateEnd;
    protected String nodeLocks;
    protected String notes;
    protected boolean active = true;
    protected boolean marked;

    private final ArrayList<Task> subtasks = new ArrayList<>();
    private final ArrayList<ItemView> items = new ArrayList<>();

    public Task() {
    }

    public Task(String[] descriptor, String name, ArrayList<String> properties, String id, String version,
            String customerIdent, Calendar start, Calendar end, Calendar earlyStart, Calendar earlyEnd,
            Calendar lateStart, Calendar lateEnd, String nodeLocks, String notes) {
        this.descriptor = descriptor;
        this.name = name;
        // A null list keeps the task's own empty list; a given list is kept, not copied, so the
        // caller's later changes show in getProperties.
        if (properties != null) {
            this.properties = properties;
        }
        this.id = id;
        // e.g. " 42 " gives 42 (trimmed), while "A7" or a value past the range of long gives 0.
        this.identifier = parseIdentifier(id);
        this.version = version;
        this.customerIdent = customerIdent;
        this.start = start;
        this.end = end;
        this.earlyStart = earlyStart;
        this.earlyEnd = earlyEnd;
        this.lateStart = lateStart;
        this.lateEnd = lateEnd;
        this.nodeLocks = nodeLocks;
        this.notes = notes;
        // The given start and end become the originals, as clones, that a move can go back to.
        keepOriginalDates();
    }

    private static long parseIdentifier(String id) {
        if (id == null) {
            return 0L;
        }
        try {
            return Long.parseLong(id.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public long getIdentifierNumber() {
        return identifier;
    }

    public Calendar getStart() {
        return start;
    }

    public Calendar getEnd() {
        return end;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** True while the task is marked (shown highlighted). */
    public boolean isHighlighted() {
        return marked;
    }

    public void setHighlighted(boolean marked) {
        this.marked = marked;
    }

    /** The sub-tasks, in the order they were added; the list is the task's own. */
    public ArrayList<Task> getSubtasks() {
        // The live list: changes to it bypass addSubtask's checks.
        return subtasks;
    }

    /**
     * Writes the task's data: its name, id, version, customer and notes (as UTF strings, empty when not set), its
     * dates (as milliseconds, -1 when not set), its properties (count, then each), then its sub-tasks (count, then
     * each as written here). True when something was written.
     */
    public boolean write(java.io.DataOutputStream out) throws java.io.IOException {
        // The order is the format: five strings, six longs, the properties, then the sub-tasks;
        // the descriptor, flags, links and items are not written.
        for (String text : new String[] { name, id, version, customerIdent, notes }) {
            // Empty stands in for null, so a reader can't tell an unset text from an empty one.
            out.writeUTF(text != null ? text : "");
        }
        for (Calendar date : new Calendar[] { start, end, earlyStart, earlyEnd, lateStart, lateEnd }) {
            // -1 stands for no date, so a date 1 ms before the epoch reads back as unset.
            out.writeLong(date != null ? date.getTimeInMillis() : -1L);
        }
        out.writeInt(properties.size());
        for (String property : properties) {
            out.writeUTF(property != null ? property : "");
        }
        out.writeInt(subtasks.size());
        for (Task task : subtasks) {
            // Each sub-task writes its whole subtree in place, depth first.
            task.write(out);
        }
        // Always true, whatever was written.
        return true;
    }

    public void addSubtask(Task task) {
        // Null, the task itself and a task already held are ignored.
        if (task != null && task != this && !subtasks.contains(task)) {
            subtasks.add(task);
        }
    }

    /** The items the task works on; the list is the task's own. */
    public ArrayList<ItemView> getItems() {
        return items;
    }

    public void addItem(ItemView item) {
        // Null and an item already held are ignored.
        if (item != null && !items.contains(item)) {
            items.add(item);
        }
    }

    public List<String> getProperties() {
        return Collections.unmodifiableList(properties);
    }

    /** A task holds sub-tasks: it is a folder of the schedule's tree. */
    @Override
    public boolean isFolder() {
        // Always true, even with no sub-tasks.
        return true;
    }

    // ---------------------------------------------------------------- schedule links and chart row

    /** The tasks that must end before this one starts, and those that start after it ends. */
    protected List<Task> predecessors = new ArrayList<>();
    protected List<Task> successors = new ArrayList<>();
    /** The span the task can move in without delaying its successors. */
    protected Calendar slackStart;
    protected Calendar slackEnd;
    /** The top of the task's row in the chart, in pixels. */
    protected int top;
    /** Whether the task had assignments when last asked. */
    protected boolean hasAssignmentsFlag;

    public List<Task> getPredecessors() {
        return predecessors;
    }

    public List<Task> getSuccessors() {
        return successors;
    }

    /** Links the task as a successor of this one (and this one as its predecessor). */
    public void addSuccessor(Task task) {
        // Only successors is checked; the first add also lists this task once among the other's
        // predecessors.
        if (task != null && !successors.contains(task)) {
            successors.add(task);
            task.predecessors.add(this);
        }
    }

    public void setSlack(Calendar slackStart, Calendar slackEnd) {
        this.slackStart = slackStart;
        this.slackEnd = slackEnd;
    }

    public int getTop() {
        return top;
    }

    /** The top of the task's row in the chart, in pixels (as {@link #getTop()}). */
    public int getTopY() {
        return top;
    }

    /** Places the task's row; false when the row was already there. */
    public boolean setTop(int top) {
        // Compared before storing, so the result says whether the row moved.
        boolean moved = this.top != top;
        this.top = top;
        return moved;
    }

    // ---------------------------------------------------------------- schedule window and moves

    /** The start and end the task was loaded with, kept so that a move can be undone. */
    protected Calendar originalStart;
    protected Calendar originalEnd;
    /** Whether the task was moved away from the dates it was loaded with. */
    protected boolean moved;

    /** The earliest start the schedule allows (the early start), else the start. */
    public Calendar getEarliestStart() {
        // Each of these four falls back to the plain start or end when the schedule date is not
        // set, and gives null when both are.
        return earlyStart != null ? earlyStart : start;
    }

    /** The earliest end the schedule allows (the early end), else the end. */
    public Calendar getEarliestEnd() {
        return earlyEnd != null ? earlyEnd : end;
    }

    /** The latest start that delays no successor (the late start), else the start. */
    public Calendar getLatestStart() {
        return lateStart != null ? lateStart : start;
    }

    /** The latest end that delays no successor (the late end), else the end. */
    public Calendar getLatestEnd() {
        return lateEnd != null ? lateEnd : end;
    }

    /** The length of the task in milliseconds: from its start to its end; 0 without both dates. */
    public long getDuration() {
        if (start == null || end == null) {
            return 0L;
        }
        // Negative when end is before start; e.g. 24 hours apart gives 86,400,000.
        return end.getTimeInMillis() - start.getTimeInMillis();
    }

    /** The time scale the task is best shown at: its length in milliseconds. */
    public double getTimeScale() {
        // The duration as a double; 0 when a date is missing.
        return getDuration();
    }

    public boolean isMoved() {
        return moved;
    }

    /** Marks the task as moved away from its original dates, or back on them. */
    public void setMoved(boolean moved) {
        this.moved = moved;
    }

    /** Keeps the current start and end as the task's original dates (those {@link #getOriginalStart()} gives). */
    public void keepOriginalDates() {
        // Calendar is mutable, so clones keep the originals from moving when start or end is
        // changed in place.
        originalStart = start == null ? null : (Calendar) start.clone();
        originalEnd = end == null ? null : (Calendar) end.clone();
    }

    /** The start the task was loaded with. */
    public Calendar getOriginalStart() {
        // With no original kept, the dates are taken as they are now; with no start it stays null,
        // and each call takes the current start again.
        if (originalStart == null) {
            keepOriginalDates();
        }
        return originalStart;
    }

    /** The end the task was loaded with. */
    public Calendar getOriginalEnd() {
        if (originalEnd == null) {
            keepOriginalDates();
        }
        return originalEnd;
    }

    /** True when work (an item) is assigned to the task. */
    public boolean hasAssignments() {
        // Recomputed on every call; the field only keeps the last answer.
        hasAssignmentsFlag = !items.isEmpty();
        return hasAssignmentsFlag;
    }

    /** The task's descriptor lines, one per line, as written to a schedule file. */
    public String getDescriptor() {
        // No descriptor gives an empty string; otherwise every line, the last too, ends with the
        // platform's line separator.
        if (descriptor == null) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        for (String line : descriptor) {
            text.append(line).append(System.lineSeparator());
        }
        return text.toString();
    }
}
