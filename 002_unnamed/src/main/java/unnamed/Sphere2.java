/*
 * Models a sphere solid held as a centre and a radius, and derives its area, volume, bounds,
 * handles, report lines, meshes, voxel shells and scattered surface points from those two values.
 * Interactive placement runs in stages: the first click sets the centre, the second projects the
 * cursor and sets the radius, and later drags or handle clicks adjust either one. In the mode held
 * in the field `mode`, an attached Handles box is built around the sphere and kept in step with
 * it; convertToItem detaches that box as its own item, and createSceneGraph renders it. Volume
 * edits invert V = 4/3·π·r³ into a new radius, and every radius change fires area and volume
 * events that carry the values from before the change.
 */
package unnamed;

import app.effect.IsolationMode;
import app.effect.IsolationNode;

import geometry.Matrix4dExt;
import geometry.Normal;
import geometry.Point2;
import geometry.Point22;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Transform;
import geometry.Vector3Ext;

import annotations.NonNull;
import annotations.Nullable2;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Stream;

import javafx.util.Pair;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.vecmath.Tuple3f;

public class Sphere2 extends SolidBase {

	/**
	 * Identifier returned by getTypeId.
	 */
	public static final int typeId = 3408;
	
	@Deprecated
	public static final String LABEL;
	@Deprecated
	public static final String ICON;
	@Deprecated
	public static final String TITLE;
	@Deprecated
	public static final String UNIT;
	@Deprecated
	public static final String DESCRIPTION;
	@Deprecated
	public static final String HELP;
	private static final int VERSION = 2;
	private static final String SYMBOL;
	private static final String INNER_SOLID_MODE;
	// mode taken from the imported properties
	private String mode;
	// placement step reached while creating the sphere
	private int stage = 0;
	/**
	 * Table of 52 strings built once in the static block; labels, property keys, attachment keys,
	 * separators and report lines are read from it by index.
	 */
	private static final String[] texts;

	static {
		// Each decoded chunk fills the next slot, so the chunks of both sources together must
		// number at most 52.
		final String[] table = new String[52];
		int tableIndex = 0;
		String source = "";
		int sourceLen = source.length();
		int mask = '.';
		int chunkLen = 10;
		int offset = -1;
		int state = -1;
		offset++;
		// The first chunk has a fixed length of 10; after that, each chunk's length is read from
		// the character just before it.
		String piece = source.substring(offset, offset + chunkLen);
		while (true) {
			final char[] chars = piece.toCharArray();
			int index = 0;
			do {
				// Each character is XORed with the current mask and with a key that depends on its
				// position modulo seven (0→100, 1→21, 2→105, 3→118, 4→50, 5→64, 6→90).
				chars[index] ^= mask ^ ((index % 7) == 1 ? 21 : (index % 7) == 2 ? 105 : (index % 7) == 3 ? 118 : (index % 7) == 4 ? 50 : (index % 7) == 5 ? 64 : (index % 7) == 0 ? 100 : 90);
				index++;
			} while (index < chars.length);
			final String interned = new String(chars).intern();
			table[tableIndex++] = interned;
			// After a chunk is used, the character at the new offset gives the next chunk's
			// length, and the offset++ below steps past that length character.
			if ((offset += chunkLen) < sourceLen) {
				chunkLen = source.charAt(offset);
			} else if (state != 0) {
				// continue with the second source and a new mask
				source = "";
				sourceLen = source.length();
				// The second source starts with a fixed chunk length of 2; setting state to 0
				// makes its end break the loop instead of switching again.
				chunkLen = 2;
				offset = -1;
				mask = 1;
				state = 0;
			} else {
				break;
			}
			offset++;
			piece = source.substring(offset, offset + chunkLen);
		}
		// The static finals are assigned here, after the table is complete, because each must be
		// assigned exactly once in this initializer.
		texts = table;
		HELP = texts[25];
		LABEL = texts[49];
		INNER_SOLID_MODE = texts[6];
		UNIT = texts[33];
		ICON = texts[27];
		SYMBOL = texts[36];
		DESCRIPTION = texts[29];
		TITLE = texts[10];
	}

	@Override
	public int getTypeId() {
		return typeId;
	}

	@Override
	public Stream<PropertyKey> getPropertyKeys() {
		// Puts every MeasureKey constant after the base keys, so area and volume appear as this
		// shape's extra properties.
		return Stream.concat(super.getPropertyKeys(), Stream.of(MeasureKey.values()));
	}
	
	@Override
	public Map<PropertyKey, String> getPropertyLabels() {
		// Adds labels to the map that the superclass builds and returns that same map.
		final Map<PropertyKey, String> map = super.getPropertyLabels();
		map.put(SizeKey.AREA, LocalizedString.format(texts[41], new Object[0]));
		map.put(MeasureKey.AREA, LocalizedString.format(texts[22], new Object[0]));
		map.put(MeasureKey.VOLUME, LocalizedString.format(texts[4], new Object[0]));
		return map;
	}
	
	@Override
	public Map<PropertyKey, String> getPropertyDescriptions() {
		final Map<PropertyKey, String> map = super.getPropertyDescriptions();
		describeProperties(map, new PropertyKey[] { SizeKey.AREA, MeasureKey.VOLUME });
		describeProperty(MeasureKey.VOLUME, map);
		return map;
	}

	@Override
	public int getStage() {
		return stage;
	}

	public Sphere2() {
		super();
	}

	public Sphere2(final AppContext3 context, final Geometry2 material) {
		super(context, material);
	}

	@Override
	public boolean isPlanar() {
		return false;
	}

	@Override
	public boolean hasValidRadius() {
		// A radius that is exactly zero, or an unset hasRadius flag, counts as no sphere; most
		// measures, picks and drawing return early on this check.
		if ((!hasRadius) || radius == 0) {
			return false;
		}
		return true;
	}

