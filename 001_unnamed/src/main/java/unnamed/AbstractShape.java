package unnamed;

import geometry.Matrix4dExt;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Transform;

import java.util.ArrayList;
import java.util.List;

import org.jogamp.vecmath.Tuple3f;

/**
 * A shape given by the vertices of its base polygon, kept in model units, one of which may be the
 * selected vertex. The boolean argument of the getters asks for model units (true) or world units
 * scaled by the entity's scale (false), as {@link Surface2} does.
 */
public class AbstractShape extends Entity2 {

    /**
     * Stored in model units. The getters hand out new points, so callers never hold the stored
     * instances.
     */
    private final List<Point3fExt> vertices = new ArrayList<>();
    private final List<ItemList> innerRings = new ArrayList<>();
    /**
     * -1 means no vertex is selected. setVertices and setIndex keep it within -1 to size - 1.
     */
    private int selectedIndex = -1;

    /** The frame of the base polygon's plane; null while the shape has none. */
    protected Projector baseProjector;
    /** The base polygon as a plane polygon, in model units; null while it spans no plane. */
    protected PolygonModel basePolygon;
    /** The vertices of the outline with their named values (see {@link VertexAttributeTable}). */
    protected VertexAttributeTable vertexTable = new VertexAttributeTable();
    /** The vertices as they were before the last edit, for undoing it; null when there is none. */
    private IndexedList<Point3fExt> previousVertices;
    /** The base polygon lies in one plane. */
    protected boolean polygonal;
    /** The base polygon is a rectangle of its plane. */
    protected boolean rectangular;
    /** The outline is closed (a polygon), else open (a polyline). */
    protected boolean closed;
    /** The shape encloses a volume. */
    protected boolean solid;
    /** The shape's parts (faces, edges) can be worked on one by one. */
    protected boolean componentsEnabled;
    /** The shape has no height: it is its outline only. */
    protected boolean twoDimensional = true;
    /** The frame of the base polygon: its placement, the local transform and the inverse of it. */
    protected Transform baseTransform = new Transform();
    protected Transform localTransform = new Transform();
    protected Transform inverseLocalTransform = new Transform();

    public AbstractShape() {
    }

    public AbstractShape(AppContext3 appContext, Geometry2 geometry) {
        super(appContext, geometry);
    }

    /** A shape of the given name (none when null) in the document. */
    public AbstractShape(String name, Geometry2 geometry) {
        super(null, geometry);
        if (name != null) {
            setName(name, false);
        }
    }

    /**
     * Always returns a new point. World units scale every coordinate about the model origin, so
     * (1, 2, 0) at scale 2 gives (2, 4, 0).
     */
    private Point3fExt point(Point3fExt p, boolean model) {
        Point3fExt r = new Point3fExt(p);
        if (!model) {
            r.scale(getScale());
        }
        return r;
    }

    /** Replaces the vertices by the given points (any 3D tuples), in model units. */
    public void setVertices(List<?> points) {
        // Cleared first, so a null list leaves an empty outline.
        vertices.clear();
        if (points != null) {
            for (Object o : points) {
                // Tuples are copied as they are. Any other value is read through Geometry2.coords,
                // and its first three values are narrowed to float.
                if (o instanceof Tuple3f t) {
                    vertices.add(new Point3fExt(t));
                } else {
                    double[] c = Geometry2.coords(o);
                    vertices.add(new Point3fExt((float) c[0], (float) c[1], (float) c[2]));
                }
            }
        }
        // A selection past the new count is dropped. One still in range stays on whatever vertex
        // now has that index.
        if (selectedIndex >= vertices.size()) {
            selectedIndex = -1;
        }
        // The table is handed the new list after every replacement.
        vertexTable.setPoints(vertices);
        invalidate();
    }

    @Override
    public int getPointCount() {
        return vertices.size();
    }

    /** The vertex of the index. */
    public Point3fExt getPoint(int index, boolean model) {
        return point(vertices.get(index), model);
    }

    /** Copies of the vertices, in their order. */
    public List<Point3fExt> getChildren(boolean model) {
        List<Point3fExt> list = new ArrayList<>(vertices.size());
        for (Point3fExt p : vertices) {
            list.add(point(p, model));
        }
        return list;
    }

    /** The index of the selected vertex, -1 when none is selected. */
    public int getIndex() {
        return selectedIndex;
    }

