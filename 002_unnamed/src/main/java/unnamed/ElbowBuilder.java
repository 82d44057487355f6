package unnamed;

import geometry.Normal;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Vector3fExt;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the geometry of pipe elbows: arcs about the z axis, starting on the x axis.
 */
public final class ElbowBuilder {

    private ElbowBuilder() {
    }

    /**
     * The centre line of an elbow: points on the arc at the mean of the inner and outer radius.
     * @param angle the angle of the arc in radians
     * @param innerRadius inner radius of the elbow
     * @param outerRadius outer radius of the elbow
     * @param stepAngle largest angle between two points
     * @return the points from angle 0 to the full angle, both included
     */
    public static List<Point3fExt> buildSpine(float angle, float innerRadius, float outerRadius, float stepAngle) {
        // Example: inner 2 and outer 4 give a spine radius of 3.
        float radius = 0.5f * (innerRadius + outerRadius);
        // At least one step, so even a zero angle yields two points. Example: angle pi/2 and
        // stepAngle pi/8 give 4 steps and 5 points. A negative angle runs clockwise with the same
        // count.
        int steps = Math.max(1, (int) Math.ceil(Math.abs(angle) / stepAngle));
        List<Point3fExt> points = new ArrayList<>(steps + 1);
        for (int i = 0; i <= steps; i++) {
            double a = angle * i / (double) steps;
            points.add(new Point3fExt((float) (radius * Math.cos(a)), (float) (radius * Math.sin(a)), 0f));
        }
        return points;
    }

    /**
     * The geometry of an elbow: a tube of circular section bent about the z axis, from the x axis (angle 0) to the
     * given angle. The tube's centre line lies at the mean of the inner and outer radius, its radius is half their
     * difference.
     * @param angle the angle of the arc in radians
     * @param innerRadius radius of the inner side of the bend
     * @param outerRadius radius of the outer side of the bend
     * @param profileCount number of points around the tube's section (at least 3)
     * @param stepAngle largest angle between two sections along the arc
     */
    public static Elbow build(float angle, float innerRadius, float outerRadius, int profileCount, float stepAngle) {
        return new Elbow(angle, innerRadius, outerRadius, Math.max(3, profileCount), stepAngle);
    }

    /** The sections of an elbow, its end faces, the moments of its section, and its mesh. */
    public static final class Elbow {
        public final float tubeRadius;
        public final float centerDistance;
        /** Number of segments along the arc and around the section. */
        public final int countU;
        public final int countV;
        /** Centre and outward normal of the face at angle 0, and of the face at the full angle. */
        public final Point3fExt centerFace1;
        public final Vector3fExt normalFace1;
        public final Point3fExt centerFace2;
        public final Vector3fExt normalFace2;
        /** Second moment of area and polar moment of the tube's section. */
        public final float inertiaI;
        public final float inertiaJ;
        /** The points of the sections, section after section along the arc, countV points each. */
        public final List<Point3fExt> vertices;
        private final List<Vector3fExt> normals;

        private Elbow(float angle, float innerRadius, float outerRadius, int profileCount, float stepAngle) {
            // Half the difference, taken absolute so the radii may come in either order. Example:
            // inner 2 and outer 4 give a tube radius of 1 about a centre line at 3.
            tubeRadius = 0.5f * Math.abs(outerRadius - innerRadius);
            centerDistance = 0.5f * (innerRadius + outerRadius);
            // Same count as buildSpine, except the step is kept at or above 1e-6, so a zero step
            // still yields a finite count.
            countU = Math.max(1, (int) Math.ceil(Math.abs(angle) / Math.max(1e-6f, stepAngle)));
            countV = profileCount;
            double cosA = Math.cos(angle);
            double sinA = Math.sin(angle);
            centerFace1 = new Point3fExt(centerDistance, 0f, 0f);
            // At angle 0 the arc runs toward +y, so the first face looks out along -y. The last
            // face's normal is the arc's tangent (-sin, cos) at the full angle.
            normalFace1 = new Vector3fExt(0f, -1f, 0f);
            centerFace2 = new Point3fExt((float) (centerDistance * cosA), (float) (centerDistance * sinA), 0f);
            normalFace2 = new Vector3fExt((float) -sinA, (float) cosA, 0f);
            double r4 = Math.pow(tubeRadius, 4);
            inertiaI = (float) (Math.PI * r4 / 4.0);
            inertiaJ = (float) (Math.PI * r4 / 2.0);
            // Sections run from 0 to countU inclusive, so there are countU + 1 of them. Vertex (i,
            // j) sits at index i * countV + j.
            vertices = new ArrayList<>((countU + 1) * countV);
            normals = new ArrayList<>((countU + 1) * countV);
            for (int i = 0; i <= countU; i++) {
                double theta = angle * i / (double) countU;
                double ct = Math.cos(theta);
                double st = Math.sin(theta);
                for (int j = 0; j < countV; j++) {
                    // No point repeats phi = 2 pi; the ring is closed by the index wrap in
                    // triangles.
                    double phi = 2.0 * Math.PI * j / countV;
                    double cp = Math.cos(phi);
                    double sp = Math.sin(phi);
                    // phi 0 lies on the outer side of the bend, phi pi on the inner side.
                    double ring = centerDistance + tubeRadius * cp;
                    vertices.add(new Point3fExt((float) (ring * ct), (float) (ring * st), (float) (tubeRadius * sp)));
                    // Already unit length, since cos^2 phi (cos^2 theta + sin^2 theta) + sin^2 phi
                    // = 1.
                    normals.add(new Vector3fExt((float) (cp * ct), (float) (cp * st), (float) sp));
                }
            }
        }

