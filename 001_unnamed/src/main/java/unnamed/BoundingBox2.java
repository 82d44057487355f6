package unnamed;

import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Vector3Ext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jogamp.vecmath.Matrix4d;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Tuple3d;

/**
 * Axis-aligned bounding box. A new box is empty (not valid) until a point or box is included;
 * points are read through {@link Geometry2#coords(Object)}, so any vecmath tuple or array is
 * accepted.
 */
public class BoundingBox2 {

    /**
     * An empty box has min at +infinity and max at -infinity, so the first point included becomes
     * both corners. isValid is false until then.
     */
    private double minX = Double.POSITIVE_INFINITY;
    private double minY = Double.POSITIVE_INFINITY;
    private double minZ = Double.POSITIVE_INFINITY;
    private double maxX = Double.NEGATIVE_INFINITY;
    private double maxY = Double.NEGATIVE_INFINITY;
    private double maxZ = Double.NEGATIVE_INFINITY;
    private double spacing;

    public BoundingBox2() {
    }

    public BoundingBox2(BoundingBox2 other) {
        set(other);
    }

    /** A new box equal to box; null if box is null. */
    public static BoundingBox2 copyOf(BoundingBox2 box) {
        return box == null ? null : new BoundingBox2(box);
    }

    /** Same as {@link #copyOf}. */
    public static BoundingBox2 of(BoundingBox2 box) {
        return copyOf(box);
    }

    /** True if box is set: not null and holds at least one point. */
    public static boolean isDefined(BoundingBox2 box) {
        return isValid(box);
    }

    /**
     * The corners need not be ordered, because each is included as a point: (1,0,0) and (0,1,0)
     * give min (0,0,0) and max (1,1,0). This box has no frame.
     */
    public BoundingBox2(Object min, Object max) {
        include(min);
        include(max);
    }

    public BoundingBox2(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        include(minX, minY, minZ);
        include(maxX, maxY, maxZ);
    }

    // Validity

    /** True if box is not null and holds at least one point. */
    public static boolean isValid(BoundingBox2 box) {
        return box != null && box.isValid();
    }

    public boolean isValid() {
        // Math.min and Math.max pass NaN through, so one NaN coordinate leaves the box invalid
        // until clear.
        return minX <= maxX && minY <= maxY && minZ <= maxZ;
    }

    /** Makes the box empty again. */
    public void clear() {
        // Only the bounds are reset; frame, kept corners and spacing stay.
        minX = minY = minZ = Double.POSITIVE_INFINITY;
        maxX = maxY = maxZ = Double.NEGATIVE_INFINITY;
    }

    /**
     * Copies the six bounds only. Spacing, frame and kept corners are not taken, so copy() and the
     * copy constructor give a frameless box without them.
     */
    public BoundingBox2 set(BoundingBox2 other) {
        minX = other.minX;
        minY = other.minY;
        minZ = other.minZ;
        maxX = other.maxX;
        maxY = other.maxY;
        maxZ = other.maxZ;
        return this;
    }

    public BoundingBox2 copy() {
        return new BoundingBox2(this);
    }

    // Growing

    public BoundingBox2 include(double x, double y, double z) {
        minX = Math.min(minX, x);
        minY = Math.min(minY, y);
        minZ = Math.min(minZ, z);
        maxX = Math.max(maxX, x);
        maxY = Math.max(maxY, y);
        maxZ = Math.max(maxZ, z);
        return this;
    }

    /** Includes the point; a box read from its two corners gets them one after the other. */
    public BoundingBox2 setVector(float x, float y, float z) {
        return include(x, y, z);
    }

    /**
     * The corners given to setCorners; null until then, and clear does not drop them.
     */
    private Point3dExt[] corners;

    /**
     * Makes the box the bound of the given corners and keeps them; a frustum passes its four
     * near-plane corners, then its four far-plane ones.
     */
    public BoundingBox2 setCorners(Point3dExt[] points) {
        clear();
        // The array is cloned but the points are shared with the caller. getApex expects indices 0
        // to 3 near and 4 to 7 far.
        corners = points.clone();
        for (Point3dExt p : points) {
            include(p.x, p.y, p.z);
        }
        return this;
    }

