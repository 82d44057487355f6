package unnamed;

import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Transform;
import geometry.Vector3dExt;

import java.util.ArrayList;
import java.util.List;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

/**
 * A shape of the scene given by the vertices of a polygon or a polyline, kept in model units: a line of two points, a
 * rectangle of a frame's plane (see {@link #setExtent}), or any outline. The boolean argument of the point getters
 * asks for model units (true) or world units scaled by the shape's scale (false).
 */
public class AbstractPolygon extends Item5 {

    /** The plane the outline lies in; null while the outline has none. */
    protected Material2 plane;
    /** The outline lies in one plane. */
    protected boolean planar;
    /** The outline is a rectangle of its plane. */
    protected boolean rectangle;
    /** The outline is closed (a polygon), else open (a polyline). */
    protected boolean closed;
    /** The surface inside the outline is drawn. */
    protected boolean surfaceEnabled;
    /** The outline itself is drawn. */
    protected boolean outlineEnabled;
    /** The shape has no height: it is its outline only. */
    protected boolean flat = true;
    /** Opacity of the drawn surface, from 0 (invisible) to 1 (opaque). */
    protected float opacity = 1f;
    /** The frame of the outline: offset, transform and its inverse. */
    protected Transform frameOffset = new Transform();
    protected Transform frameTransform = new Transform();
    protected Transform inverseFrameTransform = new Transform();

    /** The outline as a plane polygon, in model units; null while it spans no plane. */
    protected PolygonModel basePolygon;
    /** The vertices of the outline with their named values (see {@link VertexAttributeTable}). */
    protected VertexAttributeTable editTable = new VertexAttributeTable();

    /**
     * The vertices in model units; the getters hand out copies, so the outline changes only
     * through setPoints.
     */
    private final List<Point3fExt> points = new ArrayList<>();
    private final List<Contour> holes = new ArrayList<>();
    private int selectedVertex = -1;

    public AbstractPolygon() {
    }

    public AbstractPolygon(AppContext2 context, Material3 material) {
        super(context, material);
    }

    /** Replaces the vertices by the given points (3D tuples of floats or doubles), in model units. */
    public void setPoints(List<?> vertices) {
        setPoints(vertices, getInnerContours(), true);
    }

    /**
     * Makes the shape the rectangle of sizeU by sizeV centred on the frame's origin, along the frame's first and
     * second axes; the frame becomes the shape's plane.
     */
    public void setExtent(Material2 frame, double sizeU, double sizeV) {
        // Half sizes, so the origin is the centre: sizeU 4 by sizeV 2 gives corners at u = ±2, v =
        // ±1.
        double u = 0.5 * sizeU;
        double v = 0.5 * sizeV;
        // The corners go round in order, so side 0 runs along u with length sizeU and side 1 along
        // v with length sizeV, as getWidth and getDepth read them.
        List<Point3dExt> corners = new ArrayList<>(4);
        corners.add(frame.pointAt(-u, -v, 0.0));
        corners.add(frame.pointAt(u, -v, 0.0));
        corners.add(frame.pointAt(u, v, 0.0));
        corners.add(frame.pointAt(-u, v, 0.0));
        // The flags are set before setPoints rebuilds; rebuildBase may still replace plane by the
        // plane fitted to the corners.
        plane = frame;
        planar = true;
        rectangle = true;
        closed = true;
        setPoints(corners);
    }

    public int getPointCount() {
        return points.size();
    }

    public int getVertexCount() {
        return points.size();
    }

    /** The vertex of the index, in model units (model) or world units. */
    public Point3fExt getPoint(int index, boolean model) {
        // A new point, so scaling it for world units leaves the stored vertex as it is.
        Point3fExt p = new Point3fExt(points.get(index));
        if (!model) {
            p.scale(getScale());
        }
        return p;
    }

    /** Copies of the vertices, in their order, in model units (model) or world units. */
    public List<Point3fExt> getPoints(boolean model) {
        List<Point3fExt> list = new ArrayList<>(points.size());
        for (int i = 0; i < points.size(); i++) {
            list.add(getPoint(i, model));
        }
        return list;
    }

    /** The shape is a line: an open outline of two points. */
    public boolean isLinear() {
        return !closed && points.size() == 2;
    }

    /** The shape is a line whose two points differ, so that it has a direction. */
    public boolean hasDirection() {
        // Exact comparison: points that differ only by rounding still give a direction.
        return isLinear() && !points.get(0).equals(points.get(1));
    }

