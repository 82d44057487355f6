/*
 * An editable table model over an ObservationEditor's series. Each edit is matched to a column
 * through owner.columnIndexes, keyed by names built at class load. The value is then written to
 * the cell and, for some columns, to the Account at the same row index in owner.series.entries.
 * Two columns are read-only.
 */
package unnamed;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

class TransformTableModel extends DefaultTableModel {

	final ObservationEditor owner;
	
	private static final String[] fieldNames;
	
	// decode the string table: two blocks of length-prefixed chunks, each with its own key
	static {
		// Works in two passes over length-prefixed chunks. The first pass starts with chunk length
		// 7 and key 18. When that string is exhausted, the block reloads s, starts again with
		// length 13 and key 33, and sets mode to 0 so that the next exhaustion ends the loop.
		// Results fill 15 slots.
		String s="",rc;
		int bs=7,oi=-1,eoi=0,key=18,mode=-1;
		String a[]=new String[15];
		while (true) {
			rc=s.substring(++oi,oi+bs);
			char[] cc=rc.toCharArray();
			int i=0;
			do {
				int k;
				switch (i%7) {
				case 0:
					k=cc[i]^112^key;
					break;
				case 1:
					k=cc[i]^70^key;
					break;
				case 2:
					k=cc[i]^1^key;
					break;
				case 3:
					k=cc[i]^56^key;
					break;
				case 4:
					k=cc[i]^45^key;
					break;
				case 5:
					k=cc[i]^66^key;
					break;
				default:
					k=cc[i]^46^key;
				}
				cc[i]=(char)k;
			} while (++i<cc.length);
			a[eoi++]=new String(cc).intern();
			oi=oi+bs;
			if (oi<s.length()) { bs=s.charAt(oi); continue; }
			if (mode==0) break;
			s=""; bs=13; oi=-1; key=33; mode=0;
		}
		fieldNames = a;
	}
	
	TransformTableModel(ObservationEditor observationEditor, Object[][] data, Object[] columnNames) {
		super(data, columnNames); owner = observationEditor;
	}

	//editable table
	public boolean isCellEditable(int row, int column) {
		// The Integer from columnIndexes is unboxed for the comparison, so a name missing from the
		// map throws NullPointerException.
		if (column==  owner.columnIndexes.get(fieldNames[12])) return false;
		if (column==  owner.columnIndexes.get(fieldNames[14])) return false;
		return true;	//editable except these
	}

	public void setValueAt(Object value, int row, int column) {
	    //controls on entered values
        int[] x=StructureFrame.flags();
		Account ob=owner.series.entries.get(row);
		if ((column == owner.columnIndexes.get(fieldNames[13]))||(column == owner.columnIndexes.get(fieldNames[7]))||(column == owner.columnIndexes.get(fieldNames[3]))
				||(column == owner.columnIndexes.get(fieldNames[4]))) {
			// Assumes these columns deliver Double values; NaN leaves both the cell and the entry
			// unchanged.
			if (Double.isNaN((Double)value)) return;
			else {
				super.setValueAt(value, row, column);
				
				// Narrowed to float before it is stored, so 0.1 is kept as the nearest float
				// value.
				float aux=(float)((Double)value).doubleValue();

				// The sign is flipped: entering 2.5 stores -2.5 in position x.
				if (column == owner.columnIndexes.get(fieldNames[6])) ob.getPosition().x=-aux;
				if (column == owner.columnIndexes.get(fieldNames[9])) ob.getPosition().z=aux;
				if (column == owner.columnIndexes.get(fieldNames[1])) ob.getPosition().y=aux;
				
				if (column == owner.columnIndexes.get(fieldNames[8])) {
					// Degrees are converted to radians through a float, so 90 becomes about
					// 1.5707964.
					ob.setAngle((double)(float)(aux*Math.PI/180));
					if (x!=null) return;
				}
				return;
			}
		}
		if (column == owner.columnIndexes.get(fieldNames[0])) {
    			String s=(String)value;
    			// Only a value equal to one of the three listed strings is stored in the cell and
    			// the entry; other values show an information dialog whose message and title come
    			// from fieldNames.
    			if (s.equals("")||s.equals("")||s.equals("")) {
        			super.setValueAt(value, row, column);
        			ob.setType((String)value);
        			if (x!=null) return;
    			}
    			new JOptionPane(); JOptionPane.showMessageDialog(owner, fieldNames[11], fieldNames[10], JOptionPane.INFORMATION_MESSAGE);
			return;
		}
	    if (column == owner.columnIndexes.get(fieldNames[5])) {
	    		super.setValueAt(value, row, column); if (x!=null) return;
	    }
		if (column == owner.columnIndexes.get(fieldNames[2])) {
			super.setValueAt(value, row, column);
			// Besides the cell, the note column also updates the entry's note.
			ob.setNote((String)value);
			if (x!=null) return;
		}
		// Columns not handled above are stored in the cell only, with no entry update.
		super.setValueAt(value, row, column);
		return;
	}
}