	@Override
	public void updateGeometry() {
		// The transform is updated first so that getCenterPoint and computeRadius below see the
		// current placement; both boxes are then rebuilt from scratch.
		updateTransform(computeTransform());
		innerBox = new BoundingBox2();
		outerBox = new BoundingBox2();

		// update extents
		if (radius == 0) {
			// initialise to default value
			radius = (float) Tolerances.minLength;
		}
		// Provisional value, kept when the radius is invalid; for example radius 2 and scale 1
		// give 2.2.
		boundingRadius = 1.1F * getScaleFactor() * radius;
		if (!hasValidRadius()) {
			return;
		}
		// Including this corner and its negation gives the local cube [-r, r]³ around the origin.
		final double x = -radius, y = -radius, z = -radius;
		innerBox.include(x, y, z);
		innerBox.include(-x, -y, -z);

		// bounds around the centre
		final Point3fExt p = getCenterPoint();
		final double px = p.x, py = p.y, pz = p.z;
		final float r = computeRadius(false);
		// The outer box is the cube of half-size r around the centre.
		outerBox.include(px - r, py - r, pz - r);
		outerBox.include(px + r, py + r, pz + r);
		if (outerBox.isValid()) {
			// Recomputed from the inner cube's sides; with radius 2 and scale 1 every side is 4,
			// so the value becomes 1.1·4 = 4.4.
			boundingRadius = 1.1F * getScaleFactor() * (float) Math.min(innerBox.getSizeX(), Math.max(innerBox.getSizeY(), innerBox.getSizeZ()));
		}

		updateBounds();
	}

	@Override
	@Deprecated
	public boolean applyText(final String properties) {
		// Parses key–value options; null or empty text succeeds without any refresh, and any
		// unrecognised key makes the result false while the remaining keys are still applied.
		final boolean quiet = VoxelGridBuilder.isQuiet();
		if (properties == null || "".equals(properties)) {
			return true;
		}
		boolean good = true;
		final ConfigMap props = LineDrawer.parseOptions(properties);
		if (props == null) {
			return good;
		}
		final Iterator<?> iter = props.entries().iterator();
		boolean first = true;
		while ((first && quiet) || iter.hasNext()) {
			first = false;
			final Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iter.next();
			final String key = (String) entry.getKey();
			final String value = (String) entry.getValue();
			// Keys are matched case-insensitively against three table entries; outside quiet mode,
			// each recognised key sets its value and moves on to the next entry.
			final String lowerKey = key.toLowerCase();
			final int keyIndex = lowerKey.equals(texts[7]) ? 0
					: lowerKey.equals(texts[48]) ? 1
					: lowerKey.equals(texts[23]) ? 2 : 3;
			switch (keyIndex) {
				case 0:
					radius = Float.parseFloat(value);
					if (!quiet) {
						continue;
					}
					//$FALL-THROUGH$
				case 1:
					final String[] arr = value.split(" ");
					// x is negated, y and z are swapped
					setLocation(-Float.parseFloat(arr[0].trim()), Float.parseFloat(arr[2].trim()), Float.parseFloat(arr[1].trim()));
					if (!quiet) {
						continue;
					}
					//$FALL-THROUGH$
				case 2:
					mode = value;
					if (!quiet) {
						continue;
					}
					//$FALL-THROUGH$
				default:
					good = false;
					break;
			}
		}
		// Refresh and geometry update run once, after all keys have been applied.
		refresh();
		updateGeometry();

		return good;
	}

	@Override
	public AccessLevel getPropertyValue(final PropertyKey key, final Object value) {
		// Keys that are not measure keys go to the superclass; area is always read-only, and
		// volume is editable unless the shape is read-only.
		final MeasureKey shapeProperty = key.getAccess(MeasureKey.class);
		if (shapeProperty == null) {
			return super.getPropertyValue(key, value);
		}
		final AccessLevel volumeAccess = isReadOnly() ? AccessLevel.READ_ONLY
				: AccessLevel.ENABLED;
		switch (shapeProperty) {
			case AREA:
				return AccessLevel.READ_ONLY;
			case VOLUME:
				return volumeAccess;
			default:
				Log.Logs.error(texts[30] + getClass().getSimpleName() + texts[37] + key + "");
				return AccessLevel.READ_ONLY;
		}
	}

	@Override
	public Object getPropertyState(final PropertyKey key) {
		// Wraps the current area or volume together with its unit so that callers get both.
		final MeasureKey shapeProperty = key.getAccess(MeasureKey.class);
		if (shapeProperty == null) {
			return super.getPropertyState(key);
		}
		final boolean currentUnit = false;
		switch (shapeProperty) {
			case AREA:
				return new Debug<>(AreaUnit.PIVOT, getScaledArea(currentUnit));
			case VOLUME:
				return new Debug<>(VolumeUnit.PIVOT, getScaledVolume(currentUnit));
			default:
				Log.Logs.error(texts[2] + getClass().getSimpleName() + texts[34] + key + "");
				return null;
		}
	}

	@Override
	public boolean setPropertyValue(final PropertyKey key, final Object value, final boolean undoable) {
		final boolean quiet = VoxelGridBuilder.isQuiet();
		final MeasureKey shapeProperty = key.getAccess(MeasureKey.class);
		if (shapeProperty == null) {
			return super.setPropertyValue(key, value, undoable);
		}
		// The previous state is captured before the radius changes so that the change event can
		// report it.
		final Object oldValue = getPropertyState(key);
		switch (shapeProperty) {
			case AREA:
				return false;
			case VOLUME:
				if (!(value instanceof Debug)) {
					return false;
				}
				final Debug<?> v = (Debug<?>) value;
				if (v.hasDimension(Formatter.VOLUME)) {
					final double volume = v.valueIn(VolumeUnit.METRE3).doubleValue();
					// 4.18879... is the volume of the unit sphere (4/3 pi)
					double r = Math.pow(volume / 4.1887902047863905, 0.3333333333333333);
					setRadius(r, undoable);
					if (!quiet) {
						propertyChanged(key, oldValue, true, undoable, undoable);
						return true;
					}
				}
				return false;
			default:
				Log.Logs.error(texts[30] + getClass().getSimpleName() + texts[47] + key + "");
				return false;
		}
	}