    /** The unit direction from the line's first point to its second; null when the shape has no direction. */
    public Vector3dExt getDirection() {
        if (!hasDirection()) {
            return null;
        }
        Point3fExt a = points.get(0);
        Point3fExt b = points.get(1);
        Vector3dExt d = new Vector3dExt(b.x - a.x, b.y - a.y, b.z - a.z);
        d.normalize();
        return d;
    }

    /** The unit normal of the outline's plane, given in the frame of the configuration; null for fewer than three points. */
    public Vector3dExt getNormal(AppConfig frame) {
        return AppContext4.transformVector(PolygonUtil2.computeNormal(getPoints(false)), getMaterial(), frame);
    }

    /** Computes the box of the outline and tells the listeners (see {@link #rebuildBase(boolean)}). */
    @Override
    public void computeGeometry() {
        rebuildBase(true);
    }

    /**
     * Computes the box of the outline's vertices, in model units and moved by the shape's transform; notify tells
     * the listeners that the geometry changed. Shapes built on the outline call it before adding their own parts.
     */
    protected void rebuildBase(boolean notify) {
        // Fresh boxes each time, so vertices no longer in the outline can't widen them; with no
        // points both stay as newly made.
        localBounds = new BoundingBox2();
        worldBounds = new BoundingBox2();
        Transform transform = getTransform();
        for (Point3fExt p : points) {
            localBounds.include(p.x, p.y, p.z);
            Point3fExt moved = new Point3fExt(p);
            // Without a transform the world box equals the model box.
            if (transform != null) {
                transform.transform(moved);
            }
            worldBounds.include(moved.x, moved.y, moved.z);
        }
        PolygonModel polygon = new PolygonModel(points, false);
        // An outline that is no valid plane polygon clears basePolygon but keeps the previous
        // plane, such as the frame from setExtent.
        basePolygon = polygon.isValid() ? polygon : null;
        Material2 fitted = basePolygon != null ? Material2.fromPoints(points, true) : null;
        if (fitted != null) {
            plane = fitted;
        }
        if (notify) {
            onGeometryChanged();
        }
    }

    /**
     * Replaces the outline by the points and the holes inside it by the contours (none when null); rebuild computes
     * the geometry again at once.
     */
    public void setPoints(List<?> outline, List<Contour> innerContours, boolean rebuild) {
        // The holes are cleared before the new ones are added; getInnerContours returns a copy, so
        // passing its result back here keeps the holes.
        holes.clear();
        if (innerContours != null) {
            holes.addAll(innerContours);
        }
        points.clear();
        if (outline != null) {
            // Null elements and anything but 3D float or double tuples are skipped; doubles are
            // narrowed to float.
            for (Object o : outline) {
                if (o instanceof Tuple3f t) {
                    points.add(new Point3fExt(t));
                } else if (o instanceof Tuple3d t) {
                    points.add(new Point3fExt((float) t.x, (float) t.y, (float) t.z));
                }
            }
        }
        editTable.setPoints(points);
        if (rebuild) {
            computeGeometry();
        } else {
            // Without a rebuild the boxes and basePolygon keep their old values until the geometry
            // is computed again.
            invalidate();
        }
    }

    /** The holes inside the outline. */
    public List<Contour> getInnerContours() {
        // A copy: setPoints clears the live list before adding the given contours, so handing it
        // the live list would empty it.
        return new ArrayList<>(holes);
    }

    /**
     * Resizes a rectangle to width by height (model units) about its centre, in its plane; false for a shape that is
     * not a rectangle of a plane.
     */
    public boolean setDimensions(double width, double height) {
        if (!rectangle || plane == null) {
            return false;
        }
        setExtent(plane, width, height);
        return true;
    }

    /** The area inside the closed outline (the holes not taken off), in world units; 0 for an open outline. */
    public double computeArea() {
        if (!closed || points.size() < 3) {
            return 0.0;
        }
        // Sums the area vector of the outline: its length is twice the area. The unit square
        // (0,0,0), (1,0,0), (1,1,0), (0,1,0) gives nz = 2, so area 1.
        double nx = 0.0;
        double ny = 0.0;
        double nz = 0.0;
        for (int i = 0; i < points.size(); i++) {
            Point3fExt a = points.get(i);
            Point3fExt b = points.get((i + 1) % points.size());
            nx += (a.y - b.y) * (a.z + b.z);
            ny += (a.z - b.z) * (a.x + b.x);
            nz += (a.x - b.x) * (a.y + b.y);
        }
        double scale = getScale();
        // Area grows with the square of the scale: scale 2 turns area 1 into 4.
        return 0.5 * Math.sqrt(nx * nx + ny * ny + nz * nz) * scale * scale;
    }

