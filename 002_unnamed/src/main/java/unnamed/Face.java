package unnamed;

import geometry.Transform;

import org.jogamp.vecmath.Matrix4d;

/**
 * A named shape (an arc, a prism, a face of a group...) placed by its transform. It turns itself into a scene item
 * through {@link #build}; what it builds is named after it and reported to its log.
 */
public abstract class Face {

    private final String name;
    /** The text shown for the shape; its name when not set. */
    public String label;
    /** Where the shape reports what it builds; may be null. */
    protected final MultiValueStore log;
    /** Placement of the shape. */
    protected final Transform transform = new Transform();
    /** Further properties of the shape (its qualified name, the group it belongs to...), by name. */
    public final PropertyMap properties = new PropertyMap();
    /** The points shown while the shape is previewed; null when it has none. */
    public java.util.List<geometry.Point3fExt> preview;

    protected Face(String name, MultiValueStore log) {
        // A null name becomes "", so getName, and through it getLabel, never return null.
        this.name = name == null ? "" : name;
        this.log = log;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label != null ? label : name;
    }

    public Transform getTransform() {
        return transform;
    }

    /**
     * The final transform is updated in place, so one taken from getTransform follows later
     * changes.
     */
    public void setTransform(Matrix4d matrix) {
        transform.set(matrix);
    }

    /**
     * Builds the scene item of the shape.
     *
     * @param createModel whether the item gets its model (geometry) at once
     * @param context     the application the item belongs to
     * @param material    the material (frame) the item is built in
     * @param dispose     whether the item's geometry is brought up to date now
     * @param flag        whether the item is made for the user (else for a preview)
     */
    protected abstract Item5 build(boolean createModel, AppContext2 context, Material3 material, boolean dispose,
                                   boolean flag);

    /** Builds the item of the shape and names it after the shape's label; null when the shape builds nothing. */
    public Item5 createItem(boolean createModel, AppContext2 context, Material3 material, boolean dispose,
                            boolean flag) {
        // build may return null; then nothing is named or reported.
        Item5 item = build(createModel, context, material, dispose, flag);
        if (item != null) {
            item.setName(getLabel(), false);
            // The shape's own log wins. The listener is used only without it, and with neither
            // nothing is reported.
            MultiValueStore sink = log != null ? log : listener;
            if (sink != null) {
                // The entry is keyed by the shape's name, not by its label.
                sink.addEntryAndLog(name, item.toString(), false);
            }
        }
        return item;
    }


    /**
     * Null until setId is called.
     */
    private String id;
    /** Where the shape reports what it builds when it has no log of its own; may be null. */
    public MultiValueStore listener;

    /** The id the shape has in the file it was read from; null when it has none. */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
