package unnamed;

import geometry.Point3;
import geometry.Point3fExt;

/**
 * The four reference points of a sheet: a, the origin in the model, and c, the opposite corner
 * (3D); b and d, the matching pixel positions in the image (2D). Any of them may be unset (null).
 */
public class PointQuad {

    public Point3fExt a;
    public Point3 b;
    public Point3fExt c;
    public Point3 d;

    public PointQuad() {}

    public PointQuad(final PointQuad other) {
        this.set(other);
    }

    /** Copies the other quad's points; the points are copied, not shared. */
    public void set(final PointQuad other) {
        // Deep copy, so later changes to other's points don't reach this quad; other must not be
        // null.
        this.a = other.a == null ? null : new Point3fExt(other.a);
        this.b = other.b == null ? null : new Point3(other.b);
        this.c = other.c == null ? null : new Point3fExt(other.c);
        this.d = other.d == null ? null : new Point3(other.d);
    }

    /** Unsets all four points. */
    public void reset() {
        this.a = null;
        this.b = null;
        this.c = null;
        this.d = null;
    }

    /**
     * Unlike set, these setters keep the given point itself, not a copy. setSize sets d and
     * setSizeB sets b.
     */
    public void setOrigin(final Point3fExt point) {
        this.a = point;
    }

    public void setCorner(final Point3fExt point) {
        this.c = point;
    }

    public void setSize(final Point3 point) {
        this.d = point;
    }

    public void setSizeB(final Point3 point) {
        this.b = point;
    }
}
