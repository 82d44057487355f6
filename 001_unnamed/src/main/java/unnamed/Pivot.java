package unnamed;

import java.util.List;

import org.jogamp.vecmath.Tuple2d;
import org.jogamp.vecmath.Tuple2f;
import org.jogamp.vecmath.Tuple3d;

import geometry.Point22;

/**
 * Axis-aligned 2D region: the bounds of the points added to it, grown on every side by a radius.
 * A new region is empty (invalid) until a point is added.
 */
public class Pivot {

    /**
     * Infinite bounds mark an empty region: the first point added sets both min and max to itself,
     * and isValid is false until then.
     */
    private double minX = Double.POSITIVE_INFINITY;
    private double minY = Double.POSITIVE_INFINITY;
    private double maxX = Double.NEGATIVE_INFINITY;
    private double maxY = Double.NEGATIVE_INFINITY;
    /**
     * The radius is never folded into the stored bounds; the getters add it, so it can be changed
     * at any time and clear sets it back to 0.
     */
    private double radius;

    public Pivot() {}

    public Pivot(final Pivot other) {
        this.minX = other.minX;
        this.minY = other.minY;
        this.maxX = other.maxX;
        this.maxY = other.maxY;
        this.radius = other.radius;
    }

    /** Empties the region and sets the radius back to 0. */
    public void clear() {
        this.minX = Double.POSITIVE_INFINITY;
        this.minY = Double.POSITIVE_INFINITY;
        this.maxX = Double.NEGATIVE_INFINITY;
        this.maxY = Double.NEGATIVE_INFINITY;
        this.radius = 0.0;
    }

    // ---- growing ----

    /** Grows the bounds to hold (x, y). */
    public void include(final double x, final double y) {
        this.minX = Math.min(this.minX, x);
        this.minY = Math.min(this.minY, y);
        this.maxX = Math.max(this.maxX, x);
        this.maxY = Math.max(this.maxY, y);
    }

    public void add(final double x, final double y) {
        this.include(x, y);
    }

    public void addPoint(final double x, final double y) {
        this.include(x, y);
    }

    public void includePoint(final double x, final double y) {
        this.include(x, y);
    }

    public void includePixel(final int x, final int y) {
        this.include(x, y);
    }

    /** Holds the x and y of p; z is ignored. */
    public void addPoint(final Tuple3d p) {
        this.include(p.x, p.y);
    }

    public void includeTuple(final Tuple3d p) {
        this.include(p.x, p.y);
    }

    public void addPoints(final List<? extends Tuple2f> points) {
        for (final Tuple2f p : points) {
            this.include(p.x, p.y);
        }
    }

    public void includeAll(final List<? extends Tuple2d> points) {
        for (final Tuple2d p : points) {
            this.include(p.x, p.y);
        }
    }

    /** Holds the four corners (+-halfWidth, +-halfHeight). */
    public void addCorners(final double halfWidth, final double halfHeight) {
        this.include(-halfWidth, -halfHeight);
        this.include(halfWidth, halfHeight);
    }

    /** Grows the bounds by margin on every side. */
    public void expand(final double margin) {
        // An empty region stays empty. A negative margin shrinks the region, and shrinking it past
        // its centre makes it invalid.
        if (this.isValid()) {
            this.minX -= margin;
            this.minY -= margin;
            this.maxX += margin;
            this.maxY += margin;
        }
    }

    public void growBy(final double margin) {
        this.expand(margin);
    }

    /** Sets how far the region reaches beyond the bounds of its points on every side. */
    public void setRadius(final double radius) {
        this.radius = radius;
    }

    public double getRadius() {
        return this.radius;
    }

    // ---- reading ----

    /** True once a point has been added. */
    public boolean isValid() {
        // A NaN coordinate makes min and max NaN, so the region stays invalid until cleared. The
        // radius plays no part here.
        return this.minX <= this.maxX && this.minY <= this.maxY;
    }

    public static boolean isValid(final Pivot p) {
        return p != null && p.isValid();
    }

    /** True if the region is valid and covers a positive area. */
    public static boolean hasArea(final Pivot p) {
        return isValid(p) && p.getArea() > 0.0;
    }

    public double getMinX() {
        // Example: a single point (1, 2) with radius 0.5 gives min (0.5, 1.5), max (1.5, 2.5) and
        // width 1.
        return this.minX - this.radius;
    }

    public double getMinY() {
        return this.minY - this.radius;
    }

    public double getMaxX() {
        return this.maxX + this.radius;
    }

    public double getMaxY() {
        return this.maxY + this.radius;
    }

    public Point22 getMin() {
        return new Point22(this.getMinX(), this.getMinY());
    }

    public Point22 getMax() {
        return new Point22(this.getMaxX(), this.getMaxY());
    }

    /** Width of a valid region; 0 for an empty one. */
    public double getWidth() {
        // A single point with radius 0 is valid but has width 0, so hasArea is false for it.
        return this.isValid() ? this.getMaxX() - this.getMinX() : 0.0;
    }

    public double getHeight() {
        return this.isValid() ? this.getMaxY() - this.getMinY() : 0.0;
    }

    public double width() {
        return this.getWidth();
    }

    public double height() {
        return this.getHeight();
    }

    public double getExtentX() {
        return this.getWidth();
    }

    public double getExtentY() {
        return this.getHeight();
    }

    public double getArea() {
        return this.getWidth() * this.getHeight();
    }

    /** Squared length of the region's diagonal. */
    public double getDiagonalSquared() {
        final double w = this.getWidth();
        final double h = this.getHeight();
        return w * w + h * h;
    }

    public boolean contains(final double x, final double y) {
        // The edges count as inside.
        return this.isValid() && x >= this.getMinX() && x <= this.getMaxX() && y >= this.getMinY()
                && y <= this.getMaxY();
    }

    // ---- combining ----

    /**
     * The overlap of two regions, or an empty region if they do not overlap or either is empty.
     */
    public static Pivot intersect(final Pivot a, final Pivot b) {
        final Pivot result = new Pivot();
        combine(a, b, result);
        return result;
    }

    /** Writes the overlap of a and b into result (emptied first). */
    public static void combine(final Pivot a, final Pivot b, final Pivot result) {
        // result is emptied before a and b are read, so passing a or b as result always gives an
        // empty region.
        result.clear();
        if (!isValid(a) || !isValid(b)) {
            return;
        }
        // The bounds used include each region's radius; the result holds those bounds with a
        // radius of 0.
        final double x0 = Math.max(a.getMinX(), b.getMinX());
        final double y0 = Math.max(a.getMinY(), b.getMinY());
        final double x1 = Math.min(a.getMaxX(), b.getMaxX());
        final double y1 = Math.min(a.getMaxY(), b.getMaxY());
        // Regions that only touch give a valid region of zero area.
        if (x0 <= x1 && y0 <= y1) {
            result.include(x0, y0);
            result.include(x1, y1);
        }
    }

    public static double intersectionArea(final Pivot a, final Pivot b) {
        return intersect(a, b).getArea();
    }

    /** Squared distance between the centres of two valid regions. */
    public static double centerDistanceSquared(final Pivot p, final Pivot q) {
        // There is no validity check: an empty region has infinite bounds, and the sum of +inf and
        // -inf makes the result NaN.
        final double dx = 0.5 * (p.getMinX() + p.getMaxX()) - 0.5 * (q.getMinX() + q.getMaxX());
        final double dy = 0.5 * (p.getMinY() + p.getMaxY()) - 0.5 * (q.getMinY() + q.getMaxY());
        return dx * dx + dy * dy;
    }
}
