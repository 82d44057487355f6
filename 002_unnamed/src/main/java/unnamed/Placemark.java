/*
 * Models a named 3D point with an id, a kind, a note and flags, and a float position. It also has
 * factory methods for the reserved ids, a text form, copying and comparison, and drawing.
 * getPosition returns the stored point itself, while the transform methods work on copies. The
 * inverted flag decides which transform applies: the forward transform is used only when inverted
 * is false, and the inverse only when it is true. To draw, the position is resolved in the
 * camera's container, colors are picked by selection and kind, and the point is converted to world
 * coordinates. It is painted only if it is in view.
 */
package unnamed;

import geometry.ClickEvent;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Transform;
import geometry.Vector3dExt;

import annotations.NonNull;
import annotations.Nullable2;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;

/**
 * Named positions.
 */
public class Placemark {

	/**
	 * Indexes 0–3, 5 and 6 feed the localized labels and notes, indexes 9 and 4 are written by
	 * serialize, and indexes 7 and 8 are matched by loadFields.
	 */
	private static final String[] TOKENS = {	"MPT7Z<", "[p6u6#", "@)k-", "Tu/|5", "Ys-\u007ft", "_9p*E",

			"I9p*S",	"*hWZX",	"+p=ms",

			"7ThVG",	"[r>d9",	"TxThE x", };

	// Separator between the serialized fields
	private static final String DELIMITER = "";

	// Known placemark ids
	public static final long DEFAULT_ID = 1;
	/**
	 * Reserved ids for the two createStructure overloads; nameForId maps each one to its label.
	 */
	public static final long WIDTH_STRUCTURE_ID = 2;
	public static final long VECTOR_STRUCTURE_ID = 3;

	/**
	 * Id given to placemarks made by the no-argument constructor; it lies above the reserved ids 1
	 * to 3.
	 */
	public static final long INITIAL_ID = 100;

	// Known labels/notes
	public static final LocalizedMessage DEFAULT_LABEL = new LocalizedMessage(TOKENS[0]);
	public static final LocalizedMessage DEFAULT_NOTE = new LocalizedMessage(TOKENS[1]);
	public static final LocalizedMessage WIDTH_LABEL = new LocalizedMessage(TOKENS[2]);
	public static final LocalizedMessage WIDTH_NOTE = new LocalizedMessage(TOKENS[3]);
	public static final LocalizedMessage VECTOR_LABEL = new LocalizedMessage(TOKENS[5]);
	public static final LocalizedMessage VECTOR_NOTE = new LocalizedMessage(TOKENS[6]);

	public static final boolean DEFAULT_FLAG = false;
	public static final Color USER_COLOR = Color.DARK_GRAY;

	/**
	 * Marker size for unselected placemarks; selected ones use LARGE_FONT_SIZE.
	 */
	public static final int SMALL_FONT_SIZE = 6;
	public static final Color LABEL_COLOR = Color.WHITE;
	public static final Color HIGHLIGHT_COLOR = Color.CYAN;
	public static final Composite DEFAULT_COMPOSITE = AppearanceStyles.halfOpacityComposite;
	public static final int LARGE_FONT_SIZE = 12;
	public static final Color SELECTED_LABEL_COLOR = LABEL_COLOR;
	public static final Color SELECTED_COLOR = Color.RED;
	public static final Composite SELECTED_COMPOSITE = AppearanceStyles.fifthOpacityComposite;
	// ========================================

	// Identification
	private long id;

	@NonNull
	private String name = "";
	private String note;

	/**
	 * Boxed so that it can be null through setMarked; the constructor always starts it at
	 * DEFAULT_FLAG.
	 */
	@Nullable2
	private Boolean marked;

	/**
	 * Drives isUserDefined, isDefault and the marker color in drawWithStyle.
	 */
	private EntryType kind;

	// x-y-z coords
	private Point3fExt position = new Point3fExt();

	private boolean selected;

	/**
	 * Chooses the transform path: when false only getTransformedPosition applies its transform,
	 * and when true only getInverseTransformedPosition does.
	 */
	private boolean inverted;

	// Extra info
	@NonNull
	private String comment = "";
	/**
	 * isEditable is its negation; every factory placemark is created locked.
	 */
	private boolean locked = false;