	@Override
	public void setRadius(double r, final boolean keepCentre) {
		// A negative radius is mirrored (-3 becomes 3) and is then clamped to at least half the
		// minimum length.
		if (r < 0) {
			r = -r;
		}
		if (r < Tolerances.minLength / 2.0) {
			r = Tolerances.minLength / 2.0;
		}

		// Volume and area are snapshotted before super.setRadius so that the events fired
		// afterwards carry the old values.
		final Debug<?> volume = new Debug<>(VolumeUnit.METRE3, getScaledVolume(false));
		final Debug<?> area = new Debug<>(AreaUnit.METRE2, getScaledArea(false));

		super.setRadius(r, keepCentre);
		// update measures
		firePropertyChange(MeasureKey.AREA, area);
		firePropertyChange(MeasureKey.VOLUME, volume);
	}

	public double getScaledArea(final boolean modelUnit) {
		// Returns 0 when the sphere is invalid; with modelUnit set, the area is divided by scale²
		// to undo scaling.
		if (!hasValidRadius()) {
			return 0;
		}
		double a = getArea();
		if (modelUnit) {
			a /= (getScaleFactor() * getScaleFactor());
		}
		return a;
	}

	public double getArea() {
		// Returns -1 as a marker when the sphere is invalid; otherwise 4πr², so r = 1 gives about
		// 12.566.
		if (!hasValidRadius()) {
			return -1;
		}
		final double r = computeRadius(false);
		return 4.0 * Math.PI * r * r;
	}

	public double getScaledVolume(final boolean modelUnit) {
		if (!hasValidRadius()) {
			return 0;
		}
		// Divides by scale³, so a volume of 8 at scale 2 gives 1.
		return getVolume() / (getScaleFactor() * getScaleFactor() * getScaleFactor());
	}

	@Override
	public double getVolume() {
		// Returns -1 when the sphere is invalid; otherwise 4/3·π·r³, so r = 3 gives about 113.1.
		if (!hasValidRadius()) {
			return -1;
		}
		final double r = computeRadius(false);

		return 4 * Math.PI * r * r * r / 3;
	}

	/**
	 * Sets the centre of the sphere to the given value
	 *
	 * @param centre the new centre of the sphere
	 * @return true if the centre was set successfully
	 */
	public boolean setCenterPoint(final Point3dExt centre) {
		if (centre == null) {
			return false;
		}

		// The old centre is captured before setPosition so that the PositionKey.CENTER event
		// carries the previous position; a null centre returns false with no event.
		final Point3fExt old = getCenterPoint();
		setPosition(centre);
		firePropertyChange(PositionKey.CENTER, old);

		return true;
	}

	@Override
	public void handleClick(final DimensionOverlay n,
			final Context qs,
			final Point3dExt w1,
			final Vector3Ext e1,
			final Entity fd,
			final boolean rayCast) {
		// The world point is converted to the sphere's local frame before being used as the
		// centre.
		final Point3dExt dimStep = AppContext5.toLocal(w1, getGeometry());

		final boolean quiet = VoxelGridBuilder.isQuiet();
		Log.Logs.debug(texts[26]);

		// First click: the centre is set, stage goes to 1, and outside quiet mode the method stops
		// here, so the radius needs a second click.
		if (stage == 0) {
			setCenterPoint(dimStep);

			stage++;
			if (!quiet) {
				return;
			}
		}

		if (stage != 1) {
			return;
		}

		// the second step sets the radius from the cursor position
		final Point22 screenPt = qs.project((Point2) w1);
		moveToScreen(qs, (int) screenPt.x, (int) screenPt.y);

		stage++;
		refresh();
	}

	@Override
	public void handleClickAt(final DimensionOverlay n,
			final Context qs,
			final Point3dExt w,
			final int stepCount,
			final Entity fd,
			final boolean rayCast) {
		// Replays a placement step only if that step has already been reached; with stage 2, steps
		// 0 and 1 are accepted, and -1 is ignored.
		if (stepCount == -1 || stepCount >= getStage()) {
			return;
		}
		boolean changed = false;
		if (w == null) {
			return;
		}
		final Point3dExt dimStep = AppContext5.toLocal(w, getGeometry());

		if (stepCount == 0) {
			setCenterPoint(dimStep);
			changed = true;
		}
		if (stepCount == 1) {
			final Point22 screenPt = qs.project((Point2) w);
			moveToScreen(qs, (int) screenPt.x, (int) screenPt.y);
			changed = true;
		}
		if (!changed) {
			return;
		}
		refresh();

		// The inner box is rebuilt only in the table's mode and only while the radius is valid.
		if (texts[6]
				.equals(mode) && hasValidRadius()) {
			updateInnerSolid();
		}
	}

	private void updateInnerSolid() {
		// Snap tolerance passed to Snapper.snap.
		final double c = 0.05;
		final Palette2 scheduler = getGeometry().getPalette();
		// Without palette bounds there is nothing to build against, so the method returns before
		// any snapping.
		final Object task = scheduler != null ? scheduler.getBounds(false) : null;
		if (task == null || !hasValidRadius()) {
			return;
		}
		final Item2 environment = SelectionManager.getInstance().getFirstSelectedItem();
		final Handles rsb = Snapper.snap(
				c, this, new Point3dExt(
						getCenterPoint()), environment);
		if (rsb == null || !rsb.hasValidRadius()) {
			return;
		}
		final Projector mat = rsb.getFrame();
		final double w = rsb.getWidth(false);
		final double h = rsb.getHeight(false);
		final double d = rsb.getDepth(false);

		// same origin, y axis reversed
		Projector clipMat = new Projector();
		clipMat.setOrigin((Tuple3f) mat.getOrigin());
		Normal right = mat.getAxisX();
		final Normal down = mat.getAxisY();
		down.negate();
		clipMat.setAxes(new Vector3Ext(right), new Vector3Ext(down), false, false);

		// reuse the attached box or create one
		Handles transRsb = null;
		// An existing Handles attachment is reused, so repeated drags move one box instead of
		// adding new ones; a new box is completed and attached under the same key.
		if (getAttachment(texts[21]) instanceof Handles) {
			transRsb = (Handles) (getAttachment(texts[21]));
		} else {
			transRsb = Handles.create(clipMat, getGeometry(), 0.5 * w, 0.5 * h, 0.5 * d);
			transRsb.setMaterial(getMaterial());
			transRsb.complete();
			setAttachment(texts[21], transRsb, false);
		}

		// The box is centred on the frame origin with half extents; for example a width of 4 spans
		// -2 to 2.
		transRsb.setBox(clipMat, -0.5 * w, -0.5 * h, -0.5 * d,
				0.5 * w, 0.5 * h, 0.5 * d);
		transRsb.updateGeometry();
		transRsb.refresh();
	}