    /**
     * The point where the side edges of the kept frustum corners meet: the far face's centre moved
     * towards the near face's centre until the faces' size shrinks to nothing. The box centre when
     * no frustum corners are kept or the faces are the same size.
     */
    public Point3dExt getApex() {
        // With fewer than eight corners, or none kept, the apex falls back to the box centre.
        if (corners == null || corners.length < 8) {
            return getCenter();
        }
        Point3dExt near = new Point3dExt();
        Point3dExt far = new Point3dExt();
        for (int i = 0; i < 4; i++) {
            near.add(corners[i]);
            far.add(corners[i + 4]);
        }
        near.scale(0.25);
        far.scale(0.25);
        double nearSize = corners[0].distance(corners[2]);
        double farSize = corners[4].distance(corners[6]);
        // Equal face sizes mean parallel side edges that never meet; the 1e-12 tolerance keeps t
        // from blowing up.
        if (farSize <= 0.0 || Math.abs(farSize - nearSize) < 1e-12) {
            return getCenter();
        }
        // Near size 2 and far size 6 give t = 6 / 4 = 1.5, so the apex lies half the centre
        // distance beyond the near face.
        double t = farSize / (farSize - nearSize);
        Point3dExt apex = new Point3dExt(far);
        apex.x += (near.x - far.x) * t;
        apex.y += (near.y - far.y) * t;
        apex.z += (near.z - far.z) * t;
        return apex;
    }

    /** Includes another box (if valid). */
    public BoundingBox2 include(BoundingBox2 box) {
        // A null or empty box adds nothing.
        if (isValid(box)) {
            include(box.minX, box.minY, box.minZ);
            include(box.maxX, box.maxY, box.maxZ);
        }
        return this;
    }

    /** Includes every point or box of the collection. */
    public BoundingBox2 include(Collection<?> items) {
        for (Object item : items) {
            include(item);
        }
        return this;
    }

    /** Includes a point (any tuple or array), a box or a collection of them; null is skipped. */
    public BoundingBox2 include(Object item) {
        if (item == null) {
            return this;
        }
        if (item instanceof BoundingBox2 box) {
            return include(box);
        }
        if (item instanceof Collection<?> items) {
            return include(items);
        }
        // Only object arrays are walked; a primitive array is not an Object[] and goes to coords
        // as one point.
        if (item instanceof Object[] items) {
            for (Object o : items) {
                include(o);
            }
            return this;
        }
        double[] c = Geometry2.coords(item);
        // With a frame, the point is bounded in the frame's local coordinates. The include(x, y,
        // z) overloads never convert, so their numbers must already be local.
        if (frame != null) {
            Point3dExt local = frame.worldToLocal(new Point3dExt(c[0], c[1], c[2]));
            return include(local.x, local.y, local.z);
        }
        return include(c[0], c[1], c[2]);
    }

    /** The frame whose local coordinates the points are bounded in; null for world coordinates. */
    private Projector frame;

    /** An empty box bounding the points it gets in the frame's local coordinates. */
    public BoundingBox2(Projector frame) {
        this.frame = frame;
    }

    /** An empty box bounding the points it gets in the local coordinates of the frame (a Material2). */
    public BoundingBox2(Material2 frame) {
        // A null Material2 gives a box in world coordinates.
        this(frame != null ? new Projector(frame.getMatrix()) : null);
    }

    /**
     * The box, in the frame's local coordinates, of the width by height rectangle centred on the
     * plane's origin in the plane's x-y plane; null without a plane.
     */
    public static BoundingBox2 of(Projector plane, Projector frame, double width, double height) {
        if (plane == null) {
            return null;
        }
        BoundingBox2 box = new BoundingBox2(frame);
        // The corners go through include(Object), so they are taken into frame's local
        // coordinates.
        box.include(plane.rectangleCorners(0.0, 0.0, 0.0, width, height));
        return box;
    }

    public BoundingBox2 extend(double x, double y, double z) {
        return include(x, y, z);
    }

    public BoundingBox2 extend(Object item) {
        return include(item);
    }

    public BoundingBox2 extendTo(double x, double y, double z) {
        return include(x, y, z);
    }

    public BoundingBox2 extendTo(Object item) {
        return include(item);
    }

    public BoundingBox2 includeCoords(double x, double y, double z) {
        return include(x, y, z);
    }

    public BoundingBox2 add(Object item) {
        return include(item);
    }

    public BoundingBox2 addPoint(Object point) {
        return include(point);
    }

    public BoundingBox2 addPoints(Collection<?> points) {
        return include(points);
    }

    public BoundingBox2 addAll(Collection<?> points) {
        return include(points);
    }

    public BoundingBox2 includeAll(Collection<?> points) {
        return include(points);
    }

