/*
 * Turns a face with a thickness and an x offset into a Beam, and separately offers a deprecated
 * helper that builds a closed prism mesh around the y axis from circle points. In build, the
 * face's transform carries a local segment along z, from -thickness/2 to +thickness/2, and a local
 * x vector of length offsetX into place. The beam runs between the two transformed points, and
 * half the transformed vector's length is passed as its width. Failures are logged, not thrown.
 */
package unnamed;

import geometry.Normal;
import geometry.Point3;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Vector3dExt;
import geometry.Vector3fExt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jogamp.vecmath.Tuple3f;

public class PrismShape extends Face {

    /**
     * Filled once by the static initializer: index 1 is the type name given to the superclass, and
     * index 0 is the message logged when build fails.
     */
    private static final String[] lookupStrings;

    /**
     * Extent along local z; build replaces zero with 1.0E-6 so the beam is built from two distinct
     * local points.
     */
    public double thickness;
    /**
     * Local x length; half its transformed length becomes the beam's width argument.
     */
    public double offsetX;

    public PrismShape(MultiValueStore multiValueStore) {
        super(lookupStrings[1], multiValueStore);
    }

    /**
     * Example with an identity transform, thickness 2 and offsetX 4: the endpoints are (0,0,-1)
     * and (0,0,1) and the width argument is 2. Any exception after the Beam exists is logged and
     * that beam is still returned; if the constructor throws, null is returned.
     */
    @Override
    protected Item5 build(final boolean createModel, final AppContext2 context, final Material3 material, final boolean dispose, final boolean flag) {
        Beam beam = null;
        try {
            beam = new Beam(context, material);
            try {
                if (this.thickness == 0.0) {
                    this.thickness = 1.0E-6;
                }
            } catch (Exception ex) {
                // passThrough returns the same exception, so this rethrow reaches the outer catch
                // and is logged there.
                throw passThrough(ex);
            }
            final Vector3dExt widthVector = new Vector3dExt(this.offsetX, 0.0, 0.0);
            this.transform.transform(widthVector);
            final Point3dExt bottom = new Point3dExt(0.0, 0.0, -this.thickness / 2.0);
            this.transform.transform(bottom);
            final Point3dExt top = new Point3dExt(0.0, 0.0, this.thickness / 2.0);
            this.transform.transform(top);
            beam.setEndpoints(bottom, top, 0.5 * widthVector.length());
            // Geometry is refreshed only when dispose is set.
            if (dispose) {
                beam.refreshGeometry();
            }
        } catch (Exception ex2) {
            Log.logger.error(PrismShape.lookupStrings[0]);
        }
        return beam;
    }

    private static Exception passThrough(final Exception ex) {
        return ex;
    }

    @Deprecated
    public static Mesh createPrism(final float radius, final float height, final int segments, final boolean[] caps) {
        final List<Point3> circle = CircleTables.createPoints(segments);
        final ArrayList<Point3fExt> bottomPoints = new ArrayList<Point3fExt>();
        final ArrayList<Point3fExt> topPoints = new ArrayList<Point3fExt>();
        for (final Point3 point3 : circle) {
            // Unit-circle x and y become mesh x and z, so the prism's axis is y and its rings sit
            // at ±height/2.
            bottomPoints.add(new Point3fExt(radius * point3.x, -0.5f * height, radius * point3.y));
            topPoints.add(new Point3fExt(radius * point3.x, 0.5f * height, radius * point3.y));
        }
        final Point3fExt bottomCenter = new Point3fExt(0.0f, -0.5f * height, 0.0f);
        final Normal[] normals = new Normal[segments + 2];
        int normalIndex = 0;
        final Iterator<Point3fExt> iterator = bottomPoints.iterator();
        while (iterator.hasNext()) {
            normals[normalIndex] = VectorMath.crossNormal(bottomCenter, iterator.next());
            ++normalIndex;
        }
        normals[segments] = new Normal(0.0f, 1.0f, 0.0f);
        normals[segments + 1] = new Normal(0.0f, -1.0f, 0.0f);
        final Point3dExt[] vertices = new Point3dExt[segments * 2];
        for (int i = 0; i < segments; ++i) {
            vertices[i] = new Point3dExt((Tuple3f) topPoints.get(i));
            vertices[segments + i] = new Point3dExt((Tuple3f) bottomPoints.get(i));
        }
        final Mesh mesh = new Mesh(null);
        mesh.vertices = vertices;
        mesh.normals = normals;
        mesh.groups = new ArrayList<Ids>();
        final Ids ids = new Ids("");
        mesh.groups.add(ids);
        // side quads
        for (int j = 0; j < segments; ++j) {
            final IndexLists indexLists = new IndexLists();
            ids.addFace(indexLists);
            indexLists.addVertexIndex(j);
            indexLists.addNormalIndex(j);
            indexLists.addVertexIndex((j + 1) % segments);
            indexLists.addNormalIndex((j + 1) % segments);
            indexLists.addVertexIndex(segments + (j + 1) % segments);
            indexLists.addNormalIndex((j + 1) % segments);
            indexLists.addVertexIndex(segments + j);
            indexLists.addNormalIndex(j);
        }
        boolean b;
        // With caps null both caps are drawn; otherwise caps[0] controls the bottom cap and
        // caps[1] the top.
        if (caps != null) {
            b = caps[0];
        } else {
            b = true;
        }
        boolean b2;
        if (caps != null) {
            b2 = caps[1];
        } else {
            b2 = true;
        }
        if (b) {
            final IndexLists indexLists2 = new IndexLists();
            ids.addFace(indexLists2);
            for (int k = 0; k < segments; ++k) {
                // The bottom cap walks the bottom ring in order and uses the downward normal.
                indexLists2.addVertexIndex(segments + k);
                indexLists2.addNormalIndex(segments + 1);
            }
        }
        if (b2) {
            final IndexLists indexLists3 = new IndexLists();
            ids.addFace(indexLists3);
            for (int l = 0; l < segments; ++l) {
                // The top cap walks the top ring in reverse, giving it the opposite winding to the
                // bottom cap, and uses the upward normal.
                indexLists3.addVertexIndex(segments - 1 - l);
                indexLists3.addNormalIndex(segments);
            }
        }
        mesh.build();
        return mesh;
    }

    static {
        // Decodes the packed lookup strings: one source of length-prefixed chunks
        final String[] strings = new String[2];
        int count = 0;
        String source = "";
        int sourceLength = ""
                .length();
        char chunkLength = '4';
        int position = -1;
        while (true) {
            ++position;
            final char[] chars = source.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 47;
                        break;
                    case 1:
                        mask = 54;
                        break;
                    case 2:
                        mask = 80;
                        break;
                    case 3:
                        mask = 125;
                        break;
                    case 4:
                        mask = 37;
                        break;
                    case 5:
                        mask = 106;
                        break;
                    default:
                        mask = 25;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (28 ^ mask));
                ++index;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            if ((position += chunkLength) < sourceLength) {
                chunkLength = source.charAt(position);
                continue;
            }
            break;
        }
        lookupStrings = strings;
    }
}
