package unnamed;

/**
 * A flat closed contour kept as tables: its vertices in the contour's frame, the direction and length of each edge
 * (from a vertex to the next, the last back to the first), the extent of the vertices and their box in the world.
 * Subclasses make the tables ({@link #allocate}), place the vertices ({@link #setVertex}, then {@link #computeEdges()})
 * and say what is inside.
 */
public abstract class EdgeTableContour implements Contour {

    protected float[] xs = new float[0];
    /**
     * Every table shares the one empty array until allocate gives each its own.
     */
    protected float[] ys = xs;
    protected float[] dirX = xs;
    protected float[] dirY = xs;
    protected float[] lengths = xs;
    protected final BoundingBox2 box = new BoundingBox2();
    protected float minX, minY, maxX, maxY;

    /** Makes the tables for count vertices, with an empty extent. */
    protected void allocate(int count) {
        xs = new float[count];
        ys = new float[count];
        dirX = new float[count];
        dirY = new float[count];
        lengths = new float[count];
        // Infinite starts let the first setVertex set the extent; with no vertex min stays above
        // max.
        minX = minY = Float.POSITIVE_INFINITY;
        maxX = maxY = Float.NEGATIVE_INFINITY;
    }

    /** Sets vertex i to the world point (x, y, z) seen in the frame. */
    protected void setVertex(int i, Projector frame, double x, double y, double z) {
        // The extent is kept in the frame's plane coordinates, while the box below takes the world
        // point.
        xs[i] = (float) frame.planeX(x, y, z);
        ys[i] = (float) frame.planeY(x, y, z);
        minX = Math.min(minX, xs[i]);
        minY = Math.min(minY, ys[i]);
        maxX = Math.max(maxX, xs[i]);
        maxY = Math.max(maxY, ys[i]);
        box.include(x, y, z);
    }

    /** Fills the edge tables from the vertices. */
    protected void computeEdges() {
        // Must run after every vertex is set: edge i reads vertex i + 1, and the last edge reads
        // vertex 0.
        int count = xs.length;
        for (int i = 0; i < count; i++) {
            int next = (i + 1) % count;
            float dx = xs[next] - xs[i];
            float dy = ys[next] - ys[i];
            // Example: from (0, 0) to (3, 4) gives length 5 and direction (0.6, 0.8).
            float length = (float) Math.hypot(dx, dy);
            lengths[i] = length;
            // A repeated vertex gives length 0 and direction (0, 0) rather than NaN.
            dirX[i] = length > 0 ? dx / length : 0f;
            dirY[i] = length > 0 ? dy / length : 0f;
        }
    }

    @Override
    public BoundingBox2 getBox() {
        // A copy, so a caller cannot change the contour's box.
        return isReady() ? box.copy() : null;
    }

    /** Distance in the plane from a local point to the contour: 0 inside, else to the nearest edge. */
    @Override
    public double planarDistance(double x, double y) {
        if (!isReady()) {
            return Double.POSITIVE_INFINITY;
        }
        if (containsPoint(x, y)) {
            return 0.0;
        }
        double best = Double.POSITIVE_INFINITY;
        for (int i = 0; i < xs.length; i++) {
            // Projection onto the unit edge direction, clamped to [0, length] so the nearest point
            // stays on the edge.
            double t = (x - xs[i]) * dirX[i] + (y - ys[i]) * dirY[i];
            t = Math.max(0.0, Math.min(lengths[i], t));
            double px = xs[i] + t * dirX[i];
            double py = ys[i] + t * dirY[i];
            best = Math.min(best, Math.hypot(x - px, y - py));
        }
        return best;
    }

    @Override
    public boolean isClosed() {
        return true;
    }

    @Override
    public int getVertexCount() {
        // The count is 0 while not ready, but the getters below read the tables without that
        // check; an index must be below the length of the tables.
        return isReady() ? xs.length : 0;
    }

    @Override
    public float getVertexX(int index) {
        return xs[index];
    }

    @Override
    public float getVertexY(int index) {
        return ys[index];
    }

    @Override
    public float getEdgeDirX(int index) {
        return dirX[index];
    }

    @Override
    public float getEdgeDirY(int index) {
        return dirY[index];
    }

    @Override
    public float getEdgeLength(int index) {
        return lengths[index];
    }

    @Override
    public float getMinX() {
        return minX;
    }

    @Override
    public float getMinY() {
        return minY;
    }

    @Override
    public float getMaxX() {
        return maxX;
    }

    @Override
    public float getMaxY() {
        return maxY;
    }
}
