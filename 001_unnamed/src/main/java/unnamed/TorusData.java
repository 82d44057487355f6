/*
 * Holds the ring-major vertex data that buildTorus produces and turns it into a Mesh. toMesh
 * converts the positions, shares the per-vertex normals, appends startNormal and a negated Normal
 * built from endNormal, and emits one quad for each ring step and side. When closeEnds is set it
 * also adds two end caps. The face indices reach into the last ring, so positions and normals must
 * each hold (ringCount + 1) * sideCount entries, as buildTorus sets them.
 */
package unnamed;

import geometry.Normal;
import geometry.Point3dExt;
import geometry.Point3fExt;

import java.util.ArrayList;

public class TorusData {
    /**
     * Stored ring-major: vertex j of ring i is at index i * sideCount + j, and normals uses the
     * same slots.
     */
    public Point3fExt[] positions;
    public Normal[] normals;
    /**
     * Center and arc direction of the first ring and the last ring; toMesh uses the normals for
     * the caps.
     */
    public Point3fExt startPos;
    public Point3fExt endPos;
    public Normal startNormal;
    public Normal endNormal;
    public float tubeRadius;
    public float ringRadius;
    public int ringCount;    // number of ring slices
    public int vertexCount;
    public int indexCount;
    public int sideCount;    // vertices per ring
    /**
     * buildTorus stores the arc-scaled surface area here and the scaled volume in inertia.
     */
    public float mass;
    public float inertia;

    public Mesh toMesh(boolean closeEnds) {
        boolean test = PathGeometry.getMarker() != null;
        Mesh mesh = new Mesh(null);
        mesh.points = new Point3dExt[positions.length];
        // with a marker set, each loop runs its first pass before checking its bound
        boolean active = !test;

        int i = 0;
        while (true) {
            if (active && i >= positions.length) {
                break;
            }
            mesh.points[i] = new Point3dExt(this.positions[i]);
            ++i;
            active = true;
        }

        mesh.normals = new Normal[normals.length + 2];
        active = !test;
        i = 0;
        while (true) {
            if (active && i >= normals.length) {
                break;
            }
            mesh.normals[i] = this.normals[i];
            ++i;
            active = true;
        }

        // The cap normal slots follow the per-vertex normals. The start slot holds startNormal
        // itself; the end slot holds a new Normal built from endNormal and then negated.
        int startCapIndex = normals.length - 1 + 1;
        int endCapIndex = normals.length - 1 + 2;
        mesh.normals[startCapIndex] = this.startNormal;
        mesh.normals[endCapIndex] = new Normal(this.endNormal);
        mesh.normals[endCapIndex].negate();
        mesh.shapes = new ArrayList<Shape3>();
        Shape3 shape = new Shape3("");
        mesh.shapes.add(shape);
        int j;
        IndexedShape topFace;
        if (closeEnds) {
            topFace = new IndexedShape();
            shape.addItem(topFace);

            active = !test;
            j = 0;
            while (true) {
                if (active && j >= this.sideCount) {
                    break;
                }
                // The start cap walks ring 0 in order.
                topFace.addPointIndex(j);
                topFace.addNormalIndex(startCapIndex);
                ++j;
                active = true;
            }

            topFace = new IndexedShape();
            shape.addItem(topFace);

            active = !test;
            j = 0;
            while (true) {
                if (active && j >= this.sideCount) {
                    break;
                }
                // The end cap walks the last ring backwards, which reverses its winding: a
                // sideCount of 4 and a ringCount of 2 give 11, 10, 9, 8.
                int cap1 = this.ringCount * this.sideCount + this.sideCount - 1 - j;
                topFace.addPointIndex(cap1);
                topFace.addNormalIndex(endCapIndex);
                ++j;
                active = true;
            }
        }

        active = !test;
        i = 0;
        while (true) {
            if (active && i >= this.ringCount) {
                mesh.finish();
                return mesh;
            }

            boolean sideActive = !test;
            j = 0;
            while (true) {
                if (sideActive && j >= this.sideCount) {
                    break;
                }

                // The corners are (i+1, j), (i+1, j+1), (i, j+1) and (i, j). Because % binds
                // tighter than +, only the side index wraps: a sideCount of 4 with i 0 and j 3
                // gives 7, 4, 0, 3.
                topFace = new IndexedShape();
                shape.addItem(topFace);
                int q1 = i + 1;
                int r1 = j + 0;
                topFace.addPointIndex(q1 * this.sideCount + r1 % this.sideCount);
                q1 = i + 1;
                r1 = j + 1;
                topFace.addPointIndex(q1 * this.sideCount + r1 % this.sideCount);
                q1 = i + 0;
                r1 = j + 1;
                topFace.addPointIndex(q1 * this.sideCount + r1 % this.sideCount);
                q1 = i + 0;
                r1 = j + 0;
                topFace.addPointIndex(q1 * this.sideCount + r1 % this.sideCount);
                q1 = i + 1;
                r1 = j + 0;
                // Normal indices repeat the point indices, so each corner uses its own vertex
                // normal.
                topFace.addNormalIndex(q1 * this.sideCount + r1 % this.sideCount);
                q1 = i + 1;
                r1 = j + 1;
                topFace.addNormalIndex(q1 * this.sideCount + r1 % this.sideCount);
                q1 = i + 0;
                r1 = j + 1;
                topFace.addNormalIndex(q1 * this.sideCount + r1 % this.sideCount);
                q1 = i + 0;
                r1 = j + 0;
                topFace.addNormalIndex(q1 * this.sideCount + r1 % this.sideCount);
                ++j;
                sideActive = true;
            }

            ++i;
            active = true;
        }
    }
}