    public BoundingBox2 addItems(Collection<?> items) {
        return include(items);
    }

    /**
     * Includes the points of the list that are selected (selection[i] == 1 for the i-th point;
     * all points if selection is null). Points are read as {@link CollectionUtil#pointPredicate}
     * reads them; elements it cannot read are skipped.
     */
    public BoundingBox2 computeBounds(List<?> points, short[] selection) {
        // A null reader means the list's points cannot be read; the box is left as it is.
        java.util.function.BiPredicate<Object, double[]> reader = CollectionUtil.pointPredicate(points);
        if (reader == null) {
            return this;
        }
        double[] c = new double[3];
        int i = 0;
        for (Object o : points) {
            // i counts every element, readable or not, so selection is indexed by list position.
            // It must reach every position holding a readable point. These points bypass the
            // frame.
            if (reader.test(o, c) && (selection == null || selection[i] == 1)) {
                include(c[0], c[1], c[2]);
            }
            i++;
        }
        return this;
    }

    public BoundingBox2 fit(List<?> points, short[] selection) {
        return computeBounds(points, selection);
    }

    public BoundingBox2 union(BoundingBox2 box) {
        return include(box);
    }

    public BoundingBox2 merge(BoundingBox2 box) {
        return include(box);
    }

    /** The spacing of the points the box was made of; 0 if not known. */
    public double getSpacing() {
        return spacing;
    }

    public void setSpacing(double spacing) {
        this.spacing = spacing;
    }

    /** Moves every side outwards by margin (inwards if negative). */
    public BoundingBox2 expand(double margin) {
        return inflate(margin, margin, margin);
    }

    public BoundingBox2 inflate(double margin) {
        return inflate(margin, margin, margin);
    }

    public BoundingBox2 grow(double margin) {
        return inflate(margin, margin, margin);
    }

    public BoundingBox2 inflate(double dx, double dy, double dz) {
        // An empty box is left empty. A negative margin above half a size pushes min past max, and
        // the box then reads as empty.
        if (isValid()) {
            minX -= dx;
            minY -= dy;
            minZ -= dz;
            maxX += dx;
            maxY += dy;
            maxZ += dz;
        }
        return this;
    }

    /** Scales the box about its centre. */
    public BoundingBox2 scale(double factor) {
        // x from 0 to 4 scaled by 0.5 becomes 1 to 3. A negative factor swaps min and max and
        // leaves the box invalid.
        if (isValid()) {
            double cx = 0.5 * (minX + maxX);
            double cy = 0.5 * (minY + maxY);
            double cz = 0.5 * (minZ + maxZ);
            double hx = 0.5 * factor * (maxX - minX);
            double hy = 0.5 * factor * (maxY - minY);
            double hz = 0.5 * factor * (maxZ - minZ);
            minX = cx - hx;
            maxX = cx + hx;
            minY = cy - hy;
            maxY = cy + hy;
            minZ = cz - hz;
            maxZ = cz + hz;
        }
        return this;
    }

    /** Makes the box the cube of the given half size around center. */
    public BoundingBox2 setCenter(Object center, double halfSize) {
        // Replaces the bounds whether or not the box was empty; a negative halfSize leaves it
        // invalid.
        double[] c = Geometry2.coords(center);
        minX = c[0] - halfSize;
        minY = c[1] - halfSize;
        minZ = c[2] - halfSize;
        maxX = c[0] + halfSize;
        maxY = c[1] + halfSize;
        maxZ = c[2] + halfSize;
        return this;
    }

    /** Moves the box so that its centre is at center, keeping its size (a point box if empty). */
    public BoundingBox2 setCenter(Object center) {
        double[] c = Geometry2.coords(center);
        // An empty box has no centre to move, so it becomes the single point.
        if (!isValid()) {
            return include(c[0], c[1], c[2]);
        }
        double dx = c[0] - 0.5 * (minX + maxX);
        double dy = c[1] - 0.5 * (minY + maxY);
        double dz = c[2] - 0.5 * (minZ + maxZ);
        minX += dx;
        maxX += dx;
        minY += dy;
        maxY += dy;
        minZ += dz;
        maxZ += dz;
        return this;
    }

    /** Makes the box a cube of half size halfSize about its current centre. */
    public BoundingBox2 setHalfSize(double halfSize) {
        // On an empty box the centre is NaN, so the result is all NaN and stays invalid.
        return setCenter(getCenter(), halfSize);
    }

