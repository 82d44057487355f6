/*
 * Keeps a 3D cursor point that moves relative to a target context and builds a scene-graph marker
 * for it. A dispatcher supplies the settings for the marker's look. The cursor can be set directly
 * through a projector, picked by casting a mouse ray from the target onto a horizontal plane, or
 * pushed along the line from the target. Each successful move updates the single cursor point in
 * place and then dispatches PROPAGATE_CURSOR3D_CHANGE. Every method that moves the cursor relative
 * to the target needs a target set first.
 */
package unnamed;

import geometry.Color3f2;
import geometry.Point2;
import geometry.Point3dExt;
import geometry.Vector3Ext;

import java.awt.Color;
import java.util.ArrayList;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.LineAttributes;
import org.jogamp.java3d.Material;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.TransparencyAttributes;
import org.jogamp.java3d.utils.geometry.Sphere;

public class Cursor3D {
	/**
	 * Default colours for the sphere and the helper line. loadSettings replaces both when the
	 * instance is built.
	 */
	private Color3f2 sphereColor = new Color3f2(1f,243f/255f,155f/255f);
	private Color3f2 lineColor = new Color3f2(0,1,0);

	public void setLineColor(Color color) {
		if (color!=null) lineColor.set(color.getRed(), color.getGreen(), color.getBlue());
	}

	/**
	 * Fallback values for the sphere material, its transparency and radius, and the line width.
	 * loadSettings passes them as defaults when reading the settings.
	 */
	private double shininess = 64;
	private double transparency = 0.6f;
	private double sphereRadius = 0.02f;
	private double lineWidth = 2;

	/**
	 * Holds the setting keys read by loadSettings and the texts logged by pickCursor. The static
	 * block fills it once.
	 */
	private static final String[] STRINGS;

	static {
		String[] decoded = new String[15];
		int count = decode("", '\u0016', 72, decoded, 0);
		decode("", '\u0010', 84, decoded, count);
		STRINGS = decoded;
	}

