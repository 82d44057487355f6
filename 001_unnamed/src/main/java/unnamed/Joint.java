package unnamed;

import annotations.NonNull;

import geometry.Normal;
import geometry.Point3fExt;
import geometry.Transform;
import geometry.Vector3Ext;

import javafx.util.Pair;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

import org.jogamp.vecmath.AxisAngle4d;

public class Joint implements JsonConvertible {
	
	public static final int FORMAT_VERSION = 1;
	
	/** Rotation speed used for computing animation durations (per second) */
	public static final int MAX_SPEED = 30;
	
	/** The joint's offset transformation */
	private Transform transform;
	
	/** The joint's position */
	private Point3fExt position;
	
	/** Whether this joint is enabled */
	private boolean enabled;
	
	/** Whether this joint is locked */
	private boolean locked;
	
	
	/** Whether this joint has an animation */
	private boolean animated;
	
	/** The angle/offset transformation duration in milliseconds */
	private int duration = 0;
	
	private Normal offset;
	private boolean shortestPath = false;
	private Normal pivot;
	private double radius;
	public boolean isEnabled() {
		return this.enabled;
	}
	
	public void enable() {
		this.enabled = true;
	}
	
	public boolean isLocked() {
		return this.locked;
	}
	
	public void lock() {
		this.locked = true;
	}
	
	/**
	 * Constructor for Joint object
	 */
	public Joint() {
		// Invoked when called without parameters
	}
	
	/**
	 * Constructor for Joint object
	 */
	public Joint(JsonObject from) {
		// Call parsing method with passed JSON object
		fromJson(from);
	}
	
	
	/**
	 * Method for returning local reference to joint's transform (position/orientation,
	 * etc.)
	 * 
	 * @return	Reference for the joint's transform object
	 */
	public Transform getTransform() {
		return this.transform;
	}
	
	
	/**
	 * Method for returning local reference to joint's position (x, y and z axis)
	 * 
	 * @return	Reference for the joint's point object
	 */
	public Point3fExt getPosition() {
		return this.position;
	}
	
	public void setTransform(@NonNull Transform transform) {
		// Save copy of reference to new transform
		this.transform = new Transform(transform);
	}
	
	
	/**
	 * Method for setting joint's position to a new value
	 * 
	 * @param position	Reference for the new position
	 */
	public void setPosition(@NonNull Point3fExt position) {
		// Save copy of reference to new position
		this.position = new Point3fExt(position);
	}
	
	
	
	
	
	
	/**
	 * Method for setting appropriate pivot vector
	 *
	 * @param pivot		New pivot vector
	 */
	public void setPivot(@NonNull Normal pivot) {
		// Construct and save new pivot vector
		this.pivot = new Normal(pivot);
	}
	
	
	/**
	 * Method for storing the appropriate radius
	 *
	 * @param radius	New radius
	 */
	public void setRadius(double radius) {
		// Update joint's radius
		this.radius = radius;
	}
	
	
	/**
	 * Method for setting appropriate joint offset
	 *
	 * @param offset	New offset vector
	 */
	public void setOffset(@NonNull Normal offset) {
		// Construct and save new offset vector
		this.offset = new Normal(offset);
	}
	
	
	/**
	 * Method for returning joint's animation duration
	 *
	 * @return		The animation duration in ms
	 */
	public int getDuration() {
		// Return time value
		return this.duration;
	}
	
	
	/**
	 * Method for storing the appropriate animation duration
	 *
	 * @param duration	The new duration in ms
	 */
	public void setDuration(int duration) {
		// Update joint's duration
		this.duration = duration;
	}
	
	
	/**
	 * Method for checking if current joint has animation
	 *
	 * @return	True if this joint is animated
	 */
	public boolean isAnimated() {
		// Return animation status
		return this.animated;
	}
	
	/**
	 * Method for checking if spherical interpolation between this joint
	 * and another one should take the shortest direction into account
	 *
	 * @return	True if the shortest direction should be used
	 */
	public boolean isShortestPath() {
		// Return interpolation status
		return this.shortestPath;
	}
	
