package unnamed;

import geometry.Normal;

import annotations.NonNull;

import geometry.Point3dExt;

import geometry.Point3fExt;

import geometry.Vector3Ext;

import geometry.Transform;

import java.awt.Color;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.jogamp.java3d.Group;

public class DimensionOverlay
{
	private boolean firstEnabled = false;
	private boolean secondEnabled = false;
	private boolean thirdEnabled = false;
	public Point3dExt getOrigin() {
		return origin;
	}
	public void setOrigin(Point3dExt origin) {
		this.origin = origin;
	}
	private AbstractGizmo anchor = null;
	private Object userData = null;

	private ConfigMap entries = new ConfigMap();

	private boolean xAxisEnabled = false;
	private boolean yAxisEnabled = false;
	private boolean zAxisEnabled = false;
	private boolean flipped = false;

	private Point3dExt origin = null;

	public KeyAction label = null;
	/** The edit under way on the overlay, null when none. */
	public KeyAction editState = null;
	/** Whether the overlay is only previewed (its handles aren't drawn). */
	public boolean previewOnly = false;

    public int startIndex = 0;
	public int endIndex = 0;

	// Behavior flags
	public boolean drawArrows = false;
	public boolean drawExtension = false;
	public boolean drawGuides = false;
	public boolean drawEndMarks = false;
	public boolean drawText = false;

	public static final String firstAxisKey, secondAxisKey, thirdAxisKey;
	public static final String firstPairKey, pairKeyA, pairKeyB;

	public static final ConfigMap sharedEntries = new ConfigMap();

	private static final String[] strings;