    public void setIndex(int index) {
        // Any index out of range, negatives included, clears the selection instead of throwing.
        this.selectedIndex = index >= 0 && index < vertices.size() ? index : -1;
    }

    /**
     * Replaces the outline by the path and the holes inside it by the rings (none when null); rebuild derives the
     * shape again at once.
     */
    public void setOutline(List<Point3fExt> path, List<ItemList> rings, boolean rebuild) {
        // Vertices go first and rings second, so that update() sees both.
        setVertices(path);
        innerRings.clear();
        if (rings != null) {
            innerRings.addAll(rings);
        }
        if (rebuild) {
            update();
        }
    }

    /** The holes inside the outline, each ring in model units (model) or world units. */
    public List<ItemList> getInnerRings(boolean model) {
        List<ItemList> rings = new ArrayList<>(innerRings.size());
        for (ItemList ring : innerRings) {
            List<Point3fExt> points = new ArrayList<>();
            for (Point3fExt p : ring.getPoints()) {
                points.add(point(p, model));
            }
            rings.add(new ItemList(points));
        }
        return rings;
    }

    /** The transform from the base polygon's frame to the shape's coordinates. */
    public Transform getLocalFrame() {
        return new Transform(localTransform);
    }

    /** The transform from the shape's coordinates to the base polygon's frame. */
    public Transform getInverseFrame() {
        return new Transform(inverseLocalTransform);
    }

    /** Copies of the points moved by the matrix (none: as they are), as double-precision points. */
    public static List<Point3dExt> toViewPoints(List<Point3fExt> points, Matrix4dExt matrix) {
        // A null list gives an empty list. A null matrix copies the points unmoved.
        List<Point3dExt> list = new ArrayList<>(points == null ? 0 : points.size());
        if (points != null) {
            for (Point3fExt p : points) {
                Point3dExt q = new Point3dExt(p);
                if (matrix != null) {
                    matrix.transform(q);
                }
                list.add(q);
            }
        }
        return list;
    }

    /**
     * Derives the base polygon again: its box in the shape's coordinates and moved by the shape's transform; notify
     * tells the change listeners. Shapes built on the polygon call it before adding their own parts.
     */
    protected void rebuildBase(boolean notify) {
        BoundingBox2 own = new BoundingBox2();
        for (Point3fExt p : vertices) {
            own.include(p.x, p.y, p.z);
        }
        // localBounds comes from the model-unit vertices. worldBounds is that same box moved by
        // the transform matrix.
        localBounds = own;
        worldBounds = own.transformBy(getTransformMatrix());
        PolygonModel polygon = new PolygonModel(vertices, false);
        // A polygon that PolygonModel rejects leaves basePolygon null instead of holding an
        // invalid one.
        basePolygon = polygon.isValid() ? polygon : null;
        if (notify) {
            fireChanged();
        }
    }

    /** The area inside the closed base polygon (holes not taken off), in world units; 0 for an open outline. */
    public double computeArea() {
        if (!closed || vertices.size() < 3) {
            return 0.0;
        }
        // Newell's method sums the cross terms into a normal twice as long as the area, for any
        // orientation. For the unit square (0,0),(1,0),(1,1),(0,1), nz = 0 + 0 + 2 + 0 = 2, so the
        // area is 1.
        double nx = 0.0;
        double ny = 0.0;
        double nz = 0.0;
        for (int i = 0; i < vertices.size(); i++) {
            Point3fExt a = vertices.get(i);
            Point3fExt b = vertices.get((i + 1) % vertices.size());
            nx += (a.y - b.y) * (a.z + b.z);
            ny += (a.z - b.z) * (a.x + b.x);
            nz += (a.x - b.x) * (a.y + b.y);
        }
        double s = getScale();
        // Area grows with the square of the scale: the unit square at scale 2 gives 4.
        return 0.5 * Math.sqrt(nx * nx + ny * ny + nz * nz) * s * s;
    }

