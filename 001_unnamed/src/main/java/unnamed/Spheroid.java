package unnamed;

import annotations.NonNull;
import geometry.Matrix4dExt;
import geometry.Point2;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Transform;
import geometry.Vector3Ext;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import org.apache.logging.log4j.Logger;
import org.jogamp.java3d.Transform3D;
import org.jogamp.vecmath.Tuple3d;

public class Spheroid extends Entity2 {
	public static final int TYPE_ID = 3414;
	protected static final int DEFAULT_SLICES_MIN = 2;
	protected static final int DEFAULT_STACKS = 24;
	protected boolean filled = true;
	protected float radius = 0f;
	protected float height = 0f;
	protected int slices;
	protected int stacks;
	protected float boundRadius;

	public float getDiameter(final boolean ignoreScale) {
		return 2 * radius * (ignoreScale ? 1f : getScale());
	}
	public float getCrossSectionArea(final boolean ignoreScale) {
		final float radius = getDiameter(ignoreScale) / 2f;
		return (float) (Math.PI * radius * radius);
	}
	public void setHeight(final double height) {
		this.height = (float) height;
	}
	public void setDiameter(final double diameter) {
		this.radius = (float)(0.5 * diameter);
	}
	public void setRadius(final double radius) {
		this.radius = (float)radius;
	}
	public Measure<?> getDiameterValue(final boolean ignoreScale) {
		return UnitRegistry.createPivotY(getDiameter(ignoreScale));
	}
	private Measure<?> getHeightValue(final boolean ignoreScale) {
		return UnitRegistry.createPivotY(getHeight(ignoreScale));
	}
	public Measure<?> getAreaValue(final boolean ignoreScale) {
		return new Measure<>(AreaUnit.METRE2, getCrossSectionArea(ignoreScale));
	}
	public float getHeight(final boolean ignoreScale) {
		return height * (ignoreScale ? 1f : getScale());
	}
	public void setHeightScaled(final float height, final boolean ignoreScale) {
		setHeight(ignoreScale ? height : height / getScale());
	}
	public void setDiameterScaled(final float diameter, final boolean ignoreScale) {
		setDiameter(ignoreScale ? diameter : diameter / getScale());
	}
	public void setRadiusScaled(final float radius, final boolean ignoreScale) {
		setRadius(ignoreScale ? radius : radius / getScale());
	}
	public ArrayList<Point3fExt> getOutlinePoints() {
		return null;
	}
	public int getSegmentCount() {
		return 0;
	}
	@Override
	public Point3fExt getVertex(final int index, final boolean island) {
		return null;
	}
	public void refreshShape() {
		rebuildShape(true);
	}
	public void rebuildShape(final boolean forExport) {
		computeGeometry();
		refresh(true, false);
	}
	public Spheroid() {
	}

	public Spheroid(final AppContext3 appContext, final Geometry2 appFile) {
		super(appContext, appFile);
		setId(0l, false);
		resetState();
	}

	@Override
	public void init(final AppContext3 appContext, final Geometry2 appFile) {
		super.init(appContext, appFile);
		resetState();
	}

	public boolean isClosed() {
		return false;
	}

	@Override
	public void resetState() {
		setDirty(false);
	}

	public void computeGeometry() {
		final Transform transform = getTransform();
		if (transform == null) {
			return;
		}
		final SpheroidMeshBuilder softShape = new SpheroidMeshBuilder(radius, height, DEFAULT_STACKS, false);
		slices = softShape.getVertexCount();
		stacks = softShape.getTriangleCount();
		final Point3fExt[] points = softShape.getVertices();
		localBounds = new BoundingBox2();
		worldBounds = new BoundingBox2();
		if (points != null) {
			for (final Point3fExt point : points) {
				localBounds.add((Point2) point);
				final Point3fExt scaledPoint = new Point3fExt(point);
				transform.transform(scaledPoint);
				worldBounds.add((Point2) scaledPoint);
			}
		}
		if (worldBounds.isValid()) {
			boundRadius = 1.1f * getScale() *
			(float)Math.min(localBounds.getSizeX(), Math.max(localBounds.getSizeY(), localBounds.getSizeZ()));
		}
		fireChanged();
	}

