/*
 * Wraps one polygon face of a mesh and picks a concrete surface for it from the vertex count: a
 * Triangle for three, a SplitTriangle or QuadSurface for four depending on planarity, and a
 * RasterZone for more. Nearly all query, statistics and sampling calls forward straight to that
 * delegate, so the chosen surface decides every answer. On top of it the class adds a
 * bounding-sphere cutoff for distance queries, layer layout through a camera box, collider
 * creation, and point rendering into a vertex sink.
 */
package unnamed;

import annotations.NonNull;
import app.layer.FilterLayer;
import geometry.Matrix4dExt;
import geometry.Point3dExt;
import geometry.Vector3dExt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.jogamp.vecmath.Matrix4d;

public class DelegatingShape implements DataSource, ZoneSurface {

    public static boolean enabled = true;
    /**
     * Chosen once in the constructor and never reassigned; it stays null when the face has fewer
     * than three vertices.
     */
    private ZoneSurface delegate;
    protected Set<Node4> elements;
    /**
     * Set only when the face has at least three vertices, as a new list of the face's vertex
     * indices in their original order.
     */
    public List<Integer> sourceIndices;
    private int index;

    public int getIndex() {
        return this.index;
    }

    /**
     * The index is stored before the vertex-count check, so getIndex works even for faces that get
     * no delegate.
     */
    public DelegatingShape(@NonNull IndexLists sh, @NonNull Mesh mesh, int index) {
        this.index = index;
        // A null vertex list counts as zero vertices, so it takes the same early return as a face
        // with one or two.
        int numPoints = sh.vertexIndices != null ? sh.vertexIndices.size() : 0;
        if(numPoints < 3) {
            // fewer than three vertices do not form a polygon
            return;
        }
        sourceIndices = new ArrayList<>(sh.vertexIndices);
        if(numPoints == 3) {
            Point3dExt a = mesh.vertices[sh.vertexIndices.get(0)];
            Point3dExt b = mesh.vertices[sh.vertexIndices.get(1)];
            Point3dExt c = mesh.vertices[sh.vertexIndices.get(2)];
            this.delegate = new Triangle(a,b,c);
            return;
        }
        if(numPoints == 4) {
            Point3dExt a = mesh.vertices[sh.vertexIndices.get(0)];
            Point3dExt b = mesh.vertices[sh.vertexIndices.get(1)];
            Point3dExt c = mesh.vertices[sh.vertexIndices.get(2)];
            Point3dExt d = mesh.vertices[sh.vertexIndices.get(3)];
            // Four vertices within the planar tolerance become a SplitTriangle built from a, b and
            // c only, so d is not passed on; otherwise all four go to a QuadSurface.
            if(SplitTriangle.isPlanar(a, b, c, d, Settings4.planarTolerance)) {
                this.delegate = new SplitTriangle(a, b, c);
                return;
            } else {
                this.delegate = new QuadSurface(a, b, c, d);
                return;
            }
        }
        // Five or more vertices are gathered in face order and handed to a RasterZone.
        List<Point3dExt> points = new ArrayList<>();
        for(int i : sh.vertexIndices) {
            points.add(mesh.vertices[i]);
        }
        this.delegate = new RasterZone(points, false);
    }

    @Override
    public LineState createItem(Point3dExt p, Vector3dExt pointEyeToWorld,
                                double planeDistance) {
        // The delegate's buildItem takes an extra boolean, which is always false here.
        return this.delegate.buildItem(p, pointEyeToWorld, false, planeDistance);
    }

    @Override
    public boolean containsPoint(double x, double y, double z) {
        return this.delegate.containsPoint(x, y, z);
    }

    @Override
    public void forEachSample(@NonNull Consumer<Point3dExt> task, float scale) {
        this.delegate.forEachSample(task, scale);
    }

    @Override
    public Material2 getMaterial() {
        return this.delegate.getMaterial();
    }

