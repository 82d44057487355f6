/*
 * Measures text with the font and render context copied from a Graphics2D when constructed, so
 * later font changes on that Graphics2D are not seen; each query reads the font's string bounds.
 */
package unnamed;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

public class TextMetrics {
    private Font font;
    private FontRenderContext fontRenderContext;

    public TextMetrics(Graphics2D g2d) {
        this.font = g2d.getFont();
        this.fontRenderContext = g2d.getFontRenderContext();
    }

    private Rectangle2D measureBounds(String text) {
        return font.getStringBounds(text, fontRenderContext);
    }

    public double stringWidth(String text) {
        return measureBounds(text).getWidth();
    }

    /**
     * This is the logical bounds height, which covers the font's ascent, descent and leading
     * rather than the ink of these characters.
     */
    public double stringHeight(String text) {
        return measureBounds(text).getHeight();
    }
}