    /**
     * Resizes a rectangular base polygon to width by depth (model units) about its centre, along its first two
     * edges; false for a base polygon that is not a rectangle.
     */
    public boolean setSize(double width, double depth) {
        // Both the rectangular flag and exactly four vertices are required.
        if (!rectangular || vertices.size() != 4) {
            return false;
        }
        // u runs along a to b and v along a to d. The corners are rebuilt around the midpoint of
        // the diagonal a to c.
        Point3fExt a = vertices.get(0);
        Point3fExt b = vertices.get(1);
        Point3fExt d = vertices.get(3);
        Point3fExt c = vertices.get(2);
        org.jogamp.vecmath.Vector3f u = new org.jogamp.vecmath.Vector3f(b.x - a.x, b.y - a.y, b.z - a.z);
        org.jogamp.vecmath.Vector3f v = new org.jogamp.vecmath.Vector3f(d.x - a.x, d.y - a.y, d.z - a.z);
        // A zero-length edge can't be normalised, so the vertices are left unchanged.
        if (u.length() == 0f || v.length() == 0f) {
            return false;
        }
        u.normalize();
        v.normalize();
        u.scale((float) (0.5 * width));
        v.scale((float) (0.5 * depth));
        Point3fExt centre = new Point3fExt((a.x + c.x) / 2f, (a.y + c.y) / 2f, (a.z + c.z) / 2f);
        List<Point3fExt> corners = new ArrayList<>(4);
        // The corners keep the order a, b, c, d. As a result the first side is width long and the
        // second is depth long. For example, width 2 and depth 1 put the corners 1 along u and 0.5
        // along v from the centre.
        corners.add(new Point3fExt(centre.x - u.x - v.x, centre.y - u.y - v.y, centre.z - u.z - v.z));
        corners.add(new Point3fExt(centre.x + u.x - v.x, centre.y + u.y - v.y, centre.z + u.z - v.z));
        corners.add(new Point3fExt(centre.x + u.x + v.x, centre.y + u.y + v.y, centre.z + u.z + v.z));
        corners.add(new Point3fExt(centre.x - u.x + v.x, centre.y - u.y + v.y, centre.z - u.z + v.z));
        setVertices(corners);
        return true;
    }

    /** A copy of the vertices (model units when model is set, else world units) with the selected one. */
    public IndexedList<Point3fExt> copyVertexTable(boolean model) {
        return new IndexedList<>(getChildren(model), selectedIndex);
    }

    /**
     * Records an edit of the vertices: previous holds them as they were before it (from
     * {@link #copyVertexTable(boolean)} in model units), kept so that the edit can be undone.
     */
    protected void commitVertexEdit(IndexedList<Point3fExt> previous) {
        // Only one edit is kept. A later commit replaces the earlier one.
        previousVertices = previous;
        invalidate();
        fireChange(ChangeType.STRUCTURE_MODIFIED, true);
    }

    /** Puts back the vertices as they were before the last edit; false when there is no edit to undo. */
    public boolean undoVertexEdit() {
        if (previousVertices == null) {
            return false;
        }
        // The index is restored after setVertices, which may have cleared it. Clearing
        // previousVertices allows one undo only.
        setVertices(previousVertices);
        setIndex(previousVertices.getIndex());
        previousVertices = null;
        fireChange(ChangeType.STRUCTURE_MODIFIED, true);
        return true;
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
        // With only two vertices, side 1 would wrap back to vertex 0 and repeat the width.
        return vertices.size() < 3 ? 0.0 : sideLength(1, model);
    }

    private double sideLength(int i, boolean model) {
        if (vertices.size() < 2) {
            return 0.0;
        }
        Point3fExt a = vertices.get(i);
        // The modulo takes the last side back to the first vertex.
        Point3fExt b = vertices.get((i + 1) % vertices.size());
        return a.distance(b) * (model ? 1.0 : getScale());
    }

    /**
     * The frames of the base polygon for the transform and the box of the shape: the offset to the box's centre,
     * the transform the frame stands at (the transform undoing that offset) and its inverse; null for an empty box.
     */
    protected static Transform[] computeFrames(Transform transform, BoundingBox2 box) {
        if (!BoundingBox2.isValid(box)) {
            return null;
        }
        Point3dExt centre = box.getCenter();
        Transform offset = new Transform();
        // The offset puts the origin at the box centre, narrowed to float. The frame composes the
        // given transform, or a new one when null, with that offset undone.
        offset.setTranslation(new org.jogamp.vecmath.Vector3f((float) centre.x, (float) centre.y, (float) centre.z));
        Transform undoOffset = new Transform(offset);
        undoOffset.invert();
        Transform frame = transform != null ? new Transform(transform) : new Transform();
        frame.mul(undoOffset);
        Transform inverse = new Transform(frame);
        inverse.invert();
        return new Transform[] { offset, frame, inverse };
    }