    /** Takes the vertices of the edited table as the outline, keeping the holes. */
    protected void refreshDerived(VertexTable<Point3fExt> table) {
        setPoints(table.getVertices(), getInnerContours(), true);
    }

    /** The index of the selected vertex, -1 when none is selected. */
    public int getSelectedVertex() {
        return selectedVertex;
    }

    public void setSelectedVertex(int index) {
        // An index out of range, including any index on an empty outline, clears the selection.
        selectedVertex = index >= 0 && index < points.size() ? index : -1;
    }

    /** A copy of the vertices (model units when model is set, else world units) with the selected one. */
    public VertexTable<Point3fExt> snapshotVertices(boolean model) {
        return new VertexTable<>(getPoints(model), selectedVertex);
    }

    /** The inverse of the local transform. */
    public Transform getInverseLocalTransform() {
        Transform inverse = new Transform(getLocalTransform());
        // The inversion acts on a new Transform, not on the shape's own.
        inverse.invert();
        return inverse;
    }

    /** The inverse of the world transform. */
    public Transform getInverseWorldTransform() {
        Transform inverse = new Transform(getWorldTransform());
        inverse.invert();
        return inverse;
    }

    /** Keys of the snapshot of the shape: its transform, and (see {@link #decorate(PropertyMap)}) its frames. */
    public static final String TRANSFORM_KEY = "transform";
    public static final String WORLD_FRAME_KEY = "worldFrame";
    public static final String INVERSE_FRAME_KEY = "inverseWorldFrame";

    /** A snapshot of the shape that an edit works from: its transform. */
    public PropertyMap getOrdinalMapHelper() {
        PropertyMap map = new PropertyMap();
        // A new Transform, so moving the shape afterwards leaves the snapshot unchanged.
        map.put(TRANSFORM_KEY, new Transform(getTransform()));
        return map;
    }

    /** Completes a snapshot of the shape with its frames: the transform to the world and its inverse. */
    protected PropertyMap decorate(PropertyMap map) {
        map.put(WORLD_FRAME_KEY, getWorldTransform());
        map.put(INVERSE_FRAME_KEY, getInverseWorldTransform());
        return map;
    }

    /** Whether the outline, as drawn in the world, touches the box selection. */
    public boolean intersectsBox(SelectionRange range) {
        // Model-unit points are passed, so any scale of the shape must come from the matrix.
        return range != null && range.containsAny(project(getPoints(true), getMatrix()), closed);
    }

    /** Copies of the points moved by the matrix (none: as they are), as double-precision points. */
    public static List<Point3dExt> project(List<Point3fExt> vertices, geometry.Matrix4dExt matrix) {
        List<Point3dExt> list = new ArrayList<>(vertices == null ? 0 : vertices.size());
        if (vertices != null) {
            for (Point3fExt p : vertices) {
                Point3dExt q = new Point3dExt(p);
                if (matrix != null) {
                    matrix.transform(q);
                }
                list.add(q);
            }
        }
        return list;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        // Clamps to [0, 1]: 1.5 gives 1, -0.2 gives 0. NaN passes through, as Math.min and
        // Math.max return NaN for it.
        this.opacity = Math.max(0f, Math.min(1f, opacity));
    }

    /**
     * The width of the outline: the length of its first side (from the first vertex to the second), in model units
     * (model) or world units; 0 for fewer than two vertices.
     */
    public double getWidth(boolean model) {
        return sideLength(0, model);
    }

    /** The depth of the outline: the length of its second side; 0 for fewer than three vertices. */
    public double getDepth(boolean model) {
        // With only two vertices, side 1 would wrap back onto side 0, so depth is 0 then.
        return points.size() < 3 ? 0.0 : sideLength(1, model);
    }

    private double sideLength(int i, boolean model) {
        if (points.size() < 2) {
            return 0.0;
        }
        Point3fExt a = points.get(i);
        // The modulo closes the outline: the last side runs from the last vertex back to the
        // first.
        Point3fExt b = points.get((i + 1) % points.size());
        return a.distance(b) * (model ? 1.0 : getScale());
    }
}
