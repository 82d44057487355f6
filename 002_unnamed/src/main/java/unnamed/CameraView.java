package unnamed;

import annotations.NonNull;
import geometry.Matrix4dExt;
import geometry.Point22;
import geometry.Point3dExt;
import geometry.Tuple;
import geometry.Tuple3;
import geometry.Vector3dExt;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.jogamp.vecmath.Tuple3d;

/**
 * Represents the capture geometry for rendering or sampling pipelines in both
 * pose-based and surface-based camera configurations. This class encapsulates
 * the mathematical and spatial relationships required to project 3D coordinates
 * into 2D pixel space, sample directions for pixels, compute transformed
 * origins, and evaluate sub-views for hierarchical or picking operations.
 * <p>
 * The view operates in one of two modes:
 * <ul>
 * <li><b>POSE_MODE</b> - constrained by a {@link Material2} pose and near/far
 * planes</li>
 * <li><b>SURFACE_MODE</b> - defined by a {@link Surface} intersection plane</li>
 * </ul>
 * <p>
 * {@code CameraView} supports transformation of rays and points through an
 * {@link AppConfig} transform.
 */
public class CameraView {

	/** Mode value for pose-based projection. */
	private static final int POSE_MODE = 0;
	/** Mode value for surface-based projection. */
	private static final int SURFACE_MODE = 1;

	/**
	 * Default (target) projection depth from the camera origin, used when
	 * mapping pixels through the pose.
	 */
	public static final double DEFAULT_DEPTH = 10;

	// optional name Identifier
	private String sourceName;
	/**
	 * The projection plane defining the viewport for SURFACE_MODE.
	 */
	private ViewFrustum surface;

	/**
	 * The camera pose for POSE_MODE.
	 */
	private Material2 orientation;

	/**
	 * Physical width of the view, defined in world units:
	 * <ul>
	 *     <li>In SURFACE_MODE: width of the surface bounds</li>
	 *     <li>In POSE_MODE: pixel size times pixel width</li>
	 * </ul>
	 */
	private double sensorWidth;

	/**
	 * Physical height of the view, defined in world units:
	 * <ul>
	 *     <li>In SURFACE_MODE: height of the surface bounds</li>
	 *     <li>In POSE_MODE: pixel size times pixel height</li>
	 * </ul>
	 */
	private double sensorHeight;

	/**
	 * Horizontal resolution in pixels for the view (used for ray sampling).
	 */
	private int pixelWidth;

	/**
	 * Vertical resolution in pixels for the view (used for ray sampling).
	 */
	private int pixelHeight;

	/** @return horizontal resolution in pixels */
	public int getPixelWidth() { return pixelWidth; }

	/** @return vertical resolution in pixels */
	public int getPixelHeight() { return pixelHeight; }

	/** @return the source name, or an empty string if none is set */
	public String getSourceName() { return sourceName != null ? sourceName : ""; }

	/**
	 * Estimated horizontal pixel size in world units,
	 * computed from sensorWidth / pixelWidth.
	 */
	private double pixelSizeX() { return sensorWidth / pixelWidth; }

	/**
	 * Operational mode for projection and visibility sampling.
	 * <ul>
	 *     <li>{@code POSE_MODE} - Uses a Pose as the camera orientation and frustum</li>
	 *     <li>{@code SURFACE_MODE} - Uses a Surface as the intersection plane</li>
	 * </ul>
	 */
	private int mode = SURFACE_MODE;

	/**
	 * @return true if surface-based projection is active.
	 */
	public boolean hasSurface() { return mode == SURFACE_MODE; }

	/**
	 * @return true if a pose-based camera orientation is active.
	 */
	public boolean hasPose() { return mode == POSE_MODE; }

	/**
	 * Near clipping plane offset, used in pose projection to reject points.
	 */
	private double nearLimit;

	/**
	 * Far clipping plane offset, used in pose projection to reject points.
	 */
	private double farLimit;

	/**
	 * The transformation applied to this view.
	 * This {@link AppConfig} instance defines how to map points and directions
	 * between local view space and world coordinates.
	 */
	private AppConfig transform;

	// ---------------------- Constructors ----------------------
	/**
	 * Constructs a view from a valid image buffer and transformation chain.
	 * The view mode (surface or pose) is deduced from the buffer mode.
	 * 
	 * @param buf			the image buffer to infer orientation & geometry
	 * @param mat         	the transformation to apply when mapping local buffer
	 *                     	coordinates into world space
	 */
	public CameraView(final @NonNull RenderContext buf, final AppConfig mat) {
		initFromImage(buf, mat);
	}

