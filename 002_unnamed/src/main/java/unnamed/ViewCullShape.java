/*
 * Scores tile nodes between 0 and 1 for level-of-detail selection against a view frustum, using
 * whichever bounding mode was chosen at construction. The given frustum is kept as the outer
 * patch, and refreshShapes derives from it an inner patch shifted along the view axis and widened
 * by the bias, together with the look-at transform and half-angle values that the scoring branches
 * read. applyAsDouble grades each node, while test and isInRange filter nodes by their near and
 * far distances along the axis. createNode and attachNode mirror the two patches as a two-child
 * BranchGroup. The static scale, enabled flag and score bounds are shared by every instance.
 */
package unnamed;

import geometry.Matrix4dExt;
import geometry.Point22;
import geometry.Point3dExt;
import geometry.Tuple;
import geometry.Vector3dExt;

import annotations.Nullable2;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Node;

public class ViewCullShape extends ViewSampler implements NodeSource<BranchGroup> {

    @Override
	public Mode getPolicy(){
    	return this.boundingMode;
    }

    /**
     * Log message fragments, filled once by the static initializer and joined with node keys in
     * the error and debug calls of applyAsDouble and refreshShapes.
     */
    private static final String[] messages;

    static {
        String[] decoded = new String[6];
        // The first call fills slots from index 0 and returns the next free index, so the second
        // call appends after it into the same six-slot array.
        int count = decodeChunks("", 11, 13, decoded, 0);
        decodeChunks("", 14, 19, decoded, count);
        messages = decoded;
    }

    /**
     * Reads length-prefixed chunks from the data, unmasks each with the key and stores them from index count on.
     * @return the index after the last stored chunk
     */
    private static int decodeChunks(String data, int firstLength, int key, String[] out, int count) {
        int length = data.length();
        int chunkLength = firstLength;
        // Starting at -1 lets the loop's first increment land on 0 for the first chunk; each later
        // chunk sits one character past its length character, which the increment skips.
        int offset = -1;
        while (true) {
            offset++;
            out[count++] = unmask(data.substring(offset, offset + chunkLength), key);
            offset += chunkLength;
            if (offset >= length) {
                return count;
            }
            // The separator character's numeric value is the length of the next chunk.
            chunkLength = data.charAt(offset);
        }
    }

