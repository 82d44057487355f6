package unnamed;

import geometry.Point22;

import java.util.Collection;

/**
 * Axis-aligned rectangle in a plane. A new rectangle is empty (not valid) until a point is
 * included; points are read through {@link Geometry2#coords(Object)} (x and y only).
 */
public class Bounds {

    /**
     * Infinite sentinels: the first included point becomes both min and max, and the bounds stay
     * invalid until then.
     */
    private double minX = Double.POSITIVE_INFINITY;
    private double minY = Double.POSITIVE_INFINITY;
    private double maxX = Double.NEGATIVE_INFINITY;
    private double maxY = Double.NEGATIVE_INFINITY;

    public Bounds() {
    }

    public Bounds(Bounds other) {
        minX = other.minX;
        minY = other.minY;
        maxX = other.maxX;
        maxY = other.maxY;
    }

    /** True if bounds is not null and holds at least one point. */
    public static boolean isValid(Bounds bounds) {
        return bounds != null && bounds.isValid();
    }

    public boolean isValid() {
        // A NaN coordinate spreads through Math.min and Math.max and makes the bounds invalid for
        // good.
        return minX <= maxX && minY <= maxY;
    }

    // Growing

    public Bounds include(double x, double y) {
        minX = Math.min(minX, x);
        minY = Math.min(minY, y);
        maxX = Math.max(maxX, x);
        maxY = Math.max(maxY, y);
        return this;
    }

    public Bounds includePoint(double x, double y) {
        return include(x, y);
    }

    public Bounds extend(double x, double y) {
        return include(x, y);
    }

    /** Includes a point (any tuple or array), a rectangle or a collection of them; null is skipped. */
    public Bounds include(Object item) {
        if (item == null) {
            return this;
        }
        // An empty rectangle is skipped, so its infinite sides never reach this one.
        if (item instanceof Bounds b) {
            if (b.isValid()) {
                include(b.minX, b.minY);
                include(b.maxX, b.maxY);
            }
            return this;
        }
        // Nested collections are walked recursively.
        if (item instanceof Collection<?> items) {
            for (Object o : items) {
                include(o);
            }
            return this;
        }
        double[] c = Geometry2.coords(item);
        // Any further coordinates (such as z) are ignored.
        return include(c[0], c[1]);
    }

    public Bounds includeAll(Collection<?> points) {
        return include(points);
    }

    /** Moves every side outwards by margin (inwards if negative). */
    public Bounds grow(double margin) {
        // Empty bounds stay empty. A negative margin larger than half the width or height turns
        // them invalid.
        if (isValid()) {
            minX -= margin;
            minY -= margin;
            maxX += margin;
            maxY += margin;
        }
        return this;
    }

    public Bounds expand(double margin) {
        return grow(margin);
    }

    // Reading

    public Point22 getMin() {
        return new Point22(minX, minY);
    }

    public Point22 getMax() {
        return new Point22(maxX, maxY);
    }

    public double getMinX() {
        return minX;
    }

    public double getMinY() {
        return minY;
    }

    public double getMaxX() {
        return maxX;
    }

    public double getMaxY() {
        return maxY;
    }

    public double getWidth() {
        // Empty bounds report 0 rather than an infinite difference.
        return isValid() ? maxX - minX : 0.0;
    }

    public double getHeight() {
        return isValid() ? maxY - minY : 0.0;
    }

    public double width() {
        return getWidth();
    }

    public double height() {
        return getHeight();
    }

    public double getArea() {
        return getWidth() * getHeight();
    }

    public Point22 getCenter() {
        // The center of empty bounds is NaN, since infinity plus negative infinity is NaN.
        return new Point22(0.5 * (minX + maxX), 0.5 * (minY + maxY));
    }

    public boolean contains(double x, double y) {
        // Always false for empty bounds.
        return x >= minX && x <= maxX && y >= minY && y <= maxY;
    }

    /** The part both bounds cover; empty (not valid) when they don't meet or one is empty. */
    public static Bounds intersection(Bounds a, Bounds b) {
        Bounds out = new Bounds();
        if (isValid(a) && isValid(b)) {
            // Disjoint inputs give min above max, which is the empty result. For example, x spans
            // [0, 2] and [3, 5] give min 3 and max 2.
            out.minX = Math.max(a.minX, b.minX);
            out.minY = Math.max(a.minY, b.minY);
            out.maxX = Math.min(a.maxX, b.maxX);
            out.maxY = Math.min(a.maxY, b.maxY);
        }
        return out;
    }

    /** The area of the part both bounds cover; 0 when they don't meet. */
    public static double overlapArea(Bounds a, Bounds b) {
        Bounds common = intersection(a, b);
        // Rectangles that only touch give a valid result of area 0.
        return common.isValid() ? common.getArea() : 0;
    }

    @Override
    public String toString() {
        return isValid() ? "[" + minX + ", " + minY + "] - [" + maxX + ", " + maxY + "]" : "[empty]";
    }
}