	public Object createShapeList() {
		final ArrayList<Object> list = new ArrayList<>();
		final SpheroidMeshBuilder solidSpheroid = new SpheroidMeshBuilder(radius, height, DEFAULT_STACKS, true);
		if (solidSpheroid.getPrimary() != null) list.add(solidSpheroid.getPrimary());
		return list;
	}

	@Override
	public void loadFromLines(final List<String> lines, final Locator2 taskManager) {
		radius = 0f;
		height = 0f;
		filled = true;
		final boolean b = VoxelGridBuilder.isQuiet();
		final Transform transform = new Transform();
		transform.setIdentity();
		for (final String line : lines) {
			final String[] items = line.split(strings[2]);
			final String id = items[0];
			String value = items.length == 2? items[1] : "";
			if (b) value = "";
			// with the quiet flag set, a matched step falls through to the following ones
			boolean fallThrough = false;
			if (id.equals(strings[23]) || id.equals(strings[22])
					|| id.equals(strings[20]) || id.equals(strings[26])) {
				ArrayUtil.parseTransformLine(items, transform);
				if (!b) continue;
				fallThrough = true;
			}
			if (fallThrough || id.equals(strings[13])) {
				radius = 0.5f * Float.parseFloat(value.trim());
				if (!b) continue;
				fallThrough = true;
			}
			if (fallThrough || id.equals(strings[21])) {
				height = Float.parseFloat(value.trim());
				if (!b) continue;
				fallThrough = true;
			}
			if (fallThrough || id.equals(strings[25])) {
				if (Integer.parseInt(value.trim()) == 0) {
					applyFilled(false, false, false);
				}
			}
		}
		setTransform(transform);
		computeGeometry();
		refresh(true, false);
	}

	@Override
	public List<String> toLines() {
		final List<String> list = new ArrayList<>(getBaseLines());
		list.add(strings[4] + radius * 2f);
		list.add(strings[27] + height);
		if (!filled) {
			list.add(strings[6]);
		}
		return list;
	}

	@Override
	public void onDetach() {}

	@Override
	public boolean canEdit(final DimensionOverlay dimensionOverlay, final Context context) {
		if (dimensionOverlay != null && dimensionOverlay.isTransforming()) {
			return false;
		}
		return true;
	}

	@Override
	public void setSelected(final boolean isSelected) {
		selected = isSelected;
	}

	@Override
	public double distanceTo(final double x, final double y, final double z) {
		final boolean b = VoxelGridBuilder.isQuiet();
		if (!isVisible()) return 1e10;
		final Point3fExt objectSpacePoint = new Point3fExt(
				(float) x, (float) y, (float) z);
		getInverseTransform().transform(objectSpacePoint);
		final double radius2 =
				objectSpacePoint.x * objectSpacePoint.x
				+
				objectSpacePoint.y * objectSpacePoint.y;
		if (objectSpacePoint.z < 0f) {
			final float xy = (float)Math.sqrt(radius2);
			final float offset = Math.max(xy - radius, 0f);
			final double distance = Math.sqrt(
					offset * offset
					+
					objectSpacePoint.z * objectSpacePoint.z);
			return distance * getScale();
		}
		final double radial2 =
		radius2 / (radius * radius) +
		objectSpacePoint.z * objectSpacePoint.z / (height * height);
		if (radial2 <= 1d) {
			if (!b) return 0d * getScale();
		}
		final double distance =
			Math.sqrt(radius2 + objectSpacePoint.z * objectSpacePoint.z);
		final double cosineTheta = objectSpacePoint.z / distance;
		final double cosSquared = Math.pow(cosineTheta, 2d);
		return (cosSquared * Math.pow(distance - height, 2d) +
				(1 - cosSquared) * Math.pow(distance - radius, 2d)) *
		getScale();
	}

