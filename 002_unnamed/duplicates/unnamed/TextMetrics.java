/*
 * Measures a string's width and height from its font string bounds, using the font and render
 * context captured from a Graphics2D at construction, so later font changes on that graphics are
 * not seen.
 */
package unnamed;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

/**
 * A set of methods for simple text measurements.
 */
public class TextMetrics
{
    private Font font;
    private FontRenderContext fontRenderContext;

	public TextMetrics(Graphics2D g)
    {
        this.font = g.getFont();
        this.fontRenderContext = g.getFontRenderContext();
    }

	/**
	 * Bounds are recomputed on every call, so measuring both width and height of one string
	 * computes them twice.
	 */
	private Rectangle2D bounds(String text) {
        return font.getStringBounds(text, fontRenderContext);
    }

    public double measureWidth(String text) {
        return bounds(text).getWidth();
    }

    public double measureHeight(String text) {
        return bounds(text).getHeight();
    }
}
