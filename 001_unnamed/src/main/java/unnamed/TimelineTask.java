/*
 * Draws a named group as a header band with its child nodes stacked in rows below it. layout
 * stores the row's top in yOffset and spaces the children using heights from getMetrics. It
 * therefore has to run before drawSelection and drawOverlay, which paint from that stored value
 * and then recurse into the children. visit hands an item down to the children, and getKey builds
 * a text key from the name, dates, detail text and labels, framed by entries of the static texts
 * table.
 */
package unnamed;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import geometry.Point22;
import geometry.Point2;

public class TimelineTask extends RootNode2 implements Identifiable {

	public String getComment() {
		return comment;
	}

	/**
	 * Free-form note held only on this object; it starts as an empty string rather than null.
	 */
	private String comment = "";

	public void setComment(String comment) {
		this.comment = comment;
	}

	TimelineTask() {
	}

	TimelineTask(final String name) {
		super();
		this.name = name;
	}

	/**
	 * Passes every argument to the RootNode2 constructor unchanged except the name, which goes
	 * through a StringBuilder, so a null name arrives as the text "null".
	 */
	TimelineTask(String[] schematicKeys, String text, ArrayList<String> labels, String detailText, String name,
			String colorString, Calendar start, Calendar end, Calendar bar_start, Calendar bar_end, Calendar ruler_start,
			Calendar ruler_end, String timeJson, String latLon) {
		super(schematicKeys, text, labels, detailText, new StringBuilder().append(name).toString(), colorString, start,
				end, bar_start, bar_end, ruler_start, ruler_end, timeJson, latLon);

	}

	/**
	 * Stores y as this row's top, puts the first child count4 below it and each further child
	 * count5 below the previous one. For example, y=100, count4=30 and count5=20 place three
	 * children at 130, 150 and 170. It always returns true.
	 */
	@Override
	public boolean layout(int y) {
		boolean soft = RootNode2.isPrimaryFlag();
		yOffset = y;
		int childOffset = yOffset + this.getMetrics().count4;
		// the first child is taken unchecked when the primary flag is not set
		for (Iterator<RootNode2> iterator = children.iterator(); !soft || iterator.hasNext(); soft = true) {
			final RootNode2 r = iterator.next();
			r.layout(childOffset);
			childOffset += this.getMetrics().count5;
		}
		return true;
	}

	/**
	 * Returns false without drawing when the node is neither visible nor selected. Otherwise the
	 * result is true if drawBox returns true for this box or any child's drawSelection returns
	 * true; in the drawBox case this node also becomes clickTarget.group.
	 */
	@Override
	public boolean drawSelection(boolean drawMode, Point2 offset, Graphics2D g, Calendar animation,
			DrawContext drawContext, SelectionState3 clickTarget, int farRight) {
		boolean soft = RootNode2.isPrimaryFlag();
		if (!visibility.isVisible() && selected == false) {
			return false;
		}
		boolean drawnEdge = false;
		Color clr = new Color(100, 100, 100);
		Color fillColor = new Color(255, 255, 255);
		Stroke strokeStyle = null;
		BasicStroke lineStyle = new BasicStroke(0.5f);
		Composite shadowIntensity = null;
		Composite noshadow = null;
		AffineTransform affineTransform = new AffineTransform();
		affineTransform.setToIdentity();
		StatusCounts sc = this.getMetrics();
		int yOffset2 = sc.count4;
		int frameHeight = sc.count5;
		int frameWidth = sc.count3;

		// The box height is the header plus one count5 row per child, matching layout's spacing:
		// count4=30, count5=20 and three children give a box 90 tall starting at yOffset.
		if (GeometryUtil.drawBox(drawMode, offset, g, new Point22(0, yOffset), frameWidth, yOffset2
				+ (frameHeight * children.size()), DrawStyle2.FILLED, fillColor, clr, strokeStyle, lineStyle, shadowIntensity, noshadow)) {
			drawnEdge = true;
			clickTarget.group = this;
		}

		if (drawMode) {
			GeometryUtil.drawLine(g, new Point22(0, yOffset), new Point22(farRight, yOffset), clr,
					lineStyle, noshadow);
		}

		String label = new StringBuilder().append(name).toString();
		if (drawMode) {
			Font font = new Font(texts[0], Font.PLAIN, 16);
			float textHeight = GeometryUtil.measureText(g, label, font);

			// The text baseline is yOffset plus half the header plus half the measured height;
			// yOffset=100, count4=30 and a height of 16 give 123.
			GeometryUtil.drawText(g, label, new Point22(0, yOffset + 0.5 * yOffset2 + 0.5 * textHeight), font, false,
					new Color(0, 0, 0), new Color(0, 0, 0), 2, 0.0f, affineTransform);

		}

		for (Iterator<RootNode2> iterator = children.iterator(); !soft || iterator.hasNext(); soft = true) {
			final RootNode2 child = iterator.next();
			if (child.drawSelection(drawMode, offset, g, animation, drawContext, clickTarget, farRight)) {
				drawnEdge = true;
			}
		}
		return drawnEdge;
	}

