package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * An item of the schedule chart: identified by its identifier, with a name, a selection state, and the activities
 * it groups.
 */
public class ChartOrderItem implements TreeItem, Identifiable {

    private final String identifier;

    private String name;

    private boolean selected;

    private final List<ActivityElement> children = new ArrayList<>();

    /** The bonds the item is bound to, in the order they were bound. */
    protected final ArrayList<Bond> bonds = new ArrayList<>();

    public ChartOrderItem(String identifier, String name) {
        this.identifier = identifier;
        this.name = name;
    }

    public String getIdentifier() {
        return identifier;
    }

    /** The key of the item among the chart's items: its identifier. */
    @Override
    public String getKey() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    private boolean included = true;

    /** Whether the item takes part in the chart's lists; every item does until it is left out. */
    public boolean isIncluded() {
        return included;
    }

    public void setIncluded(boolean included) {
        this.included = included;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** The activities of the item, in order. */
    public List<ActivityElement> getChildren() {
        return children;
    }

    /** Adds the activity unless the item has it already; returns whether it was added. */
    public boolean addChild(ActivityElement child) {
        // Null and duplicate activities, by equals, are refused.
        if (child == null || children.contains(child)) {
            return false;
        }
        return children.add(child);
    }

    public boolean removeChild(ActivityElement child) {
        return children.remove(child);
    }

    /** Takes the bond out of the bonds the item is bound to; whether it was one of them. */
    public boolean unbind(Bond bond) {
        return bonds.remove(bond);
    }

    /**
     * The activity of the item that stands for the entity; with none yet, a new one for it is added, with the item
     * among its memberships. The item keeps no change state of its own: {@code markChanged} is for the items that do
     * (an {@link EventEdit} tells its project).
     */
    public ActivityElement findOrCreateChild(Entity2 entity, boolean markChanged) {
        for (ActivityElement child : children) {
            // Matching here is by identity, while hasChildFor uses equals.
            if (child.getStore() == entity) {
                return child;
            }
        }
        ActivityElement child = new ActivityElement(null, entity);
        children.add(child);
        // The membership is added after the activity has joined the children.
        child.addMember(this, true);
        return child;
    }

    /**
     * Takes out the activity of the item that stands for the entity and drops the item from its memberships; the
     * activity taken out, null if there was none. {@code markChanged} as for {@link #findOrCreateChild}.
     */
    public ActivityElement removeChildFor(Entity2 entity, boolean markChanged) {
        // The method returns right after the remove, so the iteration never goes on over the
        // changed list.
        for (ActivityElement child : children) {
            if (child.getStore() == entity) {
                children.remove(child);
                child.removeMember(this, true);
                return child;
            }
        }
        return null;
    }

    /** Whether one of the item's activities stands for the given entity. */
    public boolean hasChildFor(Entity2 entity) {
        for (ActivityElement child : children) {
            // Unlike the lookups above, this matches by equals.
            if (child.getStore() != null && child.getStore().equals(entity)) {
                return true;
            }
        }
        return false;
    }

    /** The earliest date the item may start: the earliest start of its bonds; now when it has none. */
    public Calendar getEarlyStart() {
        Calendar first = null;
        for (Bond bond : bonds) {
            Calendar start = bond.getStart();
            if (start != null && (first == null || start.before(first))) {
                first = start;
            }
        }
        // The copy keeps callers from changing a bond's calendar. With no bonds, each call reads a
        // new current time.
        return first != null ? (Calendar) first.clone() : Calendar.getInstance();
    }

    /** The latest date the item may finish: the latest end of its bonds; its early start when it has none. */
    public Calendar getLateFinish() {
        Calendar last = null;
        for (Bond bond : bonds) {
            Calendar end = bond.getEnd();
            if (end != null && (last == null || end.after(last))) {
                last = end;
            }
        }
        // Without bond ends, the result is the early start, which is the current time when there
        // are no bonds.
        return last != null ? (Calendar) last.clone() : getEarlyStart();
    }

    /**
     * Draws, as a band over the row of the level, the part of the item (from its early start to its late finish)
     * that lies in the period [from, to] of the segment: in the chart's scale, one column of the draw context per
     * period from the start shown, from the offset. Highlighted bands are filled, others outlined. True if part of
     * the item lies in the period and was drawn.
     */
    public boolean paintSelection(boolean highlighted, geometry.Point3 offset, Graphics2D g, Segment2 segment,
            SelectionState3 selection, Calendar shown, DrawContext context, int level, Calendar from, Calendar to) {
        // The band is clipped to [from, to], and a null bound leaves that side open.
        long begin = Math.max(getEarlyStart().getTimeInMillis(), from != null ? from.getTimeInMillis() : Long.MIN_VALUE);
        long finish = Math.min(getLateFinish().getTimeInMillis(), to != null ? to.getTimeInMillis() : Long.MAX_VALUE);
        // begin > finish means the item and the period don't overlap.
        if (begin > finish || g == null || context == null || shown == null) {
            return false;
        }
        DateUtil period = context.period != null ? context.period : DateUtil.HOURLY;
        // The span is held to at least 1 s. For a span of 3600 s and a column width of 40, a
        // 90-minute band is 60 pixels wide.
        double millisPerColumn = Math.max(1L, period.getSpanSeconds(shown)) * 1000.0;
        double pixelsPerMilli = Math.max(1, context.columnWidth) / millisPerColumn;
        float x0 = offset != null ? offset.x : 0f;
        float y0 = offset != null ? offset.y : 0f;
        // A begin before the shown start gives a negative x.
        int x = Math.round(x0 + (float) ((begin - shown.getTimeInMillis()) * pixelsPerMilli));
        // A band is never narrower than 1 pixel.
        int width = Math.max(1, (int) Math.round((finish - begin) * pixelsPerMilli));
        int rowHeight = Math.max(1, CalendarView.eventHeight);
        // With a height of 20 and a spacing of 4, level 2 starts 48 pixels below the offset.
        int y = Math.round(y0) + level * (rowHeight + CalendarView.eventSpacing);
        // The colour is restored so later drawing is not affected.
        Color previous = g.getColor();
        g.setColor(isSelected() ? Color.ORANGE : Color.GRAY);
        if (highlighted) {
            g.fillRect(x, y, width, rowHeight);
        } else {
            g.drawRect(x, y, width, rowHeight);
        }
        g.setColor(previous);
        return true;
    }

    @Override
    public String toString() {
        // An item without a name shows its identifier.
        return name != null ? name : identifier;
    }
}
