/*
 * Keeps the DebugConfig's status label in step with the table selection. It shows the selected
 * row's view index and model index through rowInfoFormat, or clears the label when no row is
 * selected.
 */
package unnamed;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class RowSelectionListener implements ListSelectionListener
{
    final DebugConfig owner;
    /**
     * Format pattern that receives two integers: the view row, then the model row.
     */
    private static final String rowInfoFormat;
    
    static {
        // the format is stored XOR-masked and unmasked on class load
        final char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 7) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 63;
                    break;
                case 3:
                    key = 86;
                    break;
                case 4:
                    key = 118;
                    break;
                case 5:
                    key = 87;
                    break;
                default:
                    key = 96;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (81 ^ key));
        }
        rowInfoFormat = new String(chars).intern();
    }
    
    RowSelectionListener(final DebugConfig debugConfig) {
        owner = debugConfig;
    }
    
    @Override
    public void valueChanged(final ListSelectionEvent listSelectionEvent) {
        final int[] flags = TableFrame.getFlags();
    update:
        {
            final int selectedRow;
            // getSelectedRow returns -1 when no row is selected.
            if ((selectedRow = owner.table.getSelectedRow()) < 0) {
                owner.statusLabel.setText("");
                // With flags present the method ends here, leaving the label empty.
                if (flags != null) {
                    break update;
                }
            }
            // Sorting or filtering can make the two indices differ: if sorting puts model row 4 at
            // the top, selecting that row shows 0 and 4.
            final int convertRowIndexToModel = owner.table.convertRowIndexToModel(selectedRow);
            owner.statusLabel.setText(String.format(RowSelectionListener.rowInfoFormat, selectedRow, convertRowIndexToModel));
        }
    }
}
