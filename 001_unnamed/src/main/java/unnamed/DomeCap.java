/*
 * Builds a spherical cap standing on the plane z = 0, with its apex on the z axis at the given
 * height. The constructor derives the sphere radius and centre, samples rings of points with
 * outward sphere normals, and adds an apex point and a base centre point. getGeometry turns these
 * into a Java 3D IndexedTriangleArray that is built once and reused. buildGroup emits the same
 * triangles as a new Mesh on each call, using the same indexing: ring vr, column vs at vr *
 * segments + vs, apex at rings * segments, base centre right after.
 */
package unnamed;

import geometry.Normal;
import geometry.Point3dExt;
import geometry.Point3fExt;

import java.util.ArrayList;
import java.util.List;

import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.IndexedTriangleArray;

public class DomeCap
{
    /**
     * getCoords and getNormals hand out the live arrays, so edits made through them before this
     * first build are picked up.
     */
    public Geometry getGeometry()
    {
        if(cachedGeometry == null)
        {
            cachedGeometry = buildGeometry();
        }
        return cachedGeometry;
    }

    public Normal[] getNormals()
    {
        return normals;
    }

    public Point3fExt[] getCoords()
    {
        return coords;
    }

    public int getVertexCount()
    {
        return vertexCount;
    }

    public int getTriangleCount()
    {
        return triangleCount;
    }


    /** distance from the base plane of the cap down to the center of the sphere */
    public float getZOffset()
    {
        return zOffset;
    }

    public float getSphereRadius()
    {
        return sphereRadius;
    }

    public float getHalfWidth()
    {
        return halfWidth;
    }


    private Normal[] normals;
    private Point3fExt[] coords;
    private int vertexCount;
    /** triangle count */
    private int triangleCount;
    /**
     * Both counts are bytes, so the constructor's casts keep only the low eight bits of values
     * above 127.
     */
    private byte rings;
    private byte segments;
    private float halfWidth;
    private float height;
    private float sphereRadius;
    private float zOffset;
    /**
     * Null until it is built by getGeometry, or by the constructor when buildGeometry is true.
     */
    private Geometry cachedGeometry;

    public DomeCap(float halfWidth, float height, int segments, boolean buildGeometry)
    {
        this.segments = (byte)segments;
        this.rings = (byte)(segments * 0.5);
        this.halfWidth = halfWidth;
        this.height = height;
        // R is the radius of the sphere through the rim at z = 0 and the apex at z = height, from
        // halfWidth² + (R - height)² = R². A halfWidth of 3 and height of 1 give R = 5 and zOffset
        // = 4.
        sphereRadius = (halfWidth * halfWidth + height * height) / (2f * height);
        double zOffset = sphereRadius - height;
        this.zOffset = (float)zOffset;
        double sphereTheta = height / (sphereRadius * 2f);
        // The ring count is segments scaled by height / (2R), never fewer than 5. Height 1, R 5
        // and 16 segments give (byte)1.6 = 1, which is raised to 5.
        rings = (byte)(this.segments * sphereTheta);
        if(rings < 5)
        {
            rings = 5;
        }
        // Ring points plus apex and base centre slots; 5 rings of 16 give 82.
        coords = new Point3fExt[rings * this.segments + 1 + 1];
        normals = new Normal[rings * this.segments + 1 + 1];

        for(int vr = 0; vr < rings; vr++)
        {
            // Rings rise from the base in steps of height / rings, so the highest ring sits one
            // step below the apex.
            float z = vr * height / rings;
            // Radius of the sphere's horizontal section at this height; with R 5 and zOffset 4, z
            // = 0 gives sqrt(25 - 16) = 3, the half-width.
            double radius = Math.sqrt(sphereRadius * sphereRadius - (z + zOffset) * (z + zOffset));
            List<Point3fExt> circlePoints = CircleTables.pointsOnCircle(
                    new Point3fExt(0, 0, z),
                    VectorMath.unitZ(),
                    radius,
                    this.segments);
            for(int vs = 0; vs < this.segments; vs++)
            {
                Point3fExt p = circlePoints.get(vs);
                coords[vr * this.segments + vs] = p;
                // the sphere's center lies at z = -zOffset
                normals[vr * this.segments + vs] = new Normal(p.x, p.y, p.z + this.zOffset);
                // Normalising the offset from the sphere centre gives the outward normal at this
                // point.
                normals[vr * this.segments + vs].normalize();
            }
        }

        // top dome point
        coords[rings * this.segments] = new Point3fExt(0, 0, height);
        // dome base center
        coords[rings * this.segments + 1] = new Point3fExt(0, 0, 0);


        normals[rings * this.segments] = VectorMath.unitZ(); // direction to dome top point
        normals[rings * this.segments + 1] = new Normal(0, 0, -1); // direction away from dome base


        // Each of the rings - 1 bands gives two triangles per column. One fan of segments
        // triangles closes the apex and another closes the base: 4 * 16 * 2 + 16 + 16 = 160 for 5
        // rings of 16.
        triangleCount = (rings - 1) * this.segments * 2 + this.segments + this.segments;
        this.vertexCount = coords.length;
        if(buildGeometry)
        {
            cachedGeometry = buildGeometry();
        }
    }

