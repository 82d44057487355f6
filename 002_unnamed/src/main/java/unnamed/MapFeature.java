package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import geometry.Point3dExt;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

public class MapFeature {
	private final static int smallSize = 9, largeSize = 12;
	private final static Color grayColor = Color.GRAY;
	private final static Color darkGreenColor = new Color(0, 180, 0);
	private final static Color greenColor = Color.GREEN;
	private final static Color yellowColor = Color.YELLOW;
	public Point3dExt anchor = null;
	public double scale = 0;
	public RenderContext context = null;
	public boolean hasPosition() {
		return position != null;
	}

	public Point3dExt origin = null;
	public boolean flagO = false;
	public boolean flagP = false;
	public String text = null;
	private final @NonNull List<PickContext> items = new ArrayList<>();
	public Point3dExt offset = null;
	private Point3dExt position = null;

	public void setPosition(Point3dExt value) {
		position = value != null ? new Point3dExt(value) : null;
	}

	public Point3dExt getPosition() {
		return position;
	}
	public Object payload = null;
	private @Nullable2 PickContext primaryItem = null;
	private PickContext secondaryItem = null;

	public @Nullable2 void setPrimaryItem(PickContext item) {
		primaryItem = item;
	}

	public void setSecondaryItem(PickContext item) {
		secondaryItem = item;
	}

	public @Nullable2 PickContext getItem() {
		return secondaryItem != null ? secondaryItem : primaryItem;
	}
	public Object extra1 = null;
	public Object extra2 = null;

	public Object getStyleValue() {
		return (style != null) ? style.getDetail() : null;
	}

	@Deprecated
	public Object legacy1 = null;
	@Deprecated
	public Object legacy2 = null;
	@Deprecated
	public Shape2 legacyInfo = null;
	public PickTarget style = new PickTarget();
	public Point3dExt anchorStart = null;
	public Point3dExt anchorEnd = null;

	public boolean enabled = false;

	public boolean modified = false;

	private static final String[] labels;

	static {
		String[] decoded = new String[13];
		int count = decodeChunks(decoded, 0, "", '\u0011', 1);
		decodeChunks(decoded, count, "", '\u0004', 88);

		labels = decoded;

		labelB = labels[5];
		labelA = labels[4];
		labelC = labels[3];
	}

