package unnamed;

import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Vector3fExt;

/**
 * One step of a camera path: its place in the path, the move from the previous step (translation
 * and rotation about an axis), when it happens and how long it lasts, with a label and comment.
 */
public class Track implements ExpandableNode {

	private int id;
	private int index;
	private String name = "";
	private String label = "";
	private String comment = "";
	/**
	 * Position, translation and direction are final and handed out as they are, so callers edit
	 * them in place.
	 */
	private final Point3dExt position = new Point3dExt();
	private final Vector3fExt translation = new Vector3fExt();
	private final Point3fExt direction = new Point3fExt();
	private double angle;
	private String axis = "";
	private long timeMillis;
	private long duration;
	private double length;

	/**
	 * All numbers are zero and all texts empty.
	 */
	public Track() {
	}

	/**
	 * @param index       place in the path
	 * @param translation move from the previous step
	 * @param angle       rotation in radians about the axis
	 * @param axis        name of the rotation axis
	 * @param timeMillis  when the step happens, in milliseconds from the start
	 * @param label       text shown for the step
	 */
	public Track(int index, Vector3fExt translation, double angle, String axis, long timeMillis, String label) {
		// Position, direction, id, name, comment, duration and length keep their defaults.
		this.index = index;
		// The step keeps its own vector; the argument's values are set into it.
		this.translation.set(translation);
		this.angle = angle;
		this.axis = axis;
		this.timeMillis = timeMillis;
		this.label = label;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/** Where the camera is at this step; changes to it change the step. */
	public Point3dExt getPosition() {
		return position;
	}

	/** The move from the previous step; changes to it change the step. */
	public Vector3fExt getTranslation() {
		return translation;
	}

	/** The viewing direction at this step; changes to it change the step. */
	public Point3fExt getDirection() {
		return direction;
	}

	public double getAngle() {
		return angle;
	}

	public void setAngle(double angle) {
		this.angle = angle;
	}

	public String getAxis() {
		return axis;
	}

	public void setAxis(String axis) {
		this.axis = axis;
	}

	public long getTimeMillis() {
		return timeMillis;
	}

	public void setTimeMillis(long timeMillis) {
		this.timeMillis = timeMillis;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	/** Length of the path of this step. */
	public double getLength() {
		// The length is stored as set; nothing here works it out from the translation.
		return length;
	}

	public void setLength(double length) {
		this.length = length;
	}
}
