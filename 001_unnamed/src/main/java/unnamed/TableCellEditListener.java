/*
 * Handles mouse presses on an ObservationEditor table of Account entries. A press in the column
 * keyed by labels[23] asks for confirmation, removes the row and the entry, and renumbers the rest
 * to match their new positions. A press in the column keyed by labels[5] opens a frame where the
 * user enters an amount in a chosen LengthUnit and picks how to apply it. The pay button converts
 * that amount to base units and writes the new balance to both the account and the table cell.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import geometry.Point3;
import net.miginfocom.swing.MigLayout;

class TableCellEditListener implements MouseListener {

    final ObservationEditor owner;

    TableCellEditListener(final ObservationEditor owner) {
        this.owner = owner;
    }

    @Override
    public void mouseClicked(final MouseEvent evt) { }

    @Override
    public void mouseReleased(final MouseEvent evt) { }

    @Override
    public void mousePressed(final MouseEvent evt) {
        final Point3 e = new Point3(evt.getX(), evt.getY());
        final int[] d = StructureFrame.getStates();
        final int click = evt.getButton();
        // Arrow cases do not fall through, so case order is irrelevant: a left press continues
        // only when getStates returns null, a right press always continues, and any other button
        // returns.
        switch (click) {
            case MouseEvent.BUTTON1 -> {
                if (d != null) { return; }
            }
            default -> {
                return;
            }
            case MouseEvent.BUTTON3 -> { }
        }

        // Row and column come from the table's selection, not the press point; row also indexes
        // series.entries, so table rows and entries must stay in the same order.
        final int row = owner.table.getSelectedRow();
        final int col = owner.table.getSelectedColumn();

        final Account account = owner.series.entries.get(row);

        if (col == owner.columnIndexes.get(labels[23])) {
            // we want to delete
            if (JOptionPane.showConfirmDialog(owner, labels[3],
                    labels[20], JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                owner.tableModel.removeRow(row);
                owner.series.removeEntry(account);
                // refresh keys
                int counter = 0;
                // Renumbering starts at 0. After deleting the second of three entries, the
                // remaining two get index 0 and 1 and labels labels[24]+"0" and labels[24]+"1",
                // and column 0 of rows 0 and 1 is set to match.
                final Iterator<?> iterator = owner.series.listEntries().iterator();
                // without a state the first entry is taken before any hasNext check
                boolean checkNext = d != null;
                while (!checkNext || iterator.hasNext()) {
                    final Account entry = (Account) iterator.next();
                    entry.setIndex(counter);
                    entry.setLabel(new StringBuilder(labels[24]).append(counter).toString());
                    owner.tableModel.setValueAt(counter, counter, 0);
                    counter += 1;
                    checkNext = true;
                }
                // With a non-null state the handler ends after the delete; otherwise it goes on to
                // the column check below.
                if (d != null) {
                    return;
                }
            } else {
                return;
            }
        }
        if (col != owner.columnIndexes.get(labels[5])) {
            return;
        }
        // The lambdas below capture account, row and col from this press, so the frame keeps
        // editing that entry even if the selection later changes.
        final JFrame payDialogFrame = new JFrame(labels[4]);
        final JPanel p0 = new JPanel();
        final JPanel p1 = new JPanel();
        p0.add(p1, labels[11]);
        p1.setLayout(new MigLayout("", labels[1], labels[0]));
        p1.setBorder( new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), labels[8], TitledBorder.CENTER, TitledBorder.TOP, null, null));
        final JLabel fl = new JLabel(labels[19]);
        p1.add(fl, labels[2]);
        final JTextField ft = new JTextField();
        final long neg = account.getBalance();
        // Shows the balance in the unit Dialogs.unitFor picks: udesc is the base amount in one
        // such unit, so a balance of 2500 with udesc 1000 displays as 2.5.
        final LengthUnit un = Dialogs.unitFor(neg);
        final double udesc = (LengthUnit.toBase(1, un));
        final double udue = neg / udesc;
        ft.setText(new StringBuilder().append(udue).toString());
        ft.setColumns(10);
        p1.add(ft, labels[6]);
        final JComboBox<LengthUnit> meas = new JComboBox<>(LengthUnit.values());
        meas.setSelectedItem(un);
        p1.add(meas, labels[26]);
        final String[] choices = {labels[9], labels[15], labels[13]};
        final JComboBox<String> box = new JComboBox<>(choices);
        p1.add(box, labels[25]);
        final JPanel p2 = new JPanel();
        p0.add(p2, labels[7]);

        final JButton payButton = new JButton(labels[27]);
        payButton.addActionListener(_x -> {
            // Text that is not a number makes parseDouble throw NumberFormatException before any
            // balance changes.
            final double amoutValue = Double.parseDouble(ft.getText());
            final int[] state = StructureFrame.getStates();
            final LengthUnit s = (LengthUnit) meas.getSelectedItem();
            final double res = LengthUnit.toBase(amoutValue, s);
            // The cast truncates toward zero: 0.0015 in a unit worth 1000 base units gives 1.5,
            // stored as 1.
            final long amount = (long) res;

            final String data = (String) box.getSelectedItem();
            final int[] _data = state;
            long newBalance = 0;
            // With a non-null state the matching branch applies newBalance and closes the frame at
            // once; otherwise the checks continue and the shared update at the end applies it.
            if (data.equals(labels[10])) {
                newBalance = amount;
                if (_data != null) {
                    account.setBalance(newBalance);
                    owner.tableModel.setValueAt(Dialogs.formatAmount(newBalance), row, col);
                    payDialogFrame.setVisible(false);
                    return;
                }
            }
            if (data.equals(labels[17])) {
                newBalance = account.getBalance() + amount;
                if (_data != null) {
                    account.setBalance(newBalance);
                    owner.tableModel.setValueAt(Dialogs.formatAmount(newBalance), row, col);
                    payDialogFrame.setVisible(false);
                    return;
                }
            }
            if (data.equals(labels[18])) {
                newBalance = account.getBalance() - amount;
            }
            account.setBalance(newBalance);
            owner.tableModel.setValueAt(Dialogs.formatAmount(newBalance), row, col);
            payDialogFrame.setVisible(false);
        });

        p2.setLayout(new MigLayout("", labels[16], labels[21]));
        p2.add(payButton, labels[12]);
        JButton cancelButton = new JButton(labels[14]);
        cancelButton.addActionListener(_x -> payDialogFrame.setVisible(false));
        p2.add(cancelButton, labels[22]);
        payDialogFrame.setAlwaysOnTop(true);
        // setLocationRelativeTo(null) below centres the frame on screen, so only the 450 by 200
        // size from these bounds takes effect.
        payDialogFrame.setBounds(100, 100, 450, 200);
        payDialogFrame.add(p0);
        payDialogFrame.setLocationRelativeTo(null);
        payDialogFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        payDialogFrame.setVisible(true);
    }

    @Override
    public void mouseEntered(final MouseEvent e) { }

    @Override
    public void mouseExited(final MouseEvent e) { }

    /**
     * Filled once by the static initializer; the handler looks up its entries by index for dialog
     * text, column keys and MigLayout constraints.
     */
    private static final String[] labels;

    static {
        String[] encryptedStrings = new String[28];
        int encryptedStringsCount = 0;

        String encryptedNumbers = "";

        int numbersSize = encryptedNumbers.length();
        char magic = 15;
        int positionN = -1;
        // the strings come from two blocks, each with its own key
        int key = 27;
        boolean secondBlock = false;

        while (true) {
            positionN++;
            String c = encryptedNumbers.substring(positionN, positionN + magic);
            char[] ca = c.toCharArray();
            int cal = ca.length;

            // strings of at most one char are decoded before the length check
            boolean ko = cal > 1;

            for (int i = 0; !ko || i < cal; i++) {
                char x = (char) (ca[i] ^ (key ^ switch (i % 7) {
                    case 1 -> 86;
                    case 2 -> 80;
                    case 3 -> 65;
                    case 4 -> 49;
                    case 5 -> 15;
                    case 0 -> 55;
                    default -> 2;
                }));
                ca[i] = x;
                ko = true;
            }

            String result = (new String(ca)).intern();

            encryptedStrings[encryptedStringsCount++] = result;
            positionN += magic;

            if (positionN < numbersSize) {
                magic = encryptedNumbers.charAt(positionN);
            } else if (!secondBlock) {
                encryptedNumbers = "";

                numbersSize = encryptedNumbers.length();
                magic = 20;
                positionN = -1;
                key = 84;
                secondBlock = true;
            } else {
                break;
            }
        }
        labels = encryptedStrings;
    }
}
