/*
 * Each method hands its arguments unchanged to the matching GeometryUtil routine, so lines, cells
 * and text follow whatever that class does with colours, strokes and composites; the class keeps
 * no state.
 */
package unnamed;

import geometry.Point22;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;

/**
 * Drawing of grid lines, cells and labels for table-like panels; see {@link GeometryUtil}.
 */
public final class GraphicsUtil {

    private GraphicsUtil() {
    }

    /**
     * A grid line from a to b, drawn by GeometryUtil with the colour, stroke and composite given.
     */
    public static void drawLine(Graphics2D g, Point22 a, Point22 b, Color color, Stroke stroke, Composite composite) {
        GeometryUtil.drawLine(g, a, b, color, stroke, composite);
    }

    /** A cell: filled, and edged as well for FILLED_AND_HEDGE. */
    public static void drawRect(Graphics2D g, Point22 corner, double width, double height, FillStyle style,
                                Color fillColor, Color edgeColor, Stroke fillStroke, Stroke edgeStroke,
                                Composite fillComposite, Composite edgeComposite) {
        // The style reduces to one flag, true only for FILLED_AND_HEDGE; any other style, null
        // included, passes false.
        GeometryUtil.drawRectangle(g, corner, width, height, style == FillStyle.FILLED_AND_HEDGE, fillColor,
                edgeColor, fillStroke, edgeStroke, fillComposite, edgeComposite);
    }

    /** Text as {@link GeometryUtil#drawText}. */
    public static void drawText(Graphics2D g, String text, Point22 pos, Font font, boolean underline,
                                Color fillColor, Color outlineColor, float outlineWidth, float hAlign,
                                AffineTransform transform) {
        GeometryUtil.drawText(g, text, pos, font, underline, fillColor, outlineColor, outlineWidth, hAlign, transform);
    }
}