	/**
	 * Decodes the length-prefixed chunks of an encoded string into out, starting at index count.
	 * @return the index after the last decoded entry
	 */
	private static int decode(String encoded, int firstLength, int key, String[] out, int count) {
		int[] mix = {107, 40, 54, 88, 16, 21, 63};
		int length = firstLength;
		int offset = 0;
		while (true) {
			char[] chars = encoded.substring(offset, offset + length).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				chars[j] ^= key ^ mix[j % 7];
			}
			out[count++] = new String(chars).intern();
			offset += length;
			if (offset >= encoded.length()) return count;
			// After the first chunk, one char before each chunk gives that chunk's length.
			// Decoding stops once the offset reaches the end of the input.
			length = encoded.charAt(offset++);
		}
	}
	
	/**
	 * Created once in the constructor and after that only changed through set. A reference from
	 * getCursor therefore sees every later move.
	 */
	private Point3dExt cursor;
	public Point3dExt getCursor() {
		return cursor;
	}
	
	/**
	 * @return the distance of the cursor to the target
	 */
	public double distanceToTarget() {
		// Needs a target, because target is dereferenced without a null check.
		return VectorMath.distance((Point2)cursor, (Point2)target.getSource().getPoint(null));
	}
	
	private AppContext3 dispatcher;
	private AppContext target = null;
	public AppContext getTarget() {
		return target;
	}

	protected ArrayList<Context> points = new ArrayList<>();

	/**
	 * The cursor starts at (0, 0, -1). Settings are read right away, so the dispatcher must
	 * already return a settings map.
	 */
	public Cursor3D(AppContext3 dispatcher)
	{
		cursor = new Point3dExt(0, 0, -1);
		this.dispatcher = dispatcher;
		loadSettings(this.dispatcher.getSettings());
		if (Diagnostics.getInstances()==null) CursorHolder.setLastCursorName("");
	}
	
	/**
	 * Each numeric value keeps its current field value as the default when the map has no entry
	 * for it.
	 */
	private void loadSettings(ConfigMap configMap) {
		sphereColor = configMap.getObject(STRINGS[5], Color3f2.class);
		lineColor = configMap.getObject(STRINGS[2], Color3f2.class);
		shininess = configMap.getDouble(STRINGS[3], shininess);
		transparency = configMap.getDouble(STRINGS[8], transparency);
		sphereRadius = configMap.getDouble(STRINGS[6], sphereRadius);
		lineWidth = configMap.getDouble(STRINGS[0], lineWidth);
	}

	public void setTarget(AppContext target)
	{
		// Repeating the same target, passing null, or passing a target without a source leaves the
		// current target in place. So this method can never clear the target.
		if(this.target == target) return;
		if (target == null || target.getSource() == null) return;
		this.target = target;
	}

	public void setCursor(Point3dExt pos, Projector3 onto)
	{
		if (pos == null) return;
		setCursorAt(pos.x, pos.y, pos.z, onto);
	}
	
	/**
	 * The unprojected point is copied into the existing cursor object before listeners are told of
	 * the change.
	 */
	public void setCursorAt(double x, double y, double z, Projector3 onto) {
		Point3dExt coords = Projector3.unproject(x, y, z, onto);
		cursor.set(coords);
		dispatcher.dispatch(ActionTypes.PROPAGATE_CURSOR3D_CHANGE, null);
	}

	public void pickCursor(Vector3Ext mouseNDC, Projector3 onto) {
		String flag = CursorHolder.getLastCursorName();
		// Without a target, or a target without a source, picking does nothing and dispatches no
		// event.
		if (target == null) return;
		if (target.getSource() == null) return;
		Vector3Ext direction = null;
		try
		{
			// The NDC mouse vector is copied before unprojecting, so the caller's vector is not
			// changed by this step.
			direction = new Vector3Ext(mouseNDC);
			direction = Projector3.unproject(direction, onto);
			direction.normalize();
			Point3dExt targetCenter = target.getSource().getPoint(null);
			// intersect the picking ray with the horizontal plane at the cursor's height
			Point3dExt point = VectorMath.intersect(new Point3dExt(0,cursor.y,0), new Vector3Ext(0,1,0), targetCenter, direction);
			// When VectorMath.intersect returns null, the cursor stays where it was and no change
			// is dispatched.
			if(point != null) {
				cursor.set(point);
				dispatcher.dispatch(ActionTypes.PROPAGATE_CURSOR3D_CHANGE, null);
			}
		} catch(Exception npe) {
			
			Log.Logs.debug(Log.stackTrace(npe));
			Log.Logs.debug(STRINGS[7]);
			Log.Logs.debug(STRINGS[14] + mouseNDC);
			Log.Logs.debug(direction == null ? STRINGS[1] : STRINGS[11] + direction);
			Log.Logs.debug(cursor == null ? STRINGS[13] : STRINGS[10] + cursor);
			boolean logPoint = true;
			if (target.getSource() == null) {
				Log.Logs.debug(STRINGS[12]);
				logPoint = flag != null;
			}
			if (logPoint && target.getSource().getPoint(null) == null) {
				Log.Logs.debug(STRINGS[9]);
				logPoint = flag != null;
			}
			if (logPoint)
				Log.Logs.debug(STRINGS[4] + target.getSource().getPoint(null));
			if(npe.getMessage() != null)
				Log.Logs.error(npe.getMessage());
		}
	}

	/** 
	 * @param pAmount how far the cursor moves away from the target (negative values move it closer)
	 */
	public void extendCursor(double pAmount) {
		if (target == null) return;
		// The cursor keeps its direction from the target and only its distance changes. For
		// example, a distance of 3 with pAmount -1 puts the cursor 2 units from the target along
		// the same line. A result below zero places it on the opposite side.
		Point3dExt targetCenter = target.getSource().getPoint(null);
		//Set the new cursor depth
		double distance = VectorMath.distance((Point2)cursor, (Point2)targetCenter) + pAmount;
		// Set the new cursor position
		Vector3Ext direction = new Vector3Ext(cursor.x-targetCenter.x,cursor.y-targetCenter.y,cursor.z-targetCenter.z);
		direction.normalize();
		cursor.set(
				targetCenter.x + distance*direction.x,
				targetCenter.y + distance*direction.y,
				targetCenter.z + distance*direction.z);
		dispatcher.dispatch(ActionTypes.PROPAGATE_CURSOR3D_CHANGE, null);
	}

	public void setCursorDistance(double pDistance) {
		if (target == null) return;
		// Unlike extendCursor, pDistance is absolute. A cursor 5 units out with pDistance 2 ends
		// up 2 units from the target along the same direction.
		Point3dExt targetCenter = target.getSource().getPoint(null);
		//Set the new cursor position
		Vector3Ext direction = new Vector3Ext(cursor.x-targetCenter.x,cursor.y-targetCenter.y,cursor.z-targetCenter.z);
		direction.normalize();
		cursor.set(
				targetCenter.x + pDistance*direction.x,
				targetCenter.y + pDistance*direction.y,
				targetCenter.z + pDistance*direction.z);
		dispatcher.dispatch(ActionTypes.PROPAGATE_CURSOR3D_CHANGE, null);
	}

	public void updateCursor(Point3dExt raySource, Projector3 raySourceProjection, Vector3Ext mouseNDC, Projector3 mouseNDCProjection,
			boolean isCtrlDown, boolean interactionMode) {
		String flag = CursorHolder.getLastCursorName();
		//Ctrl pick mode
		if (isCtrlDown && interactionMode) {
			setCursor(raySource, raySourceProjection);
			if (flag == null) return;
		}
		pickCursor(mouseNDC, mouseNDCProjection);
	}


	/**
	 * Converts the AWT colour and delegates to the Color3f2 overload.
	 */
	public BranchGroup buildMarker(java.awt.Color color, Point3dExt cursor, Point3dExt targetCenter) {
		return buildMarker(new Color3f2(color), cursor, targetCenter);
	}
	
	/** 
	 * @return the cursor scenegraph
	 */
	public BranchGroup buildMarker(Color3f2 color, Point3dExt cursor, Point3dExt targetCenter) {
		// Builds a branch with two parts: a translucent sphere placed at targetCenter, and a line
		// from targetCenter to cursor drawn in the given colour. Both use the sizes and material
		// read from the settings.
		BranchGroup sele = new BranchGroup();
		Appearance sappearance = null;
		// Marked non-pickable, so the marker itself is not hit when the scene is picked.
		sele.setPickable(false);

		Transform3D transform = new Transform3D();
		Vector3Ext translation = new Vector3Ext(targetCenter);
		transform.setTranslation(translation);
		TransformGroup cursorball = new TransformGroup(transform);
		// Allows the sphere's transform to be rewritten after the branch is live.
		cursorball.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		sappearance = new Appearance();
		Material mat = new Material();
		mat.setAmbientColor(sphereColor);
		mat.setEmissiveColor(0,0,0);
		mat.setDiffuseColor(sphereColor);
		mat.setSpecularColor(sphereColor);
		mat.setShininess((float)shininess);
		sappearance.setMaterial(mat);
		TransparencyAttributes trans = new TransparencyAttributes();
		trans.setTransparencyMode(TransparencyAttributes.BLENDED);
		trans.setTransparency((float)transparency);
		sappearance.setTransparencyAttributes(trans);
		cursorball.addChild(new Sphere((float)sphereRadius, Sphere.GENERATE_NORMALS, 20, sappearance));
		sele.addChild(cursorball);

		ArrayList<Point3dExt> list = new ArrayList<Point3dExt>();
		list.add(targetCenter);
		list.add(cursor);
		Appearance apph = new Appearance();
		LineAttributes displayAxes = new LineAttributes((float)lineWidth, LineAttributes.PATTERN_SOLID, true);
		apph.setLineAttributes(displayAxes);
		// The line reuses the sphere's transparency attributes, so both parts blend at the same
		// transparency.
		apph.setTransparencyAttributes(trans);
		BranchGroup helpermesh = ArcFactory.createArc(list, false, color, (float)sphereRadius, apph, false);
		sele.addChild(helpermesh);
		if (CursorHolder.getLastCursorName()!=null) Diagnostics.setup(new String[5]);
		return sele;
	}

	


}
