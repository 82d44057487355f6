package unnamed;

import geometry.Point3dExt;

/**
 * A box placed by a frame in a document: the corners (minX, minY, minZ) and (maxX, maxY, maxZ) are given in the
 * frame's local coordinates. Used as the region that isolates, selects or labels the parts of the document it
 * holds.
 */
public class Handles extends Entity2 {

    private Projector frame;
    private double minX;
    private double minY;
    private double minZ;
    private double maxX;
    private double maxY;
    private double maxZ;
    private String label = "";
    private float scale;
    private boolean[] options = new boolean[0];

    /** An empty box in the document, placed by the frame (the world frame when null). */
    public Handles(Geometry2 geometry, Projector frame) {
        super(null, geometry);
        // Copied, so later changes to the caller's frame do not move the box.
        this.frame = frame != null ? new Projector(frame) : new Projector();
    }

    /** A box centred on the frame's origin, reaching the given half sizes along the frame's axes. */
    public static Handles create(Projector frame, Geometry2 geometry, double halfX, double halfY, double halfZ) {
        Handles box = new Handles(geometry, frame);
        // setBox sorts the corners, so negative half sizes still give a box with min below max.
        box.setBox(frame, -halfX, -halfY, -halfZ, halfX, halfY, halfZ);
        return box;
    }

    /**
     * A box between two corners in the frame's coordinates, with the label it shows, the scale of the label and
     * the drawing options (in the order given).
     */
    public static Handles create(Projector frame, Geometry2 geometry, double x0, double y0, double z0,
            double x1, double y1, double z1, String label, float scale, boolean... options) {
        Handles box = new Handles(geometry, frame);
        box.setBox(frame, x0, y0, z0, x1, y1, z1);
        box.label = label != null ? label : "";
        box.scale = scale;
        // Cloned, so later changes to the caller's array do not reach the box.
        box.options = options != null ? options.clone() : new boolean[0];
        return box;
    }

    /** A box in the world frame covering the given box, in the document. */
    public static Handles forBox(BoundingBox2 box, Geometry2 geometry) {
        Handles handles = new Handles(geometry, null);
        // For an invalid box all the corners stay 0: a box of no size at the origin.
        if (BoundingBox2.isValid(box)) {
            Point3dExt min = box.getMin();
            Point3dExt max = box.getMax();
            handles.setBox(null, min.x, min.y, min.z, max.x, max.y, max.z);
        }
        return handles;
    }

    /** Places the box: the frame (kept as a copy; the world frame when null) and two corners in its coordinates. */
    public void setBox(Projector frame, double x0, double y0, double z0, double x1, double y1, double z1) {
        this.frame = frame != null ? new Projector(frame) : new Projector();
        // Corners may come in any order, e.g. x0 = 5 and x1 = -1 give minX = -1 and maxX = 5.
        minX = Math.min(x0, x1);
        minY = Math.min(y0, y1);
        minZ = Math.min(z0, z1);
        maxX = Math.max(x0, x1);
        maxY = Math.max(y0, y1);
        maxZ = Math.max(z0, z1);
        markChanged(true);
    }

    /** The frame that places the box; the box's own. */
    public Projector getFrame() {
        return frame;
    }

    /** The box in world coordinates: the box around its eight corners. */
    @Override
    public BoundingBox2 getBounds() {
        BoundingBox2 bounds = new BoundingBox2();
        // Bit 1 of i picks x, bit 2 picks y and bit 4 picks z, so i = 5 is (maxX, minY, maxZ). A
        // rotated frame makes the world box larger than the local one.
        for (int i = 0; i < 8; i++) {
            Point3dExt corner = frame.toWorld((i & 1) == 0 ? minX : maxX, (i & 2) == 0 ? minY : maxY,
                    (i & 4) == 0 ? minZ : maxZ);
            bounds.include(corner.x, corner.y, corner.z);
        }
        return bounds;
    }

    @Override
    public String getLabel() {
        // An empty label falls back to the label of the entity.
        return label.isEmpty() ? super.getLabel() : label;
    }

    /** Sets the label the box shows. */
    public void setTitle(String title, boolean markModified) {
        label = title != null ? title : "";
        if (markModified) {
            markChanged(false);
        }
    }

    /** Whether the box has a positive size along each axis of its frame. */
    public boolean hasValidRadius() {
        // Because the corners are sorted, sizes are never negative; a box that is flat on any axis
        // fails.
        return maxX > minX && maxY > minY && maxZ > minZ;
    }

    /** Size along the frame's x axis, in the frame's units (local) or scaled into the world. */
    public double getWidth(boolean local) {
        return (maxX - minX) * (local ? 1 : getScaleFactor());
    }

