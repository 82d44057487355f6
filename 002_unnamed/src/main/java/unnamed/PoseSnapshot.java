/*
 * Holds one pose, a rotation transform and a position, together with a step derived from comparing
 * it with another pose, and saves and loads the pose through javax.json. computeTravel and
 * computeReverseTravel turn the two rotations into an axis-angle turn and a travel vector.
 * computeStep and computeReverseStep store those results in pivot (the axis), scale (the angle)
 * and target (the vector), and compute a duration when animated. play and render read those stored
 * fields, so they reflect the last computed step. toJson and fromJson carry the flags, the
 * duration, the rotation as newline-separated rows, and the position as a three-number array.
 */
package unnamed;

import geometry.Vector3fExt;

import annotations.NonNull;

import javafx.util.Pair;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

import org.jogamp.vecmath.AxisAngle4d;

import geometry.Transform;
import geometry.Point3fExt;
import geometry.Vector3dExt;

public class PoseSnapshot implements JsonPersistable{
	
	public static final int DEFAULT_STEP = 1;
	public static final int FRAME_RATE = 30;
	
	private Transform rotation;
	/**
	 * Set by setDuration or fromJson, or overwritten by computeStep and computeReverseStep when
	 * they run animated; otherwise it keeps its previous value.
	 */
	private int duration = 0;  //milliseconds
	private boolean animated;
	private boolean useShortestPath = false;
	
	/**
	 * computeStep fills this with the step's rotation axis, not a point; render writes it out as
	 * the track's "x y z" axis text.
	 */
	private Vector3fExt pivot;
	private Point3fExt position;
	/**
	 * After a computed step this holds the rotation angle in radians; render takes its absolute
	 * value as the track length.
	 */
	private double scale;
	/**
	 * After a computed step this holds the travel vector; render uses it as the track direction.
	 */
	private Vector3fExt target;
	/**
	 * Only enableTarget and fromJson change this flag, and toJson reads it to decide whether to
	 * write the rotation rows.
	 */
	private boolean hasTarget;
	private boolean hasPivot;
	
	public boolean hasTarget()
	{
		return hasTarget;
	}
	
	public void enableTarget()
	{
		hasTarget = true;
	}
	
	public boolean hasPivot()
	{
		return hasPivot;
	}
	
	public void enablePivot()
	{
		hasPivot = true;
	}
	
	
	/**
	 * Key names and message text, looked up by index in toJson, fromJson and parseVector.
	 */
	private static final String[] STRINGS;
	
