package unnamed;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jogamp.vecmath.Matrix4d;

import app.layer.ClipMode;

/**
 * A clipping rule: a shape taken from a scene (placed by an optional matrix) that clips the targets it is applied
 * to, isolating them inside it or excluding them from it.
 */
public class ClipRule {

    private final Object source;
    private final Matrix4d clip;
    private final boolean enabled;
    private final String name;
    /**
     * Insertion order keeps the order in which targets were first clipped; changing a target's
     * mode keeps its place.
     */
    private final Map<Object, ClipMode> targets = new LinkedHashMap<>();

    /**
     * @param source the scene, file or shape whose volume clips
     * @param clip where the volume is placed; null for where it is
     */
    public ClipRule(Object source, Matrix4d clip, boolean enabled, String name) {
        this.source = source;
        // The matrix is copied in and out, so no caller can move the rule's placement afterwards.
        this.clip = clip == null ? null : new Matrix4d(clip);
        this.enabled = enabled;
        this.name = name;
    }

    public Object getSource() {
        return source;
    }

    public Matrix4d getClip() {
        return clip == null ? null : new Matrix4d(clip);
    }

    /** The sampler for the rule's source: moved into the source's frame, placed by the rule's matrix if it has one. */
    public SurfaceSampler withSampler(SurfaceSampler sampler) {
        // Left null without a matrix, so the sampler keeps the source where it is.
        geometry.Matrix4dExt placement = null;
        if (clip != null) {
            placement = new geometry.Matrix4dExt();
            placement.set(clip);
        }
        return sampler.withTransform(getProfile(), placement);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getName() {
        return name;
    }

    /** Clips the target by this rule in the given mode, from now on. */
    public void attach(Object target, ClipMode mode) {
        apply(target, mode);
    }

    /** Sets how the target is clipped; NONE removes the clip. True if that changed anything. */
    public synchronized boolean apply(Object target, ClipMode mode) {
        if (target == null) {
            return false;
        }
        if (mode == null || mode == ClipMode.NONE) {
            // A null or NONE mode removes the target; the result is true only when the target was
            // clipped before.
            return targets.remove(target) != null;
        }
        // True when the mode differs from the one before, including a target that was not clipped
        // before.
        return targets.put(target, mode) != mode;
    }

    /** Clips the target in the given mode; model is the model the target belongs to. */
    public boolean apply(Object target, Object model, ClipMode mode, int order) {
        return apply(target, mode);
    }

    /** Takes the clip off the target. */
    public synchronized boolean apply(Object target) {
        return targets.remove(target) != null;
    }

    public boolean removeClip(Object target) {
        return apply(target);
    }

    /** How the target is clipped, NONE if it isn't. */
    public synchronized ClipMode getMode(Object target) {
        return targets.getOrDefault(target, ClipMode.NONE);
    }

    /** The layer bindings among the targets the rule clips, in the order they were clipped. */
    public synchronized java.util.List<Binding2> getBindings() {
        java.util.List<Binding2> bindings = new java.util.ArrayList<>();
        for (Object target : targets.keySet()) {
            if (target instanceof Binding2) {
                bindings.add((Binding2) target);
            }
        }
        return bindings;
    }

    public synchronized Map<Object, ClipMode> getTargets() {
        // A copy, so callers can iterate it without the lock while targets change.
        return Collections.unmodifiableMap(new LinkedHashMap<>(targets));
    }

    /** Shows the point cloud node and the shape detected in it in the renderer this rule's layer draws into. */
    public void addNode(PointCloudNode node, org.jogamp.java3d.BranchGroup detected, LayeredGroup renderer) {
        if (renderer != null) {
            renderer.addShape(node, detected);
        }
    }

    /** Takes the point cloud node and the shape detected in it out of the renderer. */
    public void removeNode(PointCloudNode node, org.jogamp.java3d.BranchGroup detected, LayeredGroup renderer) {
        if (renderer != null) {
            renderer.removeShape(node, detected);
        }
    }

    @Override
    public String toString() {
        return name;
    }

    private static app.layer.SelectionSet selectionSet;

    /** The application's selection set: the layers isolated or excluded by clipping; made on first use. */
    public static synchronized app.layer.SelectionSet getSelectionSet() {
        // Synchronized, so all callers get the same single set.
        if (selectionSet == null) {
            selectionSet = new app.layer.SelectionSet();
        }
        return selectionSet;
    }

    /** The tile tree the rule clips: the root tile of the task or store it was made for; null for other sources. */
    public TileNode getTree() {
        if (source instanceof TileNode tile) {
            return tile;
        }
        // A document stands for its task; any other source gives no tree.
        BaseTask task = source instanceof BaseTask t ? t : source instanceof JobDocument d ? d.getTask() : null;
        return task != null ? task.getRootNode() : null;
    }

    /**
     * The box of the region the rule selects: of the isolating targets that have a box, else of the whole tree;
     * null without either.
     */
    public BoundingBox2 getBounds() {
        BoundingBox2 isolated = null;
        for (Map.Entry<Object, ClipMode> entry : getTargets().entrySet()) {
            // Only Item5 targets clipped in isolation with a valid box count; excluded targets
            // never shrink the box.
            if (entry.getValue() == ClipMode.ISOLATE && entry.getKey() instanceof Item5 item
                    && BoundingBox2.isValid(item.getBounds())) {
                isolated = isolated == null ? new BoundingBox2(item.getBounds()) : isolated.union(item.getBounds());
            }
        }
        if (isolated != null) {
            return isolated;
        }
        TileNode tree = getTree();
        return tree != null && BoundingBox2.isValid(tree.getBounds()) ? new BoundingBox2(tree.getBounds()) : null;
    }

    /** The coordinate frame of the rule's source: the material of its task, store or tree. */
    public AppConfig getProfile() {
        // Checked in this order, so a source that is itself a config is returned as it is.
        if (source instanceof AppConfig config) {
            return config;
        }
        if (source instanceof JobDocument document) {
            return document.getBaseMaterial();
        }
        if (source instanceof BaseTask task) {
            return task.getMaterial();
        }
        return source instanceof TileNode tile ? tile.getMaterial() : null;
    }

    /**
     * Whether the point passes the rule: inside every region target clipped in isolation and outside every one
     * clipped in exclusion. A disabled rule lets every point pass.
     */
    public boolean accepts(double x, double y, double z) {
        if (!enabled) {
            return true;
        }
        // This works on a snapshot; targets that are not Scope2 regions take no part in the test.
        for (Map.Entry<Object, ClipMode> entry : getTargets().entrySet()) {
            if (entry.getKey() instanceof Scope2 region) {
                boolean inside = region.isInside(x, y, z);
                // Example: a point inside an isolating region but also inside an excluding one
                // fails; with no regions every point passes.
                if (entry.getValue() == ClipMode.ISOLATE && !inside || entry.getValue() == ClipMode.EXCLUDE && inside) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The material of the rule's source (its task, store or tree), null for other sources. */
    public Material3 getMaterial() {
        // Also null when the profile is a config that is not a Material3.
        return getProfile() instanceof Material3 material ? material : null;
    }

    /**
     * The points of the rule's tree that lie in the region and pass the rule, each through the mapper; empty
     * without a tree.
     */
    public java.util.List<Item> intersectWith(Scope2 region, java.util.function.Function<? super Item, Item> mapper) {
        java.util.List<Item> found = new java.util.ArrayList<>();
        TileNode tree = getTree();
        if (tree == null || region == null) {
            return found;
        }
        // accepts reads the targets again for each point, so a change made meanwhile applies only
        // to later points.
        tree.streamItems(1, true).forEach(item -> {
            if (region.isInside(item.getX(), item.getY(), item.getZ()) && accepts(item.getX(), item.getY(), item.getZ())) {
                Item out = mapper != null ? mapper.apply(item) : item;
                // A mapper that returns null drops the point.
                if (out != null) {
                    found.add(out);
                }
            }
        });
        return found;
    }
}
