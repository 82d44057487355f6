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
        return lookup(key.name());
    }

    /** The analysis (group) the object belongs to; null for an object that belongs to none. */
    default Analysis2 getGroup() {
        return null;
    }

    /** The value named {@code name} of the object, read through its properties. */
    default Object lookup(String name, String... options) {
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
        return Math.max(0, (int) Math.ceil(tolerance));
    }

    /** Half height, in pixels, of the area around (wx, wy) a pick of this object looks at: the tolerance, rounded up. */
    default int spanY(int wx, int wy, RenderContext context, geometry.Point3dExt center, double tolerance) {
        return Math.max(0, (int) Math.ceil(tolerance));
    }

    /** Side, in pixels, of the square a pick of this object looks at: twice the larger span, plus the centre pixel. */
    default int sizeOf(int wx, int wy, RenderContext context, geometry.Point3dExt center, double tolerance) {
        return 2 * Math.max(spanX(wx, wy, context, center, tolerance), spanY(wx, wy, context, center, tolerance)) + 1;
    }

    /** Flags of a pick of this object: 1 when it can be selected, 2 when it can be dragged. */
    default int flagsOf(int wx, int wy, MigrationContext source, RenderContext context, geometry.Point3dExt center,
            geometry.Vector3dExt direction, double tolerance) {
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
        if (!(value instanceof java.util.Date)) {
            value = lookup("modificationDate");
        }
        return value instanceof java.util.Date ? (java.util.Date) value : null;
    }
}
