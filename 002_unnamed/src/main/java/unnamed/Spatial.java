package unnamed;

/**
 * A spatial tree over cubic cells: a root node, made from bounding boxes by {@link #createNode(BoundingBox2)}.
 * The static helpers size the root cube and tell how deep a cell of a given size lies.
 */
public interface Spatial {

    Node4 getRoot();

    Node4 setRoot(Node4 root);

    Node4 createNode(BoundingBox2 bounds);

    /** The world weight (unit size) of the tree; trees that keep a threshold instead answer it. */
    default double getWeight() {
        // getWeight and getThreshold default to each other, as do the material and context pairs.
        // An implementation must override at least one method of each pair, or the calls recurse
        // until StackOverflowError.
        return getThreshold();
    }

    /** The size threshold of the tree; trees that keep a weight instead answer it. */
    default double getThreshold() {
        return getWeight();
    }

    /** The material of the tree's root; trees that keep it as their context answer that. */
    default Material3 getMaterial() {
        return getContext();
    }

    default void setMaterial(Material3 material) {
        setContext(material);
    }

    /** The context of the tree's root; trees that keep it as their material answer that. */
    default Material3 getContext() {
        return getMaterial();
    }

    default void setContext(Material3 context) {
        setMaterial(context);
    }

    /**
     * The root cube for the given bounds: around their centre, as wide as their largest extent and never narrower
     * than the weight; null for empty bounds.
     */
    static BoundingBox2 limit(BoundingBox2 bounds, double weight) {
        if (!BoundingBox2.isValid(bounds)) {
            return null;
        }
        // For example, extent 3 with weight 10 gives side 10; setCenter is given half the side, 5.
        double side = Math.max(bounds.getMaxExtent(), weight);
        return new BoundingBox2().setCenter(bounds.getCenter(), 0.5 * side);
    }

    /** The cube of the given side around the centre of the box; null for an empty box. */
    static BoundingBox2 sliceBox(BoundingBox2 box, double side) {
        // A side of zero or less also gives null.
        if (!BoundingBox2.isValid(box) || side <= 0.0) {
            return null;
        }
        return new BoundingBox2().setCenter(box.getCenter(), 0.5 * side);
    }

    /** How many halvings of the root cell size give a cell no larger than cellSize (0 at the root). */
    static int levelFor(double cellSize, double rootCellSize) {
        // A non-positive cell size, or one at least the root's size, answers the root level.
        if (cellSize <= 0.0 || rootCellSize <= cellSize) {
            return 0;
        }
        // For example, root 8 and cell 1 give log2 8 = 3, so 3; cell 3 gives ceil(1.415) = 2. The
        // 1e-9 keeps an exact power of two from rounding up one level too many.
        return (int) Math.ceil(Math.log(rootCellSize / cellSize) / Math.log(2.0) - 1e-9);
    }
}
