package unnamed;

import geometry.Point3dExt;
import geometry.Transform;
import geometry.Vector3fExt;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An item of a scene or point set: a located object with its position, colour and normal, its
 * numeric attributes, its place among its owner's items, and whether it is shown in each kind of
 * view (top view, point-of-view panels, 3D view). The object it stands for is kept as its source.
 */
public class Item extends BaseItem {

    private final Object source;
    private String id = "";
    private String name = "";
    private String label;
    private String description = "";
    private int index = -1;
    private long ownerId;
    private Item parent;

    private final Point3dExt position = new Point3dExt();
    private Vector3fExt normal = new Vector3fExt();
    private int color = 0xFFFFFFFF;
    private float distance;
    private float intensity;
    private final Map<Integer, Double> attributes = new HashMap<>();
    private Transform transform = new Transform();

    private boolean topViewVisible = true;
    private boolean povVisible = true;
    private boolean view3dVisible = true;
    private boolean selected;
    private long changeCount;

    private final Calendar calendar = Calendar.getInstance();
    private final List<Reservation> reservations = new ArrayList<>();

    public Item() {
        this(null);
    }

    /**
     * @param source the object this item stands for (a shot, a record, a result...)
     */
    public Item(Object source) {
        this.source = source;
    }

    public Object getObject() {
        return source;
    }

    // ---------------------------------------------------------------- identity

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id == null ? "" : id;
    }

    public String getIdentifier() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    public String getLabel() {
        return label != null && !label.isEmpty() ? label : name;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
    }

    /** Position of the item in its owner's list, -1 if not placed. */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public Item getParent() {
        return parent;
    }

    public void setParent(Item parent) {
        this.parent = parent;
    }

    // ---------------------------------------------------------------- location

    /** The item's position; the returned point is the item's own, changes move the item. */
    public Point3dExt getPosition() {
        return position;
    }

    /** A copy of the item's position. */
    public Point3dExt getPoint() {
        return new Point3dExt(position);
    }

    public void setPosition(double x, double y, double z) {
        position.set(x, y, z);
        changeCount++;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public Vector3fExt getNormal() {
        return normal;
    }

    public void setNormal(Vector3fExt normal) {
        this.normal = normal == null ? new Vector3fExt() : normal;
    }

    public Transform getTransform() {
        return transform;
    }

    public void setTransform(Transform transform) {
        this.transform = transform == null ? new Transform() : transform;
        changeCount++;
    }

    // ---------------------------------------------------------------- values

    /** Colour as packed ARGB. */
    public int getColor() {
        return color;
    }

    public void setColor(int argb) {
        this.color = argb;
    }

    /** The packed ARGB colour, written as float bits into GPU buffers. */
    public int getPackedValue() {
        return color;
    }

    /** Distance of the item from the scanner or eye that recorded it. */
    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    /** The intensity's float bits, for packing into int buffers. */
    public int getIntensityBits() {
        return Float.floatToIntBits(intensity);
    }

    /** A numeric attribute by its index, 0 if the item has none. */
    public double getAttribute(int key) {
        Double v = attributes.get(key);
        return v == null ? 0.0 : v;
    }

    public void setAttribute(int key, double value) {
        attributes.put(key, value);
    }

    // ---------------------------------------------------------------- views

    public boolean isTopViewVisible() {
        return topViewVisible;
    }

    /**
     * @param notify count the change so that views refresh
     */
    public void setTopViewVisible(boolean visible, boolean notify) {
        this.topViewVisible = visible;
        if (notify) {
            changeCount++;
        }
    }

    public boolean isPovVisible() {
        return povVisible;
    }

    public void setPovVisible(boolean visible, boolean notify) {
        this.povVisible = visible;
        if (notify) {
            changeCount++;
        }
    }

    public boolean isView3dVisible() {
        return view3dVisible;
    }

    public void setView3dVisible(boolean visible, boolean notify) {
        this.view3dVisible = visible;
        if (notify) {
            changeCount++;
        }
    }

    public void setVisibleInAllViews(boolean visible, boolean notify) {
        setTopViewVisible(visible, false);
        setPovVisible(visible, false);
        setView3dVisible(visible, notify);
    }

    public boolean isSelected() {
        return selected;
    }

    public void select() {
        selected = true;
        changeCount++;
    }

    /** Number of changes made to the item, so that views can tell when to refresh. */
    public long getChangeCount() {
        return changeCount;
    }

    /** The item's date: when it was made, unless set otherwise; reservations made for it are stamped with it. */
    public Calendar getCalendar() {
        return calendar;
    }

    /** The reservations made for the item, in the order they were made; callers add and remove them. */
    public List<Reservation> getReservations() {
        return reservations;
    }

    private Component2 component;
    private ColumnView columnView;

    /** The component (model node) the item stands for. */
    public Component2 getComponent() {
        return component;
    }

    public void setComponent(Component2 component) {
        this.component = component;
    }

    public Component2 getNode() {
        return component;
    }

    public void setNode(Component2 node) {
        setComponent(node);
    }

    /** The column view the item is shown in. */
    public ColumnView getColumnView() {
        return columnView;
    }

    public void setColumnView(ColumnView columnView) {
        this.columnView = columnView;
    }

    public ColumnView getView() {
        return columnView;
    }

    public void setView(ColumnView view) {
        setColumnView(view);
    }

    public void setTime(long millis) {
        setStartMillis(millis);
    }

    public Calendar getStartTime() {
        return getStart();
    }

    public Calendar getEndTime() {
        return getEnd();
    }

    private final List<Booking> bookings = new ArrayList<>();

    /** The bookings made for the item; callers add and remove them. */
    public List<Booking> getBookings() {
        return bookings;
    }

    public List<Booking> getBookingList() {
        return bookings;
    }

    @Override
    public String toString() {
        return getLabel();
    }
}
