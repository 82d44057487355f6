package unnamed;

import geometry.Point2;

import java.awt.Graphics2D;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.stream.Stream;

/**
 * A node of the schedule chart: a task or event with its planned start and end, the window it
 * may move in (the bar), the next period (the ruler), the start and end it was loaded with, its
 * labels and detail text, and the nodes it groups. The chart lays nodes out in rows (layout) and
 * draws them (drawSelection, drawOverlay); a node with children is a business, one without an
 * activity.
 */
public class RootNode2 extends ChartOrderItem implements TreeItem, ActionProvider {

    /**
     * Flags read by the loops over children: the primary one is set (every step checks for a
     * next child), the secondary one is not (no step is taken unchecked).
     */
    private static final boolean PRIMARY_FLAG = true;
    private static final boolean SECONDARY_FLAG = false;

    /** Whether a node is shown in the chart. */
    public static class Visibility {
        private boolean visible = true;

        public boolean isVisible() {
            return visible;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }
    }

    protected String name;
    protected String text;
    protected String detailText;
    protected String colorString;
    protected String timeJson;
    protected String latLon;
    protected String[] schematicKeys;
    protected ArrayList<String> labels;

    protected final List<RootNode2> children = new ArrayList<>();
    protected final Visibility visibility = new Visibility();
    /**
     * Made for no owner, so getProject falls back to the main frame's project.
     */
    protected StatusCounts metrics = new StatusCounts(null);

    protected boolean selected;
    protected boolean active;
    protected boolean marked;
    protected boolean modified;
    protected boolean changed;
    protected int yOffset;

    // the task row: whether it had children when last asked, whether it is shown highlighted (and written out), its
    // task id (0 for a milestone) and the rows it follows and that follow it
    protected boolean childrenPresent;
    protected boolean highlighted;
    protected long id;
    protected final List<RootNode2> predecessors = new ArrayList<>();
    protected final List<RootNode2> successors = new ArrayList<>();

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /**
     * The planning session the row belongs to: the project its metrics were made for, else the one the main frame
     * works on; null while none is open.
     */
    public PlanningSession getProject() {
        // The pattern match also rejects a null owner.
        if (metrics != null && metrics.owner instanceof PlanningSession session) {
            return session;
        }
        AppContext4 context = AppContext4.getCurrent();
        // Null both when there is no current context and when its project is not a planning
        // session.
        return context != null && context.getPlanningProject() instanceof PlanningSession session ? session : null;
    }

    /** The task id of the row; 0 for a milestone. */
    public long getTaskId() {
        return id;
    }

    public void setTaskId(long id) {
        this.id = id;
    }

    public List<RootNode2> getPredecessors() {
        // Live list; changes made through it are not mirrored in the other row's successors.
        return predecessors;
    }

    public List<RootNode2> getSuccessors() {
        return successors;
    }

    /** Links the row as a successor of this one (and this one as its predecessor). */
    public void addSuccessor(RootNode2 next) {
        // Links both ways in one step; a null row or one already linked changes nothing.
        if (next != null && !successors.contains(next)) {
            successors.add(next);
            next.predecessors.add(this);
        }
    }

    /**
     * Never null: the full constructor replaces them only with non-null copies. The bar and ruler
     * calendars may be null.
     */
    protected Calendar start = Calendar.getInstance();
    protected Calendar end = Calendar.getInstance();
    protected Calendar barStart;
    protected Calendar barEnd;
    protected Calendar rulerStart;
    protected Calendar rulerEnd;
    protected Calendar originalStart = Calendar.getInstance();
    protected Calendar originalEnd = Calendar.getInstance();

    /**
     * Computed on first use by recalculate(); setDuration leaves them as they were, so call
     * recalculate() after changing the times.
     */
    private Calendar lowerBound;
    private Calendar upperBound;
    private Calendar limit;

    public RootNode2() {
        // Name and key both empty; start and end are the time of creation.
        super("", "");
    }

    /** The bonds of the node, in the order they were added; changes to the list are kept. */
    public ArrayList<Bond> getBonds() {
        return bonds;
    }

    /** Adds the bond to the node's bonds, once. */
    public void attach(Bond bond) {
        // A null bond or one already held is skipped, so each bond is held once.
        if (bond != null && !bonds.contains(bond)) {
            bonds.add(bond);
        }
    }

    /** Takes the bond out of the node's bonds. */
    public void detach(Bond bond) {
        bonds.remove(bond);
    }