    private Geometry buildGeometry()
    {
        if(coords == null)
        {
            return null;
        }
        int triangleCount = this.triangleCount;
        // The loops below fill exactly this many indices: 6 per band column plus 3 per fan
        // triangle.
        int indexCount = 3 * triangleCount;
        IndexedTriangleArray tArr = new IndexedTriangleArray(
                coords.length,
                GeometryArray.COORDINATES | GeometryArray.NORMALS,
                indexCount);
        tArr.setCoordinates(0, coords);
        // Coordinates and normals share index positions, so each point takes the normal stored
        // beside it, except in the base fan.
        tArr.setNormals(0, normals);
        int index = 0;
        for(int vr = 0; vr < rings - 1; vr++)
        {
            for(int vs = 0; vs < segments; vs++)
            {
                // Each band column is a quad split into (vr, vs), (vr, vs + 1), (vr + 1, vs) and
                // (vr, vs + 1), (vr + 1, vs + 1), (vr + 1, vs). (vs + 1) % segments closes the
                // ring, joining column 15 to column 0 with 16 segments, while vs % segments leaves
                // vs as it is.
                tArr.setCoordinateIndex(index, vr * segments + vs % segments);
                tArr.setNormalIndex(index, vr * segments + vs % segments);
                index++;

                tArr.setCoordinateIndex(index, vr * segments + (vs + 1) % segments);
                tArr.setNormalIndex(index, vr * segments + (vs + 1) % segments);
                index++;

                tArr.setCoordinateIndex(index, (vr + 1) * segments + vs % segments);
                tArr.setNormalIndex(index, (vr + 1) * segments + vs % segments);
                index++;

                tArr.setCoordinateIndex(index, vr * segments + (vs + 1) % segments);
                tArr.setNormalIndex(index, vr * segments + (vs + 1) % segments);
                index++;

                tArr.setCoordinateIndex(index, (vr + 1) * segments + (vs + 1) % segments);
                tArr.setNormalIndex(index, (vr + 1) * segments + (vs + 1) % segments);
                index++;

                tArr.setCoordinateIndex(index, (vr + 1) * segments + vs % segments);
                tArr.setNormalIndex(index, (vr + 1) * segments + vs % segments);
                index++;
            }
        }

        // top cap
        for(int vs = 0; vs < segments; vs++)
        {
            // Apex fan over the highest ring, which is ring rings - 1.
            tArr.setCoordinateIndex(index, rings * segments);
            tArr.setNormalIndex(index, rings * segments);
            index++;
            tArr.setCoordinateIndex(index, (rings - 1) * segments + vs);
            tArr.setNormalIndex(index, (rings - 1) * segments + vs);
            index++;
            tArr.setCoordinateIndex(index, (rings - 1) * segments + (vs + 1) % segments);
            tArr.setNormalIndex(index, (rings - 1) * segments + (vs + 1) % segments);
            index++;
        }
        for(int vs = 0; vs < segments; vs++)
        {
            // Base disc: the rim of ring 0 is taken in the opposite order to the apex fan, so it
            // winds the other way. Every corner uses the downward base normal rather than the
            // rim's sphere normals, so the bottom shades flat.
            tArr.setCoordinateIndex(index, rings * segments + 1);
            tArr.setNormalIndex(index, rings * segments + 1);
            index++;
            tArr.setCoordinateIndex(index, (vs + 1) % segments);
            tArr.setNormalIndex(index, rings * segments + 1);
            index++;
            tArr.setCoordinateIndex(index, vs);
            tArr.setNormalIndex(index, rings * segments + 1);
            index++;
        }
        return tArr;
    }

