package unnamed;

import geometry.Transform;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A shot of a camera sequence: its name and label, the item it shows, the placement of the camera, its version,
 * and whether it is selected; made for the scene, group or view that owns it.
 */
public class ColumnCell implements ClickHandler {

    /** What the menu of a shot offers for a click; the application sets it, none until then. */
    private static java.util.function.Function<InputContext, List<MenuItem>> menuProvider =
            ClickHandler.defaultColumnProvider();

    public static void setMenuProvider(java.util.function.Function<InputContext, List<MenuItem>> provider) {
        // Null puts back the default provider, so collectItems never meets a null provider. The
        // provider is static, so setting it changes the menu of every cell.
        menuProvider = provider == null ? ClickHandler.defaultColumnProvider() : provider;
    }

    /** The shot's menu: the items the menu provider gives for the click. */
    @Override
    public java.util.Collection<MenuItem> collectItems(InputContext context) {
        return menuProvider.apply(context);
    }

    private final Object owner;

    private String name;

    private String label;

    private Item3 item;

    private Transform transform = new Transform();

    private int version;

    private boolean selected;

    /** The view that lists the shot; null until the shot is put in one. */
    private ItemView view;

    public ColumnCell(Object owner) {
        this.owner = owner;
    }

    /** The scene, group or view the shot belongs to. */
    public Object getContext() {
        return owner;
    }

    public ItemView getView() {
        return view;
    }