    /** The node's menu of the main frame's queue actions. */
    @Override
    public List<MenuEntry2> createActions(MouseTarget target) {
        return ContextMenus3.buildQueueMenu(target, AppContext4.getCurrent());
    }

    public RootNode2(String[] schematicKeys, String text, ArrayList<String> labels, String detailText, String name,
            String colorString, Calendar start, Calendar end, Calendar barStart, Calendar barEnd,
            Calendar rulerStart, Calendar rulerEnd, String timeJson, String latLon) {
        super(name, name);
        this.schematicKeys = schematicKeys;
        this.text = text;
        this.labels = labels;
        this.detailText = detailText;
        this.name = name;
        this.colorString = colorString;
        if (start != null) {
            // Start and end are copied, so later changes to the caller's calendars do not move the
            // node.
            this.start = (Calendar) start.clone();
        }
        if (end != null) {
            this.end = (Calendar) end.clone();
        }
        // The bar and ruler calendars are kept as given and shared with the caller.
        this.barStart = barStart;
        this.barEnd = barEnd;
        this.rulerStart = rulerStart;
        this.rulerEnd = rulerEnd;
        this.timeJson = timeJson;
        this.latLon = latLon;
        // Copies of the node's own start and end, so moving the node later leaves them as loaded.
        this.originalStart = (Calendar) this.start.clone();
        this.originalEnd = (Calendar) this.end.clone();
    }

    // Flags of the loops over children

    public static boolean isPrimaryFlag() {
        return PRIMARY_FLAG;
    }

    public static boolean isSecondaryFlag() {
        return SECONDARY_FLAG;
    }

    /** The flag of loops that take their first step unchecked when it is set: not set. */
    public static boolean readFlagA() {
        return SECONDARY_FLAG;
    }

    /** The flag of loops that check every step when it is set: set. */
    public static boolean readFlagB() {
        return PRIMARY_FLAG;
    }

