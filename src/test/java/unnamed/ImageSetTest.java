/*
 * Tests ImageSet as a value holding colour, depth and mask images plus a PublishResult code.
 * Success depends on the code, completeness on having both colour and depth, and the size comes
 * from the depth image. The with-methods return new sets and leave the receiver unchanged.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class ImageSetTest {

    @Test
    void renderedColourAndDepthMakeACompleteSuccessfulSetSizedByTheDepth() {
        BufferedImage rgb = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
        BufferedImage depth = new BufferedImage(2, 5, BufferedImage.TYPE_INT_ARGB);
        // as OpenClRenderer2 hands back a rendering
        ImageSet set = new ImageSet(rgb, depth, null, PublishResult.SUCCESS);
        // Built with colour, depth, a null mask and SUCCESS.
        assertTrue(set.isSuccess());
        assertTrue(set.isComplete());
        // The size is the depth image's 2 by 5, not the colour image's 4 by 3.
        assertEquals(new Dimension(2, 5), set.getDepthSize());
    }

    @Test
    void failuresAndPartialSetsAreToldApartAndCopiesChangeOnlyTheirPart() {
        // ofCode gives a set with a code and no images.
        ImageSet aborted = ImageSet.ofCode(PublishResult.ABORT);
        assertFalse(aborted.isSuccess());
        assertTrue(aborted.hasCode(PublishResult.ABORT));
        assertFalse(aborted.isComplete());
        // Without a depth image the size is 0 by 0.
        assertEquals(new Dimension(0, 0), aborted.getDepthSize());
        // ofCode refuses a null code.
        assertThrows(NullPointerException.class, () -> ImageSet.ofCode(null));

        BufferedImage rgb = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        BufferedImage depth = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        BufferedImage mask = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_GRAY);
        // withRgb returns a new set, leaving aborted without colour.
        ImageSet colourOnly = aborted.withRgb(rgb);
        assertFalse(colourOnly.isComplete());   // colour without depth
        assertFalse(aborted.withDepth(depth).isComplete());   // depth without colour

        // Each with-call adds one part to a fresh set, and withCode replaces ABORT with SUCCESS.
        ImageSet full = colourOnly.withDepth(depth).withMask(mask).withCode(PublishResult.SUCCESS);
        assertTrue(full.isComplete() && full.isSuccess());
        assertSame(rgb, full.getRgb());
        assertSame(mask, full.getMask());
        assertEquals(new Dimension(3, 2), full.getDepthSize());
        // the original is left as it was
        assertNull(aborted.getRgb());
        assertTrue(aborted.hasCode(PublishResult.ABORT));

        // Extras take three slots; null is allowed and stays null.
        ImageSet extras = full.withExtras(mask, null, rgb);
        assertSame(mask, extras.getExtra1());
        assertNull(extras.getExtra2());
        assertSame(rgb, extras.getExtra3());
        // The depth image is carried over from full into the new set.
        assertSame(depth, extras.getDepth());
    }
}
