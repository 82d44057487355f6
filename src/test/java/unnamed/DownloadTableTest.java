/*
 * Checks DownloadTable lookup of rows by column text. The lookup ignores case, skips a given
 * loader's row and returns -1 or null when nothing matches. The test also checks clearing both an
 * empty and a filled table.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

class DownloadTableTest {

    @Test
    void rowsAreFoundByColumnValueSkippingTheGivenRow() {
        DownloadTable table = new DownloadTable();
        ProfileLoader first = new ProfileLoader(table, new File("a.ptx"), FileValue.UHD, "a", 0, 0, "m");
        ProfileLoader second = new ProfileLoader(table, new File("b.ptx"), FileValue.UHD, "b", 1, 0, "m");
        // Refreshing the loaders in order gives the second one row index 1.
        table.refreshRow(first);
        table.refreshRow(second);
        assertEquals(1, second.getRowIndex());

        int column = FileColumn.FILETYPE.index();
        assertEquals(0, table.findRowIndex("uhd", column, null));
        // With first skipped, row 1 is the only UHD match.
        assertEquals(1, table.findRowIndex("UHD", column, first));
        assertSame(second, table.findRow("uhd", column, first));
        assertEquals(2, table.countMatchingRows(List.of(FileValue.UHD)));
        assertEquals(-1, table.findRowIndex("PTXRGBBW", column, null));

        table.removeAllRows();
        assertEquals(0, table.getRowCount2());
    }

    @Test
    void anEmptyTableFindsNothingAndClearsWithoutFailing() {
        DownloadTable table = new DownloadTable();
        assertEquals(-1, table.findRowIndex("uhd", FileColumn.FILETYPE.index(), null));
        assertNull(table.findRow("uhd", FileColumn.FILETYPE.index(), null));
        table.removeAllRows();
        // After clearing, getRow(0) returns null for an index past the end instead of throwing.
        assertNull(table.getRow(0));
    }
}
