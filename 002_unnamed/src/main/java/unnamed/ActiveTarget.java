package unnamed;

/**
 * An object of the model the user can pick and act on: it has a name and a label, can be
 * activated, and can be locked against changes (a locked one can't be selected or dragged).
 */
public interface ActiveTarget {

    String getName();

    String getLabel();

    boolean isActive();

    void setActive(boolean active);

    boolean isLocked();

    /** The id the object is kept under. */
    long getSlot();

    default boolean isSelectable() {
        return !isLocked();
    }

    default boolean isDraggable() {
        return !isLocked();
    }

    /** True when an edit tool may change the object in the mode in the view (any view when null): it is active and can be dragged. */
    default boolean supports(TransformMode mode, RenderContext view) {
        // A null mode is never supported, and a locked object never is, since isDraggable is the
        // opposite of isLocked. The view is not consulted here.
        return mode != null && isActive() && isDraggable();
    }

    default String getDescription() {
        return getLabel();
    }

    /** The layer the object belongs to; null when it belongs to none that is open. */
    AppConfig getConfig();

    /** The box the object takes in its layer's coordinates; not valid for an object without an extent. */
    BoundingBox2 getBounds();

    /** True when the object is shown in the view (in any view when null). */
    boolean isVisibleTo(Listenable view);

    /** Where the object is placed in its layer: its transform; null for an object that is not placed. */
    default geometry.Transform getTransform() {
        return null;
    }

    /** Where the handles of an edit sit: the centre of the object's extent; null without an extent. */
    default geometry.Point3fExt getPoint() {
        BoundingBox2 bounds = getBounds();
        // An invalid box gives null rather than a centre.
        return BoundingBox2.isValid(bounds) ? new geometry.Point3fExt(bounds.getCenter()) : null;
    }

    /** The position of the object in its layer's order: its slot, unless it keeps an order of its own. */
    default long getOrder() {
        return getSlot();
    }

    /** The workspace the object belongs to: its layer's configuration. */
    default AppConfig getWorkspace() {
        return getConfig();
    }

    /** The kind of the object, as shown to the user: the name of its type. */
    default String getKind() {
        return getClass().getSimpleName();
    }

    /** The value of the property of the object, read through its properties by the key's name. */
    default Object getValue(PropertyKey key) {
        // The property is read under key.name(), so a null key throws NullPointerException.
        return lookup(key.name());
    }

    /** The analysis (group) the object belongs to; null for an object that belongs to none. */
    default Analysis2 getGroup() {
        return null;
    }

    /** The value named {@code name} of the object, read through its properties. */
    default Object lookup(String name, String... options) {
        // The options are not used by this default.
        return ComponentFactory.resolve(name, this);
    }

    /** True when the object can be acted on in the view: it is shown there. */
    default boolean matchesListenable(Listenable view) {
        return isVisibleTo(view);
    }

    /** True when the object can be acted on in views of that kind when no single view is named: it is shown. */
    default boolean matchesAttachment(Attachment2 kind) {
        return isVisibleTo(null);
    }

    /** True when the object belongs to the element being edited; one tied to no element only when none is. */
    default boolean matchesElement(Element2 element) {
        return element == null;
    }

    /** Half width, in pixels, of the area around (wx, wy) a pick of this object looks at: the tolerance, rounded up. */
    default int spanX(int wx, int wy, RenderContext context, geometry.Point3dExt center, double tolerance) {
        // The tolerance is rounded up and a negative one is clamped to 0: 1.2 gives 2, and -3
        // gives 0. The position, context and centre are not used.
        return Math.max(0, (int) Math.ceil(tolerance));
    }

    /** Half height, in pixels, of the area around (wx, wy) a pick of this object looks at: the tolerance, rounded up. */
    default int spanY(int wx, int wy, RenderContext context, geometry.Point3dExt center, double tolerance) {
        return Math.max(0, (int) Math.ceil(tolerance));
    }

