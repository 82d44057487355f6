/*
 * Checks that a grid of flags, built with a size of 4, writes each set cell as the index row +
 * column * size, lists them row by row, and reads them back with parse given the same size.
 * Merging ORs another grid's cells into the receiver and leaves the other grid as it was.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class BooleanGridTest {

    @Test
    void cellsAreWrittenAsRowPlusColumnTimesSizeAndParsedBack() {
        // size 4 gives 4 rows of 2 columns
        BooleanGrid grid = new BooleanGrid(4);
        assertEquals(4, grid.size());
        grid.setCell(1, 0, true);
        grid.setCell(3, 1, true);
        assertEquals("1 7", grid.toIndexString());
        // The display form is the index string wrapped in single quotes.
        assertEquals("'1 7'", grid.toDisplayString());

        BooleanGrid back = BooleanGrid.parse("1 7", 4);
        assertTrue(back.getCell(1, 0));
        assertTrue(back.getCell(3, 1));
        assertFalse(back.getCell(0, 0));
        // Cell (3, 0) would be index 3, which is not in the parsed list.
        assertFalse(back.getCell(3, 0));
        assertEquals("1 7", back.toIndexString());
    }

    @Test
    void mergeSetsEveryCellSetInEitherGrid() {
        BooleanGrid a = BooleanGrid.parse("0 5", 4);
        BooleanGrid b = BooleanGrid.parse("2 5", 4);
        a.mergeFrom(b);
        // listed row by row: (0,0)=0, (1,1)=1+1*4=5, (2,0)=2
        assertEquals("0 5 2", a.toIndexString());
        assertEquals("5 2", b.toIndexString());
        // A grid with no set cell writes an empty string.
        assertEquals("", new BooleanGrid(4).toIndexString());
    }

    @Test
    void aGridWithOneSetCellSurvivesTheRoundTrip() {
        BooleanGrid grid = new BooleanGrid(4);
        grid.setCell(2, 1, true);
        // 2 + 1 * 4 = 6.
        assertEquals("6", grid.toIndexString());
        assertTrue(BooleanGrid.parse("6", 4).getCell(2, 1));
    }
}