	@Override
	public boolean containsPoint(final double x, final double y, final double z) {
		if (!isVisible()) return false;
		final Point3fExt objectSpacePoint = new Point3fExt(
				(float) x, (float) y, (float) z);
		getInverseTransform().transform(objectSpacePoint);
		final double radius2 =
				objectSpacePoint.x * objectSpacePoint.x
				+
				objectSpacePoint.y * objectSpacePoint.y;
		if (objectSpacePoint.z < 0f) return false;
		final double radial2 =
			radius2 / (radius * radius) +
			objectSpacePoint.z * objectSpacePoint.z /
			(height * height);
		return radial2 <= 1d ? true : false;
	}

	@Override
	public String getTypeName() {
		return strings[17];
	}

	@Override
	public String getDisplayName() {
		return getTypeName();
	}

	public int getStacks() {
		return stacks;
	}

	public int getSlices() {
		return slices;
	}

	public int getStackCount() {
		return stacks;
	}

	public int getSliceCount() {
		return slices;
	}

	@Override
	public int getTypeId() {
		return 3414;
	}

	public boolean isFilled() {
		return filled;
	}

	public void setFilled(final boolean flag) {
		filled = flag;
	}

	public void applyFilled(final boolean flag, final boolean b, final boolean b2) {
		if (filled == flag) return;
		setFilled(flag);
		invalidate();
		if (b) {
			notifyChange(ChangeType.RECALCULATE_SHAPE, false);
		}
		if (b2) {
			repaint(false);
		}
	}

	@Override
	public Stream<PropertyKey> propertyKeys() {
		return Stream.concat(super.propertyKeys(),
				Stream.of(SpheroidProperty.values()));
	}

	@Override
	public Object getPropertyValue(final PropertyKey propertyKey) {
		final SpheroidProperty property =
			propertyKey.cast(SpheroidProperty.class);
		if (property == null) {
			return super.getPropertyValue(propertyKey);
		}
		final boolean ignoreScale = false;
		switch (property) {
		case RADIUS:
		case DIAMETER:
			return getDiameterValue(ignoreScale)
			.times(property == SpheroidProperty.RADIUS ? 0.5 : 1.0);
		case HEIGHT: {
			return getHeightValue(ignoreScale);
		}
		case AREAUV: {
			return getAreaValue(ignoreScale);
		}
		default: {
			Logger logger = Log.LOGGER;
			logger.error(strings[3] +
					getClass().getSimpleName() + strings[14] +
					propertyKey + "");
			return null;
		}
		}
	}

	@Override
	public AccessLevel getAccessLevel(
			final PropertyKey propertyKey, final Object value) {
		final SpheroidProperty property =
			propertyKey.cast(SpheroidProperty.class);
		if (property == null) {
			return super.getAccessLevel(propertyKey, value);
		}
		switch (property) {
		case HEIGHT: {
			return getAccessLevel();
		}
		case DIAMETER:
		case RADIUS: {
			return getAccessLevel();
		}
		case AREAUV: {
			return getAccessLevel();
		}
		default:
			Logger logger = Log.LOGGER;
			logger.error(strings[16] +
					getClass().getSimpleName() + strings[9] +
					propertyKey + "");
			return AccessLevel.READ_ONLY;
		}
	}

