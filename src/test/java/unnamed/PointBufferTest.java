/*
 * Checks PointBuffer, which holds as many points as its constructor allows. add takes double
 * coordinates and a packed 0xRRGGBB colour; coordinates are read back as floats and colour
 * channels as values from 0 to 1. removeLast drops the newest point. subVertices and subColors
 * return the held array for the full range and a copy otherwise.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import geometry.Color3f2;
import geometry.Point3fExt;

import org.junit.jupiter.api.Test;

class PointBufferTest {

    @Test
    void pointsKeepTheirCoordinatesAndColoursAreScaledToOne() {
        PointBuffer buffer = new PointBuffer(4);
        // 0xFF8000 unpacks to red 255, green 128 and blue 0, each divided by 255.
        buffer.add(1.5, -2.0, 3.25, 0xFF8000, 7);
        buffer.add(10, 20, 30, 0x0033FF, 8);
        buffer.add(4, 5, 6, 0x000000, 9);
        // Drops the third point, so the size becomes 2 and the last point is the second one added.
        buffer.removeLast();

        assertEquals(2, buffer.size());
        // The double 10 comes back as the float 10f.
        assertEquals(10f, buffer.getLastX());
        assertEquals(20f, buffer.getLastY());
        assertEquals(30f, buffer.getLastZ());
        assertEquals(-2.0f, buffer.getY(0));

        Color3f2 orange = buffer.getColors()[0];
        assertEquals(1.0f, orange.x, 1e-6f);
        // 0x80 = 128, so green is 128/255, about 0.502.
        assertEquals(128 / 255.0f, orange.y, 1e-6f);
        assertEquals(0.0f, orange.z, 1e-6f);
        Color3f2 blue = buffer.getColors()[1];
        assertEquals(0.2f, blue.y, 1e-6f);   // 0x33 = 51 = 0.2 * 255
        assertEquals(1.0f, blue.z, 1e-6f);
    }

    @Test
    void aSubRangeIsACopyUnlessItIsTheWholeBuffer() {
        PointBuffer buffer = new PointBuffer(3);
        buffer.add(1, 1, 1, 0xFFFFFF, 0);
        buffer.add(2, 2, 2, 0xFFFFFF, 1);
        buffer.add(3, 3, 3, 0xFFFFFF, 2);

        // Range 0 to 3, end exclusive, covers all three points, so the held array itself is
        // returned, not a copy.
        assertSame(buffer.getVertices(), buffer.subVertices(0, 3));
        assertSame(buffer.getColors(), buffer.subColors(0, 3));

        // Start 1 inclusive and end 3 exclusive give the second and third points, in a new array.
        Point3fExt[] middle = buffer.subVertices(1, 3);
        assertNotSame(buffer.getVertices(), middle);
        assertArrayEquals(new float[] { 2, 3 }, new float[] { middle[0].x, middle[1].x });
        // Range 2 to 3 holds only the third point's colour.
        assertEquals(1, buffer.subColors(2, 3).length);
    }
}