    // Identity and text

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
        // Kept both here and in the superclass so the two agree.
        super.setName(name);
    }

    public String getKey() {
        return name;
    }

    public String getKind() {
        return getClass().getSimpleName();
    }

    public String getDetailText() {
        return detailText;
    }

    public List<String> getLabelList() {
        // Never null: a node without labels gives an empty list that cannot be changed.
        return labels == null ? Collections.emptyList() : labels;
    }

    /** A node grouping others is a business, a single one an activity. */
    public NodeType getType() {
        return children.isEmpty() ? NodeType.ACTIVITY : NodeType.BUSINESS;
    }

    // Children

    public List<RootNode2> getElements() {
        return children;
    }

    public Stream<RootNode2> getChildItems() {
        return children.stream();
    }

    public void addChild(RootNode2 child) {
        // A null child or one already present is ignored; children keep the order they were added
        // in.
        if (child != null && !children.contains(child)) {
            children.add(child);
        }
    }

    /** Only activities are edited directly; a business follows its activities. */
    public boolean canEdit() {
        return children.isEmpty();
    }

    /**
     * Enters the tasks in entityMap under their keys; with nest they also become children of
     * this node.
     */
    public void populate(List<TimelineTask> entities, TreeMap<String, RootNode2> entityMap, boolean nest) {
        for (TimelineTask task : entities) {
            // A task whose key is already in entityMap replaces the entry there.
            entityMap.put(task.getKey(), task);
            if (nest) {
                addChild(task);
            }
        }
    }

    /** Visits item with every child; false as soon as one refuses. */
    public boolean visit(Entity2 item) {
        for (RootNode2 child : children) {
            // Stops at the first child that refuses; later children are not visited. A node
            // without children accepts.
            if (!child.visit(item)) {
                return false;
            }
        }
        return true;
    }

    // State

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        // Kept in step with the superclass's selection.
        super.setSelected(selected);
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    // Times

    /** The planned start; changes to it move the node. */
    public Calendar getStart() {
        return start;
    }

    /** The planned end; changes to it move the node's end. */
    public Calendar getEnd() {
        return end;
    }

    public Calendar getStartCal() {
        return start;
    }

    public Calendar getEndCal() {
        return end;
    }

    public Calendar getWindowStart() {
        // Without a bar, the window falls back to the planned times.
        return barStart != null ? barStart : start;
    }

    public Calendar getWindowEnd() {
        return barEnd != null ? barEnd : end;
    }

    /** The earliest start of the node: the start of the window it may move in. */
    @Override
    public Calendar getEarlyStart() {
        // A copy, so callers cannot move the window through it, unlike getStart.
        return (Calendar) getWindowStart().clone();
    }

    /** The latest finish of the node: the end of the window it may move in. */
    @Override
    public Calendar getLateFinish() {
        return (Calendar) getWindowEnd().clone();
    }

    public Calendar getNextStart() {
        // Falls back through the bar to the planned start when neither ruler nor bar is set.
        return rulerStart != null ? rulerStart : getWindowStart();
    }

    public Calendar getNextEnd() {
        return rulerEnd != null ? rulerEnd : getWindowEnd();
    }

    public Calendar getOriginalStart() {
        return originalStart;
    }

    public Calendar getOriginalEnd() {
        return originalEnd;
    }

    public long getDuration() {
        // Negative when the end lies before the start. Example: start 10:00, end 10:30 gives
        // 1,800,000 ms.
        return end.getTimeInMillis() - start.getTimeInMillis();
    }

    public long getDurationMillis() {
        return getDuration();
    }

    public double getLengthSeconds() {
        // Example: 1,800,000 ms gives 1800.0 s.
        return getDuration() / 1000.0;
    }

    /** Moves the end so that the node lasts duration milliseconds. */
    public void setDuration(long duration) {
        // The start stays put; only the end moves.
        end.setTimeInMillis(start.getTimeInMillis() + duration);
    }

    /**
     * Computes the bounds of a move: the start may go from the window's start (lower bound) to
     * the latest start that keeps the node inside the window (upper bound); the end may go up
     * to the window's end (limit).
     */
    public void recalculate() {
        // Copies, so moving the bounds never changes the window.
        lowerBound = (Calendar) getWindowStart().clone();
        limit = (Calendar) getWindowEnd().clone();
        upperBound = (Calendar) limit.clone();
        // Example: window 08:00 to 12:00, duration 1 h: the start may go from 08:00 to 11:00. A
        // node longer than its window gets an upper bound before its lower one.
        upperBound.setTimeInMillis(limit.getTimeInMillis() - getDuration());
    }

    public Calendar getLowerBound() {
        // Computed on first use only; later changes to the times need an explicit recalculate().
        if (lowerBound == null) {
            recalculate();
        }
        return lowerBound;
    }

    public Calendar getUpperBound() {
        if (upperBound == null) {
            recalculate();
        }
        return upperBound;
    }

    public Calendar getLimit() {
        if (limit == null) {
            recalculate();
        }
        return limit;
    }

    // Layout and drawing

    public StatusCounts getMetrics() {
        return metrics;
    }

    public void setMetrics(StatusCounts metrics) {
        this.metrics = metrics;
    }

    /** The pixel row the node was laid out at. */
    public int getRowIndex() {
        return yOffset;
    }

    /** Lays the node out at row y and its children in the rows below its header. */
    public boolean layout(int y) {
        yOffset = y;
        // Metrics must not be null here. Children start count4 pixels below the header, each
        // count5 apart. Example: y 100, count4 20, count5 15 gives children at 120, 135, 150.
        int childOffset = y + metrics.count4;
        for (RootNode2 child : children) {
            child.layout(childOffset);
            childOffset += metrics.count5;
        }
        // Always true.
        return true;
    }

    /** Draws the selection of the children; true if any was drawn. */
    public boolean drawSelection(boolean drawMode, Point2 offset, Graphics2D g, Calendar animation,
            DrawContext drawContext, SelectionState3 clickTarget, int farRight) {
        boolean drawn = false;
        for (RootNode2 child : children) {
            // |= rather than || so every child is drawn, even after one has reported drawing.
            drawn |= child.drawSelection(drawMode, offset, g, animation, drawContext, clickTarget, farRight);
        }
        return drawn;
    }

    /** Draws the overlay of the children; true if any was drawn. */
    public boolean drawOverlay(boolean drawMode, Point2 offset, Graphics2D g, Calendar animation,
            DrawContext drawContext, SelectionState3 clickTarget, int farRight) {
        boolean drawn = false;
        for (RootNode2 child : children) {
            // |= so every child's overlay is drawn, not just those up to the first that draws.
            drawn |= child.drawOverlay(drawMode, offset, g, animation, drawContext, clickTarget, farRight);
        }
        return drawn;
    }

    /** Writes the children's records; true once written. */
    public boolean writeTo(DataOutputStream writer) {
        boolean written = false;
        for (RootNode2 child : children) {
            // Every child writes, even after one has; a node without children writes nothing and
            // returns false.
            written |= child.writeTo(writer);
        }
        return written;
    }
}
