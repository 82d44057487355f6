package unnamed;

import geometry.SwingPoint;
import geometry.Transform;

/**
 * A booking of an item for a time span: who booked it, when (start and end in milliseconds since
 * 1970), where (its transforms and, for an alternate route, its start and end points) and how.
 */
public class Booking {

    /**
     * getId and getReference both answer this value.
     */
    private final String reference;

    private final String description;

    /** The booked item. */
    public Item item;

    private final boolean present;

    private final Transform transform;

    private final Transform locationTransform;

    private final long created;

    private final boolean autoselect;

    private long start;

    private long end;

    private Coefficients coefficients;

    private boolean alternate;

    private SwingPoint startPoint;

    private SwingPoint endPoint;

    /**
     * Scale starts at 1 and enabled at true. The other mutable fields stay false or null until
     * set.
     */
    private float scale = 1.0F;

    private boolean enabled = true;

    private boolean flipped;

    public Booking(String reference, String description, Item item, boolean present, Transform transform,
                   Transform locationTransform, long created, boolean autoselect, long start, long end) {
        // Both transforms are kept exactly as given and may be shared with the caller.
        this.reference = reference;
        this.description = description;
        this.item = item;
        this.present = present;
        this.transform = transform;
        this.locationTransform = locationTransform;
        this.created = created;
        this.autoselect = autoselect;
        this.start = start;
        this.end = end;
    }

    /** The booking's number, as shown in tables. */
    public String getId() {
        return reference;
    }

    public String getReference() {
        return reference;
    }

    /** Who made the booking. */
    public String getDescription() {
        return description;
    }

    public Item getItem() {
        return item;
    }

    /** Books the given item instead. */
    public void setItem(Item item) {
        // The item field is public, so it can also change without this setter.
        this.item = item;
    }

    public boolean isPresent() {
        return present;
    }

    public Transform getTransform() {
        return transform;
    }

    public Transform getLocationTransform() {
        return locationTransform;
    }

    /** When the bookings were created, in milliseconds since 1970. */
    public long getCreated() {
        return created;
    }

    public boolean isAutoselect() {
        return autoselect;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    /**
     * Answers the same value as getStart. getEndTime likewise answers the same as getEnd.
     */
    public long getStartTime() {
        return start;
    }

    public long getEndTime() {
        return end;
    }

    /** The booked span in milliseconds. */
    public long getDuration() {
        // No order is enforced, so an end before the start gives a negative duration. Start 1000
        // and end 4000 give 3000.
        return end - start;
    }

    public Coefficients getCoefficients() {
        return coefficients;
    }

    public void setCoefficients(Coefficients coefficients) {
        this.coefficients = coefficients;
    }

    /** Whether the booking follows an alternate route, from its start point to its end point. */
    public boolean isAlternate() {
        return alternate;
    }

    public void setAlternate(boolean alternate) {
        this.alternate = alternate;
    }

    /**
     * The start and end points stay null until set. They describe the route only for alternate
     * bookings.
     */
    public SwingPoint getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(SwingPoint startPoint) {
        this.startPoint = startPoint;
    }

    public SwingPoint getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(SwingPoint endPoint) {
        this.endPoint = endPoint;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isFlipped() {
        return flipped;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }
}
