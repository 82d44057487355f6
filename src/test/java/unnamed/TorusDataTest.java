package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import geometry.Normal;
import geometry.Point3fExt;

import java.util.List;

import org.junit.jupiter.api.Test;

class TorusDataTest {

    /** Two slices of four sides: three rings of four vertices, numbered ring by ring. */
    private static TorusData twoSlices() {
        TorusData t = new TorusData();
        t.ringCount = 2;
        t.sideCount = 4;
        // 12 = (2 + 1) rings × 4 sides.
        t.positions = new Point3fExt[12];
        t.normals = new Normal[12];
        for (int i = 0; i < 12; i++) {
            t.positions[i] = new Point3fExt(i, 0, 0);
            t.normals[i] = new Normal(0, 1, 0);
        }
        t.startNormal = new Normal(0, 0, 1);
        t.endNormal = new Normal(1, 0, 0);
        return t;
    }

    @Test
    void quadsJoinEachRingToTheNextAndWrapRoundTheTube() {
        TorusData t = twoSlices();
        Mesh mesh = t.toMesh(false);
        List<IndexedShape> faces = mesh.shapes.get(0).getItems();
        assertEquals(2 * 4, faces.size());
        assertEquals(12, mesh.points.length);
        assertEquals(5.0, mesh.points[5].x, 0.0);

        // Slice 0, side 0: ring 1's vertices 4 and 5, then ring 0's 1 and 0. Normal indices match
        // the vertex indices.
        assertEquals(List.of(4, 5, 1, 0), faces.get(0).vertexIndices);
        assertEquals(List.of(4, 5, 1, 0), faces.get(0).normalIndices);
        // the last side of a slice closes on the slice's first vertex
        assertEquals(List.of(7, 4, 0, 3), faces.get(3).vertexIndices);
        // The last face: slice 1, side 3, closing ring 2 (8 to 11) on ring 1.
        assertEquals(List.of(11, 8, 4, 7), faces.get(7).vertexIndices);
    }

    @Test
    void endCapsCloseTheFirstAndLastRingsFacingOppositeWays() {
        TorusData t = twoSlices();
        Mesh mesh = t.toMesh(true);
        List<IndexedShape> faces = mesh.shapes.get(0).getItems();
        // The two caps come first, ahead of the eight quads.
        assertEquals(2 + 2 * 4, faces.size());

        // The start cap runs ring 0 forward. The end cap runs ring 2 backward, so the two face
        // opposite ways.
        assertEquals(List.of(0, 1, 2, 3), faces.get(0).vertexIndices);
        // Cap normals are appended after the 12 vertex normals: 12 for the start, 13 for the end.
        assertEquals(List.of(12, 12, 12, 12), faces.get(0).normalIndices);
        assertEquals(List.of(11, 10, 9, 8), faces.get(1).vertexIndices);
        assertEquals(List.of(13, 13, 13, 13), faces.get(1).normalIndices);

        // start cap takes the start normal, end cap the end normal turned round; the field keeps its value
        assertEquals(14, mesh.normals.length);
        // The mesh holds the start normal object itself, not a copy.
        assertSame(t.startNormal, mesh.normals[12]);
        assertEquals(-1.0f, mesh.normals[13].x, 0f);
        // The end cap got a new reversed normal; the field still has x = 1.
        assertEquals(1.0f, t.endNormal.x, 0f);
    }
}
