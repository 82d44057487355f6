package unnamed;

import geometry.Point3dExt;
import geometry.Tuple3;

/**
 * A box-shaped volume placed in a coordinate frame: the extent is given along the frame's axes (in local
 * coordinates), so the box can be turned any way. Used to clip or isolate the shapes that lie inside it.
 */
public class Camera extends Item5 {

    private final Material2 frame;
    private final double[] lower = new double[3];
    private final double[] upper = new double[3];
    private String caption = "";
    private float margin;
    private final boolean[] options = new boolean[5];

    public Camera(Material2 frame, Material3 material) {
        super(null, material);
        // A new frame is built from the given one; without one, a default frame is used.
        this.frame = frame != null ? new Material2(frame) : new Material2();
    }

    /** A box around the frame's origin with the given half sizes along its axes. */
    public static Camera create(Material2 frame, Material3 material, double halfX, double halfY, double halfZ) {
        Camera camera = new Camera(frame, material);
        // Half sizes 2, 1 and 0.5 give an extent from (-2, -1, -0.5) to (2, 1, 0.5).
        camera.setExtent(-halfX, -halfY, -halfZ, halfX, halfY, halfZ);
        return camera;
    }

    /** A box around the frame's origin with the given half sizes, a caption, a margin and five options. */
    public static Camera create(Material2 frame, Material3 material, double halfX, double halfY, double halfZ,
            String caption, float margin, boolean option0, boolean option1, boolean option2, boolean option3,
            boolean option4) {
        return create(frame, material, -halfX, -halfY, -halfZ, halfX, halfY, halfZ, caption, margin, option0, option1,
                option2, option3, option4);
    }

    /** A box with the given local extent, a caption, a margin and five options. */
    public static Camera create(Material2 frame, Material3 material, double xmin, double ymin, double zmin,
            double xmax, double ymax, double zmax, String caption, float margin,
            boolean option0, boolean option1, boolean option2, boolean option3, boolean option4) {
        Camera camera = new Camera(frame, material);
        camera.setExtent(xmin, ymin, zmin, xmax, ymax, zmax);
        // A null caption is stored as an empty string, so getCaption never returns null.
        camera.caption = caption == null ? "" : caption;
        camera.margin = margin;
        camera.options[0] = option0;
        camera.options[1] = option1;
        camera.options[2] = option2;
        camera.options[3] = option3;
        camera.options[4] = option4;
        return camera;
    }

    /** An axis-aligned box covering the given bounds; null for invalid bounds. */
    public static Camera fromBounds(BoundingBox2 bounds, Material3 material) {
        if (!BoundingBox2.isValid(bounds)) {
            return null;
        }
        Point3dExt min = bounds.getMin();
        Point3dExt max = bounds.getMax();
        // Built in a default frame, so the extent is the bounds' corners taken as they are.
        Camera camera = new Camera(new Material2(), material);
        camera.setExtent(min.x, min.y, min.z, max.x, max.y, max.z);
        return camera;
    }

    /** A slab of the given depth along the frame's third axis, centred on its origin, with the given half sizes. */
    public static Camera build(Material2 frame, Material3 material, double depth, double halfWidth, double halfHeight) {
        // Only the depth is halved. Depth 10 with half sizes 3 and 2 gives z from -5 to 5, x from
        // -3 to 3 and y from -2 to 2.
        return create(frame, material, halfWidth, halfHeight, 0.5 * depth);
    }

    public void setExtent(double xmin, double ymin, double zmin, double xmax, double ymax, double zmax) {
        // Each pair is ordered, so swapped bounds still give lower <= upper on every axis, which
        // containsLocal relies on.
        lower[0] = Math.min(xmin, xmax);
        lower[1] = Math.min(ymin, ymax);
        lower[2] = Math.min(zmin, zmax);
        upper[0] = Math.max(xmin, xmax);
        upper[1] = Math.max(ymin, ymax);
        upper[2] = Math.max(zmin, zmax);
        setChanged(true);
    }

