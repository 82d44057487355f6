package unnamed;

import geometry.Transform;

/**
 * A route booked in a room (a cell of the plan): its id and label, the room it leads to, whether it is taken
 * present, the placements of its start and end (the chosen placemarks), when it was booked, whether it is picked
 * by itself, and its start and end in epoch milliseconds.
 */
public class RoomRoute {

    private final String id;
    private final String label;
    private ColumnCell target;
    /**
     * This is fixed at construction, unlike target, the times and the alternate, locked and
     * enabled flags.
     */
    private final boolean present;
    private final Transform transform;
    private final Transform locationTransform;
    private final long created;
    private final boolean autoselect;
    private long start;
    private long end;
    private boolean alternate;
    /**
     * Routes start enabled, while alternate and locked start false.
     */
    private boolean enabled = true;

    public RoomRoute(String id, String label, ColumnCell target, boolean present, Transform transform,
            Transform locationTransform, long created, boolean autoselect, long start, long end) {
        this.id = id;
        this.label = label;
        this.target = target;
        this.present = present;
        this.transform = transform;
        this.locationTransform = locationTransform;
        this.created = created;
        this.autoselect = autoselect;
        this.start = start;
        this.end = end;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    /** The room the route leads to; null when it leads to none. */
    public ColumnCell getTarget() {
        return target;
    }

    public void setTarget(ColumnCell target) {
        this.target = target;
    }

    public boolean isPresent() {
        return present;
    }

    /** The placement of the route's end. */
    public Transform getTransform() {
        return transform;
    }

    /** The placement of the route's start. */
    public Transform getLocationTransform() {
        return locationTransform;
    }

    public long getCreated() {
        return created;
    }

    public boolean isAutoselect() {
        return autoselect;
    }

    public long getStartTime() {
        return start;
    }

    public void setStartTime(long start) {
        this.start = start;
    }

    public long getEndTime() {
        return end;
    }

    public void setEndTime(long end) {
        this.end = end;
    }

    /** Length of the route in milliseconds. */
    public long getDuration() {
        // The result is negative when end precedes start. For example, start 1000 and end 4000
        // give 3000.
        return end - start;
    }

    public boolean isAlternate() {
        return alternate;
    }

    public void setAlternate(boolean alternate) {
        this.alternate = alternate;
    }

    /**
     * The stats object is final and owned by the route; callers flip its switches in place rather
     * than replacing it.
     */
    private final RouteStats stats = new RouteStats();

    /** Whether the route holds its room in place: a locked one is not moved along with the room it starts from. */
    private boolean locked;

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** The route's six switches; the route keeps them, callers set them. */
    public RouteStats getStats() {
        return stats;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
