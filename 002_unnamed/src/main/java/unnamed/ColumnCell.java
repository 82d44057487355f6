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

    private ItemShape link;
    private final MatrixRows matrixRows = new MatrixRows();

    /** The 4D-planning mission the cell is linked to; null when it has none. */
    public ItemShape getLink() {
        return link;
    }

    public void setLink(ItemShape link) {
        this.link = link;
    }

    private Placemark placement;

    /** The camera placement as a matrix: a copy of the cell's transform. */
    public geometry.Matrix4dExt getMatrix() {
        return new geometry.Matrix4dExt(transform);
    }

    /** Sets the cell's transform from the matrix. */
    public void setMatrix(geometry.Matrix4dExt matrix) {
        transform.set(matrix);
    }

    /** The structure position (offset) the cell is placed at; null when it has none. */
    public Placemark getStructure() {
        return placement;
    }

    public void setPlacement(Placemark placement) {
        this.placement = placement;
    }

    /** The six slider rows of the cell's placement editor. */
    public MatrixRows getMatrixRows() {
        return matrixRows;
    }

    /** The six slider rows (three moves, three turns) of a placement; each starts with an empty range, shown. */
    public static class MatrixRows {
        public RowValues row1 = new RowValues("", 0, 0, 0, true, true);
        public RowValues row2 = new RowValues("", 0, 0, 0, true, true);
        public RowValues row3 = new RowValues("", 0, 0, 0, true, true);
        public RowValues row4 = new RowValues("", 0, 0, 0, true, true);
        public RowValues row5 = new RowValues("", 0, 0, 0, true, true);
        public RowValues row6 = new RowValues("", 0, 0, 0, true, true);
    }
}
