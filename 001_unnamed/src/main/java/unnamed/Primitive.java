package unnamed;

import geometry.Matrix4dExt;

import org.jogamp.vecmath.Matrix4d;

/**
 * A shape found in the data (a cylinder, an elbow arc...) before it is made into an entity: its
 * kind, its label, where it is placed (a transform from its own frame), and the store its maker
 * records its options and messages in. {@link #createShape} makes the entity.
 */
public abstract class Primitive {

    /** The label the primitive is shown with; its kind when none was set. */
    public String label;

    /**
     * The kind is fixed at construction and is the fallback label.
     */
    private final String kind;
    private final StringListStore customOptions;

    /** The transform from the primitive's own frame to the document's. */
    protected Matrix4dExt transform = ArrayUtil.identity();

    protected Primitive(String kind, StringListStore customOptions) {
        this.kind = kind;
        this.customOptions = customOptions;
    }

    public String getKind() {
        return kind;
    }

    public String getLabel() {
        // label is public and may be set directly; while it is null the kind is shown.
        return label != null ? label : kind;
    }

    /** The store of options and messages given by the primitive's maker; null when none was. */
    public StringListStore getCustomOptions() {
        return customOptions;
    }

    public Matrix4dExt getTransform() {
        return transform;
    }

    /** Places the primitive; null places it at the identity. */
    public void setTransform(Matrix4d transform) {
        // Null resets the transform to the identity rather than keeping the previous one.
        this.transform = transform != null ? ArrayUtil.copy(transform) : ArrayUtil.identity();
    }

    /**
     * Makes the entity of the primitive in the geometry, or null when it can't be made.
     *
     * @param shapesOnly make only the shape, without its extras
     * @param context the application the entity is made in
     * @param geometry the document the entity belongs to
     * @param material give the entity its material (and build its geometry) at once
     * @param ignore a flag the kinds of primitive may use
     */
    protected abstract Entity2 createShape(boolean shapesOnly, AppContext3 context, Geometry2 geometry,
            boolean material, boolean ignore);

    @Override
    public String toString() {
        // Lists and combo boxes showing a primitive display its label, or its kind.
        return getLabel();
    }
}
