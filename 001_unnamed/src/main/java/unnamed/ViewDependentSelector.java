/*
 * Scores and filters tree nodes against a view made of two perspective frustums: secondPatch is
 * the frustum given at construction, and firstPatch is derived from it by setReversed, which moves
 * the eye along the forward axis and widens or narrows the field of view. The constructor calls
 * setReversed(false), so firstPatch, viewSize, cosHalfAngle, tanHalfAngle and viewTransform exist
 * before any scoring. test rejects nodes by their distance range along the axis before the base
 * test, and applyAsDouble returns a score in [0, 1] computed by the branch chosen by cullingMode.
 * Rotation step, adaptive mode and softness thresholds are static, so they are shared by every
 * instance.
 */
package unnamed;

import annotations.Nullable2;
import geometry.Tuple3;
import geometry.Matrix4dExt;
import geometry.Point22;
import geometry.Point3dExt;
import geometry.Point2;
import geometry.Vector3Ext;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Node;

public class ViewDependentSelector extends SelectorBase implements NodeSource2<BranchGroup>{
    /**
     * Chooses the scoring branch in applyAsDouble and takes part in equals.
     */
    private BoundingMode cullingMode = Pickable.defaultMode();
    @Override
	public BoundingMode getMode() {
		return this.cullingMode;
	}
    
    @Override
	public boolean test(BaseNode2 node) {
    	// The distance check runs first, so the base test only sees nodes that pass it.
    	if(!isVisibleCandidate(node))
    		return false;
    	
		return super.test(node);
	}

	@Override
	protected boolean isVisibleCandidate(BaseNode2 node){
    	// A node whose whole range lies behind the eye along the axis is rejected, one straddling
    	// the eye plane is accepted, and otherwise its span must reach unitPixelSize.
    	DistanceRange range = computeRange(this.eyePosition, node, this.rotationAxis);
    	if(range.getMaxDistance() < 0.0)
    		return false;
    	else if(range.getMinDistance() < 0.0)
    		return true;
    	else if(range.getSpan() >= this.unitPixelSize)
    		return true;
    	else
    		return false;
	}

	/**
	 * step by which the eye position is moved along the rotation axis.
	 */
    private static double rotationStep = 0;
    /**
     * Chooses between the two field-of-view formulas in setReversed.
     */
    private static boolean useAdaptive = true;
    
    public static double getRotationStep() {
		return rotationStep;
	}

	/**
	 * Static, so it affects every selector, but only when its setReversed next runs.
	 */
	public static void setRotationStep(double rotationStep) {
		ViewDependentSelector.rotationStep = rotationStep;
	}
	
	public static boolean isAdaptiveEnabled(){
		return useAdaptive;
	}
	
	public static void setAdaptiveEnabled(boolean useAdaptive){
		ViewDependentSelector.useAdaptive = useAdaptive;
	}
    
	/**
	 * Field of view of firstPatch, refreshed on each setReversed call.
	 */
	protected Point22 viewSize;
	
	@Override
	public Point22 getBounds(){
		return this.viewSize;
	}
	
	private static final boolean DEBUG_FLAG = false;
	private static final double BLEND_RATIO = 0.85;
	
	/**
	 * thresholds for containment determinations (inside and outside) between zero and one. 0.5 for both meaning
	 * no softening.
	 */
    private static double lowerThreshold = 0.4;
    private static double upperThreshold = 0.6;
	
    /**
     * The parameter is clamped to [0, 1] and the thresholds are placed symmetrically around 0.5,
     * for example 0.2 gives 0.4 and 0.6 (the defaults), 0 gives 0.5 and 0.5, and 1 gives 0 and 1.
     */
    public static void setSoftness(double param){
    	lowerThreshold = 1.0 / 2 - CollectionUtil.clamp(param, 0.0, 1.0) / 2;
    	upperThreshold = 1.0 - lowerThreshold;
    }
    
    /**
     * Equals the clamped softness, and applyAsDouble uses it as the blending weight C.
     */
    public static double getThresholdRange(){
    	return upperThreshold - lowerThreshold;
    }
    
    private static final boolean TRACE_FLAG = false;
    
	private static final Vector3Ext NEG_Z = new Vector3Ext(0.0, 0.0, -1.0);
	private static final Point3dExt POS_Z = new Point3dExt(0.0, 0.0, 1.0);
	
