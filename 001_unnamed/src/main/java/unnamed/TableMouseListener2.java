/*
 * Listens for mouse presses on the owner's table. On a right-button press it writes the table's
 * selected row and column to the debug log, placed between two fixed text parts. The row and
 * column come from the current selection, which is read before the button is examined, not from
 * the cell under the pointer. Every other mouse event does nothing.
 */
package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

class TableMouseListener2 implements MouseListener {
    final Catalog owner;

    TableMouseListener2(Catalog owner) {
        this.owner = owner;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
        e.getPoint().getLocation();
        int row = this.owner.table.getSelectedRow();
        int column = this.owner.table.getSelectedColumn();
        // only a right-click logs the selected cell
        switch (e.getButton()) {

            // Left, middle and any other button all fall through to the same break, so only
            // BUTTON3 logs.
            case MouseEvent.BUTTON1:
            case MouseEvent.BUTTON2:
            default:
                break;
            case MouseEvent.BUTTON3:
                AppLog.logger.debug(LOG_FORMAT[0] + row + LOG_FORMAT[1] + column);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    private static final String[] LOG_FORMAT;
    static {
        // the packed string holds length-prefixed parts, each XOR-decoded by position
        String[] LOG_FORMAT1 = new String[2];
        String str = "";
        int total = 0;
        int packedLength = str.length();
        int partLength = 6;
        int start = -1;
        while (true) {
            // start begins at -1 so that the increment places the first six-char part at index 0.
            // The char right after each part gives the next part's length, and that part starts
            // one index later. For example, the first part is chars 0 to 5, its successor's length
            // is read at 6, and the successor starts at 7.
            start++;
            char[] chain = str.substring(start, start + partLength).toCharArray();
            int key = 48;
            int i = 0;
            do {
                chain[i] = (char) (chain[i] ^ (key ^ (i % 7 == 0 ? 113 : i % 7 == 1 ? 20 : i % 7 == 2 ? 70 : i % 7 == 3 ? 13 : i % 7 == 4 ? 127 : i % 7 == 5 ? 10 : 81)));
                i++;
            } while (i < chain.length);
            LOG_FORMAT1[total++] = new String(chain).intern();
            if ((start += partLength) < packedLength) {
                partLength = str.charAt(start);
                continue;
            }
            break;
        }

        LOG_FORMAT = LOG_FORMAT1;
    }

}