	@Override
	public void applyOptions(final Object surface, final ObjectLookup o) {
		// nothing to do
	}

	@Override
	public Point3fExt getHandlePosition(final int handle, final boolean useModelUnit) {
		if (!hasValidRadius()) {
			return null;
		}
		// Handle 0 is the centre (the origin in model units), handle 1 has no position, and
		// handles 2–9 map to corners 0–7, matching getHandleCount's 9.
		if (handle == 0) {
			return useModelUnit ? new Point3fExt() : getCenterPoint();
		} else if (handle == 1) {
			return null;
		} else {
			return getCornerPoint(handle - 2, useModelUnit);
		}
	}

	private Point3fExt getCornerPoint(final int corner, final boolean modelUnit) {
		// get the local coordinates of the given corner
		final Transform t = getTransform();
		final float h = radius;

		final Point3fExt pos = new Point3fExt();
		// Corners 0–3 lie on the z = -h face and 4–7 on z = +h, each going (-,-), (+,-), (+,+),
		// (-,+) in x and y; any other index stays at the origin.
		if (corner == 0) {
			pos.set(-h, -h, -h);
		} else if (corner == 1) {
			pos.set(h, -h, -h);
		} else if (corner == 2) {
			pos.set(h, h, -h);
		} else if (corner == 3) {
			pos.set(-h, h, -h);
		} else if (corner == 4) {
			pos.set(-h, -h, h);
		} else if (corner == 5) {
			pos.set(h, -h, h);
		} else if (corner == 6) {
			pos.set(h, h, h);
		} else if (corner == 7) {
			pos.set(-h, h, h);
		}

		// The sphere's transform is applied unless local model coordinates are asked for or there
		// is no transform.
		if (!modelUnit && t != null) {
			t.transform(pos);
		}

		return pos;
	}

	private List<Point3fExt> getFacePoints(final int face, final boolean modelUnit) {
		final Transform t = getTransform();
		final float h = radius;
		// Face 0 is z = -h and any other face is z = +h; points come in the same order as
		// getCornerPoint, so point i of face f matches corner i + 4f, which pickHandle relies on.
		final float multiplier = face == 0 ? -1 : +1;

		final List<Point3fExt> result = new ArrayList<>();
		final Point3fExt p0 = new Point3fExt(-h, -h, multiplier * h);
		if (!modelUnit && t != null) {
			t.transform(p0);
		}
		result.add(p0);

		final Point3fExt p1 = new Point3fExt(+h, -h, multiplier * h);
		if (!modelUnit && t != null) {
			t.transform(p1);
		}
		result.add(p1);

		final Point3fExt p2 = new Point3fExt(+h, +h, multiplier * h);
		if (!modelUnit && t != null) {
			t.transform(p2);
		}
		result.add(p2);

		final Point3fExt p3 = new Point3fExt(-h, +h, multiplier * h);
		if (!modelUnit && t != null) {
			t.transform(p3);
		}
		result.add(p3);

		return result;
	}

	@Override
	public float getBoundingRadius() {
		return computeRadius(true);
	}

	@Override
	public Object getDerivedItems() {
		List<Object> lengths = new ArrayList<>();

		// Returns one entry unless the sphere is in the inner mode with a Handles box attached, in
		// which case the list is empty.
		if (!(texts[6]
				.equals(mode) && (getAttachment(texts[21]) instanceof Handles))) {
			lengths.add(texts[3]);
		}
		return lengths;
	}

	/**
	 * Returns a node representing this shape for 3D rendering with Java3D
	 *
	 * @param qs the render settings
	 * @return a branch group node for plugging into the scene graph
	 */
	@Override
	public BranchGroup createSceneGraph(final Context qs) {
		// Without a context or a Handles attachment no node is built.
		if (qs == null || !(getAttachment(texts[17]) instanceof Handles)) {
			return null;
		}
		final Handles rsb = (Handles) getAttachment(texts[21]);
		final Transform t1 = rsb.getTransformValue();
		// Multiplying the box's transform by the inverse of the sphere's own transform places the
		// box relative to the sphere's frame.
		final Transform t2 = ArrayUtil.invert(getTransformValue());
		final Transform t = ArrayUtil.multiply(new Transform[] { t2, t1 });
		final BranchGroup group = new BranchGroup();
		final TransformGroup parent = SceneGraphUtil.createSceneTransformGroup(t, false);
		parent.setUserData(this);
		group.addChild(parent);

		// The group is returned even when the box has no mesh; the shape is only added when there
		// is geometry.
		final Object geom = rsb.getMeshData();
		if (geom != null) {
			final Shape3D shape = new Shape3D();
			Builder.applyGeometry(shape, geom);
			// These capabilities allow the geometry and appearance to be replaced after the node
			// is live.
			shape.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
			shape.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
			shape.setUserData(this);
			shape.setPickable(isPickable());
			final boolean translucent = isSelectable();
			final boolean reverse = isHighlightable();
			shape.setAppearance(Context.styleAppearance(getShape(), translucent, reverse, getMaterial(),
					getAlpha(), null, getColor(), qs, true));
			parent.addChild(shape);
		}
		return group;
	}

