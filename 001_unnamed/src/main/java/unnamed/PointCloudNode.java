/*
 * A Java3D branch node that owns one Shape3D whose ShaderAppearance comes from a static factory;
 * every per-node setting is a shader uniform written by name from the shaderNames table built in
 * the static block. The no-arg constructor creates the appearance, the uniform handles and the
 * shape, and the other constructors call it first, then fill the bounds box and the geometry
 * through applyData. Point size and antialiasing live in one static PointAttributes shared by
 * every node's appearance, so the static setters change all nodes at once.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.ScheduledFuture;

import org.apache.poi.util.NotImplemented;
import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.PointAttributes;
import org.jogamp.java3d.ShaderAppearance;
import org.jogamp.java3d.Shape3D;

import geometry.Color3f2;
import geometry.Point2iExt;
import org.jogamp.vecmath.Point4f;

public class PointCloudNode extends BranchGroup {

	private static final float POINT_UNIT_SCALE = 1.0F;

	private static final boolean DEFAULT_FLAG = false;

	/**
	 * Only sharedPointAttributes gets write capabilities and is attached to appearances.
	 */
	protected static final PointAttributes pointsPrimary;
	protected static final PointAttributes pointsSecondary;
	protected static final PointAttributes pointsTertiary;
	protected static final PointAttributes sharedPointAttributes;
	/**
	 * Float-precision reciprocal of pi.
	 */
	protected static final double INV_PI = 0.31830987334251404;

	private static final String localKeyA, localKeyB;

	public static final String sharedKeyA;

	@NotImplemented
	@Deprecated
	public static final String legacyKeyA, legacyKeyB;

	public static final String sharedKeyB, sharedKeyC, sharedKeyD;
	private ShaderAppearance appearance;
	/**
	 * Vertex count of the last cloud given to applyData, or 0 when that cloud was null.
	 */
	private int           sampleCount  = 0;
	public int getSampleCount() {
		return sampleCount;
	}
	/**
	 * Stays null for the no-arg constructor; the other constructors create it.
	 */
	private BoundingBox2         pointData    = null;

	private boolean visible;
	private Shape3D shape;
	private ScheduledFuture<?>        scheduledTask;
	/**
	 * Uniform handles created in the no-arg constructor and written by setProperties, setScale and
	 * setSize.
	 */
	private ShaderAttribute2 sizeParam, scaleParam, redParam, greenParam, blueParam, opacityParam,
			countParam, positionParam;

	/**
	 * Reference point whose Y value isHigher compares against.
	 */
	private Point4f lastPoint;
	/**
	 * Assigned last in the static block; createAppearance and every uniform write go through it.
	 */
	private static AppearanceBase     factory;
	/**
	 * Holds the 38 names decoded in the static block, indexed by every uniform write.
	 */
	private static final String[] shaderNames;

	/**
	 * The shader receives visibility as a float, 1.0 or 0.0, not as a boolean.
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
		factory.setUniform(appearance, shaderNames[23], Float.valueOf(this.visible ? 1.0F : 0.0F));
	}

	public boolean isVisible() {
		return this.visible;
	}

	public BoundingBox2 getPointData() {
		return this.pointData;
	}

	@Override
	public void detach() {
		super.detach();

		if (scheduledTask != null) {
			// Passing false lets a task that is already running finish rather than interrupting
			// it.
			scheduledTask.cancel(false);
		}
	}

	/**
	 * Every appearance shares sharedPointAttributes, so setPointSize and setPointAntialiasing
	 * reach every node.
	 */
	private static ShaderAppearance createAppearance() {
		ShaderAppearance shaderAppearance = factory.createAppearance((Canvas3D) null);
		shaderAppearance.setPointAttributes(sharedPointAttributes);
		return shaderAppearance;
	}

	public PointCloudNode() {
		this.appearance = createAppearance();

		setPickable(false);

		boolean debug     = SegmentTracer.isDebugEnabled();

		// Without ALLOW_DETACH, calling detach on a live branch group fails.
		setCapability(BranchGroup.ALLOW_DETACH);

		setUserData(shaderNames[6]);

		this.sizeParam           = factory.createUniform(appearance, shaderNames[33], Float.class);
		this.positionParam       = factory.createUniform(appearance, shaderNames[25], Point2iExt.class);
		this.opacityParam        = factory.createUniform(appearance, shaderNames[18], Float.class);
		this.redParam            = factory.createUniform(appearance, shaderNames[36], Float.class);
		this.greenParam          = factory.createUniform(appearance, shaderNames[37], Float.class);
		this.blueParam           = factory.createUniform(appearance, shaderNames[7], Float.class);
		this.countParam          = factory.createUniform(appearance, shaderNames[26], Integer.class);
		this.scaleParam          = factory.createUniform(appearance, shaderNames[4], Float.class);

		// Three float uniforms start at 1.0 and are not changed by any other method here.
		factory.setUniform(appearance, shaderNames[31], Float.valueOf(1.0F));
		factory.setUniform(appearance, shaderNames[28], Float.valueOf(1.0F));
		factory.setUniform(appearance, shaderNames[22], Float.valueOf(1.0F));

		this.shape = new Shape3D();

		// Both write capabilities let applyData and setAppearance swap geometry and appearance
		// after the shape is live.
		this.shape.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
		this.shape.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);

		this.shape.setAppearance(appearance);
		addChild(shape);

		if (Diagnostics.current() == null) {
			SegmentTracer.setDebugEnabled(!debug);
		}
	}

	/**
	 * If lastPoint is null, a target of (1,2,3) counts as higher, writes 1.0 and (1,2,3,0), and
	 * returns true. A null target writes 0.0 and the origin, then returns false. A target with a
	 * lower Y writes nothing. lastPoint itself is not updated here.
	 */
	public boolean updateTarget(Color3f2 target) {
		Color3f2 currentTarget = target;
		var      higher        = isHigher(currentTarget, lastPoint);

		if (currentTarget == null || higher) {
			Point4f renderPoint = currentTarget == null ? new Point4f() : new Point4f(currentTarget.x, currentTarget.y,
					currentTarget.z, 0.0F);

			var targetEnabled = currentTarget == null ? 0.0F : 1.0F;

			factory.setUniform(appearance, shaderNames[14], Float.valueOf(targetEnabled));
			factory.setUniform(appearance, shaderNames[30], renderPoint);
		}

		return higher;
	}

	private static boolean isHigher(Color3f2 currentTarget, Point4f lastPoint) {
		return currentTarget != null && (lastPoint == null || currentTarget.getY() > lastPoint.getY());
	}

	/**
	 * The visible flag is stored directly, so unlike setVisible this does not write the visibility
	 * uniform; lighting is switched off last.
	 */
	public PointCloudNode(
		PointCloud f,
		boolean visible)
	{
		this();

		this.visible = visible;

		this.pointData = new BoundingBox2();
		if (f != null) {
			this.pointData.include(f.builder);
		}

		applyData(f);

		setLit(DEFAULT_FLAG);
	}

	/**
	 * A null cloud resets sampleCount to 0 and leaves the current geometry in place. The node's
	 * own appearance is always put back, which undoes any earlier setAppearance call.
	 */
	public void applyData(PointCloud f) {
		String currentKey = f != null ? f.getName() : null;

		this.sampleCount = f != null ? f.vertexCount : 0;

		this.shape.setAppearance(appearance);

		Geometry geometry = f != null ? f.geometry : null;

		if (geometry != null) {
			// The geometry is replaced only when it is a different instance; the shape's user data
			// is updated only when there is geometry.
			if (this.shape.getGeometry() != geometry) {
				this.shape.setGeometry(geometry);
			}

			this.shape.setUserData(currentKey);
		}
	}

	/**
	 * A null or empty list leaves an empty bounds box and no geometry.
	 */
	public PointCloudNode(
		List<PositionedColor> points,
		Projector3            projector)
	{
		this();
		this.pointData = new BoundingBox2();
		if (points != null && !points.isEmpty()) {
			this.pointData.includeAll(points);
			loadPoints(points, projector);
		}
	}

	private void loadPoints(
		List<PositionedColor> points,
		Projector3            projector)
	{
		if (CollectionUtil.isEmpty(points)) {
			return;
		}

		// The points are streamed into a new PointCloud, which is applied only if isValid accepts
		// it.
		PointCloud pointCloud = new PointCloud(points.stream(), points.size(),
				new float[0], false, DEFAULT_FLAG, 10);

		if (pointCloud.isValid()) {
			applyData(pointCloud);
		}

	}

	/**
	 * Sets the shape's appearance only; the next applyData restores the node's own appearance.
	 */
	public void setAppearance(Appearance appearance) {
		if (this.shape != null) {
			this.shape.setAppearance(appearance);
		}
	}

	/**
	 * Keeps the current antialiasing setting and takes only the point size from the context; the
	 * static block subscribes this method to AppContext3.
	 */
	public static void applyAntialiasing(AppContext3 context) {
		boolean antialiasing = sharedPointAttributes.getPointAntialiasingEnable();

		configurePoints(context.getPointSize(), antialiasing);
	}

	public static void configurePoints(
		float   size,
		boolean antialias)
	{
		setPointSize(size);
		setPointAntialiasing(antialias);
	}

	public static void setPointSize(float size) {
		sharedPointAttributes.setPointSize(size);
	}

	public static void setPointAntialiasing(boolean enable) {
		sharedPointAttributes.setPointAntialiasingEnable(enable);
	}

	public void updateFrame(
		float            size,
		boolean          enabled,
		double           scale,
		Color3f2         target,
		RenderContext    context)
	{
	}

	public static boolean isPointAntialiasing() {
		return sharedPointAttributes.getPointAntialiasingEnable();
	}

	public static PointAttributes getPointAttributes() {
		return sharedPointAttributes;
	}

	/**
	 * Arguments come in the order red, opacity, green, blue, which is not RGB order; each goes to
	 * its own uniform.
	 */
	public void setProperties(
		Point2iExt position,
		float red,
		float opacity,
		float green,
		float blue,
		int   count)
	{
		positionParam.setIfChanged(position);
		redParam.setIfChanged(red);
		opacityParam.setIfChanged(opacity);
		greenParam.setIfChanged(green);
		blueParam.setIfChanged(blue);
		countParam.setIfChanged(count);
	}

	/**
	 * The double is narrowed to float before the uniform is written.
	 */
	public void setScale(double delta) {
		scaleParam.setIfChanged((float) delta);
	}

	/**
	 * If no size handle exists yet, one is created before the value is written.
	 */
	public void setSize(float size) {
		if (sizeParam == null) {
			sizeParam = factory.createUniform(appearance, shaderNames[3], Float.class);
		}

		sizeParam.setIfChanged(size);
	}

	/**
	 * When enabled, the five ramp uniforms are written, and in release mode the method stops
	 * there. Otherwise it falls through and also writes the default set of five uniforms under
	 * other names. When disabled, only the default set is written.
	 */
	public void applyStyle(
		boolean                 enabled,
		ColorRamp colorRamp)
	{
		var          release       = SegmentTracer.isRelease();
		var rampEnabled    = Boolean.valueOf(enabled).booleanValue();

		if (rampEnabled) {
			factory.setUniform(appearance, shaderNames[0], Float.valueOf(1.0F));
			factory.setUniform(appearance, shaderNames[17], colorRamp.getPositions());
			factory.setUniform(appearance, shaderNames[15], colorRamp.getTuples());
			factory.setUniform(appearance, shaderNames[21], AppearanceBase.toShaderValue(colorRamp.getColors()));
			factory.setUniform(appearance, shaderNames[10], Integer.valueOf(colorRamp.getCount()));

			if (release) {
				return;
			}
		}

		factory.setUniform(appearance, shaderNames[24], Float.valueOf(0.0F));
		factory.setUniform(appearance, shaderNames[2], ColorRamp.DEFAULT_POSITIONS);
		factory.setUniform(appearance, shaderNames[32], ColorRamp.DEFAULT_TUPLES);
		factory.setUniform(appearance, shaderNames[35], AppearanceBase.DEFAULT_SHADER_VALUE);
		factory.setUniform(appearance, shaderNames[1], Integer.valueOf(0));
	}

	/**
	 * Delegates to the factory, which resets every uniform on this node's appearance.
	 */
	public void reset() {
		factory.resetUniforms(appearance);
	}

	public void setEnabled(boolean enabled) {
		factory.setUniform(appearance, shaderNames[5], Float.valueOf(enabled ? 1.0F : 0.0F));
	}

	public void setLit(boolean enabled) {
		factory.setUniform(appearance, shaderNames[8], Boolean.valueOf(enabled));
	}

	static {
		// Decodes two blocks into 38 names. The first part of each block has a fixed length, 13 or
		// 22. Each later part's length is the character that follows the previous part.
		String[] names = new String[38];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		int partLength = 13;
		int position = -1;
		int key = 92;
		boolean lastBlock = false;
		int[] mask = { 48, 33, 5, 11, 67, 9, 107 };

		while (true) {
			// Steps past the length character; on the first pass this moves from -1 to 0.
			position++;
			char[] chars = encoded.substring(position, position + partLength).toCharArray();
			int index = 0;

			// each part is unmasked with its block's key and a repeating seven-value pattern
			do {
				chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
				index++;
			} while (index < chars.length);

			names[count++] = new String(chars).intern();

			if ((position += partLength) < length) {
				partLength = encoded.charAt(position);
				continue;
			}

			// The second block, with key 34, ends decoding.
			if (lastBlock) {
				break;
			}

			encoded = "";
			length = encoded.length();
			partLength = 22;
			position = -1;
			key = 34;
			lastBlock = true;
		}

		shaderNames  = names;
		localKeyB    = shaderNames[34];
		legacyKeyB   = shaderNames[20];
		sharedKeyB   = shaderNames[11];
		sharedKeyC   = shaderNames[29];
		sharedKeyA   = shaderNames[19];
		sharedKeyD   = shaderNames[9];
		localKeyA    = shaderNames[12];
		legacyKeyA   = shaderNames[27];
		// All four attribute objects start with size 1.0 and antialiasing off.
		pointsPrimary          = new PointAttributes(POINT_UNIT_SCALE, DEFAULT_FLAG);
		pointsSecondary        = new PointAttributes(POINT_UNIT_SCALE, DEFAULT_FLAG);
		pointsTertiary         = new PointAttributes(POINT_UNIT_SCALE, DEFAULT_FLAG);
		sharedPointAttributes  = new PointAttributes(POINT_UNIT_SCALE, DEFAULT_FLAG);

		// Without these capabilities, changing size or antialiasing on the live shared attributes
		// would fail.
		sharedPointAttributes.setCapability(PointAttributes.ALLOW_SIZE_WRITE);
		sharedPointAttributes.setCapability(PointAttributes.ALLOW_ANTIALIASING_WRITE);
		AppContext3.subscribe(PointCloudNode::applyAntialiasing, new PlainString(shaderNames[16]));
		factory = AppearanceBase.create(shaderNames[13]);
	}
}
