package unnamed;

import geometry.Axis;
import geometry.Matrix4dExt;
import geometry.Point2;
import geometry.Point22;
import geometry.Point3dExt;
import geometry.Vector3Ext;

import annotations.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.jogamp.vecmath.Tuple3d;

/**
 * A viewport describes the properties of a projection rectangle in both the 3D
 * world and a 2D display. In the world, this rectangle controls the number of
 * visible units. In pixels, it controls the overall width and height.
 */
public class Viewport {

	/** Distance in front of the projector at which viewport points are placed */
	public static final double SCALE = 10;

	private PerspectiveFrustum tile;
	private Projector camera;
	private double worldWidth, worldHeight;
	private String label;

	/**
	 * Get the number of pixels displayed horizontally
	 * 
	 * @return A value in pixels
	 */
	public int getPixelWidth() {
		return pixelWidth;
	}

	/**
	 * The height of the viewport in pixels.
	 * 
	 * @return A value in pixels
	 */
	public int getPixelHeight() {
		return pixelHeight;
	}

	/**
	 * The label of the viewport, or an empty string if none is set
	 */
	public String getLabel() {
		return this.label != null ? this.label : "";
	}

	/**
	 * The number of world units visible in a single pixel
	 * 
	 * @return Number in world units per pixel
	 */
	private double getWorldUnitsPerPixel() {
		return worldWidth / pixelWidth;
	}

	private int pixelWidth, pixelHeight;

	/**
	 * The type of viewport: 0 when a projector is used, 1 when a frustum is
	 * used.
	 */
	private int mode = 1;

	private double nearClip;
	private double farClip;
	private Projector3 transform;

	public boolean isOrthographic() {
		if (this.mode == 1) {
			return true;
		}
		return false;
	}

