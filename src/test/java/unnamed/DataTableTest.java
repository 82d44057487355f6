/*
 * Checks that DataTable derives column classes from the values in its model, not from
 * DefaultTableModel's default of Object, so the text and integer columns report String and
 * Integer.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import javax.swing.JCheckBox;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

class DataTableTest {

    @Test
    void eachColumnRendersByTheClassOfItsFirstValue() {
        DataTable table = new DataTable();
        table.setDataModel(new DefaultTableModel(new Object[][] {{"a", 1, true}, {"b", 2, false}}, new Object[] {"name", "count", "done"}));
        assertEquals(String.class, table.getColumnClass(0));
        assertEquals(Integer.class, table.getColumnClass(1));
        // The cell at row 1, column 2 holds false, and the renderer prepared for it must be a
        // check box.
        assertInstanceOf(JCheckBox.class, table.prepareRenderer(table.getCellRenderer(1, 2), 1, 2), "a boolean shows as a check box");
    }
}