    /** Makes the box the cube enclosing the sphere of the given radius about its current centre. */
    public BoundingBox2 setRadius(double radius) {
        return setCenter(getCenter(), radius);
    }

    // Reading

    public Point3dExt getMin() {
        return new Point3dExt(minX, minY, minZ);
    }

    public Point3dExt getMax() {
        return new Point3dExt(maxX, maxY, maxZ);
    }

    public Point3dExt min() {
        return getMin();
    }

    public Point3dExt max() {
        return getMax();
    }

    public Point3dExt getLower() {
        return getMin();
    }

    public Point3dExt getUpper() {
        return getMax();
    }

    public Point3dExt getMinPoint() {
        return getMin();
    }

    public Point3dExt getMaxPoint() {
        return getMax();
    }

    public Point3dExt getCornerA() {
        return getMin();
    }

    public Point3dExt getCornerB() {
        return getMax();
    }

    public Point3fExt getMinFloat() {
        return new Point3fExt((float) minX, (float) minY, (float) minZ);
    }

    public Point3fExt getMaxFloat() {
        return new Point3fExt((float) maxX, (float) maxY, (float) maxZ);
    }

    public Point3dExt getCenter() {
        // On an empty box each coordinate is NaN: +infinity plus -infinity.
        return new Point3dExt(0.5 * (minX + maxX), 0.5 * (minY + maxY), 0.5 * (minZ + maxZ));
    }

    public Point3dExt center() {
        return getCenter();
    }

    /** The matrix that maps the unit cube centred on the origin onto this box: scale by the sizes, move to the centre. */
    public Matrix4d getMatrix() {
        // Scale is on the diagonal and translation in the last column. For x 2 to 6, m00 = 4 and
        // m03 = 4, so -0.5 maps to 2 and 0.5 to 6.
        Matrix4d m = new Matrix4d();
        m.setIdentity();
        m.m00 = getSizeX();
        m.m11 = getSizeY();
        m.m22 = getSizeZ();
        m.m03 = 0.5 * (minX + maxX);
        m.m13 = 0.5 * (minY + maxY);
        m.m23 = 0.5 * (minZ + maxZ);
        return m;
    }

    /** The axes of the box's frame; the box is aligned with the world axes, so they are the unit x, y and z. */
    public Vector3Ext getAxisU() {
        return new Vector3Ext(1.0, 0.0, 0.0);
    }

    public Vector3Ext getAxisV() {
        return new Vector3Ext(0.0, 1.0, 0.0);
    }

    public Vector3Ext getAxisW() {
        return new Vector3Ext(0.0, 0.0, 1.0);
    }

    /** The centre: the box stands for a unit cube scaled by its sizes and moved here. */
    public Point3dExt getOrigin() {
        return getCenter();
    }

    public double getSizeX() {
        // 0 for an empty box rather than -infinity; the other sizes do the same.
        return isValid() ? maxX - minX : 0.0;
    }

    public double getSizeY() {
        return isValid() ? maxY - minY : 0.0;
    }

    public double getSizeZ() {
        return isValid() ? maxZ - minZ : 0.0;
    }

    public double getWidth() {
        return getSizeX();
    }

    public double getHeight() {
        return getSizeY();
    }

    public double getDepth() {
        return getSizeZ();
    }

    /** Half the size along x. */
    public double halfSizeX() {
        return 0.5 * getSizeX();
    }

    /** Half the size along y. */
    public double halfSizeY() {
        return 0.5 * getSizeY();
    }

    /** The length: the size along x. */
    public double getLength() {
        return getSizeX();
    }

    /** The thickness: the size along z. */
    public double getThickness() {
        return getSizeZ();
    }

    /** The span: the largest of the three sizes. */
    public double getSpan() {
        return getMaxExtent();
    }

    /** The largest of the three sizes. */
    public double getMaxExtent() {
        return Math.max(getSizeX(), Math.max(getSizeY(), getSizeZ()));
    }

    /** Length of the diagonal. */
    public double getDiameter() {
        double x = getSizeX();
        double y = getSizeY();
        double z = getSizeZ();
        return Math.sqrt(x * x + y * y + z * z);
    }

    public double getDiagonal() {
        return getDiameter();
    }

    public double getSize() {
        return getDiameter();
    }

    public double getAabbSize() {
        return getDiameter();
    }

    /** Radius of the sphere about the centre that holds the box: half the diagonal. */
    public double getRadius() {
        return 0.5 * getDiameter();
    }