	private static final Point3dExt origin = new Point3dExt();
	
	/**
	 * Point 5 units along the axis from the eye, used by PROJECT_BB for a planar distance and by
	 * INTERSECTS_FRUSTUM_ADAPTIVE for a containment test.
	 */
	protected final Point3dExt center;
	
	/**
	 * The forward direction of the frustum the selector was created with.
	 */
	private Vector3Ext rotationAxis;
	
	/**
	 * Built from the moved eye in setReversed, and maps box centers and corners into the space
	 * where the scoring branches test z and flatten onto the Z = -1 plane.
	 */
	private Matrix4dExt viewTransform;
	
	/**
	 * A null filter is replaced by one that never matches, so LEGACY can call it without a null
	 * check.
	 */
	private final Predicate<DataNode2> filter;
	
	/**
	 * cosine and tangent of half the diagonal field of view of the first patch.
	 */
	private double cosHalfAngle, tanHalfAngle;
	
	private double extent;
	/**
	 * Replaced by every setReversed call, and every scoring branch tests nodes against it.
	 */
	private PerspectiveFrustum firstPatch;
	/**
	 * Never replaced, so each setReversed call starts again from the construction frustum rather
	 * than from the last first patch.
	 */
	private final PerspectiveFrustum secondPatch;

	/**
	 * relative enlargement of the field of view used for the first patch.
	 */
	private double scaleFactor;
	/**
	 * Six log message fragments, filled once by the static block and read by setReversed and
	 * applyAsDouble.
	 */
	private static final String[] messages;
		
