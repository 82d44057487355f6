package unnamed;

/**
 * Owner of a tree of cells (octree, voxel tree, single result): it creates the nodes for given bounds, keeps the
 * root and the geometry layer the cells belong to.
 *
 * <p>Implementations name the same accessors differently (getCellSize / getMetric / getScale, getRoot / getResult,
 * setRoot / addNode, setLayer / setContext / setListener / setSpace, getLayer / getContext / getListener); each group
 * is one property, so the defaults of a group forward to each other and an implementation overrides one of them.
 */
public interface CellHost {

    /** Creates the node covering the given bounds. */
    BaseNode2 createNode(BoundingBox2 bounds);

    /**
     * getRoot and getResult call each other, so an implementation must override one of them or any
     * call recurses until the stack overflows. The same holds for each group below.
     */
    default BaseNode2 getRoot() {
        return getResult();
    }

    default BaseNode2 getResult() {
        return getRoot();
    }

    default BaseNode2 setRoot(BaseNode2 node) {
        return addNode(node);
    }

    default BaseNode2 addNode(BaseNode2 node) {
        return setRoot(node);
    }

    /** Edge length of the smallest cell. */
    default double getCellSize() {
        return getMetric();
    }

    default double getMetric() {
        return getScale();
    }

    default double getScale() {
        return getCellSize();
    }

    default Geometry2 getLayer() {
        return getContext();
    }

    default Geometry2 getContext() {
        return getListener();
    }

    default Geometry2 getListener() {
        return getLayer();
    }

    /**
     * setLayer, setContext, setListener and setSpace form a ring of four, so one of them must be
     * overridden.
     */
    default void setLayer(Geometry2 layer) {
        setContext(layer);
    }

    default void setContext(Geometry2 layer) {
        setListener(layer);
    }

    default void setListener(Geometry2 layer) {
        setSpace(layer);
    }

    default void setSpace(Geometry2 layer) {
        setLayer(layer);
    }

    /** A measured size as a metric: finite positive values as they are, anything else 0. */
    default double toMetric(double size) {
        // NaN and the infinities fail isFinite, and zero or a negative size fails the second test,
        // so all of them give 0.
        return Double.isFinite(size) && size > 0 ? size : 0;
    }

    /** The size of a node, NaN without a node. */
    static double measure(BaseNode2 node) {
        return node == null ? Double.NaN : node.getSize();
    }

    /** The box grown outwards to whole multiples of the cell size; null for an invalid box or size. */
    static BoundingBox2 alignBounds(BoundingBox2 box, double cellSize) {
        // Writing !(cellSize > 0) also rejects a NaN size, which a plain cellSize <= 0 would let
        // through.
        if (!BoundingBox2.isValid(box) || !(cellSize > 0)) {
            return null;
        }
        var min = box.getMin();
        var max = box.getMax();
        // With a cell size of 2, min.x 3 floors to 2 and max.x 5 ceils to 6, so the box only
        // grows.
        return new BoundingBox2(
                Math.floor(min.x / cellSize) * cellSize,
                Math.floor(min.y / cellSize) * cellSize,
                Math.floor(min.z / cellSize) * cellSize,
                Math.ceil(max.x / cellSize) * cellSize,
                Math.ceil(max.y / cellSize) * cellSize,
                Math.ceil(max.z / cellSize) * cellSize);
    }

    /** The cube of the given edge length around the box's centre; null for an invalid box or size. */
    static BoundingBox2 intersectBox(BoundingBox2 box, double size) {
        if (!BoundingBox2.isValid(box) || !(size > 0)) {
            return null;
        }
        var c = box.getCenter();
        double h = 0.5 * size;
        // A size of 4 around the centre (1,1,1) gives (-1,-1,-1) to (3,3,3). The original box's
        // extent is not used.
        return new BoundingBox2(c.x - h, c.y - h, c.z - h, c.x + h, c.y + h, c.z + h);
    }

    /** How many times a root of the given size is halved until its cells are no larger than the cell size. */
    static int levelFor(double cellSize, double rootSize) {
        int level = 0;
        double size = rootSize;
        // A root of 8 and a cell size of 1 halve 8→4→2→1, which gives 3. A non-positive or NaN
        // size gives 0, and the result is capped at 31.
        while (cellSize > 0 && size > cellSize && level < 31) {
            size /= 2;
            level++;
        }
        return level;
    }
}
