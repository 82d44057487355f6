/*
 * Forwards each call unchanged to GeometryUtil; the only translation is in drawRectangle, where
 * the DrawStyle2 value becomes the boolean that asks for an edge.
 */
package unnamed;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;

/**
 * Drawing of grid lines, cells and labels for table-like panels; see {@link GeometryUtil}.
 */
public final class Draw2D {

    private Draw2D() {
    }

    public static void drawLine(Graphics2D g, Point2 a, Point2 b, Color color, Stroke stroke, Composite composite) {
        // Colour, stroke and composite are passed on as given; no defaults are filled in here.
        GeometryUtil.drawLine(g, a, b, color, stroke, composite);
    }

    /** A cell: filled, and edged as well for FILLED_AND_HEDGE. */
    public static void drawRectangle(Graphics2D g, Point2 corner, double width, double height, DrawStyle2 style,
                                     Color fillColor, Color edgeColor, Stroke fillStroke, Stroke edgeStroke,
                                     Composite fillComposite, Composite edgeComposite) {
        // Only FILLED_AND_HEDGE passes true; FILLED, and a null style too, pass false, so just the
        // fill is drawn.
        GeometryUtil.drawRectangle(g, corner, width, height, style == DrawStyle2.FILLED_AND_HEDGE, fillColor,
                edgeColor, fillStroke, edgeStroke, fillComposite, edgeComposite);
    }

    /** Text as {@link GeometryUtil#drawText}. */
    public static void drawString(Graphics2D g, String text, Point2 pos, Font font, boolean underline,
                                  Color fillColor, Color outlineColor, float outlineWidth, float hAlign,
                                  AffineTransform transform) {
        // Arguments keep the same order as GeometryUtil.drawText, with hAlign and transform last.
        GeometryUtil.drawText(g, text, pos, font, underline, fillColor, outlineColor, outlineWidth, hAlign, transform);
    }
}