	/**
	 * Constructs a pose-based view from the given pose.
	 *
	 * @param mat      		the transformation to apply when mapping local
	 *                  	coordinates into world space
	 */
	public CameraView(final AppConfig mat, 
					  final double nearLimit, final double farLimit, 
					  final int width, final int height, 
					  final Material2 orientation, final double pixelSize) {
		initPose(mat, nearLimit, farLimit, width, height, orientation, pixelSize);
	}

	public CameraView(final AppConfig mat, 
					  final double nearLimit, final double farLimit, 
					  final int width, final int height, 
					  final Matrix4dExt orientation, final double pixelSize) {
		initPoseRef(mat, nearLimit, farLimit, width, height, orientation, pixelSize);
	}
	
	/**
	 * Constructs a surface-based view.
	 *
	 * @param width  	horizontal resolution
	 * @param mat    	the transformation to apply when mapping local
	 *                 	coordinates into world space
	 * @param ref       the surface defining the intersection plane
	 */
	public CameraView(final AppConfig mat, 
					  final double nearLimit, final double farLimit, 
					  final int width, final ViewFrustum ref) {
		initSurface(mat, nearLimit, farLimit, 
				    width, ref);
	}

	/**
	 * @return {@code true} if a surface or a pose is set
	 */
	public boolean hasGeometry() {
		return (surface != null) || (orientation != null);
	}

	/**
	 * Initializes this view in POSE_MODE using a pose and pixel-based resolution.
	 *
	 * @param mat   the transformation to apply when mapping local
	 *                coordinates into world space
	 * @param width horizontal pixel resolution
	 * @param height vertical pixel resolution
	 * @param orientation the pose defining the camera's alignment
	 * @param pixelSize the pixel size in world units
	 */
	public void initPose(final AppConfig mat, 
						 final double nearLimit, final double farLimit, 
						 final int width, final int height,
						 final Material2 orientation, final double pixelSize) {
		this.nearLimit = nearLimit;
		this.farLimit  = farLimit;
		this.transform = mat;
		this.pixelWidth  = width;
		this.pixelHeight = height;
		

		// pose path
		this.mode        = POSE_MODE;
		this.orientation = new Material2(orientation);
		this.sensorWidth  = pixelSize * pixelWidth;
		this.sensorHeight = pixelSize * pixelHeight;

	}

	/**
	 * Initializes this view in POSE_MODE using a pose built from the given matrix.
	 *
	 * @param mat   the transformation to apply when mapping local
	 *                coordinates into world space
	 * @param width horizontal pixel resolution
	 * @param height vertical pixel resolution
	 * @param orientation the matrix defining the camera's alignment
	 * @param pixelSize the pixel size in world units
	 */
	public void initPoseRef(final AppConfig mat, 
						    final double nearLimit, final double farLimit, 
						    final int width, final int height,
						    final Matrix4dExt orientation, final double pixelSize) {
		this.nearLimit = nearLimit;
		this.farLimit  = farLimit;
		this.transform = mat;
		this.pixelWidth  = width;
		this.pixelHeight = height;
		

		// pose path
		this.mode        = POSE_MODE;
		this.orientation = new Material2(orientation);
		this.sensorWidth  = pixelSize * pixelWidth;
		this.sensorHeight = pixelSize * pixelHeight;

	}
	
	/**
	 * Initializes this view in SURFACE_MODE.
	 *
	 * @param ref       the surface defining the intersection plane
	 * @param mat       the transformation to apply when mapping local
	 *                  	coordinates into world space
	 * @param width     horizontal pixel resolution
	 */
	public void initSurface(final AppConfig mat, 
							final double nearLimit, final double farLimit, 
							final int width, final ViewFrustum ref) {
		this.surface = ref;
		this.nearLimit = nearLimit;
		this.farLimit  = farLimit;
		this.transform = mat;
		this.pixelWidth  = width;
		this.pixelHeight = (surface != null ? (int)(width / surface.getPixelSize()) : 0);
		
		// surface path
		this.mode        	= SURFACE_MODE;
		Bounds bounds = (surface != null ? surface.getBounds() : null);
		this.sensorWidth  = (Bounds.isValid(bounds) ? bounds.getWidth() : 0);
		this.sensorHeight = (Bounds.isValid(bounds) ? bounds.getHeight() : 0);
	}
	
