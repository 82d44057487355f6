/*
 * Tests QuantizedVertex as a cell that stores one point as a signed byte offset from its centre,
 * counted per axis in steps of size/256. The constructor takes the corner and the size. setPoint
 * quantises the first point it receives, and getPoints rebuilds that point as centre plus offset
 * times step. The rebuilt coordinates therefore show both the cut toward zero and the clamping to
 * -128..127.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class QuantizedVertexTest {

    @Test
    void aPointIsKeptAsAByteOffsetFromTheCellCentreInSteps() {
        // a cell of size 256 from (10,-20,0): centre (138,108,128), one step = 256/256 = 1
        Cell cell = new QuantizedVertex(new double[] {10, -20, 0}, 256f);
        assertEquals(138f, cell.getX());
        assertEquals(108f, cell.getY());
        assertEquals(128f, cell.getZ());
        // A new cell holds no point, and getPoints returns null for it rather than an empty list.
        assertFalse(cell.hasPoint());
        assertNull(cell.getPoints());

        // offsets 2.7 -> 2 and -27.8 -> -27 (cut toward zero); 872 is clamped to 127
        cell.setPoint(new BasePoint3D(140.7, 80.2, 1000));
        assertTrue(cell.hasPoint());
        List<PositionedColor> pts = cell.getPoints();
        assertEquals(1, pts.size());
        // The rebuilt point is 138 + 2 = 140, 108 - 27 = 81 and 128 + 127 = 255.
        assertEquals(140.0, pts.get(0).getX(), 1e-9);
        assertEquals(81.0, pts.get(0).getY(), 1e-9);
        assertEquals(255.0, pts.get(0).getZ(), 1e-9);

        // only the first point is kept
        cell.setPoint(new BasePoint3D(138, 108, 128));
        assertEquals(140.0, cell.getPoints().get(0).getX(), 1e-9);
    }

    @Test
    void offsetsBelowTheCellAreClampedToMinus128() {
        // size 2.56: centre (1.28,1.28,1.28), step 0.01
        QuantizedVertex cell = new QuantizedVertex(new double[] {0, 0, 0}, 2.56f);
        // The x offset (-50 - 1.28) / 0.01 = -5128 is clamped to -128, which rebuilds as 1.28 -
        // 1.28 = 0; y and z sit on the centre, so their offset is 0.
        cell.setPoint(new BasePoint3D(-50, 1.28, 1.28));
        PositionedColor p = cell.getPoints().get(0);
        assertEquals(1.28 - 1.28, p.getX(), 1e-5);
        assertEquals(1.28, p.getY(), 1e-5);
        assertEquals(1.28, p.getZ(), 1e-5);
    }
}
