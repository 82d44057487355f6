/*
 * Table that colors each unselected row by the String in column 0 of its model row. A match with
 * the first decoded key paints the row green, a match with the second paints it yellow, and
 * anything else gets the table background. Both keys are decoded once, when the class loads.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

class HighlightTable extends JTable {
    private static final long serialVersionUID = 1L;

    final MainWindow2 owner;

    HighlightTable(MainWindow2 owner, TableModel dm) {
        super(dm);
        this.owner = owner;
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component c = super.prepareRenderer(renderer, row, column);

        if (!isRowSelected(row)) {
            // Reset first, since the renderer component may still carry a color set for an earlier
            // row.
            c.setBackground(getBackground());
            int viewRow = row;
            // Sorting can reorder view rows, so the index is mapped to the model before column 0
            // is read.
            int modelRow = convertRowIndexToModel(viewRow);
            // A non-String value fails this cast; null matches neither key, because equals is
            // called on the key.
            String type = (String) getModel().getValueAt(modelRow, 0);
			if (rowKeys[0].equals(type))
            	c.setBackground(Color.GREEN);
			if (rowKeys[1].equals(type)) 
                c.setBackground(Color.YELLOW);
        }

        return c;
    }

	private static final String[] rowKeys;
	static {
		String[] decoded = new String[2];
		int count = 0;
		String magic = "";
		int sLen = magic.length();
		int iterator = 3;
		int retChar = -1;
		int key = 40;

		while (true) {
			retChar++;
			char[] sChr = magic.substring(retChar, retChar + iterator).toCharArray();
			// strings of at most one char are decoded before the bound is checked
			boolean decodeFirst = sChr.length <= 1;
			for (int ftChar = 0; decodeFirst || ftChar < sChr.length; ftChar++) {
				decodeFirst = false;
				int constNum;
				switch (ftChar % 7) {
					case 0: constNum = 0x15; break;
					case 1: constNum = 0x6C; break;
					case 2: constNum = 0x53; break;
					case 3: constNum = 0x45; break;
					case 4: constNum = 0x79; break;
					case 5: constNum = 0x7C; break;
					default: constNum = 0x4; break;
				}
				sChr[ftChar] ^= (key ^ constNum);
			}

			decoded[count++] = new String(sChr).intern();
			retChar += iterator;
			if (retChar >= sLen) {
				break;
			}
			iterator = magic.charAt(retChar);
		}
		rowKeys = decoded;
	}
}