	public boolean isPerspective() {
		if (this.mode == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Configures a viewport from a canvas context
	 * 
	 * @param ctx
	 *            A non-null canvas
	 * @param t
	 *            Object transform (null allowed)
	 */
	public Viewport(@NonNull Context ctx, Projector3 t) {
		configure(ctx, t);
	}

	/**
	 * Main constructor
	 * 
	 * @param t
	 *            Object transform
	 * @param near
	 *            Near clipping distance
	 * @param far
	 *            Far distance
	 * @param pw
	 *            Width in pixels
	 * @param ph
	 *            Height in pixels
	 * @param unitsPerPixel
	 *            World units per pixel
	 * @param p
	 *            Projector to copy
	 */
	public Viewport(Projector3 t, double near, double far, int pw, int ph, Projector p, double unitsPerPixel) {
		initProjector(t, near, far, pw, ph, p, unitsPerPixel);
	}

	/**
	 * Main constructor
	 * 
	 * @param t
	 *            Object transform
	 * @param near
	 *            Near clipping distance
	 * @param far
	 *            Far distance
	 * @param pw
	 *            Width in pixels
	 * @param ph
	 *            Height in pixels
	 * @param unitsPerPixel
	 *            World units per pixel
	 * @param m
	 *            Transform matrix of the projector
	 */
	public Viewport(Projector3 t, double near, double far, int pw, int ph, Matrix4dExt m, double unitsPerPixel) {
		initMatrix(t, near, far, pw, ph, m, unitsPerPixel);
	}

	/**
	 * Main constructor
	 * 
	 * @param t
	 *            Object transform
	 * @param near
	 *            Near clipping distance
	 * @param far
	 *            Far distance
	 * @param pw
	 *            Width in pixels
	 * @param tile
	 *            Frustum (null allowed)
	 */
	public Viewport(Projector3 t, double near, double far, int pw, PerspectiveFrustum tile) {
		initFrustum(t, near, far, pw, tile);
	}

	/**
	 * Returns true if the viewport has a frustum or a projector
	 * 
	 * @return True if defined
	 */
	public boolean hasProjection() {
		if (this.tile == null && this.camera == null) {
			return false;
		}
		return true;
	}

	/**
	 * Initialize a viewport from a projector
	 * 
	 * @param t
	 *            Object transform
	 * @param near
	 *            Near clipping distance
	 * @param far
	 *            Far distance
	 * @param pw
	 *            Width in pixels
	 * @param ph
	 *            Height in pixels
	 * @param unitsPerPixel
	 *            World units per pixel
	 * @param p
	 *            Projector to copy
	 */
	public void initProjector(Projector3 t, double near, double far, int pw, int ph, Projector p, double unitsPerPixel) {
		this.nearClip = near;
		this.farClip = far;
		this.transform = t;
		this.pixelWidth = pw;
		this.pixelHeight = ph;
		this.mode = 0;
		this.camera = new Projector(p);
		// Length/width in world space of this cube
		this.worldWidth = unitsPerPixel * pixelWidth;
		this.worldHeight = unitsPerPixel * pixelHeight;
	}

	/**
	 * Initialize a viewport from a matrix
	 * 
	 * @param t
	 *            Object transform
	 * @param near
	 *            Near clipping distance
	 * @param far
	 *            Far distance
	 * @param pw
	 *            Width in pixels
	 * @param ph
	 *            Height in pixels
	 * @param unitsPerPixel
	 *            World units per pixel
	 * @param m
	 *            Transform matrix of the projector
	 */
	public void initMatrix(Projector3 t, double near, double far, int pw, int ph, Matrix4dExt m, double unitsPerPixel) {
		this.nearClip = near;
		this.farClip = far;
		this.transform = t;
		this.pixelWidth = pw;
		this.pixelHeight = ph;
		this.mode = 0;
		this.camera = new Projector(m);
		// Length/width in world space of this cube
		this.worldWidth = unitsPerPixel * pixelWidth;
		this.worldHeight = unitsPerPixel * pixelHeight;
	}

	/**
	 * Initialize a viewport from a frustum
	 * 
	 * @param t
	 *            Object transform
	 * @param near
	 *            Near clipping distance
	 * @param far
	 *            Far distance
	 * @param pw
	 *            Width in pixels
	 * @param tile
	 *            Frustum (null allowed)
	 */
	public void initFrustum(Projector3 t, double near, double far, int pw, PerspectiveFrustum tile) {
		this.tile = tile;
		this.nearClip = near;
		this.farClip = far;
		this.transform = t;
		this.pixelWidth = pw;
		this.pixelHeight = this.tile != null ? (int) (pw / this.tile.getAspectRatio()) : 0;
		this.mode = 1;
		Pivot section = this.tile != null ? this.tile.getUnitSection() : null;
		this.worldWidth = Pivot.isValid(section) ? section.getWidth() : 0;
		this.worldHeight = Pivot.isValid(section) ? section.getHeight() : 0;
	}

	/**
	 * Configure viewport properties from a canvas context. Projection mode 0
	 * uses a projector, any other mode uses a frustum.
	 * 
	 * @param ctx
	 *            A context object
	 * @param t
	 *            world transform used for depth calculation
	 */
	public void configure(@NonNull Context ctx, Projector3 t) {
		this.label = ctx.getLabel();
		switch (ctx.getProjectionMode()) {
		case 0: {
			double mx = 0.5;
			// Middle row
			int y = (int) (mx * ctx.getHeight());
			// Distance per pixel
			double ipArcOffset = VectorMath.distance((Point2) ctx.pixelToWorld(0, y),
					(Point2) ctx.pixelToWorld(ctx.getWidth(), y)) / ctx.getWidth();
			initProjector(t, ctx.getNearClip(), ctx.getFarClip(), ctx.getWidth(), ctx.getHeight(),
					ctx.createProjector(t), ipArcOffset);
			break;
		}
		default: {
			initFrustum(t, ctx.getNearClip(), ctx.getFarClip(), ctx.getWidth(), ctx.createFrustum(t));
			break;
		}
		}
	}

	/**
	 * Returns the eye position of the frustum or the projector.
	 * 
	 * @return Eye position, or null if neither is set
	 */
	public Point3dExt getEyePosition() {
		if (this.tile != null) {
			return this.tile.getEyePosition();
		} else if (this.camera == null) {
			return null;
		} else {
			return this.camera.getEyePosition();
		}
	}

	/**
	 * Returns the eye position in object space.
	 * 
	 * @param p
	 *            OPTIONAL. Target transform; world space is used if null
	 * @return Eye position, or null if none is defined
	 */
	public Point3dExt getEye(Projector3 p) {
		Point3dExt eye = getEyePosition();
		if (eye == null) {
			return null;
		} else if (p != null) {
			// Eye to object
			return App.transform(eye, this.transform, p);
		} else {
			// Eye to world
			return Projector3.toWorld(eye, this.transform);
		}
	}

	/**
	 * The viewing direction of the frustum or the projector
	 * 
	 * @return Direction vector, or null if neither is set
	 */
	public Vector3Ext getDirection() {
		if (this.tile != null) {
			return this.tile.getForward();
		} else if (this.camera != null) {
			Vector3Ext fwd = new Vector3Ext(this.camera.getViewAxis());
			fwd.negate();
			return fwd;
		} else {
			return null;
		}
	}

	/**
	 * Calculate a direction vector from the eye to another point in object
	 * space.
	 * 
	 * @param p
	 *            Target point
	 * @return Normalized direction vector
	 */
	public Vector3Ext directionTo(Point3dExt p) {
		Vector3Ext fwd = null;
		switch (this.mode) {
		case 0:
			fwd = Projector3.toWorldVector(getDirection(), this.transform);
			break;
		default:
			// A point will cause a vector to be cast from the current eye to
			// the target
			fwd = VectorMath.vectorBetween(getEye(null), p);
			break;
		}
		if (fwd != null && fwd.lengthSquared() > 0) {
			fwd.normalize();
			return fwd;
		}
		// fall through for degenerate case
		if (fwd == null)
			fwd = new Vector3Ext();
		fwd.set(0.0F, 0.0F, -1.0F);
		return fwd;
	}

	/**
	 * Calculate the ray direction visible from a viewport point in viewport
	 * pixels
	 * 
	 * @param x
	 *            X location in pixels
	 * @param y
	 *            Y location in pixels
	 * @param p
	 *            Post-transform of the direction
	 * @return A 3-valued normalized vector
	 */
	public Vector3Ext getRayDirection(int x, int y, Projector3 p) {
		return Projector3.toLocalVector(directionTo(viewportPointToWorld(x, y)), p);
	}

	/**
	 * Calculate the pre-transformed point visible from a 2d viewport point
	 * 
	 * @param x
	 *            X location in pixels
	 * @param y
	 *            Y location in pixels
	 * @param p
	 *            Post-transform of the point
	 * @return A 3-valued point
	 */
	public Point3dExt getWorldPoint(int x, int y, Projector3 p) {
		return Projector3.toLocal(viewportPointToWorld(x, y), p);
	}

	/**
	 * Compute the center of a pixel cell in viewport units
	 * 
	 * @param i
	 *            Cell x
	 * @param j
	 *            Cell y
	 * @param tc
	 *            Cell count across the width
	 * @param w
	 *            Viewport width
	 * @param h
	 *            Viewport height
	 * @return Center of the cell
	 */
	public static Point22 computeTileOrigin(int i, int j, int tc, double w, double h) {
		double tw = w / tc;
		Point22 l = new Point22(-0.5 * w + 0.5 * tw + i * tw, 0.5 * h - 0.5
				* tw - j * tw);
		return l;
	}

	/**
	 * Transforms a viewport pixel into a point in object space.
	 * 
	 * @param x
	 *            Pixels x
	 * @param y
	 *            Pixels y
	 * @return Resolved point
	 */
	public Point3dExt viewportPointToWorld(int x, int y) {
		Point3dExt p = null;
		Point22 l = computeTileOrigin(x, y, this.pixelWidth, this.worldWidth, this.worldHeight);
		double cx = l.x, cy = l.y;
		switch (this.mode) {
		case 0: {
			p = this.camera.toWorld(cx, cy, -SCALE);
			break;
		}
		default: {
			p = this.tile.unprojectPoint(new Point22(cx, cy));
			break;
		}
		}
		// Convert to object space
		return Projector3.toWorld(p, this.transform);
	}

	/**
	 * Transform a world point into viewport pixel coordinates
	 * 
	 * @param w
	 *            World point
	 * @return Project pixel location
	 */
	public Point22 worldToPixel(@NonNull Point3dExt w) {
		return worldToPixel(w.x, w.y, w.z);
	}

	/**
	 * Transform a world point into viewport pixel coordinates
	 * 
	 * @param x
	 *            World x
	 * @param y
	 *            World y
	 * @param z
	 *            World z
	 * @return Project pixel location, or null if the point is not visible
	 */
	public Point22 worldToPixel(double x, double y, double z) {
		Point3dExt w = new Point3dExt(x, y, z);
		double cx = 0, cy = 0;
		// Convert world to object space
		w = Projector3.toLocal(w, this.transform);
		switch (this.mode) {
		case 0: {
			w = this.camera.toView(w);
			if (w.z > -this.nearClip || w.z < -this.farClip) {
				// Outside near and far clipping planes
				return null;
			}
			cx = w.x;
			cy = w.y;
			break;
		}
		default:
			Point22 l = this.tile.projectToPlane(w);
			// Not in tile
			if (l == null)
				return null;
			cx = l.x;
			cy = l.y;
			break;
		}
		double ipx = (0.5 + cx / this.worldWidth) * this.pixelWidth;
		double ipy = (0.5 - cy / this.worldHeight) * this.pixelHeight;
		return new Point22(ipx, ipy);
	}

	/**
	 * Returns the world points and direction vectors for two viewport pixels.
	 * 
	 * @param x0
	 *            First x
	 * @param y0
	 *            First y
	 * @param x1
	 *            Second x
	 * @param y1
	 *            Second y
	 * @param p
	 *            Post-transform of the points and vectors
	 * @param wld0
	 *            First out point
	 * @param wld1
	 *            Second out point
	 * @param dir0
	 *            Direction for first point
	 * @param dir1
	 *            Direction for second point
	 */
	public void computeEdges(int x0, int y0, int x1, int y1, Projector3 p, @NonNull Point3dExt wld0,
			@NonNull Point3dExt wld1, @NonNull Vector3Ext dir0, @NonNull Vector3Ext dir1) {
		// Ray directions at both pixels
		var uldir = getRayDirection(x0, y0, null);
		var lrdir = getRayDirection(x1, y1, null);
		// The world edge positions
		wld0.set(getWorldPoint(x0, y0, p));
		wld1.set(getWorldPoint(x1, y1, p));
		// The direction to these edges
		var eye = getEye(p);
		switch (this.mode) {
		case 0: {
			var uld = Projector3.toLocalVector(uldir, p);
			if (uld != null)
				dir0.set(uld);
			var lrd = Projector3.toLocalVector(lrdir, p);
			if (lrd != null)
				dir1.set(lrd);
			break;
		}
		default: {
			var lucd = VectorMath.directionBetween(eye, wld0);
			if (lucd != null) {
				dir0.set(lucd);
			}
			var rlcd = VectorMath.directionBetween(eye, wld1);
			if (rlcd != null) {
				dir1.set(rlcd);
			}
			break;
		}
		}
	}

	/**
	 * Returns the scene entries found in the octree indexes of all visible
	 * scenegraphs.
	 * 
	 * @param x0
	 *            Left origin in pixels
	 * @param y0
	 *            Top origin in pixels
	 * @param ctx
	 *            A non-null screen context
	 * @param test
	 *            Test that nodes must pass to be included
	 * @param budget
	 *            Passed on to the octree query
	 * @param volumesOnly
	 *            Passed on to the octree query
	 * @return Valid list of entries
	 */
	public List<PickResult2> queryNodes(int x0, int y0, AppContext ctx, Predicate<SceneNode> test, double budget,
			boolean volumesOnly) {
		// Get index for all visible scenegraphs
		List<OctreeIndex> indexes = new ArrayList<>();
		for (Projector3 p : App.getInstance().getProjectors()) {
			if (p.isVisible()) {
				FileIndex fidx = p.getFileIndex();
				OctreeIndex fi = fidx != null ? fidx.getOctree() : null;
				if (fi != null) {
					// Visible scenegraph
					indexes.add(fi);
				}
			}
		}
		// Now apply the currently configured viewport parameters
		return queryOctrees(x0, y0, ctx, budget, test, indexes, volumesOnly);
	}

	/**
	 * Performs a frustum test from a set of octrees
	 * 
	 * @param x0
	 *            Left origin in pixels
	 * @param y0
	 *            Top origin in pixels
	 * @param ctx
	 *            A non-null screen context
	 * @param budget
	 *            Passed on to the octree query
	 * @param test
	 *            Test that nodes must pass to be included
	 * @param octrees
	 *            Octrees to sample if not null
	 * @param volumesOnly
	 *            Passed on to the octree query
	 * @return Valid list of entries
	 */
	private List<PickResult2> queryOctrees(int x0, int y0, AppContext ctx, double budget, Predicate<SceneNode> test,
			List<OctreeIndex> octrees, boolean volumesOnly) {
		List<PickResult2> entries = new ArrayList<>();
		if (CollectionUtil.isEmpty(octrees)) {
			return entries;
		}
		for (OctreeIndex fi : octrees) {
			if (fi != null) {
				Geometry2 geo = fi.getLayer();
				var lvl = fi.findLevelWithinBudget(OctreeIndex.nodeLimit);
				var bounds = geo != null ? geo.getBounds(false) : null;
				var r = fi.queryFiltered(x0, y0, ctx, this, test, budget, lvl, bounds, volumesOnly);
				if (!CollectionUtil.isEmpty(r)) {
					entries.addAll(r);
				}
			}
		}
		return entries;
	}

	/**
	 * Creates a viewport that forms a sub-region of the current viewport
	 * around a pixel.
	 * 
	 * @param x0
	 *            Left edge on X-axis
	 * @param y0
	 *            Top edge on Y-axis
	 * @param p
	 *            Projector used to generate the tiled image
	 * @param tileWidth
	 *            Width of a tile
	 * @return A new viewport
	 */
	public Viewport createSubViewport(int x0, int y0, Projector3 p, double tileWidth) {
		var eye = getEye(p);
		var mrpdir = getRayDirection(x0, y0, p);
		var tileWidthInt = (int) Math.max(tileWidth, 1);
		Viewport v2 = null;
		PerspectiveFrustum tileFrustum = null;
		var w = 0.5 * tileWidth;

		if (this.mode == 0) {

			var wld0 = new Point3dExt();
			var wld1 = new Point3dExt();
			var dir0 = new Vector3Ext();

			computeEdges(x0, y0, 0, 0, p, wld0, wld1, dir0, new Vector3Ext());
			var tgt = VectorMath.closestPointOnRay(wld0, eye, dir0, false);

			var subCamera = new Projector(this.camera);
			subCamera.setPosition((Tuple3d) tgt);
			v2 = new Viewport(this.transform, this.nearClip, this.farClip, tileWidthInt, tileWidthInt, subCamera,
					getWorldUnitsPerPixel());
		} else {
			var fwd = new Vector3Ext(mrpdir);
			fwd.negate();
			var frame = new Projector();
			frame.setPosition((Tuple3d) eye);
			frame.setDirection((Axis) fwd, true);
			var up = frame.getUpVector();
			var aov = Math.atan2(w, pixelWidth);
			tileFrustum = new PerspectiveFrustum(eye, mrpdir, up, aov, aov, this.nearClip, this.farClip);
			v2 = new Viewport(this.transform, this.nearClip, this.farClip, tileWidthInt, tileFrustum);
		}
		return v2;
	}

	/**
	 * Estimate the size of an entry on the screen in pixels
	 * 
	 * @param b
	 *            Local bounds
	 * @param radius
	 *            Calculate using this radius in world units if greater than
	 *            0.
	 * @return Zero if outside frustum
	 */
	public int estimateLevel(BoundingBox2 b, double radius) {
		if (!BoundingBox2.isValid(b)) {
			// Invalid
			return 0;
		}
		if (!hasProjection()) {
			return 0;
		}
		var r = radius > 0 ? radius : b.getRadius();
		var mw = this.getWorldUnitsPerPixel();
		if (this.tile != null) {
			var center = b.getCenter();
			// Is this in the perspective frustum?
			if (!this.tile.intersectsSphereAt(center.x, center.y, center.z, r)) {
				return 0;
			}
			var eye = this.tile.getEyePosition();
			// Anything that touches the eye counts as filling the screen
			var ds = VectorMath.pointDistance(center.x, center.y, center.z, eye.x, eye.y, eye.z);
			var bTouches = ds - r < Tolerances.touchDistance;
			if (bTouches) return Integer.MAX_VALUE;

			var f = this.tile.getForward();

			var depth = VectorMath.dot(center.x - eye.x, center.y - eye.y, center.z - eye.z, f.x, f.y, f.z);
			var z0 = depth - r;
			if (Math.abs(z0) < Tolerances.minDepth) z0 = Tolerances.minDepth;
			var z1 = depth + r;
			if (Math.abs(z1) < Tolerances.minDepth) z1 = Tolerances.minDepth;
			var half = 0.5 * b.getDiameter();
			var t0 = half / z0;
			var t1 = half / z1;
			var b1 = 2 * t0;
			if (z1 < 0) return 0;
			if (z0 < 0) return Integer.MAX_VALUE;
			return (int) (b1 / this.getWorldUnitsPerPixel());
		} else {
			var pb = SilhouetteCuller.projectsInside(b, this.camera, worldWidth,
					worldHeight, this.nearClip, this.farClip);
			if (!pb) return 0;
			var b1 = 2 * r;
			// This will give the width in pixels
			return (int) (b1 * (1 / mw));
		}
	}

	/**
	 * Determines whether the estimated screen size of an entry exceeds a
	 * limit.
	 * 
	 * @param g
	 *            Local bounds
	 * @param radius
	 *            Calculate using this radius in world units if greater than
	 *            0.
	 * @param l
	 *            Limit in pixels
	 * @return True if the estimate is larger than the limit
	 */
	public boolean exceedsLevel(BoundingBox2 g, double radius, double l) {
		if (estimateLevel(g, radius) > l) {
			return true;
		} else {
			return false;
		}
	}

}
