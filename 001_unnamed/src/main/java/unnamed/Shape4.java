package unnamed;

import geometry.Matrix4;

/**
 * A named shape effect (a sphere, a transform, a vector...) attached to a tree node, placed by its transform. It
 * turns itself into a scene entity through {@link #buildMesh}; its properties are handed to what it builds, and its
 * value orders it among the effects of a node.
 */
public abstract class Shape4 {

    private final String name;
    /** Where the shape reports what it does; may be null. */
    protected final StringListStore log;
    /** Placement of the shape. */
    protected final Matrix4 transform = new Matrix4();
    /** Properties handed to the entity built from the shape. */
    public final ConfigMap properties = new ConfigMap();
    /** Orders shapes among the effects of a node. */
    public double value = 0.0;
    /** Flag bits given to the entity built from the shape. */
    public int flags;
    /** The group the entity built from the shape is put in; empty for none. */
    public String group = "";
    /** The points the shape was found from, kept while it is previewed; null when none are kept. */
    public ListStore fill;

    protected Shape4(String name) {
        this(name, null);
    }

    protected Shape4(String name, StringListStore log) {
        // A null name becomes empty, so getName and the entity name are never null.
        this.name = name == null ? "" : name;
        this.log = log;
        // Every shape starts at the identity placement until its transform is changed.
        this.transform.setIdentity();
    }

    public String getName() {
        return name;
    }

    /**
     * This returns the field itself, so changing the matrix moves the shape.
     */
    public Matrix4 getTransform() {
        return transform;
    }

    /**
     * Builds the scene entity of the shape.
     *
     * @param axisNeeded whether the entity must carry its axis
     * @param app        the application the entity belongs to
     * @param geometry   the geometry it is built in
     * @param hasBounds  whether the shape is bounded (a filled entity)
     * @param boundsOnly whether only its bounds are wanted
     */
    protected abstract Entity2 buildMesh(boolean axisNeeded, AppContext3 app, Geometry2 geometry, boolean hasBounds,
                                         boolean boundsOnly);

    /** Builds the entity of the shape and names it after the shape; null when the shape builds nothing. */
    public Entity2 open(boolean axisNeeded, AppContext3 app, Geometry2 geometry, boolean hasBounds,
                        boolean boundsOnly) {
        // buildMesh may return null. Naming, properties and logging then all happen only for a
        // built entity.
        Entity2 entity = buildMesh(axisNeeded, app, geometry, hasBounds, boundsOnly);
        if (entity != null) {
            entity.setName(name, false);
            // Keys go through String.valueOf, so a non-string key is stored under its text form.
            for (java.util.Map.Entry<Object, Object> property : properties.entries()) {
                entity.setProperty(String.valueOf(property.getKey()), property.getValue(), false);
            }
            // The log is optional, and a null log skips reporting.
            if (log != null) {
                log.addEntryLogged(name, entity.toString(), false);
            }
        }
        return entity;
    }
}