	/**
	 * Initializes this view from a known image buffer, assigning appropriate mode
	 * and projection data.
	 * <p>
	 * Buffer mode 0 uses POSE_MODE with the buffer's pose. Any other mode uses
	 * SURFACE_MODE with the buffer's surface.
	 *
	 * @param buf the image buffer to infer orientation & geometry
	 * @param mat the transformation to apply when mapping local buffer
	 *                  coordinates into world space
	 */
	public void initFromImage(final @NonNull RenderContext buf, final AppConfig mat) {
		sourceName = buf.getLabel();
		
		switch (buf.getMode()) { 
		case 0:
			// derive the sensor size, and initialize as a pose reference
			final int ry = (int)(0.5 * buf.getHeight());
			final double pixelSize = Geometry2.distance((Tuple3) buf.pixelAt(0,  			ry), // middle left
				                  						(Tuple3) buf.pixelAt(buf.getWidth(), ry) // middle right
					) / buf.getWidth(); // size of one pixel
			initPose(mat, buf.getNear(), buf.getFar(), buf.getWidth(), buf.getHeight(), 
					 buf.getMaterial(mat), pixelSize);
			break;

		default:
			initSurface(mat, buf.getNear(), buf.getFar(), 
						     buf.getWidth(), buf.getSurface(mat));
			break;
		}
		
	}
	
	// ---------------------- Getters ----------------------
	/**
	 * Returns the physical origin point of this view.
	 * <ul>
	 *     <li>SURFACE_MODE - center point of the projection surface</li>
	 *     <li>POSE_MODE - pose position</li>
	 * </ul>
	 *
	 * @return the 3D origin as {@link Point3dExt}
	 */
	public Point3dExt getOrigin() {
		return (surface != null ? surface.getCenter() : 
			   (orientation != null ? orientation.getPosition() : 
			    null));
	}

	/**
	 * Returns the transformed 3D world-space origin of the view or camera.
	 * Applies the external transformation {@link AppConfig} if given.
	 *
	 * @param model the external transformation (optional)
	 * @return the transformed origin as {@link Point3dExt}
	 */
	public Point3dExt getTransformedOrigin(final AppConfig model) {
		final Point3dExt pos = getOrigin();
		if (pos == null) return null;
		return (model != null ? AppContext4.applyChain(pos, transform, model) : 
								AppConfig.toWorld(pos, transform));
	}

	/**
	 * Returns the local Z-axis direction vector.
	 * <ul>
	 *     <li>SURFACE_MODE - normal of the surface</li>
	 *     <li>POSE_MODE - negated direction vector of the pose</li>
	 * </ul>
	 *
	 * @return the direction as {@link Vector3dExt}, or null if undefined
	 */
	public Vector3dExt getDirection() {
		if (surface != null) return surface.getNormal();
		if (orientation != null) {
			final Vector3dExt v = new Vector3dExt(orientation.getDirectionVector());
			v.negate();
			return v;
		}
		return null;
	}

	/**
	 * Computes the world-space unit direction of the view ray toward a given position.
	 * Returns (0, 0, -1) if the direction is undefined or of zero length.
	 *
	 * @param moveTo             projected hit or terminus point
	 * @return unit direction vector
	 */
	public Vector3dExt getRayDirection(final Point3dExt moveTo) {
		Vector3dExt v;
		
		switch(mode) {
		case POSE_MODE:
			v = getDirection();
			v = AppConfig.convertVector(v, transform);
			break;
		default: // SURFACE_MODE
			v = Geometry2.vectorBetween(getTransformedOrigin(null), moveTo);
			break;
		}
		if (v == null || v.lengthSquared() <= 0) {
			if (v == null) v = new Vector3dExt();
			v.set(0, 0, -1);
		}
		else v.normalize();
		return v;
	}

	/**
	 * Computes the local direction vector for a given pixel based on current
	 * orientation, projection model, and frustum.
	 *
	 * @param pxX pixel X coordinate
	 * @param pxY pixel Y coordinate
	 * @param mat transformation context for final local-space conversion
	 * @return direction vector in local space
	 */
	public Vector3dExt getPixelDirection(final int pxX, final int pxY, final AppConfig mat) {
		return AppConfig.toLocal(getRayDirection(pixelToWorld(pxX, pxY)), mat);
	}
	
	/**
	 * Returns the origin point for a projected ray at the given pixel.
	 *
	 * @param pxX pixel X coordinate
	 * @param pxY pixel Y coordinate
	 * @param mat transformation context for final local-space conversion
	 * @return origin as {@link Point3dExt}
	 */
	public Point3dExt getPixelOrigin(final int pxX, final int pxY, final AppConfig mat) {
		return AppConfig.toLocal(pixelToWorld(pxX, pxY), mat);
	}
	
