package unnamed;

import java.awt.Graphics2D;
import java.awt.Image;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import geometry.Point3dExt;
import geometry.Vector3dExt;

public interface Painter {

	/** The palette counters of all painters; painters add theirs when they are set up. */
	java.util.List<PaletteCounter> COUNTERS = new java.util.concurrent.CopyOnWriteArrayList<>();

	static PaletteCounter[] getCounters() {
		return COUNTERS.toArray(new PaletteCounter[0]);
	}
	
	/**Paint to the given {@link Graphics2D} object*/
	boolean paintTo(Graphics2D g2d, ViewType type, AppContext c); 
	
	
	/**{@code true} if this handler delivers visuals for the given state*/
	boolean isVisibleFor(AppContext c);
	
	/**{@code true} if this handler handles the given event context; {@code false} by default*/
	default boolean handles(EventContext c) {
		return false;
	}

	/** The image at the address as an icon of {@code size} by {@code size} pixels; null if there is no address. */
	static Icon scaleIcon(URL url, int size) {
		if (url == null) {
			return null;
		}
		Image image = new ImageIcon(url).getImage();
		return new ImageIcon(image.getScaledInstance(size, size, Image.SCALE_SMOOTH));
	}

	/**
	 * Paints the rectangle of the size at the position (its top left corner): filled with the style's fill paint
	 * through its primary composite, and with FILLED_AND_HEDGE also outlined with its outline paint, primary stroke
	 * and secondary composite. Parts the style has no paint for are left out.
	 */
	static void paint(Graphics2D g, geometry.Point22 position, int width, int height, FillStyle fill, PaintStyle style) {
		java.awt.geom.Rectangle2D box = new java.awt.geom.Rectangle2D.Double(position.x, position.y, width, height);
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			if (style.getFillPaint() != null) {
				if (style.getPrimaryComposite() != null) {
					g2.setComposite(style.getPrimaryComposite());
				}
				g2.setPaint(style.getFillPaint());
				g2.fill(box);
			}
			if (fill == FillStyle.FILLED_AND_HEDGE && style.getOutlinePaint() != null) {
				if (style.getSecondaryComposite() != null) {
					g2.setComposite(style.getSecondaryComposite());
				}
				if (style.getPrimaryStroke() != null) {
					g2.setStroke(style.getPrimaryStroke());
				}
				g2.setPaint(style.getOutlinePaint());
				g2.draw(box);
			}
		} finally {
			g2.dispose();
		}
	}

	/**
	 * Draws a square marker of size pixels centred where the render context shows the world point, filled and
	 * outlined as {@link GeometryUtil#drawMarker(double, double, double, int, Context, Graphics2D, java.awt.Color,
	 * java.awt.Color, boolean, boolean, java.awt.Composite)} does.
	 */
	static void drawMarker(Point3dExt point, int size, RenderContext context, Graphics2D g, java.awt.Color fill,
			java.awt.Color border, boolean filled, boolean bordered, java.awt.Composite composite) {
		geometry.Point22 c = context.project(point);
		java.awt.geom.Rectangle2D box = new java.awt.geom.Rectangle2D.Double(c.x - size / 2.0, c.y - size / 2.0, size, size);
		GeometryUtil.drawShape(g, box, border, null, fill, filled, bordered, composite);
	}

	/** As {@link #drawMarker(Point3dExt, int, RenderContext, Graphics2D, java.awt.Color, java.awt.Color, boolean, boolean,
	 * java.awt.Composite)}, for the world point (x, y, z). */
	static void drawPoint(double x, double y, double z, int size, RenderContext context, Graphics2D g, java.awt.Color fill,
			java.awt.Color border, boolean filled, boolean bordered, java.awt.Composite composite) {
		drawMarker(new Point3dExt(x, y, z), size, context, g, fill, border, filled, bordered, composite);
	}

	/**
	 * Draws the segment from a to b where the render context shows them, in the colour and the stroke (one pixel for
	 * null), with an arrow head at b headFraction of the segment's length on screen (at least 6 pixels).
	 */
	static void drawSegment(Point3dExt a, Point3dExt b, double headFraction, java.awt.Color color, RenderContext view,
			Graphics2D g, java.awt.Stroke stroke) {
		if (a == null || b == null || view == null) {
			return;
		}
		geometry.Point22 p = view.project(a);
		geometry.Point22 q = view.project(b);
		double head = Math.max(6.0, headFraction * p.distance((org.jogamp.vecmath.Point2d) q));
		GeometryUtil.drawArrow(g, p, q, head, head * 0.6, true, false, color, color,
				stroke != null ? stroke : new java.awt.BasicStroke(1f), new java.awt.BasicStroke(1f), null, null);
	}

	/** As {@link #drawSegment}, in a one pixel stroke. */
	static void drawLine(Point3dExt a, Point3dExt b, double headFraction, java.awt.Color color, RenderContext view,
			Graphics2D g) {
		drawSegment(a, b, headFraction, color, view, g, null);
	}

	/**
	 * Draws the plain segment from a to b where the render context shows them, in the colour, as wide on screen as
	 * width world units at a (at least one pixel).
	 */
	static void drawSimpleSegment(Point3dExt a, Point3dExt b, double width, java.awt.Color color, RenderContext view,
			Graphics2D g) {
		if (a == null || b == null || view == null) {
			return;
		}
		double pixels = width * view.scaleAt(a, null);
		GeometryUtil.drawLine(g, view.project(a), view.project(b), color,
				new java.awt.BasicStroke((float) Math.max(1.0, pixels)), null);
	}

	/** As {@link #drawSimpleSegment}; with no b, a dot as wide as width at a (as GeometryUtil's drawLine draws). */
	static void drawHighlight(Point3dExt a, Point3dExt b, double width, java.awt.Color color, RenderContext view,
			Graphics2D g) {
		drawSimpleSegment(a, b != null ? b : a, width, color, view, g);
	}

	/**
	 * The point written with the format (its three coordinates as arguments) in the locale; "x y z" with three
	 * decimals when no format is given.
	 */
	static String describe(org.jogamp.vecmath.Tuple3f point, String format, java.util.Locale locale) {
		if (point == null) {
			return "";
		}
		return String.format(locale != null ? locale : java.util.Locale.ROOT, format != null ? format : "%.3f %.3f %.3f",
				point.x, point.y, point.z);
	}

	/**
	 * Draws the segment between two world points where the render context shows them, with the stroke (the graphics'
	 * own when null) in the colour, blending with the composite when given. An arrow head arrowLength pixels long is
	 * drawn, in the arrow colour, filled and/or outlined, at each end asked for; the label, when given, is written at
	 * the middle of the segment in the font (the graphics' own when null).
	 */
	static void drawLine(double x1, double y1, double z1, double x2, double y2, double z2, boolean filled,
			boolean outlined, double arrowLength, boolean arrowAtStart, boolean arrowAtEnd, java.awt.Color color,
			java.awt.Color arrowColor, String label, java.awt.Stroke stroke, java.awt.Font font,
			java.awt.Composite composite, RenderContext context, Graphics2D g) {
		geometry.Point22 a = context.project(new Point3dExt(x1, y1, z1));
		geometry.Point22 b = context.project(new Point3dExt(x2, y2, z2));
		if (a == null || b == null) {
			return;
		}
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			if (composite != null) {
				g2.setComposite(composite);
			}
			if (stroke != null) {
				g2.setStroke(stroke);
			}
			g2.setColor(color);
			g2.draw(new java.awt.geom.Line2D.Double(a.x, a.y, b.x, b.y));
			if (arrowLength > 0.0) {
				g2.setStroke(new java.awt.BasicStroke(1.0f));
				if (arrowAtStart) {
					drawArrowHead(g2, b, a, arrowLength, arrowColor, filled, outlined);
				}
				if (arrowAtEnd) {
					drawArrowHead(g2, a, b, arrowLength, arrowColor, filled, outlined);
				}
			}
			if (label != null) {
				if (font != null) {
					g2.setFont(font);
				}
				g2.setColor(color);
				g2.drawString(label, (float) (0.5 * (a.x + b.x)), (float) (0.5 * (a.y + b.y)));
			}
		} finally {
			g2.dispose();
		}
	}

	/** A triangular head at the tip of the segment from tail to tip, length pixels long. */
	private static void drawArrowHead(Graphics2D g, geometry.Point22 tail, geometry.Point22 tip, double length,
			java.awt.Color color, boolean filled, boolean outlined) {
		double dx = tip.x - tail.x;
		double dy = tip.y - tail.y;
		double norm = Math.hypot(dx, dy);
		if (norm == 0.0) {
			return;
		}
		dx /= norm;
		dy /= norm;
		double bx = tip.x - length * dx;
		double by = tip.y - length * dy;
		double half = 0.5 * length;
		java.awt.geom.Path2D.Double head = new java.awt.geom.Path2D.Double();
		head.moveTo(tip.x, tip.y);
		head.lineTo(bx - half * dy, by + half * dx);
		head.lineTo(bx + half * dy, by - half * dx);
		head.closePath();
		g.setColor(color);
		if (filled) {
			g.fill(head);
		}
		if (outlined || !filled) {
			g.draw(head);
		}
	}

	/** {@code true} if the point lies in front of the eye, on the side the view direction points to. */
	static boolean isInView(Point3dExt point, Point3dExt eye, Vector3dExt direction) {
		if (point == null || eye == null || direction == null) {
			return false;
		}
		return (point.x - eye.x) * direction.x + (point.y - eye.y) * direction.y
				+ (point.z - eye.z) * direction.z > 0.0;
	}

	/**
	 * Paints the box of the size at the position (its top left corner) when paint is set: filled with the fill
	 * colour under the first composite, outlined in the outline colour under the second composite (with the thick
	 * stroke for FILLED_AND_HEDGE, else the thin one). Tells whether the pointer (null for none) is on the box.
	 */
	static boolean paintBox(boolean paint, geometry.Point3 pointer, Graphics2D g, geometry.Point22 position, int width,
			int height, FillStyle style, java.awt.Color fill, java.awt.Color outline, java.awt.Stroke thin,
			java.awt.Stroke thick, java.awt.Composite fillComposite, java.awt.Composite outlineComposite) {
		return paintBoxWith(paint, pointer, g, position, width, height, style, fill, outline, thin, thick, fillComposite,
				outlineComposite);
	}

	/** As {@link #paintBox}, the box filled with the texture and outlined in the outline colour. */
	static boolean paintTexturedBox(boolean paint, geometry.Point3 pointer, Graphics2D g, geometry.Point22 position,
			int width, int height, FillStyle style, java.awt.Color outline, java.awt.TexturePaint texture,
			java.awt.Stroke thin, java.awt.Stroke thick, java.awt.Composite fillComposite,
			java.awt.Composite outlineComposite) {
		return paintBoxWith(paint, pointer, g, position, width, height, style, texture, outline, thin, thick,
				fillComposite, outlineComposite);
	}

	private static boolean paintBoxWith(boolean paint, geometry.Point3 pointer, Graphics2D g, geometry.Point22 position,
			int width, int height, FillStyle style, java.awt.Paint fill, java.awt.Color outline, java.awt.Stroke thin,
			java.awt.Stroke thick, java.awt.Composite fillComposite, java.awt.Composite outlineComposite) {
		if (width <= 0 || height <= 0) {
			return false;
		}
		java.awt.geom.Rectangle2D box = new java.awt.geom.Rectangle2D.Double(position.x, position.y, width, height);
		if (paint && g != null) {
			Graphics2D g2 = (Graphics2D) g.create();
			try {
				if (fill != null) {
					if (fillComposite != null) {
						g2.setComposite(fillComposite);
					}
					g2.setPaint(fill);
					g2.fill(box);
				}
				if (outline != null) {
					g2.setComposite(outlineComposite != null ? outlineComposite : g.getComposite());
					java.awt.Stroke pen = style == FillStyle.FILLED_AND_HEDGE ? thick : thin;
					if (pen != null) {
						g2.setStroke(pen);
					}
					g2.setColor(outline);
					g2.draw(box);
				}
			} finally {
				g2.dispose();
			}
		}
		return pointer != null && box.contains(pointer.x, pointer.y);
	}

	/** Width in pixels of the text written in the font. */
	static float measureText(Graphics2D g, String text, java.awt.Font font) {
		return GeometryUtil.measureText(g, text, font);
	}

	/** Writes the text at the position as {@link GeometryUtil#drawText(Graphics2D, String, Object, java.awt.Font,
	 * boolean, java.awt.Color, java.awt.Color, float, float, java.awt.geom.AffineTransform)} does. */
	static void drawText(Graphics2D g, String text, geometry.Point22 position, java.awt.Font font, boolean underline,
			java.awt.Color fill, java.awt.Color outline, float outlineWidth, float hAlign,
			java.awt.geom.AffineTransform transform) {
		GeometryUtil.drawText(g, text, position, font, underline, fill, outline, outlineWidth, hAlign, transform);
	}

	/**
	 * Draws a square marker of size pixels where the view shows the world point, filled and/or outlined in the colour
	 * (the outline lineWidth pixels wide), blending with the composite when given.
	 */
	static void drawPoint(Point3dExt point, int size, Context view, Graphics2D g, float lineWidth, java.awt.Color color,
			boolean filled, boolean bordered, java.awt.Composite composite) {
		if (point == null || view == null) {
			return;
		}
		geometry.Point22 c = view.project(point);
		java.awt.geom.Rectangle2D box = new java.awt.geom.Rectangle2D.Double(c.x - size / 2.0, c.y - size / 2.0, size, size);
		GeometryUtil.drawShape(g, box, color, new java.awt.BasicStroke(Math.max(1.0f, lineWidth)), color, filled, bordered,
				composite);
	}

	/**
	 * Draws the segment between two world points where the view shows them, in the colour, with an arrow head at b
	 * headFraction of the segment's length on screen (see {@link GeometryUtil#drawAxisLine}).
	 */
	static void drawLine(Point3dExt a, Point3dExt b, double headFraction, java.awt.Color color, Context view,
			Graphics2D g) {
		if (a == null || b == null || view == null) {
			return;
		}
		GeometryUtil.drawAxisLine(a, b, headFraction, color, view, g, null);
	}

	/**
	 * Draws the segment from a to b where the view shows them; without b, from a to its foot on the x-y plane of the
	 * frame (nothing without a frame).
	 */
	static void drawLine(Point3dExt a, Point3dExt b, Projector frame, java.awt.Color color, Context view, Graphics2D g) {
		if (a == null || view == null) {
			return;
		}
		Point3dExt end = b;
		if (end == null) {
			if (frame == null) {
				return;
			}
			Point3dExt local = frame.worldToLocal(a);
			end = frame.localToWorld(local.x, local.y, 0.0);
		}
		GeometryUtil.drawLine(g, view.project(a), view.project(end), color, null, null);
	}

	/**
	 * Draws a square marker of size pixels at each point where the render context shows it (as
	 * GeometryUtil.drawMarker does for a Context view).
	 */
	static void paintMarkers(java.util.List<geometry.Point3fExt> points, int size, RenderContext view, Graphics2D g,
			java.awt.Color fill, java.awt.Color border, boolean filled, boolean bordered, java.awt.Composite composite) {
		if (points == null || view == null) {
			return;
		}
		for (geometry.Point3fExt point : points) {
			geometry.Point22 c = view.project(point);
			if (c != null) {
				GeometryUtil.drawShape(g, new java.awt.geom.Rectangle2D.Double(c.x - size / 2.0, c.y - size / 2.0,
						size, size), border, null, fill, filled, bordered, composite);
			}
		}
	}
}
