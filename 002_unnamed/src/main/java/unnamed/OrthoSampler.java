package unnamed;

import geometry.Matrix4dExt;
import geometry.Point22;
import geometry.Point3dExt;
import geometry.Vector3dExt;

/**
 * Weighs the tiles of a layer against an orthographic (parallel) view: a tile counts when its box meets the
 * rectangle the view shows and lies not wholly behind the camera; its weight is the share of the view's size its
 * box spans on screen. The threshold is the size of a pixel in the layer's units.
 */
public class OrthoSampler extends ViewSampler {

    private final Vector3dExt direction;
    private final Vector3dExt up;
    private final Vector3dExt right;
    private final double width;
    private final double height;
    private final Mode mode;

    /** The sampler of the render context's current view, in the local coordinates of the layer source. */
    public OrthoSampler(AppConfig source, RenderContext renderContext, Mode mode) {
        // Each extent is the pixel size times the pixel count: 0.01 units per pixel across 800
        // pixels gives a width of 8. The threshold uses the size across.
        this(source, eyeOf(renderContext, source), viewVector(renderContext, source, true),
                viewVector(renderContext, source, false), pixelSize(renderContext, true) * renderContext.getWidth(),
                pixelSize(renderContext, false) * renderContext.getHeight(), pixelSize(renderContext, true), mode);
    }

    /** The size of a pixel across or down the view; 0 before the context has an image and a camera. */
    private static double pixelSize(RenderContext context, boolean across) {
        // With no image yet, a pixel size of 0 makes the width, the height and the threshold 0.
        if (context.getWidth() <= 0 || context.getHeight() <= 0) {
            return 0;
        }
        try {
            return across ? context.getScaleX() : context.getScaleY();
        } catch (org.jogamp.vecmath.SingularMatrixException e) {
            return 0;
        }
    }

    private OrthoSampler(AppConfig source, Point3dExt eye, Vector3dExt direction, Vector3dExt up, double width,
            double height, double pixelSize, Mode mode) {
        super(eye, source, pixelSize);
        // The direction is copied before it is normalized, so the caller's vector stays as it was.
        // Up is recomputed as right × direction, which makes the three axes perpendicular even
        // when the given up is not.
        this.direction = new Vector3dExt(direction);
        this.direction.normalize();
        this.right = new Vector3dExt();
        this.right.cross(this.direction, up);
        this.right.normalize();
        this.up = new Vector3dExt();
        this.up.cross(this.right, this.direction);
        this.width = width;
        this.height = height;
        // A null mode falls back to the sampler default.
        this.mode = mode != null ? mode : SurfaceSampler.defaultMode();
    }

    private static Point3dExt eyeOf(RenderContext context, AppConfig source) {
        Point3dExt eye = new Point3dExt();
        context.getViewOrientation(null, eye, null, source);
        return eye;
    }

    private static Vector3dExt viewVector(RenderContext context, AppConfig source, boolean direction) {
        Vector3dExt v = new Vector3dExt();
        // Only one output vector is passed, so a call gives either the direction (first slot) or
        // the up vector (third slot).
        context.getViewOrientation(direction ? v : null, null, direction ? null : v, source);
        return v;
    }

    @Override
    public Mode getPolicy() {
        return mode;
    }

    /** The size of the view across and up, in the layer's units. */
    @Override
    public Point22 getExtents() {
        return new Point22(width, height);
    }

    /** The node's box centre in the view frame: x to the right, y up, z along the viewing direction. */
    private Point3dExt toViewFrame(Node4 node) {
        Point3dExt c = node.getBounds().getCenter();
        double dx = c.x - cameraPosition.x, dy = c.y - cameraPosition.y, dz = c.z - cameraPosition.z;
        return new Point3dExt(dx * right.x + dy * right.y + dz * right.z, dx * up.x + dy * up.y + dz * up.z,
                dx * direction.x + dy * direction.y + dz * direction.z);
    }

    @Override
    protected boolean isInRange(Node4 node) {
        double r = node.getBounds().getRadius();
        Point3dExt p = toViewFrame(node);
        // Bounding-sphere test: the tile is kept when it is not wholly behind the eye and lies
        // within half the view plus its radius. With width 8 and radius 1, centres up to x = ±5
        // pass.
        return p.z + r >= 0 && Math.abs(p.x) <= width / 2 + r && Math.abs(p.y) <= height / 2 + r;
    }

    @Override
    public boolean test(Node4 node) {
        // The base test runs first; the range check runs only when it passes.
        return super.test(node) && isInRange(node);
    }

    /** The share of the view's larger side that the tile's box spans; 0 out of range. */
    @Override
    public double applyAsDouble(Node4 node) {
        if (!test(node)) {
            return 0;
        }
        // A view 8 by 6 and radius 1 give 2/8 = 0.25. Boxes larger than the view give 1, and an
        // empty view gives 0.
        double span = Math.max(width, height);
        return span <= 0 ? 0 : Math.min(1, 2 * node.getBounds().getRadius() / span);
    }

    @Override
    public SurfaceSampler cloneWith(Options options, Mode mode) {
        // The options are not used: source, view and threshold stay the same and only the mode
        // changes; a null mode gives the default.
        return new OrthoSampler(config, cameraPosition, direction, up, width, height, threshold, mode);
    }

    /** The same view for the layer source, its camera moved by the transform. */
    @Override
    public SurfaceSampler withTransform(AppConfig source, Matrix4dExt transform) {
        // Copies, so this sampler's own eye and axes stay as they are; a null transform keeps the
        // same view for the new source.
        Point3dExt eye = new Point3dExt(cameraPosition);
        Vector3dExt d = new Vector3dExt(direction);
        Vector3dExt u = new Vector3dExt(up);
        if (transform != null) {
            transform.transform(eye);
            transform.transform(d);
            transform.transform(u);
        }
        return new OrthoSampler(source, eye, d, u, width, height, threshold, mode);
    }
}
