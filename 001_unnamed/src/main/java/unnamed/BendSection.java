/*
 * Holds one swept section from BendFactory and turns it into a Mesh of quads. Points are converted
 * to Point3dExt, and the two end normals are appended after the per-corner normals. Optional end
 * caps come first, then four side quads per segment.
 */
package unnamed;

import geometry.Normal;
import geometry.Point3dExt;
import geometry.Point3fExt;

import java.util.ArrayList;

public class BendSection
{
    public Point3fExt startPoint;
    public Normal startNormal;
    public Point3fExt endPoint;
    public Normal endNormal;
    public Normal[] normals;
    public Point3fExt[] coords;
    public float centerRadius;
    public byte segments;
    public int vertexCount;
    public int indexCount;
    public float halfThickness;

    public Mesh buildGroup(boolean capped)
    {
        Mesh mesh = new Mesh(null);
        mesh.points = new Point3dExt[coords.length];
        for(int p = 0; p < coords.length; p++)
        {
            mesh.points[p] = new Point3dExt(coords[p]);
        }
        // The start normal goes at index normals.length and the negated end normal one after it,
        // for example 16 and 17 for 3 segments.
        mesh.normals = new Normal[normals.length + 2];

        for(int n = 0; n < normals.length; n++)
        {
            mesh.normals[n] = normals[n];
        }
        int startNormalIndex = normals.length - 1 + 1;
        int endNormalIndex = normals.length - 1 + 2;
        mesh.normals[startNormalIndex] = startNormal;
        mesh.normals[endNormalIndex] = new Normal(endNormal);
        // endNormal points back toward smaller angles, so it is negated to face out of the far
        // end, the way startNormal faces out of the near one.
        mesh.normals[endNormalIndex].negate();

        mesh.shapes = new ArrayList<Shape3>();
        Shape3 shape = new Shape3("");
        mesh.shapes.add(shape);
        int latitudeCount = 4;

        if(capped)
        {
            // start cap
            {
                IndexedShape capShape = new IndexedShape();
                shape.addItem(capShape);
                for(int c = 0; c < 4; c++)
                {
                    capShape.addVertexIndex(c);
                    // The texture-index slot carries indices into mesh.normals, here and in every
                    // face below.
                    capShape.addTexIndex(startNormalIndex);
                }
            }
            // end cap
            {
                IndexedShape capShape = new IndexedShape();
                shape.addItem(capShape);
                for(int c = 0; c < 4; c++)
                {
                    // The last ring is taken in reverse order so this cap winds opposite to the
                    // start cap; 3 segments give 15, 14, 13, 12.
                    capShape.addVertexIndex(segments * latitudeCount + latitudeCount - 1 - c);
                    capShape.addTexIndex(endNormalIndex);
                }
            }
        }

        for(int f = 0; f < segments; f++)
        {
            for(int v = 0; v < latitudeCount; v++)
            {
                IndexedShape sideShape = new IndexedShape();
                shape.addItem(sideShape);
                // Quad between rings f and f + 1 on side v, wrapping corner 3 back to 0: f = 0, v
                // = 3 gives 7, 4, 0, 3, and each corner keeps its own normal.
                sideShape.addVertexIndex((f + 1) * latitudeCount + (v + 0) % latitudeCount);
                sideShape.addVertexIndex((f + 1) * latitudeCount + (v + 1) % latitudeCount);
                sideShape.addVertexIndex((f + 0) * latitudeCount + (v + 1) % latitudeCount);
                sideShape.addVertexIndex((f + 0) * latitudeCount + (v + 0) % latitudeCount);

                sideShape.addTexIndex((f + 1) * latitudeCount + (v + 0) % latitudeCount);
                sideShape.addTexIndex((f + 1) * latitudeCount + (v + 1) % latitudeCount);
                sideShape.addTexIndex((f + 0) * latitudeCount + (v + 1) % latitudeCount);
                sideShape.addTexIndex((f + 0) * latitudeCount + (v + 0) % latitudeCount);
            }
        }
        mesh.finish();
        return mesh;
    }
}