	@Override
	public void paintOverlay(final Context qs, final Graphics2D g) {
		final boolean quiet = VoxelGridBuilder.isQuiet();
		SelectionManager registry = SelectionManager.getInstance();

		final boolean highlight = isSelectedIn(qs.getViewMatrix(), false, true);

		final Color selection = Palette.resolveSelectedColor(
				SelectionState.SELECTED_VERTEX, "", getColor(), null);
		final Color normColour = Color.DARK_GRAY;
		final Color faceColour = Palette.resolveSelectedColor(
				SelectionState.UNSELECTED, "", getColor(), null);
		final DimensionOverlay n = DimensionOverlay.getInstance();
		final boolean writePoint = isVisible();
		// Handles and labels are drawn only for a visible, valid sphere that is not in the inner
		// mode; guides and the base overlay are drawn in every case.
		if (writePoint && hasValidRadius() && !texts[6]
				.equals(mode)) {
			Color gridC = normColour;
			Color centrePtColour = Color.WHITE;
			if (highlight) {
				centrePtColour = getColor();
				gridC = selection;
			}

			// draw the corner handles, the active one larger
			if (!n.drawExtension) {
				// dir 0 draws the four z = -h corners and dir 1 draws the four z = +h corners;
				// handle index 2 + i + 4·dir is the active one and is drawn at size 12 instead of
				// 6.
				for (int dir = 0; dir < 2; dir++) {
					for (int i = 0; i < 4; i++) {
						final Point3dExt pos = AppContext5.toWorld(getCornerPoint(i + dir * 4, false),
								getGeometry());
						if (2 + i + dir * 4 != getHandleIndex()) {
							Palette.drawHandle(pos, 6, qs, g, centrePtColour, gridC, true, true, HandleStyle.NORMAL);
							if (quiet) {
								Palette.drawHandle(pos, 12, qs, g, centrePtColour, gridC, true, true, HandleStyle.ACTIVE);
							}
						} else {
							Palette.drawHandle(pos, 12, qs, g, centrePtColour, gridC, true, true, HandleStyle.ACTIVE);
						}
						Palette.formatLabel(pos, null, registry.getFirstSelectedItem());
					}
				}
			}
			final Point3dExt pos = AppContext5.toWorld(getCenterPoint(), getGeometry());
			Palette.drawHandle(pos, 3, qs, g, normColour, faceColour, true, true, HandleStyle.NORMAL);
			// label the centre with its coordinates and the diameter
			if (getHandleIndex() > 1) {
				String coords = Palette.formatLabel(pos,
						null, registry.getFirstSelectedItem());
				String name = texts[9] + coords + texts[46];
				coords = name + texts[40] + CollectionUtil.format(2 * computeRadius(false), 3, 0);
				Palette.drawText(pos, coords, true, true, null, null, 0, 0, 5,
						null, qs, g, true);
			}
		}

		if (Settings6.showGuides) {
			drawGuides(qs, g);
		}

		drawOverlay(qs, g);
	}

	@Override
	public void loadFromLines(final List<String> lines,
			final ObjectLookup o) {
		final boolean quiet = VoxelGridBuilder.isQuiet();
		// transformation to use when reading the file
		updateTransform(ArrayUtil.identity());
		boolean currentCs = false;
		final Iterator<String> iter = lines.iterator();
		boolean first = true;
		while ((first && quiet) || iter.hasNext()) {
			first = false;
			// Lines that do not split into exactly two parts get an empty value.
			final String[] arr = iter.next().split(texts[50]);
			final String key = arr[0];
			String value;
			if (arr.length == 2) {
				value = arr[1];
				if (quiet) {
					value = "";
				}
			} else {
				value = "";
			}
			final int keyIndex = key.equals(texts[18]) ? 0
					: key.equals(texts[31]) ? 1
					: key.equals(texts[32]) ? 2 : 3;
			switch (keyIndex) {
				case 0:
					// A blank value sets currentCs, which makes a later position line parse
					// without the lookup; this only matters if it comes before that line.
					currentCs = "".equals(value.trim());
					if (!quiet) {
						continue;
					}
					//$FALL-THROUGH$
				case 1:
					radius = Float.parseFloat(value.trim());
					if (!quiet) {
						continue;
					}
					//$FALL-THROUGH$
				case 2:
					setPosition(Locator2.parsePoint(value, currentCs ? null : o.lookup(lookupKey)));
					break;
				default:
					break;
			}
		}
		// Geometry is rebuilt once after every line has been read, and the flag is then set.
		updateGeometry();
		setFlag(true);
	}

	@Override
	public List<String> getInfoLines() {
		final List<String> lines = new ArrayList<>();

		lines.add(texts[12]);
		lines.add(texts[28] + computeRadius(false));
		Point3fExt c = getCenterPoint();
		// A missing centre is reported as the origin.
		if (c == null) {
			c = new Point3fExt();
		}
		lines.add(texts[51] + Locator2.formatPoint(c));
		return lines;
	}

	@Override
	public void convertToItem() {
		super.convertToItem();

		// Only a Handles attachment can be converted; without one, only the superclass work is
		// done.
		if (!(getAttachment(texts[21]) instanceof Handles)) {
			return;
		}
		final Handles rsb = (Handles) (getAttachment(texts[21]));

		removeAttachment(texts[19], false);
		removeAttachment(texts[21], false);

		// time stamp with the current date
		rsb.setCreated(new Date());
		rsb.setTitle(rsb.getTitle(), false);
		rsb.removeAttribute(texts[21], false);
		final AppContext3 context = getAppContext();
		if (context != null) {
			rsb.init(context, rsb.getGeometry());
		}
		rsb.setMaterial(getMaterial());
		if (getGeometry() != null) {
			rsb.applyAppearance(getPaint(), false, false);
		}

		rsb.setNotes(getNotes());
		rsb.setParent(getParent());
		if (getLabel() != null) {
			rsb.setLabel(getLabel(), true);
		}
		FileNode analysis = getFileNode();
		if (analysis == null) {
			// Falls back to the geometry's file node when this sphere has none.
			analysis = getGeometry().getFileNode(true);
		}
		rsb.complete();
		rsb.refresh();

		// notify the document that a new entity has been added
		analysis.add(rsb, false);
		analysis.getEvents().fire(ChangeType.ITEM_ADDED,
				analysis, false, rsb);
		SelectionManager.getInstance().selectItem(rsb);
		if (context != null) {
			context.record(ActionTypes.CREATE_ITEM, rsb);
		}
		if (getFileNode() != null) {
			getFileNode().removeEntity(this);
		}
	}

