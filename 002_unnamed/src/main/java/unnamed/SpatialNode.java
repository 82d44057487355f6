package unnamed;

import geometry.Matrix4dExt;
import geometry.Point3dExt;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * A node of the spatial index of a layer's objects (an octree): a box holding the objects that don't fit wholly
 * in one of its eight octants, and up to eight child nodes for the octants. A node splits once it holds more than
 * {@link #CAPACITY} objects, down to {@link Node4#depth} levels. Each object knows the nodes that hold it (its
 * tags).
 */
public class SpatialNode extends Node4 {

    /** The number of objects a node holds before it splits. */
    public static final int CAPACITY = 16;

    /** The number of priority tiers of the candidates a query collects. */
    public static final int TIERS = 1024;

    /**
     * Stored as a byte; split sets each octant's level to this level plus one.
     */
    private byte level;
    private final SpatialNode[] octants = new SpatialNode[8];

    public SpatialNode(BoundingBox2 bounds) {
        super(bounds);
    }

    /** Makes nodes of this kind. */
    public static Function<BoundingBox2, Node4> factory() {
        return SpatialNode::new;
    }

    /** The level of the node in its tree: 0 for the root. */
    public byte getLevel() {
        return level;
    }

    public void setDepth(byte level) {
        this.level = level;
    }

    // ------------------------------------------------------------------ contents

    /** Drops every object and every child node. */
    public void reset() {
        forEachItem(item -> {
            removeItem(item);
            untag(item);
        });
        // Each child is reset before it is unlinked, so objects deeper down lose their tags as
        // well.
        for (int i = 0; i < octants.length; i++) {
            if (octants[i] != null) {
                octants[i].reset();
                removeChild(octants[i]);
                octants[i] = null;
            }
        }
    }

    /** Places the object in the deepest node below this one whose box holds the object's box wholly. */
    public void insert(DataSource item) {
        BoundingBox2 box = item.getPrimarySource();
        // An object descends only into existing octants below the depth limit; the first octant
        // whose box wholly holds the object's box takes it.
        if (BoundingBox2.isValid(box) && level < Node4.depth && hasOctants()) {
            SpatialNode octant = octantFor(box);
            if (octant != null) {
                octant.insert(item);
                return;
            }
        }
        // Objects with no valid box, or straddling the octants, stay in this node.
        addItem(item);
        item.getTags().add(this);
        // The split threshold read here is SceneBuilder.maxItems. A node splits only once, while
        // it has no octants yet.
        if (countItems() > SceneBuilder.maxItems && level < Node4.depth && !hasOctants()) {
            split();
        }
    }

    /** Takes the object out of the nodes that hold it below this one; false if none held it. */
    public boolean remove(DataSource item) {
        // Every octant is searched, not only the one the box points to, so an object whose box
        // changed since insertion is still found.
        boolean removed = removeItem(item);
        if (removed) {
            item.getTags().remove(this);
        }
        for (SpatialNode octant : octants) {
            if (octant != null) {
                removed |= octant.remove(item);
            }
        }
        return removed;
    }

    /** Places the objects of this node and of the nodes below it again, splitting where they are too many. */
    public void rebuild() {
        // The objects are gathered before reset empties the nodes. Objects that are not DataSource
        // go back into this node directly.
        List<Object> items = new ArrayList<>();
        traverse(node -> node.forEachItem(items::add));
        reset();
        for (Object item : items) {
            if (item instanceof DataSource) {
                insert((DataSource) item);
            } else {
                addItem(item);
            }
        }
    }

    private int countItems() {
        int[] count = {0};
        forEachItem(item -> count[0]++);
        return count[0];
    }

    private boolean hasOctants() {
        for (SpatialNode octant : octants) {
            if (octant != null) {
                return true;
            }
        }
        return false;
    }

    private void split() {
        BoundingBox2 box = getBounds();
        Point3dExt min = box.getMin();
        Point3dExt max = box.getMax();
        Point3dExt mid = box.getCenter();
        // Bit 0 of i picks the upper x half, bit 1 the upper y half and bit 2 the upper z half;
        // for example, i = 5 is upper x, lower y, upper z.
        for (int i = 0; i < 8; i++) {
            BoundingBox2 octantBox = new BoundingBox2(
                    (i & 1) == 0 ? min.x : mid.x, (i & 2) == 0 ? min.y : mid.y, (i & 4) == 0 ? min.z : mid.z,
                    (i & 1) == 0 ? mid.x : max.x, (i & 2) == 0 ? mid.y : max.y, (i & 4) == 0 ? mid.z : max.z);
            SpatialNode octant = new SpatialNode(octantBox);
            octant.level = (byte) (level + 1);
            octant.setBuilder(getBuilder());
            octants[i] = octant;
            addChild(octant);
        }
        // The objects are copied first because moving one removes it from this node. Objects that
        // fit no octant stay here.
        List<Object> items = new ArrayList<>();
        forEachItem(items::add);
        for (Object item : items) {
            if (item instanceof DataSource) {
                DataSource source = (DataSource) item;
                SpatialNode octant = octantFor(source.getPrimarySource());
                if (octant != null) {
                    removeItem(source);
                    source.getTags().remove(this);
                    // Inserting may split the octant in turn.
                    octant.insert(source);
                }
            }
        }
    }

    private SpatialNode octantFor(BoundingBox2 box) {
        if (!BoundingBox2.isValid(box)) {
            return null;
        }
        for (SpatialNode octant : octants) {
            // A flat box lying on a mid plane fits the octants on both sides; the lower index
            // takes it.
            if (octant != null && contains(octant.getBounds(), box)) {
                return octant;
            }
        }
        return null;
    }

