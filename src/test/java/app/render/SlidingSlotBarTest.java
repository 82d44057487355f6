/*
 * Checks that a SlidingSlotBar hidden and then shown again starts its slide offset: the left edge
 * of its shape lies past half the bar's width. The anonymous ClassNames sets a width of 100 and an
 * event mask of 0.
 */
package app.render;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SlidingSlotBarTest {

    @Test
    void aBarJustShownStartsOffsetByItsWidth() {
        SlidingSlotBar bar = new SlidingSlotBar(null, new ClassNames() {
            {
                width = 100;
            }

            @Override
            protected int getEventMask() {
                return 0;
            }
        });
        bar.setVisible(false);
        bar.setVisible(true);
        assertTrue(bar.getShape(null).getBounds2D().getX() > bar.getWidth() / 2);
    }
}