    public Mesh buildGroup()
    {
        if(coords == null)
        {
            return null;
        }
        Mesh mesh = new Mesh(null);
        mesh.points = new Point3dExt[coords.length];
        for(int p = 0; p < coords.length; p++)
        {
            mesh.points[p] = new Point3dExt(coords[p]);
        }
        // mesh.normals refers to this cap's own normals array.
        mesh.normals = normals;
        mesh.shapes = new ArrayList<Shape3>();
        Shape3 shape = new Shape3("");
        mesh.shapes.add(shape);
        for(int vr = 0; vr < rings - 1; vr++)
        {
            for(int vs = 0; vs < segments; vs++)
            {
                // Each triangle is its own IndexedShape inside the one Shape3, in the same vertex
                // order as buildGeometry, with the texture-index slot holding the matching normal
                // index.
                IndexedShape face = new IndexedShape();
                shape.addItem(face);
                // bottom band of dome, as envisioned while lying on the side of the dome
                // bottom triangle of quad
                face.addVertexIndex(vr * segments + vs % segments);
                face.addTexIndex(vr * segments + vs % segments);
                face.addVertexIndex(vr * segments + (vs + 1) % segments);
                face.addTexIndex(vr * segments + (vs + 1) % segments);
                face.addVertexIndex((vr + 1) * segments + vs % segments);
                face.addTexIndex((vr + 1) * segments + vs % segments);
                // top triangle of quad
                face = new IndexedShape();
                shape.addItem(face);

                face.addVertexIndex(vr * segments + (vs + 1) % segments);
                face.addTexIndex(vr * segments + (vs + 1) % segments);
                face.addVertexIndex((vr + 1) * segments + (vs + 1) % segments);
                face.addTexIndex((vr + 1) * segments + (vs + 1) % segments);
                face.addVertexIndex((vr + 1) * segments + vs % segments);
                face.addTexIndex((vr + 1) * segments + vs % segments);
            }
        }

        // top cap
        for(int vs = 0; vs < segments; vs++)
        {
            IndexedShape face = new IndexedShape();
            shape.addItem(face);
            face.addVertexIndex(rings * segments);
            face.addTexIndex(rings * segments);
            face.addVertexIndex((rings - 1) * segments + vs);
            face.addTexIndex((rings - 1) * segments + vs);
            face.addVertexIndex((rings - 1) * segments + (vs + 1) % segments);
            face.addTexIndex((rings - 1) * segments + (vs + 1) % segments);
        }
        // As in buildGeometry, the base fan takes the rim in reverse order and gives every corner
        // the base normal index.
        for(int vs = 0; vs < segments; vs++)
        {
            IndexedShape face = new IndexedShape();
            shape.addItem(face);
            // dome bottom disc has normal ({0,0,-1})
            face.addVertexIndex(rings * segments + 1);
            face.addTexIndex(rings * segments + 1);
            face.addVertexIndex((vs + 1) % segments);
            face.addTexIndex(rings * segments + 1);
            face.addVertexIndex(vs);
            face.addTexIndex(rings * segments + 1);
        }
        mesh.finish();
        return mesh;
    }
}
