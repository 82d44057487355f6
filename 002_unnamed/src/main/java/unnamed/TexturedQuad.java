/*
 * Represents a point marker that is drawn in 3D as a square quad around its origin, turned toward
 * the eye, and in 2D as a dot. Its text constants come from a table that the static initializer
 * fills once, and methods reach them by index. createNode builds the quad and stores it in a
 * property map that becomes the binding's value, and applyVisibility looks a marker up in that map
 * to give it a new appearance. The position comes in through loadFrom, from placement, parsed text
 * lines or a binary stream. computeGeometry then rebuilds the bounds and refresh updates the node.
 */
package unnamed;

import annotations.NonNull;

import geometry.Matrix4dExt;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Tuple3;
import geometry.Vector3dExt;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.QuadArray;
import org.jogamp.java3d.Shape3D;
import org.jogamp.vecmath.TexCoord2f;
import org.jogamp.vecmath.Tuple3f;

public class TexturedQuad
		extends ToggleableShapeNode {
	/**
	 * Value returned by getTypeCode to identify this node type.
	 */
	public static final int CODE = 0xC84;
	private static final int DEFAULT_LEVEL = 3;
	/**
	 * Set to the table entry at index 13, the same text that setName falls back to for a null or
	 * empty name.
	 */
	private static final String		DEFAULT_NAME;
	private static final String[]	strings;

	static {
		// Nineteen slots, filled in order with one decoded segment each across both blocks. Other
		// members read indexes 0 to 18.
		final String[]	str	= new String[19];
		int index = 0;
		// Two encoded blocks; in each, the first segment has a fixed length and
		// every following segment is preceded by a char holding its length
		String id = "";
		int len = id.length();
		int segment = 12;
		int sp = -1;
		// Each char is XORed with key combined with a mask picked by the char's position modulo 7.
		// The second block uses its own key and first-segment length.
		int key = 70;
		boolean lastBlock = false;
		while (true) {
			// Starting at -1 makes this increment land on the first char. After each segment, sp
			// points at the next segment's length char, and this increment steps past it.
			sp++;
			final char[] buf = id.substring(sp, sp + segment).toCharArray();
			int i = 0;
			do {
				final int mask;
				switch (i % 7) {
				case 0:
					mask = 93;
					break;
				case 1:
					mask = 121;
					break;
				case 2:
					mask = 118;
					break;
				case 3:
					mask = 37;
					break;
				case 4:
					mask = 48;
					break;
				case 5:
					mask = 121;
					break;
				default:
					mask = 32;
					break;
				}
				// XOR with the same value undoes itself, so one pass per char restores the text.
				// The mask repeats every 7 chars, so chars 0 and 7 share a mask.
				buf[i] = (char)(buf[i] ^ (key ^ mask));
				i++;
			} while (i < buf.length);
			str[index++] = new String(buf).intern();
			sp += segment;
			// If chars remain, another segment follows, and the char at sp gives its length.
			// Otherwise the current block is done.
			if (sp < len) {
				segment = id.charAt(sp);
				continue;
			}
			// After the second block the loop ends. After the first, it restarts with the second
			// block's key, first-segment length and start position.
			if (lastBlock) {
				break;
			}
			lastBlock = true;
			id = "";
			len = id.length();
			segment = 10;
			sp = -1;
			key = 85;
		}
		strings = str;
		DEFAULT_NAME = strings[13];
	}

	
	/**
	 * Sets the flags, name and coordinate space without a context or owner. It does not run
	 * setUpQuad, so the id, visibility and flag update stay as the superclass left them.
	 */
	public TexturedQuad() {
		setPickable(false);
		setSelectable(true);
		setName(strings[13], false);
		setCoordinateSpace(Folder.LOCAL);
	}

	/**
	 * Uses the entry at index 17 as the name rather than the default at 13, then runs the common
	 * setup.
	 */
	public TexturedQuad(final AppContext2 context, final Material3 owner) {
		super(context, owner);
		setName(strings[17], false);
		setUpQuad();
	}

	@Override
	public void attach(final AppContext2 context, final Material3 owner) {
		// Setup runs again after each attach, which resets the id to 0 and makes the node visible.
		super.attach(context, owner);
		setUpQuad();
	}

	private void setUpQuad() {
		setPickable(false);
		setSelectable(true);
		setCoordinateSpace(Folder.LOCAL);
		setId(0L, false);
		setVisible(true);
		updateFlags(false, false);
	}

	public void onRemove() {
	}

	@Override
	public void bind(final Object object, final Context2 context) {
		// updateState runs before super.bind, so the superclass binds with the updated state.
		updateState(true, false, false);
		super.bind(object, context);
	}

	@Override
	public void setName(
			final String key, final boolean markModified) {
		// Null or empty names are replaced by the default text at index 13 before reaching the
		// superclass.
		super.setName(key != null && !key.equals("") ? key : strings[13], markModified);
	}

	public boolean isContainer() {
		return false;
	}

	@Override
	public float getScale() {
		// The property is unboxed as a double and then narrowed to float. A missing entry makes
		// the unboxing throw NullPointerException.
		return (float)(double)getContext().getProperties().get(strings[10]);
	}

	@Override
	public boolean applyVisibility(final Binding3 hitRecord) {
		// A missing binding, property map or marker returns true without changing anything.
		if (hitRecord == null) {
			return true;
		}
		final PropertyMap properties = (PropertyMap)hitRecord.getValue();
		if (properties == null) {
			return true;
		}

		final Shape3D marker = (Shape3D)properties.get(strings[0]);
		if (marker == null) {
			return true;
		}
		
		final RenderContext state = hitRecord.state;
		// A new appearance is built on each call and replaces the marker's. This works because
		// createNode sets ALLOW_APPEARANCE_WRITE on the shape.
		final Appearance appearance = RenderContext.createAppearance(
				ColorRole.FOREGROUND, strings[18], "", null, null, state, false);
		marker.setAppearance(appearance);
		return true;
	}

	@Override
	public Binding3 createNode(final RenderContext state, final Object value) {
		final Binding3 record = super.createNode(state, value);
		final BranchGroup group = record.branchGroup;

		// Local copy that shadows the static field and refers to the same array.
		final String[] strings = TexturedQuad.strings;
		final Appearance appearance = RenderContext.createAppearance(
				ColorRole.FOREGROUND, strings[11], "", null, null, state, false);
		final double scale = (double)getContext().getProperties().get(strings[10]);
		final Point3dExt position = state.getEyePosition(new Point3dExt());
		final double width = scale;
		final double height = scale;
		final Shape3D marker;

		// Without a migration context, the superclass binding is returned with no quad and no
		// property map, so applyVisibility later finds no map and returns early.
		final MigrationContext editContext = state.getMigrationContext();
		if (editContext == null) {
			return record;
		}
		final Element2 element = editContext.getResult();

		// Up direction defaults to the global up vector and is replaced by the edit result's up
		// vector when there is a result.
		Vector3dExt normal = Geometry2.up();
		if (element != null) {
			normal = element.getUpVector();
		}
		
		final Point3fExt positionCopy = getOrigin();
		// Points from the eye to the marker origin. Once normalized and crossed with the up
		// vector, it gives the quad's horizontal axis, so the quad's plane holds the up vector and
		// faces the viewer.
		Vector3dExt facing = new Vector3dExt(
				positionCopy.x - position.x,
				positionCopy.y - position.y,
				positionCopy.z - position.z);
		facing.normalize();
		final Vector3dExt side = Geometry2.cross(facing, normal);
		
		final Material2 material = new Material2();
		material.setOrigin((Tuple3f)positionCopy);
		// The frame is built from the side and up axes around the origin, and pointAt places each
		// corner in that frame.
		material.setAxes(side, normal, false, false);
		final QuadArray prism = new QuadArray(
						4,
						GeometryArray.COORDINATES | GeometryArray.TEXTURE_COORDINATE_2
 );
		// Corners sit at (±scale, ±scale) in the frame, listed counter-clockwise from (-scale,
		// -scale). Width and height both equal the scale property.
		prism.setCoordinate(0, material.pointAt(-width, -height, 0));
		prism.setCoordinate(1, material.pointAt(width, -height, 0));
		prism.setCoordinate(2, material.pointAt(width, height, 0));
		prism.setCoordinate(3, material.pointAt(-width, height, 0));
		
		// Texture coordinates give the corners the unit square in the same order, so the whole
		// texture covers the quad once.
		prism.setTextureCoordinate(0, 0, new TexCoord2f(0, 0));
		prism.setTextureCoordinate(0, 1, new TexCoord2f(1, 0));
		prism.setTextureCoordinate(0, 2, new TexCoord2f(1, 1));
		prism.setTextureCoordinate(0, 3, new TexCoord2f(0, 1));
		
		marker = new Shape3D(prism, appearance);
		marker.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
		group.addChild(marker);

		final PropertyMap properties = new PropertyMap();
		// The marker is stored under the entry at index 14, and the map becomes the binding's
		// value.
		properties.put(strings[14], marker);
		record.setValue(properties);
		return record;
	}

	@Override
	public boolean updateNode(final Binding3 hitRecord, final int flag) {
		return false;
	}

	@Override
	public void renderInto(final Manipulator manipulator, final RenderContext context, final Point3dExt world, final int ignore,
			final Element2 tag, final boolean window) {
		// The world point is converted into the owner material's local frame before it becomes the
		// new position, and then the tree is rebuilt.
		loadFrom(AppConfig.toLocal(world, getMaterial()), false);
		rebuildTree(false);
	}

	@Override
	public void parse(final List<String> lines, final Context2 context) {
		boolean noSource = false;
		String sourceKey = null;
		for (final Iterator<String> it = lines.iterator(); it.hasNext();) {
			final String line = it.next();
			// The separator at index 4 splits each line into a key and a value. The value is set
			// only when exactly two parts result; any other count leaves it empty.
			final String[] tokens = line.split(strings[4]);
			final String key = tokens[0];

			String text = "";
			if (tokens.length == 2) {
				text = tokens[1];
			}

			// A source line must come before the position line it applies to. It sets the lookup
			// key, and a blank value makes position lines parse with null instead of a lookup
			// result.
			if (key.equals(strings[3])) {
				noSource = "".equals(text.trim());
				sourceKey = text.trim();
			} else if (key.equals(strings[1])) {
				// Each position line reloads the point, so when there are several, the last one
				// wins.
				loadFrom(Archiver.parse(text, noSource
													? null
													: context.lookup(sourceKey)),
						false);
			}
		}
		// Bounds and refresh run once after all lines, even when no position line was found.
		computeGeometry();
		refresh(true);
	}

	@Override
	public List<String> getDimensionLabels() {
		final List<String> info = new ArrayList<String>();
		final String[] strings = TexturedQuad.strings;
		// The first label is fixed text. The position line is added only when an origin exists.
		info.add(strings[9]);

		final Point3fExt positionCopy = getOrigin();
		if (positionCopy != null) {
			info.add(new StringBuilder(strings[7]).append(
					Archiver.format(positionCopy)
					).toString());
		}
		return info;
	}

	public void release() {
	}

	@Override
	public boolean isLocked() {
		return false;
	}

	@Override
	public boolean canManipulate(final Manipulator manipulator, final RenderContext state) {
		// Interactive manipulators are refused. A null manipulator is allowed.
		if (manipulator != null && manipulator.isInteractive()) {
			return false;
		}
		return true;
	}

	public boolean handlePlacement(final boolean mirror, final RenderContext state, final HitInfo info_minimal,
			final int x, final int y, final Point3dExt p0, final boolean group, final boolean z) {
		// The result only reports whether the current manipulator may act. The placement below
		// runs whenever group is true, whatever that result is.
		final boolean canPick = canManipulate(Manipulator.getInstance(), state);
		if (group) {
			// Sets the time, moves the point to local coordinates, rebuilds, recomputes bounds,
			// refreshes and marks the node changed, in that order, so the bounds see the new
			// origin.
			setModified(new Date());
			loadFrom(AppConfig.toLocal(p0, getMaterial()), false);
			rebuildTree(false);
			computeGeometry();
			refresh(true);
			setChanged(true);
		}
		return canPick;
	}

	public void setRenderable(final boolean render) {
	}

	public ArrayList<Point3dExt> findPoints(final Point3dExt ignore) {
		return null;
	}

	public void writeTo(final ExportWriter writer, final Matrix4dExt normalTransform) {
	}
	
	public String getTitle() {
		return strings[16];
	}

	@Override
	public String getDisplayName() {
		return getTitle();
	}

	@Override
	public void paint(final RenderContext context, final Graphics2D g2d) {
		final Color color = RenderContext.colorFor(
				ColorRole.SELECTED_VERTEX, "", getColor(), null, context);
		final Point3dExt viewer = AppConfig.toWorldPoint(
				getOrigin(), getMaterial());
		final double scale = context.scaleAt(viewer, null);
		final double unscaledAproxSize = (double)getContext().getProperties().get(strings[8]);
		// Highlighted markers use a fixed radius of 12. Otherwise the size property is scaled at
		// the marker's world position and truncated, and 0 is raised to 1. For example, size 0.3
		// at scale 2 gives 0.6, which truncates to 0 and becomes 1.
		int radius = isHighlighted() ? 12 : (int)(unscaledAproxSize * scale);
		if (radius == 0) {
			radius = 1;
		}
		final Composite composite;
		// Highlighted markers use the fifth-opacity composite and are drawn as a preview. Others
		// use half opacity.
		if (isHighlighted()) {
			composite = AppearanceStyles.fifthOpacityComposite;
		} else {
			composite = AppearanceStyles.halfOpacityComposite;
		}
		final boolean preview = isHighlighted();
		Painter.drawPoint(viewer.x, viewer.y, viewer.z, radius, context, g2d,
				getColor(), color
				,	true
				,
				preview, composite);
		super.paint(context, g2d);
	}

	@Override
	public int getTypeCode() {
		return CODE;
	}

	@Override
	public boolean intersects(final MapFeature feature) {
		// Tests the origin after conversion to world coordinates, so the hit test follows the
		// owner material's transform.
		return feature.matchesPoint(AppConfig.toWorldPoint(
				getOrigin(), getMaterial()));
	}

	@Override
	public Map<PropertyKey, String> getPropertyLabels() {
		final Map<PropertyKey, String> labels = super.getPropertyLabels();
		labels.put(Anchor.CENTER_X, LocalizedMessage.format(strings[6]));
		labels.put(Anchor.CENTER_Y, LocalizedMessage.format(strings[5]));
		labels.put(Anchor.CENTER_Z, LocalizedMessage.format(strings[15]));
		return labels;
	}

	@Override
	public Map<PropertyKey, String> getPropertyTooltips() {
		final Map<PropertyKey, String> labels = super.getPropertyTooltips();
		putCenterValues(labels);
		return labels;
	}

	/** Puts the tooltips of the marker's position: its coordinates, each with its label. */
	private void putCenterValues(final Map<PropertyKey, String> items) {
		final Point3fExt position = getOrigin();
		if (position == null) {
			return;
		}
		// Each tooltip is the anchor's label, a colon and the raw float coordinate. For a label L
		// and an x of 1.5, it reads "L: 1.5".
		items.put(Anchor.CENTER_X, Anchor.CENTER_X.getLabel() + ": " + position.x);
		items.put(Anchor.CENTER_Y, Anchor.CENTER_Y.getLabel() + ": " + position.y);
		items.put(Anchor.CENTER_Z, Anchor.CENTER_Z.getLabel() + ": " + position.z);
	}

	public TransformMode[] getHandleTypes() {
		return Tool.NO_MODES;
	}

	@Override
	public int getElementCountU() {
		// The marker has no grid of elements, so all four counts are zero.
		return 0;
	}

	@Override
	public int getElementCountV() {
		return 0;
	}

	@Override
	public int getRenderElementCountU() {
		return 0;
	}

	@Override
	public int getRenderElementCountV() {
		return 0;
	}

	@Override
	public void computeGeometry() {
		// Inactive nodes keep their old bounds and send no change notification.
		if (!active) {
			return;
		}
		localBounds = new BoundingBox2();
		worldBounds = new BoundingBox2();
		// Local bounds collapse to the point (0,0,0) and world bounds to the origin, so neither
		// box has any extent.
		localBounds.include(0, 0, 0);
		worldBounds.include((Tuple3)getOrigin());
		onGeometryChanged();
	}

	@Override
	public void write(final @NonNull ExportOptions3 exportOptions) {
		// Any exception is caught and logged with the message at index 2, and write returns
		// normally either way.
		try {
			Archiver.write(
					getOrigin(), 
					null,
					exportOptions.getOutput());
		} catch (final Exception exception) {
			Log.logger.error(LocalizedMessage.format(strings[2]));
		}
	}

	@Override
	public boolean read(final DataInputStream dis, final String key, final String string) {
		try {
			// The point is read into a fresh object, so a failed read never reaches loadFrom. The
			// position stays as it was and read returns false.
			final Point3fExt temp = new Point3fExt();
			Archiver.read(dis, key, null, temp);
			loadFrom((Tuple3)temp, false);
			refresh(true);
			return true;
		} catch (final Exception exception) {
			Log.logger.error(LocalizedMessage.format(strings[12]));
			return false;
		}
	}
}
