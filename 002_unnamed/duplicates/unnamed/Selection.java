/*
 * Tracks one interactive measurement. start copies an item's bounds and transformer and the
 * editor's angle into fields, then marks the measurement active. Callers fill pointA, vectorA,
 * vectorB and thickness, and draw paints an arc, a line and value labels from them, mapped through
 * the plane held in the RenderOptions. reset returns every field to its initial value so start can
 * succeed again. A shared instance comes from getInstance, and drawAngle is a standalone helper
 * that draws the angle between two directions from a common point.
 */
package unnamed;

import annotations.Nullable2;

import geometry.Color3f2;
import geometry.Matrix4dExt;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Vector3dExt;

import java.awt.Color;
import java.awt.Graphics2D;

public class Selection {

	/**
	 * Seven strings restored in the static block. draw compares styleName against them to choose a
	 * colour step, and one entry is passed as a formatting argument for vector components.
	 */
	private static final String[] KEYS;

	static {
		String[] strings = new String[7];
		// The count returned by the first unpack is the start index for the second call, so the
		// two pools fill one array back to back.
		int count = unpack("", 6, 41, strings, 0);
		unpack("", 6, 27, strings, count);
		KEYS = strings;
	}

	/**
	 * These constants are aliases of shared Composites colours, and several names share one value:
	 * labelFont, tickFont and hoverFont are all redVec.
	 */
	public static final Color3f2 labelFont = Composites.redVec;
	public static final Color3f2 valueFont = Composites.blueVec;
	public static final Color3f2 titleFont = Composites.greenVec;
	public static final Color3f2 tickFont = Composites.redVec;
	public static final Color3f2 noteFont = Composites.greenVec;
	public static final Color3f2 captionFont = Composites.blueVec;
	public static final Color lineColor = Composites.redColor;
	public static final Color fillColor = Composites.blueColor;
	public static final Color accentColor = Composites.greenColor;
	public static final Color3f2 hoverFont = Composites.redVec;
	public static final Color3f2 selectedFont = Composites.greenVec;
	public static final Color3f2 disabledFont = Composites.blueVec;
	public static final Color textColor = Composites.redColor;
	public static final Color highlightColor = Composites.greenColor;
	public static final Color shadowColor = Composites.blueColor;
	public static Editor primaryStyle = new AxisGizmo();
	public static Editor secondaryStyle = new AxisHandles();

	private Bounds2 source = null;
	public Bounds2 getSource() {
		return source;
	}
	/**
	 * Stores a new Bounds2 built from the argument rather than the argument itself.
	 */
	public void setSource(Bounds2 bounds) {
		source = new Bounds2(bounds);	
	}
	public Transformer2 transform = null;
	public float angleValue;
	public Object styleName = null;

	/**
	 * Starts non-null, but setOptions may store null, so every use below checks for null first.
	 */
	@Nullable2
	private RenderOptions options = new RenderOptions();
	public RenderOptions getOptions() {
		return options;
	}

	public boolean active = false;
	public Element2 mode = Element2.DEFAULT;	
	public Point3dExt pointA = null;
	public Point3dExt pointB = null;
	public Vector3dExt vectorA = null;
	public Vector3dExt vectorB = null;
	public double thickness;

	public Matrix4dExt getPlane() {
		return options != null ? options.getPlane() : null;
	}

	/**
	 * Does nothing when options is null, and getPlane then returns null.
	 */
	public void setPlane(Matrix4dExt plane) {
		if (options != null) {
			options.setPlane(plane);
		}
	}

	/**
	 * Shared instance handed out by getInstance. The constructor stays public, so other instances
	 * can still be created.
	 */
	private static final Selection INSTANCE = new Selection();

	public static Selection getInstance() {
		return INSTANCE;
	}

	/**
	 * Also installs a fresh RenderOptions, so options is non-null again even after
	 * setOptions(null).
	 */
	public void reset() {
		this.source = null;
		this.transform = null;		
		this.angleValue = 0;
		this.styleName = null;
		this.options = new RenderOptions();
		this.active = false;
		this.mode = Element2.DEFAULT;
		this.pointA = null;
		this.pointB = null;
		this.vectorA = null;
		this.vectorB = null;
		this.thickness = 0;
	}