    public Material2 getFrame() {
        return frame;
    }

    /** Which of the six faces of the box are drawn, and whether it is drawn as a closed solid. */
    private boolean[] faceFlags = new boolean[6];
    private boolean closed;

    public void setFaceFlags(boolean[] flags) {
        // A null array throws NullPointerException. The clone means later changes to the caller's
        // array don't reach the box.
        this.faceFlags = flags.clone();
        setChanged(true);
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
        setChanged(true);
    }

    public double[] getLower() {
        // Copies are returned, so the extent only changes through setExtent.
        return lower.clone();
    }

    public double[] getUpper() {
        return upper.clone();
    }

    public String getCaption() {
        return caption;
    }

    public float getMargin() {
        return margin;
    }

    public boolean getOption(int index) {
        // The index must be 0 to 4, or ArrayIndexOutOfBoundsException is thrown.
        return options[index];
    }

    /**
     * A corner of the box: 0 to 3 round its lower z face, 4 to 7 round its upper one; placed by the camera's
     * transform unless modelUnit.
     */
    public geometry.Point3fExt getCornerPoint(int corner, boolean modelUnit) {
        // The low two bits walk round the face: 0 is (lower x, lower y), 1 is (upper x, lower y),
        // 2 is (upper x, upper y), 3 is (lower x, upper y). Any corner from 4 up uses the upper z,
        // so corner 6 is the all-upper corner.
        int c = corner & 3;
        double x = c == 1 || c == 2 ? upper[0] : lower[0];
        double y = c == 2 || c == 3 ? upper[1] : lower[1];
        double z = corner >= 4 ? upper[2] : lower[2];
        // Coordinates are narrowed to float, so large values lose precision.
        geometry.Point3fExt pos = new geometry.Point3fExt((float) x, (float) y, (float) z);
        geometry.Transform t = getTransform();
        // Without a transform, the local corner is returned even when modelUnit is false.
        if (!modelUnit && t != null) {
            t.transform(pos);
        }
        return pos;
    }

    /** Whether a world point lies inside the box (its margin included). */
    public boolean contains(double x, double y, double z) {
        // The point is first taken into the frame's local axes, so a turned box is tested along
        // its own axes.
        return containsLocal(frame.localX(x, y, z), frame.localY(x, y, z), frame.localZ(x, y, z));
    }

    public boolean contains(Tuple3 p) {
        // A null point never lies inside.
        return p != null && containsLocal(frame.localX(p), frame.localY(p), frame.localZ(p));
    }

    /** The box's placement as settings: its transform matrix, which {@link #apply} starts from. */
    public PropertyMap snapshot() {
        PropertyMap settings = new PropertyMap();
        // Only the matrix is kept; the extent, caption and options are not part of the snapshot.
        settings.put(Anchor.MATRIX, getMatrix());
        return settings;
    }

    /**
     * Places the box by the matrix, applied after the placement the settings keep (see {@link #snapshot}), or after
     * its current placement when they keep none; the flags are passed on to {@link #buildTransform}.
     */
    public void apply(geometry.Matrix4dExt matrix, PropertyMap settings, boolean animate, boolean notify,
            boolean undoable) {
        Object kept = settings != null ? settings.get(Anchor.MATRIX) : null;
        // Restoring the kept placement first means repeated calls with the same settings replace
        // each other's matrix instead of piling up.
        if (kept instanceof geometry.Matrix4dExt base) {
            setTransform(Anchor.MATRIX, base, false);
        }
        setBox(buildTransform(matrix, settings, animate, notify, undoable));
    }

    private boolean containsLocal(double lx, double ly, double lz) {
        // Bounds are inclusive and widened by the margin on every side; a negative margin shrinks
        // the box.
        return lx >= lower[0] - margin && lx <= upper[0] + margin
                && ly >= lower[1] - margin && ly <= upper[1] + margin
                && lz >= lower[2] - margin && lz <= upper[2] + margin;
    }
}
