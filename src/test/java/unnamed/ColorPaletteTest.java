/*
 * Checks that darken and lighten move each of red, green and blue by the same amount, clamp to
 * 0..255 and keep alpha.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class ColorPaletteTest {

    @Test
    void darkenAndLightenShiftEachChannelAndKeepAlpha() {
        Color c = new Color(100, 150, 200, 77);
        assertEquals(new Color(90, 140, 190, 77), ColorPalette.darken(c, 10));
        assertEquals(new Color(110, 160, 210, 77), ColorPalette.lighten(c, 10));
    }

    @Test
    void channelsStopAtZeroAnd255() {
        Color c = new Color(5, 128, 250, 200);
        // 5 - 10 clamps to 0 and 250 + 10 clamps to 255.
        assertEquals(new Color(0, 118, 240, 200), ColorPalette.darken(c, 10));
        assertEquals(new Color(15, 138, 255, 200), ColorPalette.lighten(c, 10));
        // A shift of 300 exceeds every channel, so all channels reach the limit.
        assertEquals(new Color(0, 0, 0, 200), ColorPalette.darken(c, 300));
        assertEquals(new Color(255, 255, 255, 200), ColorPalette.lighten(c, 300));
    }
}