    public double getExtent() {
        return getRadius();
    }

    /**
     * Corner i (0 to 7): bit 0 picks max x, bit 1 max y, bit 2 max z. With relative set the
     * corner is given from the centre.
     */
    public Point3dExt getCorner(int i, boolean relative) {
        // i = 5 (binary 101) gives (maxX, minY, maxZ). Only the low three bits are read.
        Point3dExt p = new Point3dExt((i & 1) == 0 ? minX : maxX, (i & 2) == 0 ? minY : maxY,
                (i & 4) == 0 ? minZ : maxZ);
        if (relative) {
            p.sub(getCenter());
        }
        return p;
    }

    /** The eight corners, numbered as in {@link #getCorner(int, boolean)}. */
    public Point3fExt[] getCorners(boolean relative) {
        Point3fExt[] corners = new Point3fExt[8];
        for (int i = 0; i < 8; i++) {
            // Each corner is narrowed to a float point.
            corners[i] = new Point3fExt(getCorner(i, relative));
        }
        return corners;
    }

    /** The eight corners, each moved by offset. */
    public List<Point3dExt> getCorners(Tuple3d offset, boolean relative) {
        List<Point3dExt> corners = new ArrayList<>(8);
        for (int i = 0; i < 8; i++) {
            Point3dExt p = getCorner(i, relative);
            if (offset != null) {
                p.add(offset);
            }
            corners.add(p);
        }
        return corners;
    }

    public List<Point3dExt> corners(Tuple3d offset, boolean relative) {
        return getCorners(offset, relative);
    }

    // Tests

    public boolean contains(double x, double y, double z) {
        // Bounds are inclusive. An empty box contains nothing, since min exceeds max.
        return x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ;
    }

    /** Whether the point lies in the box, grown by margin on every side if one is given. */
    public boolean contains(Object point, Double margin) {
        double[] c = Geometry2.coords(point);
        // A negative margin shrinks the box for this test.
        double m = margin == null ? 0.0 : margin;
        return c[0] >= minX - m && c[0] <= maxX + m && c[1] >= minY - m && c[1] <= maxY + m
                && c[2] >= minZ - m && c[2] <= maxZ + m;
    }

    public boolean contains(Object point, double margin) {
        return contains(point, Double.valueOf(margin));
    }

    public boolean contains(Object point) {
        return contains(point, null);
    }

    public boolean containsPoint(Object point, Double margin) {
        return contains(point, margin);
    }

    public boolean intersects(BoundingBox2 box) {
        // Boxes that only touch at a face, edge or corner count as intersecting.
        return isValid() && isValid(box) && box.minX <= maxX && box.maxX >= minX && box.minY <= maxY
                && box.maxY >= minY && box.minZ <= maxZ && box.maxZ >= minZ;
    }

    public boolean overlaps(BoundingBox2 box) {
        return intersects(box);
    }