	// Decodes the obfuscated string table.
	static {
		String[] strings = new String[16];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 9;
		int offset = -1;
		int key = 6;
		boolean secondBlock = false;
		while (true)
		{
			offset++;
			char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			do
			{
				int mask;
				switch (index % 7)
				{
					case 0:
						mask = 93;
						break;
					case 1:
						mask = 77;
						break;
					case 2:
						mask = 61;
						break;
					case 3:
						mask = 109;
						break;
					case 4:
						mask = 95;
						break;
					case 5:
						mask = 75;
						break;
					default:
						mask = 94;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			strings[count++] = new String(chars).intern();
			offset += chunkLength;
			if (offset < dataLength)
			{
				chunkLength = data.charAt(offset);
				continue;
			}
			if (secondBlock)
				break;
			data = "";
			dataLength = data.length();
			chunkLength = 22;
			offset = -1;
			key = 112;
			secondBlock = true;
		}
		STRINGS = strings;
	}
	
  public PoseSnapshot()
  {

  }
  
  public PoseSnapshot(JsonObject obj)
  {
      fromJson(obj);
  }
	
	public void setRotation(@NonNull Transform transform)
	{
		this.rotation = new Transform(transform);
	}
	
	/**
	 * Returns the stored object itself, which stays null until setRotation or fromJson sets it.
	 */
	public Transform getRotation()
	{
		return rotation;
	}
	
	public Point3fExt getPosition()
	{
		return position;
	}
	
	public void setPosition(@NonNull Point3fExt p)
	{
		this.position = new Point3fExt(p);
	}
	
	public void setPivot(@NonNull Vector3fExt p)
	{
		this.pivot = new Vector3fExt(p);
	}
	
	public void setScale(double scale)
	{
		this.scale = scale;
	}
	
	public void setTarget(@NonNull Vector3fExt p)
	{
		this.target = new Vector3fExt(p);
	}
	
	public int getDuration()
	{
		return duration;
	}
	
	public void setDuration(int duration)
	{
		this.duration = duration;
	}
	
	public boolean isAnimated()
	{
		return animated;
	}
	
	public boolean isUseShortestPath()
	{
		return useShortestPath;
	}
	
	public void setUseShortestPath(boolean useShortestPath)
	{
		this.useShortestPath = useShortestPath;
	}
	
	public Pair<AxisAngle4d, Vector3fExt> computeTravel(@NonNull PoseSnapshot eEnd)
	{
		Transform g2From = eEnd.getRotation();
		// When the other pose has no rotation, a transform from CoordTransform.newTransform()
		// takes its place so that invert always gets an input.
		if(g2From == null)
			g2From = CoordTransform.newTransform();
		Transform inverseFrom = CoordTransform.invert(g2From);
		
		// The composite of this rotation and the inverse of the end rotation moves a copy of the
		// end position; the travel vector is the difference between the original position and the
		// moved one.
		Transform g2Position = CoordTransform.multiply(new Transform[]{rotation, inverseFrom});
		
		Point3fExt copyPosition = eEnd.getPosition();
		Point3fExt toPosition = new Point3fExt(copyPosition);
		g2Position.transform(toPosition);
		
		Vector3fExt travelVector = Geometry2.difference(copyPosition, toPosition);
		
		//Contains current rotation instructions
		AxisAngle4d rotationTravel = CoordTransform.rotationBetween(g2From, rotation);
		
		// Example: a turn of 4.712 rad, which is more than pi, becomes 1.571 rad about the negated
		// axis. This happens only when this pose's useShortestPath is set.
		if(useShortestPath && (Math.abs(rotationTravel.getAngle()) > Math.PI))
			invertAngle(rotationTravel);
		
		return new Pair(rotationTravel, travelVector);
	}
	
	//not the same as if eStart and eEnd are switched!
	public Pair<AxisAngle4d, Vector3fExt> computeReverseTravel(@NonNull PoseSnapshot eStart)
	{
		Transform g2From = eStart.getRotation();
		if(g2From == null)
			g2From = CoordTransform.newTransform();
		Transform inverseRotation = CoordTransform.invert(rotation);
		
		Transform g2Position = CoordTransform.multiply(new Transform[]{g2From, inverseRotation});
		
		Point3fExt copyPosition = this.getPosition();
		Point3fExt toPosition = new Point3fExt(copyPosition);
		g2Position.transform(toPosition);
		
		Vector3fExt travelVector = Geometry2.difference(copyPosition, toPosition);
		
		//Contains current rotation instructions
		AxisAngle4d rotationTravel = CoordTransform.rotationBetween(rotation, g2From);
		
		if(useShortestPath && (Math.abs(rotationTravel.getAngle()) > Math.PI))
			invertAngle(rotationTravel);
		
		return new Pair(rotationTravel, travelVector);
	}
	
	// Turns the other way round: negated axis, complementary angle.
	private void invertAngle(@NonNull AxisAngle4d angle)
	{
		// Example: an angle of 4.712 becomes 6.283 - 4.712 = 1.571, so the same end orientation is
		// reached by turning the other way.
		double otherTurnRads = 6.283185307179586 - angle.getAngle();
		angle.set(-angle.x, -angle.y, -angle.z, otherTurnRads);
	}
	
	public void computeStep(@NonNull PoseSnapshot end, boolean animated)
	{
		this.animated = animated;
		Pair<AxisAngle4d, Vector3fExt> travel = computeTravel(end);
		AxisAngle4d rotationTravel = travel.getKey();
		Vector3fExt travelVector = travel.getValue();
		
		if(animated)
			this.duration = (int)(1000.0 * Math.max(travelVector.length() / 1.0, (Geometry2.toDegrees(rotationTravel.angle) / 30.0)));
		// The axis is built as a double vector and then converted to the float vector stored in
		// pivot.
		Vector3dExt axisCopy = new Vector3dExt(rotationTravel.x, rotationTravel.y, rotationTravel.z);
		this.setPivot(new Vector3fExt(axisCopy));
		this.setScale(rotationTravel.getAngle());
		this.setTarget(travelVector);
	}
	
	//reversed trip back
	public void computeReverseStep(@NonNull PoseSnapshot start, boolean animated)
	{
		this.animated = animated;
		Pair<AxisAngle4d, Vector3fExt> travel = computeReverseTravel(start);
		AxisAngle4d rotationTravel = travel.getKey();
		Vector3fExt travelVector = travel.getValue();
		
		if(animated)
			this.duration = (int)(1000.0 * Math.max(travelVector.length() / 1.0, (Geometry2.toDegrees(rotationTravel.angle) / 30.0)));
		Vector3dExt axisCopy = new Vector3dExt(rotationTravel.x, rotationTravel.y, rotationTravel.z);
		this.setPivot(new Vector3fExt(axisCopy));
		this.setScale(rotationTravel.getAngle());
		this.setTarget(travelVector);
	}
	
	public void play(@NonNull ColumnView uctx, Point3fExt pivot, int duration)
	{
		// Two pivots and two durations are passed here: the arguments come from the caller, while
		// this.pivot holds the step's axis and this.duration holds the step's own time.
		uctx.drawJoint(duration, target, scale, this.pivot, pivot, this.duration, "");
	}
	
	/**
	 * Adds this step to the mission's path as its track number index: the turn by scale radians about the
	 * rotation axis through pivot, then the move target; the axis is kept as "x y z".
	 */
	public void render(@NonNull ItemShape shape, Point3fExt pivot, int index)
	{
		// A step that was never computed has a null axis or target; zero vectors take their place
		// so addTrack still gets values.
		Vector3fExt axis = this.pivot != null ? this.pivot : new Vector3fExt();
		Track track = shape.addTrack(index, target != null ? target : new Vector3fExt(), (float) scale,
				axis.x + " " + axis.y + " " + axis.z, this.duration, "");
		// The track position is set only when the caller gives a pivot point.
		if (pivot != null)
			track.getPosition().set(pivot.x, pivot.y, pivot.z);
		if (target != null)
			track.getDirection().set(target);
		// The angle can be negative, so only its magnitude is used as the length.
		track.setLength(Math.abs(scale));
		track.setDuration(this.duration);
	}
	
	  @Override
	  public boolean toJson(JsonObjectBuilder builder)
	  {
	      builder.add(STRINGS[6], hasTarget()).
	      		  add(STRINGS[5], hasPivot()).
	              add(STRINGS[10], isUseShortestPath()).
	              add(STRINGS[13], getDuration()).
	              add(STRINGS[15], isAnimated());
	      // The rotation rows are written only when hasTarget is set, and the position only when
	      // hasPivot is set.
	      if(hasTarget())
	    	  builder.add(STRINGS[3], String.join("\n", CoordTransform.toParams(TransformUtil.sandwichMatrix4f(getRotation()))));
	      if(hasPivot())
	    	  builder.add(STRINGS[7], toJsonArray(TransformUtil.copyTransformPoint3fE(getPosition())));
	      return false;
	  }
	  
	  public static JsonArray toJsonArray(Point3fExt v)
	  {
		JsonArrayBuilder abuild = Json.createArrayBuilder();
		// The order x, y, z is the same order that parseVector reads back.
		abuild.add(v.x).add(v.y).add(v.z);
		return abuild.build();
	  }
	  
	  @Override
	  public boolean fromJson(JsonObject obj)
	  {
		  // These keys are required: javax.json getBoolean and getInt throw when a key is absent,
		  // and any fields already assigned stay changed.
		  hasTarget= obj.getBoolean(STRINGS[12]);
		  hasPivot = obj.getBoolean(STRINGS[8]);
		  setUseShortestPath(obj.getBoolean(STRINGS[0]));
		  setDuration(obj.getInt(STRINGS[4]));
		  animated = obj.getBoolean(STRINGS[14]);
		  // The rotation and position keys are optional; when one is absent, the matching current
		  // value is kept.
		  if(obj.containsKey(STRINGS[2]))
		  {
			  Transform transform3d = CoordTransform.newTransform();
			  
			  String transformEntity = obj.getJsonString(STRINGS[2]).getString();
			  // Every line is parsed in order into the same transform3d, and the filled transform
			  // is then converted before it is stored.
			  for(String transformLine : transformEntity.split("\n"))
			  {
				  CoordTransform.parseRow(transformLine.split(STRINGS[9]), transform3d);
			  }
			  setRotation(TransformUtil.sandwichMatrix4fAlt(transform3d));
		  }
		  if(obj.containsKey(STRINGS[11]))
			  setPosition(TransformUtil.copyTransformPoint3fA(parseVector(obj.getJsonArray(STRINGS[11]))));
		  return false;
	  }
	  
	  public static Point3fExt parseVector(JsonArray arr)
	  {
		  // The array must hold exactly three numbers; each goes through BigDecimal to float, so
		  // extra precision is rounded away. Any other size throws IllegalArgumentException.
		  if(arr.size() == 3)
			  return new Point3fExt(arr.getJsonNumber(0).bigDecimalValue().floatValue(), arr.getJsonNumber(1).bigDecimalValue().floatValue(), arr.getJsonNumber(2).bigDecimalValue().floatValue());
		  throw new IllegalArgumentException(STRINGS[1]);
	  }
}
