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
        if (p instanceof Tuple3d t) {
            return new double[] { t.x, t.y };
        }
        if (p instanceof Tuple3f t) {
            return new double[] { t.x, t.y };
        }
        if (p instanceof double[] a) {
            return new double[] { a[0], a[1] };
        }
        if (p instanceof float[] a) {
            return new double[] { a[0], a[1] };
        }
        throw new IllegalArgumentException("not a 2D point: " + p);
    }

    /** Distance between two points in the plane. */
    public static double distance(Object a, Object b) {
        double[] p = xy(a);
        double[] q = xy(b);
        return Math.hypot(q[0] - p[0], q[1] - p[1]);
    }

    /** The point (x, y) transformed by t. */
    public static Point2 transformPoint(double x, double y, AffineTransform t) {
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
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            if (composite != null) {
                g2.setComposite(composite);
            }
            if (fill && fillColor != null) {
                g2.setColor(fillColor);
                g2.fill(shape);
            }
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
            double x = p[0] - hAlign * layout.getAdvance();
            double y = p[1];
            Shape outline = layout.getOutline(AffineTransform.getTranslateInstance(x, y));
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
                double uy = y + layout.getDescent() / 2.0;
                g2.setStroke(new BasicStroke(Math.max(1.0F, f.getSize2D() / 14.0F)));
                g2.draw(new Line2D.Double(x, uy, x + layout.getAdvance(), uy));
            }
        } finally {
            g2.dispose();
        }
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
        if (l == 0.0) {
            return path;
        }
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
        Rectangle2D bounds = font.getStringBounds(t.isEmpty() ? " " : t, frc);
        int w = (int) Math.ceil(bounds.getWidth()) + 2 * padding;
        int h = (int) Math.ceil(bounds.getHeight()) + 2 * padding;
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
            g.drawString(t, padding, padding + (float) -bounds.getY());
        } finally {
            g.dispose();
        }
        return image;
    }

    // Measuring text

    private static FontRenderContext context(Graphics2D g) {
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
        if (icon.getIconWidth() <= 0 || icon.getIconHeight() <= 0) {
            return null;
        }
        if (icon.getIconWidth() == size && icon.getIconHeight() == size) {
            return icon;
        }
        return new ImageIcon(icon.getImage().getScaledInstance(size, size, Image.SCALE_SMOOTH));
    }

    public static ImageIcon loadIcon(URL url, int size) {
        return scaleIcon(url, size);
    }

    public static ImageIcon createIcon(URL url, int size) {
        return scaleIcon(url, size);
    }
}