	/**
	 * Returns false without changes if a measurement is already active or item is null. Otherwise
	 * it seeds mode, source and options from the item and sets active before looking at editor.
	 * With a null editor it returns false but stays active, so later calls fail until reset runs.
	 */
	public boolean start(Element2 newMode, Editor editor, Item item, Cell cell) {		
		if (active || item == null) {
			return false;
		}
		mode = newMode;
		// Copy of the item's current state.

		this.setSource(item.getBounds());

		if (this.options != null) {
			this.options.setMode(newMode);
			this.options.setContext(cell);
			this.options.setPlane(null);
		}
		this.active = true;

		if (editor == null) {
			return false;
		}

		// The editor's bounds replace the item's bounds set above. cell must be non-null from here
		// on, because cell.content is read.
		this.setSource(editor.getBounds());
		this.angleValue = editor.computeAngle(cell.content != null ? cell.content.getState() : null);
		this.transform = item.getTransformer();

		pointA = null;
		pointB = null;
		vectorA = null;
		vectorB = null;
		thickness = 0;

		return true;
	}

	public void setOptions(RenderOptions options) {
		this.options = options;		
	}

	public void draw(RenderContext context, Graphics2D g) {
		String[] flags = Element2.flags();

		Matrix4dExt plane = options != null ? options.getPlane() : null;
		if (plane == null || this.source == null) {
			return;
		}

		// A non-null styleName is cast to String. The colour stays WHITE unless a key matches.
		String s = styleName != null  ? (String) styleName : "";

		Color color = Color.WHITE;

		int step;
		if (s.equals(KEYS[5])) {
			step = 1;
		} else if (s.equals(KEYS[6])) {
			step = 2;
		} else if (s.equals(KEYS[0])) {
			step = 3;
		} else if (s.equals(KEYS[3])) {
			step = 4;
		} else if (s.equals(KEYS[4])) {
			// This key ends in accentColor either way. With flags it becomes step 1 and falls
			// through to case 5, and without flags step 0 keeps the accent already set.
			step = 5;
		} else if (s.equals(KEYS[1])) {
			color = accentColor;
			step = flags != null ? 1 : 0;
		} else {
			step = 0;
		}

		// Each step falls through to the next one unless the flags are missing.
		switch (step) {
		// With flags present, steps 1 to 4 all fall through to case 5, so the colour ends as
		// accentColor. With flags null each case stops at its own break: step 1 gives fillColor, 2
		// and 3 give lineColor, 4 gives fillColor and 5 gives accentColor.
		case 1:
			color = fillColor;
			if (flags == null) break;
		case 2:
			color = lineColor;
			if (flags == null) break;
		case 3:
			color = lineColor;
			if (flags == null) break;
		case 4:
			color = fillColor;
			if (flags == null) break;
		case 5:
			color = accentColor;
			break;
		default:
			break;
		}

		Point3fExt xfPoint = this.source.getPoint();		

		// Drawing needs a plane, a source and pointA. Without any of them nothing is painted.
		if (this.pointA == null) {
			return;
		}

		Point3dExt p0a = new Point3dExt(xfPoint);
		Point3dExt p1a = new Point3dExt(this.pointA);
		// p2a is built from p1a and then passed to plane.transform, making it the plane-mapped
		// counterpart of pointA. p1a_ is the midpoint of the pair, where the labels are placed.
		Point3dExt p2a = new Point3dExt(p1a);

		plane.transform(p2a);

		Point3dExt p0 = Transformer2.transform(p0a, this.transform);
		Point3dExt p1 = Transformer2.transform(p1a, this.transform);
		Point3dExt p2 = Transformer2.transform(p2a, this.transform);
		Point3dExt p1a_ = Transformer2.transform(new Point3dExt(VectorMath.midpoint(p1a, p2a)), this.transform);

		// The arc uses the magnitude of thickness, while its label shows the signed value to two
		// decimals. When flags are null the method stops here, so the vector line is skipped.
		if (this.vectorB != null) {

			Geometry2.drawArc(p0, p1, p2, (float) Math.abs(this.thickness), 
					color, context, g);	    
			String valueText = CollectionUtil.formatNumber(this.thickness, 2);
			Geometry2.drawLabel(p1a_, valueText, true, true, 
					Composites.darkGrayColor, Composites.lightGrayColor, 
					0, 0, 5, null, context, g, true);
			if (flags == null) {
				return;
			}
		}

		// The vector's components are converted through source before they are formatted, then
		// shown beside a white line from p1 to p2.
		if (this.vectorA != null) {
			String valueText = CollectionUtil.formatComponents(
					this.source.convertX(this.vectorA.x, this.vectorA.y, this.vectorA.z),
					this.source.convertY(this.vectorA.x, this.vectorA.y, this.vectorA.z),
					this.source.convertZ(this.vectorA.x, this.vectorA.y, this.vectorA.z),
					KEYS[2], Dimension2.LENGTH.getUnit());
			Geometry2.drawLine(p1.x, p1.y, p1.z, p2.x, p2.y, p2.z, false, true, 0, true, true,
					Composites.whiteColor, Composites.whiteColor, null, null, 
					null, null, context, g);
			Geometry2.drawLabel(p1a_, valueText, true, true, 
					Composites.darkGrayColor, Composites.lightGrayColor, 
					0, 0, 5, null, context, g, true);
		}
	}

