package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.ImageIcon;

import org.jogamp.vecmath.Tuple2d;
import org.jogamp.vecmath.Tuple2f;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

/**
 * 2D drawing helpers for overlays, annotations and charts: lines, shapes and text drawn with a
 * colour, stroke and composite that are restored afterwards, text measuring and icon loading.
 * Points are read as x and y of a vecmath tuple, an AWT point or an array.
 */
public final class GeometryUtil {

    private GeometryUtil() {
    }

    // Points

    private static double[] xy(Object p) {
        if (p instanceof Point2D q) {
            return new double[] { q.getX(), q.getY() };
        }
        if (p instanceof Tuple2d t) {
            return new double[] { t.x, t.y };
        }
        if (p instanceof Tuple2f t) {
            return new double[] { t.x, t.y };
        }
        // 3D tuples lose their z: points are taken as already in the plane.
        if (p instanceof Tuple3d t) {
            return new double[] { t.x, t.y };
        }
        if (p instanceof Tuple3f t) {
            return new double[] { t.x, t.y };
        }
        if (p instanceof double[] a) {
            // Arrays need at least two elements; only the first two are read.
            return new double[] { a[0], a[1] };
        }
        if (p instanceof float[] a) {
            return new double[] { a[0], a[1] };
        }
        // Any other type, null included, is refused.
        throw new IllegalArgumentException("not a 2D point: " + p);
    }

    /** Distance between two points in the plane. */
    public static double distance(Object a, Object b) {
        double[] p = xy(a);
        double[] q = xy(b);
        // hypot avoids overflow and underflow in the squares.
        return Math.hypot(q[0] - p[0], q[1] - p[1]);
    }

    /** The point (x, y) transformed by t. */
    public static Point2 transformPoint(double x, double y, AffineTransform t) {
        // Passing null lets the transform allocate the result.
        Point2D r = t.transform(new Point2D.Double(x, y), null);
        return new Point2(r.getX(), r.getY());
    }

    /** The point transformed by t. */
    public static Point2 transformPoint(Point2 p, AffineTransform t) {
        return transformPoint(p.x, p.y, t);
    }

    public static Rectangle2D rectangle(double x, double y, double w, double h) {
        return new Rectangle2D.Double(x, y, w, h);
    }

    // Drawing

    /**
     * Draws the line from a to b with the colour, stroke and composite given (null keeps the
     * graphics' own); the graphics' settings are restored afterwards.
     */
    public static void drawLine(Graphics2D g, Object a, Object b, Color color, Stroke stroke, Composite composite) {
        double[] p = xy(a);
        double[] q = xy(b);
        draw(g, new Line2D.Double(p[0], p[1], q[0], q[1]), color, stroke, null, false, true, composite);
    }

