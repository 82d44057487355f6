/*
 * Adds a z coordinate to BasePoint, so getZ and both position getters include depth. copyScaled
 * and copyInverted build a new BasePoint3D from a mirrored copy of the position. Layer, color and
 * payload keep BasePoint's defaults.
 */
package unnamed;

import geometry.EqualityTarget;
import geometry.Point3dExt;
import geometry.Point3fExt;

// 3D point
// ========================================

public class BasePoint3D extends BasePoint {

    // ========================================
    // Fields
    // ========================================

    protected double z;

    // ========================================
    // Constructors
    // ========================================

    public BasePoint3D() {

    }

    /**
     * Takes x, y and z from the target's getters.
     */
    public BasePoint3D(EqualityTarget target) {
        this(target.getX(), target.getY(), target.getZ());
    }

    public BasePoint3D(double x, double y, double z) {
        super(x, y);
        this.z = z;
    }

    public BasePoint3D(Point3dExt pt) {
        this(pt.x, pt.y, pt.z);
    }

    /**
     * BasePoint's constructor copies x and y, and z is read here. A plain BasePoint source gives z
     * = 0.
     */
    public BasePoint3D(PositionedColor source) {
        super(source);
        this.z = source.getZ();
    }

    // ========================================
    // Getters
    // ========================================

    @Override
    public double getZ() {
        return z;
    }

    @Override
    public Point3dExt getPosition() {
        return new Point3dExt(x, y, z);
    }

    @Override
    public Point3fExt getFloatPosition() {
        return new Point3fExt((float) x, (float) y, (float) z);
    }

    @Override
    public PositionedColor copyScaled() {
        // Passing a fresh Point3dExt to the transform leaves this point's own coordinates
        // unchanged. The new BasePoint3D is built from pt after the call.
        Point3dExt pt = new Point3dExt(x, y, z);
        TransformUtils.applyFlipXInverse(pt);
        return new BasePoint3D(pt);
    }

    @Override
    public PositionedColor copyInverted() {
        // Same pattern as copyScaled, with applyFlipX.
        Point3dExt pt = new Point3dExt(x, y, z);
        TransformUtils.applyFlipX(pt);
        return new BasePoint3D(pt);
    }

}