    private static boolean contains(BoundingBox2 outer, BoundingBox2 inner) {
        Point3dExt omin = outer.getMin();
        Point3dExt omax = outer.getMax();
        Point3dExt imin = inner.getMin();
        Point3dExt imax = inner.getMax();
        return imin.x >= omin.x && imin.y >= omin.y && imin.z >= omin.z
                && imax.x <= omax.x && imax.y <= omax.y && imax.z <= omax.z;
    }

    private void untag(Object item) {
        if (item instanceof DataSource) {
            ((DataSource) item).getTags().remove(this);
        }
    }

    // ------------------------------------------------------------------ queries

    /**
     * The priority tier of a box seen by the view: 0 for a box that fills the view, one more for each pixel less
     * it spans, up to {@link #TIERS} - 1; -1 when the view doesn't see the box.
     */
    static int tierOf(CameraView view, BoundingBox2 box) {
        int span = view.sampleCount(box, 0.0);
        if (span <= 0) {
            return -1;
        }
        // With 1024 tiers, a span of 1 gives 1022, and a span of 1023 or more gives 0.
        return span >= TIERS - 1 ? 0 : TIERS - 1 - span;
    }

    /**
     * Adds the object to the candidates: to the visible objects and to the tier of its box seen by the view (tier
     * 0 when forced, or when it has no box). Returns the number of candidates.
     */
    public static int collectNode(Item5 item, boolean force, CameraView view, Set<Item5>[] candidates,
            Set<Item5> visible, int size) {
        if (item == null) {
            return size;
        }
        int tier = force || view == null ? 0 : tierOf(view, item.getPrimarySource());
        if (tier < 0) {
            return size;
        }
        // Tiers past the end of a shorter array fall into its last slot.
        tier = Math.min(tier, candidates.length - 1);
        if (candidates[tier] == null) {
            candidates[tier] = new java.util.HashSet<>();
        }
        // The count grows only for objects new to their tier, while visible takes every object.
        if (candidates[tier].add(item)) {
            size++;
        }
        visible.add(item);
        return size;
    }

    /**
     * Collects the objects of the nodes the view sees, from this node down, that pass the filter: each is added to
     * the visible objects and to the tier of its box. Stops once the visible objects reach the limit. Returns the
     * number of visible objects.
     */
    public int collectMatching(CameraView view, Predicate<DataSource> filter, Set<Item5>[] candidates,
            Set<Item5> visible, int limit, int size) {
        // A node the view misses is skipped together with all its octants, whose boxes lie inside
        // its own.
        if (visible.size() >= limit || !isVisible() || (view != null && tierOf(view, getBounds()) < 0)) {
            return visible.size();
        }
        int[] count = {size};
        forEachItem(item -> {
            // The limit is checked for each object, so collecting can stop partway through a node.
            if (visible.size() < limit && item instanceof Item5 && (filter == null || filter.test((DataSource) item))) {
                count[0] = collectNode((Item5) item, false, view, candidates, visible, count[0]);
            }
        });
        for (SpatialNode octant : octants) {
            if (octant != null && visible.size() < limit) {
                octant.collectMatching(view, filter, candidates, visible, limit, count[0]);
            }
        }
        return visible.size();
    }

    /**
     * The picks of the objects the pick view sees, from this node down, that pass the filter and that the view's
     * ray meets: at most max of them, nearest first when sorted (the distances measured after the scaler moves the
     * hit points).
     */
    public List<PickContext> collectWindow(CameraView pickView, Object reference, Predicate<DataSource> filter,
            int max, Matrix4dExt distanceScaler, boolean sort) {
        // All hits are gathered before sorting, so max keeps the nearest ones. With no sorting, or
        // no origin, it keeps the first in tree order.
        List<Object[]> hits = new ArrayList<>();
        collectHits(pickView, filter, hits);
        Point3dExt origin = pickView.getOrigin();
        if (sort && origin != null) {
            hits.sort(Comparator.comparingDouble(hit -> {
                // The point is copied before scaling, so the pick keeps the unscaled hit point;
                // only the sort distance uses the scaled one.
                Point3dExt p = new Point3dExt(((LineState) hit[1]).getPoint());
                if (distanceScaler != null) {
                    distanceScaler.transform(p);
                }
                return p.distance(origin);
            }));
        }
        List<PickContext> picks = new ArrayList<>();
        for (Object[] hit : hits) {
            if (picks.size() >= max) {
                break;
            }
            PickContext pick = new PickContext(((LineState) hit[1]).getPoint(), EventType3.DEFAULT);
            // hit[0] is the object, hit[1] its LineState.
            pick.secondary = hit[0];
            picks.add(pick);
        }
        return picks;
    }

    private void collectHits(CameraView view, Predicate<DataSource> filter, List<Object[]> hits) {
        // view must not be null here: tierOf asks it for the sample count.
        if (!isVisible() || tierOf(view, getBounds()) < 0) {
            return;
        }
        Point3dExt origin = view.getOrigin();
        geometry.Vector3dExt direction = view.getDirection();
        if (origin == null || direction == null) {
            return;
        }
        forEachItem(item -> {
            if (item instanceof DataSource && (filter == null || filter.test((DataSource) item))) {
                LineState hit = ((DataSource) item).createItem(origin, direction, Double.MAX_VALUE);
                if (hit != null) {
                    hits.add(new Object[] {item, hit});
                }
            }
        });
        for (SpatialNode octant : octants) {
            if (octant != null) {
                octant.collectHits(view, filter, hits);
            }
        }
    }
}