	@Override
	public boolean setPropertyValue(final PropertyKey propertyKey, final Object value,
			final boolean record) {
		final boolean b = VoxelGridBuilder.isQuiet();
		final SpheroidProperty property =
		propertyKey.cast(SpheroidProperty.class);
		if (property == null) return super.setPropertyValue(propertyKey, value, record);
		final boolean ignoreScale = false;
		final Object oldValue = getPropertyValue(propertyKey);
		// with the quiet flag set, each case falls through to the next one
		switch (property) {
		case DIAMETER:
		case RADIUS: {
			final Measure diameter =
				Measure.of(value, LengthUnit2.METRE);
			if (diameter == null) return false;
			final Measure<?> oldArea = getAreaValue(ignoreScale);
			final int Property = property == SpheroidProperty.RADIUS? 2 : 1;
			final float diameter2 = Property * diameter.to(LengthUnit2.METRE).floatValue();
			setDiameterScaled(diameter2, ignoreScale);
			firePropertyChanged(SpheroidProperty.AREAUV, oldArea);
			if (!b) {
				notifyPropertyChange(propertyKey, oldValue, true, record, record);
				return true;
			}
		}
		case HEIGHT: {
			final Measure height = Measure.of(value, LengthUnit2.METRE);
			if (height == null) return false;
			setHeightScaled(height.floatValue(), ignoreScale);
			if (!b) {
				notifyPropertyChange(propertyKey, oldValue, true, record, record);
				return true;
			}
		}
		case AREAUV: {
			final Measure area = Measure.of(value, AreaUnit.METRE2);
			if (area == null) return false;
			final double radius = Math.sqrt(area.floatValue() / Math.PI);
			final Measure<?> oldDiameter = getDiameterValue(ignoreScale);
			setDiameterScaled((float)radius * 2f, ignoreScale);
			firePropertyChanged(SpheroidProperty.DIAMETER, oldDiameter);
			if (!b) {
				notifyPropertyChange(propertyKey, oldValue, true, record, record);
				return true;
			}
		}
		default: {
			Logger logger = Log.LOGGER;
			logger.error(strings[16] +
					getClass().getSimpleName() + strings[29] +
					propertyKey + "");
			return false;
		}
		}
	}

	@Override
	public Map<PropertyKey, String> getPropertyLabels() {
		final Map<PropertyKey, String> labels = super.getPropertyLabels();
		labels.put(SpheroidProperty.RADIUS,
				LocalizedString.format(strings[1], new Object[0]));
		labels.put(SpheroidProperty.HEIGHT,
				LocalizedString.format(strings[12], new Object[0]));
		labels.put(SpheroidProperty.AREAUV,
				LocalizedString.format(strings[7], new Object[0]));
		return labels;
	}

	@Override
	public Map<PropertyKey, String> getPropertyTooltips() {
		final Map<PropertyKey, String> tooltips = super.getPropertyTooltips();
		putTooltip(SpheroidProperty.RADIUS, tooltips);
		putTooltip(SpheroidProperty.HEIGHT, tooltips);
		putTooltip(SpheroidProperty.AREAUV, tooltips);
		return tooltips;
	}

	public int getPropertyCount() {
		return 5;
	}

	public List<String> getInfoLines() {
		final double diameter = 0.5 * getDiameter(false) * 1000.0;
		final double height = getHeight(false) * 1000f;
		final List<String> lines = new ArrayList<>();
		lines.add(strings[10] +
				String.format(Locale.US, strings[5],
						diameter) +
				strings[15] +
				String.format(Locale.US, strings[18],
						height));
		return lines;
	}

	@Override
	protected Transform createDefaultTransform() {
		return new Transform();
	}

	@Override
	public List<String> exportLines(
			final Matrix4dExt mat, final String flipZText, final String zFilterAxis) {
		final List<String> lines = new ArrayList<>();
		lines.add(strings[24] +
				(zFilterAxis != null? " " + zFilterAxis : "") + "");
		if (!CollectionUtil.isEmpty(getTags())) {
			lines.add(strings[28] +
					FileExporter2.formatList(getTags()) + "");
		}
		lines.add(strings[0] +
				formatPoint(getOrigin(), mat, null));
		lines.add(strings[8] +
				formatRotation(mat));
		lines.add(strings[19] +
				FileExporter2.formatScaledBy(getDiameter(false), mat));
		lines.add(strings[11] +
				FileExporter2.formatScaledBy(getHeight(false), mat));
		return lines;
	}

