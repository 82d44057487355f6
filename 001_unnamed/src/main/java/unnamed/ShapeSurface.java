/*
 * Builds a Contour for one mesh face and passes almost every Contour and SceneNode call on to it.
 * The constructor picks the contour from the vertex count: three points, four planar points, four
 * non-planar points, or more. Faces with fewer than three vertices leave the contour and indices
 * unset. distanceTo, the tessellate methods, createEdge, createTrail and emitFaces check isReady
 * and return infinity, null or nothing when it is false. The marker from RuntimeState decides
 * whether construction stops at the first contour it picks or goes on to the later ones.
 */
package unnamed;

import app.effect.IsolationNode;
import e.d_2;
import geometry.Matrix4;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Vector3Ext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.jogamp.vecmath.Matrix4d;

/**
 * Describes a 3d surface built from one face of a mesh
 * <p>
 * Triangles, quads (planar or not) and larger polygons each get a matching
 * contour, to which the surface calls are passed on.
 *
 * @see Contour
 * @see PlaneSurface
 * @see PolylineContour
 */
public class ShapeSurface implements SceneNode, Contour {


    public static boolean enabled = true;
    /**
     * Set only by the constructor; all overridden Contour methods forward to it.
     */
    private Contour delegate;


    /**
     * Returned by getPorts as it is; nothing in this class assigns it.
     */
    protected Set<BaseNode2> listeners;

    private int index;

    public int getIndex() {
        return index;
    }


    /**
     * Copy of the face's vertex indices; null when the face has fewer than three vertices.
     */
    public List<Integer> indices;

    public ShapeSurface(@d_2 IndexedShape shape, @d_2 Mesh mesh, int index) {
        String marker = RuntimeState.marker();
        this.index = index;


        // A missing vertex list counts as zero vertices, so such a face is skipped like one with
        // one or two vertices.
        int vertCount = shape.vertexIndices != null ? shape.vertexIndices.size() : 0;

        if (vertCount < 3) {
            return;
        }
        indices = new ArrayList<>(shape.vertexIndices);

        // without a marker each case falls through to the next one
        Point3dExt p1,p2,p3,p4;
        // With a null marker a triangle reaches the general case below, and its contour is rebuilt
        // there from the same three points.
        if (vertCount == 3) {
            p1 = mesh.points[shape.vertexIndices.get(0)];
            p2 = mesh.points[shape.vertexIndices.get(1)];
            p3 = mesh.points[shape.vertexIndices.get(2)];

            delegate = new PolylineContour(List.of(new Point3fExt(p1), new Point3fExt(p2), new Point3fExt(p3)), false);
            if (marker != null) {
                return;
            }

        }
        if (vertCount == 4) {
            p1 = mesh.points[shape.vertexIndices.get(0)];
            p2 = mesh.points[shape.vertexIndices.get(1)];
            p3 = mesh.points[shape.vertexIndices.get(2)];
            p4 = mesh.points[shape.vertexIndices.get(3)];

            // Four points within Tolerances.PLANAR get a plane through the first three points;
            // otherwise they get a four-point polyline.
            if (PlaneSurface.isPlanar(p1,p2,p3,p4, Tolerances.PLANAR)) {

                delegate = new PlaneSurface(p1,p2,p3);
                if (marker != null) {
                    return;
                }
            }

            delegate = new PolylineContour(List.of(new Point3fExt(p1), new Point3fExt(p2), new Point3fExt(p3), new Point3fExt(p4)), false);
            if (marker != null) {
                return;
            }
        }

        // Reached for five or more vertices, or for any face when the marker is null. A planar
        // quad with a null marker therefore ends with this polyline in place of its PlaneSurface.
        List<Point3fExt> positions = new ArrayList<>();

        for (int i : shape.vertexIndices) {
            positions.add(new Point3fExt(mesh.points[i]));
        }

        delegate = new PolylineContour(positions, false);

    }


    /**
     * This and the overrides that follow, up to getVertexOrder, pass the call to the delegate
     * unchanged.
     */
    @Override
    public boolean isOnPositiveSide(double x, double y, double z) {
        return delegate.isOnPositiveSide(x,y,z);
    }

