package unnamed;

import geometry.Point22;
import geometry.Point3dExt;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;

/**
 * Draws arrows between two world points over a 3D view: the line between the points as the view sees them, with a
 * head at either end or both, and a label at its middle.
 */
public final class Arrow {

    /** Length of a head, in pixels, when none is given. */
    public static final double DEFAULT_HEAD_LENGTH = 10.0;

    /** Half the opening of a head, in radians. */
    private static final double HEAD_ANGLE = Math.toRadians(25.0);

    private Arrow() {
    }

    /**
     * Draws the arrow from (x1, y1, z1) to (x2, y2, z2).
     *
     * @param filled     fill the heads
     * @param outlined   draw the heads' outlines (an unfilled head is always outlined)
     * @param headLength length of a head in pixels; 0 or less for the default
     * @param startHead  draw a head at the start point
     * @param endHead    draw a head at the end point
     * @param lineColor  colour of the line (black if null)
     * @param headColor  colour of the heads (the line colour if null)
     * @param label      text drawn at the middle of the line, or null
     * @param stroke     stroke of the line and the heads' outlines, or null for the current one
     * @param font       font of the label, or null for the current one
     * @param composite  how the arrow is blended into the view, or null for the current way
     */
    public static void drawArrow(double x1, double y1, double z1, double x2, double y2, double z2, boolean filled,
            boolean outlined, double headLength, boolean startHead, boolean endHead, Color lineColor,
            Color headColor, String label, BasicStroke stroke, Font font, Composite composite, Context context,
            Graphics2D g2) {
        // Without a view to project into or a surface to draw on, nothing is drawn and no error is
        // raised.
        if (context == null || g2 == null) {
            return;
        }
        Point22 start = context.project(new Point3dExt(x1, y1, z1));
        Point22 end = context.project(new Point3dExt(x2, y2, z2));
        // Everything is drawn on a copy, so the composite, stroke, colour and font set below never
        // reach the caller's graphics. The copy is disposed in the finally block.
        Graphics2D g = (Graphics2D) g2.create();
        try {
            if (composite != null) {
                g.setComposite(composite);
            }
            if (stroke != null) {
                g.setStroke(stroke);
            }
            Color line = lineColor != null ? lineColor : Color.BLACK;
            // The head colour falls back on the line colour after that colour has fallen back on
            // black, so when both are null the heads are black.
            Color head = headColor != null ? headColor : line;
            g.setColor(line);
            g.draw(new Line2D.Double(start.x, start.y, end.x, end.y));
            double length = headLength > 0.0 ? headLength : DEFAULT_HEAD_LENGTH;
            if (endHead) {
                drawHead(g, start, end, length, filled, outlined, head);
            }
            if (startHead) {
                // The points are passed in swapped, so this head sits on the start point and
                // points away from the end.
                drawHead(g, end, start, length, filled, outlined, head);
            }
            if (label != null && !label.isEmpty()) {
                if (font != null) {
                    g.setFont(font);
                }
                // Resets the line colour, because drawHead left the head colour set.
                g.setColor(line);
                // The label's baseline starts at the midpoint of the projected points: (0, 0) and
                // (100, 40) put it at (50, 20).
                g.drawString(label, (float) ((start.x + end.x) / 2.0), (float) ((start.y + end.y) / 2.0));
            }
        } finally {
            g.dispose();
        }
    }

    /** Draws the head at tip, pointing away from tail. */
    private static void drawHead(Graphics2D g, Point22 tail, Point22 tip, double length, boolean filled,
            boolean outlined, Color color) {
        // Tail and tip on the same pixel give no direction, and atan2(0, 0) would point the head
        // right at random, so no head is drawn.
        if (tip.x == tail.x && tip.y == tail.y) {
            return;
        }
        double angle = Math.atan2(tip.y - tail.y, tip.x - tail.x);
        Path2D.Double path = new Path2D.Double();
        path.moveTo(tip.x, tip.y);
        // The two back corners lie length pixels behind the tip, HEAD_ANGLE to either side of the
        // shaft. A shaft pointing right with length 10 puts them near (tip.x - 9.06, tip.y ±
        // 4.23).
        path.lineTo(tip.x - length * Math.cos(angle - HEAD_ANGLE), tip.y - length * Math.sin(angle - HEAD_ANGLE));
        path.lineTo(tip.x - length * Math.cos(angle + HEAD_ANGLE), tip.y - length * Math.sin(angle + HEAD_ANGLE));
        path.closePath();
        g.setColor(color);
        if (filled) {
            g.fill(path);
        }
        // An unfilled head is outlined even when outlined is false, so it never disappears.
        if (outlined || !filled) {
            g.draw(path);
        }
    }
}
