package unnamed;

import geometry.Transform;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A shot of a camera sequence: its name and label, the item it shows, the placement of the camera, its version,
 * and whether it is selected; made for the scene, group or view that owns it.
 */
public class ColumnCell {

    private final Object owner;

    private String name;

    private String label;

    private Item3 item;

    private Transform transform = new Transform();

    private int version;

    private boolean selected;

    public ColumnCell(Object owner) {
        this.owner = owner;
    }

    /** The scene, group or view the shot belongs to. */
    public Object getContext() {
        return owner;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label != null ? label : name;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Item3 getItem() {
        return item;
    }

    public void setItem(Item3 item) {
        this.item = item;
    }

    public Transform getTransform() {
        return transform;
    }

    public void setTransform(Transform transform) {
        this.transform = transform;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** The item the shot shows: same as {@link #getItem()}. */
    public Item3 getTarget() {
        return item;
    }

    /** The text shown for the shot: its label. */
    public String getText() {
        return label;
    }

    private Calendar startTime;

    private Calendar endTime;

    private final List<Reservation> reservations = new ArrayList<>();

    public Calendar getStartTime() {
        return startTime;
    }

    public void setStartTime(Calendar startTime) {
        this.startTime = startTime;
    }

    public Calendar getEndTime() {
        return endTime;
    }

    public void setEndTime(Calendar endTime) {
        this.endTime = endTime;
    }

    /** The reservations booked on this cell, in booking order; callers add to the list. */
    public List<Reservation> getReservations() {
        return reservations;
    }

    @Override
    public String toString() {
        return getLabel();
    }
}