	// ---------------------- Coordinate Helpers ----------------------

	/**
	 * Converts a pixel grid coordinate into the center of that pixel on the
	 * view plane, relative to the view center.
	 * @param pxX pixel X coordinate
	 * @param pxY pixel Y coordinate
	 * @param pixelWidth pixel horizontal resolution
	 * @param sensorWidth view width in world units
	 * @param sensorHeight view height in world units
	 * @return the pixel center in plane coordinates
	 */
	public static Point22 pixelToPlanePoint(final int pxX, final int pxY, 
											final int pixelWidth, final double sensorWidth, final double sensorHeight) {
		final double pixelSize = sensorWidth / pixelWidth;
		final double half = 0.5 * sensorWidth;
		final double hpix = 0.5 * pixelSize;
		final double px = ((pxX * pixelSize) - half) + hpix, // offset to center of the pixel, in surface coordinates
					 py = ((0.5 * sensorHeight) - (pxY * pixelSize)) - hpix; // same, with y pointing up from the half height

		return new Point22(px, py);
	}

	/**
	 * Converts a pixel grid coordinate into a world-space 3D point,
	 * using the view's geometric projection (SURFACE_MODE or POSE_MODE).
	 * Applies internal topology and then maps through {@link AppConfig}.
	 *
	 * @param pxX horizontal pixel coordinate
	 * @param pxY vertical pixel coordinate
	 * @return the mapped world-space point as {@link Point3dExt}
	 */
	public Point3dExt pixelToWorld(final int pxX, final int pxY) {
		
		// Pixel center on the view plane
		Point22 pt = pixelToPlanePoint(pxX, pxY, pixelWidth, sensorWidth, sensorHeight);
		final double x = pt.x, y = pt.y;

		Point3dExt pos;
		switch (mode) {
		case POSE_MODE: // pose path
			pos = orientation.pointAt(x, y, -DEFAULT_DEPTH);
			break;
		default: // surface path
			pos = surface.pointOnSurface(new Point22(x, y));
			break;
		}
		 
		return AppConfig.toWorld(pos, transform);
	}
	
	/**
	 * Projects a 3D world-space point into pixel coordinates using this view.
	 *
	 * @param pos the 3D world point to project
	 * @return pixel coordinate as {@link Point22}, or null if projection fails
	 */
	public Point22 worldToPixel(final @NonNull Point3dExt pos) {
		return projectToPixel(pos.x, pos.y, pos.z);
	}

	/**
	 * Projects a 3D world-space point into screen-pixel coordinates.
	 * <p>
	 * Uses the active camera projection model and transform chain. Applies clipping
	 * (POSE_MODE: near/far bounds) or surface mapping (SURFACE_MODE) as configured.
	 * Returned values are *not* clamped to image bounds.
	 *
	 * @param wx world-space X
	 * @param wy world-space Y
	 * @param wz world-space Z
	 * @return 2D screen-pixel position, or null if culled/invalid
	 */
	public Point22 projectToPixel(final double wx, final double wy, final double wz) {
		// Bring world coordinates into local (pre-transform) space
		final Point3dExt local = AppConfig.toLocal(new Point3dExt(wx, wy, wz), transform);

		double px, py;
		switch (mode) {
		case POSE_MODE: { // Camera-style perspective projection
			final Point3dExt camSpace = orientation.toLocal(local);
			if (camSpace.z > -nearLimit || camSpace.z < -farLimit) return null; // Clip planes

			px = camSpace.x;
			py = camSpace.y;
			break;
		}
		default: { // SURFACE_MODE: Intersection style
			final Point22 hit = surface.projectPoint(local);
			if (hit == null) return null;
			px = hit.x;
			py = hit.y;
			break;
		}
		}

		// Map to pixel-space
		final double pxf = ((px / sensorWidth) + 0.5) * pixelWidth;
		final double pyf = (0.5 - (py / sensorHeight)) * pixelHeight;

		return new Point22(pxf, pyf);
	}