        /**
         * The faces of the elbow as triangles, three point indices each (into {@link #vertices}, then the two face
         * centres at index vertices.size() and vertices.size() + 1 when closed).
         */
        public List<int[]> triangles(boolean closed) {
            List<int[]> triangles = new ArrayList<>();
            for (int i = 0; i < countU; i++) {
                for (int j = 0; j < countV; j++) {
                    int a = i * countV + j;
                    // Wraps to j = 0 after the last point of the ring, closing the seam.
                    int b = i * countV + (j + 1) % countV;
                    int c = (i + 1) * countV + (j + 1) % countV;
                    int d = (i + 1) * countV + j;
                    // Two triangles per quad, both wound the same way: countU * countV * 2 in all
                    // before the end caps.
                    triangles.add(new int[] { a, d, c });
                    triangles.add(new int[] { a, c, b });
                }
            }
            if (closed) {
                // These indices hold only if the centres are appended in this order, first face
                // then last, as points and pointNormals do.
                int start = vertices.size();
                int end = start + 1;
                // First index of the last section.
                int last = countU * countV;
                for (int j = 0; j < countV; j++) {
                    int next = (j + 1) % countV;
                    triangles.add(new int[] { start, j, next });
                    // Wound in the opposite order to the first cap, since the two caps face
                    // opposite ways along the arc.
                    triangles.add(new int[] { end, last + next, last + j });
                }
            }
            return triangles;
        }

        /** The points the triangles of {@link #triangles(boolean)} index: the section points, then the face centres. */
        public List<Point3fExt> points(boolean closed) {
            List<Point3fExt> points = new ArrayList<>(vertices);
            if (closed) {
                // Copies, so the mesh points can change without moving the elbow's face centres.
                points.add(new Point3fExt(centerFace1));
                points.add(new Point3fExt(centerFace2));
            }
            return points;
        }

        /** The normal at each point of {@link #points(boolean)}: the tube's surface normal, the faces' normals. */
        public List<Vector3fExt> pointNormals(boolean closed) {
            // The rim points of the caps reuse the tube's surface normals; only the two centres
            // carry the face normals.
            List<Vector3fExt> list = new ArrayList<>(normals);
            if (closed) {
                list.add(new Vector3fExt(normalFace1));
                list.add(new Vector3fExt(normalFace2));
            }
            return list;
        }

        /** The elbow as a mesh of one group of triangles, with the end faces when closed. */
        public Mesh toMesh(boolean closed) {
            List<Point3fExt> points = points(closed);
            List<Vector3fExt> pointNormals = pointNormals(closed);
            Mesh mesh = new Mesh(null);
            mesh.vertices = new Point3dExt[points.size()];
            mesh.normals = new Normal[points.size()];
            for (int k = 0; k < points.size(); k++) {
                mesh.vertices[k] = new Point3dExt(points.get(k));
                Vector3fExt n = pointNormals.get(k);
                mesh.normals[k] = new Normal(n.x, n.y, n.z);
            }
            Ids group = new Ids("elbow");
            group.setSmooth(true);
            for (int[] t : triangles(closed)) {
                IndexLists face = new IndexLists();
                face.vertexIndices = new ArrayList<>(List.of(t[0], t[1], t[2]));
                // Normals share the vertex indices, one normal per point.
                face.normalIndices = new ArrayList<>(List.of(t[0], t[1], t[2]));
                group.add(face);
            }
            mesh.groups.add(group);
            mesh.build();
            return mesh;
        }
    }
}
