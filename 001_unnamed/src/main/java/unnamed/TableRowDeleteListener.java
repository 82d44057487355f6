/*
 * Lets the user remove items from an ItemPickerFrame table. A qualifying press on a cell in column
 * 0 reads the item name there and looks up the item in the workspace. After a yes/no confirmation
 * it removes the row from the table model and the item from addedItems. Row and column come from
 * the table's selection rather than the press point.
 */
package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JOptionPane;

import geometry.Point3;

class TableRowDeleteListener implements MouseListener {

    /**
     * Outer class reference
     */
    final ItemPickerFrame owner;

    TableRowDeleteListener(final ItemPickerFrame owner) {
        this.owner = owner;
    }

    @Override
    public void mouseClicked(final MouseEvent evt) { }

    @Override
    public void mouseReleased(final MouseEvent evt) { }

    @Override
    public void mousePressed(final MouseEvent evt) {
        final Diagnostics[] d = ReservationFrame.getKeys();
        final Point3 e = new Point3(evt.getX(), evt.getY());
        final int click = evt.getButton();

        // A left press continues only when ReservationFrame.getKeys returns null, a right press
        // always continues, and other buttons end the handler.
        switch (click) {
            case MouseEvent.BUTTON1 -> {
                if (d != null) {
                    return;
                }
            }
            default -> {
                return;
            }
            case MouseEvent.BUTTON3 -> { }
        }
        final int row = owner.table.getSelectedRow();
        final int col = owner.table.getSelectedColumn();

        if (col == 0) {
            // name
            final String itemName = (String) owner.tableModel.getValueAt(row, col);
            // The lookup runs before the confirmation, even when the user answers no; only a yes
            // changes the table and addedItems.
            final Item item = owner.workspace.findItem(itemName);
            if (JOptionPane.showConfirmDialog(owner, labels[1],
                    labels[0], JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                owner.tableModel.removeRow(row);
                owner.addedItems.remove(item);
            }
        }
    }

    @Override
    public void mouseEntered(final MouseEvent e) { }

    @Override
    public void mouseExited(final MouseEvent e) { }

    /**
     * Set once by the static initializer; entries 0 and 1 are the confirmation title and message.
     */
    private static final String[] labels;

    static {
        String[] encryptedStrings = new String[2];
        int encryptedStringsCount = 0;

        String encryptedNumbers = "";

        int numbersSize = encryptedNumbers.length();
        char magic = 23;
        int positionN = -1;

        while (true) {
            positionN++;
            String c = encryptedNumbers.substring(positionN, positionN + magic);
            char[] ca = c.toCharArray();
            int cal = ca.length;

            // strings of at most one char are decoded before the length check
            boolean ko = cal > 1;

            for (int i = 0; !ko || i < cal; i++) {
                char x = (char) (ca[i] ^ (19 ^ switch (i % 7) {
                    case 1 -> 11;
                    case 2 -> 33;
                    case 3 -> 49;
                    case 4 -> 2;
                    case 5 -> 112;
                    case 0 -> 47;
                    default -> 96;
                }));
                ca[i] = x;
                ko = true;
            }

            String result = (new String(ca)).intern();

            encryptedStrings[encryptedStringsCount++] = result;
            positionN += magic;

            if (positionN < numbersSize) {
                magic = encryptedNumbers.charAt(positionN);
            } else {
                break;
            }
        }
        labels = encryptedStrings;
    }
}