	@Override
	public boolean canBeCut() {
		// The sphere cannot be cut only while it is in the inner mode with a valid radius.
		if (texts[6]
				.equals(mode) && hasValidRadius()) {
			return false;
		}
		return true;
	}

	@Override
	public boolean isMovable(final DimensionOverlay n, final Context qs) {
		// Movable only while no radius has been set.
		return !hasRadius;
	}

	@Override
	public boolean handleMenuAction(final String clickType,
			final DimensionOverlay n,
			final Context qs,
			final KeyAction info,
			final int x,
			final int y,
			final Point3dExt w,
			final boolean rayCast,
			final Entity fd) {
		boolean noTarget = false;

		// A second press returns true and rebuilds the inner box in the mode held at table entry
		// 13.
		if (pressCount == 2) {
			noTarget = true;
			if (texts[13]
					.equals(mode) && hasValidRadius()) {
				updateInnerSolid();
			}
		}

		return noTarget;
	}

	@Override
	public boolean onPressed(final DimensionOverlay n, final Context qs, final KeyAction info, final int x, final int y, final Point3dExt w, final boolean rayCast, final Entity fd) {
		boolean noTarget = false;
		// The pick ray from the press position is passed to handleClick; this method always
		// reports that it handled the event.
		final Vector3Ext e1 = qs.pickRay(info.pressX, info.pressY, (AppContext5) null);
		qs.pickRay(x, y, (AppContext5) null);
		handleClick(n, qs, w, e1, fd, false);

		noTarget = true;
		updateGeometry();
		return noTarget;
	}

	@Override
	public boolean onDragStart(final DimensionOverlay n,
			final Context qs,
			final KeyAction info,
			final int x,
			final int y,
			final Point3dExt w1,
			final boolean rayCast,
			final Entity fd) {
		// Dragging needs both placement steps to be done; before that, false leaves the event to
		// others.
		if (getStage() <= 1) {
			return false;
		}
		// The radius follows the press position.
		moveToScreen(qs, info.pressX, info.pressY);
		boolean noTarget = true;
		updateGeometry();
		refresh();

		if (texts[6]
				.equals(mode) && hasValidRadius()) {
			updateInnerSolid();
		}

		return noTarget;
	}

	@Override
	public boolean onRightClick(final DimensionOverlay n,
			final Context qs,
			final KeyAction info,
			final int x,
			final int y,
			final Point3dExt w,
			final boolean rayCast,
			final Entity fd) {
		// -1 means no handle is picked and 1 has no action; both return false.
		if (getHandleIndex() == -1) {
			return false;
		}
		boolean noTarget = false;
		if (getHandleIndex() == 1) {
			return noTarget;
		}
		// handle 0 moves the centre
		if (getHandleIndex() == 0 && w != null) {
			setPosition(AppContext5.toLocal(w, getGeometry()));
			noTarget = true;
			updateGeometry();
			return noTarget;
		}
		// handles from 2 on are the corner points
		final int handleIndex = getHandleIndex() >= 2 ? getHandleIndex() - 2 : 0;

		noTarget = dragAlongRay(n, qs, info, x, y, handleIndex);

		return noTarget;
	}

	private boolean dragAlongRay(final DimensionOverlay n,
			final Context qs,
			final KeyAction info,
			final int x,
			final int y,
			final int handleIndex) {
		boolean noTarget = false;

		// The overlay's entries act as scratch storage that lasts across the events of one drag;
		// without them nothing changes.
		final ConfigMap props = n != null ? n.getEntries() : null;
		if (props == null) {
			return noTarget;
		}

		final Geometry2 material = getGeometry();
		Point3dExt hCoord = (Point3dExt) props.get((Object) texts[8]);
		float radius = props.getFloat(texts[11], 0.0f);

		// remember the start corner and radius of the drag
		if (hCoord == null) {
			hCoord = new Point3dExt(getCornerPoint(handleIndex, false));
			props.put(texts[39], hCoord);
			radius = computeRadius(true);
			props.put(texts[15], Float.valueOf(radius));
		}
		final double coefficient = LineDrawer.dragRatio(
				info.pressX, info.pressY,
				x, y, qs, hCoord, new Point3dExt(getCenterPoint()), material);
		// The new radius is the drag ratio times the starting radius, so a radius of 2 and a ratio
		// of 1.5 give 3; a ratio of zero or less leaves the radius unchanged.
		if (coefficient > 0) {
			setRadius(coefficient * radius, false);
			noTarget = true;
			propertyChanged(SizeKey.RADIUS, Float.valueOf(radius), true, false, false);
		}

		return noTarget;
	}

	private boolean moveToScreen(final Context qs,
			final int x,
			final int y) {
		boolean noTarget = false;

		// calculate a ray starting at that position on the screen
		final Geometry2 material = getGeometry();
		final Point3dExt v3f = new Point3dExt();
		final Point3dExt v3d = new Point3dExt();
		final Vector3Ext viewVec = new Vector3Ext();
		final Vector3Ext nrm = new Vector3Ext();
		// Casts a ray through the pixel, filling its origin and direction.
		qs.getRayCaster(material).cast(
				x, y, 0, 0,
				material, v3f, v3d, viewVec, nrm);
		final Vector3Ext left = new Vector3Ext(), x1 = new Vector3Ext();
		qs.getViewDirection(left, new Point3dExt(), x1, material);

		final Point3dExt c3fN = new Point3dExt(getCenterPoint());
		// When no closest point is found, the radius stays and the method returns false.
		final Point3dExt refPt = VectorMath.closestPoint(c3fN, left, v3f, viewVec);
		if (refPt != null) {
			final double old = computeRadius(true);
			// The radius becomes the distance from the centre to the closest point; the old radius
			// is passed to the change event.
			setRadius(VectorMath.distance((Point2) c3fN,
					(Point2) refPt), false);
			noTarget = true;
			propertyChanged(SizeKey.RADIUS, Double.valueOf(old), true, false, false);
		}

		return noTarget;
	}

