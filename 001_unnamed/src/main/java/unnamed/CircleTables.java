package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;
import org.jogamp.vecmath.Vector3d;

import geometry.Point3;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Rotation2f;

/**
 * Points and normals around circles: the unit circle split into equal steps (tables shared for the usual 24
 * steps), and circles of any radius around a point in the plane normal to an axis.
 */
public final class CircleTables {

    /** The unit circle in 24 steps. */
    public static final List<Point3> defaultPoints = Collections.unmodifiableList(createPoints(24));

    /** The same table, under its older name. */
    public static final List<Point3> points = defaultPoints;

    /** The outward normals of a 24-sided cylinder, at its vertices. */
    public static final Rotation2f[] defaultNormals = createNormals(24);

    private CircleTables() {
    }

    /** count points of the unit circle, counterclockwise from (1, 0). */
    public static List<Point3> createPoints(int count) {
        // A negative count throws from the ArrayList constructor; zero gives an empty list.
        List<Point3> result = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // The angle steps by 2π/count and stops short of 2π, so the first point is not
            // repeated; for count 4 the points are (1,0), (0,1), (-1,0), (0,-1), up to rounding
            // such as cos(π/2) being about 6e-17 rather than 0.
            double angle = 2.0 * Math.PI * i / count;
            result.add(new Point3(Math.cos(angle), Math.sin(angle)));
        }
        return result;
    }

    public static List<Point3> createCircle(int count) {
        return createPoints(count);
    }

    public static List<Point3> sampleCircle(int count) {
        return createPoints(count);
    }

    /** The unit outward directions at count points of the unit circle. */
    public static Rotation2f[] createNormals(int count) {
        // A negative count throws NegativeArraySizeException.
        Rotation2f[] result = new Rotation2f[count];
        for (int i = 0; i < count; i++) {
            double angle = 2.0 * Math.PI * i / count;
            // Computed in double and narrowed to float per component.
            result[i] = new Rotation2f((float) Math.cos(angle), (float) Math.sin(angle));
        }
        return result;
    }

    /** count points of the circle of the given radius around center, in the plane normal to axis. */
    public static List<Point3fExt> pointsOnCircle(Tuple3f center, Tuple3f axis, double radius, int count) {
        // A new vector, because basis normalises its argument in place; a zero axis makes the
        // circle lie in the xy plane.
        Vector3d[] basis = basis(new Vector3d(axis.x, axis.y, axis.z));
        List<Point3fExt> result = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            double angle = 2.0 * Math.PI * i / count;
            double u = radius * Math.cos(angle);
            double v = radius * Math.sin(angle);
            // Each point is centre + r·cos·u + r·sin·v, summed in double and then narrowed to
            // float.
            result.add(new Point3fExt((float) (center.x + u * basis[0].x + v * basis[1].x),
                    (float) (center.y + u * basis[0].y + v * basis[1].y),
                    (float) (center.z + u * basis[0].z + v * basis[1].z)));
        }
        return result;
    }

    /** count points of the circle of the given radius around center, in the plane normal to normal. */
    public static List<Point3dExt> circle(Tuple3d center, Tuple3d normal, double radius, int count) {
        // Copied into a new Vector3d so that normalising doesn't change the caller's normal.
        Vector3d[] basis = basis(new Vector3d(normal));
        List<Point3dExt> result = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            double angle = 2.0 * Math.PI * i / count;
            double u = radius * Math.cos(angle);
            double v = radius * Math.sin(angle);
            result.add(new Point3dExt(center.x + u * basis[0].x + v * basis[1].x,
                    center.y + u * basis[0].y + v * basis[1].y,
                    center.z + u * basis[0].z + v * basis[1].z));
        }
        return result;
    }

    /** Two unit vectors normal to axis and to each other. */
    private static Vector3d[] basis(Vector3d axis) {
        // A zero vector can't be normalised, so it is taken as the z axis.
        if (axis.lengthSquared() == 0) {
            axis = new Vector3d(0, 0, 1);
        }
        axis.normalize();
        // The helper must be far from parallel to the axis, or the cross product nears zero: x is
        // used unless |axis.x| ≥ 0.9. Example: axis (0,0,1) gives helper (1,0,0), u (0,1,0), v
        // (-1,0,0).
        Vector3d helper = Math.abs(axis.x) < 0.9 ? new Vector3d(1, 0, 0) : new Vector3d(0, 1, 0);
        Vector3d u = new Vector3d();
        u.cross(axis, helper);
        u.normalize();
        Vector3d v = new Vector3d();
        // axis and u are unit and orthogonal, so v is already unit.
        v.cross(axis, u);
        return new Vector3d[] {u, v};
    }
}
