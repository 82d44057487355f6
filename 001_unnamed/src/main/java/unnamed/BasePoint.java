/*
 * A 2D point implementing PositionedColor that stores only x and y. z, alpha, color, layer and
 * index read as zero, type reads as UNDEFINED, payload as null, and the long values as an empty
 * array. Subclasses override these getters to expose the state they add. copyScaled and
 * copyInverted return null at this level.
 */
package unnamed;

import app.graphics.FilterMode;
import geometry.Point3dExt;
import geometry.Point3fExt;

// 2D position
// ========================================

public class BasePoint implements PositionedColor {

    // ========================================
    // Fields
    // ========================================

    protected double x;
    /**
     * Both coordinates default to 0 when the no-argument constructor is used.
     */
    protected double y;

    // ========================================
    // Constructors
    // ========================================

    public BasePoint() {

    }

    public BasePoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /**
     * pt.z is dropped; only x and y are kept.
     */
    public BasePoint(Point3dExt pt) {
        this(pt.x, pt.y);
    }

    /**
     * Only x and y are taken from the source. Its z, color, layer and payload are not kept.
     */
    public BasePoint(PositionedColor source) {
        this.x = source.getX();
        this.y = source.getY();
    }

    // ========================================
    // Getters
    // ========================================

    @Override
    public double getX() {
        return x;
    }

    @Override
    public double getY() {
        return y;
    }

    @Override
    public double getZ() {
        return 0;
    }

    @Override
    public float getAlpha() {
        return 0;
    }

    @Override
    public Point3dExt getPosition() {
        // The z coordinate is always 0, whatever this point was built from.
        return new Point3dExt(x, y, 0);
    }

    @Override
    public Point3fExt getFloatPosition() {
        return new Point3fExt((float) x, (float) y, 0);
    }

    @Override
    public int getArgb() {
        return 0;
    }

    @Override
    public int getLayer() {
        return 0;
    }

    @Override
    public FilterMode getType() {
        return FilterMode.UNDEFINED;
    }

    /** No long values. */
    private static final long[] EMPTY = new long[0];

    @Override
    public long[] getLongs() {
        // The same shared empty array is returned on every call.
        return EMPTY;
    }

    @Override
    public long getLongAt(int index) {
        return 0;
    }

    @Override
    public int getIndex() {
        return 0;
    }

    @Override
    public Object getPayload() {
        return null;
    }

    @Override
    public PositionedColor copyScaled() {
        // Returns null, so callers holding a plain 2D point must handle a null copy.
        return null;
    }

    @Override
    public PositionedColor copyInverted() {
        return null;
    }

}
