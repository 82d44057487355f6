package unnamed;

import org.jogamp.java3d.Transform3D;

/**
 * Base of the gizmos: scene entities with handles that the user drags in the views (size handles, trace lines).
 */
public abstract class AbstractGizmo extends Entity2 {

    /** The identity transform for the gizmos' scene nodes. Don't change it. */
    public static final Transform3D IDENTITY = new Transform3D();

    protected AbstractGizmo() {
        super();
    }

    protected AbstractGizmo(AppContext3 context, Geometry2 geometry) {
        super(context, geometry);
    }
}
