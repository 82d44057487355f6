package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import geometry.Normal;
import geometry.Point3fExt;

import java.util.List;

import org.junit.jupiter.api.Test;

class DomeCapTest {

    // getGeometry builds a Java3D array, whose classes do not initialise headless; the mesh takes the same indices.

    @Test
    void theSphereThroughTheBaseCircleAndTheApexSetsRadiusAndOffset() {
        // R = (w^2 + h^2) / 2h = (9 + 1) / 2 = 5; centre 4 below the base
        DomeCap flat = new DomeCap(3, 1, 16, false);
        assertEquals(5.0f, flat.getSphereRadius(), 1e-6f);
        assertEquals(4.0f, flat.getZOffset(), 1e-6f);
        // 16 * (1 / 10) rings is lifted to the minimum of 5: 5 rings of 16, apex and base centre
        assertEquals(5 * 16 + 2, flat.getVertexCount());
        // 5 rings make 4 bands of 16 quads with two triangles each, plus a 16-triangle fan at the
        // apex and one at the base: 160 in all.
        assertEquals(4 * 16 * 2 + 16 + 16, flat.getTriangleCount());

        // a half sphere: R = 1, no offset, 40 * (1 / 2) = 20 rings
        DomeCap half = new DomeCap(1, 1, 40, false);
        assertEquals(1.0f, half.getSphereRadius(), 1e-6f);
        assertEquals(0.0f, half.getZOffset(), 0f);
        assertEquals(20 * 40 + 2, half.getVertexCount());
        // 19 bands of 40 quads give 1520 triangles. The two fans of 40 add 80.
        assertEquals(19 * 40 * 2 + 80, half.getTriangleCount());
    }

    @Test
    void ringVerticesLieOnTheSphereWithOutwardUnitNormals() {
        DomeCap dome = new DomeCap(3, 1, 16, false);
        Point3fExt[] coords = dome.getCoords();
        Normal[] normals = dome.getNormals();
        // All vertices except the last two (apex, then base centre) belong to rings of 16.
        int rings = (coords.length - 2) / 16;
        for (int i = 0; i < rings * 16; i++) {
            Point3fExt p = coords[i];
            // The sphere's centre is 4 below the base, at z = -4.
            double fromCentre = Math.sqrt(p.x * p.x + p.y * p.y + (p.z + 4) * (p.z + 4));
            assertEquals(5.0, fromCentre, 1e-4, "vertex " + i);
            assertEquals(1.0, normals[i].length(), 1e-5);
            // An outward unit normal is (p - centre) / R, with R = 5.
            assertEquals(p.x / 5.0, normals[i].x, 1e-4);
            assertEquals((p.z + 4) / 5.0, normals[i].z, 1e-4);
        }
        // ring 0 is the base circle (radius 3 at z = 0); ring k sits at k / rings of the height
        assertEquals(3.0, Math.hypot(coords[5].x, coords[5].y), 1e-4);
        assertEquals(0.0f, coords[5].z, 0f);
        // Index 2 * 16 + 3 lies in ring 2 of 5, at 2/5 of the height 1.
        assertEquals(2.0f / 5, coords[2 * 16 + 3].z, 1e-6f);

        Point3fExt apex = coords[rings * 16];
        Point3fExt base = coords[rings * 16 + 1];
        assertEquals(1.0f, apex.z, 0f);
        assertEquals(0.0f, base.z, 0f);
        assertEquals(1.0f, normals[rings * 16].z, 0f);
        // The base centre's normal points straight down.
        assertEquals(-1.0f, normals[rings * 16 + 1].z, 0f);
    }

    @Test
    void theMeshHasOneTrianglePerCountedTriangleAndFansCloseTheTopAndBottom() {
        DomeCap dome = new DomeCap(3, 1, 16, false);
        Mesh mesh = dome.buildGroup();
        Shape3 shape = mesh.shapes.get(0);
        assertEquals(dome.getTriangleCount(), shape.getItems().size());
        assertEquals(dome.getVertexCount(), mesh.points.length);

        // the first quad of the first band: 0, 1, 16 and 1, 17, 16
        assertEquals(List.of(0, 1, 16), shape.getItems().get(0).vertexIndices);
        assertEquals(List.of(1, 17, 16), shape.getItems().get(1).vertexIndices);
        // the last band quad wraps round to the ring's first vertex
        int lastBand = 4 * 16 * 2 - 1;
        // The last band joins ring 3 (48..63) to ring 4 (64..79). Its last triangle closes back to
        // index 48 and 64.
        assertEquals(List.of(48, 64, 79), shape.getItems().get(lastBand).vertexIndices);
        // apex fan then base fan, the base wound the other way
        assertEquals(List.of(80, 64, 65), shape.getItems().get(lastBand + 1).vertexIndices);
        assertEquals(List.of(81, 1, 0), shape.getItems().get(lastBand + 17).vertexIndices);
    }
}