	static{
		// Each pass reads parts whose lengths come from the character after the previous part,
		// transforms each character with a key and a value cycling over seven positions, and
		// interns the result, and the second block uses a different key and starting length.
		String[] decoded = new String[6];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		int partLength = 14;
		int pos = -1;
		int key = 32;
		while(true){
			pos++;
			char[] chars = encoded.substring(pos, pos + partLength).toCharArray();
			int callP2 = 0;
			do{
				chars[callP2] ^= key ^ (callP2 % 7 == 0 ? 77 : callP2 % 7 == 1 ? 40
						: callP2 % 7 == 2 ? 111 : callP2 % 7 == 3 ? 90
						: callP2 % 7 == 4 ? 47 : callP2 % 7 == 5 ? 54 : 69);
				callP2++;
			} while(callP2 < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += partLength;
			if(pos < encodedLength){
				partLength = encoded.charAt(pos);
				continue;
			}
			if(key == 32){
				//the second block is decoded with another key
				encoded = "";
				encodedLength = encoded.length();
				partLength = 5;
				pos = -1;
				key = 73;
				continue;
			}
			break;
		}
		messages = decoded;
	}
	
	@Override
	public Class<? extends Node> getNodeClass() {
		return BranchGroup.class;
	}

	@Override
	public BranchGroup createDefaultNode() {
		BranchGroup node = new BranchGroup();
		node.setCapability(BranchGroup.ALLOW_DETACH);
		node.addChild(firstPatch.createDefaultBranchGroup());
		node.addChild(secondPatch.createDefaultBranchGroup());
		return node;
	}

	@Override
	public void attachNode(BranchGroup group) {
		// A group without exactly two BranchGroup children is rebuilt from scratch instead of
		// updated in place.
		if(group.numChildren() != 2 || !(group.getChild(0) instanceof BranchGroup) || !(group.getChild(1) instanceof BranchGroup)){
			group.removeAllChildren();
			group.addChild(firstPatch.createDefaultBranchGroup());
			group.addChild(secondPatch.createDefaultBranchGroup());
			return;
		}
		
		firstPatch.updateBranchGroup((BranchGroup)group.getChild(0));
		secondPatch.updateBranchGroup((BranchGroup)group.getChild(1));
	}

	@Override
	public synchronized void setReversed(boolean reversed) {
		super.setReversed(reversed);
		if(reversed)
			Log.Logs.error(messages[0] + reversed);
		
		PerspectiveFrustum sourceFrustum = this.secondPatch;

		Point3dExt p = sourceFrustum.getEyePosition();
		
		// With the default step of 0 the eye does not move, and a nonzero step moves it forward
		// when reversed and backward otherwise.
		double angle = reversed ? getRotationStep() : -getRotationStep();
		Point3dExt eyePos = VectorMath.moveAlong(p, this.rotationAxis, angle);
		
		Vector3Ext up = sourceFrustum.getUp();
		
		Point22 fov = sourceFrustum.getFieldOfView();
				
		double halfWidth = fov.x / 2;
		double halfHeight = fov.y / 2;
		//upper limit of 80 degrees
		double fullWidth = 1.3962634015954636;
		double fullHeight = 1.3962634015954636;
		
		//expand the view volume by scaleFactor
		double xWidth =  Math.min(  (1.0  + this.scaleFactor) * halfWidth, fullWidth);
		double xHeight =  Math.min(  (1.0  + this.scaleFactor) * halfHeight, fullHeight);
		
		double a = fov.x * 0.5;
		double b = fov.y * 0.5;
		// Tangents of the half angles, which the adaptive formula works on.
		double C = Math.tan(a);
		double D = Math.tan(b);
		double limit = Math.sqrt(fov.x * fov.x + fov.y * fov.y);
		
		PerspectiveFrustum translated = null;
		if(isAdaptiveEnabled()){
			// Adds the signed square root of C*D*scaleFactor (or of -0.2*C*D when reversed) to
			// each tangent and takes the arctangent, for example half angles of 0.5 rad give
			// tangents 0.5463, product 0.2984, times 0.5 is 0.1492, root 0.3863, and atan(0.9326)
			// is about 0.75 rad, while reversed gives atan(0.302), about 0.29 rad.
			double ratio = (C * D);
			double ratio2 = ratio * this.scaleFactor;
			
			if(reversed)
				ratio2 = (C * D) * -0.2;
			
			double base = Math.abs(ratio2);
			double t = Math.sqrt(base);
			double signedSquareRoot = Math.signum(ratio2) * t;
			double sum = Math.abs(C + signedSquareRoot);
			double s = Math.atan(sum);
			// Both angles are clamped to [0.01, 1.3962634015954636] so the frustum never collapses
			// or exceeds 80 degrees.
			s = CollectionUtil.clamp(s, 0.01, fullWidth);
			double sum1 = Math.abs(D + signedSquareRoot);
			double s1 = Math.atan(sum1);
			s1 = CollectionUtil.clamp(s1, 0.01, fullWidth);
			translated = new PerspectiveFrustum(
					eyePos,
					sourceFrustum.getForward(),
					sourceFrustum.getUp(),
					s,
					s1,
					sourceFrustum.getNearDistance(),
					sourceFrustum.getFarDistance());
		}
		else{
			translated = new PerspectiveFrustum(
					eyePos,
					sourceFrustum.getForward(),
					sourceFrustum.getUp(),
					xWidth,
					xHeight,
					sourceFrustum.getNearDistance(),
					sourceFrustum.getFarDistance());
		}

		this.firstPatch = translated;

		this.viewSize = this.firstPatch.getFieldOfView();
		
		// Half the diagonal of the field of view, for example 1.0 by 1.0 gives about 0.707, whose
		// cosine and tangent are stored.
		double halfLength = Math.sqrt(viewSize.x * viewSize.x  + viewSize.y * viewSize.y) / 2;

		cosHalfAngle = Math.cos(halfLength);
		tanHalfAngle =  Math.tan(halfLength);
		
		// Uses the moved eye but the up vector of the second patch and the construction axis.
		this.viewTransform = VectorMath.lookAt(eyePos, up, this.rotationAxis); 
	}
	
	public ViewDependentSelector(PerspectiveFrustum geo, Projector3 v, double unitPixelSize, 
			IntRange mipMapLevelRange, BoundingMode cc, Predicate<DataNode2> filt) {
		// Uses Pickable.getAccumulated() as the scale factor, and the level range is not passed
		// on.
		this(geo, v, unitPixelSize, Pickable.getAccumulated(), filt, cc);
	}

	public ViewDependentSelector(PerspectiveFrustum geo, Projector3 v, double unitPixelSize, 
			double SF, Predicate<DataNode2> filt, BoundingMode cc) {
		super(geo.getEyePosition(), v, unitPixelSize);
		
		cullingMode = cc;
		this.scaleFactor = SF;
		this.filter = filt == null ? (d)->false : filt;
		
		this.rotationAxis = new Vector3Ext(geo.getForward());
		
		/*
		 * The second patch is set to what the view geometry was when the selector was created.
		 */
		this.secondPatch = geo;
		
		// Must follow the assignments of scaleFactor, rotationAxis and secondPatch because
		// setReversed reads them, and it must run before any scoring because it creates
		// firstPatch.
		setReversed(false);
		
		this.center = VectorMath.moveAlong(this.eyePosition, this.rotationAxis, 5.0);
	}
		
	@Override
	public Pickable withMode(IntRange r, BoundingMode cc) {
		if(this.secondPatch == null)
			return null;
		
		// Built from the construction frustum through the first constructor, so the scale factor
		// comes from Pickable.getAccumulated() rather than this.scaleFactor.
		ViewDependentSelector selector = new ViewDependentSelector(this.secondPatch, getProjector(), unitPixelSize, r, cc, this.filter);
		
		return selector;
	}
	
	@Override
	public boolean equals(Object o){
		if(o instanceof ViewDependentSelector){
			ViewDependentSelector cmp = (ViewDependentSelector)o;
			// Both patches, the mode and the base state must all match, and objects of other
			// classes fall back to the base equals.
			if(this.firstPatch.equals(cmp.firstPatch) &&
					this.secondPatch.equals(cmp.secondPatch) &&
				this.cullingMode == cmp.cullingMode
					&& super.equals(o))
				return true;
			else
				return false;
		}
		else
			return super.equals(o);
	}
	
	@Override
	public double applyAsDouble(BaseNode2 n) {
		boolean test = true;
		DataNode2 dataNode = (DataNode2) n;
		List filters = new ArrayList<>();
		
		if(!filters.isEmpty() && !filters.contains(dataNode.getId()))
			return 0.0;
		else if(!filters.isEmpty() && test)
			return 1.0;
		
		BoundingBox2 bnds = dataNode.getBounds(true);
		
		// Nodes with invalid bounds score zero before any mode is consulted.
		if(!BoundingBox2.isValid(bnds))
			return 0.0;
		
		// With limitLevels set, a node deeper than the host's last level scores zero.
		if(limitLevels){
			int maxLevel = ((Palette2)dataNode.getHost()).getLevelCount() - 1;

			if(n.getTreeDepth() > maxLevel)
				return 0.0;
		}

		/**
		 * the result is clamped between 0.0 and 1.0.
		 */
		double sum = 0.0;
		// Blending weight shared by PROJECT_BB and HYBRID.
		final double C = getThresholdRange();
		
		switch(this.cullingMode){
		case EINSTEIN: {
				Point3dExt center = bnds.getCenter();
				double radius = bnds.getRadius();
				
				//a node entirely outside of the first patch is excluded.
				if(!this.firstPatch.intersectsSphere(center, radius)){
					sum = 0.0f;
					Log.Logs.error(dataNode.getId() + messages[5]);
					break;
				}
				
				DistanceRange range = computeRange(this.eyePosition, dataNode, this.rotationAxis);
				double distance = range.getMinDistance();
				boolean behindPick = range.getMaxDistance() < 0.0;
					
				if(behindPick)
					sum = 0.0f;
				else if(distance < 0.0f)
					sum = 1.0f;
				else{
					// The span is capped at 0.01, squared, multiplied by the level and divided by
					// the cube of the tile size, for example level 4 and tile size 16 give at most
					// 4*0.0001/4096, about 1e-7.
					double foreshorteningRatio = range.getSpan();
					if(foreshorteningRatio > 0.01)
						foreshorteningRatio = 0.01;
					
					double value = dataNode.getLevel() * foreshorteningRatio * foreshorteningRatio;
					int size = dataNode.getTileSize();
					value /= size * size * size;
					
					if(value > 1.0f)
						Log.Logs.debug(new StringBuilder(messages[3]).append(dataNode.getId()).append(messages[2])
								.append(value).toString());
					sum = Math.min(value, 1.0);
				}
				break;
			}
			case BOUNDING_SPHERE_CENTRIC: {
				Point3dExt center = bnds.getCenter();
				double radius = bnds.getRadius();
				
				//a node entirely outside of the first patch is excluded.
				if(!this.firstPatch.intersectsSphere(center, radius)){
					sum = 0.0f;
					break;
				}
				
				// An eye inside the box gives the full score, and a box straddling the eye plane
				// gives zero.
				if(bnds.contains(this.eyePosition, null))
					sum = 1;
				else{
					DistanceRange range = computeRange(this.eyePosition, dataNode, this.rotationAxis);
					if(range.getMinDistance() < 0.0){
						sum = 0.0;
					}
					else{
						//the full score is reached at 15 times the selection extent.
						double QUOTIENT = 15.0;
						double extent = QUOTIENT * this.unitPixelSize;
						// For example a unitPixelSize of 0.001 makes the extent 0.015, so a span
						// of 0.003 scores 0.2.
						double foreshorteningRatio = range.getSpan() / extent;
						sum = Math.min(foreshorteningRatio, 1.0);
					}
				}
				break;
			}
			case PROJECT_BB_BERNARD: {
				Point3dExt center = bnds.getCenter();
				double radius = bnds.getRadius();
				
				//a node entirely outside of the first patch is excluded.
				if(!this.firstPatch.intersectsSphere(center, radius)){
					sum = 0.0f;
					break;
				}
				
				if(bnds.contains(this.eyePosition, null))
					sum = 1;
				else{//proportion of near plane covered by the projected bounds

					Pivot p = new Pivot();
		
					if(!this.firstPatch.projectVolume(bnds, p)){
						// When the volume cannot be projected, the node size is capped at 0.05 and
						// scored as level*size²*1000/tile³, for example level 2 and tile size 8
						// give 5/512, about 0.0098.
						double foreshorteningRatio = dataNode.getSize();
						double MAX_SIZE = 0.05f;
						if(foreshorteningRatio > MAX_SIZE)
							foreshorteningRatio = MAX_SIZE;

						double value = dataNode.getLevel() * foreshorteningRatio * foreshorteningRatio;
						int size = dataNode.getTileSize();
						value = 1000.0 * value / (size * size * size);
						
						if(value > 1.0f)
							Log.Logs.debug(new StringBuilder(messages[4]).append(dataNode.getId()).append(messages[1])
									.append(value).toString());
						sum = Math.min(value, 1.0);
						break;
					}
		
					if(!Pivot.hasArea(p))
						sum = 0.0;
					else{
						double total = p.getArea();
						double ratio = total / firstPatch.getNearSectionArea();
						
						double HIGH = 0.9, LOW = 0.1, HIGH_THRESH = 0.5, LOW_THRESH = 1.0e-5;
						
						// The share of the near section covered is mapped linearly onto [0.1,
						// 0.9], for example a ratio of 0.25 gives about 0.5.
						if(ratio > HIGH_THRESH){
							sum  = HIGH;
						}
						else if(ratio < LOW_THRESH){
							sum  = LOW;
						}
						else{
							sum = LOW + (HIGH - LOW) * (ratio - LOW_THRESH) / (HIGH_THRESH - LOW_THRESH);
						}
						
						if(sum > 1.0)
							sum = 1.0;
					}
				}
				break;
			}
		case PROJECT_BB:{
			Point3dExt center = bnds.getCenter();
			
			Containment status = this.firstPatch.classify(bnds);
			if(status == Containment.EXCLUDED || status == Containment.UNKNOWN){
				sum = 0.0f;
				break;
			}
			
			Point3dExt viewCenter = bnds.getCenter();
			this.viewTransform.transform(viewCenter);
			double z = bnds.getThickness() / 2;
			// Rejects boxes whose view-space center lies above z = -1 minus half their thickness.
			if(viewCenter.z > -1.0 - z){
				sum = 0.0f;
				break;
			}
			Point3dExt ext = new Point3dExt();
			Pivot corner = new Pivot();
			// Corners are moved into view space and flattened onto the Z = -1 plane, and only
			// their X and Y values form the polygon.
			bnds.getCorners(ext, false).forEach(
					(Point3dExt s)->{
						this.viewTransform.transform(s);
						flattenToPlane(s);
						corner.addPoint(s.x, s.y);
					});
		
			double rad = 0.1;
			//only the X and Y coordinates of the corners are used
			Pivot crn = Pivot.intersect(corner, firstPatch.getUnitSection());			
			sum = crn.getArea() / this.extent / rad;
			
			// Planar distance from the point ahead of the eye, reduced by half the thickness, for
			// example d = 1 gives an intensity of 0.8.
			double d = VectorMath.distance((Point2) this.center, (Point2) center) - z;
			double top = 5.0;
			double intensity = 1.0 - d / top;
			// For example C = 0.2, area score 0.5 and intensity 0.8 give 0.1 + 0.64 = 0.74.
			sum = sum * C + intensity * (1.0 - C);
			
			break;
		}
		case INTERSECTS_FRUSTUM_ADAPTIVE: {
			Containment status = this.firstPatch.classify(bnds);

			//nodes which are excluded or cross the clipping planes are rejected.
			if(status == Containment.EXCLUDED || status == Containment.UNKNOWN){
				sum = 0.0f;
				break;
			}
			
			// A box containing the point ahead of the eye scores 1.
			if(bnds.contains(this.center, null)){
				sum = 1.0f;
				break;
			}
			
			double rad = bnds.getRadius();
			//ratio of the radius to the distance between the eye and the sphere surface
			double d1 = rad / (Math.sqrt(VectorMath.distanceSquared((Tuple3) bnds.getCenter(),
					(Tuple3) this.eyePosition)) - rad);
			
			double POS = 0.5;
			double NEG = 0.05;
			double signedDistance = d1 - NEG;
			double normalizedDistance = Math.min(Math.max(signedDistance 
					/ (POS - NEG), 0.0), 1.0); 

			// Included boxes score between lowerThreshold and just under 1, for example 0.4 +
			// 0.63*0.6, about 0.78, while partly contained ones score between 0 and
			// upperThreshold, for example 0.63*0.6, about 0.38.
			if(status == Containment.INCLUDED)
				sum = lowerThreshold + normalizedDistance * (0.99999 - lowerThreshold);
			else if(status == Containment.EXCLUDED || status == Containment.UNKNOWN)
				sum = 0.0;
			else
				sum =  0.0 + normalizedDistance * (upperThreshold - 0.0);					
			
			break;
		}
		case BOUNDING_SPHERE_INTERSECTS_FRUSTUM:{
			double rad = bnds.getRadius();
			
			// A sphere touching the first patch scores 1, and otherwise sum stays 0.
			if(!this.firstPatch.intersectsSphere(bnds.getCenter(), rad))
				;//no change to value
			else if(this.firstPatch.intersectsSphere(bnds.getCenter(), rad))
				sum = 1.0;
			else
				sum = 0.5;
			break;
		}
		case LEGACY:
		{
			Point3dExt vector = new Point3dExt(bnds.getCenter());
			double radius = bnds.getRadius();
			
			this.viewTransform.transform(vector);
			Vector3Ext view = new Vector3Ext(vector);
			double length = view.length();
			view.normalize();

			double zValue = vector.z;

			// A center with positive view z that lies farther than its radius scores zero at once.
			if(zValue > 0.0 && length > radius)
				return 0.0f;
						
			//keeps the divisions below finite.
			if(length < Tolerances.EPSILON)
				length = Tolerances.EPSILON;
			
			flattenToPlane(vector);
			
			double foreshorteningRatio1d = radius / length;

			double ENTIRE_VALUE = 0.1;
			//grows as the view direction approaches the negative Z axis.
			double entirelyFactor = ENTIRE_VALUE * VectorMath.dot(view, NEG_Z);
			double closeFactor = 25.0, isectBlendFactor = 0.05;
			// Adds 0.05 at the eye, falling linearly to 0 at distance 25, for example 0.03 at
			// distance 10.
			double distanceFactor = isectBlendFactor * (1.0 - CollectionUtil.clamp(length / closeFactor, 0.0, 1.0));

			Pivot p1d = new Pivot();
			p1d.addPoint(vector.x, vector.y);
			p1d.setRadius(foreshorteningRatio1d);

			double ts = Pivot.intersectionArea(p1d, firstPatch.getUnitSection());
			
			// The overlap of the projected circle with the unit section adds up to about 0.8, and
			// a filter match adds 0.05, so sum can exceed 1 before the final clamp.
			sum = entirelyFactor + distanceFactor + 0.7999999999999999 * ts / (p1d.getArea() + this.extent - ts);

			if(this.filter.test(dataNode))
				sum += 0.05;
			
			break;
		}
		case HYBRID:
			{
			Point3dExt center = new Point3dExt(bnds.getCenter());
			dataNode.getBounds(false);

			if(this.firstPatch.classify(bnds) == Containment.EXCLUDED){
				sum = 0.0f;
				break;
			}
			
			this.viewTransform.transform(center);
			Vector3Ext view = new Vector3Ext(center);
			double length = view.length();
			view.normalize();
			
			double radius = bnds.getDiameter() / 2.0;

			double zValue = center.z;

			if(zValue > 0.0 && length > radius)
				return 0.0f;
						
			//keeps the divisions below finite.
			if(length < Tolerances.EPSILON)
				length = Tolerances.EPSILON;
			
			//the eye lies inside the sphere
			if(length - radius < 0.0){
				// With the eye inside the sphere the ratio exceeds 1 and is clamped to 1 at the
				// end.
				sum = radius / length;
				break;
			}
			
			Point3dExt projected = VectorMath.projectOnto(center, POS_Z, NEG_Z, origin);
			
			double foreshorteningRatio1d = radius / length;

			Pivot p1d = new Pivot();
			p1d.addPoint(projected);
			p1d.setRadius(foreshorteningRatio1d);

			double ts = Pivot.intersectionArea(p1d, firstPatch.getUnitSection());
			double area = p1d.getArea();
						
			// Blends overlap relative to the circle alone with overlap relative to the circle plus
			// extent, using C as the weight.
			sum = CollectionUtil.blend(ts / area, ts / (area + this.extent - ts), C);
			
			break;
			}
		case CLOSE_TO_PIXEL:
			{
			Point3dExt center = new Point3dExt(bnds.getCenter());
			BoundingBox2 localBounds = dataNode.getBounds(false);

			if(this.firstPatch.classify(bnds) == Containment.EXCLUDED){
				sum = 0.0f;
				break;
			}
			
			this.viewTransform.transform(center);
			Vector3Ext view = new Vector3Ext(center);
			double length = view.length();
			view.normalize();
			
			double radius = bnds.getDiameter() / 2.0;

			if(center.z > 0.0 && length > radius)
				return 0.0f;
			
			//keeps the division below finite.
			if(length < Tolerances.EPSILON)
				length = Tolerances.EPSILON;
			
			//size of one tile element relative to its distance
			double pixelRatio = localBounds.getDiameter() / dataNode.getTileSize() / length;
			// Elements at least one unit pixel in size score unitPixelSize/ratio, for example
			// 0.001/0.002 = 0.5, and smaller ones score 0.8 to 1, for example 0.0005 gives 0.9.
			if(pixelRatio >= this.unitPixelSize)
				sum = this.unitPixelSize / pixelRatio;
			else
				sum = 0.8 + 0.2 * pixelRatio / this.unitPixelSize;
			
			break;
			}
		default:
			// Modes without their own branch score 1 when the bounds intersect the first patch,
			// and 0 otherwise.
			sum = this.firstPatch.intersectsVolume(bnds) ? 1 : 0;
		}
		
		// Several branches can produce values above 1, so the final clamp keeps the score in [0,
		// 1].
		return CollectionUtil.clamp(sum, 0.0, 1.0);
	}
			
	/**
	 * assumes the plane onto which the vector is projected is the Z = -1.0 plane
	 */
	private	void flattenToPlane(Point3dExt v){
		// The projection is written back into v, so callers pass a copy when they still need the
		// original.
		VectorMath.projectOntoPlane(v.x, v.y, v.z, 0.0, 0.0, -1.0, 
				0.0, 0.0, 1.0, 0.0, 0.0, 0.0, v);
	}
	
	@Override
	@Nullable2
	public WeightedCandidate computeSample(BaseNode2 node) {
		WeightedCandidate weighted = super.computeSample(node);
		// A zero weight is reported as null, so callers treat it the same as no sample.
		if(weighted == null || weighted.weight == 0.0)
			return null;
		else
			return weighted;
	}
	
	@Override
	public Pickable withTransform(Projector3 projector, Matrix4dExt mat){
		Matrix4dExt m = App.getInstance().transformBetween(getProjector(), projector);
		// Combines the given matrix with the transform between the two projectors.
		Matrix4dExt cat = ArrayUtil.multiply(new Matrix4dExt[]{mat, m});
		// Derived from the first patch, so the new selector's construction frustum already carries
		// this selector's eye move, and its own setReversed(false) applies the step again.
		PerspectiveFrustum translated = new PerspectiveFrustum(this.firstPatch, cat);
		ViewDependentSelector dep = new ViewDependentSelector(translated, 
				projector, this.unitPixelSize, this.scaleFactor, this.filter, this.cullingMode);
		return dep;
	}
	
}