	/**
	 * Computes the world-space origins and directions of the rays through two pixels.
	 *
	 * @param xa     X pixel of ray A
	 * @param ya     Y pixel of ray A
	 * @param xb     X pixel of ray B
	 * @param yb     Y pixel of ray B
	 * @param model  the transformation context for local-space conversion
	 * @param pA     receives the origin of ray A
	 * @param pB     receives the origin of ray B
	 * @param vA     receives the direction of ray A
	 * @param vB     receives the direction of ray B
	 */
	public void getPixelRayBounds(final int xa, final int ya, final int xb, final int yb, 
								  final AppConfig model, 
								  final @NonNull Point3dExt pA, final @NonNull Point3dExt pB, 
								  final @NonNull Vector3dExt vA, final @NonNull Vector3dExt vB) {
		Vector3dExt p1 = getPixelDirection(xa, ya, null),
				    p2 = getPixelDirection(xb, yb, null);

		pA.set(getPixelOrigin(xa, ya, model));
		pB.set(getPixelOrigin(xb, yb, model));

		// View origin, used for the surface-mode directions
		Point3dExt posA = getTransformedOrigin(model);
		Vector3dExt v;

		switch (mode) {
		case POSE_MODE: {
			v = AppConfig.toLocal(p1, model);
			if (v != null) 
				vA.set(v);
			v = AppConfig.toLocal(p2, model);
			if (v != null) 
				vB.set(v);
			break;
		}
		default: { // SURFACE_MODE
			v = Geometry2.directionBetween(posA, pA);
			if (v != null) 
				vA.set(v);
			v = Geometry2.directionBetween(posA, pB);
			if (v != null) 
				vB.set(v);
			break;
		}
		}
	}
	
	/**
	 * Collects the hit records for the screen position {@code (x, y)} within this
	 * view from the scene builders of all enabled configurations in
	 * {@link AppContext4}.
	 *
	 * @param x          screen-space x cursor
	 * @param y          screen-space y cursor
	 * @param listenable the root or parent listenable
	 * @param include    filter for relevant data sources
	 * @param threshold  threshold passed to each scene builder query
	 * @param inc        flag passed to each scene builder query
	 * @return a list of {@link PickContext}s
	 */
	
	public List<PickContext> findHits(
			final int x, final int y, 
			final Listenable listenable, 
			final Predicate<DataSource> include,
			final double threshold,
			final boolean inc) {

		List<SceneBuilder> root = new ArrayList<>();
		for (AppConfig cfg : AppContext4.getInstance().getConfigs()) {
			if (!cfg.isEnabled()) continue;
			SceneBuilder sb = null;
			Attachment att = cfg.getAttachment();
			if (att != null) sb = att.getBuilder();
			if (sb == null) continue;
			root.add(sb);
		}
		return collectHitsFrom(x, y, listenable, threshold, include, root, inc);
	}
	
	/**
	 * Collects the hit records across the given scene builders for the screen
	 * position {@code (x, y)} within this view.
	 *
	 * @param x          screen-space x cursor
	 * @param y          screen-space y cursor
	 * @param listenable the root or parent listenable
	 * @param threshold  threshold passed to each query
	 * @param include    filter for relevant data sources
	 * @param roots      list of scene builders to query
	 * @param inc        flag passed to each query
	 * @return a list of {@link PickContext}s
	 */
	private List<PickContext> collectHitsFrom(
			final int x, final int y, 
			final Listenable listenable, 
			final double threshold, final Predicate<DataSource> include, 
			final List<SceneBuilder> roots, 
			final boolean inc) {

		final List<PickContext> out = new ArrayList<>();
		if (CollectionUtil.isEmpty(roots)) return out;

		for (SceneBuilder sb : roots) {
			if (sb == null) continue;
			// Retrieve optional model matrix for the query
			Material3 mat = sb.getContext();

			final List<PickContext> subHits = sb.queryWindow(x, y, listenable, this, include, threshold,
					sb.estimateLimit(SceneBuilder.maxSearch), (mat != null ? mat.getMatrix(false) : null), inc);
			
			if (!CollectionUtil.isEmpty(subHits)) out.addAll(subHits);
		}
		return out;
	}

