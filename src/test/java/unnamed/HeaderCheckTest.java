/*
 * Checks HeaderCheck against the required column names from RequiredFile. A header listing them in
 * declaration order is hidden, meaning no finding. Swapped, renamed, missing or extra columns each
 * produce a visible finding.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class HeaderCheckTest {

    /** The required columns in their order, as a header row names them. */
    private static String[] required() {
        // Each constant's name, in declaration order, gives one expected header cell.
        return Arrays.stream(RequiredFile.values()).map(Enum::name).toArray(String[]::new);
    }

    @Test
    void aHeaderNamingTheRequiredColumnsInOrderRaisesNoFinding() {
        String[] header = required();
        // The first required column is "path".
        assertEquals("path", header[0]);
        // Arguments: file name, line number and header cells.
        HeaderCheck check = new HeaderCheck("files.csv", 1, header);

        // Hidden means the check found nothing to report.
        assertTrue(check.isHidden());
        assertEquals(Category.FILECHECK_HEADER, check.getGroup());
    }

    @Test
    void reorderedUnknownMissingOrExtraColumnsAreFindings() {
        String[] reordered = required();
        String first = reordered[0];
        reordered[0] = reordered[1];
        // Swapping the first two columns keeps the same names but breaks the required order.
        reordered[1] = first;
        assertFalse(new HeaderCheck("files.csv", 1, reordered).isHidden());

        String[] unknown = required();
        // The last column is renamed to a name that is not required.
        unknown[unknown.length - 1] = "owner";
        assertFalse(new HeaderCheck("files.csv", 2, unknown).isHidden());

        String[] all = required();
        // the last required column left out; the path column left out
        assertFalse(new HeaderCheck("files.csv", 3, Arrays.copyOf(all, all.length - 1)).isHidden());
        // Dropping the first cell removes "path" and shifts every other column one place left.
        assertFalse(new HeaderCheck("files.csv", 4, Arrays.copyOfRange(all, 1, all.length)).isHidden());

        // copyOf pads the extra slot with null; the next line fills it with an unknown name.
        String[] extra = Arrays.copyOf(all, all.length + 1);
        extra[all.length] = "owner";
        assertFalse(new HeaderCheck("files.csv", 5, extra).isHidden());
    }
}