	// ========================================
	// Class definition -------------------------

	// Properties
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isInverted() {
		return inverted;
	}
	public void setInverted(boolean inverted) {
		this.inverted = inverted;
	}

	public boolean isLocked() {
		return locked;
	}
	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/** Whether the placemark can be edited: it is not locked. */
	public boolean isEditable() {
		return !isLocked();
	}

	public boolean isUserDefined() {
		// A null kind, or any kind other than USER_DEFINED, gives false.
		if(this.kind == EntryType.USER_DEFINED) {
			return true;
		}

		return false;
	}

	// Reusable position target
	public Point3fExt getPosition() {
		// Returns the live point, not a copy, so changing it moves this placemark.
		return this.position;
	}
	public void setPosition(float x, float y, float z) {
		this.position.set(x, y, z);
	}
	public void setPosition(double x, double y, double z) {
		// Doubles are narrowed to float and lose precision past about seven significant digits.
		setPosition((float)x, (float)y, (float)z);
	}
	public void setPosition(ClickEvent klick) {
		setPosition(klick.getXd(), klick.getYd(), klick.getZd());
	}

	public Point3fExt getPositionIn(@Nullable2 ShapeCarrier container) {
		// With no container the transform is null, and the result is an unchanged copy of the
		// position.
		Transform h = container!=null ? container.getTransform() : null;
		return getTransformedPosition(h);
	}

	public Point3fExt getTransformedPosition(@Nullable2 Transform p) {
		// Works on a copy so that transforming never changes the stored position.
		Point3fExt result = new Point3fExt(getPosition());

		// Example: with inverted false and a non-null transform, the copy is transformed; with
		// inverted true, it is returned as stored.
		if(!inverted && p!=null) {
			p.transform(result);
		}

		return result;
	}

	public Point3fExt getInversePositionIn(@Nullable2 ShapeCarrier container) {
		Transform h = container!=null ? container.getInverseTransform() : null;
		return getInverseTransformedPosition(h);
	}

	public Point3fExt getInverseTransformedPosition(@Nullable2 Transform p) {
		Point3fExt result = new Point3fExt(getPosition());

		if(inverted && p!=null) {
			p.transform(result);
		}

		return result;
	}

	public static String nameForId(long id) {

		// Only ids 1, 2 and 3 have names; any other id, such as INITIAL_ID 100, gives null.
		if(id==DEFAULT_ID) {
			return DEFAULT_LABEL.toString();
		} else if(id==WIDTH_STRUCTURE_ID) {
			return WIDTH_LABEL.toString();
		} else if(id==VECTOR_STRUCTURE_ID) {
			return VECTOR_LABEL.toString();
		}

		return null;
	}

	// ========================================
	// Class initialization -------------------------

	public Placemark() {
		// Builds a user placemark at the origin with INITIAL_ID, empty name and note, and
		// unlocked.
		this(EntryType.USER_DEFINED, "", INITIAL_ID, 0, 0, 0, DEFAULT_FLAG, "", false);
	}

	public Placemark(EntryType kind, String name, long id, double x, double y, double z, boolean inverted, String note, boolean locked) {
		this.name = name;
		this.id = id;
		// marked ignores the arguments and always starts at DEFAULT_FLAG.
		this.marked = DEFAULT_FLAG;
		this.note = note;
		this.locked = locked;
		this.kind = kind;
		this.inverted = inverted;

		setPosition((float)x, (float)y, (float)z);
	}

	public static Placemark createDefault() {
		// Default placemark: kind DEFAULT, id DEFAULT_ID, at the origin, locked.
		return new Placemark(EntryType.DEFAULT, DEFAULT_LABEL.toString(), DEFAULT_ID, 0, 0, 0, DEFAULT_FLAG, DEFAULT_NOTE.toString(), true);
	}

	/**
	 * The argument type picks the overload: a Point3dExt gives WIDTH_STRUCTURE_ID with the width
	 * label, and a Point3fExt gives VECTOR_STRUCTURE_ID with the vector label. Both are locked
	 * STRUCTURE placemarks.
	 */
	public static Placemark createStructure(Point3dExt position) {
		return new Placemark(EntryType.STRUCTURE, WIDTH_LABEL.toString(), WIDTH_STRUCTURE_ID, position.x, position.y, position.z, DEFAULT_FLAG, WIDTH_NOTE.toString(), true);
	}

