/*
 * Checks that an elliptic disc is built as 24 rim points 15 degrees apart, then a centre point,
 * joined as a fan of 24 triangles with one normal along z. A division count of zero gives no rim
 * points.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import geometry.Point3dExt;

import java.util.List;

import org.junit.jupiter.api.Test;

class CircleGeometryTest {

    private static void assertPoint(double x, double y, double z, Point3dExt p) {
        assertEquals(x, p.x, 1e-6);
        assertEquals(y, p.y, 1e-6);
        assertEquals(z, p.z, 1e-6);
    }

    @Test
    void anEllipticDiscIsBuiltAsAFanOfTrianglesAroundItsCentre() {
        // Radius 2 along x and 1 along y.
        Mesh disc = CircleGeometry.circleShape(2.0, 1.0);

        // 24 rim points 15 degrees apart from (2, 0), then the centre
        assertEquals(25, disc.points.length);
        assertPoint(2, 0, 0, disc.points[0]);
        // Point 6 is 6 * 15 = 90 degrees round, so (0, 1).
        assertPoint(0, 1, 0, disc.points[6]);
        assertPoint(-2, 0, 0, disc.points[12]);
        assertPoint(2 * Math.cos(Math.PI / 12), Math.sin(Math.PI / 12), 0, disc.points[1]);
        assertPoint(0, 0, 0, disc.points[24]);

        assertEquals(1, disc.shapes.size());
        List<IndexedShape> faces = disc.shapes.get(0).items;
        assertEquals(24, faces.size());
        // Triangle i joins rim points i and i + 1 with the centre at index 24.
        assertEquals(List.of(0, 1, 24), faces.get(0).vertexIndices);
        // the last triangle closes the fan back to rim point 0
        assertEquals(List.of(23, 0, 24), faces.get(23).vertexIndices);
        // The disc lies in the xy plane, so its normal points along +z.
        assertEquals(1.0, disc.normals[0].z, 0.0);

        // no divisions: no rim points
        assertTrue(CircleGeometry.circlePoints(1.0, 1.0, 0).isEmpty());
    }
}