	public Transform3D getScaledTransform() {
		final Transform t = getTransform();
		if (t == null) return null;
		final Projector scaleProjector = new Projector(new Matrix4dExt(t));
		scaleProjector.translate(
				(Tuple3d) scaleProjector.createVector(0d, 0d, 0.5 * getHeight(false)));
		final BoundingBox2 tipBox = getBounds().transformBy(scaleProjector.getMatrix());
		if (tipBox != null && tipBox.isValid()) {
			final Point3dExt tipMin = tipBox.getMin();
			final Point3dExt tipMax = tipBox.getMax();
			final double tipMaxX = Math.max(tipMax.x - tipMin.x, Tolerances.MIN_EXTENT);
			final double tipMaxY = Math.max(tipMax.y - tipMin.y, Tolerances.MIN_EXTENT);
			final double tipMaxZ = Math.max(tipMax.z - tipMin.z, Tolerances.MIN_EXTENT);

			final Transform3D scale =
					new Transform3D();
			scale.set(scaleProjector.getMatrix());
			scale.setScale(new Vector3Ext(
					tipMaxX, tipMaxY, tipMaxZ));
			return scale;
		}
		return null;
	}

	@Override
	public void writeTo(@NonNull final ExportSettings settings) {
		try {
			final DataOutputStream output = settings.getOutput();
			ArrayUtil.writeTransform(getTransform(), output, settings.getFormatName(),
					settings.getPrefix());
			output.writeFloat(radius * 2f);
			output.writeFloat(height);
			output.writeBoolean(filled);
		} catch (final Exception exception) {
			Log.LOGGER.debug(Log.describe(exception));
			if (exception instanceof java.io.IOException io) throw new java.io.UncheckedIOException(io);
		}
	}

	@Override
	public boolean readFrom(final DataInputStream input, final String projectDir, final String signature) {
		try {
			final Transform t =
					ArrayUtil.readTransform(input, false);
			setDiameter(input.readFloat());
			setHeight(input.readFloat());
			filled = input.readBoolean();
			setTransform(t);
			computeGeometry();
			refresh(true, false);
			return true;
		} catch (final Exception exception) {
			Log.LOGGER.debug(Log.describe(exception));
		}
		return false;
	}

	public float getBoundRadius() {
		return boundRadius;
	}

	@Override
	public Mesh buildMesh(
			final boolean smoothOutline, final boolean incremental,
			final double quality, final int alignment, final double maxScale,
			final boolean outline, final boolean autoRestoreZ) {
		final SpheroidMeshBuilder shape = new SpheroidMeshBuilder(radius, height, DEFAULT_STACKS, true);
		final Mesh shapeSurface = shape.build();
		shapeSurface.transform(new Matrix4dExt(getTransform()));
		return shapeSurface;
	}

	@Override
	public boolean hasMesh() {
		return true;
	}

	public int getFormatVersion() {
		return 2;
	}

	@Override
	public boolean writeGpuData(final ByteBuffer buffer) {
		return buffer.putFloat(radius).putFloat(height) != null ? true : true;
	}

	public boolean isResizable() {
		return false;
	}

	private static final String[] strings;

	// decodes the string table; segments of the first block use key 90, those of the second key 7
	static {
		final String[] decoded = new String[30];
		int n = 0;
		String s = "";
		int length = "".length();
		char c = '\u0006';
		int key = 90;
		boolean lastBlock = false;
		int pos = -1;
		while (true) {
			pos++;
			final char[] chars = s.substring(pos, pos + c).toCharArray();
			int k = 0;
			do {
				final int mask;
				switch (k % 7) {
				case 0: {
					mask = 64;
					break;
				}
				case 1: {
					mask = 107;
					break;
				}
				case 2: {
					mask = 59;
					break;
				}
				case 3: {
					mask = 116;
					break;
				}
				case 4: {
					mask = 42;
					break;
				}
				case 5: {
					mask = 127;
					break;
				}
				default: {
					mask = 8;
					break;
				}
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
				k++;
			} while (k < chars.length);
			decoded[n++] = new String(chars).intern();
			pos += c;
			if (pos < length) {
				c = s.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			s = "";
			length = "".length();
			c = '\b';
			pos = -1;
			key = 7;
			lastBlock = true;
		}
		strings = decoded;
	}

}