	public static Placemark createStructure(Point3fExt position) {
		return new Placemark(EntryType.STRUCTURE, VECTOR_LABEL.toString(), VECTOR_STRUCTURE_ID, position.x, position.y, position.z, DEFAULT_FLAG, VECTOR_NOTE.toString(), true);
	}

	public Placemark(@NonNull Placemark pm) {
		// Field initializers run before copyFrom, so comment keeps "" because copyFrom does not
		// copy it.
		copyFrom(pm);
	}

	/**
	 * Returns a copy with each coordinate multiplied by its factor and leaves this one unchanged;
	 * for example, (1,2,3) scaled by (2,2,2) becomes (2,4,6).
	 */
	public Placemark scaled(double scaleX, double scaleY, double scaleZ) {
		Placemark copy = new Placemark(this);
		copy.setPosition(position.x*scaleX,
				position.y*scaleY,
				position.z*scaleZ);
		copy.setPosition((float)scaleX*position.x,
				(float)scaleY*position.y,
				(float)scaleZ*position.z);

		return copy;
	}
    // ========================================
	// Utility -------------------------

	@Override
	public String toString() {
		return getName();
	}

	/** Return a serialized representation of this object */
	public String serialize() {
		// Joins name, id, x, y, z and note in that order; a null name or note is written as empty
		// text.
		String result = (name==null? "" : name) + DELIMITER
				+ id + DELIMITER
				+ position.x + DELIMITER
				+ position.y + DELIMITER
				+ position.z + DELIMITER
				+ (note==null? "" : note);
		// The selected and inverted flags are added as trailing tag tokens after the note.
		if(selected) {
			result += DELIMITER + TOKENS[9];
		}
		if(inverted) {
			result += DELIMITER + TOKENS[4];
		}

		return result;
	}

	/** The inverse of serialize. */
	public static Placemark parse(String text) {
		// Starts from the no-argument defaults, so kind is USER_DEFINED, the placemark is
		// unlocked, and any field not in the text keeps its default.
		Placemark result = new Placemark();
		result.loadFields(text);

		return result;
	}

	private void loadFields(String pFields) {

		// Needs at least five fields: fewer throw ArrayIndexOutOfBoundsException, and a
		// non-numeric id or coordinate throws NumberFormatException.
		String[] fields = pFields.split(DELIMITER);
		int i = 0;
		name = fields[i++];
		id = Long.parseLong(fields[i++]);
		position.x = Float.parseFloat(fields[i++]);
		position.y = Float.parseFloat(fields[i++]);
		position.z = Float.parseFloat(fields[i++]);

		// The note is optional; parsing stops after the coordinates if nothing follows.
		if(i>=fields.length)
			return;
		note = fields[i++];
		while(true) {
			if(i>=fields.length)
				return;
			// Every remaining field is read as a tag, and unknown tags are skipped; the loop ends
			// only when the fields run out.
			String tag = fields[i++];
			if(TOKENS[7].equals(tag)) {
				selected = true;
			}
			if(TOKENS[8].equals(tag)) {
				inverted = true;
			}
		}
	}
    // ========================================
	// Getter/setter -------------------------

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public EntryType getKind() {
		return kind;
	}
	public void setKind(EntryType kind) {
		this.kind = kind;
	}

