package unnamed;

import annotations.Nullable2;

import geometry.Point22;
import geometry.Point3dExt;
import geometry.Vector3dExt;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Base of the samplers that weigh the tiles of a spatial index against a camera's view of a layer: the camera's
 * position in the layer's coordinates, the layer and the smallest weight a tile needs to be in range. A tile's
 * entry is its weight, worked out once until the shapes it was tested against are refreshed.
 */
public abstract class ViewSampler implements SurfaceSampler {

    protected final Point3dExt cameraPosition;
    protected final AppConfig config;
    protected final double threshold;

    /** Whether tiles deeper than the levels of their index are left out. */
    protected boolean depthLimited;

    private boolean refined;
    /**
     * Guarded by its own lock, not the sampler's; pick takes only this one.
     */
    private final Map<Node4, WeightedEntry2> picked = new HashMap<>();

    protected ViewSampler(Point3dExt cameraPosition, AppConfig config, double threshold) {
        // A null camera fails here; copied, so the caller's later changes don't move it.
        this.cameraPosition = new Point3dExt(Objects.requireNonNull(cameraPosition));
        this.config = config;
        this.threshold = threshold;
    }

    public AppConfig getConfig() {
        return config;
    }

    @Override
    public AppConfig getSource() {
        return config;
    }

    /** How the tiles are weighed. */
    public abstract Mode getPolicy();

    @Override
    public Mode getMode() {
        return getPolicy();
    }

    /** The size of the sampled view across (x) and up (y). */
    public abstract Point22 getExtents();

    /** A copy that combines conditions as the options say and weighs tiles in the given mode. */
    public abstract SurfaceSampler cloneWith(Options options, Mode mode);

    @Override
    public SurfaceSampler withSettings(Options options, Mode mode) {
        return cloneWith(options, mode);
    }

    /** True if the tile can be seen at all from the camera. */
    protected abstract boolean isInRange(Node4 node);

    /** Rebuilds the shapes the tiles are tested against: the entries picked before are dropped. */
    public synchronized void refreshShapes(boolean layerTransitionInProgress) {
        // Lock order is this, then picked; pick never holds this, so the two can't deadlock.
        synchronized (picked) {
            picked.clear();
        }
    }

    /** True for a tile with a valid box. */
    @Override
    public boolean test(Node4 node) {
        return node != null && BoundingBox2.isValid(node.getBounds());
    }

    /** The entry of the tile with its weight, or null if it is no tile or fails the test. */
    @Nullable2
    public WeightedEntry2 pick(Node4 node) {
        // Only TileNode tiles get entries; other nodes give null even when they pass the test.
        if (!(node instanceof TileNode tile) || !test(node)) {
            return null;
        }
        synchronized (picked) {
            WeightedEntry2 known = picked.get(node);
            if (known != null) {
                return known;
            }
        }
        // The weight is worked out outside the lock; two threads picking one tile may both compute
        // it, and the later put replaces the earlier entry.
        WeightedEntry2 entry = new WeightedEntry2(tile, applyAsDouble(node));
        synchronized (picked) {
            picked.put(node, entry);
        }
        return entry;
    }

    @Override
    public WeightedEntry2 evaluate(Node4 node) {
        return pick(node);
    }

    /**
     * The near and far distances of the node's box from the camera along the axis, weighted by the box's size: the
     * larger weight is the size the box appears at from its nearer side.
     */
    protected ProjectedRange computeRange(Point3dExt camera, Node4 node, Vector3dExt axis) {
        BoundingBox2 box = node.getBounds();
        // Weighted by the box's diameter, twice its radius.
        return new ProjectedRange(camera, axis, box, 2 * box.getRadius());
    }

    @Override
    public void setRefined(boolean refined) {
        this.refined = refined;
    }

    @Override
    public boolean isRefined() {
        return refined;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null || other.getClass() != getClass()) {
            return false;
        }
        ViewSampler sampler = (ViewSampler) other;
        // Same class only, so two different subclasses are never equal. config is compared by
        // identity, matching identityHashCode below; refined and the picked entries are left out.
        return cameraPosition.equals(sampler.cameraPosition) && config == sampler.config
                && threshold == sampler.threshold && depthLimited == sampler.depthLimited;
    }

    @Override
    public int hashCode() {
        return Objects.hash(cameraPosition, System.identityHashCode(config), threshold, depthLimited);
    }
}