    @Override
    public BoundingBox2 getSecondarySource() {
        return this.delegate.getSecondarySource();
    }

    @Override
    public boolean hasData() {
        return this.delegate.hasData();
    }

    @Override
    public boolean contains(double x, double y) {
        return this.delegate.contains(x, y);
    }

    @Override
    public double valueAt(double i, double j) {
        return this.delegate.valueAt(i, j);
    }

    @Override
    public boolean isUsable() {
        return this.delegate.isUsable();
    }

    @Override
    public int getCount() {
        return this.delegate.getCount();
    }

    @Override
    public float readLevel(int index) {
        return this.delegate.readLevel(index);
    }

    @Override
    public float readMin(int index) {
        return this.delegate.readMin(index);
    }

    @Override
    public float readMax(int index) {
        return this.delegate.readMax(index);
    }

    @Override
    public float readMean(int index) {
        return this.delegate.readMean(index);
    }

    @Override
    public float readDeviation(int index) {
        return this.delegate.readDeviation(index);
    }

    @Override
    public float getMinimum() {
        return this.delegate.getMinimum();
    }

    @Override
    public float getMaximum() {
        return this.delegate.getMaximum();
    }

    @Override
    public float getMedian() {
        return this.delegate.getMedian();
    }

    @Override
    public float getSum() {
        return this.delegate.getSum();
    }

    @Override
    public List<Integer> getIndices() {
        return this.delegate.getIndices();
    }

    /**
     * Returns positive infinity when there is no data, or when a cheap lower bound already exceeds
     * the cutoff; otherwise it returns the delegate's exact distance.
     */
    public double estimateDistance(double x, double y, double z, double cutoff) {
        if(!hasData())
            return Double.POSITIVE_INFINITY;
        // early-out when a lower bound on the distance already exceeds the cutoff
        if(cutoff != Double.POSITIVE_INFINITY) {
            BoundingBox2 bbox = getSecondarySource();
            Point3dExt center = bbox.getCenter();
            // underestimate always <= actual distance
            double underEstimate = Geometry2.distance(center.x, center.y, center.z, x, y, z) - bbox.getRadius();
            if (underEstimate > cutoff) return Double.POSITIVE_INFINITY;
        }
        return this.delegate.distanceTo(x, y, z);
    }

    /**
     * Returns null when there is no data; otherwise it builds one camera layer over the shape and
     * returns collectLayers' items keyed by settings store.
     */
    public Map<AbstractSettingsStore, List<Item>> layout(Material3 clip, double margin, List<AbstractSettingsStore> layers, int zone, Matrix4d transform,  Map<TileNode, TileNode> xref) {
        if(!this.hasData()) return null;
        // A null transform means a scale of 1, and CoordTransform.combine receives that null as
        // is.
        double zoomFactor = transform != null ? transform.getScale() : 1.0;
        Matrix4dExt cellTransform = getMaterial().getTransform();
        Matrix4dExt combinedTransform = CoordTransform.combine(transform, cellTransform);
        Material2 m = new Material2(combinedTransform);
        // The four values are the delegate's getMinimum, getMaximum, getMedian and getSum scaled
        // by zoomFactor; for example, zoom 2 with a minimum of 1 gives a topLevel of 2, which
        // becomes 2 - margin in the camera box.
        double topLevel = zoomFactor * getMinimum(), bottomLevel = zoomFactor * getMaximum();
        double eastEdge = zoomFactor * getMedian(), northEdge = zoomFactor * getSum();
        List<Binding2> cameraLayers = new ArrayList<>();
        Camera camera = Camera.create(m, clip,
                topLevel - margin, bottomLevel - margin, -margin,
                eastEdge + margin, northEdge + margin, margin,
                "", 0,
                false, false,
                false, false,
                false);
        cameraLayers.add(new FilterLayer(camera));
        Map<AbstractSettingsStore, List<Item>> triangleMap = LayerRenderer.collectLayers(cameraLayers,
                layers, null, zone, false, 0, null,
                0, RouteNodeFactory::new, xref);
        return triangleMap;
    }

