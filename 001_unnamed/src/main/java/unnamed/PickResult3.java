package unnamed;

import geometry.Normal;
import geometry.Point3dExt;
import geometry.Vector3Ext;

/**
 * A gizmo axis hit by the pointer: the axis' label and direction, the point picked on it, the
 * gizmo's origin and how far the pointer ray passed from the axis.
 */
public class PickResult3 {

    private final String label;
    private final Normal axis;
    private final Point3dExt point;
    private final Point3dExt origin;
    private final double distance;

    public PickResult3(final String label, final Normal axis, final Point3dExt point, final Point3dExt origin,
            final double distance) {
        this.label = label;
        this.axis = axis;
        this.point = point;
        this.origin = origin;
        this.distance = distance;
    }

    public String getLabel() {
        return this.label;
    }

    /**
     * The label also serves as the axis id.
     */
    public String getAxisId() {
        return this.label;
    }

    public Normal getAxis() {
        return this.axis;
    }

    /** The axis direction in double precision, or null without an axis. */
    public Vector3Ext getDirection() {
        // A new vector on each call, so the caller may change it without touching the axis.
        return this.axis == null ? null : new Vector3Ext(this.axis);
    }

    public Point3dExt getPoint() {
        return this.point;
    }

    /**
     * The same point as getPoint.
     */
    public Point3dExt getPickPoint() {
        return this.point;
    }

    public Point3dExt getOrigin() {
        return this.origin;
    }

    /** How far the pointer ray passed from the axis. */
    public double getDistance() {
        return this.distance;
    }
}