    /** Side, in pixels, of the square a pick of this object looks at: twice the larger span, plus the centre pixel. */
    default int sizeOf(int wx, int wy, RenderContext context, geometry.Point3dExt center, double tolerance) {
        // For example, spans of 2 and 3 give 2 * 3 + 1 = 7 pixels.
        return 2 * Math.max(spanX(wx, wy, context, center, tolerance), spanY(wx, wy, context, center, tolerance)) + 1;
    }

    /** Flags of a pick of this object: 1 when it can be selected, 2 when it can be dragged. */
    default int flagsOf(int wx, int wy, MigrationContext source, RenderContext context, geometry.Point3dExt center,
            geometry.Vector3dExt direction, double tolerance) {
        // In these defaults both flags follow isLocked, so an unlocked object gives 3 and a locked
        // one gives 0.
        return (isSelectable() ? 1 : 0) | (isDraggable() ? 2 : 0);
    }

    /** The object shown as selected when this one is: itself, unless it stands for another. */
    default ActiveTarget getTarget() {
        return this;
    }


    /** The object's state in words, for the log: active or not, and locked when it is. */
    default String getStatus() {
        return (isActive() ? "active" : "inactive") + (isLocked() ? ", locked" : "");
    }

    /** Who or what made the object, when it records that; null when it does not. */
    default String getCreator() {
        return null;
    }

    /** The version of the object's format, when it records one; null when it does not. */
    default String getVersion() {
        return null;
    }

    /** When the object was made: its "created" date property; null when it has none. */
    default java.util.Date getCreatedDate() {
        Object value = lookup("created");
        return value instanceof java.util.Date ? (java.util.Date) value : null;
    }

    /** When the object last changed: its "modified" (or "modificationDate") date property; null when it has none. */
    default java.util.Date getModifiedDate() {
        Object value = lookup("modified");
        // Falls back to "modificationDate" only when "modified" is missing or is not a Date.
        if (!(value instanceof java.util.Date)) {
            value = lookup("modificationDate");
        }
        return value instanceof java.util.Date ? (java.util.Date) value : null;
    }

    /** The object's placement as settings, as {@link Camera#snapshot()} keeps it: its transform's matrix. */
    default PropertyMap snapshot() {
        PropertyMap settings = new PropertyMap();
        geometry.Transform transform = getTransform();
        if (transform != null) {
            settings.put(Anchor.MATRIX, new geometry.Matrix4dExt(transform));
        }
        return settings;
    }

    /** The placement the settings keep (see {@link #snapshot()}); the object's own (the identity without one) else. */
    default geometry.Transform toTransform(PropertyMap settings) {
        // With null settings, or anything other than a Matrix4d under MATRIX, the object's own
        // placement is used.
        Object kept = settings != null ? settings.get(Anchor.MATRIX) : null;
        if (kept instanceof org.jogamp.vecmath.Matrix4d matrix) {
            return new geometry.Transform(matrix);
        }
        geometry.Transform own = getTransform();
        return own != null ? new geometry.Transform(own) : new geometry.Transform();
    }