    private static String unmask(String part, int key) {
        char[] chars = part.toCharArray();
        int index = 0;
        // The do-while reads index 0 before testing the length, so part must hold at least one
        // character.
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 91;
                    break;
                case 1:
                    mask = 89;
                    break;
                case 2:
                    mask = 110;
                    break;
                case 3:
                    mask = 114;
                    break;
                case 4:
                    mask = 108;
                    break;
                case 5:
                    mask = 29;
                    break;
                default:
                    mask = 105;
                    break;
            }
            // Each character is XORed with the key combined with a per-position value that repeats
            // every seven positions.
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        // Interning returns the canonical String instance for the decoded text.
        return new String(chars).intern();
    }

    /**
     * Fixed direction, up point and origin used as the reference frame in HYBRID, LEGACY and
     * rotateToFrame-style projections.
     */
    private static final Vector3dExt downVector = new Vector3dExt(0, 0, -1);
    private static final Point3dExt upVector = new Point3dExt(0, 0, 1);
    private static final Point3dExt zeroPoint = new Point3dExt();

    /**
     * Overwritten by the constructor's mode argument; the default only holds until then.
     */
    private Mode boundingMode = SurfaceSampler.getDefaultMode();
    private Vector3dExt axis;
    protected final Point3dExt targetPoint;
    /**
     * Both half-angle values come from half of the inner patch's field-of-view diagonal and are
     * recomputed on every refreshShapes.
     */
    private double cosHalfAngle;
    private double tanHalfAngle;
    private Matrix4dExt transform;
    /**
     * Appears as a denominator term in the PROJECT_BB, HYBRID and LEGACY scores.
     */
    private double extent;

    /**
     * Field of view of the inner patch, replaced on each refreshShapes.
     */
    protected Point22 extents;
    /**
     * The constructor swaps a null filter for one that rejects everything; in LEGACY a passing
     * node earns a 0.05 bonus.
     */
    private final Predicate<TileNode> filter;
    private ViewFrustum innerPatch;
    private final ViewFrustum outerPatch;
    /**
     * Fractional widening applied to the inner patch's field of view in refreshShapes.
     */
    private double bias;


    /**
     * Shared by all instances: the distance the inner patch is shifted along the axis, forward
     * during a layer transition and backward otherwise.
     */
    private static double scale = 0;
    public static double getScale(){
    	return scale;
    }
    
    
    /**
     * Global switch that makes refreshShapes use the tangent-based inner patch instead of the
     * plain bias-widened one.
     */
    private static boolean enabled = true;
    /**
     * @return Whether or not level of detail culling is enabled at the global level.
     * */
    public static boolean isEnabled() {
        return enabled;
    }
    
    public static void setEnabled(boolean enabled) {
        ViewCullShape.enabled = enabled;
    }

	public static void setScale(double scale) {
		ViewCullShape.scale = scale;
	}
	
    @Override
    public Point22 getExtents() {
        return this.extents;
    }

    private static final boolean debug = false;

    private static final double WEIGHT_FACTOR = .85;

    private static final boolean verbose = false;


    /**
     * Lower score bound for nodes inside the inner patch.
     */
    private static double lowerBound = .4;

    /**
     * Upper score bound for nodes only partly inside the inner patch.
     */
    private static double upperBound = .6;

    public static void setBounds(double u) {
       // With u clamped to [0,1], lowerBound is 0.5 - u/2 and upperBound mirrors it around 0.5; u
       // = 0.2 gives the defaults 0.4 and 0.6, u = 0 gives 0.5 and 0.5, u = 1 gives 0 and 1.
       lowerBound = .5 - CollectionUtil.clamp(u, 0, 1) / 2;
        upperBound = 1 - lowerBound;
    }


    public static double getBoundsSpan() {
        // Equals the clamped u from setBounds; applyAsDouble uses it as the blend weight t in
        // PROJECT_BB and HYBRID.
        return upperBound - lowerBound;
    }

    @Override
    public Class<? extends Node> getNodeType() {
        return BranchGroup.class;
    }

    @Override
    public BranchGroup createNode() {
        final BranchGroup out = new BranchGroup();
        // Detach capability lets the group be removed from a live scene graph later.
        out.setCapability(BranchGroup.ALLOW_DETACH);
        // Child order matters: attachNode expects the inner patch at index 0 and the outer one at
        // index 1.
        out.addChild(this.innerPatch.buildNode());
        out.addChild(this.outerPatch.buildNode());
        return out;
    }

    @Override
    public void attachNode(final BranchGroup t) {
        // Any group that does not hold exactly two BranchGroup children is rebuilt from scratch; a
        // matching one is updated in place.
        if (t.numChildren() != 2 || (!(t.getChild(0) instanceof BranchGroup)) || (!(t.getChild(1) instanceof BranchGroup))) {
            t.removeAllChildren();
            t.addChild(this.innerPatch.buildNode());
            t.addChild(this.outerPatch.buildNode());
            return;
        }
        this.innerPatch.updateNode((BranchGroup) t.getChild(0));
        this.outerPatch.updateNode((BranchGroup) t.getChild(1));
    }

    @Override
    public synchronized void refreshShapes(final boolean layerTransitionInProgress) {
        // The superclass refresh runs first, then the inner patch is rebuilt from the unchanged
        // outer patch.
        super.refreshShapes(layerTransitionInProgress);
        if (layerTransitionInProgress){
			Log.logger.error(messages[4] + layerTransitionInProgress);
		}
        // Build the inner patch from the outer one, moved along the axis by the scale.

        final ViewFrustum testableSurface = this.outerPatch;
        final Point3dExt m = testableSurface.getCenter();
        
        double dt = layerTransitionInProgress ? getScale() : -getScale();
        
        Point3dExt v = Geometry2.offset(m, axis, dt);

        Vector3dExt surfaceVector = testableSurface.getUpVector();
        final Point22 s = testableSurface.getFieldOfView();
        // Half angles widened by the bias and capped at the same limit on both axes; they are used
        // only when culling is disabled.
        double mx = s.x / 2, my = s.y / 2;
        final double fovY = 1.3962634015954636, fovX = fovY;
        mx = Math.min(mx * (1 + this.bias), fovX);
        my = Math.min(my * (1 + this.bias), fovY);

        final double t = Math.tan(0.5 * s.x);
        final double p = Math.tan(0.5 * s.y);
        
        final double ors = Math.sqrt(s.x * s.x + s.y * s.y);

        if (isEnabled()) {
            // Product of the half-angle tangents scaled by the bias, or by -0.2 during a
            // transition, so the patch narrows instead of widening.
            double bt = t * p * this.bias;
            if (layerTransitionInProgress) {
                bt = t * p * -.2;
            }
            // A signed square root keeps the direction of the adjustment, and the sum is clamped
            // to [0.01, fovX]; for a 1 rad field of view and bias 0.1, t = p ≈ 0.546, bt ≈ 0.0298,
            // z ≈ 0.173, so newTheta = atan(0.719) ≈ 0.623.
            final double z = Math.signum(bt) * Math.sqrt(Math.abs(bt));
            final double newTheta = CollectionUtil.clamp(Math.atan(Math.abs(t + z)), .01, fovX);
            final double newPhi = CollectionUtil.clamp(Math.atan(Math.abs(p + z)), .01, fovX);
            this.innerPatch = new ViewFrustum(v, testableSurface.getDirection(), testableSurface.getUpVector(), newTheta, newPhi, testableSurface.getNearDistance(), testableSurface.getFarDistance());
        } else {
            this.innerPatch = new ViewFrustum(v, testableSurface.getDirection(), testableSurface.getUpVector(), mx, my, testableSurface.getNearDistance(), testableSurface.getFarDistance());
        }

        this.extents = this.innerPatch.getFieldOfView();

        // Diagonal of the inner field of view; half of it drives the stored cosine and tangent.
        final double ire = Math.sqrt(this.extents.x * this.extents.x + this.extents.y * this.extents.y);
        this.cosHalfAngle = Math.cos(ire / 2);
        this.tanHalfAngle = Math.tan(ire / 2);
        // View transform looks from the shifted centre along the axis, using the outer patch's up
        // vector; PROJECT_BB, CLOSE_TO_PIXEL, HYBRID and LEGACY map box centres or corners through
        // it.
        this.transform = Geometry2.lookAt(v, surfaceVector,axis);
    }

    public ViewCullShape(final ViewFrustum r, final AppConfig e, double threshold, final Options u, Mode alternate_bounding_mode, final Predicate<TileNode> filter2) {
        // Takes the bias from SurfaceSampler.getSharedValue() and reorders the filter and mode
        // arguments for the main constructor.
        this(r, e, threshold, SurfaceSampler.getSharedValue(), filter2, alternate_bounding_mode);
    }

    public ViewCullShape(final ViewFrustum r, final AppConfig e, double threshold, final double u, final Predicate<TileNode> filter2, Mode p) {
        super(r.getCenter(), e, threshold);
        boundingMode = p;
        this.bias = u;
        this.filter = filter2 != null ? filter2 : (i) -> false;

        // axis and outerPatch must be set before refreshShapes, which reads both.
        this.axis = new Vector3dExt(r.getDirection());

        this.outerPatch = r;
        this.refreshShapes(false);

        // Point five units along the axis from the camera, used by PROJECT_BB and
        // INTERSECTS_FRUSTUM_ADAPTIVE.
        this.targetPoint = Geometry2.offset(this.cameraPosition, this.axis,5);

    }

    @Override
    public SurfaceSampler cloneWith(final Options u, Mode p) {
        if (this.outerPatch == null) {
            return null;
        }
        return new ViewCullShape(this.outerPatch, this.getConfig(), this.threshold, u, p, this.filter);
    }

    @Override
    public boolean equals(final Object other) {
        if (other instanceof ViewCullShape) {
            final ViewCullShape s = (ViewCullShape) other;
            // Equal only when both patches, the mode and the superclass state all match.
            return this.innerPatch.equals(s.innerPatch) && this.outerPatch.equals(s.outerPatch) && boundingMode == s.boundingMode && (super.equals(other));
        }
        return super.equals(other);
    }
    
    @Override
    public double applyAsDouble(final Node4 value) {
        TileNode tn = (TileNode) value;

        boolean anydone = true;
        List<Object> interactedNodes = new ArrayList<>();
		
		
		if (!interactedNodes.isEmpty() && !interactedNodes.contains(tn.getKey())) {
			return 0;
		}
		
		if (!interactedNodes.isEmpty() && anydone) {
			return 1;
		}
		
		// Boxes failing BoundingBox2.isValid score 0 before any mode runs.
		final BoundingBox2 bbox = tn.getBoundingBox(true);

		if (!BoundingBox2.isValid(bbox)) {
			return 0;
		}

        if (this.depthLimited) {
            // With depth limiting on, nodes deeper than the task's last level score 0.
            int max = tn.getTask().getLevelCount() -1;
            if (value.getDepth() > max) {
                return 0;
            } 
        }
       
        double J = 0;
        double t = getBoundsSpan();


		switch (this.boundingMode) {

        case EINSTEIN:
            Point3dExt p = bbox.getCenter();

            if (!this.innerPatch.intersectsSphere(p, bbox.getRadius())) {
                Log.logger.error(String.valueOf(tn.getKey()) + messages[1]);
                return 0;
            }

            // computeRange yields a ProjectedRange whose max weight equals its coefficient divided
            // by the smaller absolute side distance.
            ProjectedRange projectedRange = computeRange(this.cameraPosition, tn, this.axis);
            double lowerDist = projectedRange.getLowerDist();
            double upperDist = projectedRange.getUpperDist();

            // A far side behind the camera means the whole box is behind it; a near side behind
            // means the box straddles the camera, which scores 1.
            if (upperDist < 0) {
                return 0;
            }

            if (lowerDist < 0) {
                return 1;
            }

            double maxWeight = projectedRange.getMaxWeight();

            double unitSize = tn.getLevel();
            int capacity = tn.getCapacity();
            // maxWeight is capped at 0.01, squared, multiplied by the level and divided by
            // capacity cubed; level 4, maxWeight 0.5 and capacity 2 give 4 × 0.0001 / 8 = 0.00005.
            double loadProxy = unitSize * (maxWeight > 0.01 ? 0.01 : maxWeight) * (maxWeight > 0.01 ? 0.01 : maxWeight) / (capacity * capacity * capacity);
            if (loadProxy > 1) {
                Log.logger.debug(messages[5] +tn.getKey()+ messages[2]+loadProxy);
            }
            loadProxy = Math.min(loadProxy, 1);
            
            J = loadProxy;
            
        break;

        case BOUNDING_SPHERE_CENTRIC:
            p = bbox.getCenter();

            if (!this.innerPatch.intersectsSphere(p, bbox.getRadius())) {
                return 0;
            }

            // A camera inside the box scores 1; otherwise a near side behind the camera scores 0.
            if (bbox.containsPoint(this.cameraPosition, null)) {
                return 1;
            }

            projectedRange = computeRange(this.cameraPosition, tn, this.axis);
            if (projectedRange.getLowerDist() < 0) {
                return 0;
            }

            double dotVal = projectedRange.getMaxWeight();

            // Normalized against fifteen times the threshold and capped at 1; maxWeight 0.9 with
            // threshold 0.1 gives 0.6.
            J = Math.min(dotVal / (15 * this.threshold), 1);
        break;


        case PROJECT_BB_BERNARD:

        p = bbox.getCenter();
        if (!this.innerPatch.intersectsSphere(p, bbox.getRadius())) {
            return 0;
        }

        if (bbox.containsPoint(this.cameraPosition, null)) {
            return 1;
        }

        Bounds projectedBounds = new Bounds();
        // When projection fails, a size proxy is used instead: 1000 × level × min(unitSize, 0.05)²
        // / capacity³; level 2, unit size 0.1 and capacity 4 give about 0.078.
        if (!this.innerPatch.projectInto(bbox, projectedBounds)) {
            unitSize = tn.getUnitSize();
            double level = tn.getLevel();
            capacity = tn.getCapacity();
            double areaProxy = 1000 * (level * (unitSize > 0.05f ? 0.05f : unitSize) * (unitSize > 0.05f ? 0.05f : unitSize)) / (capacity * capacity * capacity);

            if (areaProxy > 1) {

                Log.logger.debug(messages[3] +tn.getKey()+ messages[0]+areaProxy);
            }

            J = Math.min(areaProxy, 1);
            break;
        }

        if (!Bounds.isValid(projectedBounds)) {
            return 0;
        }

        // Screen-area ratio mapped piecewise: above 0.5 gives 0.9, below 0.00001 gives 0.1, and in
        // between it runs linearly from 0.1 to 0.9, so a ratio of 0.25 maps to about 0.5.
        double ratio = projectedBounds.getArea() / this.innerPatch.getProjectedArea();
        double ll = 0.1;

        if (ratio > .5) {
            ratio = .9;
        } else if (ratio < 0.00001) {
            ratio = ll;
        } else {
            ratio = ll + (.9 - ll) * (ratio - 0.00001) / (.5 - 0.00001);
        }

        J = ratio > 1 ?  1 : ratio;
        break;




        case PROJECT_BB:

		Point3dExt center = bbox.getCenter();
		InclusionMode inclusion = this.innerPatch.classify(bbox);
		if (inclusion == InclusionMode.EXCLUDED || inclusion == InclusionMode.UNKNOWN) {
			return 0;
		}

		Point3dExt viewCenter = bbox.getCenter();
		this.transform.transform(viewCenter);
		double halfSpan = bbox.getLength() / 2;
		// The view looks down -z, so the box centre must sit more than one unit plus half the box
		// length in front of the camera.
		if (viewCenter.z > -1 - halfSpan) {
			return 0;
		}

		// Project every corner of the box into the view frame and collect the covered area.
		Bounds corners = new Bounds();
		bbox.corners(new Point3dExt(), false).forEach(corner -> {
			this.transform.transform(corner);
			this.rotateToFrame(corner);
			corners.includePoint(corner.x, corner.y);
		});
		// Blends corner coverage of the inner bounds, weighted by t, with closeness to
		// targetPoint, weighted by 1 - t; the closeness term is 1 at a distance of halfSpan and
		// reaches 0 five units further.
		J = Bounds.intersection(corners, this.innerPatch.getBounds()).getArea() / this.extent / 0.1 * t
				+ (1 - (Geometry2.distance(this.targetPoint, center) - halfSpan) / 5) * (1 - t);
		break;




		case CLOSE_TO_PIXEL:


		p = new Point3dExt(bbox.getCenter());
		BoundingBox2 obb = tn.getBoundingBox(false);

		if (this.innerPatch.classify(bbox) == InclusionMode.EXCLUDED) {
			return 0;
		}

		this.transform.transform(p);
		Vector3dExt vec = new Vector3dExt(p);
		double dist = vec.length();
		vec.normalize();
		double halfDist = bbox.getDiameter() /2;
		
		// Centres behind the camera score 0 unless the camera lies within half the diameter.
		if (p.z > 0 && dist >halfDist) {
			return 0;
		}

		if (dist < Constants2.EPSILON) {
			dist = Constants2.EPSILON;
		}
		
		ratio = obb.getDiameter() / tn.getCapacity() /dist;
		
		// Below the threshold the score runs from 0.8 to 1 (ratio 0.05 with threshold 0.1 gives
		// 0.9); at or above it the score is threshold/ratio, so ratio 0.2 gives 0.5.
		ratio = ratio >= this.threshold ? this.threshold/ratio : 0.8 + 0.2 * ratio/this.threshold ;
		J = ratio;
		break;
		case HYBRID:


			p = new Point3dExt(bbox.getCenter());
			obb = tn.getBoundingBox(false);

			if (this.innerPatch.classify(bbox) == InclusionMode.EXCLUDED) {
				return 0;
			}

			this.transform.transform(p);
			vec = new Vector3dExt(p);
			dist = vec.length();
			vec.normalize();
			halfDist = bbox.getDiameter() /2;
			
			if (p.z > 0 && dist >halfDist) {
				return 0;
			}

			if (dist < Constants2.EPSILON) {
				dist = Constants2.EPSILON;
			}
			// Inside the half-diameter the score is at least 1 and is clamped to 1 at the end.
			if (dist-halfDist < 0) {
				J = halfDist/dist;
				break;
			}
			Point3dExt axisProjection = Geometry2.projectOnto(p, upVector, downVector, zeroPoint);
			// A square of half size halfDist/dist, centred on the projected centre, approximates
			// the box's angular footprint.
			double projectionHalfDim = halfDist/dist;
			Bounds testInner = new Bounds();
			testInner.include(axisProjection);
					testInner.grow(projectionHalfDim);
			
			

			double h =  Bounds.overlapArea(testInner, this.innerPatch.getBounds());
			double hWidth = testInner.getArea();
			double positionScore = h / hWidth;
			
			

			// Interpolates by t between the fraction of the square inside the inner bounds and an
			// overlap-over-union style term.
			J = CollectionUtil.lerp(positionScore , h / (hWidth + this.extent - h), t);
			
			break;
			
			case INTERSECTS_FRUSTUM_ADAPTIVE:
			inclusion = this.innerPatch.classify(bbox);
			if (inclusion == InclusionMode.EXCLUDED || inclusion == InclusionMode.UNKNOWN) {
				return 0;
			}

			if (bbox.containsPoint(this.targetPoint, null)) {
				return 1;
			}

			// Apparent size of the bounding sphere seen from the camera.
			double radius = bbox.getRadius();
			// Angular size estimate radius/(distance - radius), then normalized from [0.05, 0.5]
			// to [0, 1]; radius 1 at distance 5 gives 0.25, which normalizes to about 0.444.
			double ta = radius/(Math.sqrt(Geometry2.distanceSquared(bbox.getCenter(), this.cameraPosition))-radius);

			double clamp = 0.05;
			double maxhVal = 0.5;
			
			ta = Math.min(Math.max((ta - clamp) / (maxhVal - clamp), 0), 1);

			if (inclusion == InclusionMode.INCLUDED) {
				// Fully included nodes start at lowerBound, so with 0.4 the example above scores
				// 0.4 + 0.444 × 0.6 ≈ 0.667, while a partial node scores 0.444 × upperBound ≈
				// 0.267.
				J = lowerBound + ta * (.99999 - lowerBound);
				break;
			}

			if (inclusion == InclusionMode.EXCLUDED || inclusion == InclusionMode.UNKNOWN) {
				return 0;
			}

			J = 0 + ta * (upperBound - 0);
            break;
			
            case BOUNDING_SPHERE_INTERSECTS_FRUSTUM:
			final double bba = bbox.getRadius();
            if (!this.innerPatch.intersectsSphere(bbox.getCenter(), bba)) {
                return 0;
            }
            J = this.innerPatch.intersectsSphere(bbox.getCenter(), bba) ? 1f : 0.5f;
            break;
        

            case LEGACY:

			final Point3dExt centroid = new Point3dExt(bbox.getCenter());

			double r = bbox.getRadius();

			this.transform.transform(centroid);

			final Vector3dExt eye = new Vector3dExt(centroid);

			double dist2 = eye.length();
			eye.normalize();

			if (centroid.z > 0) {
				if (dist2 > r) {
						return 0;
				}
			}

			if (dist2 < Constants2.EPSILON) {
				dist2 = Constants2.EPSILON;
			}

			// Radius becomes an angular size, matching the units of the rotated centre.
			r = r / dist2;

			this.rotateToFrame(centroid);

			// Cosine between the view-space direction to the centre and -z, contributing up to
			// 0.1.
			final double bc = Geometry2.dot((Tuple) eye, (Tuple) downVector);

			// Proximity bonus of up to 0.05, falling to 0 at distance 25.
			final double uE = .05 * (1 - CollectionUtil.clamp(dist2 / 25, 0, 1));

			final Bounds w = new Bounds();
			w.includePoint(centroid.x, centroid.y);
			w.grow(r);

			h = Bounds.overlapArea(w, this.innerPatch.getBounds());
			hWidth = w.getArea();

			J = .1 * bc + uE + 0.7999999999999999 * h / (hWidth + this.extent - h);

			if (this.filter.test(tn)) {
				J = J + .05;
			}
			break;
                
                
        default:
            // Any other mode scores a binary intersection with the inner patch.
            J = this.innerPatch.intersects(bbox) ? 1f : 0f;
        break;
    }
        // The final clamp keeps every branch in [0, 1], including HYBRID values above 1.
        J = CollectionUtil.clamp(J, 0, 1);
    
        return J;
}



    /**
     * Rotates the point in place from the view axis (0,0,-1) with up (0,0,1) around the origin.
     */
    private void rotateToFrame(final Point3dExt centroid) {
        // Rotates the point in place into the frame with axis (0,0,-1) and up (0,0,1) around the
        // origin.
        Geometry2.rotateInto (centroid.x, centroid.y, centroid.z, 0,0,-1, 0,0,1, 0,0,0, centroid);
    }

    @Override
    public boolean test(final Node4 value) {
        // Passing requires both the range test and the superclass test.
        if (!this.isInRange(value) || !super.test(value)) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean isInRange(final Node4 value) {

        ProjectedRange projectedRange = computeRange(this.cameraPosition, value, this.axis);
        if (projectedRange.getUpperDist() < 0) {
            return false;
        }

        //If the node's bounding box intersects the camera, always return true;
        if (projectedRange.getLowerDist() < 0) {
            return true;
        }

        // A node in front of the camera passes only if its near-side weight, coefficient/|nearest
        // distance|, reaches the threshold.
        return projectedRange.getMaxWeight() >= this.threshold;

    }

    @Override
    @Nullable2
    public WeightedEntry2 pick(final Node4 value) {
        WeightedEntry2 out = super.pick(value);

        // A zero weight is treated the same as no pick.
        if (out == null || out.weight == 0) {
            return null;
        }

        return out;
    }

    /**
     * Copies the shape with its inner patch transformed by the given matrix and the camera transform between the configurations.
     */
    @Override
    public SurfaceSampler withTransform(final AppConfig e, final Matrix4dExt q) {

        final Matrix4dExt cameraTransform = AppContext4.getInstance().transformBetween(this.getConfig(), e);
        // q is composed with the transform between the two configurations, and the transformed
        // inner patch becomes the new instance's outer patch, from which it derives its own inner
        // patch.
        final Matrix4dExt transform = CoordTransform.compose(new Matrix4dExt[]{q, cameraTransform});
        final ViewFrustum newInnerPatch = new ViewFrustum(this.innerPatch, transform);
        return new ViewCullShape(newInnerPatch, e, this.threshold, this.bias, this.filter, this.boundingMode);

    }

}