    public void setView(ItemView view) {
        this.view = view;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        // Falls back to the name when no label is set; getText returns the label alone and can
        // give null where this does not.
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

    private final List<RoomRoute> routes = new ArrayList<>();

    /** The routes booked in this cell (a room), in booking order; callers add to the list. */
    public List<RoomRoute> getRoutes() {
        return routes;
    }

    /** The route of this cell with the id; null when there is none. */
    public RoomRoute findRoute(String id) {
        for (RoomRoute route : routes) {
            // A null id matches no route, and a route whose id is null is never found; the first
            // match wins.
            if (id != null && id.equals(route.getId())) {
                return route;
            }
        }
        return null;
    }

    /** The reservations booked on this cell, in booking order; callers add to the list. */
    public List<Reservation> getReservations() {
        return reservations;
    }

    @Override
    public String toString() {
        return getLabel();
    }

    private int top;

    /** The pixel row the cell is drawn at on the time line. */
    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    /**
     * Draws, when paint is set, the part of the cell's bar from start to end (a span it shares with other cells) on the
     * cell's row: layout.scale pixels a minute from base, after the left offset. Tells whether the point is on it.
     */
    public boolean draw(boolean paint, Point2 point, java.awt.Graphics2D g, TimeSpan span, TrackState state,
            Calendar base, Layout2 layout, int left, Calendar start, Calendar end) {
        // Without a time base, span ends or layout, nothing is drawn and no point hits.
        if (base == null || start == null || end == null || layout == null) {
            return false;
        }
        double x0 = CalendarView.toPixels(start, base, layout.scale, left);
        double x1 = CalendarView.toPixels(end, base, layout.scale, left);
        // At least one pixel high, even when the event height is zero or negative.
        int height = Math.max(1, CalendarView.eventHeight);
        // At least one pixel wide, so an end at or before the start still gives a thin bar at the
        // start. Example: x0 100 and x1 90 give width 1 at 100.
        java.awt.geom.Rectangle2D bar = new java.awt.geom.Rectangle2D.Double(x0, top, Math.max(1.0, x1 - x0), height);
        if (paint && g != null) {
            // Draws on a copy so colour changes never reach the caller's graphics; the copy is
            // disposed even when drawing throws.
            java.awt.Graphics2D g2 = (java.awt.Graphics2D) g.create();
            try {
                g2.setColor(selected ? new java.awt.Color(250, 150, 0) : new java.awt.Color(200, 100, 0));
                g2.fill(bar);
                g2.setColor(java.awt.Color.BLACK);
                g2.draw(bar);
            } finally {
                g2.dispose();
            }
        }
        // The hit test runs when paint is false too, so the same call serves for hit-testing
        // alone.
        return point != null && bar.contains(point.x, point.y);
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
        // Writes into the cell's current transform, so holders of getTransform see the change;
        // setTransform swaps the object instead.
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

    // ---- the shot as its editor sets it ----

    /** How long the shot lasts, in milliseconds. */
    private long duration;

    /** The placement the shot had when it was last committed; null until then. */
    private Transform baseTransform;

    /** The nodes (pages) the shot is linked to. */
    private final List<Object> groups = new ArrayList<>();

    /** The scene the shot belongs to; null when its owner is not a scene. */
    public EntryStore2 getEntryStore() {
        return owner instanceof EntryStore2 ? (EntryStore2) owner : null;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public Transform getBaseTransform() {
        return baseTransform;
    }

    /** The nodes (pages) the shot is linked to, in the order they were chosen; callers add to the list. */
    public List<Object> getGroups() {
        return groups;
    }

    /** True when the shot is placed at a node (a placemark of its item). */
    public boolean hasNodeSelection() {
        return placement != null;
    }

    /** The name of the node the shot is placed at; null when it has none. */
    public String getNodeSelection() {
        return placement != null ? placement.getName() : null;
    }

    /** The name of the camera: the item the shot shows; empty when it shows none. */
    public String getCameraName() {
        return item != null ? item.getName() : "";
    }

    /** The step of the shot's mission that moves the camera into the shot: the track named as the shot; null when none. */
    public Track getTransition() {
        if (link == null || name == null) {
            return null;
        }
        for (Track track : link.getTracks()) {
            if (name.equals(track.getName())) {
                return track;
            }
        }
        return null;
    }

    /** The camera position of the shot as the user sees it: "x, y, z". */
    public String getPosition() {
        AppConfig config = Registry2.getConfig();
        // Without a config, the raw translation of the transform is shown.
        geometry.Point3dExt p = config != null
                ? config.worldToDisplay(transform.m03, transform.m13, transform.m23, true)
                : new geometry.Point3dExt(transform.m03, transform.m13, transform.m23);
        return TimeFormat.format(p.x) + ", " + TimeFormat.format(p.y) + ", " + TimeFormat.format(p.z);
    }

    /** The name of the shot before this one in its scene; null for the first shot or one without a scene. */
    public String getPrevious() {
        EntryStore2 scene = getEntryStore();
        // A shot not in its scene's list gives -1; then, as for the first shot, the answer is
        // null.
        int index = scene != null ? scene.getShotList().indexOf(this) : -1;
        return index > 0 ? scene.getShotList().get(index - 1).getName() : null;
    }

    /** The name of the shot after this one in its scene; null for the last shot or one without a scene. */
    public String getNext() {
        EntryStore2 scene = getEntryStore();
        int index = scene != null ? scene.getShotList().indexOf(this) : -1;
        // An index of -1 stops here, so the list of a missing scene is never read.
        return index >= 0 && index + 1 < scene.getShotList().size() ? scene.getShotList().get(index + 1).getName() : null;
    }

    /**
     * The placement the properties keep for the item (its matrix entry, see {@link Item3#MATRIX_KEY}); the item's own
     * placement when they keep none.
     */
    public static Transform computeTransform(PropertyMap properties, Item3 item) {
        Object kept = properties != null ? properties.get(Item3.MATRIX_KEY) : null;
        // Only a kept Matrix4d counts; an entry of another type falls back to the item's
        // placement.
        if (kept instanceof org.jogamp.vecmath.Matrix4d matrix) {
            return new Transform(matrix);
        }
        return item != null ? item.getTransform() : new Transform();
    }

    /**
     * Sets the shot as its editor gives it: its duration, name, type and item; the camera is placed at the matrix
     * applied after the item's placement (see {@link #computeTransform}). Given nodes replace the ones it is linked to.
     */
    public void apply(long duration, String name, ItemShape type, Item3 item, PropertyMap properties,
            geometry.Matrix4dExt matrix, List<?> nodes) {
        this.duration = duration;
        setName(name);
        setLink(type);
        setItem(item);
        // Without an item the camera starts from a new Transform, and the properties are not read.
        Transform placed = item != null ? computeTransform(properties, item) : new Transform();
        if (matrix != null) {
            // placed becomes matrix times placed, so the matrix acts after the item's placement.
            placed.mul(new Transform(matrix), placed);
        }
        transform = placed;
        // Null nodes keep the current links; an empty list clears them.
        if (nodes != null) {
            groups.clear();
            groups.addAll(nodes);
        }
    }

    /** Places the shot's item at the shot's placement, which becomes the shot's base placement. */
    public void commit() {
        if (item != null) {
            // The item is placed before the base is taken, so both hold the same placement.
            item.applyMatrix(getMatrix(), item.getProperties(), true, true);
        }
        // A copy, so later edits of the transform leave the base as committed.
        baseTransform = new Transform(transform);
    }

    /** Tells the shot's scene that its shots changed. */
    public void update() {
        EntryStore2 scene = getEntryStore();
        if (scene != null) {
            scene.refresh();
        }
    }

    /** The layer the shot was planned on; null when none. */
    private ActiveTarget layer;

    public ActiveTarget getLayer() {
        return layer;
    }

    public void setLayer(ActiveTarget layer) {
        this.layer = layer;
    }

    /**
     * Places the target by the matrix, applied after the placement the settings keep (see
     * {@link ActiveTarget#toTransform}); without a matrix, puts it back at the placement the settings keep.
     */
    public static void bind(ActiveTarget target, geometry.Matrix4dExt matrix, PropertyMap settings) {
        // Only Item5 targets can be placed; any other target, and null, is left as it is.
        if (!(target instanceof Item5 item)) {
            return;
        }
        Transform placed = target.toTransform(settings);
        if (matrix != null) {
            placed.mul(new Transform(matrix), placed);
        }
        item.setTransform(placed);
    }

    /** Takes the planning document's settings as the scene settings of the cell. */
    public void setDocument(PropertyMap document) {
        // Replaces any settings built before; null makes getSceneSettings build them again from
        // the matrix.
        this.sceneSettings = document;
    }

    /** The settings the scene keeps for the placement of the cell's item; made on first use, holding the cell's. */
    private PropertyMap sceneSettings;

    /** The cells placed relative to this one. */
    private final ArrayList<ColumnCell> children = new ArrayList<>();

    public PropertyMap getSceneSettings() {
        // Built once, holding the matrix of that moment; later moves do not update the entry.
        if (sceneSettings == null) {
            sceneSettings = new PropertyMap();
            sceneSettings.put(Item3.MATRIX_KEY, getMatrix());
        }
        return sceneSettings;
    }

    /** Places the cell's item where the settings put it (see {@link #computeTransform}), keeping it in them. */
    public void applySettings(PropertyMap settings) {
        if (item == null || settings == null) {
            return;
        }
        item.applyTransform(new geometry.Matrix4dExt(computeTransform(settings, item)), settings, false, true, false);
    }

    /**
     * Keeps the cell's position in the ranges of its three move rows (those enabled with a range) and, when it had to
     * be moved into them, places the cell's item there.
     */
    public void refresh() {
        // Only the three move rows bound the position; the turn rows are not checked.
        RowValues[] ranges = { getMatrixRows().row1, getMatrixRows().row2, getMatrixRows().row3 };
        double[] values = { transform.m03, transform.m13, transform.m23 };
        boolean changed = false;
        for (int i = 0; i < 3; i++) {
            RowValues range = ranges[i];
            // A disabled row, or one whose max is not above its min, such as an empty range, sets
            // no bound.
            if (range.enabled && range.maxValue > range.minValue
                    && (values[i] < range.minValue || values[i] > range.maxValue)) {
                // Clamps into the range. Example: min 0, max 10 and a value of 12 give 10.
                values[i] = Math.max(range.minValue, Math.min(range.maxValue, values[i]));
                changed = true;
            }
        }
        if (changed) {
            // The translation fields are set through float casts, so the clamped values are
            // narrowed to float precision.
            transform.m03 = (float) values[0];
            transform.m13 = (float) values[1];
            transform.m23 = (float) values[2];
            if (item != null) {
                // The item is placed only when a value moved; this can create the scene settings.
                item.applyTransform(getMatrix(), getSceneSettings(), false, true, true);
            }
        }
    }

    /** Sets the cell's start to the time, in epoch milliseconds. */
    public void setTime(long millis) {
        // Reuses the existing Calendar, so holders of getStartTime see the new time; a new one
        // takes the default time zone and locale.
        if (startTime == null) {
            startTime = Calendar.getInstance();
        }
        startTime.setTimeInMillis(millis);
    }

    public ArrayList<ColumnCell> getChildren() {
        return children;
    }

    public void addChild(ColumnCell child) {
        // Null, the cell itself and a child already present by equals are skipped.
        if (child != null && child != this && !children.contains(child)) {
            children.add(child);
        }
    }

    /** The six slider rows (three moves, three turns) of a placement; each starts with an empty range, shown. */
    public static class MatrixRows {
        /**
         * Each row is its own object, so setting one leaves the others as they are.
         */
        public RowValues row1 = new RowValues("", 0, 0, 0, true, true);
        public RowValues row2 = new RowValues("", 0, 0, 0, true, true);
        public RowValues row3 = new RowValues("", 0, 0, 0, true, true);
        public RowValues row4 = new RowValues("", 0, 0, 0, true, true);
        public RowValues row5 = new RowValues("", 0, 0, 0, true, true);
        public RowValues row6 = new RowValues("", 0, 0, 0, true, true);
    }
}