    /** When the object's part of the 4D plan starts: its "start" date or time (epoch ms) property; 0 when it has none. */
    default long getStart() {
        Object value = lookup("start");
        // A Date gives its epoch milliseconds, and another Number is truncated (2.9 gives 2).
        // Anything else gives 0, which can't be told apart from the epoch itself.
        return value instanceof java.util.Date ? ((java.util.Date) value).getTime()
                : value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    /** When the object's part of the 4D plan ends: its "end" date or time (epoch ms) property; 0 when it has none. */
    default long getEnd() {
        Object value = lookup("end");
        return value instanceof java.util.Date ? ((java.util.Date) value).getTime()
                : value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    // picking and editing of the object's points in the views (see EventScheduler); an object without points of its
    // own to pick keeps these defaults: no point is chosen or hovered, a pick on it is not taken, and it keeps no
    // changes of its own to commit

    /** True when the object's points are picked in space along the view ray rather than on the screen. */
    default boolean hasPickData() {
        return false;
    }

    /** How near the view ray must pass a point of the object, in world units, to hit it: 1/100 of its box's diagonal. */
    default double getPickTolerance() {
        BoundingBox2 bounds = getBounds();
        // Without a valid box the tolerance is 0, so only an exact hit counts.
        if (!BoundingBox2.isValid(bounds)) {
            return 0.0;
        }
        double x = bounds.getSizeX(), y = bounds.getSizeY(), z = bounds.getSizeZ();
        // For example, a 3 x 4 x 12 box has a diagonal of 13, which gives a tolerance of 0.13.
        return Math.sqrt(x * x + y * y + z * z) / 100.0;
    }

    /** The index of the object's chosen (picked) point, -1 when none is chosen. */
    default int getPickIndex() {
        return -1;
    }

    /** The index of the object's point hovered in the view drawn on the canvas, -1 when none is. */
    default int findIndexIn(org.jogamp.java3d.Canvas3D canvas) {
        return -1;
    }

    /** The object's point of the index, in the world; null when there is no such point. */
    default geometry.Point3dExt getPosition(int index) {
        return null;
    }

    /** The pixel of the view at which the object's point of the index is drawn; null when there is no such point. */
    default geometry.IntPoint projectVertex(int index, RenderContext view) {
        geometry.Point3dExt point = getPosition(index);
        // A missing point, view or projection gives null.
        geometry.Point22 pixel = point != null && view != null ? view.project(point) : null;
        // Each coordinate goes through Math.round: 10.5 gives 11, and -0.5 gives 0.
        return pixel == null ? null : new geometry.IntPoint((int) Math.round(pixel.x), (int) Math.round(pixel.y));
    }

    /**
     * True when the manipulator works on another object than this one (the active target), so that a pick in the
     * view is not this object's to take.
     */
    default boolean isCompatibleWith(Manipulator manipulator, RenderContext view) {
        ActiveTarget current = manipulator != null ? manipulator.getCurrent() : null;
        // The comparison is by identity. When the manipulator has no current target, the pick
        // counts as this object's.
        return current != null && current != this;
    }

    /**
     * Takes a pick in the view: the overlay (handle) and scene point indexes picked, -1 for none, and the world
     * position picked when hasPosition; true if the object took it. An object without points to edit takes none.
     */
    default boolean handlePick(boolean inner, RenderContext view, HitInfo hit, int overlayIndex, int sceneIndex,
            geometry.Point3dExt position, boolean hasPosition, boolean snap) {
        return false;
    }

    /** Hands the object the target the pointer hovers; an object without points to hover has no use for it. */
    default void attachTo(PickTarget hovered) {
    }

    /** Takes the hovered point (see attachTo) as the chosen one; true if the chosen point changed. */
    default boolean hasChanged() {
        return false;
    }

    /** True when the object has changes that are not yet committed. */
    default boolean setChangeFlag() {
        return false;
    }

    /** Takes the object's changes as committed. */
    default void clearDirty() {
    }

    /** Tells the object that it changed in the way given; with markModified the change counts as the user's. */
    default void notifyChange(ChangeType type, boolean markModified) {
    }

    /** True when the views showing the object are to be drawn again: while it has changes not yet committed. */
    default boolean needsRefresh() {
        return setChangeFlag();
    }

    /**
     * The end of a background task on the object: once the task is done (progress 1) and the application is ready,
     * the object becomes the active one; with notify it is told that it changed.
     */
    default void refresh(boolean notify, boolean ready, double progress) {
        // This only ever turns the object on. Progress below 1 leaves it as it is, but notify is
        // still honoured.
        if (progress >= 1.0 && ready && !isActive()) {
            setActive(true);
        }
        if (notify) {
            notifyChange(ChangeType.APPEARANCE_MODIFIED, false);
        }
    }

    /** Commits the changes a drag of the object's point left pending, and tells the object of them. */
    default void applyPendingChange() {
        // clearDirty runs before notifyChange, so listeners see the changes as already committed.
        if (setChangeFlag()) {
            clearDirty();
            notifyChange(ChangeType.APPEARANCE_MODIFIED, false);
        }
    }
}
