package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.core.ColorScale;
import app.core.Sampler;

import geometry.Point3fExt;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class ColorEncoderTest {

    /**
     * Zoom 1.5 is 1500 thousandths = 0 * 65536 + 5 * 256 + 220. Pixel (2.34, 7.56) keeps the tenths 3 and 5 of its
     * fractions: red = 0 * 100 + 3 * 10 + 5 = 35, green = 5, blue = 220, alpha = code of FOREIGN (1) in FORMAT_V1.
     */
    @Test
    void encodedPixelDecodesToItsZoomFractionsAndSampler() {
        int argb = ColorEncoder.sampleAtSize(1.5, 2.34, 7.56, 10, 10, ColorScale.FORMAT_V1, Sampler.FOREIGN);
        // Reading the bytes from the top: alpha 0x01, red 0x23 = 35, green 0x05, blue 0xDC = 220.
        assertEquals(0x012305DC, argb);

        ColorEncoder back = new ColorEncoder(ColorScale.FORMAT_V1, argb, 10, 10);
        assertEquals(1.5, back.getScale(), 1e-12);
        // Only the tenth of 0.34 is kept, giving 0.3.
        assertEquals(0.3, back.getFractionX(), 1e-12);
        assertEquals(0.5, back.getFractionY(), 1e-12);
        assertEquals(Sampler.FOREIGN, back.getMode());
        assertEquals(1.5f, ColorEncoder.encodeFloat(argb, ColorScale.FORMAT_V1), 1e-6f);
    }

    /** Zoom 100 = 100000 thousandths = 1 * 65536 + 134 * 256 + 160: the 65536s go into the hundreds of red. */
    @Test
    void zoomAboveOneWordUsesTheHundredsOfRed() {
        int argb = ColorEncoder.sampleAtSize(100, 0.0, 0.0, 4, 4, ColorScale.FORMAT_V1, Sampler.STANDARD);
        // Red 0x64 = 100 is 1 * 100 with zero fractions; green 0x86 = 134 and blue 0xA0 = 160. The
        // alpha for STANDARD is 0.
        assertEquals(0x006486A0, argb);
        assertEquals(100.0, new ColorEncoder(ColorScale.FORMAT_V1, argb, 4, 4).getScale(), 1e-12);
    }

    /** 140 = 140000 thousandths = 2 * 65536 + ...: red would pass 255, so nothing is encoded. */
    @Test
    void zoomTooLargeForRedEncodesNothing() {
        assertEquals(0, ColorEncoder.sampleAtSize(140, 1.0, 1.0, 4, 4, ColorScale.FORMAT_V1, Sampler.STANDARD));
    }

    @Test
    void pointsOutsideTheImageEncodeNothing() {
        // x = 4.0 equals the width, so it falls past the last column, 3.
        assertEquals(0, ColorEncoder.sampleAtSize(1.5, 4.0, 1.0, 4, 4, ColorScale.FORMAT_V1, Sampler.STANDARD));
        assertEquals(0, ColorEncoder.sampleAtSize(1.5, 1.0, 4.2, 4, 4, ColorScale.FORMAT_V1, Sampler.STANDARD));
        // without a size nothing is inside
        assertEquals(0, new ColorEncoder(ColorScale.FORMAT_V1, 1.5).render(0, 0, ColorScale.FORMAT_V1, Sampler.STANDARD));
    }

    /** A zero scale decodes as no point at all, whatever the alpha says. */
    @Test
    void zeroScaleDecodesAsNoPoint() {
        // Red 0x55 = 85 has no hundreds, and green and blue are 0, so the decoded scale is 0.
        assertEquals(Sampler.NOPOINT, new ColorEncoder(ColorScale.FORMAT_V1, 0x00550000, 1, 1).getMode());
    }

    @Test
    void sampledValueIsWrittenToItsPixel() {
        BufferedImage image = new BufferedImage(3, 3, BufferedImage.TYPE_INT_ARGB);
        // Point (1.5, 2.0) at zoom 1.5 falls in pixel (1, 2) with fractions 0.5 and 0.0.
        int argb = ColorEncoder.sampleImageFormat(image, 1.5, 1.5, 2.0, ColorScale.FORMAT_V1, Sampler.PSEUDO);
        // red = 5 * 10 + 0, alpha = code of PSEUDO (2)
        assertEquals(0x023205DC, argb);
        assertEquals(argb, image.getRGB(1, 2));
        // Only the target pixel is written.
        assertEquals(0, image.getRGB(2, 1));
    }

    @Test
    void longitudeAndLatitudeGiveAUnitDirection() {
        // Longitude PI / 2 at latitude 0 points along +y; latitude PI / 2 points along +z.
        Point3fExt east = ColorEncoder.toVector((float) (Math.PI / 2), 0f);
        assertEquals(0f, east.x, 1e-6f);
        assertEquals(1f, east.y, 1e-6f);
        assertEquals(0f, east.z, 1e-6f);
        Point3fExt up = ColorEncoder.toVector(0f, (float) (Math.PI / 2));
        assertEquals(0f, up.x, 1e-6f);
        assertEquals(1f, up.z, 1e-6f);
    }

    /** A point just left of the image lies outside it: nothing is encoded or painted. */
    @Test
    void pointJustLeftOfTheImageEncodesNothing() {
        BufferedImage image = new BufferedImage(3, 3, BufferedImage.TYPE_INT_ARGB);
        // Casting -0.5 to int would give column 0, yet the point must still count as outside.
        assertEquals(0, ColorEncoder.sampleImageFormat(image, 1.5, -0.5, 2.0, ColorScale.FORMAT_V1, Sampler.STANDARD));
        assertEquals(0, image.getRGB(0, 2));
    }
}