	/**
	 * Returns silently if any point is null or either direction cannot be formed. The arc runs
	 * between the two points at distance length along each direction, and the label sits at their
	 * midpoint.
	 */
	public static void drawAngle(Point3dExt p0, Point3dExt px, Point3dExt py,
			double length, Color color, Transformer2 model,
			RenderContext context, Graphics2D g) {

		if (p0 == null || px == null || py == null) {
			return;
		}

		Vector3dExt vX = VectorMath.direction(p0, px);
		
		if (vX == null) { return; }
		Vector3dExt vY = VectorMath.direction(p0, py);
		if (vY == null) { return; }

		double valueAngle = VectorAngles.angleBetween(vX, vY);

		Point3dExt a0 = VectorMath.offset(p0, vX, length);
		Point3dExt a1 = VectorMath.offset(p0, vY, length);

		Geometry2.drawArc(Transformer2.transformPoint(p0.x, p0.y, p0.z, model), 
				Transformer2.transformPoint(a0.x, a0.y, a0.z, model), 
				Transformer2.transformPoint(a1.x, a1.y, a1.z, model),
				(float) Math.abs(valueAngle), color, context, g);

		String text = CollectionUtil.formatNumber(valueAngle, 2);
		Point3dExt a3 = VectorMath.midpoint(a0, a1);

		Geometry2.drawLabel(Transformer2.transformPoint(a3.x, a3.y, a3.z, model), 
				text, true, true, 
				Composites.darkGrayColor, Composites.lightGrayColor, 
				0, 0, 5, null,
				context, g, true);

	}

	/**
	 * Reads the deprecated feature field directly, returning null when no options are set.
	 */
	@Nullable2
	public PropertyMap getFeature() {
		if (getOptions() == null) {
			return null;
		} else {
			return getOptions().feature;
		}
	}

	// Restores the encoded string constants of one pool; returns the new count.
	private static int unpack(String pool, int firstLength, int key, String[] out, int count) {
		int length = pool.length();
		int segmentLength = firstLength;
		int position = -1;
		// position begins at -1 so the first increment lands on 0. After each segment, the
		// character at position gives the next segment's length, and the next increment skips that
		// length character.
		while (true) {
			position++;
			out[count++] = decode(pool.substring(position, position + segmentLength), key);
			position += segmentLength;
			if (position >= length) {
				return count;
			}
			segmentLength = pool.charAt(position);
		}
	}

	private static String decode(String text, int key) {
		char[] chars = text.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 29;
				break;
			case 1:
				mask = 110;
				break;
			case 2:
				mask = 107;
				break;
			case 3:
				mask = 47;
				break;
			case 4:
				mask = 114;
				break;
			case 5:
				mask = 18;
				break;
			default:
				mask = 44;
				break;
			}
			// Each character is XORed with key combined with a mask that repeats every seven
			// positions. Applying the same step again gives back the input, and the result is
			// interned.
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
}