    @Override
    public void sampleGrid(@d_2 Consumer<Point3dExt> consumer, float minDistance) {
        delegate.sampleGrid(consumer, minDistance);
    }

    @Override
    public Projector getSurface() {
        return delegate.getSurface();
    }

    @Override
    public BoundingBox2 getBox() {
        return delegate.getBox();
    }

    @Override
    public boolean isReady() {
        return delegate.isReady();
    }

    @Override
    public boolean containsPoint(double x, double y) {
        return delegate.containsPoint(x,y);
    }

    @Override
    public double planarDistance(double x, double y) {
        return delegate.planarDistance(x,y);
    }

    @Override
    public boolean isClosed() {
        return delegate.isClosed();
    }

    @Override
    public int getVertexCount() {
        return delegate.getVertexCount();
    }

    @Override
    public float getVertexX(int index) {
        return delegate.getVertexX(index);
    }

    @Override
    public float getVertexY(int index) {
        return delegate.getVertexY(index);
    }

    @Override
    public float getEdgeDirX(int index) {
        return delegate.getEdgeDirX(index);
    }

    @Override
    public float getEdgeDirY(int index) {
        return delegate.getEdgeDirY(index);
    }

    @Override
    public float getEdgeLength(int index) {
        return delegate.getEdgeLength(index);
    }

    @Override
    public float getMinX() {
        return delegate.getMinX();
    }

    @Override
    public float getMinY() {
        return delegate.getMinY();
    }

    @Override
    public float getMaxX() {
        return delegate.getMaxX();
    }

    @Override
    public float getMaxY() {
        return delegate.getMaxY();
    }

    @Override
    public List<Integer> getVertexOrder() {
        return delegate.getVertexOrder();
    }

    /*
     * @param maxDistance    furthest distance from a point to contribute or otherwise stop searching
     */
    public double distanceTo(double x, double y, double z, double maxDistance) {

        // Returns infinity when no contour is ready, so an unready face is never the nearest one.
        if (!isReady()) {
            return Double.POSITIVE_INFINITY;
        }

        // The distance from the box centre minus the box extent is a lower bound for any point in
        // the box. With the centre 10 away and extent 3 the bound is 7, so a maxDistance of 5
        // returns infinity at once. An infinite maxDistance skips this check.
        if (maxDistance != Double.POSITIVE_INFINITY) {
            BoundingBox2 bounds = getBox();
            Point3dExt p = bounds.getCenter();
            double delta = VectorMath.distance(p.x, p.y, p.z, x,y,z) - bounds.getExtent();
            if (delta > maxDistance ) {
                return Double.POSITIVE_INFINITY;
            }
        }


        return delegate.distanceToSurface(x, y, z);

    }

    /*
     * tessellate the face groups for each port.  Returns null if the surface is not ready
     */
    public Map<AbstractStore, List<PositionedColor>> tessellate(Geometry2 geometry, double tolerance, List<AbstractStore> orderedPorts, int portCount, Matrix4 transform, Map<DataNode2, DataNode2> renderValuesCache) {

        if (!isReady()) {
            return null;
        }

        // A null transform leaves the scale at 1, so the bounds below stay in the contour's own
        // units.
        double scale = 1.0;
        if (transform != null) {
            scale = transform.getScale();
        }


        // local coordinates of the surface, combined with the passed transform
        Matrix4d transformCopy = delegate.getSurface().getMatrix();
        // The passed transform comes first in the array given to combine, and the surface's own
        // matrix second.
        transformCopy = CoordTransform.combine(new Matrix4d[]{transform, transformCopy});

        Projector surface = new Projector(transformCopy);

        // The contour's 2D extents, multiplied by the transform's scale, set the x and y range of
        // the handles below.
        double minX = scale * delegate.getMinX();
        double minY = scale * delegate.getMinY();
        double maxX = scale * delegate.getMaxX();
        double maxY = scale * delegate.getMaxY();

        List visitors = new ArrayList<>();

        String uvHandleLayerName = "";
        Handles handles = Handles.create(surface,  geometry,
                  minX - tolerance, minY - tolerance, -tolerance,   // expanded by the tolerance on every side

                  maxX + tolerance, maxY + tolerance,  tolerance,

                uvHandleLayerName, 0.0F, false, false,
                false, false, false);

        visitors.add(new IsolationNode(handles));

        // Results from the single IsolationNode visitor are grouped by port in the order of
        // orderedPorts.
        return SegmentTracer.buildResultMapOrdered(visitors, orderedPorts, null, portCount, false, 0, null, 0, AttributedVertex::new, renderValuesCache);

    }

