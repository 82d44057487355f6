/*
 * A table that tints unselected rows by the text in model column 0. The row is green or yellow
 * when that text equals one of two labels built at class load, and otherwise takes the table's own
 * background. Selected rows keep the renderer's selection colours.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

class StatusColoredTable extends JTable {
	private static final long serialVersionUID = 1L;

	final MainWindow2 owner;
	
	StatusColoredTable(MainWindow2 mainWindow2, TableModel m) {
		super(m);
		owner=mainWindow2;
	}

	//show rows status by color
    public Component prepareRenderer(TableCellRenderer renderer, int rowIndex,
            int vColIndex) {
        Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
            if (!isRowSelected(rowIndex)) {
                // The background is reset first because renderer components are reused from cell
                // to cell, so a tint from an earlier row would otherwise carry over.
                c.setBackground(getBackground());
                // Converting the view row to the model row keeps sorted or filtered views reading
                // the status of the right entry.
                int modelRow = convertRowIndexToModel(rowIndex);
                // The cast assumes column 0 holds Strings. A null value matches neither label,
                // because equals is called on the label, so the row keeps the default background.
                String type = (String)getModel().getValueAt(modelRow, 0);
                if (statusLabels[0].equals(type)) c.setBackground(Color.GREEN);
                if (statusLabels[1].equals(type)) c.setBackground(Color.YELLOW);
            }
        return c;
    }
	
    
    private static final String[] statusLabels;

	// decode the string table: each chunk is prefixed by its length
	static {
		// The string is read as chunks: the first chunk is 3 characters long, and after each chunk
		// the next character's code gives the next chunk's length, so a code of 5 means the
		// following 5 characters form one chunk. Each character is XORed by its index mod 7 and
		// then with 40. The loop stops when no length character remains.
		String s="",rc;
		int bs=3,oi=40,eoi=0;
		String a[]=new String[2];
		
		for (int i=-1;;) {
			rc=s.substring(++i,i+bs);
			StringBuilder sb=new StringBuilder();
			char[] sa=rc.toCharArray();
			int j=0;
			do {
				int k;
				switch (j%7) {
				case 0:
					k=sa[j]^89^oi;
					break;
				case 1:
					k=sa[j]^42^oi;
					break;
				case 2:
					k=sa[j]^100^oi;
					break;
				case 3:
					k=sa[j]^22^oi;
					break;
				case 4:
					k=sa[j]^8^oi;
					break;
				case 5:
					k=sa[j]^25^oi;
					break;
				default:
					k=sa[j]^29^oi;
				}
				sb.append((char)k);
			} while (++j<sa.length);
			a[eoi++]=sb.toString().intern();
			i=i+bs;
			if (i<s.length()) bs=s.charAt(i); else break;
		}
	    statusLabels = a;
	}
}
