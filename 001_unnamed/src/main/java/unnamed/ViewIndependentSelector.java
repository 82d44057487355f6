package unnamed;

import geometry.Matrix4dExt;
import geometry.Point22;
import geometry.Point3dExt;

/**
 * A selector that weighs the nodes of a tree by their distance from the eye only, whatever the view direction: a
 * node is taken while its box spans at least one pixel (of unit pixel size) seen from the eye, in every direction.
 */
public class ViewIndependentSelector extends SelectorBase {

    private final BoundingMode mode;

    public ViewIndependentSelector(Point3dExt eyePosition, Projector3 projector, double unitPixelSize) {
        // Defaults to eye-based bounding.
        this(eyePosition, projector, unitPixelSize, BoundingMode.EYE_BASED);
    }

    public ViewIndependentSelector(Point3dExt eyePosition, Projector3 projector, double unitPixelSize, BoundingMode mode) {
        super(eyePosition, projector, unitPixelSize);
        this.mode = mode;
    }

    @Override
    public BoundingMode getMode() {
        return mode;
    }

    /** The view covers the whole sphere around the eye. */
    @Override
    public Point22 getBounds() {
        // In radians: 2π across and π up and down, which is the full sphere.
        return new Point22(2 * Math.PI, Math.PI);
    }

    @Override
    public Pickable withMode(IntRange range, BoundingMode mode) {
        // Keeps the eye, projector and pixel size; only the mode changes.
        return new ViewIndependentSelector(eyePosition, getProjector(), unitPixelSize, mode);
    }

    /** The same selector with the eye placed into the projector's frame by the model transform. */
    @Override
    public Pickable withTransform(Projector3 projector, Matrix4dExt model) {
        Matrix4dExt between = App.getInstance().transformBetween(getProjector(), projector);
        // The model transform is applied first, then the change of frame between the projectors.
        Matrix4dExt transform = ArrayUtil.multiply(new Matrix4dExt[]{model, between});
        Point3dExt eye = new Point3dExt(eyePosition);
        // When there is no transform, the eye stays where it was.
        if (transform != null) {
            transform.transform(eye);
        }
        return new ViewIndependentSelector(eye, projector, unitPixelSize, mode);
    }

    /** The angle the node's box spans seen from the eye; infinite when the eye is inside the box's sphere. */
    @Override
    public double applyAsDouble(BaseNode2 node) {
        BoundingBox2 box = node.getBounds(true);
        if (!BoundingBox2.isValid(box)) {
            return 0.0;
        }
        // Gives the distance from the eye to the surface of the box's sphere, not to its centre.
        double distance = eyePosition.distance(box.getCenter()) - box.getRadius();
        if (distance <= 0) {
            return Double.POSITIVE_INFINITY;
        }
        // Approximates the angle as the diameter over the distance. For example, radius 1 and an
        // eye 5 from the centre give 2 / 4 = 0.5.
        return 2 * box.getRadius() / distance;
    }

    @Override
    public boolean test(BaseNode2 node) {
        // The candidate check runs first, so super.test only sees nodes that span a pixel.
        return isVisibleCandidate(node) && super.test(node);
    }

    @Override
    protected boolean isVisibleCandidate(BaseNode2 node) {
        // Null nodes and invalid boxes are rejected before the angle is computed.
        return node != null && BoundingBox2.isValid(node.getBounds(true)) && applyAsDouble(node) >= unitPixelSize;
    }
}