    /**
     * Wraps the single layer in a list, runs layout, and returns only that layer's entry; it
     * returns null when there is no data or layout gives null.
     */
    public List<Item> layoutOne(Material3 clip, double margin, AbstractSettingsStore layer, int zone, Matrix4d transform, Map<TileNode, TileNode> xref) {
        if(!this.hasData()) return null;
        List<AbstractSettingsStore> layers = new ArrayList<>();
        layers.add(layer);
        Map<AbstractSettingsStore, List<Item>> triangleMap =
                layout(clip, margin, layers, zone, transform, xref);
        if(triangleMap == null) {
            return null;
        }
        return triangleMap == null ? null : triangleMap.get(layer);
    }

    /** The matrix as a Matrix4dExt (a copy), or null. */
    private static Matrix4dExt toMatrixExt(Matrix4d m) {
        if (m == null) {
            return null;
        }
        Matrix4dExt copy = new Matrix4dExt();
        copy.set(m);
        return copy;
    }

    private boolean active = true;

    /** Whether the shape takes part in the index's work. */
    public boolean isActive() {
        // The flag alone is not enough: a shape without data is inactive even after
        // setActive(true).
        return active && hasData();
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** Whether the point lies on the positive side of the shape's plane. */
    public boolean sideOf(double x, double y, double z) {
        // The answer comes from containsPoint, so it is whatever the delegate reports for that
        // point.
        return containsPoint(x, y, z);
    }

    public LineState getLineState(Point3dExt p) {
        return hasData() ? this.delegate.lineStateAt(p) : null;
    }

    /**
     * Returns null unless a delegate exists with data; toLocal is converted to a Matrix4dExt copy,
     * and highCutoff is narrowed to float.
     */
    public SurfaceGrid createCollider(List<Item> loaded, Matrix4d toLocal,
                                      double refRms, double highCutoff) {
        if(this.delegate != null && hasData()) {
            SurfaceGrid surface = new SurfaceGrid(loaded, this.delegate, toMatrixExt(toLocal), refRms, (float) highCutoff);
            // The grid is smoothed before it is returned, so callers receive it already smoothed.
            surface.smoothGrid();
            return surface;
        }
        return null;
    }

    public void render(@NonNull ColoredVertexSink ui, Matrix4dExt xform, int drawStyle) {
        if (!hasData()) {
            return;
        }
        // The normal is transformed once, outside the per-sample lambda, and every emitted vertex
        // shares that encoded normal.
        Vector3dExt normal = this.getMaterial().getNormal();
        Vector3dExt xnormal = new Vector3dExt(normal);
        if (xform != null) {
            xform.transform(xnormal);
        }
        Consumer<Point3dExt> sink = (projectedPoint -> {
            // Works on a new Point3dExt built from each sample, so the transform is applied to
            // that object rather than to the sample handed in.
            Point3dExt pt = new Point3dExt(projectedPoint);
            if (xform != null) {
                xform.transform(pt);
            }
            LineState out = new ColoredVertex();
            out.setPosition((float) pt.x, (float) pt.y, (float) pt.z, drawStyle);
            out.setNormal(NormalMapEncoder.encodeDirection(xnormal.x, xnormal.y, xnormal.z, 10));
            ui.addPoint(out);
        });
        // The sample density follows the sink's own scale.
        forEachSample(sink, (float) ui.getScale());
    }

    @Override
    public Set<Node4> getTags() {
        return this.elements;
    }

    @Override
    public BoundingBox2 getPrimarySource() {
        // Primary and secondary sources are the same box.
        return getSecondarySource();
    }

    @NonNull
    @Override
    public FocusInfo getMetadata() {
        return FocusInfo.MESH_FACE;
    }

    @NonNull
    @Override
    public String getDisplayName() {
        return "";
    }

    @Override
    public long getTimestamp() {
        // Always -1.
        return -1;
    }
}