    /** Size along the frame's y axis. */
    public double getDepth(boolean local) {
        return (maxY - minY) * (local ? 1 : getScaleFactor());
    }

    /** Size along the frame's z axis. */
    public double getHeight(boolean local) {
        return (maxZ - minZ) * (local ? 1 : getScaleFactor());
    }

    /** The transform of the box's frame. */
    public geometry.Transform getTransformValue() {
        return new geometry.Transform(frame.getMatrix());
    }

    /** The 12 edges of the box in its frame's coordinates, in the box's colour, as Java 3D line geometry. */
    public org.jogamp.java3d.LineArray getMeshData() {
        // Twelve edges, two vertices each.
        org.jogamp.java3d.LineArray lines = new org.jogamp.java3d.LineArray(24,
                org.jogamp.java3d.GeometryArray.COORDINATES | org.jogamp.java3d.GeometryArray.COLOR_3);
        org.jogamp.vecmath.Color3f c = new org.jogamp.vecmath.Color3f(getColor().getRGBColorComponents(null));
        int v = 0;
        for (int i = 0; i < 8; i++) {
            // From each corner an edge runs along each axis whose bit is clear, so every edge is
            // found once, from its lower end; corner 0 gives edges to 1, 2 and 4.
            for (int bit = 1; bit < 8; bit <<= 1) {
                if ((i & bit) == 0) {
                    for (int corner : new int[] {i, i | bit}) {
                        lines.setCoordinate(v, new org.jogamp.vecmath.Point3d((corner & 1) == 0 ? minX : maxX,
                                (corner & 2) == 0 ? minY : maxY, (corner & 4) == 0 ? minZ : maxZ));
                        lines.setColor(v, c);
                        v++;
                    }
                }
            }
        }
        return lines;
    }

    /** Recomputes the box's bounds after its corners or frame changed. */
    public void updateGeometry() {
        updateBounds();
    }

    /** Ends building the box: its bounds are computed and the listeners told. */
    public void complete() {
        // The bounds are updated before the listeners are told, so they see the new bounds.
        updateGeometry();
        fireChanged();
    }

    /**
     * Corner index of the box (0 to 7): corners 0 to 3 go round the bottom face, 4 to 7 round the
     * top face above them; in the frame's coordinates, or in the world's when world is set.
     */
    public geometry.Face getCorner(int index, boolean world) {
        // Only the low three bits are used, so 9 gives corner 1. Going round a face, corners 0 to
        // 3 are (minX, minY), (maxX, minY), (maxX, maxY) and (minX, maxY); this order differs from
        // the bit order of getBounds.
        int around = index & 3;
        double x = around == 1 || around == 2 ? maxX : minX;
        double y = around >= 2 ? maxY : minY;
        double z = (index & 4) != 0 ? maxZ : minZ;
        return toFace(x, y, z, world);
    }

    /** The centre of the box, in the frame's coordinates. */
    public geometry.Face getCenter() {
        return toFace((minX + maxX) / 2.0, (minY + maxY) / 2.0, (minZ + maxZ) / 2.0, false);
    }

    private geometry.Face toFace(double x, double y, double z, boolean world) {
        org.jogamp.vecmath.Point3d p = new org.jogamp.vecmath.Point3d(x, y, z);
        if (world) {
            frame.getMatrix().transform(p);
        }
        // World points are narrowed to float.
        return new geometry.Face((float) p.x, (float) p.y, (float) p.z);
    }

    /** An empty box of an application's document, placed by the world frame. */
    public Handles(AppContext3 appContext, Geometry2 geometry) {
        super(appContext, geometry);
        this.frame = new Projector();
    }

    /**
     * A box centred on the frame's origin, reaching the given half sizes along the frame's axes, with the label it
     * shows, the scale of the label and the drawing options (in the order given).
     */
    public static Handles create(Projector frame, Geometry2 geometry, double halfX, double halfY, double halfZ,
            String label, float scale, boolean... options) {
        return create(frame, geometry, -halfX, -halfY, -halfZ, halfX, halfY, halfZ, label, scale, options);
    }

    /** Sizes the box by a vector: it spans from the frame's origin to the point the components reach. */
    public void setComponents(double x, double y, double z, boolean markModified) {
        // The frame is kept. A negative component spans below the origin, e.g. x = -2 gives minX =
        // -2 and maxX = 0.
        minX = Math.min(0.0, x);
        minY = Math.min(0.0, y);
        minZ = Math.min(0.0, z);
        maxX = Math.max(0.0, x);
        maxY = Math.max(0.0, y);
        maxZ = Math.max(0.0, z);
        if (markModified) {
            markChanged(true);
        }
    }
}