	/**
	 * Creates a sub-view focused at one pixel in the current view. This is used
	 * for hierarchical selection or picking from a subregion.
	 * <p>
	 * In surface mode, a new surface is built at the view origin, facing along the
	 * pixel direction. In pose mode, a copy of the pose is moved to the point where
	 * the pixel ray meets the view origin.
	 *
	 * @param pxX      	the X pixel at the center of the target region
	 * @param pxY      	the Y pixel at the center of the target region
	 * @param mat      	the model-to-world transformation applied to local sub-view space
	 * @param pctRadius size of the sub-view in pixels (at least 1)
	 * @return a new {@link CameraView} scoped to the given region
	 */
	public CameraView createSubView(final int pxX, final int pxY, 
									final AppConfig mat, 
									final double pctRadius) {
		final Point3dExt  pos = getTransformedOrigin(mat);
		final Vector3dExt dir = getPixelDirection(pxX, pxY, mat);
		final int szOut = (int)Math.max(pctRadius, 1);
		final double hScale = 0.5 * pctRadius;
		CameraView sub  = null;

		switch (mode) {
		case SURFACE_MODE: { // Surface face
			final Vector3dExt n = new Vector3dExt(dir);
			n.negate();

			final Material2 pose = new Material2();
			pose.setPosition((Tuple3d) pos);
			pose.setDirection((Tuple) n, true);
			final double fov = Math.atan2(hScale, pixelWidth);
			final ViewFrustum sf  = new ViewFrustum(pos, dir, new Vector3dExt(pose.getAxis()), fov, fov, nearLimit, farLimit);
			sub = new CameraView(transform, nearLimit, farLimit, szOut, sf);
			break;
		}
		default: // Pose clone
			final Point3dExt pa = new Point3dExt(), 
							 pb = new Point3dExt();
			final Vector3dExt vc = new Vector3dExt(), 
								vd = new Vector3dExt();
			getPixelRayBounds(pxX, pxY, 0, 0, mat, pa, pb, vc, vd); // only pA and vA are used
			final Point3dExt lookAt = Geometry2.intersect(pa, pos, vc, false);
			final Material2 clone = new Material2(orientation);
			clone.setPosition((Tuple3d) lookAt);
			sub = new CameraView(transform, nearLimit, farLimit, szOut, szOut, clone, pixelSizeX());
			break;
		}
		return sub;
	}
	
	/**
	 * Computes how many pixels (as estimated) correspond to the screen-space span
	 * of the supplied bounds, from the current view.
	 *
	 * @param bounds Bounding of the object whose screen span is computed
	 * @param plane  extent to use instead of the bounds radius if greater than {@code 0}
	 * @return screen-pixel span, {@code 0} if culled or invalid, or
	 *         {@link Integer#MAX_VALUE} if the bounds reach the view
	 */
	public int sampleCount(final BoundingBox2 bounds, final double plane) {
		// Validate bounds
		if (!BoundingBox2.isValid(bounds)) return 0;
		if (!hasGeometry()) return 0;
		final double thickness = plane > 0 ? plane : bounds.getRadius();

		if (surface != null) {
			// Surface mode: check whether the bounds are inside the surface view
			final Point3dExt pos = bounds.getCenter();
			if (!surface.contains(pos.x, pos.y, pos.z, thickness))
				return 0;
			
			// Calculate the projected size of the bounding box on the surface plane
			final Point3dExt spos = surface.getCenter();
			final double vlen  = Geometry2.distance(
				pos.x, pos.y, pos.z, spos.x, spos.y, spos.z) - thickness;
			if (vlen < Constants2.minDistance) return Integer.MAX_VALUE;
			
			final Vector3dExt snorm = surface.getNormal();
			
			// compute the distance from surface to the near and far extent
			final double proj = Geometry2.dot(pos.x - spos.x, pos.y - spos.y, pos.z - spos.z, 
									   snorm.x, snorm.y, snorm.z);
			double dot = proj - thickness;
			if (Math.abs(dot) < Constants2.minDenominator) dot = Constants2.minDenominator; // really close to 0
			double dot2 = proj + thickness; 
			if (Math.abs(dot2) < Constants2.minDenominator) dot2 = Constants2.minDenominator; // really close to 0
			final double scale = 0.5 * bounds.getSize();
			final double value = scale / dot;
			final double value2 = scale / dot2;
			final double diff = 2 * value;
			if (dot2 < 0) return 0; // behind plane
			else if (dot < 0) return Integer.MAX_VALUE; // in plane (traverse)
			else return (int)(diff / pixelSizeX());
			
		} else { // Pose mode: Check if the bounding box is within the view's frustum
			if (!Intersector.intersects(
					  bounds, orientation, 
					  sensorWidth, sensorHeight, 
					  nearLimit, farLimit
					)) return 0;
			
			// Estimate screen-space size if within the view
			return (int)((2 * thickness) * (1 / pixelSizeX()));
		}
	}

	/** 
	 * @return {@code true} if the sample count exceeds {@code thresh}
	 */
	public boolean isWithinRange(final BoundingBox2 bounds, final double plane, final double thresh) {
		return sampleCount(bounds, plane) > thresh;
	}

}