    /** Distance from the point to the box; 0 inside. */
    public double distanceTo(double x, double y, double z) {
        // Per axis this is the gap outside the slab, 0 within it: x = 5 with x from 0 to 3 gives
        // dx = 2. An empty box gives infinity.
        double dx = Math.max(Math.max(minX - x, 0.0), x - maxX);
        double dy = Math.max(Math.max(minY - y, 0.0), y - maxY);
        double dz = Math.max(Math.max(minZ - z, 0.0), z - maxZ);
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public double distanceTo(Object point) {
        double[] c = Geometry2.coords(point);
        return distanceTo(c[0], c[1], c[2]);
    }

    /**
     * Slab test: whether the ray from origin along direction meets the box. inverse holds
     * 1 / direction per axis.
     */
    public boolean intersectsRay(Object origin, Object direction, Object inverse) {
        if (!isValid()) {
            return false;
        }
        double[] o = Geometry2.coords(origin);
        double[] inv = Geometry2.coords(inverse);
        double[] lo = { minX, minY, minZ };
        double[] hi = { maxX, maxY, maxZ };
        double tNear = Double.NEGATIVE_INFINITY;
        double tFar = Double.POSITIVE_INFINITY;
        for (int a = 0; a < 3; a++) {
            // A zero direction component gives an infinite inv. An origin inside the slab then
            // gets opposite infinities, putting no limit on the ray. An origin outside gets one
            // infinity and misses.
            double t1 = (lo[a] - o[a]) * inv[a];
            double t2 = (hi[a] - o[a]) * inv[a];
            if (Double.isNaN(t1) || Double.isNaN(t2)) {
                // ray parallel to this slab and starting on its edge
                continue;
            }
            tNear = Math.max(tNear, Math.min(t1, t2));
            tFar = Math.min(tFar, Math.max(t1, t2));
        }
        // tFar >= 0 drops boxes wholly behind the origin. An origin inside gives tNear < 0 and
        // still counts.
        return tNear <= tFar && tFar >= 0.0;
    }

    /**
     * The point where the ray from origin along direction first meets the box (origin itself when it lies
     * inside), or null if the ray misses the box.
     */
    public PositionedColor raycast(Point3dExt origin, Vector3Ext direction) {
        if (!isValid()) {
            return null;
        }
        double[] o = { origin.x, origin.y, origin.z };
        double[] d = { direction.x, direction.y, direction.z };
        double[] lo = { minX, minY, minZ };
        double[] hi = { maxX, maxY, maxZ };
        double tNear = Double.NEGATIVE_INFINITY;
        double tFar = Double.POSITIVE_INFINITY;
        for (int a = 0; a < 3; a++) {
            // A ray parallel to this axis hits only if the origin already lies within the slab,
            // and no division by zero occurs.
            if (d[a] == 0.0) {
                if (o[a] < lo[a] || o[a] > hi[a]) {
                    return null;
                }
                continue;
            }
            double t1 = (lo[a] - o[a]) / d[a];
            double t2 = (hi[a] - o[a]) / d[a];
            tNear = Math.max(tNear, Math.min(t1, t2));
            tFar = Math.min(tFar, Math.max(t1, t2));
        }
        if (tNear > tFar || tFar < 0.0) {
            return null;
        }
        // Clamping to 0 returns the origin itself when the ray starts inside.
        double t = Math.max(tNear, 0.0);
        return new AttributedVertex(new Point3dExt(o[0] + t * d[0], o[1] + t * d[1], o[2] + t * d[2]));
    }

    // Transforming

    /** The box holding this box's eight corners transformed by m. */
    public BoundingBox2 transform(Matrix4d m) {
        BoundingBox2 result = new BoundingBox2();
        if (!isValid()) {
            return result;
        }
        // All eight corners are needed, since under rotation any of them can become an extreme.
        for (int i = 0; i < 8; i++) {
            Point3d p = getCorner(i, false);
            m.transform(p);
            result.include(p.x, p.y, p.z);
        }
        return result;
    }

    /** The box transformed by m, or a copy of this box if m is null. */
    public BoundingBox2 transformBy(Matrix4d m) {
        // A null matrix gives an independent copy, not this box.
        return m == null ? copy() : transform(m);
    }

    @Override
    public String toString() {
        return isValid() ? "[" + minX + ", " + minY + ", " + minZ + "] - [" + maxX + ", " + maxY + ", " + maxZ + "]"
                : "[empty]";
    }

    /**
     * How points in the box can be stored: as shorts of millimetres when every coordinate is within 32 m of 0, as
     * floats within 100 km, else as doubles; NONE for a box without points.
     */
    public StorageType getStorageType() {
        if (!isValid()) {
            return StorageType.NONE;
        }
        // reach is the largest absolute coordinate: a box from -20 to 30 has reach 30.
        double reach = Math.max(Math.max(Math.abs(minX), Math.abs(maxX)),
                Math.max(Math.max(Math.abs(minY), Math.abs(maxY)), Math.max(Math.abs(minZ), Math.abs(maxZ))));
        // Millimetres must fit a short. Reach 30 gives 30000 < 32767, while 33 gives 33000 and
        // falls through to floats.
        if (reach * 1000.0 < Short.MAX_VALUE) {
            return StorageType.RANGE_SHORT;
        }
        // A reach at or above 100000, an infinite one included, needs doubles.
        if (reach < 100000.0) {
            return StorageType.RANGE_FLOAT;
        }
        return StorageType.RANGE_DOUBLE;
    }

    /** Distance from the point (x, y, z) to the box: 0 inside it, infinite for an empty box. */
    public double distance(double x, double y, double z) {
        // An empty box is caught here and gives infinity directly.
        if (!isValid()) {
            return Double.POSITIVE_INFINITY;
        }
        double dx = Math.max(Math.max(minX - x, 0.0), x - maxX);
        double dy = Math.max(Math.max(minY - y, 0.0), y - maxY);
        double dz = Math.max(Math.max(minZ - z, 0.0), z - maxZ);
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}
