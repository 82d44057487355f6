/*
 * Checks how a capsule shape of n sides puts its vertices, upper ring first then lower ring, and
 * how toMesh splits each side into two triangles and closes each cap with one triangle wound the
 * opposite way. Cap normals come from the normalized axes. Each cap can be left out with a
 * two-flag array. create() changes a process-wide marker, so each test saves it first and restores
 * it afterwards.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import geometry.Normal;
import geometry.Point3dExt;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CapsuleShapeTest {

    /**
     * The marker seen before each test, put back after it.
     */
    private int[] savedMarker;

    @BeforeEach
    void saveMarker() {
        savedMarker = PathGeometry.getMarker();
    }

    @AfterEach
    void restoreMarker() {
        // create() sets the process-wide marker; put back what other tests see
        PathGeometry.setMarker(savedMarker);
    }

    /** A three-sided shape with tilted caps. */
    private static CapsuleShape prism() {
        // The last argument gives 3 sides, so 3 upper and 3 lower vertices.
        return CapsuleShape.create(2f, 2f, 4f, 4f, 2f, 0.2f, 0.1f, 0.3f, 0.1f, 3);
    }

    private static List<Integer> points(IndexedShape face) {
        return face.vertexIndices;
    }

    @Test
    void sidesAreSplitIntoTwoTrianglesEachAndTheCapsWindOppositeWays() {
        CapsuleShape shape = prism();
        assertEquals(6, shape.vertices.length);
        assertEquals(List.of(shape.vertices[0].x, shape.vertices[3].x),
                List.of(shape.topCapPoint.x, shape.bottomCapPoint.x), "upper side first, then lower side");

        Mesh mesh = shape.toMesh(null);
        assertEquals(6, mesh.points.length);
        // Mesh points keep the shape's vertex order.
        assertEquals(shape.vertices[4].x, mesh.points[4].x, 1e-6);

        List<IndexedShape> faces = mesh.shapes.get(0).getItems();
        // 3 sides of two triangles each, then one triangle for each cap.
        assertEquals(3 * 2 + 2, faces.size());
        // Side 0 pairs lower vertices 3 and 4 with upper vertices 0 and 1.
        assertEquals(List.of(3, 4, 0), points(faces.get(0)));
        assertEquals(List.of(4, 1, 0), points(faces.get(1)));
        // the last side wraps round to the first vertices
        assertEquals(List.of(5, 3, 2), points(faces.get(4)));
        assertEquals(List.of(3, 0, 2), points(faces.get(5)));
        assertEquals(List.of(0, 0, 2), faces.get(5).normalIndices);

        // Cap normals sit after the 3 side normals: index 3 for the upper cap, 4 for the lower.
        assertEquals(List.of(0, 1, 2), points(faces.get(6)), "upper cap");
        assertEquals(List.of(3, 3, 3), faces.get(6).normalIndices);
        assertEquals(List.of(5, 4, 3), points(faces.get(7)), "lower cap, reversed");
        assertEquals(List.of(4, 4, 4), faces.get(7).normalIndices);
    }

    @Test
    void capNormalsFollowTheAxesAndEachCapCanBeLeftOut() {
        CapsuleShape shape = prism();
        Mesh mesh = shape.toMesh(new boolean[] { false, true }); // [SIDE_LOWER, SIDE_UPPER]

        // Both cap normals are kept even when one cap is left out: 3 side normals plus 2.
        assertEquals(3 + 2, mesh.normals.length);
        Normal up = new Normal(shape.axisB);
        up.normalize();
        // The upper cap's normal is axisB normalized, and the lower cap's is axisA normalized.
        assertEquals(up, mesh.normals[3]);
        Normal down = new Normal(shape.axisA);
        down.normalize();
        assertEquals(down, mesh.normals[4]);

        List<IndexedShape> faces = mesh.shapes.get(0).getItems();
        // 6 side triangles plus the one upper cap.
        assertEquals(7, faces.size());
        assertEquals(List.of(0, 1, 2), points(faces.get(6)));

        // With neither cap only the 6 side triangles remain.
        assertEquals(6, shape.toMesh(new boolean[] { false, false }).shapes.get(0).getItems().size());
    }

    @Test
    void anUntiltedShapeHasFlatCapsAroundItsCorners() {
        // All tilts zero and 4 sides, so each cap is a flat square ring.
        CapsuleShape shape = CapsuleShape.create(2f, 2f, 4f, 4f, 2f, 0f, 0f, 0f, 0f, 4);
        // upper side: radius 0.5 * mass around the max corner (2, 2, 1), from angle 0
        assertEquals(3f, shape.vertices[0].x, 1e-5);
        assertEquals(2f, shape.vertices[0].y, 1e-5);
        assertEquals(1f, shape.vertices[0].z, 1e-5);
        // Vertex 1 is a quarter turn on from vertex 0, so y = 2 + 1.
        assertEquals(3f, shape.vertices[1].y, 1e-5);
        // lower side: radius 0.5 * friction around the min corner (-2, -2, -1)
        assertEquals(-1f, shape.vertices[4].x, 1e-5);
        assertEquals(-1f, shape.vertices[4].z, 1e-5);
    }
}