	/**
	 * Method for setting whether the spherical interpolation between this joint
	 * and another one should take the shortest direction into account
	 *
	 * @param state		Shortest path interpolation status
	 */
	public void setShortestPath(boolean state) {
		// Update interpolation status
		this.shortestPath = state;
	}
	
	
	/**
	 * Method for getting the "rotation to" axis angle from a joint to another
	 * 
	 * @param other		Reference for the joint to rotate from
	 * @return				A pair with rotation angle, axis and position vector
	 */
	public Pair<AxisAngle4d, Normal> rotationTo(@NonNull Joint other) {
		// Get reference for the other joint's transform
		Transform src = other.getTransform();
		
		// Check if the other joint has no transform
		if (src == null) {
			// Use identity transform to calculate "rotation to"
			src = ArrayUtil.newTransform();
		}
		
		// Calculate transform which gives the "rotation to" matrix
		Transform calc = ArrayUtil.invert(src);
		calc = ArrayUtil.multiply(new Transform[]{this.transform, calc});
		
		// Avoid modifying already-stored position reference
		Point3fExt vec = other.getPosition();
		Point3fExt position = new Point3fExt(vec);
		
		// Apply transform to the position of the other joint
		calc.transform(position);
		
		// Calculate the resulting relative position vector
		Normal posTo = VectorMath.vectorBetween(vec, position);
		
		// Calculate the axis angle representation of the rotation
		AxisAngle4d axisAngle = ArrayUtil.rotationBetween(src, this.transform);
		
		// Check if the rotations should be interpolated through the shortest path
		if (this.shortestPath && Math.abs(axisAngle.getAngle()) > Math.PI) {
			// Invert angle to take the shortest direction
			invertAngle(axisAngle);
		}
		
		// Return pair using the axis angle and offset vector
		return new Pair<>(axisAngle, posTo);
	}
	
	
	/**
	 * Method for getting the "rotation from" axis angle from a joint
	 * 
	 * @param other		Reference for the joint to rotate to
	 * @return				A pair with rotation angle, axis and position vector
	 */
	public Pair<AxisAngle4d, Normal> rotationFrom(@NonNull Joint other) {
		// Get reference for the other joint's transform
		Transform src = other.getTransform();
		
		// Check if the other joint has no transform
		if (src == null) {
			// Use identity transform to calculate "rotation from"
			src = ArrayUtil.newTransform();
		}
		
		// Calculate transform which gives the "rotation from" matrix
		Transform calc = ArrayUtil.invert(this.transform);
		calc = ArrayUtil.multiply(new Transform[]{src, calc});
		
		// Avoid modifying already-stored position reference
		Point3fExt vec = getPosition();
		Point3fExt position = new Point3fExt(vec);
		
		// Apply transform to this joint's position
		calc.transform(position);
		
		// Calculate the resulting relative position vector
		Normal posFrom = VectorMath.vectorBetween(vec, position);
		
		// Calculate the axis angle representation of the rotation
		AxisAngle4d axisAngle = ArrayUtil.rotationBetween(this.transform, src);
		
		// Check if the rotations should be interpolated through the shortest path
		if (this.shortestPath && Math.abs(axisAngle.getAngle()) > Math.PI) {
			// Invert angle to take the shortest direction
			invertAngle(axisAngle);
		}
		
		// Return pair using the axis angle and offset vector
		return new Pair<>(axisAngle, posFrom);
	}
	
	
	/**
	 * Method for inverting an axis angle's rotation to take the shortest path
	 * 
	 * @param toInvert	Reference for the axis angle to invert
	 */
	private void invertAngle(@NonNull AxisAngle4d toInvert) {
		// Calculate new axis angle to represent opposite direction (wrap around)
		double newAngle = 2 * Math.PI - toInvert.getAngle();
		
		// Invert axis vector and update the angle value
		toInvert.set(-toInvert.x, -toInvert.y, -toInvert.z, newAngle);
	}
	
	
	/**
	 * Method for calculating and storing the appropriate axis angle, offset vector,
	 * radius and duration for a rotation to another given joint
	 * 
	 * @param fromBaseOf	Reference for the joint that serves as basis
	 * @param serial		Indicates whether this will be an animation
	 */
	public void animateTo(@NonNull Joint fromBaseOf, boolean serial) {
		// Store passed serial flag
		this.animated = serial;
		
		// Get rotation to the given joint
		Pair<AxisAngle4d, Normal> rotTo = rotationTo(fromBaseOf);
		
		// Get the calculated axis angle representation and the relative position
		AxisAngle4d axisAngle = rotTo.getKey();
		Normal posFrom = rotTo.getValue();
		
		// Check if animation was set
		if (serial) {
			// Calculate animation duration from speed and interpolation distances
			this.duration = (int) (1000 * Math.max(posFrom.length() / 1, VectorMath.toDegrees(axisAngle.angle) / MAX_SPEED));
		}
		
		// Create axis vector object and set pivot, radius and offset
		Vector3Ext axis = new Vector3Ext(axisAngle.x, axisAngle.y, axisAngle.z);
		setPivot(new Normal(axis));
		setRadius(axisAngle.getAngle());
		setOffset(posFrom);
	}
	
	
	/**
	 * Method for calculating and storing the appropriate axis angle, offset vector,
	 * radius and duration for a rotation from another given joint
	 * 
	 * @param toBaseOf		Reference for the joint that serves as basis
	 * @param serial		Indicates whether this will be an animation
	 */
	public void animateFrom(@NonNull Joint toBaseOf, boolean serial) {
		// Store passed serial flag
		this.animated = serial;
		
		// Get rotation from the given joint
		Pair<AxisAngle4d, Normal> rotFrom = rotationFrom(toBaseOf);
		
		// Get the calculated axis angle representation and the relative position
		AxisAngle4d axisAngle = rotFrom.getKey();
		Normal posTo = rotFrom.getValue();
		
		// Check if animation was set
		if (serial) {
			// Calculate animation duration from speed and interpolation distances
			this.duration = (int) (1000 * Math.max(posTo.length() / 1, VectorMath.toDegrees(axisAngle.angle) / MAX_SPEED));
		}
		
		// Create axis vector object and set pivot, radius and offset
		Vector3Ext axis = new Vector3Ext(axisAngle.x, axisAngle.y, axisAngle.z);
		setPivot(new Normal(axis));
		setRadius(axisAngle.getAngle());
		setOffset(posTo);
	}
	
	
	/**
	 * Method for sending joint's drawing order to the view
	 * 
	 * @param view		View to which the joint should be drawn
	 * @param translateBy	Translation tuple to apply before drawing
	 * @param iPivots	Integer argument forwarded to the view
	 */
	public void draw(@NonNull ColumnView view, Point3fExt translateBy, int iPivots) {
		// Give drawing order
		view.drawJoint(iPivots, this.offset, this.radius, this.pivot, translateBy, this.duration, "");
	}
	
	
	/**
	 * Method for adding this joint's data to a JSON object builder
	 * 
	 * @param builder	Builder receiving the data
	 */
	// Overriding toJson method from JsonConvertible
	@Override
	public boolean toJson(JsonObjectBuilder builder) {
		// Add flags and duration
		builder.add(STRINGS[13], isEnabled())
			.add(STRINGS[10], isLocked())
			.add(STRINGS[11], isShortestPath())
			.add(STRINGS[1], getDuration())
			.add(STRINGS[12], isAnimated());
		
		// Store the transform only for enabled joints
		if (isEnabled()) {
			String trans = String.join("\n", ArrayUtil.transformLines(TransformUtils.multiplyByFlipXFloatInverse(getTransform())));
			
			builder.add(STRINGS[7], trans);
		}
		
		if (isLocked()) {
			JsonArray pos = toJsonArray(TransformUtils.copyAndFlipXFloat(getPosition()));
			
			builder.add(STRINGS[2], pos);
		}
		
		return false;
	}
	
	
	/**
	 * Method for building a JSON array from a point vector
	 * 
	 * @param pVector	Reference to the point vector to convert
	 * @return			Built JSON array
	 */
	public static JsonArray toJsonArray(Point3fExt pVector) {
		// Build JSON array
		JsonArrayBuilder b = Json.createArrayBuilder();
		
		// Build array from point vector
		b.add(pVector.x).add(pVector.y).add(pVector.z);
		
		// Return built array
		return b.build();
	}
	
	
	/**
	 * Method for parsing a JSON object representation into this joint
	 * 
	 * @param src		JsonObject representing configuration map
	 */
	// Overriding fromJson method from JsonConvertible
	@Override
	public boolean fromJson(JsonObject src) {
		// Parse and store enabled flag
		this.enabled = src.getBoolean(STRINGS[0]);
		
		// Parse and store locked flag
		this.locked = src.getBoolean(STRINGS[14]);
		
		// Parse and store shortest path flag
		setShortestPath(src.getBoolean(STRINGS[4]));
		
		// Parse and store duration
		setDuration(src.getInt(STRINGS[8]));
		
		// Parse and store animated flag
		this.animated = src.getBoolean(STRINGS[9]);
		
		// Check if JSON object has transform
		if (src.containsKey(STRINGS[3])) {
			// Create transform object to store data
			Transform transform = ArrayUtil.newTransform();
			
			// Treat matrix is if it was loaded from a file
			String data = src.getJsonString(STRINGS[3]).getString();
			
			// Go through each line of the file content
			for (String line : data.split("\n"))
				// Register line's data into current transform
				ArrayUtil.parseTransformLine(line.split(STRINGS[5]), transform);
			
			// Process transform and save versions
			setTransform(TransformUtils.multiplyByFlipXFloat(transform));
		}
		
		// Check if JSON object has position
		if (src.containsKey(STRINGS[6]))
			// Set appropriate position from JSON array to one saved
			setPosition(TransformUtils.copyAndFlipXFloatInverse(parseVector(
				src.getJsonArray(STRINGS[6]))));
		
		return false;
	}
	
	
	/**
	 * Method for parsing JSON array representing point vector and returning it
	 * 
	 * @param pArray	Reference to JSON array to parse
	 * @return			Parsed point vector
	 */
	public static Point3fExt parseVector(JsonArray pArray) {
		// Check if passed JSON array size does not fit
		if (pArray.size() != 3)
			// Throw error stating malformed array size
			throw new IllegalArgumentException(STRINGS[15]);
		
		// Transform back into Point3fExt and get its values
		Point3fExt pVector = new Point3fExt(
			pArray.getJsonNumber(0).bigDecimalValue().floatValue(),
			pArray.getJsonNumber(1).bigDecimalValue().floatValue(),
			pArray.getJsonNumber(2).bigDecimalValue().floatValue());
		
		// Return parsed point vector
		return pVector;
	}