	// Decodes the string table
	static {
		String[] decoded = new String[43];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char partLength = '\u0011';
		int pos = -1;
		int seed = 66;
		boolean lastPart = false;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 126;
						break;
					case 1:
						mask = 21;
						break;
					case 2:
						mask = 11;
						break;
					case 3:
						mask = 42;
						break;
					case 4:
						mask = 126;
						break;
					case 5:
						mask = 93;
						break;
					default:
						mask = 54;
						break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += partLength) < dataLength) {
				partLength = data.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			data = "";
			dataLength = "".length();
			partLength = '\u000b';
			pos = -1;
			seed = 54;
			lastPart = true;
		}
		strings = decoded;
		secondAxisKey = strings[22];
		firstPairKey = strings[34];
		firstAxisKey = strings[21];
		thirdAxisKey = strings[2];
		pairKeyB = strings[17];
		pairKeyA = strings[3];
	}

	// Mode
	public TransformMode mode = TransformMode.DEFAULT;

	private boolean highlighted = false;
	private boolean active = false;
	public boolean getActive(){
		return active;
	}
	private PredicateOverlay highlight;
	public void updateHighlight(boolean active, Projector3 start, Projector3 end)
    {
        if(this.active!= active)
        {
            AppContext3.getOverlays().remove(highlight);
        }

        this.active = active;
	    if(this.active && (highlight == null || AppContext3.getOverlays().getCurrent() != highlight))
	    {
	        String label = LocalizedString.format(strings[13], end.getLabel(), start.getLabel());
	        TextLabelOverlay po = new TextLabelOverlay(label, 100, 15);
	        po.setBackgroundColor(Color.red.darker());
	        highlight = po;
	        AppContext3.getOverlays().add(highlight);
		}
	}
    public boolean isTransforming(){
	    if(this.mode == null) return false;
        switch (mode)
        {
            case ROTATE:
            case TRANSLATE:
                return true;
            default:
                return false;
        }
    }
	public boolean getFlipped()
	{
		return flipped;
	}
	public void setFlipped(boolean flipped)
	{
		this.flipped = flipped;
	}
	public boolean getHighlighted() {
		return highlighted;
	}
	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}
	public boolean getFirstEnabled(){
		return firstEnabled;
	}
	public boolean getSecondEnabled(){
		return secondEnabled;
	}
	public boolean getThirdEnabled(){
		return thirdEnabled;
	}
	public boolean getXEnabled(){
		return xAxisEnabled;
	}
	public boolean getYEnabled(){
		return yAxisEnabled;
	}
	public boolean getZEnabled(){
		return zAxisEnabled;
	}

	public void setFirstEnabled(boolean value){
		firstEnabled = value;
	}
	public void setSecondEnabled(boolean value){
		secondEnabled = value;
	}
	public void setThirdEnabled(boolean value){
		thirdEnabled = value;
	}
	public void setXEnabled(boolean value){
		xAxisEnabled = value;
	}
	public void setYEnabled(boolean value){
		yAxisEnabled = value;
	}
	public void setZEnabled(boolean value){
		zAxisEnabled = value;
	}

	public AbstractGizmo getAnchor(){
		return anchor;
	}
	public void setAnchor(AbstractGizmo gizmo){
		anchor = gizmo;
	}
	public Object getUserData(){
		return userData;
	}
	public void setUserData(Object data){
		userData = data;
	}
	public ConfigMap getEntries(){
		return entries;
	}
	public ActiveModel getPanel()
	{
		return SelectionManager.getCurrentSelection();
	}

	private static DimensionOverlay instance;
	@NonNull
	public static DimensionOverlay getInstance(){
		if (instance==null) { instance = new DimensionOverlay(); }
		return instance;
	}
	public static TransformMode getMode(){
		return getInstance().mode;
	}

	public DimensionOverlay()
	{
		Log.Logs.debug(strings[18]);
	}
	
	public void reset()
	{
		firstEnabled = false;
		secondEnabled = false;
		thirdEnabled = false;
		anchor = null;
		userData = null;
		entries.clear();
		updateHighlight(false, null, null);
	}

	/**
	 * Draws a single linear dimension
	 */
	public void drawDimensionAt(Sketch sketch, int index, boolean reverse, Group group, Color color, Context context)
	{
		List pts = sketch.getList(strings[4], (Transform) null);
		int size = pts.size();
		if(index >= 0 && index < size)
		{
			if(!reverse)
			{
				if(index == 0 || index == size - 1)
				{
					Point3fExt start = (Point3fExt)pts.get(index);
					Vector3Ext dirOrVec = null;
					if(index == 0)
					{
						dirOrVec = sketch.getVector(strings[0], index, null);
					}
					else
					{
						int cnt = pts.size();
						int cutoff = Math.max(0, cnt - 2);
						dirOrVec = sketch.getVector(strings[0], cutoff, null);
					}
					String label = strings[33];
					drawPointToVector(group, start, dirOrVec, Palette.dimensionColor, label, context, true, true, "");
				}
			}
		}
	}

	public static void drawCachedDimensions(Group group, Context context, boolean includeLine, boolean includeMarks, String swatchKey, Color color, Transform t, Projector3 axisRef)
	{
        if(sharedEntries == null || sharedEntries.size() == 0) return;

		String label;

		Projector projector = SelectionManager.createBinding(axisRef);
		Normal x = projector.getAxisX();
		Normal y = projector.getAxisY();
		Normal z = projector.getAxisZ();
		if(t != null){
			x = new Normal(x);
			t.transform(x);
			y = new Normal(y);
			t.transform(y);
			z = new Normal(z);
			t.transform(z);
		}
		label = strings[12];
		for(int i=0;i<sharedEntries.size();i++)
        {
            String key = (String)sharedEntries.keyAt(i); label += key + strings[19];
            if(strings[10].equals(key) || strings[31].equals(key) || strings[41].equals(key))
            {
                    Point3fExt pt = (Point3fExt)sharedEntries.get(key);
                    if(pt == null) continue;
                    String axisLabel = strings[21].equals(key) ? strings[14] : strings[22].equals(key) ? strings[26] : strings[28];
                    Normal axis = strings[21].equals(key) ? x : strings[22].equals(key) ? y : z;
                    Point3fExt axisLocSwap = pt;
                    if(t != null)
                    {
                        axisLocSwap = new Point3fExt(pt);
                        t.transform(axisLocSwap);
                    }
                    drawPointToDirection(group, axisLocSwap, axis, color, axisLabel, context, includeLine, includeMarks, swatchKey);
            }
            else if(strings[24].equals(key) || strings[20].equals(key) || strings[36].equals(key))
            {
                    Point3fExt[] data = (Point3fExt[])sharedEntries.get(key);
                    if(data == null) continue;
                    String label1 = strings[3].equals(key) ? strings[15] : strings[34].equals(key) ? strings[15] : strings[33];
                    String label2 = strings[3].equals(key) ? strings[29] : strings[34].equals(key) ? strings[33] : strings[29];
                    Normal dim1 = strings[3].equals(key) ? x : strings[34].equals(key) ? x : y;
                    Normal dim2 = strings[3].equals(key) ? z : strings[34].equals(key) ? y : z;
                    Point3fExt ptA = data[0];
                    Point3fExt ptB = data[1];
                    if(t != null)
                    {
                        ptA = new Point3fExt(data[0]);
                        t.transform(ptA);
                        ptB = new Point3fExt(data[1]);
                        t.transform(ptB);
                    }
                    drawAngleDimensionRaw(group, ptA.x, ptA.y, ptA.z, ptB.x, ptB.y, ptB.z, dim1.x, dim1.y, dim1.z, dim2.x, dim2.y, dim2.z, color, label1, label2, context, includeLine, includeMarks, swatchKey);
            }
        }
	}

	// Draws a line through the point along the direction, extended far both ways
	public static void drawSegment(Group group, double x, double y, double z, double i, double j, double k, Color color, String label, Context context, boolean includeLine, boolean includeMarks, String swatchKey)
	{
		double dist = 1000.0;
		double sx = x - (dist * i);
		double sy = y - (dist * j);
		double sz = z - (dist * k);
		double ex = x + (dist * i);
		double ey = y + (dist * j);
		double ez = z + (dist * k);
		LineDrawer.drawLine(group, sx, sy, sz, ex, ey, ez, color, label, false, 0.0f, true, context, includeLine, includeMarks, swatchKey);
	}

	public static void drawAngleDimension(Group group, Point3fExt a, Point3fExt b, Normal i, Normal k, Color color, String iLabel, String kLabel, Context context, boolean includeLine, boolean includeMarks, String swatchKey)
	{
		if(a == null || b == null || i == null || k == null) return;

		drawPointToDirection(group, a, i, color, iLabel, context, includeLine, includeMarks, swatchKey);
		drawPointToDirection(group, a, k, color, kLabel, context, includeLine, includeMarks, swatchKey);

		//Project point b onto i and k
		Normal j = VectorMath.vectorBetween(a, b);

		float scale = (float)VectorMath.dot(j, i);
		float scale2 = (float)VectorMath.dot(j, k);
		Point3fExt ai = new Point3fExt(a.x + (scale * i.x), a.y + (scale * i.y), a.z + (scale * i.z));
		Point3fExt ak = new Point3fExt(a.x + (scale2 * k.x), a.y + (scale2 * k.y), a.z + (scale2 * k.z));
		double bx = b.x, by = b.y, bz = b.z;
		double aix = ai.x, aiy = ai.y, aiz = ai.z;
		String label = strings[39];
		LineDrawer.drawLine(group, bx, by, bz, aix, aiy, aiz, color, label, false, 0.0f, true, context, includeLine, includeMarks, swatchKey);
		double akx = ak.x, aky = ak.y, akz = ak.z;
		LineDrawer.drawLine(group, b.x, b.y, b.z, akx, aky, akz, color, label, false, 0.0f, true, context, includeLine, includeMarks, swatchKey);
		ArrayList pts = new ArrayList();
		pts.add(new Point3fExt(a));
		pts.add(ai);
		pts.add(b);
		pts.add(ak);
		LineDrawer.drawPolyline(group, pts, color, strings[32], false, true, context, includeLine, includeMarks, swatchKey);
	}

	public static void drawAngleDimensionRaw(Group group, double x, double y, double z, double i, double j, double k, double ix, double iy, double iz, double kx, double ky, double kz, Color color, String iLabel, String kLabel, Context context, boolean includeLine, boolean includeMarks, String swatchKey)
	{
		drawSegment(group, x, y, z, ix, iy, iz, color, iLabel, context, includeLine, includeMarks, swatchKey);
		drawSegment(group, x, y, z, kx, ky, kz, color, kLabel, context, includeLine, includeMarks, swatchKey);

		// Normalize IK
		double len;
		len = Math.sqrt((ix * ix) + (iy * iy) + (iz * iz));
		ix = ix / len;
		iy = iy / len;
		iz = iz / len;
		len = Math.sqrt((kx * kx) + (ky * ky) + (kz * kz));
		kx = kx / len;
		ky = ky / len;
		kz = kz / len;

		// Project the second point onto both directions
		double scale = VectorMath.dot((i - x), (j - y), (k - z), ix, iy, iz);
		double scale2 = VectorMath.dot((i - x), (j - y), (k - z), kx, ky, kz);
		ix = x + (scale * ix);
		iy = y + (scale * iy);
		iz = z + (scale * iz);
		kx = x + (scale2 * kx);
		ky = y + (scale2 * ky);
		kz = z + (scale2 * kz);

		String label = strings[16];
		LineDrawer.drawLine(group, i, j, k, ix, iy, iz, color, label, false, 0.0f, true, context, includeLine, includeMarks, swatchKey);
		label = strings[39];
		LineDrawer.drawLine(group, i, j, k, kx, ky, kz, color, label, false, 0.0f, true, context, includeLine, includeMarks, swatchKey);

		ArrayList pts = new ArrayList();
		pts.add(new Point3fExt((float)x, (float)y, (float)z));
		pts.add(new Point3fExt((float)ix, (float)iy, (float)iz));
		pts.add(new Point3fExt((float)i, (float)j, (float)k));
		pts.add(new Point3fExt((float)kx, (float)ky, (float)kz));
		label = strings[7];
		LineDrawer.drawPolyline(group, pts, color, label, false, true, context, includeLine, includeMarks, swatchKey);
	}

	public static void drawOriginToVector(Group group, Point3dExt a, Vector3Ext b, Color color, String label, ViewType view, Context context, boolean includeLine, boolean includeMarks, String swatchKey)
	{
		if(a == null || b == null) return;
		drawSegment(group, a.x, a.y, a.z, b.x, b.y, b.z, color, label, context, includeLine, includeMarks, swatchKey);
	}

	public static void drawPointToDirection(Group group, Point3fExt a, Normal b, Color color, String label, Context context, boolean includeLine, boolean includeMarks, String swatchKey)
	{
		if(a == null || b == null) return;
		drawSegment(group, a.x, a.y, a.z, b.x, b.y, b.z, color, label, context, includeLine, includeMarks, swatchKey);
	}

	public static void drawOriginToDirection(Group group, Point3dExt a, Normal b, Color color, String label, Context context, boolean includeLine, boolean includeMarks, String swatchKey)
	{
		if(a == null || b == null) return;
		drawSegment(group, a.x, a.y, a.z, b.x, b.y, b.z, color, label, context, includeLine, includeMarks, swatchKey);
	}

	public static void drawPointToVector(Group group, Point3fExt a, Vector3Ext b, Color color, String label, Context context, boolean includeLine, boolean includeMarks, String swatchKey)
	{
		if(a == null || b == null) return;
		drawSegment(group, a.x, a.y, a.z, b.x, b.y, b.z, color, label, context, includeLine, includeMarks, swatchKey);
	}

	public Point3dExt[] computeEndpoints(Point3fExt axisLoc, Point3fExt instLoc, Point3dExt position, Vector3Ext offset, Point3dExt geomShiftCenter,
                                  Projector3 activeViewProjection)
	{
		Vector3Ext offVec = new Vector3Ext(instLoc.x - axisLoc.x, instLoc.y - axisLoc.y, instLoc.z - axisLoc.z);

		Vector3Ext offDir = new Vector3Ext(offVec);
		if(offVec.lengthSquared() == 0) offDir = new Vector3Ext(1.0, 0.0, 0.0);
		else offDir.normalize();

		Point3dExt otherPt, originPt;

		Projector projector  = SelectionManager.createBinding(activeViewProjection);
		Normal x = projector.getAxisX();
		Normal y = projector.getAxisY();
		Normal z = projector.getAxisZ();
		Point3fExt instLocReflectOnPlanes = axisLoc;
		if(position != null)
		{
			originPt = VectorMath.projectPoint(position, axisLoc, offDir, false);
			if(VectorMath.difference(instLocReflectOnPlanes, originPt) != null)
			{
				boolean doFlipping2 = getFlipped(), doFlipping = !doFlipping2, doX = doFlipping && getXEnabled(), doY = doFlipping && getYEnabled(), doZ = doFlipping && getZEnabled();
				if(doX)
				{
					originPt = VectorMath.reflect(originPt, x, instLocReflectOnPlanes, x);
					sharedEntries.put(strings[21], new Point3fExt(instLocReflectOnPlanes));
				}
				else if(doY)
				{
					originPt = VectorMath.reflect(originPt, y, instLocReflectOnPlanes, y);
					sharedEntries.put(strings[22], new Point3fExt(instLocReflectOnPlanes));
				}
				else if(doZ)
				{
					originPt = VectorMath.reflect(originPt, z, instLocReflectOnPlanes, z);
					sharedEntries.put(strings[2], new Point3fExt(instLocReflectOnPlanes));
				}
			}
			otherPt = new Point3dExt(originPt.x + offVec.x, originPt.y + offVec.y, originPt.z + offVec.z);
		}
		else
		{
			otherPt = VectorMath.intersect(instLoc, offDir, geomShiftCenter, offset);
			originPt = VectorMath.offset(otherPt, offVec, -1.0);
		}

		Point3dExt[] endpoints = { otherPt, originPt };
		return endpoints;
	}

	@Deprecated
	public Point3dExt computeClosestPoint(Point3fExt axisPt, Point3fExt localAxis, Projector3 activeViewProjection)
	{
		return computeSnappedPoint(axisPt, localAxis, SelectionManager.createBinding(activeViewProjection), getXEnabled(), getYEnabled(), getZEnabled(), getFlipped());
	}

	public static Point3dExt computeSnappedPoint(Point3fExt axisPt, Point3fExt localAxis, Projector activeViewProjection, boolean xEnabled, boolean yEnabled, boolean zEnabled, boolean doFlipping)
	{
		double angleTolerance = 0.1;
		Point3fExt reflectedPt = axisPt;

		Normal x = activeViewProjection != null ? activeViewProjection.getAxisX() : VectorMath.unitX();
		Normal y = activeViewProjection != null ? activeViewProjection.getAxisY() : VectorMath.unitY();
		Normal z = activeViewProjection != null ? activeViewProjection.getAxisZ() : VectorMath.unitZ();

		Vector3Ext offDir = VectorMath.directionBetween(localAxis.x, localAxis.y, localAxis.z, axisPt.x, axisPt.y, axisPt.z);
		sharedEntries.clear();
		if(offDir != null) {
			boolean snapX = !doFlipping && xEnabled;
			boolean snapY = !doFlipping && yEnabled;
			boolean snapZ = !doFlipping && zEnabled;
			// Two enabled axes snap onto the plane they span
			boolean xyPlane = false;
			if(snapX && snapY) {
				xyPlane = true;
				snapX = false;
				snapY = false;
				snapZ = false;
			}
			boolean xzPlane = false;
			if(snapX && snapZ) {
				xzPlane = true;
				snapX = false;
				snapY = false;
				snapZ = false;
			}
			boolean yzPlane = false;
			if(snapY && snapZ)
			{
				yzPlane = true;
				snapX = false;
				snapY = false;
				snapZ = false;
			}
			double angleX = VectorMath.angleBetween(axisPt.x, axisPt.y, axisPt.z, localAxis.x, localAxis.y, localAxis.z, x.x, x.y, x.z);
			double angleY = VectorMath.angleBetween(axisPt.x, axisPt.y, axisPt.z, localAxis.x, localAxis.y, localAxis.z, y.x, y.y, y.z);
			double angleZ = VectorMath.angleBetween(axisPt.x, axisPt.y, axisPt.z, localAxis.x, localAxis.y, localAxis.z, z.x, z.y, z.z);
			if(snapX)
			{
				Point3dExt reflected = VectorMath.reflect(axisPt, x, localAxis, x);
				reflectedPt = reflected != null ? new Point3fExt(reflected) : null;
				sharedEntries.put(strings[21], localAxis);
			}
			else if(snapY)
			{
				Point3dExt reflected = VectorMath.reflect(axisPt, y, localAxis, y);
				reflectedPt = reflected != null ? new Point3fExt(reflected) : null;
				sharedEntries.put(strings[22], localAxis);
			}
			else if(snapZ)
			{
				Point3dExt reflected = VectorMath.reflect(axisPt, z, localAxis, z);
				reflectedPt = reflected != null ? new Point3fExt(reflected) : null;
				sharedEntries.put(strings[2], localAxis);
			}
			else if(xyPlane)
			{
				if(angleY < angleTolerance)
				{
					Point3dExt reflected = VectorMath.reflect(axisPt, y, localAxis, y);
					reflectedPt = reflected != null ? new Point3fExt(reflected) : null;
					sharedEntries.put(strings[22], localAxis);
				}
				else if(angleX < angleTolerance)
				{
					Point3dExt reflected = VectorMath.reflect(axisPt, x, localAxis, x);
					reflectedPt = reflected != null ? new Point3fExt(reflected) : null;
					sharedEntries.put(strings[21], localAxis);
				}
				else
				{
					reflectedPt = VectorMath.closestPointOnPlane(axisPt, localAxis, z, false);
					sharedEntries.put(strings[34], new Point3fExt[]{ localAxis, new Point3fExt(reflectedPt) });
				}
			}
			else if(xzPlane)
			{
				if(angleX < angleTolerance)
				{
					Point3dExt reflected = VectorMath.reflect(axisPt, x, localAxis, x);
					reflectedPt = reflected != null ? new Point3fExt(reflected) : null;
					sharedEntries.put(strings[21], localAxis);
				}
				else if(angleZ < angleTolerance)
				{
					Point3dExt reflected = VectorMath.reflect(axisPt, z, localAxis, z);
					reflectedPt = reflected != null ? new Point3fExt(reflected) : null;
					sharedEntries.put(strings[2], localAxis);
				}
				else
				{
					reflectedPt = VectorMath.closestPointOnPlane(axisPt, localAxis, y, false);
					sharedEntries.put(strings[3], new Point3fExt[]{ localAxis, new Point3fExt(reflectedPt) });
				}
			}
			else if(yzPlane)
			{
				if(angleY < angleTolerance)
				{
					Point3dExt reflected = VectorMath.reflect(axisPt, y, localAxis, y);
					reflectedPt = reflected != null ? new Point3fExt(reflected) : null;
					sharedEntries.put(strings[22], localAxis);
				}
				else if(angleZ < angleTolerance)
				{
					Point3dExt reflected = VectorMath.reflect(axisPt, z, localAxis, z);
					reflectedPt = reflected != null ? new Point3fExt(reflected) : null;
					sharedEntries.put(strings[2], localAxis);
				}
				else
				{
					reflectedPt = VectorMath.closestPointOnPlane(axisPt, localAxis, x, false);
					sharedEntries.put(strings[17], new Point3fExt[]{ localAxis, new Point3fExt(reflectedPt) });
				}
			}
		}
		return new Point3dExt(reflectedPt);
	}

	@Override
	public String toString()
	{
		StringBuilder buffer = new StringBuilder();
		for(Field field : DimensionOverlay.class.getDeclaredFields())
		{
			String print = describeField(field.getName());
			if(print == null) continue;
			buffer.append("\n");
			buffer.append(field.getName());
			buffer.append(strings[35]);
			buffer.append(print);
		}
		return buffer.toString();
	}

	private String describeField(String name)
	{
		if(name == null) return null;
		if(name.equals(strings[9])) return Boolean.toString(firstEnabled);
		if(name.equals(strings[30])) return Boolean.toString(secondEnabled);
		if(name.equals(strings[1])) return Boolean.toString(thirdEnabled);
		if(name.equals(strings[38])) return Boolean.toString(drawGuides);
		if(name.equals(strings[23])) return Boolean.toString(drawExtension);
		if(name.equals(strings[40])) return Boolean.toString(drawArrows);
		if(name.equals(strings[11])) return Boolean.toString(drawEndMarks);
		if(name.equals(strings[37])) return Boolean.toString(drawText);
		if(name.equals(strings[6])) return anchor != null ? anchor.toString() : strings[25];
		if(name.equals(strings[5])) return label != null ? label.toString() : strings[27];
		if(name.equals(strings[42])) return Integer.toString(endIndex);
		if(name.equals(strings[8])) return Integer.toString(startIndex);
		return null;
	}

	/** The entity new items made by picks on the overlay are made from; null when picks make none. */
	private Entity2 template = null;

	public Entity2 getTemplate() {
		return template;
	}

	public void setTemplate(Entity2 template) {
		this.template = template;
	}
}
