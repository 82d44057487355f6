package unnamed;

import app.layer.ClipMode;
import app.layer.FilterLayer;

import geometry.Matrix4dExt;
import geometry.Point22;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Transform;
import geometry.Tuple3;
import geometry.Vector3dExt;
import geometry.Vector3fExt;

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
	private static final String[] texts;

	static {
		final String[] table = new String[52];
		int tableIndex = 0;
		String source = "";
		int sourceLen = source.length();
		int mask = '.';
		int chunkLen = 10;
		int offset = -1;
		int state = -1;
		offset++;
		String piece = source.substring(offset, offset + chunkLen);
		while (true) {
			final char[] chars = piece.toCharArray();
			int index = 0;
			do {
				chars[index] ^= mask ^ ((index % 7) == 1 ? 21 : (index % 7) == 2 ? 105 : (index % 7) == 3 ? 118 : (index % 7) == 4 ? 50 : (index % 7) == 5 ? 64 : (index % 7) == 0 ? 100 : 90);
				index++;
			} while (index < chars.length);
			final String interned = new String(chars).intern();
			table[tableIndex++] = interned;
			if ((offset += chunkLen) < sourceLen) {
				chunkLen = source.charAt(offset);
			} else if (state != 0) {
				// continue with the second source and a new mask
				source = "";
				sourceLen = source.length();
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
	public Stream<PropertyKey> listPropertyKeys() {
		return Stream.concat(super.listPropertyKeys(), Stream.of(ShapeProperty2.values()));
	}
	
	@Override
	public Map<PropertyKey, String> getLabels() {
		final Map<PropertyKey, String> map = super.getLabels();
		map.put(GeometryProperty.AREA, LocalizedMessage.format(texts[41], new Object[0]));
		map.put(ShapeProperty2.AREA, LocalizedMessage.format(texts[22], new Object[0]));
		map.put(ShapeProperty2.VOLUME, LocalizedMessage.format(texts[4], new Object[0]));
		return map;
	}
	
	@Override
	public Map<PropertyKey, String> getReadOnlyKeys() {
		final Map<PropertyKey, String> map = super.getReadOnlyKeys();
		addReadOnlyKeys(map, new PropertyKey[] { GeometryProperty.AREA, ShapeProperty2.VOLUME });
		addReadOnlyKey(ShapeProperty2.VOLUME, map);
		return map;
	}

	@Override
	public int getStage() {
		return stage;
	}

	public Sphere2() {
		super();
	}

	public Sphere2(final AppContext2 context, final Material3 material) {
		super(context, material);
	}

	@Override
	public boolean isDeformable() {
		return false;
	}

	@Override
	public boolean isValid() {
		if ((!finished) || sphereRadius == 0) {
			return false;
		}
		return true;
	}

	@Override
	public void updateBounds() {
		setTransform(getBaseTransform());
		localBounds = new BoundingBox2();
		worldBounds = new BoundingBox2();

		// update extents
		if (sphereRadius == 0) {
			// initialise to default value
			sphereRadius = (float) Settings4.minimumLength;
		}
		pickSize = 1.1F * getScale() * sphereRadius;
		if (!isValid()) {
			return;
		}
		final double x = -sphereRadius, y = -sphereRadius, z = -sphereRadius;
		localBounds.include(x, y, z);
		localBounds.include(-x, -y, -z);

		// bounds around the centre
		final Point3fExt p = getCentre();
		final double px = p.x, py = p.y, pz = p.z;
		final float r = (float) getRadius(false);
		worldBounds.include(px - r, py - r, pz - r);
		worldBounds.include(px + r, py + r, pz + r);
		if (worldBounds.isDegenerate()) {
			pickSize = 1.1F * getScale() * (float) Math.min(localBounds.sizeX(), Math.max(localBounds.sizeY(), localBounds.sizeZ()));
		}

		boundsUpdated();
	}

	@Override
	@Deprecated
	public boolean applyProperties(final String properties) {
		final Counter2[] g = skip.getConfig();
		if (properties == null || "".equals(properties)) {
			return true;
		}
		boolean good = true;
		final PropertyMap props = ConfigParser2.parse(properties);
		if (props == null) {
			return good;
		}
		final Iterator<Map.Entry<String, String>> iter = props.getEntries().iterator();
		boolean first = true;
		while ((first && g != null) || iter.hasNext()) {
			first = false;
			final Map.Entry<String, String> entry = iter.next();
			final String key = entry.getKey();
			final String value = entry.getValue();
			final String lowerKey = key.toLowerCase();
			final int keyIndex = lowerKey.equals(texts[7]) ? 0
					: lowerKey.equals(texts[48]) ? 1
					: lowerKey.equals(texts[23]) ? 2 : 3;
			switch (keyIndex) {
				case 0:
					sphereRadius = Float.parseFloat(value);
					if (g == null) {
						continue;
					}
					//$FALL-THROUGH$
				case 1:
					final String[] arr = value.split(" ");
					// x is negated, y and z are swapped
					setCentreCoordinates(-Float.parseFloat(arr[0].trim()), Float.parseFloat(arr[2].trim()), Float.parseFloat(arr[1].trim()));
					if (g == null) {
						continue;
					}
					//$FALL-THROUGH$
				case 2:
					mode = value;
					if (g == null) {
						continue;
					}
					//$FALL-THROUGH$
				default:
					good = false;
					break;
			}
		}
		notifyChanged();
		updateBounds();

		return good;
	}

	@Override
	public AccessMode getPropertyAccess(final PropertyKey key, final Object value) {
		final ShapeProperty2 shapeProperty = key.asType(ShapeProperty2.class);
		if (shapeProperty == null) {
			return super.getPropertyAccess(key, value);
		}
		final AccessMode volumeAccess = isLocked() ? AccessMode.READ_ONLY
				: AccessMode.ENABLED;
		switch (shapeProperty) {
			case AREA:
				return AccessMode.READ_ONLY;
			case VOLUME:
				return volumeAccess;
			default:
				Log.logger.error(texts[30] + getClass().getSimpleName() + texts[37] + key + "");
				return AccessMode.READ_ONLY;
		}
	}

	@Override
	public Object getPropertyValue(final PropertyKey key) {
		final ShapeProperty2 shapeProperty = key.asType(ShapeProperty2.class);
		if (shapeProperty == null) {
			return super.getPropertyValue(key);
		}
		final boolean currentUnit = false;
		switch (shapeProperty) {
			case AREA:
				return new Measure<>(AreaUnit.PIVOT, getScaledArea(currentUnit));
			case VOLUME:
				return new Measure<>(VolumeUnit.PIVOT, getScaledVolume(currentUnit));
			default:
				Log.logger.error(texts[2] + getClass().getSimpleName() + texts[34] + key + "");
				return null;
		}
	}

	@Override
	public boolean setPropertyValue(final PropertyKey key, final Object value, final boolean undoable) {
		final Counter2[] g = skip.getConfig();
		final ShapeProperty2 shapeProperty = key.asType(ShapeProperty2.class);
		if (shapeProperty == null) {
			return super.setPropertyValue(key, value, undoable);
		}
		final Object oldValue = getPropertyValue(key);
		switch (shapeProperty) {
			case AREA:
				return false;
			case VOLUME:
				if (!(value instanceof Measure)) {
					return false;
				}
				final Measure<?, ?> v = (Measure<?, ?>) value;
				if (v.isOfKind(KeyGroup.VOLUME)) {
					final double volume = v.valueIn(VolumeUnit.METRE3).doubleValue();
					// 4.18879... is the volume of the unit sphere (4/3 pi)
					double r = Math.pow(volume / 4.1887902047863905, 0.3333333333333333);
					setRadius(r, undoable);
					if (g == null) {
						firePropertyChange(key, oldValue, true, undoable, undoable);
						return true;
					}
				}
				return false;
			default:
				Log.logger.error(texts[30] + getClass().getSimpleName() + texts[47] + key + "");
				return false;
		}
	}

	@Override
	public void setRadius(double r, final boolean keepCentre) {
		if (r < 0) {
			r = -r;
		}
		if (r < Settings4.minimumLength / 2.0) {
			r = Settings4.minimumLength / 2.0;
		}

		final Measure<?, ?> volume = new Measure<>(VolumeUnit.METRE3, getScaledVolume(false));
		final Measure<?, ?> area = new Measure<>(AreaUnit.METRE2, getScaledArea(false));

		super.setRadius(r, keepCentre);
		// update measures
		propertyChanged(ShapeProperty2.AREA, area);
		propertyChanged(ShapeProperty2.VOLUME, volume);
	}

	public double getScaledArea(final boolean modelUnit) {
		if (!isValid()) {
			return 0;
		}
		double a = getArea();
		if (modelUnit) {
			a /= (getScale() * getScale());
		}
		return a;
	}

	public double getArea() {
		if (!isValid()) {
			return -1;
		}
		final double r = getRadius(false);
		return 4.0 * Math.PI * r * r;
	}

	public double getScaledVolume(final boolean modelUnit) {
		if (!isValid()) {
			return 0;
		}
		return getVolume() / (getScale() * getScale() * getScale());
	}

	@Override
	public double getVolume() {
		if (!isValid()) {
			return -1;
		}
		final double r = getRadius(false);

		return 4 * Math.PI * r * r * r / 3;
	}

	/**
	 * Sets the centre of the sphere to the given value
	 *
	 * @param centre the new centre of the sphere
	 * @return true if the centre was set successfully
	 */
	public boolean setPosition(final Point3dExt centre) {
		if (centre == null) {
			return false;
		}

		final Point3fExt old = getCentre();
		placeCentre(centre);
		updateAnchor(Anchor.CENTER, old);

		return true;
	}

	@Override
	public void onPlace(final Manipulator n,
			final RenderContext qs,
			final Point3dExt w1,
			final Vector3dExt e1,
			final Element2 fd,
			final boolean rayCast) {
		final Point3dExt dimStep = AppConfig.toLocal(w1, getMaterial());

		final Counter2[] g = skip.getConfig();
		Log.logger.debug(texts[26]);

		if (stage == 0) {
			setPosition(dimStep);

			stage++;
			if (g == null) {
				return;
			}
		}

		if (stage != 1) {
			return;
		}

		// the second step sets the radius from the cursor position
		final Point22 screenPt = qs.project((Tuple3) w1);
		moveToScreen(qs, (int) screenPt.x, (int) screenPt.y);

		stage++;
		notifyChanged();
	}

	@Override
	public void onPlaceStep(final Manipulator n,
			final RenderContext qs,
			final Point3dExt w,
			final int stepCount,
			final Element2 fd,
			final boolean rayCast) {
		final Counter2[] g = skip.getConfig();
		if (stepCount == -1 || stepCount >= getStage()) {
			return;
		}
		boolean changed = false;
		if (w == null) {
			return;
		}
		final Point3dExt dimStep = AppConfig.toLocal(w, getMaterial());

		if (stepCount == 0) {
			setPosition(dimStep);
			changed = true;
		}
		if (stepCount == 1) {
			final Point22 screenPt = qs.project((Tuple3) w);
			moveToScreen(qs, (int) screenPt.x, (int) screenPt.y);
			changed = true;
		}
		if (!changed) {
			return;
		}
		notifyChanged();

		if (texts[6]
				.equals(mode) && isValid()) {
			updateInnerSolid();
		}
	}

	private void updateInnerSolid() {
		final double c = 0.05;
		final TaskRunner2 scheduler = getMaterial().getScheduler();
		final Object task = scheduler != null ? scheduler.getActiveTask() : null;
		if (task == null || !isValid()) {
			return;
		}
		final Environment environment = Registry2.getInstance().getEnvironment();
		final Camera rsb = Exporter.findCamera(
				c, this, new Point3dExt(
						getCentre()), environment);
		if (rsb == null || !rsb.isValid()) {
			return;
		}
		final Material2 mat = rsb.getFrame();
		final double w = rsb.getWidth(false);
		final double h = rsb.getHeight(false);
		final double d = rsb.getDepth(false);

		// same origin, y axis reversed
		Material2 clipMat = new Material2();
		clipMat.setOrigin((Tuple3f) mat.getOrigin());
		Vector3fExt right = mat.getXAxis();
		final Vector3fExt down = mat.getYAxis();
		down.negate();
		clipMat.setAxes(right, down, false, false);

		// reuse the attached camera or create one
		Camera transRsb = null;
		if (getAttachment(texts[21]) instanceof Camera) {
			transRsb = (Camera) (getAttachment(texts[21]));
		} else {
			transRsb = Camera.create(clipMat, getMaterial(), w, h, d, "", getTransparency(), false, false, getLineColour(), getLineWidth(), getLineStyle());
			transRsb.finalizeShape();
			setAttachment(texts[21], transRsb, false);
		}

		transRsb.setBox(clipMat, -0.5 * w, -0.5 * h, -0.5 * d,
				0.5 * w, 0.5 * h, 0.5 * d);
		transRsb.updateBounds();
		transRsb.notifyChanged();
	}

	@Override
	public void attach(final Object surface, final ImportContext o) {
		// nothing to do
	}

	@Override
	public Point3fExt getHandle(final int handle, final boolean useModelUnit) {
		if (!isValid()) {
			return null;
		}
		if (handle == 0) {
			return useModelUnit ? new Point3fExt() : getCentre();
		} else if (handle == 1) {
			return null;
		} else {
			return getCornerPoint(handle - 2, useModelUnit);
		}
	}

	private Point3fExt getCornerPoint(final int corner, final boolean modelUnit) {
		// get the local coordinates of the given corner
		final Counter2[] g = skip.getConfig();
		final Transform t = getTransform();
		final float h = sphereRadius;

		final Point3fExt pos = new Point3fExt();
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

		if (!modelUnit && t != null) {
			t.transform(pos);
		}

		return pos;
	}

	private List<Point3fExt> getFacePoints(final int face, final boolean modelUnit) {
		final Transform t = getTransform();
		final float h = sphereRadius;
		final float multiplier = face == 0 ? -1 : +1;

		new Point3fExt();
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
	public float getDisplayRadius() {
		return getRadius(true);
	}

	@Override
	public Object getCreationOptions() {
		List<Measure<?, ?>> lengths = new ArrayList<>();

		if (!(texts[6]
				.equals(mode) && (getAttachment(texts[21]) instanceof Camera))) {
			lengths = Nodes.append(lengths, Nodes.lengthInput(texts[3]));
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
	public BranchGroup buildScene(final RenderContext qs) {
		if (qs == null || !(getAttachment(texts[17]) instanceof Camera)) {
			return null;
		}
		final Camera rsb = (Camera) getAttachment(texts[21]);
		final Transform t1 = rsb.getWorldTransform();
		final Transform t2 = CoordTransform.invert(getWorldTransform());
		final Transform t = CoordTransform.multiply(new Transform[] { t2, t1 });
		final BranchGroup group = new BranchGroup();
		final TransformGroup parent = SceneGraphUtils.createTransformGroup(t, false);
		parent.setUserData(this);
		group.addChild(parent);

		final Object geom = rsb.getGeometry();
		if (geom != null) {
			final Shape3D shape = new Shape3D();
			Nodes.setGeometry(shape, geom);
			shape.setCapability(13);
			shape.setCapability(15);
			shape.setUserData(this);
			shape.setPickable(isPickable());
			final boolean translucent = isTranslucent();
			final boolean reverse = isReversed();
			shape.setAppearance(RenderContext.createAppearance(getFillColour(), translucent, reverse, getTransparency(),
					getLighting(qs != null ? qs.getView() : null), null, getColour(), qs, true));
			parent.addChild(shape);
		}
		return group;
	}

	@Override
	public void paintOverlay(final RenderContext qs, final Graphics2D g) {
		final Counter2[] g2 = skip.getConfig();
		Registry2 registry = Registry2.getInstance();

		final boolean highlight = isHighlighted(qs.getView(), false, true);

		final Color selection = RenderContext.roleColour(
				ColorRole.SELECTED_VERTEX, "", getColour(), null, qs);
		final Color normColour = Color.DARK_GRAY;
		final Color faceColour = RenderContext.roleColour(
				ColorRole.UNSELECTED, "", getColour(), null, qs);
		final Manipulator n = Manipulator.getInstance();
		final boolean writePoint = isShown();
		if (writePoint && isValid() && !texts[6]
				.equals(mode)) {
			Color gridC = normColour;
			Color centrePtColour = Color.WHITE;
			if (highlight) {
				centrePtColour = getColour();
				gridC = selection;
			}

			// draw the corner handles, the active one larger
			if (!n.angleSnap) {
				for (int dir = 0; dir < 2; dir++) {
					for (int i = 0; i < 4; i++) {
						final Point3dExt pos = AppConfig.toWorld(getCornerPoint(i + dir * 4, false),
								getMaterial());
						if (2 + i + dir * 4 != getActiveHandle()) {
							Painter.drawPoint(pos, 6, qs, g, centrePtColour, gridC, true, true, AppearanceStyles.halfOpacityComposite);
							if (g2 != null) {
								Painter.drawPoint(pos, 12, qs, g, centrePtColour, gridC, true, true, AppearanceStyles.fifthOpacityComposite);
							}
						} else {
							Painter.drawPoint(pos, 12, qs, g, centrePtColour, gridC, true, true, AppearanceStyles.fifthOpacityComposite);
						}
						Painter.formatCoordinates(pos, null, registry.getEnvironment());
					}
				}
			}
			final Point3dExt pos = AppConfig.toWorld(getCentre(), getMaterial());
			Painter.drawPoint(pos, 3, qs, g, normColour, faceColour, true, true, AppearanceStyles.halfOpacityComposite);
			// label the centre with its coordinates and the diameter
			if (getActiveHandle() > 1) {
				String coords = Painter.formatCoordinates(pos,
						null, registry.getEnvironment());
				String name = texts[9] + coords + texts[46];
				coords = name + texts[40] + CollectionUtil.formatNumber(2 * getRadius(false), 3, 0);
				Painter.drawLabel(pos, coords, true, true, null, null, 0, 0, 5,
						null, qs, g, true);
			}
		}

		if (Item5.debugOverlay) {
			paintDebug(qs, g);
		}

		paintSelectedVertices(qs, g);
	}

	@Override
	public void parseLines(final List<String> lines,
			final ImportContext o) {
		final Counter2[] g = skip.getConfig();
		// transformation to use when reading the file
		setTransform(CoordTransform.newTransform());
		boolean currentCs = false;
		final Iterator<String> iter = lines.iterator();
		boolean first = true;
		while ((first && g != null) || iter.hasNext()) {
			first = false;
			final String[] arr = iter.next().split(texts[50]);
			final String key = arr[0];
			String value;
			if (arr.length == 2) {
				value = arr[1];
				if (g != null) {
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
					currentCs = "".equals(value.trim());
					if (g == null) {
						continue;
					}
					//$FALL-THROUGH$
				case 1:
					sphereRadius = Float.parseFloat(value.trim());
					if (g == null) {
						continue;
					}
					//$FALL-THROUGH$
				case 2:
					placeCentre(Archiver.parsePoint(value, currentCs ? null : o.getCoordinateSystem(coordinateSystemId)));
					break;
				default:
					break;
			}
		}
		updateBounds();
		setFinished(true);
	}

	@Override
	public List<String> getInfoLines() {
		final List<String> lines = new ArrayList<>();

		lines.add(texts[12]);
		lines.add(texts[28] + getRadius(false));
		Point3fExt c = getCentre();
		if (c == null) {
			c = new Point3fExt();
		}
		lines.add(texts[51] + Archiver.pointToString(c));
		return lines;
	}

	@Override
	public void addToScene() {
		super.addToScene();

		if (!(getAttachment(texts[21]) instanceof Camera)) {
			return;
		}
		final Camera rsb = (Camera) (getAttachment(texts[21]));

		removeAttachment(texts[19], false);
		removeAttachment(texts[21], false);

		// time stamp with the current date
		rsb.setCreated(new Date());
		rsb.setTitle(rsb.getTitle(), false);
		rsb.clearAttachment(texts[21], false);
		final AppContext2 context = getContext();
		if (context != null) {
			rsb.setOwner(context.getUser());
		}
		rsb.setTransparency(getTransparency(), false);
		if (getMaterial() != null && getDocument() != null) {
			rsb.setStyle(getDocument().getActiveLayer(true), null, getLineColour(), getLineWidth(), getLineStyle(), false);
		}

		rsb.setNotes(getNotes());
		rsb.setTitle(getCaption(), false);
		if (getGroup() != null) {
			rsb.addToGroup(getGroup(), true, false);
		}
		Analysis2 analysis = getAnalysis();
		if (analysis == null) {
			analysis = getDocument().getDefaultAnalysis();
		}
		rsb.finalizeShape();
		rsb.notifyChanged();

		// notify the study that a new entity has been added
		analysis.getStudy().getEvents().fire(ChangeType.ITEM_ADDED,
				analysis.getStudy(), false, rsb);
		Registry2.getInstance().register(rsb);
		if (context != null) {
			context.record(ActionType.CREATE_ITEM, rsb);
		}
		if (context != null) {
			context.release(this);
		}
	}

	@Override
	public boolean isRemovable() {
		if (texts[6]
				.equals(mode) && isValid()) {
			return false;
		}
		return true;
	}

	@Override
	public boolean canSelect(final Manipulator n, final RenderContext qs) {
		return !finished;
	}

	@Override
	public boolean onMouseClick(final String clickType,
			final Manipulator n,
			final RenderContext qs,
			final HitInfo info,
			final int x,
			final int y,
			final Point3dExt w,
			final boolean rayCast,
			final Element2 fd) {
		boolean noTarget = false;

		if (clickCount == 2) {
			noTarget = true;
			if (texts[13]
					.equals(mode) && isValid()) {
				updateInnerSolid();
			}
		}

		return noTarget;
	}

	@Override
	public boolean onMouseDown(final Manipulator n, final RenderContext qs, final HitInfo info, final int x, final int y, final Point3dExt w, final boolean rayCast, final Element2 fd) {
		boolean noTarget = false;
		final Vector3dExt e1 = qs.rayAt(info.screenX, info.screenY, (AppConfig) null);
		qs.rayAt(x, y, (AppConfig) null);
		onPlace(n, qs, w, e1, fd, false);

		noTarget = true;
		updateBounds();
		return noTarget;
	}

	@Override
	public boolean onMouseDrag(final Manipulator n,
			final RenderContext qs,
			final HitInfo info,
			final int x,
			final int y,
			final Point3dExt w1,
			final boolean rayCast,
			final Element2 fd) {
		if (getStage() <= 1) {
			return false;
		}
		moveToScreen(qs, info.screenX, info.screenY);
		boolean noTarget = true;
		updateBounds();
		notifyChanged();

		if (texts[6]
				.equals(mode) && isValid()) {
			updateInnerSolid();
		}

		return noTarget;
	}

	@Override
	public boolean onMouseUp(final Manipulator n,
			final RenderContext qs,
			final HitInfo info,
			final int x,
			final int y,
			final Point3dExt w,
			final boolean rayCast,
			final Element2 fd) {
		if (getActiveHandle() == -1) {
			return false;
		}
		boolean noTarget = false;
		if (getActiveHandle() == 1) {
			return noTarget;
		}
		// handle 0 moves the centre
		if (getActiveHandle() == 0 && w != null) {
			placeCentre(AppConfig.toLocal(w, getMaterial()));
			noTarget = true;
			updateBounds();
			return noTarget;
		}
		// handles from 2 on are the corner points
		final int handleIndex = getActiveHandle() >= 2 ? getActiveHandle() - 2 : 0;

		noTarget = dragAlongRay(n, qs, info, x, y, handleIndex);

		return noTarget;
	}

	private boolean dragAlongRay(final Manipulator n,
			final RenderContext qs,
			final HitInfo info,
			final int x,
			final int y,
			final int handleIndex) {
		boolean noTarget = false;

		final PropertyMap props = n != null ? n.getHistory() : null;
		if (props == null) {
			return noTarget;
		}

		final Material3 material = getMaterial();
		Point3dExt hCoord = (Point3dExt) props.get(texts[8]);
		float radius = props.getFloat(texts[11], 0);

		// remember the start corner and radius of the drag
		if (hCoord == null) {
			hCoord = new Point3dExt(getCornerPoint(handleIndex, false));
			props.put(texts[39], hCoord);
			radius = getRadius(true);
			props.put(texts[15], radius);
		}
		final double coefficient = ConfigParser2.dragRatio(
				info.screenX, info.screenY,
				x, y, qs, hCoord, new Point3dExt(getCentre()), material);
		if (coefficient > 0) {
			setRadius(coefficient * radius, false);
			noTarget = true;
			firePropertyChange(GeometryProperty.RADIUS, radius, true, false, false);
		}

		return noTarget;
	}

	private boolean moveToScreen(final RenderContext qs,
			final int x,
			final int y) {
		boolean noTarget = false;

		// calculate a ray starting at that position on the screen
		final Material3 material = getMaterial();
		final Point3dExt v3f = new Point3dExt();
		final Point3dExt v3d = new Point3dExt();
		final Vector3dExt viewVec = new Vector3dExt();
		final Vector3dExt nrm = new Vector3dExt();
		qs.getProjector(material).unproject(
				x, y, 0, 0,
				material, v3f, v3d, viewVec, nrm);
		final Vector3dExt left = new Vector3dExt(), x1 = new Vector3dExt();
		qs.getViewAxes(left, new Point3dExt(), x1, material);

		final Point3dExt c3fN = new Point3dExt(getCentre());
		final Point3dExt refPt = Geometry2.closestPointOnRay(c3fN, left, v3f, viewVec);
		if (refPt != null) {
			final double old = getRadius(true);
			setRadius(Geometry2.distanceBetween((Tuple3) c3fN,
					(Tuple3) refPt), false);
			noTarget = true;
			firePropertyChange(GeometryProperty.RADIUS, old, true, false, false);
		}

		return noTarget;
	}

	@Override
	public boolean containsPoint(final double x, final double y, final double z) {
		if (!isValid()) {
			return false;
		}
		final Point3fExt c = getCentre();
		final double innerRadiusSqr = Geometry2.distanceSquared(x, y, z, c.x, c.y, c.z);
		final double r = getRadius(false);
		if (innerRadiusSqr <= r * r) {
			return true;
		}
		return false;
	}

	@Override
	public double distanceTo(final double x, final double y, final double z) {
		if (!isValid()) {
			return Double.MAX_VALUE;
		}
		final Transform t = getInverseTransform();
		final double ox = CoordTransform.transformX(x, y, z, 1, t);
		final double oy = CoordTransform.transformY(x, y, z, 1, t);
		final double oz = CoordTransform.transformZ(x, y, z, 1, t);

		final double distToCentre = Geometry2.distance(ox, oy, oz,
				0, 0, 0);

		return getScale() * (distToCentre - sphereRadius);
	}

	@Override
	public LineState createRenderable(final Point3dExt eyePoint,
			final Vector3dExt eyeVector) {
		if (!isValid()) {
			return null;
		}
		final LineState r = RouteSolver.solveRay(
				eyePoint, eyeVector,
				getPosition(), (float) getRadius(false));
		if (r == null) {
			return null;
		}
		r.setColour(getColour() != null ? getColour().getRGB() : 0);

		return r;

	}

	@Override
	public boolean intersectsBox(final BoundingBox2 boundingBox) {
		if (!isValid()) {
			return false;
		}
		final Point3fExt pos = getCentre();
		return RouteSolver.sphereIntersectsBox(boundingBox,
				pos.getX(), pos.getY(), pos.getZ(), (float) getRadius(false));
	}

	@Override
	public String getTypeName() {
		return texts[24];
	}

	@Override
	public List<String> describe(final Matrix4dExt matrix,
			final String prefix,
			String quantityName) {
		// return content for any user report concerning the object
		final List<String> lines = new ArrayList<>();
		final String diameter = ReportExporter.formatLength(2 * getRadius(false),
				matrix);
		final String radius = ReportExporter.formatLength(getRadius(false), matrix);

		final String title = "" + CollectionUtil.normalize(CollectionUtil.isEmpty(getDisplayName())
				? CollectionUtil.isEmpty(quantityName) ? "" : quantityName
				: getDisplayName());
		lines.add(texts[45] + prefix + " " + title);

		if (!CollectionUtil.isEmpty(getNotes())) {
			lines.add(texts[0] + ReportExporter.escape(getNotes()) + "");
		}

		lines.add(texts[42]);
		lines.add(texts[1] + formatPoint(getCentre(),
				matrix, null));
		lines.add(texts[14] + diameter);
		lines.add(texts[16] + radius);
		lines.add(texts[5]);
		lines.add(texts[38] + formatPoint(getCentre(),
				matrix, null));
		lines.add(texts[20]);
		lines.add(texts[35] + diameter);
		lines.add(texts[44] + radius);
		lines.add(texts[43]);

		return lines;
	}

	@Override
	public int getHandleCount() {
		return 9;
	}

	@Override
	public int pickHandle(final int px,
			final int py,
			final RenderContext qs,
			final Point3dExt cp,
			final double pickTolerance) {
		// don't ask for handles if not valid
		if (!isValid()) {
			return -1;
		}
		int record = -1;
		double depth = Double.POSITIVE_INFINITY;

		Pair<Integer, Double> result = Picker.pickPolygon(px, py,
				getFacePoints(0, false), null, qs, pickTolerance);
		if (result != null) {
			if (result.getValue() < depth) {
				depth = result.getValue();
				record = 2 + result.getKey();
			}
		}

		result = Picker.pickPolygon(px, py,
				getFacePoints(1, false), null, qs, pickTolerance);
		if (result != null) {
			if (result.getValue() < depth) {
				depth = result.getValue();
				record = 2 + result.getKey() + 4;
			}

		}

		return record;
	}

	@Override
	public Mesh createDefaultGeometry() {
		return createGeometry(3);
	}

	public Mesh createGeometry(final int resolution) {
		Mesh geom = GeometryFactory.sphere(resolution, sphereRadius);
		geom.applyMatrix(new Matrix4dExt(getTransform()));
		return geom;
	}

	@Override
	public Mesh createSimplified(final boolean showOutline, final boolean jitter, final double scale, final int ptCount, final double curvature, final boolean simplifyToHull, final boolean optimise) {
		return createDefaultGeometry();
	}

	@Override
	public boolean supportsClipping() {
		return true;
	}

	@Override
	public boolean isLineBased() {
		return false;
	}

	@Override
	public boolean isClosed() {
		return true;
	}

	@Override
	public boolean isFilled() {
		return true;
	}

	@Override
	public CsgSolid createCutShape(final List<Layer> targets, final List<Binding2> subtracts, final boolean fitToSize, final int cutMethod) {
		// outer sphere, larger than this one by the margin
		final Sphere2 rsb = new Sphere2(null, getMaterial());
		final Point3fExt pos = getCentre();
		final double h = getRadius(false);
		final double H = h + Settings4.cutMargin;
		rsb.setCentre(pos);
		rsb.setRadius(H, false);
		rsb.finalizeShape();

		List<Layer> intersects = new ArrayList<>();

		intersects.add(new FilterLayer(rsb));

		final List<Binding2> cuts = new ArrayList<>();
		if (subtracts != null) {
			cuts.addAll(subtracts);
		}

		// inner sphere, smaller by the margin, is excluded
		final Sphere2 removal = new Sphere2(null, getMaterial());
		final double sUnit = Math.max(Settings4.minimumLength,
				h - Settings4.cutMargin);
		removal.setCentre(pos);
		removal.setRadius(sUnit, false);
		removal.finalizeShape();

		cuts.add(new FilterLayer(removal, ClipMode.EXCLUDE));

		final double[] bounds = RouteSolver.sphereBounds(pos.x, pos.y, pos.z, h);

		final CsgSolid g = new RouteSolver();
		g.setBounds(bounds);
		g.build(targets, intersects, cuts, fitToSize, cutMethod, RouteSolver.resolutionFor(h));

		return g;
	}

	public Item5 createShell(final double t) {
		final double deltaR = t * getScale();
		final Sphere2 sphere = new Sphere2(null, getMaterial());
		sphere.setSize(sphereRadius + deltaR, true);
		sphere.setTransform(getTransform());
		sphere.finalizeShape();

		return sphere;
	}

	@Override
	public boolean isTransparent() {
		return false;
	}

	@Override
	public void emitParticles(@NonNull final PointCloudWriter cloud, final @Nullable2 ProgressPanel progress, double progressStep) {

		final Counter2[] g = skip.getConfig();
		if (!isValid()) {
			return;
		}
		// point spacing and random offset along the normal
		final double d = cloud.getSpacing();
		final double jitter = cloud.getJitter();
		final Random random = cloud.getRandom();
		final int count = (int) (getArea() / (d * d));
		if (count == 0) {
			return;
		}
		progressStep /= count;
		double oldProgress = progress != null ? progress.getProgress() : 0;

		int ipc = (int) (oldProgress * 100);

		double r = getRadius(false);
		double u, v;
		double distance;
		Vector3fExt vector;

		final Point3dExt p = getPosition();

		final Point3dExt v3d = new Point3dExt();

		int n = 0;
		boolean first = true;
		while ((first && g != null) || n < count) {
			first = false;
			// create a random point on the sphere
			u = random.nextDouble() * 2 * Math.PI;
			v = (random.nextDouble() - 0.5) * Math.PI;
			distance = r + (random.nextDouble() - 0.5) * jitter;
			CoordTransform.sphericalToCartesian(new Point22(u, v), v3d);
			vector = new Vector3fExt(v3d);
			vector.normalize();
			double x = p.x + distance * vector.x;
			double y = p.y + distance * vector.y;
			double z = p.z + distance * vector.z;

			LineState lv = new ColoredVertex();
			lv.setVertex((float) x, (float) y, (float) z,
					getColour() != null ? getColour().getRGB() : 0);
			// encode the normal direction
			lv.setNormal(NormalMapEncoder.encodeDirection(vector.x, vector.y, vector.z, 10));

			cloud.add(lv);

			if (progress != null) {
				oldProgress += progressStep;
				if ((int) (oldProgress * 100) > ipc) {
					ipc = (int) (oldProgress * 100);
					ProgressPanel.setProgressTo(progress, oldProgress);
				}
			}

			n++;
		}
	}
}
