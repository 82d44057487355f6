package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import geometry.GridIndex;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class PolarGridTest {

    private static final int ROW = 8;      // angle range, also the row length of both tables
    private static final int ROWS = 4;     // radial size of the tables

    /** Tables with only the outermost row filled: raw x values as given, depth 9 everywhere. */
    private static int[][] tables(int... rawRow3) {
        // Cells are row-major at row * ROW + angle; -1 marks a raw cell with no value.
        int[] raw = new int[ROW * ROWS];
        int[] depth = new int[ROW * ROWS];
        Arrays.fill(raw, -1);
        for (int a = 0; a < ROW; a++) {
            raw[3 * ROW + a] = rawRow3[a];
            depth[3 * ROW + a] = 9;
        }
        return new int[][] {raw, depth};
    }

    private static PolarGrid grid(int[][] t) {
        // 2 rings (4 sectors) over radius range 4: rings at radius 0 and 2; sectors 2 angle units apart
        return new PolarGrid(2, ROW, 4, ROWS, 360, 100, t[1], t[0], 3, 0.0);
    }

    @Test
    void theGridIsFilledFromTheTablesAndSampledBilinearly() {
        PolarGrid g = grid(tables(40, 40, 30, 30, 20, 20, 10, 10));

        // ring 0 (radius 0) scales the depth 9 found 3 rows up by 0/3, ring 1 (radius 2) by 2/3
        GridIndex[][] nodes = g.getNodes();
        // Nodes are indexed [sector][ring]: sector 1 reads column 2 (x 30); ring 0 has depth 9 *
        // 0/3 = 0, ring 1 9 * 2/3 = 6.
        assertEquals(new GridIndex(30, 0, 0), nodes[1][0]);
        assertEquals(new GridIndex(30, 6, 0), nodes[1][1]);

        // distance 1, angle 1: halfway between rings 0 and 1 and between sectors 0 (x 40) and 1 (x 30)
        assertEquals(new GridIndex(35, 3, 0), g.sampleNode(1, 1));
        // distance 2 lies on the last ring, which has no ring beyond it to interpolate with
        assertNull(g.sampleNode(2, 1));
    }

    @Test
    void anEmptyColumnShiftsTheSectorOrigin() {
        // column 0 has no value at any radius, so sector 0 can't start there: the origin moves
        // one angle unit and the sectors read columns 7, 1, 3 and 5
        PolarGrid g = grid(tables(-1, 35, 30, 25, 20, 15, 10, 45));
        GridIndex[][] nodes = g.getNodes();
        assertEquals(45, nodes[0][1].x);
        assertEquals(35, nodes[1][1].x);
        assertEquals(15, nodes[3][0].x);
        // The shift is kept in the angle-sector mapping, so angle 7 is sector 0 and back.
        assertEquals(0.0f, g.angleToSector(7), 1e-6f);
        assertEquals(7.0f, g.sectorToAngle(0), 1e-6f);
    }

    @Test
    void aNodeIsInterpolatedBetweenTheNearestFilledEntriesAboveAndBelow() {
        int limit = 110;
        int[] raw = new int[limit];
        int[] depth = new int[limit];

        // nothing filled around it: no node
        Arrays.fill(raw, -1);
        assertNull(PolarGrid.interpolateNode(104, 0, 360, 100, 1, 0, limit, depth, raw, 3, 0.0));

        // filled 1 below (x 20, depth 60) and 2 above (x 10, depth 30): a third of the way
        raw[103] = 20;
        depth[103] = 60;
        raw[106] = 10;
        depth[106] = 30;
        // 104 is a third of the way from 103 to 106: x 20 - 10/3 = 16.7 rounds to 17, depth 60 -
        // 30/3 = 50, flag 1.
        assertEquals(new GridIndex(17, 50, 1), PolarGrid.interpolateNode(104, 0, 360, 100, 1, 0, limit, depth, raw, 3, 0.0));
        // neighbours farther than maxDepth: not flagged; depth clamped below the strip length
        assertEquals(new GridIndex(17, 39, 0), PolarGrid.interpolateNode(104, 0, 360, 40, 1, 0, limit, depth, raw, 1, 0.0));

        // x wraps around the period: 20 below and 350 (= -10) above give 20 - 30/3
        raw[106] = 350;
        assertEquals(10, PolarGrid.interpolateNode(104, 0, 360, 100, 1, 0, limit, depth, raw, 3, 0.0).x);

        // only a value below: depth runs from it towards the strip length at the table's edge,
        // (6/7) * 60 + (1/7) * 100 = 65.7
        raw[106] = -1;
        assertEquals(new GridIndex(20, 66, 0), PolarGrid.interpolateNode(104, 0, 360, 100, 1, 0, limit, depth, raw, 3, 0.0));

        // only a value above (within 100 of the centre nothing below is searched): depth scales by
        // radius, 90 * 10 / 12 = 75
        raw[12] = 40;
        depth[12] = 90;
        raw[9] = 5;
        // raw[9] is filled but not used: x is the 40 found above.
        assertEquals(new GridIndex(40, 75, 0), PolarGrid.interpolateNode(10, 0, 360, 100, 1, 0, limit, depth, raw, 3, 0.0));
    }

    @Test
    void anOutlyingXIsReplacedByItsNeighboursAverageOrTheSectorsMostCommonX() {
        // both rings of a sector start with the same x: 40, 30, 20, 10
        PolarGrid g = grid(tables(40, 40, 30, 30, 20, 20, 10, 10));
        GridIndex[][] n = g.getNodes();
        n[0][1].x = 44;
        n[1][1].x = 200;
        // 360 is the period x wraps around, as in interpolateNode.
        g.smoothValues(360);
        // 200 is more than 50 from its sector's 30, and both neighbours are in line with theirs
        assertEquals(32, n[1][1].x);
        // 44 lies within 50 of its sector's 40, so it is left unchanged.
        assertEquals(44, n[0][1].x);

        // a neighbour that is an outlier itself: each falls back to its own sector's x
        g = grid(tables(40, 40, 30, 30, 20, 20, 10, 10));
        n = g.getNodes();
        n[1][1].x = 200;
        n[2][1].x = 150;
        g.smoothValues(360);
        assertEquals(30, n[1][1].x);
        assertEquals(20, n[2][1].x);

        // neighbours 10 and 350 are averaged across the wrap: 0, not 180
        g = grid(tables(10, 10, 40, 40, 350, 350, 20, 20));
        n = g.getNodes();
        n[1][1].x = 200;
        g.smoothValues(360);
        // 200 is 160 from its sector's 40; the wrapped average of 10 and 350 is 0.
        assertEquals(0, n[1][1].x);
    }
}
