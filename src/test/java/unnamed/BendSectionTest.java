/*
 * Checks the mesh that BendSection.buildGroup builds, with and without caps, by its topology and
 * winding. edges counts each directed face edge, and faceNormal takes each face's normal from its
 * vertex order by Newell's method. A capped bend must be closed, with sides facing away from the
 * centre line and caps along their named normals. An open bend leaves only its end rings unpaired
 * and keeps the section's end normal.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import geometry.Normal;
import geometry.Point3dExt;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class BendSectionTest {

    /** Directed edges of all faces, "a>b" to how often it occurs. */
    private static Map<String, Integer> edges(Mesh mesh) {
        // In a closed, consistently wound mesh each directed edge occurs once, and its reverse
        // occurs once in the neighbouring face.
        Map<String, Integer> edges = new HashMap<>();
        for (IndexedShape face : mesh.shapes.get(0).getItems()) {
            List<Integer> v = face.vertexIndices;
            for (int i = 0; i < v.size(); i++) {
                edges.merge(v.get(i) + ">" + v.get((i + 1) % v.size()), 1, Integer::sum);
            }
        }
        return edges;
    }

    /** Newell normal of the face (its winding's direction). */
    private static double[] faceNormal(Mesh mesh, IndexedShape face) {
        double[] n = new double[3];
        List<Integer> v = face.vertexIndices;
        for (int i = 0; i < v.size(); i++) {
            Point3dExt a = mesh.points[v.get(i)];
            Point3dExt b = mesh.points[v.get((i + 1) % v.size())];
            n[0] += (a.y - b.y) * (a.z + b.z);
            n[1] += (a.z - b.z) * (a.x + b.x);
            n[2] += (a.x - b.x) * (a.y + b.y);
        }
        return n;
    }

    @Test
    void cappedBendIsAClosedSolidWhoseFacesAllWindOutward() {
        BendSection bend = BendFactory.createSection(1.0f, 9f, 11f, 0.3f, 2f);
        Mesh mesh = bend.buildGroup(true);

        List<IndexedShape> faces = mesh.shapes.get(0).getItems();
        // Angle 1.0 at step 0.3 gives 3 segments, so 2 caps plus 4 × 3 sides make 14 faces.
        assertEquals(2 + 4 * 3, faces.size(), "two caps and four sides per segment");
        // closed and consistently wound: every edge is walked once each way
        Map<String, Integer> edges = edges(mesh);
        for (Map.Entry<String, Integer> e : edges.entrySet()) {
            String[] ab = e.getKey().split(">");
            assertEquals(1, e.getValue(), e.getKey());
            assertEquals(1, edges.getOrDefault(ab[1] + ">" + ab[0], 0), "no twin for " + e.getKey());
        }
        for (IndexedShape face : faces.subList(2, faces.size())) {
            // a side face points away from the ring's centre line
            double[] n = faceNormal(mesh, face);
            double cx = 0, cy = 0, cz = 0;
            for (int i : face.vertexIndices) {
                cx += mesh.points[i].x / 4;
                cy += mesh.points[i].y / 4;
                cz += mesh.points[i].z / 4;
            }
            double r = Math.hypot(cx, cy);
            // The outward vector runs from the nearest point on the centre circle of radius 10, in
            // the plane z = 0, to the face's centroid of four corners.
            double[] out = {cx - cx / r * bend.centerRadius, cy - cy / r * bend.centerRadius, cz};
            assertTrue(n[0] * out[0] + n[1] * out[1] + n[2] * out[2] > 0, "side " + face.vertexIndices);
        }
        // each cap winds along the face normal it names: back at the start, forward along the arc at the end
        for (IndexedShape cap : faces.subList(0, 2)) {
            double[] n = faceNormal(mesh, cap);
            // The cap names its normal through the first entry of texIndices, which indexes
            // mesh.normals.
            Normal named = mesh.normals[cap.texIndices.get(0)];
            assertTrue(n[0] * named.x + n[1] * named.y + n[2] * named.z > 0, "cap " + cap.vertexIndices);
        }
        // The last ring holds coordinates 12 to 15.
        assertEquals(List.of(15, 14, 13, 12), faces.get(1).vertexIndices, "end cap walks the last ring backwards");
        Normal end = mesh.normals[faces.get(1).texIndices.get(0)];
        assertEquals(-Math.sin(1.0), end.x, 1e-5);
        // At angle 1.0 the arc's tangent is (-sin 1, cos 1), the direction the bend heads at its
        // end.
        assertEquals(Math.cos(1.0), end.y, 1e-5);
    }

    @Test
    void openBendLeavesBothEndRingsUnpairedAndKeepsTheSectionsEndNormal() {
        BendSection bend = BendFactory.createSection(1.0f, 9f, 11f, 0.3f, 2f);
        // Copying the normal first lets the test see whether building the mesh changed it.
        Normal endBefore = new Normal(bend.endNormal);
        Mesh mesh = bend.buildGroup(false);

        assertEquals(4 * 3, mesh.shapes.get(0).getItems().size());
        Map<String, Integer> edges = edges(mesh);
        // An edge is open when its reverse is missing from the map.
        long open = edges.keySet().stream()
                .filter(e -> !edges.containsKey(e.split(">")[1] + ">" + e.split(">")[0]))
                .count();
        assertEquals(8, open, "the four edges of the first and of the last ring");
        assertEquals(endBefore, bend.endNormal);
        // Even without caps, the mesh carries two normals beyond the section's own.
        assertEquals(bend.normals.length + 2, mesh.normals.length);
    }
}
