package unnamed;

import geometry.Point3fExt;
import geometry.Vector3fExt;

/**
 * Builds the mesh of a bar bent along an arc in the XY plane around the origin: a rectangular
 * cross section from the inner to the outer radius and {@code thickness} high (centred on z = 0),
 * swept from angle 0 to the given angle.
 */
public final class ArcBuilder {

    /** Corners per cross section: inner bottom, outer bottom, outer top, inner top. */
    public static final int SIDES = 4;

    private ArcBuilder() {
    }

    /**
     * @param angle the swept angle in radians
     * @param innerRadius the radius of the inner side
     * @param outerRadius the radius of the outer side
     * @param step the largest angle between two cross sections
     * @param thickness the height of the cross section
     */
    public static ArcResult compute(float angle, float innerRadius, float outerRadius, float step, float thickness) {
        ArcResult r = new ArcResult();
        // At least one segment, so a zero or tiny angle still gives two cross sections. Example:
        // angle π/2 with step 0.5 gives ceil(3.14) = 4 rows, each about 0.393 rad apart.
        int rows = Math.max(1, (int) Math.ceil(angle / step));
        float delta = angle / rows;
        float half = thickness / 2f;
        r.rows = rows;
        // One cross section more than rows, since both ends need one: 4 rows give 20 corners.
        r.points = new Point3fExt[(rows + 1) * SIDES];
        r.normals = new Vector3fExt[(rows + 1) * SIDES];
        for (int i = 0; i <= rows; i++) {
            float a = i * delta;
            float c = (float) Math.cos(a);
            float s = (float) Math.sin(a);
            int k = i * SIDES;
            r.points[k] = new Point3fExt(innerRadius * c, innerRadius * s, -half);
            r.points[k + 1] = new Point3fExt(outerRadius * c, outerRadius * s, -half);
            r.points[k + 2] = new Point3fExt(outerRadius * c, outerRadius * s, half);
            r.points[k + 3] = new Point3fExt(innerRadius * c, innerRadius * s, half);
            // The side normals are radial, inward for the inner corners and outward for the outer
            // ones, so the top and bottom faces are shaded as if they were curved.
            r.normals[k] = new Vector3fExt(-c, -s, 0f);
            r.normals[k + 1] = new Vector3fExt(c, s, 0f);
            r.normals[k + 2] = new Vector3fExt(c, s, 0f);
            r.normals[k + 3] = new Vector3fExt(-c, -s, 0f);
        }
        r.centerDistance = (innerRadius + outerRadius) / 2f;
        r.radius = (outerRadius - innerRadius) / 2f;
        r.centerFace1 = new Point3fExt(r.centerDistance, 0f, 0f);
        // The start face looks back along −y, against the sweep.
        r.normalFace1 = new Vector3fExt(0f, -1f, 0f);
        float ce = (float) Math.cos(angle);
        float se = (float) Math.sin(angle);
        r.centerFace2 = new Point3fExt(r.centerDistance * ce, r.centerDistance * se, 0f);
        // The end face normal is the tangent at the end angle, pointing on along the sweep, so it
        // also faces out.
        r.normalFace2 = new Vector3fExt(-se, ce, 0f);
        r.elementCountU = rows;
        r.elementCountV = SIDES;
        return r;
    }
}
