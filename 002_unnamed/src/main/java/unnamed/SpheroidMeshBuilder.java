package unnamed;

import geometry.Normal;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Vector3fExt;

import java.util.ArrayList;
import java.util.List;

import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.TriangleArray;

/**
 * Builds the geometry of a spheroid dome: the half of an ellipsoid above the x-y plane, of the given radius across
 * (x and y) and height (z), with slices points around each ring; closed, it has its base disk as well.
 */
public final class SpheroidMeshBuilder {

    private final List<Point3fExt> points = new ArrayList<>();
    private final List<Vector3fExt> normals = new ArrayList<>();
    private final List<int[]> triangles = new ArrayList<>();
    private final int surfacePointCount;

    public SpheroidMeshBuilder(float radius, float height, int slices, boolean closed) {
        // Fewer than 3 points cannot make a ring.
        int n = Math.max(3, slices);
        // For example, 16 slices give 4 rings at 0, 22.5, 45 and 67.5 degrees. The ring at 90
        // degrees is the single pole point.
        int rings = Math.max(1, n / 4);
        // the rings from the equator (ring 0) up, then the top pole
        for (int i = 0; i < rings; i++) {
            double phi = 0.5 * Math.PI * i / rings;
            for (int j = 0; j < n; j++) {
                double theta = 2.0 * Math.PI * j / n;
                float x = (float) (radius * Math.cos(phi) * Math.cos(theta));
                float y = (float) (radius * Math.cos(phi) * Math.sin(theta));
                float z = (float) (height * Math.sin(phi));
                points.add(new Point3fExt(x, y, z));
                normals.add(surfaceNormal(x, y, z, radius, height));
            }
        }
        int pole = points.size();
        points.add(new Point3fExt(0f, 0f, height));
        normals.add(new Vector3fExt(0f, 0f, 1f));
        // This is taken before the base disk is added, so getVertices and getVertexCount leave the
        // base out.
        surfacePointCount = points.size();
        for (int i = 0; i + 1 < rings; i++) {
            for (int j = 0; j < n; j++) {
                // a and b lie on ring i, and c and d on ring i + 1. The modulo joins the last
                // column back to column 0.
                int a = i * n + j;
                int b = i * n + (j + 1) % n;
                int c = (i + 1) * n + (j + 1) % n;
                int d = (i + 1) * n + j;
                triangles.add(new int[] { a, b, c });
                triangles.add(new int[] { a, c, d });
            }
        }
        // With a single ring, the fan to the pole starts from the equator itself.
        int top = (rings - 1) * n;
        for (int j = 0; j < n; j++) {
            triangles.add(new int[] { top + j, top + (j + 1) % n, pole });
        }
        if (closed) {
            // the base disk, with its own points facing down
            int start = points.size();
            for (int j = 0; j < n; j++) {
                // The equator points 0 to n - 1 are copied, not shared, so the rim gets downward
                // normals and a hard edge.
                points.add(new Point3fExt(points.get(j)));
                normals.add(new Vector3fExt(0f, 0f, -1f));
            }
            int centre = points.size();
            points.add(new Point3fExt(0f, 0f, 0f));
            normals.add(new Vector3fExt(0f, 0f, -1f));
            for (int j = 0; j < n; j++) {
                // The order centre, j + 1, j runs opposite to the dome's winding, so the disk
                // faces down.
                triangles.add(new int[] { centre, start + (j + 1) % n, start + j });
            }
        }
    }

    private static Vector3fExt surfaceNormal(float x, float y, float z, float radius, float height) {
        float r2 = radius * radius;
        float h2 = height * height;
        // This is the gradient of x²/r² + y²/r² + z²/h². A zero radius or height falls back to the
        // axis, so no division by zero occurs.
        Vector3fExt normal = new Vector3fExt(r2 > 0f ? x / r2 : 0f, r2 > 0f ? y / r2 : 0f, h2 > 0f ? z / h2 : 1f);
        if (normal.length() > 0f) {
            normal.normalize();
        } else {
            normal.set(0f, 0f, 1f);
        }
        return normal;
    }

    /** Number of points of the dome's surface (the base disk's points not counted). */
    public int getVertexCount() {
        return surfacePointCount;
    }

    public int getTriangleCount() {
        return triangles.size();
    }

    /** The points of the dome's surface. */
    public Point3fExt[] getVertices() {
        Point3fExt[] vertices = new Point3fExt[surfacePointCount];
        for (int k = 0; k < surfacePointCount; k++) {
            vertices[k] = new Point3fExt(points.get(k));
        }
        return vertices;
    }

    /** The triangles as scene-graph geometry, with their normals; null when there are none. */
    public GeometryArray getPrimary() {
        if (triangles.isEmpty()) {
            return null;
        }
        // The array is unindexed: each triangle copies its three points, 3 vertices per triangle.
        TriangleArray array = new TriangleArray(triangles.size() * 3, GeometryArray.COORDINATES | GeometryArray.NORMALS);
        int v = 0;
        for (int[] t : triangles) {
            for (int index : t) {
                array.setCoordinate(v, points.get(index));
                array.setNormal(v, normals.get(index));
                v++;
            }
        }
        return array;
    }

    /** The dome as a mesh of one smooth group of triangles. */
    public Mesh build() {
        Mesh mesh = new Mesh(null);
        mesh.vertices = new Point3dExt[points.size()];
        mesh.normals = new Normal[points.size()];
        for (int k = 0; k < points.size(); k++) {
            mesh.vertices[k] = new Point3dExt(points.get(k));
            Vector3fExt n = normals.get(k);
            mesh.normals[k] = new Normal(n.x, n.y, n.z);
        }
        Ids group = new Ids("spheroid");
        group.setSmooth(true);
        for (int[] t : triangles) {
            IndexLists face = new IndexLists();
            face.vertexIndices = new ArrayList<>(List.of(t[0], t[1], t[2]));
            // Every point has exactly one normal at the same index, so the normal indices repeat
            // the vertex indices.
            face.normalIndices = new ArrayList<>(List.of(t[0], t[1], t[2]));
            group.add(face);
        }
        mesh.groups.add(group);
        mesh.build();
        return mesh;
    }
}
