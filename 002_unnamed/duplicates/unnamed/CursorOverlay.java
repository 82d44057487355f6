/*
 * Holds one vertical marker anchored at a point in image coordinates, plus hover and pin flags,
 * and either paints the marker or hit-tests a point against it. Callers must set the anchor first;
 * until then paintMarker returns false and draws nothing. The same paintMarker call serves both
 * uses. With measuring true it draws through the Graphics2D; with measuring false it only reports
 * whether the hit point, mapped through the zoom transform, falls inside the marker band. The pin
 * and hover flags only widen the drawn band.
 */
package unnamed;

import geometry.Point3;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

public class CursorOverlay {

    /**
     * Source image; its height sets the marker's vertical extent, and getImageSize reports its
     * size.
     */
    private BufferedImage image = null;
    private boolean hovered = false;

    /**
     * Marks whether or not the cursor has been pinned.
     */
    private boolean pinned = false;

    /**
     * Marker position in image coordinates; null means there is no marker, so painting and hit
     * testing do nothing.
     */
    private Point3 anchor = null;
    public Point3 getAnchor() { return anchor; }

    public CursorOverlay(BufferedImage image) {
        setImage(image);
    }

    public void setImage(BufferedImage image) {
        this.image = image;
    }

    public boolean isHovered() { return hovered; }

    public void setHovered(boolean hovered) {
        this.hovered = hovered;
    }

    public boolean isPinned() { return pinned; }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    /**
     * Stores a copy of the given anchor, in image coordinates.
     * @param anchor
     */
    public void setAnchor(Point3 anchor) {
        this.anchor = new Point3(anchor);
    }

    /**
     * Draws the marker when measuring; otherwise tests the hit point against it.
     * @return true if the hit point lies within the marker
     */
    public boolean paintMarker(boolean measuring, final Point3 hit, Graphics2D g2, float zoomaction_factor, AffineTransform zoom) {

        // No anchor means no marker: nothing is drawn and nothing is hit.
        if ( anchor == null ) return false;

        boolean result = false;
        Color savedColor = Color.WHITE;
        // Only the colour read is guarded against a null g2; the drawing path below still needs g2
        // when measuring.
        if ( g2 != null ) savedColor = g2.getColor();

        Point3 hit_translated = null;

        // Hit testing maps the hit point through zoom so it is compared in the same screen space
        // as the transformed anchor; hit and zoom must be non-null here.
        if ( !measuring ) {
            Point2D.Double pointIn = new Point2D.Double(
                    hit.x, hit.y
            );
            Point2D pointOut = new Point2D.Double();
            zoom.transform(pointIn,pointOut);
            hit_translated = new Point3((float)pointOut.getX(), (float)pointOut.getY());
        }

        Point3 delta2 = Painter.applyTransform(anchor, zoom);
        // Points at the anchor's x on image row 0 and at the image height give the band its full
        // vertical span on screen, so image must be set.
        Point3 top = Painter.applyTransform(new Point3(anchor.x, 0), zoom);
        Point3 bottom = Painter.applyTransform(new Point3(anchor.x, image.getHeight()), zoom);
        float radius = 20, line_width = 10;

        // Sizes follow the zoom's x scale only; at scale 2 the radius becomes 40 and the line
        // width 20.
        float scale = (float)zoom.getScaleX();
        radius *= scale;
        line_width *= scale;

        Color modelColor = new Color(255, 255, 255);
        Color cursorColor = new Color(255, 0, 0);

        float inter_hit = line_width;

        // Marker line from top to bottom
        Line2D.Double linePath = new Line2D.Double(
                delta2.x, top.y,
                delta2.x, bottom.y
        );
        // With the transformed anchor at x 100 and scale 2, the fill spans x 60 to 140 and the
        // border rectangle x 50 to 150, half a line width wider on each side.
        Rectangle2D circlePath = new Rectangle2D.Double(
                delta2.x-radius, top.y,
                radius*2, bottom.y-top.y
        );
        Rectangle2D bounds = new Rectangle2D.Double(
                delta2.x-radius-inter_hit/2, top.y,
                radius*2+inter_hit, bottom.y-top.y
        );

        // Verify hit
        if ( !measuring && circlePath.contains(hit_translated.x, hit_translated.y) ) result = true;

        // Drawing happens only here, after the hit test has already used the unenlarged fill
        // rectangle, so pin and hover widening never changes hits and result stays false when
        // measuring.
        if (  measuring ) {

            float elementAlpha = 1f;
            Composite savedClip = g2.getComposite();

            // Pinned takes precedence over hovered; the 2.5 factor turns the example radius of 40
            // into 100, so the fill spans x 0 to 200.
            if ( isPinned() ) {
                // Reveal locations of pinned cursors more than hovered cursors
                float factor_pinned = 2.5f;

                elementAlpha = 0.20f;

                radius *= factor_pinned;
                circlePath.setFrame(
                        delta2.x-radius, top.y,
                        radius*2, bottom.y-top.y
                );
                bounds.setFrame(
                        delta2.x-radius-inter_hit/2, top.y,
                        radius*2+inter_hit, bottom.y-top.y
                );
            }
            else if ( isHovered() ) {

                float factor_hilight = 1.5f;

                elementAlpha = 0.20f;

                // The 1.5 factor turns a radius of 40 into 60, so the fill spans x 40 to 160.
                radius *= factor_hilight;
                circlePath.setFrame(
                        delta2.x-radius, top.y,
                        radius*2, bottom.y-top.y
                );
                bounds.setFrame(
                        delta2.x-radius-inter_hit/2, top.y,
                        radius*2+inter_hit, bottom.y-top.y
                );
            }
            else {
                // All three states use the same 0.20 alpha; only the band width differs between
                // them.
                elementAlpha = 0.20f;
            }
            // Interior
            Composite composite= AlphaComposite.getInstance(AlphaComposite.SRC_OVER, elementAlpha);
            g2.setComposite(composite);
            g2.setPaint(modelColor);
            g2.fill(circlePath);
            // Border
            g2.setPaint(cursorColor);
            g2.setStroke(new BasicStroke(line_width));
            // The thick red border is drawn on bounds, whose edges lie half a line width outside
            // the fill.
            g2.draw(bounds);

            // Draw centerline
            g2.setPaint(modelColor);
            g2.setStroke(new BasicStroke(1));
            g2.draw(linePath);

            // Restore composite and color at the end
            g2.setPaint(savedColor);
            // Paint and composite are put back so that later painting through the same g2 is
            // unaffected.
            g2.setComposite(savedClip);
        }

        return result;
    }

    public Dimension getImageSize() {
        // Returns null rather than a zero size when no image is set.
        if ( image != null ) return new Dimension(image.getWidth(), image.getHeight());
        return null;
    }
}
