/*
 * Mouse listener for an EntryTable2 panel: on a press it reads the table's selected row and column
 * and writes them to the debug log after two decoded labels. Right-button presses always log.
 * Left-button presses log only when the second-run check is false. Other buttons, and all other
 * mouse events, do nothing.
 */
package unnamed;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

// Logs the selected table cell when the mouse is pressed
class TablePressListener implements MouseListener {

    /**
     * Two labels: one goes before the row and one before the column in the log line.
     */
    private static final String[] STRINGS;

    static {
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int start = 0;
        int segmentLength = 6;
        // segments after the first are prefixed by their length
        while (true) {
            decoded[count++] = decode(packed.substring(start, start + segmentLength));
            start += segmentLength;
            if (start >= packed.length()) {
                break;
            }
            // Each later segment's length is the value of the char just before it.
            segmentLength = packed.charAt(start);
            start++;
        }
        STRINGS = decoded;
    }

    final EntryTable2 panel;

    TablePressListener(EntryTable2 parent) {
        this.panel = parent;
    }

    /**
     * Each char is XORed with a fixed key combined with one of seven masks chosen by index modulo
     * 7; the result is interned.
     */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 24;
                    break;
                case 1:
                    mask = 17;
                    break;
                case 2:
                    mask = 101;
                    break;
                case 3:
                    mask = 78;
                    break;
                case 4:
                    mask = 84;
                    break;
                case 5:
                    mask = 124;
                    break;
                default:
                    mask = 103;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (62 ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
        boolean emailer = EntryTable2.isSecondRun();
        Point p = e.getPoint();
        p.getLocation();
        // The row and column come from the table's current selection, not from the point that was
        // pressed.
        int selectedRow = panel.table.getSelectedRow();
        int selectedCol = panel.table.getSelectedColumn();

        // For example, BUTTON1 with the check false breaks to the log and with it true returns;
        // BUTTON3 always logs; BUTTON2 returns.
        switch (e.getButton()) {
            case MouseEvent.BUTTON1:
                if (!emailer) break;
                return;
            case MouseEvent.BUTTON3:
                break;
            default:
                return;
        }

        Log.LOGGER.debug(STRINGS[0] + selectedRow + STRINGS[1] + selectedCol);
    }

    public void mouseReleased(MouseEvent e) {}

    public void mouseEntered(MouseEvent e) {}

    public void mouseExited(MouseEvent e) {}
}