    /** Draws the line from a to b with the style's outline paint (its fill paint if it has none), stroke and composite. */
    public static void drawLine(Graphics2D g, Object a, Object b, DrawStyle style) {
        double[] p = xy(a);
        double[] q = xy(b);
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            // The outline paint comes first, then the fill paint; with neither, the graphics'
            // paint is kept.
            java.awt.Paint paint = style.getOutlinePaint() != null ? style.getOutlinePaint() : style.getFillPaint();
            if (paint != null) {
                g2.setPaint(paint);
            }
            if (style.getStroke() != null) {
                g2.setStroke(style.getStroke());
            }
            if (style.getComposite() != null) {
                g2.setComposite(style.getComposite());
            }
            g2.draw(new Line2D.Double(p[0], p[1], q[0], q[1]));
        } finally {
            g2.dispose();
        }
    }

    public static void drawSegment(Graphics2D g, Object a, Object b, Color color, Stroke stroke, Composite composite) {
        drawLine(g, a, b, color, stroke, composite);
    }

    /**
     * Draws a shape: filled with fillColor if fill is set, outlined with strokeColor and stroke if
     * outline is set, with the composite given (null keeps the graphics' own).
     */
    public static void drawShape(Graphics2D g, Shape shape, Color strokeColor, Stroke stroke, Color fillColor,
                                 boolean fill, boolean outline, Composite composite) {
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            if (composite != null) {
                g2.setComposite(composite);
            }
            // A null colour skips that part even when fill or outline is set.
            if (fill && fillColor != null) {
                g2.setColor(fillColor);
                g2.fill(shape);
            }
            if (outline && strokeColor != null) {
                g2.setColor(strokeColor);
                if (stroke != null) {
                    g2.setStroke(stroke);
                }
                g2.draw(shape);
            }
        } finally {
            g2.dispose();
        }
    }

    private static void draw(Graphics2D g, Shape shape, Color color, Stroke stroke, Color fillColor, boolean fill,
                             boolean outline, Composite composite) {
        // Settings go on a copy so none leak into g; finally releases it even if drawing throws.
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            if (composite != null) {
                g2.setComposite(composite);
            }
            if (fill && fillColor != null) {
                g2.setColor(fillColor);
                g2.fill(shape);
            }
            // Unlike drawShape, a null colour still draws the outline, in the graphics' current
            // colour or in the fill colour just set.
            if (outline) {
                if (color != null) {
                    g2.setColor(color);
                }
                if (stroke != null) {
                    g2.setStroke(stroke);
                }
                g2.draw(shape);
            }
        } finally {
            g2.dispose();
        }
    }

    /**
     * Draws the rectangle with corner at corner and the given width and height: filled with
     * fillColor (using fillComposite, and outlined with fillStroke in the fill colour when one is
     * given so that the fill reaches the stroke's width), then, if edged is set, its edge drawn
     * with edgeColor, edgeStroke and edgeComposite. Null colours are skipped; null strokes and
     * composites keep the graphics' own.
     */
    public static void drawRectangle(Graphics2D g, Object corner, double width, double height, boolean edged,
                                     Color fillColor, Color edgeColor, Stroke fillStroke, Stroke edgeStroke,
                                     Composite fillComposite, Composite edgeComposite) {
        double[] p = xy(corner);
        Rectangle2D r = new Rectangle2D.Double(p[0], p[1], width, height);
        if (fillColor != null) {
            draw(g, r, fillColor, fillStroke, fillColor, true, fillStroke != null, fillComposite);
        }
        if (edged && edgeColor != null) {
            // The edge is drawn after the fill so it lies on top.
            draw(g, r, edgeColor, edgeStroke, null, false, true, edgeComposite);
        }
    }

    /**
     * A region drawn with a draw style: filled with its fill paint and composite, and for
     * FILLED_AND_HEDGE also outlined with its outline paint, stroke and composite.
     */
    public static void drawRegion(Graphics2D g, Object corner, double width, double height, DrawStyle2 mode,
                                  DrawStyle style) {
        double[] p = xy(corner);
        Rectangle2D r = new Rectangle2D.Double(p[0], p[1], width, height);
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            if (style.getFillPaint() != null) {
                if (style.getComposite() != null) {
                    g2.setComposite(style.getComposite());
                }
                g2.setPaint(style.getFillPaint());
                g2.fill(r);
            }
            if (mode == DrawStyle2.FILLED_AND_HEDGE && style.getOutlinePaint() != null) {
                // With no outline composite, the fill's composite stays in force for the edge.
                if (style.getOutlineComposite() != null) {
                    g2.setComposite(style.getOutlineComposite());
                }
                if (style.getOutlineStroke() != null) {
                    g2.setStroke(style.getOutlineStroke());
                }
                g2.setPaint(style.getOutlinePaint());
                g2.draw(r);
            }
        } finally {
            g2.dispose();
        }
    }

    public static void fillRect(Graphics2D g, Object corner, double width, double height, DrawStyle2 mode,
                                DrawStyle style) {
        drawRegion(g, corner, width, height, mode, style);
    }

    /** A box: filled, and edged as well for FILLED_AND_HEDGE. */
    public static void drawBox(Graphics2D g, Object corner, double width, double height, DrawStyle2 style,
                               Color fillColor, Color edgeColor, Stroke fillStroke, Stroke edgeStroke,
                               Composite fillComposite, Composite edgeComposite) {
        drawRectangle(g, corner, width, height, style == DrawStyle2.FILLED_AND_HEDGE, fillColor, edgeColor,
                fillStroke, edgeStroke, fillComposite, edgeComposite);
    }

    /** A rectangle: filled, and edged as well for FILLED_AND_HEDGE. */
    public static void drawRectangle(Graphics2D g, Object corner, double width, double height, FillMode mode,
                                     Color fillColor, Color edgeColor, Stroke fillStroke, Stroke edgeStroke,
                                     Composite fillComposite, Composite edgeComposite) {
        drawRectangle(g, corner, width, height, mode == FillMode.FILLED_AND_HEDGE, fillColor, edgeColor,
                fillStroke, edgeStroke, fillComposite, edgeComposite);
    }

    /**
     * Draws text with its baseline starting at pos. The text is moved left by hAlign times its
     * width (0 left, 0.5 centred, 1 right), outlined with outlineColor at outlineWidth (none if 0
     * or no colour), filled with fillColor and underlined if asked. transform, if given, is
     * applied to the graphics first.
     */
    public static void drawText(Graphics2D g, String text, Object pos, Font font, boolean underline, Color fillColor,
                                Color outlineColor, float outlineWidth, float hAlign, AffineTransform transform) {
        // TextLayout refuses an empty string, so empty text returns first.
        if (text == null || text.isEmpty()) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            if (transform != null) {
                g2.transform(transform);
            }
            Font f = font != null ? font : g2.getFont();
            TextLayout layout = new TextLayout(text, f, g2.getFontRenderContext());
            double[] p = xy(pos);
            // hAlign moves the start back by that fraction of the advance: with an advance of 80
            // and hAlign 0.5, the text starts 40 left of pos.
            double x = p[0] - hAlign * layout.getAdvance();
            double y = p[1];
            Shape outline = layout.getOutline(AffineTransform.getTranslateInstance(x, y));
            // The outline is stroked before the fill, so the fill covers its inner half and only a
            // rim shows around the glyphs.
            if (outlineColor != null && outlineWidth > 0.0F) {
                g2.setColor(outlineColor);
                g2.setStroke(new BasicStroke(outlineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                g2.draw(outline);
            }
            if (fillColor != null) {
                g2.setColor(fillColor);
            }
            g2.fill(outline);
            if (underline) {
                // The underline sits half the descent below the baseline and is a fourteenth of
                // the font size thick, never under 1: a 28 point font gives 2.
                double uy = y + layout.getDescent() / 2.0;
                g2.setStroke(new BasicStroke(Math.max(1.0F, f.getSize2D() / 14.0F)));
                g2.draw(new Line2D.Double(x, uy, x + layout.getAdvance(), uy));
            }
        } finally {
            g2.dispose();
        }
    }

    /**
     * Draws text with its baseline starting at pos, in the font the attributes describe, filled with their
     * foreground colour (the graphics' own if none) and underlined if they ask for it.
     */
    /**
     * Draws text styled by the attributes (font, foreground, background, underline), broken into lines no wider
     * than maxWidth, the first line's top at pos and each further line below the one before.
     */
    public static void drawText(Graphics2D g, String text, Object pos, float maxWidth,
                                java.util.Map<java.awt.font.TextAttribute, ?> attributes) {
        // AttributedString cannot take attributes on empty text, so empty text returns before one
        // is built.
        if (text == null || text.isEmpty()) {
            return;
        }
        java.text.AttributedString styled = new java.text.AttributedString(text);
        if (attributes != null && !attributes.isEmpty()) {
            styled.addAttributes(attributes, 0, text.length());
        } else {
            // Without attributes, the graphics' font is attached so lines are measured in the font
            // they are drawn in.
            styled.addAttribute(java.awt.font.TextAttribute.FONT, g.getFont());
        }
        java.awt.font.LineBreakMeasurer measurer =
                new java.awt.font.LineBreakMeasurer(styled.getIterator(), g.getFontRenderContext());
        double[] p = xy(pos);
        // A maxWidth of 0 or less means no wrapping.
        float width = maxWidth > 0.0F ? maxWidth : Float.MAX_VALUE;
        float y = (float) p[1];
        while (measurer.getPosition() < text.length()) {
            TextLayout line = measurer.nextLayout(width);
            // pos is the top of the first line: each line moves down by its ascent to its
            // baseline, then by descent and leading to the next line's top.
            y += line.getAscent();
            line.draw(g, (float) p[0], y);
            y += line.getDescent() + line.getLeading();
        }
    }

    public static void drawText(Graphics2D g, String text, Object pos, java.util.Map<java.awt.font.TextAttribute, ?> attributes) {
        // The foreground is used only when it is a Color, and only UNDERLINE_ON underlines.
        Font font = attributes == null || attributes.isEmpty() ? null : Font.getFont(attributes);
        Object foreground = attributes == null ? null : attributes.get(java.awt.font.TextAttribute.FOREGROUND);
        boolean underline = attributes != null
                && java.awt.font.TextAttribute.UNDERLINE_ON.equals(attributes.get(java.awt.font.TextAttribute.UNDERLINE));
        drawText(g, text, pos, font, underline, foreground instanceof Color ? (Color) foreground : null, null, 0.0F,
                0.0F, null);
    }

    public static void drawTextWithFont(Graphics2D g, String text, Object pos, Font font, boolean underline,
                                        Color fillColor, Color outlineColor, float outlineWidth, float hAlign,
                                        AffineTransform transform) {
        drawText(g, text, pos, font, underline, fillColor, outlineColor, outlineWidth, hAlign, transform);
    }

    /**
     * Draws an arrow from a to b: its shaft, and a head of the given length and width at b (if
     * head is set) and at a (if tail is set). The heads are filled with fillColor; the outline is
     * drawn with strokeColor and outlineStroke (the shaft with shaftStroke). The first composite
     * is used normally, the second is unused unless the first is null.
     */
    public static void drawArrow(Graphics2D g, Object a, Object b, double headLength, double headWidth, boolean head,
                                 boolean tail, Color fillColor, Color strokeColor, Stroke shaftStroke,
                                 Stroke outlineStroke, Composite composite, Composite fallbackComposite) {
        double[] p = xy(a);
        double[] q = xy(b);
        Composite c = composite != null ? composite : fallbackComposite;
        // The shaft goes first so the filled heads cover its ends.
        draw(g, new Line2D.Double(p[0], p[1], q[0], q[1]), strokeColor, shaftStroke, null, false, true, c);
        if (head) {
            draw(g, arrowHead(p, q, headLength, headWidth), strokeColor, outlineStroke, fillColor, true, true, c);
        }
        if (tail) {
            draw(g, arrowHead(q, p, headLength, headWidth), strokeColor, outlineStroke, fillColor, true, true, c);
        }
    }

    /** The triangle of a head at to, pointing away from from. */
    private static Shape arrowHead(double[] from, double[] to, double length, double width) {
        double dx = to[0] - from[0];
        double dy = to[1] - from[1];
        double l = Math.hypot(dx, dy);
        Path2D.Double path = new Path2D.Double();
        // Coincident ends have no direction. An empty path draws nothing instead of dividing by
        // zero.
        if (l == 0.0) {
            return path;
        }
        // Unit direction of the shaft. (-uy, ux) is its perpendicular and spreads the base corners
        // half the width to each side. From (0, 0) to (10, 0) with length 4 and width 2, the
        // corners are (6, 1) and (6, -1).
        double ux = dx / l;
        double uy = dy / l;
        double bx = to[0] - ux * length;
        double by = to[1] - uy * length;
        double hw = 0.5 * width;
        path.moveTo(to[0], to[1]);
        path.lineTo(bx - uy * hw, by + ux * hw);
        path.lineTo(bx + uy * hw, by - ux * hw);
        path.closePath();
        return path;
    }

    /**
     * The text drawn on its background colour with the given padding around it, in the default
     * sans-serif font of the given size.
     */
    public static BufferedImage renderText(String text, int fontSize, int padding, Color textColor, Color background) {
        Font font = new Font(Font.SANS_SERIF, Font.PLAIN, fontSize);
        FontRenderContext frc = new FontRenderContext(null, true, true);
        String t = text == null ? "" : text;
        // Empty text is measured as a space, so the image still has the height of a line of text.
        Rectangle2D bounds = font.getStringBounds(t.isEmpty() ? " " : t, frc);
        int w = (int) Math.ceil(bounds.getWidth()) + 2 * padding;
        int h = (int) Math.ceil(bounds.getHeight()) + 2 * padding;
        // BufferedImage takes only positive sizes, hence at least 1 by 1 even with zero font size
        // and padding.
        BufferedImage image = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            if (background != null) {
                g.setColor(background);
                g.fillRect(0, 0, image.getWidth(), image.getHeight());
            }
            g.setFont(font);
            g.setColor(textColor != null ? textColor : Color.BLACK);
            // The bounds' y is the ascent above the baseline and is negative, so the baseline
            // lands one ascent below the top padding: y -12 with padding 4 gives 16.
            g.drawString(t, padding, padding + (float) -bounds.getY());
        } finally {
            g.dispose();
        }
        return image;
    }

    // Measuring text

    private static FontRenderContext context(Graphics2D g) {
        // Without graphics, text is measured antialiased with fractional metrics.
        return g != null ? g.getFontRenderContext() : new FontRenderContext(null, true, true);
    }

    /** Width of the text in the font. */
    public static float getTextWidth(Graphics2D g, String text, Font font) {
        if (text == null || text.isEmpty()) {
            return 0.0F;
        }
        return (float) font.getStringBounds(text, context(g)).getWidth();
    }

    /** Height of the text in the font: its ascent plus descent. */
    public static float getTextHeight(Graphics2D g, String text, Font font) {
        if (text == null || text.isEmpty()) {
            return 0.0F;
        }
        TextLayout layout = new TextLayout(text, font, context(g));
        // Leading is left out, so lines stacked by this height touch.
        return layout.getAscent() + layout.getDescent();
    }

    public static float measureText(Graphics2D g, String text, Font font) {
        return getTextWidth(g, text, font);
    }

    // Icons

    /** The image at url scaled to size by size pixels, or null if it cannot be read. */
    public static ImageIcon scaleIcon(URL url, int size) {
        if (url == null) {
            return null;
        }
        ImageIcon icon = new ImageIcon(url);
        // An image that cannot be loaded reports sizes of -1, which gives null here.
        if (icon.getIconWidth() <= 0 || icon.getIconHeight() <= 0) {
            return null;
        }
        // An icon already of that size is returned as loaded, without rescaling.
        if (icon.getIconWidth() == size && icon.getIconHeight() == size) {
            return icon;
        }
        // The image is stretched to a square; its aspect ratio is not kept.
        return new ImageIcon(icon.getImage().getScaledInstance(size, size, Image.SCALE_SMOOTH));
    }

    public static ImageIcon loadIcon(URL url, int size) {
        return scaleIcon(url, size);
    }

    public static ImageIcon createIcon(URL url, int size) {
        return scaleIcon(url, size);
    }

    // Markers, labels, bars and handles on views

    /** The pixel (with fractions) at which the view shows the world point (x, y, z). */
    private static Point2D.Double toPixel(Context view, double x, double y, double z) {
        geometry.Point22 pixel = view.project(new geometry.Point3dExt(x, y, z));
        return new Point2D.Double(pixel.x, pixel.y);
    }

    /**
     * Draws a square marker of size pixels centred where the view shows the world point: filled
     * with fill if filled is set, outlined with border if bordered is set (a null colour skips
     * that part), with the composite given (null keeps the graphics' own).
     */
    public static void drawMarker(double x, double y, double z, int size, Context view, Graphics2D g, Color fill,
                                  Color border, boolean filled, boolean bordered, Composite composite) {
        Point2D.Double c = toPixel(view, x, y, z);
        // Dividing by 2.0 rather than integer division keeps odd sizes centred: 5 gives 2.5 on
        // each side.
        Rectangle2D box = new Rectangle2D.Double(c.x - size / 2.0, c.y - size / 2.0, size, size);
        drawShape(g, box, border, null, fill, filled, bordered, composite);
    }

    public static void drawMarker(Tuple3d point, int size, Context view, Graphics2D g, Color fill, Color border,
                                  boolean filled, boolean bordered, Composite composite) {
        drawMarker(point.x, point.y, point.z, size, view, g, fill, border, filled, bordered, composite);
    }

    /** Whether the point lies in front of the eye at start looking along dir. */
    public static boolean isVisible(Tuple3d point, Tuple3d start, Tuple3d dir) {
        double dx = point.x - start.x;
        double dy = point.y - start.y;
        double dz = point.z - start.z;
        // dir need not be unit length, since only the sign matters. Points level with start, at a
        // right angle to dir, count as not visible.
        return dx * dir.x + dy * dir.y + dz * dir.z > 0.0;
    }

    /**
     * Whether the screen point p lies in the rectangle whose corner is origin and whose width and
     * height are size.x and size.y (edges included).
     */
    public static boolean isVisible(Tuple2f p, Tuple2f origin, Tuple3d size) {
        return p.x >= origin.x && p.x <= origin.x + size.x && p.y >= origin.y && p.y <= origin.y + size.y;
    }

    /**
     * Draws a text label at (x, y): with box set, on a box of boxColor padded around the text;
     * with centred set, centred on the point (else starting there); moved by (dx, dy) pixels. The
     * font is the graphics' font at fontSize (when above 0) with the attributes given.
     */
    public static void drawLabel(double x, double y, String text, boolean box, boolean centred, Color boxColor,
                                 Color textColor, int dx, int dy, int fontSize,
                                 java.util.Map<java.awt.font.TextAttribute, Object> attributes, Graphics2D g,
                                 boolean antialias) {
        if (text == null || text.isEmpty()) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            if (antialias) {
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            }
            Font font = g2.getFont();
            if (attributes != null) {
                font = font.deriveFont(attributes);
            }
            if (fontSize > 0) {
                // The size is applied after the attributes, so a fontSize above 0 overrides any
                // size they carry.
                font = font.deriveFont((float) fontSize);
            }
            g2.setFont(font);
            TextLayout layout = new TextLayout(text, font, g2.getFontRenderContext());
            Rectangle2D bounds = layout.getBounds();
            double left = x + dx - (centred ? bounds.getWidth() / 2.0 : 0.0);
            // Layout bounds are relative to the baseline, with negative y above it. Centring moves
            // left by half the width and down by half the height.
            double baseline = y + dy + (centred ? bounds.getHeight() / 2.0 : 0.0);
            if (box && boxColor != null) {
                // The padding grows with the font and is at least 2 pixels: 12 point gives 3.
                double pad = Math.max(2.0, font.getSize2D() / 4.0);
                Rectangle2D back = new Rectangle2D.Double(left + bounds.getX() - pad, baseline + bounds.getY() - pad,
                        bounds.getWidth() + 2 * pad, bounds.getHeight() + 2 * pad);
                g2.setColor(boxColor);
                g2.fill(back);
            }
            g2.setColor(textColor != null ? textColor : Color.BLACK);
            layout.draw(g2, (float) left, (float) baseline);
        } finally {
            g2.dispose();
        }
    }

    /** Draws a text label where the view shows the world point (see the screen form). */
    public static void drawLabel(Tuple3d point, String text, boolean box, boolean centred, Color boxColor,
                                 Color textColor, int dx, int dy, int fontSize,
                                 java.util.Map<java.awt.font.TextAttribute, Object> attributes, Context view,
                                 Graphics2D g, boolean antialias) {
        Point2D.Double c = toPixel(view, point.x, point.y, point.z);
        drawLabel(c.x, c.y, text, box, centred, boxColor, textColor, dx, dy, fontSize, attributes, g, antialias);
    }

    /**
     * Draws the line from a to b as the view shows them, in the colour given, with an arrow head
     * at b whose length is headFraction of the line's length on screen (at least 6 pixels).
     */
    public static void drawAxisLine(Tuple3d a, Tuple3d b, double headFraction, Color color, Context view,
                                    Graphics2D g, Stroke stroke) {
        Point2D.Double p = toPixel(view, a.x, a.y, a.z);
        Point2D.Double q = toPixel(view, b.x, b.y, b.z);
        // The head is headFraction of the on-screen length, at least 6 pixels, and 0.6 of that
        // wide: 100 pixels at 0.1 gives a head 10 long and 6 wide.
        double head = Math.max(6.0, headFraction * p.distance(q));
        drawArrow(g, p, q, head, head * 0.6, true, false, color, color, stroke != null ? stroke : new BasicStroke(1f),
                new BasicStroke(1f), null, null);
    }

    /**
     * Draws a square handle of the given size at the point p, moved by the transform (null for
     * none), filled with the style's fill paint when fill is set and outlined with its outline
     * paint; tells whether the pointer (in the same pixels; null for none) is on the handle.
     */
    public static boolean hitTest(boolean fill, Point2D pointer, Graphics2D g, Tuple2f p, DrawStyle style,
                                  float size, AffineTransform transform) {
        Point2D centre = new Point2D.Double(p.x, p.y);
        if (transform != null) {
            centre = transform.transform(centre, null);
        }
        // Only the centre is moved by the transform; the box stays size pixels across whatever the
        // transform's scale.
        Rectangle2D box = new Rectangle2D.Double(centre.getX() - size / 2.0, centre.getY() - size / 2.0, size, size);
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            if (fill && style.getFillPaint() != null) {
                if (style.getComposite() != null) {
                    g2.setComposite(style.getComposite());
                }
                g2.setPaint(style.getFillPaint());
                g2.fill(box);
            }
            if (style.getOutlinePaint() != null) {
                // As in paintBar, with no outline composite the caller's composite is restored, so
                // the fill's composite does not carry over.
                g2.setComposite(style.getOutlineComposite() != null ? style.getOutlineComposite()
                        : g.getComposite());
                g2.setPaint(style.getOutlinePaint());
                Stroke stroke = style.getOutlineStroke() != null ? style.getOutlineStroke() : style.getStroke();
                if (stroke != null) {
                    g2.setStroke(stroke);
                }
                g2.draw(box);
            }
        } finally {
            g2.dispose();
        }
        // The hit test uses the same box as drawn. Rectangle2D.contains includes the left and top
        // edges but not the right and bottom ones.
        return pointer != null && box.contains(pointer);
    }

    /** Draws the handle of a text item (see hitTest) and tells whether the pointer is on it. */
    public static boolean drawIndicator(boolean fill, Point2D pointer, Graphics2D g, Tuple2f p, DrawStyle style,
                                        float size, AffineTransform transform) {
        return hitTest(fill, pointer, g, p, style, size, transform);
    }

    /**
     * Draws a bar of width by height from the corner origin, filled with fill under the first
     * composite; FILLED outlines it with the regular pen, FILLED_AND_HEDGE with the thick pen, in
     * outline colour under the second composite. Tells whether the pointer is on the bar: inside
     * it when strict, else anywhere across its rows.
     */
    public static boolean drawBar(boolean strict, Tuple2f pointer, Graphics2D g, Tuple2d origin, int width,
                                  int height, DrawStyle2 style, Color fill, Color outline, Stroke regularPen,
                                  BasicStroke thickPen, Composite fillComposite, Composite outlineComposite) {
        return paintBar(strict, pointer, g, origin, width, height, style, fill, outline, regularPen, thickPen,
                fillComposite, outlineComposite);
    }

    /** A box drawn and hit-tested like drawBar, for the pointer's x and y (null for none). */
    public static boolean drawBox(boolean strict, geometry.Point2 pointer, Graphics2D g, Tuple2d origin, int width,
                                  int height, DrawStyle2 style, Color fill, Color outline, Stroke regularPen,
                                  BasicStroke thickPen, Composite fillComposite, Composite outlineComposite) {
        // A null pointer stays null, so no hit is reported.
        Tuple2f at = pointer == null ? null : new org.jogamp.vecmath.Point2f(pointer.getXf(), pointer.getYf());
        return paintBar(strict, at, g, origin, width, height, style, fill, outline, regularPen, thickPen,
                fillComposite, outlineComposite);
    }

    /** A bar like drawBar, filled with a texture. */
    public static boolean drawTexturedBar(boolean strict, Tuple2f pointer, Graphics2D g, Tuple2d origin, int width,
                                          int height, DrawStyle2 style, Color outline, java.awt.TexturePaint fill,
                                          Stroke regularPen, BasicStroke thickPen, Composite fillComposite,
                                          Composite outlineComposite) {
        return paintBar(strict, pointer, g, origin, width, height, style, fill, outline, regularPen, thickPen,
                fillComposite, outlineComposite);
    }

    private static boolean paintBar(boolean strict, Tuple2f pointer, Graphics2D g, Tuple2d origin, int width,
                                    int height, DrawStyle2 style, java.awt.Paint fill, Color outline,
                                    Stroke regularPen, BasicStroke thickPen, Composite fillComposite,
                                    Composite outlineComposite) {
        // An empty bar draws nothing and is never hit.
        if (width <= 0 || height <= 0) {
            return false;
        }
        Rectangle2D bar = new Rectangle2D.Double(origin.x, origin.y, width, height);
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            if (fill != null) {
                if (fillComposite != null) {
                    g2.setComposite(fillComposite);
                }
                g2.setPaint(fill);
                g2.fill(bar);
            }
            if (outline != null) {
                // The fill may have set its own composite on this copy, so the outline goes back
                // to the caller's composite rather than inheriting the fill's.
                g2.setComposite(outlineComposite != null ? outlineComposite : g.getComposite());
                Stroke pen = style == DrawStyle2.FILLED_AND_HEDGE ? thickPen : regularPen;
                if (pen != null) {
                    g2.setStroke(pen);
                }
                g2.setColor(outline);
                g2.draw(bar);
            }
        } finally {
            g2.dispose();
        }
        if (pointer == null) {
            return false;
        }
        // Edges count as inside. Without strict, only the pointer's y is tested, so any x within
        // the bar's rows is a hit.
        boolean inRows = pointer.y >= bar.getMinY() && pointer.y <= bar.getMaxY();
        return strict ? inRows && pointer.x >= bar.getMinX() && pointer.x <= bar.getMaxX() : inRows;
    }

    /**
     * Draws the line from a to b as the view shows them, in the colour given, as wide on screen
     * as width world units at a (at least one pixel); without b, a dot of that width at a.
     */
    public static void drawLine(Tuple3d a, Tuple3d b, double width, Color color, Context view, Graphics2D g) {
        Point2D.Double p = toPixel(view, a.x, a.y, a.z);
        Point2D.Double q = b != null ? toPixel(view, b.x, b.y, b.z) : p;
        // The world width becomes pixels by the view's scale at a, at least 1 so thin lines stay
        // visible. Without b, q equals p.
        double pixels = width * view.scaleAt(new geometry.Point3dExt(a.x, a.y, a.z), null);
        drawLine(g, p, q, color, new BasicStroke((float) Math.max(1.0, pixels)), null);
    }

    /**
     * Draws the two legs from the screen point o to s and to e and the arc of the given angle
     * (degrees) between them, at the shorter leg's radius.
     */
    public static void drawAngleMarker(Tuple3d o, Tuple3d s, Tuple3d e, float angle, Color color, Context view,
                                       Graphics2D g) {
        // o, s and e are taken as screen points; only their x and y are read.
        drawLine(g, new Point2D.Double(o.x, o.y), new Point2D.Double(s.x, s.y), color, new BasicStroke(1f), null);
        drawLine(g, new Point2D.Double(o.x, o.y), new Point2D.Double(e.x, e.y), color, new BasicStroke(1f), null);
        // The arc sits at the shorter leg's radius so it never reaches past either leg. A zero leg
        // or a zero angle leaves the legs drawn without an arc.
        double radius = Math.min(Math.hypot(s.x - o.x, s.y - o.y), Math.hypot(e.x - o.x, e.y - o.y));
        if (radius <= 0.0 || angle == 0f) {
            return;
        }
        // screen y grows downwards: angles are measured with y flipped
        double start = Math.toDegrees(Math.atan2(-(s.y - o.y), s.x - o.x));
        double toEnd = Math.toDegrees(Math.atan2(-(e.y - o.y), e.x - o.x));
        // Folds the turn from start to end into -180 up to 180 degrees, the shorter way round:
        // start 170 and end -170 give (-340 % 360 + 540) % 360 - 180 = 20.
        double sweep = ((toEnd - start) % 360.0 + 540.0) % 360.0 - 180.0;
        // The sweep gives only the direction. The size comes from angle, capped at one full turn,
        // so an angle of -90 still turns the way the legs do.
        double extent = Math.copySign(Math.min(Math.abs(angle), 360.0), sweep);
        java.awt.geom.Arc2D arc = new java.awt.geom.Arc2D.Double(o.x - radius, o.y - radius, 2 * radius, 2 * radius,
                start, extent, java.awt.geom.Arc2D.OPEN);
        drawShape(g, arc, color, new BasicStroke(1f), null, false, true, null);
    }

    /**
     * Draws a dimension line between the world points (x1, y1, z1) and (x2, y2, z2) as the view
     * shows them, moved sideways by offset pixels; with extend, extension lines join the points to
     * it; arrow heads at the end (head) and start (tail) as in drawArrow.
     */
    public static void drawDimensionLine(double x1, double y1, double z1, double x2, double y2, double z2,
                                         boolean extend, boolean antialias, double offset, boolean head,
                                         boolean tail, Color fillColor, Color strokeColor, Stroke shaftStroke,
                                         Stroke outlineStroke, Composite composite, Composite fallbackComposite,
                                         Context view, Graphics2D g) {
        Point2D.Double p = toPixel(view, x1, y1, z1);
        Point2D.Double q = toPixel(view, x2, y2, z2);
        double length = p.distance(q);
        // With both ends on one pixel there is no direction to offset along, so nothing is drawn.
        if (length == 0.0) {
            return;
        }
        // The line's unit perpendicular, scaled by offset. With p (0, 0), q (10, 0) and offset 5,
        // the line moves to y = 5, which is lower on screen; a negative offset moves it the other
        // way.
        double nx = -(q.y - p.y) / length * offset;
        double ny = (q.x - p.x) / length * offset;
        Point2D.Double a = new Point2D.Double(p.x + nx, p.y + ny);
        Point2D.Double b = new Point2D.Double(q.x + nx, q.y + ny);
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            if (antialias) {
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            }
            Stroke stroke = shaftStroke != null ? shaftStroke : new BasicStroke(1f);
            // Extension lines are drawn only for an offset line; otherwise they would have no
            // length.
            if (extend && offset != 0.0) {
                drawLine(g2, p, a, strokeColor, stroke, composite);
                drawLine(g2, q, b, strokeColor, stroke, composite);
            }
            // A head is at most a third of the line, so short lines keep some shaft, and never
            // longer than 10 pixels: a 15 pixel line gives heads 5 long and 3 wide.
            double headLength = Math.min(10.0, length / 3.0);
            drawArrow(g2, a, b, headLength, headLength * 0.6, head, tail, fillColor, strokeColor, stroke,
                    outlineStroke != null ? outlineStroke : stroke, composite, fallbackComposite);
        } finally {
            g2.dispose();
        }
    }

    /**
     * How a point on a face is named in the tables: its coordinates ("x, y, z", see {@link #format}) in the frame of
     * the owner when the owner is a scene (else in the world), after the name of the item it is measured on when that
     * item has one.
     */
    public static String getFaceName(geometry.Face face, NodeOwner owner, AttributedItem item) {
        if (face == null) {
            return "";
        }
        // Only a scene owner gives a frame; any other owner passes null.
        Projector3 scene = owner instanceof Projector3 frame ? frame : null;
        String coordinates = format(Projector3.toLocal(new geometry.Point3dExt(face), scene), null, null);
        String name = item != null ? item.getName() : null;
        // An item named Wall gives "Wall (1.000, 2.000, 0.000)"; a null or empty name gives the
        // coordinates alone.
        return name == null || name.isEmpty() ? coordinates : name + " (" + coordinates + ")";
    }

    /**
     * The point as "x, y, z", moved by the transform first when there is one, each coordinate
     * written by the number format (three decimals when null).
     */
    public static String format(Tuple3d point, org.jogamp.vecmath.Matrix4d transform,
                                java.text.NumberFormat numberFormat) {
        if (point == null) {
            return "";
        }
        // A copy is transformed, so the caller's point is left as it was.
        org.jogamp.vecmath.Point3d p = new org.jogamp.vecmath.Point3d(point);
        if (transform != null) {
            transform.transform(p);
        }
        java.text.NumberFormat f = numberFormat;
        if (f == null) {
            // Locale.ROOT keeps the decimal point a dot, and no grouping keeps commas out of the
            // numbers, so the ", " separators stay unambiguous: 1234.5 becomes "1234.500".
            f = java.text.NumberFormat.getNumberInstance(java.util.Locale.ROOT);
            f.setMinimumFractionDigits(3);
            f.setMaximumFractionDigits(3);
            f.setGroupingUsed(false);
        }
        return f.format(p.x) + ", " + f.format(p.y) + ", " + f.format(p.z);
    }

    /**
     * Draws the line between the world points (x1, y1, z1) and (x2, y2, z2) as the view shows them:
     * first a halo in haloColor with haloStroke when both are given, then the line in lineColor with
     * stroke when outlined is set; an arrow head of arrowSize pixels at either end when asked,
     * filled with fillColor when filled is set. The composite is used when given.
     */
    public static void drawLine(double x1, double y1, double z1, double x2, double y2, double z2, boolean startArrow,
                                boolean endArrow, double arrowSize, boolean filled, boolean outlined, Color lineColor,
                                Color fillColor, Color haloColor, Stroke stroke, Stroke haloStroke, Composite composite,
                                Context view, Graphics2D g) {
        if (view == null || g == null) {
            return;
        }
        Point2D.Double a = toPixel(view, x1, y1, z1);
        Point2D.Double b = toPixel(view, x2, y2, z2);
        Line2D.Double line = new Line2D.Double(a, b);
        // The halo is drawn first so the line lies over it.
        if (haloColor != null && haloStroke != null) {
            drawShape(g, line, haloColor, haloStroke, null, false, true, composite);
        }
        // The line appears only when outlined is set and lineColor is given, since drawShape skips
        // the outline otherwise.
        drawShape(g, line, lineColor, stroke, null, false, outlined, composite);
        // An arrowSize of 0 or less means no heads, whatever startArrow and endArrow say.
        if (arrowSize > 0.0) {
            if (startArrow) {
                // The start head has its tip at a and points away from b.
                drawShape(g, arrowHead(b, a, arrowSize), lineColor, stroke, fillColor, filled, outlined, composite);
            }
            if (endArrow) {
                drawShape(g, arrowHead(a, b, arrowSize), lineColor, stroke, fillColor, filled, outlined, composite);
            }
        }
    }

    /** A triangle of the given size with its tip at tip, pointing away from from. */
    private static Shape arrowHead(Point2D from, Point2D tip, double size) {
        // Each side leaves the tip 30 degrees to either side of the way back towards from, and is
        // size long. If from and tip coincide, atan2 gives 0 and the head points along +x.
        double angle = Math.atan2(tip.getY() - from.getY(), tip.getX() - from.getX());
        Path2D.Double head = new Path2D.Double();
        head.moveTo(tip.getX(), tip.getY());
        head.lineTo(tip.getX() - size * Math.cos(angle - Math.PI / 6.0), tip.getY() - size * Math.sin(angle - Math.PI / 6.0));
        head.lineTo(tip.getX() - size * Math.cos(angle + Math.PI / 6.0), tip.getY() - size * Math.sin(angle + Math.PI / 6.0));
        head.closePath();
        return head;
    }

    /** As the marker at a world point, for a float point with depth. */
    public static void drawMarker(geometry.Point3 point, int size, Context view, Graphics2D g, Color fill, Color border,
                                  boolean filled, boolean bordered, Composite composite) {
        drawMarker(point.x, point.y, point.z, size, view, g, fill, border, filled, bordered, composite);
    }
}