    /** Derives the shape from its vertices again; shapes with parts of their own extend it. */
    public void rebuildGeometry() {
        // No notification here, because onGeometryRebuilt fires once after the rebuild.
        rebuildBase(false);
        onGeometryRebuilt();
    }

    /** Called once the shape was derived again: it is up to date, and the views are told to draw it anew. */
    protected void onGeometryRebuilt() {
        // The dirty flag is cleared before the listeners are told, so they find the shape up to
        // date.
        setDirty(false);
        fireChanged();
    }

    /** Before the shape is drawn: derives it again when it is out of date, or always with force. */
    protected void prepareRender(boolean force) {
        if (force || isDirty()) {
            rebuildGeometry();
        }
    }

    /** The tag the appearances of a view are kept under: the kind of the context's view. */
    protected String getShadingTag(Context context) {
        AppContext view = context != null ? context.getAppContext() : null;
        ViewType type = view != null ? view.getViewType() : null;
        // Without a context, a view or a view type, the 3D view's name is used.
        return type != null ? type.name() : ViewType.VIEW3D.name();
    }

    /** What the pointer hovers over the shape; null when nothing. */
    private PickCriteria hoveredTarget;

    @Override
    public void setSecondaryTarget(PickCriteria target) {
        hoveredTarget = target;
    }

    /** The part of the shape the pointer hovers (vertex, edge or face); null while none is hovered. */
    public Selection getSelection() {
        return hoveredTarget != null ? hoveredTarget.toDescriptor() : null;
    }

    /** Keys under which {@link #finishConfig(ConfigMap)} keeps the frames of the shape. */
    public static final String WORLD_FRAME_KEY = "worldFrame";
    public static final String INVERSE_FRAME_KEY = "inverseWorldFrame";

    /**
     * Completes a snapshot of the shape (see {@link #getConfig()}) with its frames: the transform from the shape's
     * coordinates to the world and its inverse.
     */
    protected ConfigMap finishConfig(ConfigMap config) {
        // A null config gives a new map. Otherwise the given map itself is filled and returned.
        ConfigMap result = config != null ? config : new ConfigMap();
        result.put(WORLD_FRAME_KEY, getWorldTransform());
        result.put(INVERSE_FRAME_KEY, getInverseWorldTransform());
        return result;
    }

    /** Whether the outline of the shape, in the world, touches the range. */
    public boolean intersectsRange(SelectionRange range) {
        // The vertices are moved into the world before the range test. A null range is never
        // touched.
        return range != null && range.containsAny(toViewPoints(vertices, getTransformMatrix()), closed);
    }

    /**
     * The measures of the outline as a source of measurement lines: its length (perimeter when closed) and, when
     * closed, its area, in millimetres (model units when model, else world units); null for fewer than two vertices.
     */
    public Source getMeasureSource(boolean model) {
        if (vertices.size() < 2) {
            return null;
        }
        double scale = model ? 1.0 : getScale();
        // An open polyline has one side fewer than it has vertices. A closed one adds the side
        // from the last vertex back to the first.
        int segments = closed ? vertices.size() : vertices.size() - 1;
        double length = 0.0;
        for (int i = 0; i < segments; i++) {
            length += vertices.get(i).distance(vertices.get((i + 1) % vertices.size()));
        }
        List<String> lines = new ArrayList<>();
        // Multiplied by 1000, so 1.25 prints as "1250.0 mm". Locale.US keeps the decimal point
        // whatever the default locale is.
        lines.add(String.format(java.util.Locale.US, "%.1f mm", length * scale * 1000.0));
        if (closed && vertices.size() > 2) {
            // computeArea already applies the scale squared, so model units divide it back out.
            // Area 4 at scale 2 becomes 1, printed ×1e6 as "1000000.0 mm²".
            double area = computeArea() * (model ? 1.0 / (getScale() * getScale()) : 1.0);
            lines.add(String.format(java.util.Locale.US, "%.1f mm\u00b2", area * 1.0e6));
        }
        return new Source() {
            @Override
            public List<String> describeMeasurements() {
                // Each call gets its own copy of the lines.
                return new ArrayList<>(lines);
            }
        };
    }
}
