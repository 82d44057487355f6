package unnamed;

import annotations.Nullable2;
import geometry.Point22;
import geometry.Point3dExt;
import geometry.Vector3Ext;

import java.util.Objects;

/**
 * Base of the pickables that weigh the nodes of a tree against a view: the eye position in the projector's
 * coordinates, the projector and the size of one pixel at unit distance. A node's sample is its weight from
 * applyAsDouble, for nodes with a valid box.
 */
public abstract class SelectorBase implements Pickable {

    protected final Point3dExt eyePosition;
    protected final double unitPixelSize;
    private final Projector3 projector;

    /** Whether nodes deeper than the levels of their palette are left out. */
    protected boolean limitLevels;
    protected boolean reversed;
    private boolean enabled = true;

    protected SelectorBase(Point3dExt eyePosition, Projector3 projector, double unitPixelSize) {
        // A new point is made from the eye, and a null eye throws.
        this.eyePosition = new Point3dExt(Objects.requireNonNull(eyePosition));
        this.projector = projector;
        this.unitPixelSize = unitPixelSize;
    }

    public Projector3 getProjector() {
        return projector;
    }

    @Override
    public Projector3 getSurface() {
        return projector;
    }

    /** The size of the view across (x) and up (y). */
    public abstract Point22 getBounds();

    /** A copy for the given detail range that weighs nodes in the given mode. */
    public abstract Pickable withMode(IntRange range, BoundingMode mode);

    @Override
    public Pickable withCamera(IntRange range, BoundingMode mode) {
        return withMode(range, mode);
    }

    /** True if the node can be seen at all from the eye. */
    protected abstract boolean isVisibleCandidate(BaseNode2 node);

    /** True for a node with a valid box. */
    @Override
    public boolean test(BaseNode2 node) {
        // getBounds(true) is used here and in computeRange, so the test and the range see the same
        // box.
        return node != null && BoundingBox2.isValid(node.getBounds(true));
    }

    /** The node with its weight, or null if it is no data node or fails the test. */
    @Nullable2
    public WeightedCandidate computeSample(BaseNode2 node) {
        // Only data nodes are weighed; any other node gives null even with a valid box.
        if (!(node instanceof DataNode2 dataNode) || !test(node)) {
            return null;
        }
        return new WeightedCandidate(dataNode, applyAsDouble(node));
    }

    @Override
    public WeightedCandidate evaluate(BaseNode2 node) {
        return computeSample(node);
    }

    /**
     * The near and far distances of the node's box from the eye along the axis, with the size ratios the box
     * appears at from them.
     */
    protected DistanceRange computeRange(Point3dExt eye, BaseNode2 node, Vector3Ext axis) {
        BoundingBox2 box = node.getBounds(true);
        // Twice the box radius is passed as the box's size, its diameter.
        return new DistanceRange(eye, axis, box, 2 * box.getRadius());
    }

    /**
     * reversed and enabled are read and written under the object's lock.
     */
    public synchronized void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    public synchronized boolean isReversed() {
        return reversed;
    }

    @Override
    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public synchronized boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null || other.getClass() != getClass()) {
            return false;
        }
        SelectorBase selector = (SelectorBase) other;
        // The projector is compared by identity; enabled and reversed are left out, so toggling
        // them keeps equality and the hash.
        return eyePosition.equals(selector.eyePosition) && projector == selector.projector
                && unitPixelSize == selector.unitPixelSize && limitLevels == selector.limitLevels;
    }

    @Override
    public int hashCode() {
        // The identity hash matches the identity comparison of the projector in equals.
        return Objects.hash(eyePosition, System.identityHashCode(projector), unitPixelSize, limitLevels);
    }
}