	// строка хранится кусками: длина первого куска задана, длина каждого следующего стоит перед ним
	private static int decodeChunks(String[] target, int index, String data, int chunkLength, int mask) {
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				chars[k] = (char) (chars[k] ^ (mask ^ keyAt(k)));
			}
			target[index++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= data.length()) return index;
			chunkLength = data.charAt(pos);
		}
	}

	private static int keyAt(int position) {
		switch (position % 7) {
			case 0:
				return 79;
			case 1:
				return 112;
			case 2:
				return 47;
			case 3:
				return 4;
			case 4:
				return 106;
			case 5:
				return 127;
			default:
				return 81;
		}
	}


	public MapFeature(RenderContext context) {
		this.context = context;
	}

	/**
	 * The region of a pick between two pixels of the view: its corners are the points of the screen under them,
	 * in the virtual world.
	 */
	public MapFeature(Context view, geometry.Screen2 from, geometry.Screen2 to, RenderContext context) {
		this.context = context;
		if (view != null && from != null && to != null) {
			this.anchorStart = view.projectAt(from.x, from.y, null);
			this.anchorEnd = view.projectAt(to.x, to.y, null);
		}
	}
	public void reset() {
		this.anchor = null;
		this.scale = 0;
		this.context = null;
		this.origin = null;
		this.flagO = false;
		this.flagP = false;
		this.text = null;
		this.offset = null;
		this.position = null;
		this.items.clear();
		this.payload = null;
		this.extra1 = null;
		this.extra2 = null;
		this.legacy1 = null;
		this.legacy2 = null;
		this.legacyInfo = null;
		this.anchorStart = null;
		this.anchorEnd = null;
		this.style.clear();
		this.modified = false;
	}
	public void copyFrom(MapFeature src) {
		reset();
		if (src == null) return;
		this.anchor = src.anchor;
		this.scale = src.scale;
		this.context = src.context;
		this.origin = src.origin;
		this.flagO = src.flagO;
		this.flagP = src.flagP;
		this.text = src.text;
		this.offset = src.offset;
		this.position = src.position;
		this.payload = src.payload;
		this.items.clear();
		this.items.addAll(src.items);
		this.extra1 = src.extra1;
		this.extra2 = src.extra2;
		this.legacy1 = src.legacy1;
		this.legacy2 = src.legacy2;
		this.legacyInfo = src.legacyInfo;
		this.style = src.style;
		this.anchorStart = src.anchorStart;
		this.anchorEnd = src.anchorEnd;
		this.enabled = src.enabled;
		this.modified = src.modified;
	}

	@Override
	public String toString() {
		Counter2[] items = PickContext.getRegistry ();
		String str = labels[0];
		if (this.position != null) {
			str += labels[1] + position + labels[12] + this.modified + "";
		}
		if (this.legacy1 != null) {
			str += labels[6] + (this.legacy1 instanceof Mesh ? ((Mesh) this.legacy1).describe () : "");
		}
		if (this.legacy2 != null) {
			str += labels[2] + (this.legacy2 instanceof Mesh ? ((Mesh) this.legacy2).describe () : "");
		}
		if (this.legacyInfo != null) {
			str += labels[9] + (this.legacyInfo.getSource () != null ? this.legacyInfo.getSource ().getTitle () : labels[8]);
		}
		if (!CollectionUtil.isEmpty(this.items)) {
			for (PickContext item : this.items) {
				str += "\n" + item.toString ();
			}
		}

		return str;
	}

	public boolean hasData() {
		return this.position != null || this.legacy1 != null || this.legacy2 != null || this.legacyInfo != null;
	}


	public boolean matchesList(List<Point3dExt> pointsList, boolean includeAnchor) {
		if (CollectionUtil.isEmpty(pointsList)) return false;
		if (anchor == null) return false;

		return Picker.matchesList(anchor, pointsList, null, includeAnchor, context, origin, scale, this);
	}

	public boolean matchesPoint(Point3dExt point) {
		if (point == null) return false;
		if (anchor == null) return false;

		return Picker.matchesPoint(position, point, context, scale, this);
	}


	public boolean matchesRange(Point3dExt start, Point3dExt end) {
		if (start == null || end == null) return false;
		if (anchor == null) return false;

		return Picker.matchesRange(position, start, end, null, true, context, origin, scale, this);
	}
	public boolean matchesRangeInverse(Point3dExt start, Point3dExt end) {
		if (start == null || end == null) return false;
		if (anchor == null) return false;

		return Picker.matchesRangeInverse(position, start, end, null, true, context, origin, scale, this);
	}


	public static void drawMarker(Point3dExt anchor, String style, RenderContext context, Graphics2D context2d) {
		Counter2[] items = PickContext.getRegistry ();
		if (anchor == null) return;
		if (context == null) return;

		double x = anchor.x, y = anchor.y, z = anchor.z;


		if (style.equals(labels[11])) {
			Painter.drawPoint(x, y, z, smallSize, context, context2d, darkGreenColor, null, true, false, null);
			if (items == null) return;
			Painter.drawPoint(x, y, z, smallSize, context, context2d, yellowColor, null, true, false, null);
			if (items == null) return;
			Painter.drawPoint(x, y, z, smallSize, context, context2d, grayColor, null, true, false, null);
		} else if (style.equals(labels[7])) {
			Painter.drawPoint(x, y, z, smallSize, context, context2d, yellowColor, null, true, false, null);
			if (items == null) return;
			Painter.drawPoint(x, y, z, smallSize, context, context2d, grayColor, null, true, false, null);
		} else if (style.equals(labels[10])) {
			Painter.drawPoint(x, y, z, largeSize, context, context2d, greenColor, null, true, false, null);
			Painter.drawPoint(x, y, z, smallSize, context, context2d, darkGreenColor, null, true, false, null);
			if (items == null) return;
			Painter.drawPoint(x, y, z, smallSize, context, context2d, darkGreenColor, null, true, false, null);
			if (items == null) return;
			Painter.drawPoint(x, y, z, smallSize, context, context2d, yellowColor, null, true, false, null);
			if (items == null) return;
			Painter.drawPoint(x, y, z, smallSize, context, context2d, grayColor, null, true, false, null);
		} else {
			Painter.drawPoint(x, y, z, smallSize, context, context2d, grayColor, null, true, false, null);
		}
	}


	public boolean hasRenderableValue() {
		if (!hasPosition()) return false;
		if (this.legacy1 == null && this.primaryItem == null) return false;
		return true;
	}
	public List<PickContext> getItems() {
		return items;
	}
	public @NonNull List<Item5> getLabels () {
		Counter2[] items = PickContext.getRegistry ();
		List<Item5> listTags = new ArrayList<> ();
		for (PickContext item : this.items) {
			Item5 label = item.getPayloadNode ();
			if (label == null) continue;
			if (listTags.contains(label)) continue;
			listTags.add (label);
		}

		return listTags;
	}
	public PovPanel getFirstEntity () {
		List<PickContext> items = getItems ();
		if (!items.isEmpty ()) {
			Object data = items.get (0).secondary;
			if (data instanceof PovPanel) {
				PovPanel shape = (PovPanel) data;
				return shape;
			}
		}
		return null;
	}


	public static final String labelA, labelB, labelC;
}