	/**
	 * Paints only the separator at this row's top, with no box or label, then lets each child draw
	 * its overlay; the result is true only if some child returns true.
	 */
	@Override
	public boolean drawOverlay(boolean drawMode, Point2 offset, Graphics2D g, Calendar animation,
			DrawContext drawContext, SelectionState3 clickTarget, int farRight) {
		boolean soft = RootNode2.isPrimaryFlag();
		if (!visibility.isVisible() && selected == false) {
			return false;
		}
		boolean drawnEdge = false;
		Color clr = new Color(100, 100, 100);
		Composite shadowComposite = null;
		BasicStroke lineStyle = new BasicStroke(0.5f);
		Composite shadowIntensity = AlphaComposite
				.getInstance(AlphaComposite.SRC_OVER, 0.30f);
		Composite noshadow = null;
		AffineTransform affineTransform = new AffineTransform();
		affineTransform.setToIdentity();
		StatusCounts sc = this.getMetrics();
		int yOffset2 = sc.count4;
		int frameHeight = sc.count5;
		int frameWidth = sc.count3;

		if (drawMode) {
			GeometryUtil.drawLine(g, new Point22(0, yOffset), new Point22(farRight, yOffset), clr,
					lineStyle, noshadow);
		}

		for (Iterator<RootNode2> iterator = children.iterator(); !soft || iterator.hasNext(); soft = true) {
			final RootNode2 child = iterator.next();
			if (child.drawOverlay(drawMode, offset, g, animation, drawContext, clickTarget, farRight)) {
				drawnEdge = true;
			}
		}
		return drawnEdge;
	}

	/**
	 * Stops at the first child whose visit returns false and returns false, leaving later children
	 * unvisited; when every visited child accepts, the result is true.
	 */
	@Override
	public boolean visit(Entity2 item) {
		boolean soft = RootNode2.isPrimaryFlag();
		boolean all = true;
		for (Iterator<RootNode2> iterator = children.iterator(); !soft || iterator.hasNext(); soft = true) {
			RootNode2 child = iterator.next();
			if (!child.visit(item)) {
				return false;
			}
		}
		return all;
	}

	/**
	 * The key is the name framed by texts entries, then the start date formatted with pattern
	 * texts[10], the end date with pattern texts[12], and the detail text. A labels section is
	 * appended only when the labels field is non-null and non-empty, with each label from
	 * getLabelList wrapped in texts[6] and texts[4].
	 */
	@Override
	public String getKey() {
		boolean hard = RootNode2.isSecondaryFlag();
		StringBuilder key = new StringBuilder(
				texts[8] + name + texts[9] + texts[1]);

		key.append(texts[11]);

		String start = DateUtils.formatDateWith(getStartCal().getTime(), texts[10]);

		key.append(start);

		key.append(texts[3]);

		String finish = DateUtils.formatDateWith(getEndCal().getTime(),
				texts[12]);

		key.append(finish);

		key.append(texts[7]).append(texts[5]).append(getDetailText()).append(texts[4]);

		if (labels != null && labels.size() > 0) {
			key.append(texts[13]);
			// the first label is taken unchecked when the secondary flag is set
			for (Iterator<String> iterator = getLabelList().iterator(); hard || iterator.hasNext(); hard = false) {
				String label = iterator.next();
				key.append(texts[6]).append(label).append(texts[4]);
			}

		}
		return key.toString();
	}

	@Override
	public String getKind() {
		return texts[2];
	}

	private static final String[] texts;

	// Decodes the XOR-encoded string table in two passes.
	static {
		String[] decoded = new String[14];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int partLength = 5;
		int position = -1;
		int seed = 57;
		boolean secondPass = false;
		// Each chunk starts one character past the previous chunk's end, and that skipped
		// character gives the next chunk's length. Every character is XORed with seed ^ mask, the
		// mask picked by its index mod 7. When the data first runs out, the loop restarts on the
		// second string with its own seed and first length; when it runs out again, the loop
		// stops.
		while (true) {
			position++;
			char[] chars = data.substring(position, position + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 48;
					break;
				case 1:
					mask = 67;
					break;
				case 2:
					mask = 97;
					break;
				case 3:
					mask = 8;
					break;
				case 4:
					mask = 43;
					break;
				case 5:
					mask = 108;
					break;
				default:
					mask = 40;
					break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += partLength;
			if (position < dataLength) {
				partLength = data.charAt(position);
				continue;
			}
			if (secondPass) {
				break;
			}
			secondPass = true;
			data = "";
			dataLength = data.length();
			partLength = 16;
			position = -1;
			seed = 62;
		}
		texts = decoded;
	}

}
