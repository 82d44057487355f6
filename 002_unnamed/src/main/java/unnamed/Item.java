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
public class Item extends BaseItem implements ActionProvider {

    private final Object source;
    /**
     * The setters turn null into "", so id, name and description are never null. The label alone
     * may be null.
     */
    private String id = "";
    private String name = "";
    private String label;
    private String description = "";
    private int index = -1;
    private long ownerId;
    private Item parent;

    private final Point3dExt position = new Point3dExt();
    private Vector3fExt normal = new Vector3fExt();
    /**
     * Opaque white, which items keep until a colour is set.
     */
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

    /**
     * Set to the time the item is made, in the default time zone.
     */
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
        // An empty or null label falls back to the name, so the result is never null.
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

    /** True if the item lies no deeper than depth levels below the root of its tree (the root is at level 0). */
    public boolean acceptsDepth(int depth) {
        // Counts the ancestors. An item directly under the root is at level 1 and fails
        // acceptsDepth(0).
        int level = 0;
        for (Item p = parent; p != null; p = p.getParent()) {
            level++;
        }
        return level <= depth;
    }

    // ---------------------------------------------------------------- location

    /** The item's position; the returned point is the item's own, changes move the item. */
    public Point3dExt getPosition() {
        // Moving the item through this point does not raise the change count, unlike setPosition.
        return position;
    }

    /** The extent of the item in its own frame: the box around its position. */
    public BoundingBox2 getBoundingBox() {
        // The box holds only the one point, so it has no extent.
        BoundingBox2 box = new BoundingBox2();
        box.include(position.x, position.y, position.z);
        return box;
    }

    /** A copy of the item's position. */
    public Point3dExt getPoint() {
        return new Point3dExt(position);
    }

    public void setPosition(double x, double y, double z) {
        position.set(x, y, z);
        // The change count is raised so views see the move.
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
        // Null becomes a zero vector. Setting the normal does not count as a change.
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
        // Setting the colour does not raise the change count.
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
        // All NaN intensities give the same bits.
        return Float.floatToIntBits(intensity);
    }

