package unnamed;

import cadex.ModelData_Point;
import cadex.ModelData_PolyRepresentation;
import cadex.ModelData_Transformation;

import java.util.List;

/**
 * The triangle mesh of a part of a CAD model, as the CAD import writes it: its points, placed by the part's
 * transformation, and its triangles (three point indices each).
 */
public class PartMesh extends Item5 implements ModelItem {

    /** Code of the mesh in the scene files (see {@link LayerFactory}). */
    public static final int TYPE_CODE = 3460;

    /**
     * Empty arrays, not null, so the counts, computeGeometry and write work on an empty mesh.
     */
    private float[] points = new float[0];
    private int[] triangles = new int[0];

    /** An empty mesh, to be read from a scene file (see {@link #read}). */
    public PartMesh() {
    }

    /** The mesh of the polygonal representation, its points placed by the transformation (none: as they are). */
    public PartMesh(ModelData_PolyRepresentation poly, ModelData_Transformation transformation) {
        List<ModelData_Point> source = poly.Points();
        points = new float[source.size() * 3];
        // The maxima start at -Double.MAX_VALUE, not Double.MIN_VALUE, which is the smallest
        // positive value; the first point sets every bound.
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, minZ = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
        for (int i = 0; i < source.size(); i++) {
            ModelData_Point p = source.get(i);
            double[] xyz = {p.X(), p.Y(), p.Z()};
            if (transformation != null) {
                double[] placed = new double[3];
                for (int r = 0; r < 3; r++) {
                    // Uses rows 0 to 2 of the transformation, with column 3 as translation: an
                    // identity with translation (1, 2, 3) moves (0, 0, 0) to (1, 2, 3). Row 3 is
                    // never read.
                    placed[r] = transformation.Value(r, 0) * xyz[0] + transformation.Value(r, 1) * xyz[1]
                            + transformation.Value(r, 2) * xyz[2] + transformation.Value(r, 3);
                }
                xyz = placed;
            }
            // Points are stored as float while the bounds come from the doubles, so they can
            // differ slightly.
            points[3 * i] = (float) xyz[0];
            points[3 * i + 1] = (float) xyz[1];
            points[3 * i + 2] = (float) xyz[2];
            minX = Math.min(minX, xyz[0]);
            minY = Math.min(minY, xyz[1]);
            minZ = Math.min(minZ, xyz[2]);
            maxX = Math.max(maxX, xyz[0]);
            maxY = Math.max(maxY, xyz[1]);
            maxZ = Math.max(maxZ, xyz[2]);
        }
        List<int[]> source3 = poly.Triangles();
        triangles = new int[source3.size() * 3];
        for (int i = 0; i < source3.size(); i++) {
            // Each triangle gives its first three indices; an array shorter than three throws.
            System.arraycopy(source3.get(i), 0, triangles, 3 * i, 3);
        }
        // Without points the bounds are left as they were.
        if (source.size() > 0) {
            localBounds = new BoundingBox2(minX, minY, minZ, maxX, maxY, maxZ);
        }
    }

    /** The mesh of the points (x, y, z each) and the triangles (three point indices each) as given. */
    public PartMesh(float[] points, int[] triangles) {
        this.points = points;
        this.triangles = triangles;
    }

    public int getPointCount() {
        return points.length / 3;
    }

    public int getTriangleCount() {
        return triangles.length / 3;
    }

    @Override
    public int getTypeCode() {
        return TYPE_CODE;
    }

    /** The box of the mesh: the box around its points (empty without points). */
    @Override
    public void computeGeometry() {
        super.computeGeometry();
        // A trailing partial point, when the length is not a multiple of 3, is ignored.
        if (points.length >= 3) {
            BoundingBox2 box = new BoundingBox2(points[0], points[1], points[2], points[0], points[1], points[2]);
            for (int i = 3; i + 2 < points.length; i += 3) {
                box.include(points[i], points[i + 1], points[i + 2]);
            }
            localBounds = box;
        }
    }

    /** Reads what {@link #write} wrote: the object's record, then the points and the triangles; false if it can't. */
    @Override
    public boolean read(java.io.DataInputStream dis, String folderName, String fileName) {
        // The base record comes first in the stream, as write puts it there; the two orders must
        // match.
        if (!super.read(dis, folderName, fileName)) {
            return false;
        }
        try {
            int pointCount = dis.readInt();
            // A negative count ends the read before anything is allocated.
            if (pointCount < 0) {
                return false;
            }
            float[] readPoints = new float[pointCount * 3];
            for (int i = 0; i < readPoints.length; i++) {
                readPoints[i] = dis.readFloat();
            }
            int triangleCount = dis.readInt();
            if (triangleCount < 0) {
                return false;
            }
            int[] readTriangles = new int[triangleCount * 3];
            for (int i = 0; i < readTriangles.length; i++) {
                readTriangles[i] = dis.readInt();
            }
            // Points and triangles are replaced only after both arrays are read in full; a failed
            // read leaves them unchanged.
            points = readPoints;
            triangles = readTriangles;
        } catch (java.io.IOException e) {
            Log.LOGGER.debug(Log.stackTrace(e));
            return false;
        }
        // Bounds are not stored in the file, so they are computed again from the points.
        computeGeometry();
        return true;
    }

    /** Writes the object's record (see Item5), then its points and its triangles. */
    @Override
    public void write(ExportOptions3 options) {
        super.write(options);
        java.io.DataOutputStream out = options.getOutput();
        // Without an output stream no mesh data is written.
        if (out == null) {
            return;
        }
        try {
            // Counts are of points and triangles, not values: 4 points write 4, then 12 floats.
            // read multiplies by 3 to match.
            out.writeInt(getPointCount());
            for (float v : points) {
                out.writeFloat(v);
            }
            out.writeInt(getTriangleCount());
            for (int index : triangles) {
                out.writeInt(index);
            }
        } catch (java.io.IOException e) {
            Log.LOGGER.error(Log.stackTrace(e));
        }
    }
}
