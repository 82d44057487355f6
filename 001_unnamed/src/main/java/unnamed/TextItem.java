/*
 * Text annotation for a CaptureDialog that collects typed characters and renders them at a point
 * fixed by the first addPoint call. saveState and restoreState copy colours and font size between
 * the item and the board. draw caches its transform and the screen position derived from position.
 * toScreen needs that cached transform, and drawHandles and intersectsBounds read the cached
 * screen position, so they depend on a prior draw. Before a position is set, the text is drawn at
 * the pointer.
 */
package unnamed;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;

import geometry.Point3;

public class TextItem implements PointedAnnotation {

	private CaptureDialog board;
	String text = "";
	private Point2D pointer;
	public Point2D position;
	private Hashtable<TextAttribute, java.lang.Object> attributes = new Hashtable<TextAttribute, java.lang.Object>();
	private int fontSize = 15;
	private Color color1 = Color.WHITE;
	private Color color2 = Color.BLACK;
	/**
	 * Last transform given to draw; toScreen requires it to be set.
	 */
	private AffineTransform transform;
	/**
	 * Screen copy of position, refreshed on each draw and null until then.
	 */
	private Point2D screenPosition;
	private static final String fontFamily = "";

	public TextItem(CaptureDialog board) {
		this.board = board;
	}

	public boolean hasText() {
		return !this.text.equals("");
	}

	@Override
	public void draw(Graphics graphics, AffineTransform transform,
			boolean drawHandles) {

		boolean debug = Layer.isDebugDraw();
		
		// screenPosition is only assigned below, so the very first draw renders only when a
		// pointer has been set.
		if (screenPosition == null && this.pointer == null) {
			return;
		}
		float regionWidth = board.getWidth();
		Graphics2D graphics2D = (Graphics2D) graphics;
		this.transform = transform;
		this.screenPosition = toScreen(position);
		// Font size follows the horizontal zoom with a floor of 10: 15 at scale 2 gives 30, while
		// 15 at scale 0.5 gives 7.5, raised to 10.
		double scaledFontSize = (fontSize * transform.getScaleX());
		if (scaledFontSize < 10) {
			scaledFontSize = 10;
		}
		String text2 = fontFamily;
		attributes.put(TextAttribute.FAMILY, text2);

		attributes.put(TextAttribute.FOREGROUND, color1);

		attributes.put(TextAttribute.BACKGROUND, color2);

		attributes.put(TextAttribute.SIZE, scaledFontSize);
		// Until a position is placed, the text follows the pointer instead.
		if (screenPosition == null) {
			GeometryUtil.drawText(graphics2D, this.text, CaptureDialog.toDoublePoint(toScreen(pointer)), regionWidth, this.attributes);

			if (debug) {
				GeometryUtil.drawText(graphics2D, this.text, CaptureDialog.toDoublePoint(screenPosition),
						regionWidth, attributes);
			}
		} else {
			GeometryUtil.drawText(graphics2D, this.text, CaptureDialog.toDoublePoint(screenPosition),
					regionWidth, attributes);
		}

		if (drawHandles) {
			drawHandles(graphics2D, transform, false);
		}

	}

	@Override
	public boolean drawHandles(Graphics2D g2, AffineTransform t,
			boolean detectOnly) {
		AlphaComposite composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);
		boolean debug = Layer.isHighlight();
		DrawStyle drawStyle = new DrawStyle(Color.GREEN, Color.BLACK, null, new BasicStroke(1), composite, null, null);
		boolean fill = true;

		float indicatorRadius = 15f;
		Point3 point = new Point3(((float) screenPosition
				.getX()), (float) screenPosition.getY());
		// In detect-only mode the indicator result is returned directly and the highlight flag is
		// left unchanged.
		if (detectOnly) {
			boolean result= GeometryUtil.drawIndicator(fill, null, g2, point,
					drawStyle, indicatorRadius, t);
			return result;
		}
		GeometryUtil.drawIndicator(fill, null, g2, point,
				drawStyle, indicatorRadius, t);
		// Outside diagnostics, each full handle draw flips the highlight flag; this path always
		// reports false.
		if (Diagnostics.getCurrent() == null) {
			Layer.setHighlight(!debug);
		}
		return false;
	}

	private Point2D toScreen(Point2D worldPoint) {
		Point2D screenPoint = worldPoint;
		if (worldPoint != null) {
			screenPoint = transform.transform(worldPoint, null);
		}

		return screenPoint;
	}

	@Override
	public boolean isComplete() {
		if (position != null) {
			return true;
		}
		return false;
	}

	@Override
	public Layer getType() {
		return Layer.TEXTS;
	}

	@Override
	public int getLayer() {
		return 2;
	}

	public void appendChar(char keyChar) {
		text += keyChar;

	}

	public void removeLastChar() {
		if (text.length() > 0) {
			text = text.substring(0, text.length() - 1);
		}

	}

	@Override
	public void setPointer(Point2D point) {
		this.pointer = point;
	}

	@Override
	public void addPoint(Point2D point) {
		// Only the first point fixes the position; later calls still reselect this item's tool
		// type.
		if (position == null) {
			position = point;
		}
		board.selectTool(getType());
	}

	@Override
	public boolean intersectsBounds() {
		if (!isComplete()) {
			return false;
		}
		// Size comes from the board's current Graphics font, not the scaled attribute font, and
		// the box extends right and down from the cached screen position.
		Rectangle2D bounds = board.getCursorRegion();
		Graphics2D graphics2D = (Graphics2D) board.getGraphics();
		Font font = graphics2D.getFont();
		int width = (int) GeometryUtil.getTextWidth(graphics2D, text, font);
		int height = (int) GeometryUtil.getTextHeight(graphics2D, text, font);
		Rectangle2D textBounds = new Rectangle2D.Double(screenPosition.getX(), screenPosition.getY(), width, height);
		if (bounds != null && (textBounds.intersects(bounds) || textBounds.contains(bounds))) {
			return true;
		}

		return false;
	}

	@Override
	public void saveState() {
		if (board != null) {
			color1 = board.getColor1();
			color2 = board.getColor2();
			fontSize = board.getFontSize();
		}
	}

	@Override
	public void restoreState() {
		if(board != null){
			board.setColor1(color1);
			board.setColor2(color2);
			board.setFontSize(fontSize);
		}

	}

	/**
	 * Returns true when the key was consumed; Backspace, Enter and Space are matched by key code,
	 * other keys by character, and undefined characters return false.
	 */
	public boolean handleKey(KeyEvent e) {
		char keyChar = e.getKeyChar();
		if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
			removeLastChar();
			return true;
		}
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			text += "\n";
			return true;
		}
		if (e.getKeyCode() == KeyEvent.VK_SPACE) {
			text += " ";
			return true;
		}
		if (!Character.isDefined(keyChar)) {
			return false;
		}
		appendChar(keyChar);
		return true;
	}

	public void setup(String content, Point2D position, Color color1,
			Color color2) {
		this.text = content;
		// The point is cloned so later changes to the caller's object do not move this item.
		this.position = (Point2D) position.clone();
		this.color1 = color1;
		this.color2 = color2;

	}

	public void setFontSize(int fontSize2) {
		this.fontSize = fontSize2;
	}

}