	@Override
	public boolean containsPoint(final double x, final double y, final double z) {
		if (!hasValidRadius()) {
			return false;
		}
		final Point3fExt c = getCenterPoint();
		// Squared distances are compared to avoid a square root, and points on the surface count
		// as inside; with the centre at the origin and r = 2, (1,1,1) gives 3 ≤ 4, so it is
		// inside.
		final double innerRadiusSqr = VectorMath.distanceSquared(x, y, z, c.x, c.y, c.z);
		final double r = computeRadius(false);
		if (innerRadiusSqr <= r * r) {
			return true;
		}
		return false;
	}

	@Override
	public double distanceTo(final double x, final double y, final double z) {
		if (!hasValidRadius()) {
			// MAX_VALUE for an invalid sphere, so it never wins a nearest-distance comparison.
			return Double.MAX_VALUE;
		}
		// In the local frame the centre is the origin, so the distance to the origin minus the
		// radius is a signed distance that is negative inside; a local distance of 5 with radius 2
		// at scale 1 gives 3.
		final Transform t = getInverseTransform();
		final double ox = ArrayUtil.transformX(x, y, z, 1, t);
		final double oy = ArrayUtil.transformY(x, y, z, 1, t);
		final double oz = ArrayUtil.transformZ(x, y, z, 1, t);

		final double distToCentre = VectorMath.distanceBetween(ox, oy, oz,
				0, 0, 0);

		return getScaleFactor() * (distToCentre - radius);
	}

	@Override
	public PrimitiveSink intersectRay(final Point3dExt eyePoint,
			final Vector3Ext eyeVector) {
		if (!hasValidRadius()) {
			return null;
		}
		final PrimitiveSink r = SphereMath.intersectRay(
				eyePoint, eyeVector,
				getCenterPointD(), computeRadius(false));
		if (r == null) {
			return null;
		}
		// The hit is tagged with the sphere's RGB colour, or 0 when there is no colour.
		r.setMode(getColor() != null ? getColor().getRGB() : 0);

		return r;

	}

	@Override
	public boolean intersectsBox(final BoundingBox2 boundingBox) {
		if (!hasValidRadius()) {
			return false;
		}
		final Point3fExt pos = getCenterPoint();
		return SphereMath.intersectsBox(boundingBox,
				pos.x, pos.y, pos.z, computeRadius(false));
	}

	@Override
	public String getTypeName() {
		return texts[24];
	}

	@Override
	public List<String> getDescriptionLines(final Matrix4dExt matrix,
			final String prefix,
			String quantityName) {
		// return content for any user report concerning the object
		final List<String> lines = new ArrayList<>();
		final String diameter = FileExporter2.formatScaledBy(2 * computeRadius(false),
				matrix);
		final String radius = FileExporter2.formatScaledBy(computeRadius(false), matrix);

		final String title = "" + CollectionUtil.clean(CollectionUtil.isEmpty(getDescription())
				? CollectionUtil.isEmpty(quantityName) ? "" : quantityName
				: getDescription());
		// Takes the description if it is set, otherwise quantityName, otherwise empty.
		lines.add(texts[45] + prefix + " " + title);

		if (!CollectionUtil.isEmpty(getNotes())) {
			lines.add(texts[0] + FileExporter2.stripNewlines(getNotes()) + "");
		}

		// The centre, diameter and radius are written in two groups of lines.
		lines.add(texts[42]);
		lines.add(texts[1] + formatPoint(getCenterPoint(),
				matrix, null));
		lines.add(texts[14] + diameter);
		lines.add(texts[16] + radius);
		lines.add(texts[5]);
		lines.add(texts[38] + formatPoint(getCenterPoint(),
				matrix, null));
		lines.add(texts[20]);
		lines.add(texts[35] + diameter);
		lines.add(texts[44] + radius);
		lines.add(texts[43]);

		return lines;
	}

	@Override
	public int getHandleCount() {
		// Counts the centre, the positionless handle 1 and the eight corners.
		return 9;
	}

	@Override
	public int pickHandle(final int px,
			final int py,
			final Context qs,
			final Point3dExt cp,
			final double pickTolerance) {
		// don't ask for handles if not valid
		if (!hasValidRadius()) {
			return -1;
		}
		int record = -1;
		double depth = Double.POSITIVE_INFINITY;

		// Each face is tested separately and the smaller depth wins; because the test is a strict
		// less-than, a tie keeps face 0.
		Pair<Integer, Double> result = Picker.pickClosest(px, py,
				getFacePoints(0, false), null, qs, pickTolerance);
		if (result != null) {
			if (result.getValue() < depth) {
				depth = result.getValue();
				record = 2 + result.getKey();
			}
		}

		result = Picker.pickClosest(px, py,
				getFacePoints(1, false), null, qs, pickTolerance);
		if (result != null) {
			if (result.getValue() < depth) {
				depth = result.getValue();
				// Face 1 indices are offset by 4 so that they map to corners 4–7.
				record = 2 + result.getKey() + 4;
			}

		}

		return record;
	}

	@Override
	public Mesh getDefaultGeometry() {
		// Resolution 3 is the default, and createVariedGeometry returns this same mesh whatever
		// its arguments.
		return createGeometry(3);
	}

	public Mesh createGeometry(final int resolution) {
		// The icosphere is built around the local origin and then moved by the sphere's transform.
		Mesh geom = IcosphereMesh.createIcosphere(resolution, radius);
		geom.transform(new Matrix4dExt(getTransform()));
		return geom;
	}

	@Override
	public Mesh createVariedGeometry(final boolean showOutline, final boolean jitter, final double scale, final int ptCount, final double curvature, final boolean simplifyToHull, final boolean optimise) {
		return getDefaultGeometry();
	}

	@Override
	public boolean supportsNesting() {
		return true;
	}

	@Override
	public boolean isSlicable() {
		return false;
	}

	@Override
	public boolean isSolid() {
		return true;
	}

	@Override
	public boolean isVisibleInTree() {
		return true;
	}