	public double getX() {
		return position.x;
	}
	public void setX(double x) {
		this.position.x = (float)x;
	}
	public double getY() {
		return position.y;
	}
	public void setY(double y) {
		this.position.y = (float)y;
	}
	public double getZ() {
		return position.z;
	}
	public void setZ(double z) {
		this.position.z = (float)z;
	}

	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}

	public Boolean getMarked() {
		return marked;
	}
	public void setMarked(Boolean marked) {
		this.marked = marked;
	}

	public boolean isDefault() {
		if(this.kind == EntryType.DEFAULT) {
			return true;
		}

		return false;
	}

	public void copyFrom(Placemark other) {
		name = other.name;
		id = other.id;
		kind = other.kind;
		marked = other.marked;
		note = other.note;
		locked = other.locked;
		selected = other.selected;
		inverted = other.inverted;
		// Copies the coordinates into this placemark's own point, so the two placemarks never
		// share a position object.
		setPosition((ClickEvent)other.position);
	}

	public Placemark copy() {
		return new Placemark(this);
	}

	public boolean isEquivalentTo(@NonNull Placemark other) {
		// Compares identity fields, text, flags and then position; comment takes no part.
		if(id!=other.id)
			return false;
		if(kind!=other.kind)
			return false;
		if(marked!=other.marked)
			return false;
		if(!CollectionUtil.stringsEqual(name, other.name, false))
			return false;
		if(!CollectionUtil.stringsEqual(note, other.note, false))
			return false;
		if(locked!=other.locked)
			return false;
		if(selected!=other.selected)
			return false;
		if(inverted!=other.inverted)
			return false;

		if(inverted!=other.inverted)
			return false;
		// The position is compared with isApproxEqual instead of exact equality.
		if(!position.isApproxEqual(other.position))
			return false;

		return true;
	}

	// ========================================
	// Rendering -------------------------

	public void draw(@NonNull Graphics2D g, @NonNull RenderContext context, @Nullable2 ShapeCarrier camera,
	        AppConfig config, boolean c) {
		// Applies the camera container's forward transform before drawing.
		Point3fExt pos = getPositionIn(camera);
		if(pos == null) {
			return;
		}

		// The highlight comes from the argument c, not from this placemark's selected field.
		drawAt(g, context, pos, config, c, getKind());
	}

	/**
	 * Takes the camera location and view direction from the caller instead of asking the render
	 * context.
	 */
	public void draw(@NonNull Graphics2D g, @NonNull RenderContext context, @NonNull Point3dExt cameraLocation, @NonNull Vector3dExt vpn, @Nullable2 ShapeCarrier camera,
	        AppConfig config, boolean c) {
		Point3fExt pos = getPositionIn(camera);
		if(pos == null) {
			return;
		}

		drawWithStyle(g, context, cameraLocation, vpn, pos, config, c, getKind());
	}

	// -------------------------

	public static void drawAt(@NonNull Graphics2D g, @NonNull RenderContext context, @NonNull Point3fExt pos,
	        AppConfig config, boolean isSelected, EntryType kind) {
		// A null Graphics2D returns without drawing.
		if(g==null)
			return;

		Vector3dExt vpn = new Vector3dExt();
		Point3dExt cameraLocation = new Point3dExt();

		Vector3dExt up = new Vector3dExt();
		// Fills the view direction and camera location from the render context.
		context.getViewOrientation(vpn, cameraLocation, up, null);

		drawWithStyle(g, context, cameraLocation, vpn, pos, config, isSelected, kind);
	}

	public static void drawWithStyle(@NonNull Graphics2D g, @NonNull RenderContext context, @NonNull Point3dExt cameraLocation, @NonNull Vector3dExt vpn, @NonNull Point3fExt pos,
	        AppConfig config, boolean isSelected, EntryType kind) {
		Color markColor;
		Color labelColor = LABEL_COLOR;
		Composite composite;
		// Selected placemarks get SELECTED_COLOR. Otherwise USER_DEFINED gets USER_COLOR and any
		// other kind gets HIGHLIGHT_COLOR, so an unselected default placemark is cyan.
		if(isSelected) {
			markColor = SELECTED_COLOR;
			labelColor = SELECTED_LABEL_COLOR;
		} else  {
			if(kind==EntryType.USER_DEFINED) {
				markColor = USER_COLOR;
			} else {
				markColor = HIGHLIGHT_COLOR;
			}
		}

		Point3dExt diff = AppConfig.toWorldPoint(pos, config);

		// Size and composite are chosen only when the point is in view: selected gives size 12 and
		// SELECTED_COMPOSITE, otherwise size 6 and DEFAULT_COMPOSITE.
		boolean draw = Painter.isInView(diff, cameraLocation, vpn);
		if(draw) {
			int labelSize = isSelected ? LARGE_FONT_SIZE : SMALL_FONT_SIZE;
			composite = isSelected ? SELECTED_COMPOSITE : DEFAULT_COMPOSITE;
			Painter.drawMarker(diff, labelSize, context, g, labelColor, markColor, true, true, composite);
		}
	}
	// ========================================
}