    /*
     * similar to the above, but tessellates for a single port only
     */
    public List<PositionedColor> tessellateOne(Geometry2 geometry, double tolerance, AbstractStore port, int portIndex, Matrix4 transform, Map<DataNode2, DataNode2> renderValuesCache) {
        if (!isReady()) {
            return null;
        }

        // The single port is wrapped in a list, and portIndex is passed where tessellate expects
        // portCount.
        List<AbstractStore> ports = new ArrayList<>();
        ports.add(port);
        Map<AbstractStore, List<PositionedColor>> output = tessellate(geometry, tolerance,ports, portIndex, transform, renderValuesCache);

        if (output == null) {
            return null;
        }

        // Returns only the entry for the given port; it is null when tessellate produced nothing
        // for that port.
        return output == null ? null: output.get(port);

    }

    /**
     * Projects the passed in point onto the surface of this shape
     *
     * @param centroid   the point to project
     * @return   projected point, or null if the surface is not ready
     */
    public PrimitiveSink createEdge(Point3dExt centroid) {
        if (isReady()) {
            // Projection is done by the delegate, and the result comes back as a PrimitiveSink.
            return delegate.projectPointToSurface(centroid);
        }
        return null;
    }




    public RasterSlice createTrail(List<PositionedColor> vbuffer, Matrix4 transform, double zOffset, double surfaceOffset) {

         if (delegate != null && isReady()) {

            // The slice is built over the delegate contour, and finish is called before it is
            // returned.
            RasterSlice trail = new RasterSlice(vbuffer, delegate, transform, zOffset, (float)surfaceOffset);
            trail.finish();

            return trail;
        }
        return null;

    }




    /*
     *  draw a mesh style representation of this shape
     */
    public void emitFaces(@d_2 PointWriter dc, Matrix4 transform, int argb) {
        if (!isReady()) {
            return;
        }

        // One normal is used for the whole face and transformed once; every emitted point shares
        // its encoding.
        Vector3Ext surfaceNormal = new Vector3Ext(delegate.getSurface().getNormal());

        if (transform != null) {
            transform.transform(surfaceNormal);
        }

        // Each grid sample is copied before transforming, so the contour's own points stay
        // unchanged. The spacing is the writer's scale.
        sampleGrid(vertex -> {

            Point3dExt newVertex = new Point3dExt(vertex);
            if (transform != null) {
                transform.transform(newVertex);
            }

            PrimitiveSink v = new MutableStyle();
            v.setPositionColor((float) newVertex.x, (float) newVertex.y, (float) newVertex.z, argb);
            v.setIndex(SphereRenderer.encodeDirection(surfaceNormal.x, surfaceNormal.y, surfaceNormal.z, 10));
            dc.add(v);

        }, (float)dc.getScale());

    }






    @Override
    public Set<BaseNode2> getPorts() {
        return listeners;
    }


    @Override
    public long getTimestamp() {
        // A constant -1 for every face.
        return -1;
    }

    /*
     * A shape's bounds are its bounds
     */
    @Override
    public BoundingBox2 getMinBounds() {
        // For a face the smallest bounds and the contour's box are the same box.
        return this.getBox();
    }

    @Override
    public PrimitiveSink intersect(Point3dExt rayFrom, Vector3Ext direction, double tolerance) {
        // Hit testing is left to the delegate's traceRayHit with its flag set to false.
        return delegate.traceRayHit(rayFrom, direction, false, tolerance);
    }

    @Override
    @d_2
    public NodeOwner getOwner() {
        return FocusInfo.MESH_FACE;
    }

    @Override
    @d_2
    public String getName() {
        return "";
    }
}