    /** A numeric attribute by its index, 0 if the item has none. */
    public double getAttribute(int key) {
        Double v = attributes.get(key);
        // A missing attribute reads the same as one stored as 0.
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
        // Only the last call may notify, so one call counts at most one change for all three
        // views.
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

    private Object content;

    /** The content of the component the item was made from, kept with the item. */
    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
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

    /** The booking of the item with the given reference (as shown in the booking tables), or null if none has it. */
    public Booking findBooking(String reference) {
        for (Booking booking : bookings) {
            if (booking.getReference() != null && booking.getReference().equals(reference)) {
                return booking;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- placement and shot editing

    private final Limits limits = new Limits();
    private Landmark landmark;
    private ConfigMap baseView;
    private ConfigMap project;
    private ActiveModel element;
    private TimelineTask timeline;
    private final ArrayList<Item> children = new ArrayList<>();
    private ShotLayer layer = new ShotLayer("");
    private ShotMethod method;
    private String animation = "";
    private String delay = "";
    private String lightIntensity;
    private boolean complete;

    /** The ranges the item may be moved and turned in. */
    public Limits getLimits() {
        return limits;
    }

    /** The landmark marking the item's far end, relative to its position. */
    public Landmark getLandmark() {
        return landmark;
    }

    public void setLandmark(Landmark landmark) {
        this.landmark = landmark;
        changeCount++;
    }

    /** The extent of the item: its landmark's offset from the item's position, zero without a landmark. */
    public geometry.Point3 getScale() {
        if (landmark == null) {
            // Without a landmark the extent is zero on every axis.
            return new geometry.Point3(0.0F, 0.0F, 0.0F);
        }
        return new geometry.Point3((float) landmark.getX(), (float) landmark.getY(), (float) landmark.getZ());
    }

    /** The view settings the item was placed with: those set, else its component's. */
    public ConfigMap getBaseView() {
        // A base view set on the item wins over the component's.
        if (baseView != null) {
            return baseView;
        }
        return component != null ? component.getView() : null;
    }

    public void setBaseView(ConfigMap baseView) {
        this.baseView = baseView;
    }

    /** Puts the component back where its transform places it in the given view settings. */
    public void applyView(ConfigMap view) {
        if (component == null || view == null) {
            return;
        }
        component.applyTransform(new geometry.Matrix4(viewTransform(view, component)), view, false, true, false);
    }

    /**
     * The transform of component o in the view settings v: its scene transform, after the matrix
     * the settings keep under {@link #VIEW_TRANSFORM} when they keep one.
     */
    public static Transform viewTransform(ConfigMap v, Component2 o) {
        Transform result = new Transform();
        // Starting from identity means a missing component or world transform yields identity.
        result.setIdentity();
        Transform world = o != null ? o.getWorldTransform() : null;
        if (world != null) {
            result.set(world);
        }
        Object extra = v != null ? v.get(VIEW_TRANSFORM) : null;
        // Only a Matrix4f kept under the key is applied; any other value is ignored.
        if (extra instanceof org.jogamp.vecmath.Matrix4f m) {
            result.mul(m, result);
        }
        return result;
    }

    /**
     * Shows target at transform applied after the transform config keeps for it, or back at that
     * kept transform when transform is null. Only an entity can be placed.
     */
    public static void apply(ActiveModel target, org.jogamp.vecmath.Matrix4d transform, ConfigMap config) {
        // Anything other than an entity is left as it is, without notice.
        if (!(target instanceof Entity2 entity)) {
            return;
        }
        Transform placed = new Transform(target.transformFrom(config));
        // A null transform shows the target at the transform the settings keep for it.
        if (transform != null) {
            placed.mul(new Transform(transform), placed);
        }
        entity.setPlacement(placed, false, true);
    }

    /** Key of the matrix view settings may keep to place their components. */
    public static final String VIEW_TRANSFORM = "viewTransform";

    /** The timeline task the item is shown in; null for an item without time. */
    public TimelineTask getTimeline() {
        return timeline;
    }

    public void setTimeline(TimelineTask timeline) {
        this.timeline = timeline;
    }

    /** Lays the item's timeline out at the item's row. */
    public void prepareTimeline() {
        if (timeline != null) {
            timeline.layout(getRow());
        }
    }

    /** The items placed relative to this one. */
    public ArrayList<Item> getChildren() {
        return children;
    }

    public void addChild(Item child) {
        // Null and duplicate children are ignored. The child is not removed from an earlier
        // parent's list.
        if (child != null && !children.contains(child)) {
            children.add(child);
            child.setParent(this);
        }
    }

    private final ArrayList<Item> links = new ArrayList<>();

    /** The items linked with this one (a live list); a link does not make either the other's parent. */
    public ArrayList<Item> getLinkedItems() {
        return links;
    }

    public void addLink(Item item) {
        // Null and duplicate links are ignored. Linking leaves both items' parents as they are.
        if (item != null && !links.contains(item)) {
            links.add(item);
        }
    }

    /** Brings the item's translation inside its enabled translation limits. */
    public void prepare() {
        // Only the translation column is limited; the rotation part is left alone.
        Limit[] ranges = { limits.translationX, limits.translationY, limits.translationZ };
        float[] values = { transform.m03, transform.m13, transform.m23 };
        boolean changed = false;
        for (int i = 0; i < 3; i++) {
            // Disabled limits never move a value. With a range of 0 to 5, a value of 7 becomes 5.
            if (ranges[i].enabled && !ranges[i].contains(values[i])) {
                values[i] = (float) ranges[i].clamp(values[i]);
                changed = true;
            }
        }
        // The change count is raised only when some value was clamped.
        if (changed) {
            transform.m03 = values[0];
            transform.m13 = values[1];
            transform.m23 = values[2];
            changeCount++;
        }
    }

    /** Places the item's component at the item's transform, in the item's base view settings. */
    public void commit() {
        if (component != null) {
            component.applyTransform(new geometry.Matrix4(transform), getBaseView(), false, true, true);
        }
        // Counted even when there is no component to place.
        changeCount++;
    }

    /** Marks the item as fully built. */
    public void complete() {
        complete = true;
        changeCount++;
    }

    public boolean isComplete() {
        return complete;
    }

    /** The element (model) the item is about. */
    public ActiveModel getElement() {
        return element;
    }

    public void setElement(ActiveModel element) {
        this.element = element;
    }

    /** The settings of the project the item belongs to. */
    public ConfigMap getProject() {
        return project;
    }

    public void setProject(ConfigMap project) {
        this.project = project;
    }

    public ShotLayer getLayer() {
        return layer;
    }

    public void setLayer(ShotLayer layer) {
        this.layer = layer == null ? new ShotLayer("") : layer;
    }

    /** How the camera moves to the item; null when not set. */
    public ShotMethod getMethod() {
        return method;
    }

    public void setMethod(ShotMethod method) {
        this.method = method;
    }

    public String getAnimation() {
        return animation;
    }

    public void setAnimation(String animation) {
        this.animation = animation == null ? "" : animation;
    }

    public String getDelay() {
        return delay;
    }

    public void setDelay(String delay) {
        this.delay = delay == null ? "" : delay;
    }

    /** The light intensity as entered; null when not set. */
    public String getLightIntensity() {
        return lightIntensity;
    }

    public void setLightIntensity(String lightIntensity) {
        this.lightIntensity = lightIntensity;
    }

    // ---------------------------------------------------------------- overlaps on the timeline

    private boolean overlapping;

    /** Whether the item's time overlaps another item's on the timeline. */
    public boolean isOverlapping() {
        return overlapping;
    }

    public void setOverlapping(boolean overlapping) {
        this.overlapping = overlapping;
    }

    /** The group the item belongs to: its parent item; null for an item at the top. */
    public Item getGroup() {
        return parent;
    }

    /**
     * Draws, when paint is set, the part of the item's bar from start to end (the overlap of the group) on the item's
     * row, columns of the context's period wide from base at marginLeft. Tells whether the pointer is on that part;
     * the track state then takes the item as its track.
     */
    public boolean draw(boolean paint, geometry.Point2 pointer, java.awt.Graphics2D g, EventGroup group,
            TrackState state, Calendar base, DrawContext context, int marginLeft, Calendar start, Calendar end) {
        if (!isVisible() || base == null || start == null || end == null || context == null || context.period == null) {
            return false;
        }
        // Milliseconds one column spans from base. With 100-pixel columns of one day, a point an
        // hour later lies about 4.17 pixels right.
        double columnMillis = context.period.getSpanSeconds(base) * 1000.0;
        // A zero or negative span would make the scale divide by zero or flip the bar.
        if (columnMillis <= 0.0) {
            return false;
        }
        double scale = context.columnWidth / columnMillis;
        double x0 = marginLeft + (start.getTimeInMillis() - base.getTimeInMillis()) * scale;
        double x1 = marginLeft + (end.getTimeInMillis() - base.getTimeInMillis()) * scale;
        int height = Math.max(1, CalendarView.eventHeight);
        // The bar is at least 1 pixel wide, so a zero-length or reversed span is still drawn and
        // can be hit.
        java.awt.geom.Rectangle2D bar = new java.awt.geom.Rectangle2D.Double(x0, getRow(), Math.max(1.0, x1 - x0), height);
        if (paint && g != null) {
            GeometryUtil.drawBox(false, null, g, new geometry.Point22(bar.getX(), bar.getY()), (int) Math.ceil(bar.getWidth()),
                    height, DrawStyle2.FILLED_AND_HEDGE, new java.awt.Color(255, 0, 0, 90), java.awt.Color.RED, null,
                    new java.awt.BasicStroke(1.0f), null, null);
        }
        // The hit test runs whether or not the bar is painted.
        boolean hit = pointer != null && bar.contains(pointer.getX(), pointer.getY());
        if (hit && state != null) {
            state.track = this;
        }
        return hit;
    }

    /** The item's menu of the main frame's media actions. */
    @Override
    public java.util.Collection<MenuEntry2> createActions(MouseTarget target) {
        return ContextMenus3.buildMediaMenu(target, AppContext4.getCurrent());
    }

    private EligibilityWrapper wrapper;

    /** The wrapper that shows the item in the player; null until one is set. */
    public EligibilityWrapper getWrapper() {
        return wrapper;
    }

    public void setWrapper(EligibilityWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public String toString() {
        return getLabel();
    }

    /** An item standing for an intersection record: its point and, for a coloured record, its colour; null for none. */
    public static Item fromState(LineState state) {
        if (state == null) {
            return null;
        }
        // The record itself is kept as the item's source.
        Item item = new Item(state);
        Point3dExt point = state.getPoint();
        item.setPosition(point.x, point.y, point.z);
        // Records without colour keep the default white.
        if (state instanceof ColoredVertex vertex) {
            item.setColor(vertex.getArgb());
        }
        return item;
    }

    /**
     * Whether the item is of a class the search mode looks for: its first attribute is its class selector, a mask
     * whose bit of the mode (1 shifted by the mode's ordinal) is set. An item without a selector matches no mode.
     */
    public boolean matches(SearchMode mode) {
        // The attribute is cut to a whole number, and a missing attribute gives 0, which matches
        // no mode.
        long selector = (long) getAttribute(0);
        // Java takes long shift counts modulo 64, so a mode ordinal of 64 or more tests the same
        // bit as its ordinal minus a multiple of 64.
        return mode != null && selector != 0L && CollectionUtil.matchesMask(1L << mode.ordinal(), selector);
    }
}
