package unnamed;

import geometry.Normal;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Vector3fExt;

import java.util.ArrayList;
import java.util.List;

/**
 * The mesh of an arc-shaped bar computed by {@link ArcBuilder}: the corner points of its cross
 * sections (4 per section, section after section) with a normal per point, the centres and
 * outward normals of its two end faces, and its dimensions.
 */
public class ArcResult {

    /** The corners, {@link ArcBuilder#SIDES} per cross section, from the start angle on. */
    public Point3fExt[] points;

    /** The normal of each corner, at the same index. */
    public Vector3fExt[] normals;

    /** The number of segments between the cross sections. */
    public int rows;

    /**
     * End face centres lie at z = 0 on the centre line; normals point out of the bar.
     */
    public Point3fExt centerFace1;
    public Vector3fExt normalFace1;
    public Point3fExt centerFace2;
    public Vector3fExt normalFace2;

    /** The radius of the arc's centre line. */
    public float centerDistance;

    /** Half the radial width of the cross section. */
    public float radius;

    /** Segments along the arc. */
    public int elementCountU;

    /** Corners around the cross section. */
    public int elementCountV;

    /**
     * The bar as a mesh of one group of triangles: the sides between consecutive cross sections and, when closed,
     * the two end faces (with their own points facing out).
     */
    public Mesh build(boolean closed) {
        int sides = ArcBuilder.SIDES;
        // The cross-section corners come first, so indices i * SIDES + j stay valid for the side
        // triangles.
        List<Point3fExt> meshPoints = new ArrayList<>(java.util.Arrays.asList(points));
        List<Vector3fExt> meshNormals = new ArrayList<>(java.util.Arrays.asList(normals));
        List<int[]> triangles = new ArrayList<>();
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < sides; j++) {
                int a = i * sides + j;
                int b = i * sides + (j + 1) % sides;
                // The modulo closes the ring: corner 3 pairs with corner 0 of the same section.
                int c = (i + 1) * sides + (j + 1) % sides;
                int d = (i + 1) * sides + j;
                // Each quad between sections i and i+1 is split into two triangles that share the
                // diagonal a–c.
                triangles.add(new int[] { a, d, c });
                triangles.add(new int[] { a, c, b });
            }
        }
        if (closed) {
            int[] sections = { 0, rows };
            Vector3fExt[] faceNormals = { normalFace1, normalFace2 };
            for (int f = 0; f < 2; f++) {
                int start = meshPoints.size();
                for (int j = 0; j < sides; j++) {
                    // End faces get their own copies of the corners so they can carry the flat
                    // face normal instead of the radial side normals.
                    meshPoints.add(new Point3fExt(points[sections[f] * sides + j]));
                    meshNormals.add(new Vector3fExt(faceNormals[f]));
                }
                for (int j = 1; j + 1 < sides; j++) {
                    // A fan from the first corner gives 2 triangles for 4 corners; the end face's
                    // winding is reversed so both caps face out.
                    triangles.add(f == 0 ? new int[] { start, start + j, start + j + 1 }
                            : new int[] { start, start + j + 1, start + j });
                }
            }
        }
        Mesh mesh = new Mesh(null);
        mesh.vertices = new Point3dExt[meshPoints.size()];
        mesh.normals = new Normal[meshPoints.size()];
        for (int k = 0; k < meshPoints.size(); k++) {
            mesh.vertices[k] = new Point3dExt(meshPoints.get(k));
            Vector3fExt n = meshNormals.get(k);
            mesh.normals[k] = new Normal(n.x, n.y, n.z);
        }
        Ids group = new Ids("arc");
        for (int[] t : triangles) {
            IndexLists face = new IndexLists();
            face.vertexIndices = new ArrayList<>(List.of(t[0], t[1], t[2]));
            // There is one normal per vertex, so the normal indices equal the vertex indices.
            face.normalIndices = new ArrayList<>(List.of(t[0], t[1], t[2]));
            group.add(face);
        }
        mesh.groups.add(group);
        mesh.build();
        return mesh;
    }
}
