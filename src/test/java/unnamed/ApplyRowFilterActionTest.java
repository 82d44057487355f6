/*
 * Checks that ApplyRowFilterAction reads the text field each time it runs. It applies the trimmed
 * text as a regular expression over all columns of the table, and removes the filter when the text
 * is blank.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTable;
import org.junit.jupiter.api.Test;

class ApplyRowFilterActionTest {

    private static JXTable table(String... names) {
        DefaultTableModel model = new DefaultTableModel(new Object[] { "name", "kind" }, 0);
        for (String name : names) {
            model.addRow(new Object[] { name, "x" });
        }
        return new JXTable(model);
    }

    @Test
    void filterTextKeepsRowsMatchingInAnyColumn() {
        JXTable table = table("wall north", "wall south", "door");
        JTextField field = new JTextField("  wall ");
        // "  wall " trims to "wall", which matches two names; the kind column holds only "x" and
        // adds no rows.
        new ApplyRowFilterAction(null, "apply", field, table).actionPerformed(null);
        // trimmed text as a regular expression, searched in every column
        assertEquals(2, table.getRowCount());
        assertEquals("wall north", table.getValueAt(0, 0));

        // The anchor limits the match to values that start with d, which leaves only "door".
        field.setText("^d");
        new ApplyRowFilterAction(null, "apply", field, table).actionPerformed(null);
        assertEquals(1, table.getRowCount());
        assertEquals("door", table.getValueAt(0, 0));
    }

    @Test
    void blankTextClearsFilter() {
        JXTable table = table("a", "b", "c");
        JTextField field = new JTextField("b");
        ApplyRowFilterAction action = new ApplyRowFilterAction(null, "apply", field, table);
        action.actionPerformed(null);
        assertEquals(1, table.getRowCount());

        field.setText("   ");
        action.actionPerformed(null);
        assertEquals(3, table.getRowCount());
        // A blank field removes the filter entirely rather than setting one that matches
        // everything.
        assertNull(table.getRowFilter());
    }
}