	/** Decoded strings used as JSON keys and messages */
	private static final String[] STRINGS;

	static {
		// Decode the string table from its two encoded blocks
		String[] decoded = new String[16];
		int count = 0;
		String data = "";
		int length = data.length();
		int chunkLength = 21;
		int index = -1;
		int key = 98;
		boolean lastBlock = false;
		
		while (true) {
			// Read next chunk and decode its characters
			index++;
			char[] chars = data.substring(index, index + chunkLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
					case 0:
						mask = 23;
						break;
					case 1:
						mask = 62;
						break;
					case 2:
						mask = 123;
						break;
					case 3:
						mask = 108;
						break;
					case 4:
						mask = 110;
						break;
					case 5:
						mask = 79;
						break;
					default:
						mask = 127;
						break;
				}
				chars[pos] ^= (char) (key ^ mask);
				pos++;
			} while (pos < chars.length);
			decoded[count++] = new String(chars).intern();
			
			// Each further chunk is prefixed with its length
			if ((index += chunkLength) < length) {
				chunkLength = data.charAt(index);
				continue;
			}
			
			if (lastBlock)
				break;
			
			// Switch to the second encoded block
			data = "";
			length = data.length();
			chunkLength = 19;
			index = -1;
			key = 91;
			lastBlock = true;
		}
		
		STRINGS = decoded;
	}

}