	@Override
	public VoxelJob createVoxelJob(final List<Repeat> targets, final List<SceneElement> subtracts, final boolean fitToSize, final int cutMethod) {
		// outer sphere, larger than this one by the margin
		final Sphere2 rsb = new Sphere2(null, getGeometry());
		final Point3fExt pos = getCenterPoint();
		final double h = computeRadius(false);
		final double H = h + Tolerances.offset;
		rsb.setCenter(pos);
		rsb.setRadius(H, false);
		rsb.complete();

		List<SceneElement> intersects = new ArrayList<>();

		intersects.add(new IsolationNode(rsb));

		final List<SceneElement> cuts = new ArrayList<>();
		if (subtracts != null) {
			// The caller's subtract list is copied into a new list, which this method then
			// extends.
			cuts.addAll(subtracts);
		}

		// inner sphere, smaller by the margin, is excluded
		final Sphere2 removal = new Sphere2(null, getGeometry());
		// The inner radius is clamped at the minimum length so a small sphere still gets a
		// positive inner radius.
		final double sUnit = Math.max(Tolerances.minLength,
				h - Tolerances.offset);
		removal.setCenter(pos);
		removal.setRadius(sUnit, false);
		removal.complete();

		cuts.add(new IsolationNode(removal, IsolationMode.EXCLUDE));

		// Bounds and resolution are taken from the true radius h.
		final double[] bounds = SphereMath.bounds(pos.x, pos.y, pos.z, h);

		final VoxelJob g = new SphereMath();
		g.setBounds(bounds);
		g.run(targets, intersects, cuts, fitToSize, cutMethod, SphereMath.resolution(h));

		return g;
	}

	public Sphere2 createShell(final double t) {
		// The thickness is converted by the scale factor; radius 2 with t = 0.5 at scale 2 gives
		// size 3.
		final double deltaR = t * getScaleFactor();
		final Sphere2 sphere = new Sphere2(null, getGeometry());
		sphere.setSize(radius + deltaR, true);
		sphere.updateTransform(getTransform());
		sphere.complete();

		return sphere;
	}

	@Override
	public boolean isHollow() {
		return false;
	}

	@Override
	public void scatterPoints(@NonNull final PointWriter cloud, final @Nullable2 ProgressPanel progress, double progressStep) {

		final boolean quiet = VoxelGridBuilder.isQuiet();
		if (!hasValidRadius()) {
			return;
		}
		// point spacing and random offset along the normal
		final double d = cloud.getScale();
		final double jitter = cloud.getJitterRange();
		final Random random = cloud.getRandom();
		// Point count is area divided by spacing squared; r = 1 and d = 0.1 give about 1256
		// points, and zero points returns early.
		final int count = (int) (getArea() / (d * d));
		if (count == 0) {
			return;
		}
		// The caller's step is divided evenly among the points; the panel is only updated when the
		// integer percentage goes up.
		progressStep /= count;
		double oldProgress = progress != null ? progress.getProgress() : 0;

		int ipc = (int) (oldProgress * 100);

		double r = computeRadius(false);
		double u, v;
		double distance;
		Normal vector;

		final Point3dExt p = getCenterPointD();

		final Point3dExt v3d = new Point3dExt();

		int n = 0;
		boolean first = true;
		while ((first && quiet) || n < count) {
			first = false;
			// create a random point on the sphere
			u = random.nextDouble() * 2 * Math.PI;
			v = (random.nextDouble() - 0.5) * Math.PI;
			distance = r + (random.nextDouble() - 0.5) * jitter;
			ArrayUtil.sphericalToCartesian(new Point22(u, v), v3d);
			vector = new Normal(v3d);
			vector.normalize();
			double x = p.x + distance * vector.x;
			double y = p.y + distance * vector.y;
			double z = p.z + distance * vector.z;

			PrimitiveSink lv = new MutableStyle();
			lv.setPositionColor((float) x, (float) y, (float) z,
					getColor() != null ? getColor().getRGB() : 0);
			// encode the normal direction
			lv.setIndex(SphereRenderer.encodeDirection(vector.x, vector.y, vector.z, 10));

			cloud.add(lv);

			if (progress != null) {
				oldProgress += progressStep;
				if ((int) (oldProgress * 100) > ipc) {
					ipc = (int) (oldProgress * 100);
					ProgressPanel.setProgressSafe(progress, oldProgress);
				}
			}

			n++;
		}
	}


	/** The points a pick near the sphere snaps to: its centre. */
	public List<Point3dExt> getSnapPoints(final Point3dExt near) {
		// Returns the centre whatever near point is given.
		final List<Point3dExt> points = new ArrayList<>(1);
		points.add(getCenterPointD());
		return points;
	}


	/**
	 * Where the ray from origin along direction first meets the sphere's surface (from outside, else where it leaves
	 * it): the hit point in the sphere's colour; null when the ray misses the sphere or it has no valid radius.
	 */
	public LineState intersect(final Point3dExt origin, final geometry.Vector3dExt direction) {
		if (origin == null || direction == null || !hasValidRadius()) {
			return null;
		}
		final double length = direction.length();
		if (length == 0.0) {
			return null;
		}
		final Point3dExt centre = getCenterPointD();
		final double radius = getBoundingRadius();
		// The direction is normalised so that t is a distance along the ray.
		final double dx = direction.x / length, dy = direction.y / length, dz = direction.z / length;
		final double ox = origin.x - centre.x, oy = origin.y - centre.y, oz = origin.z - centre.z;
		final double b = ox * dx + oy * dy + oz * dz;
		// Solves t² + 2bt + (|o−c|² − R²) = 0; a negative discriminant means the ray misses the
		// sphere.
		final double disc = b * b - (ox * ox + oy * oy + oz * oz - radius * radius);
		if (disc < 0.0) {
			return null;
		}
		// The near root is tried first and the far root is used when the origin is inside; with
		// origin (-5,0,0), direction (1,0,0), R = 1 and the centre at the origin, b = -5, disc = 1
		// and t = 4, so the hit is (-1,0,0).
		double t = -b - Math.sqrt(disc);
		if (t < 0.0) {
			t = -b + Math.sqrt(disc);
		}
		if (t < 0.0) {
			return null;
		}
		final Point3dExt hit = new Point3dExt(origin.x + t * dx, origin.y + t * dy, origin.z + t * dz);
		return new ColoredVertex(hit, getColor() != null ? getColor().getRGB() : 0);
	}
}
