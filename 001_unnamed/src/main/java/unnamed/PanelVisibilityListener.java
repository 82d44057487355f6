/*
 * Adds a sub-panel to a HistoryPanel's contentPanel, or removes it, when a check box fires, then
 * revalidates and repaints so the layout change shows. When the box is ticked and
 * ReservationFrame.getKeys returns non-null, the panel is removed and the method returns. In every
 * other case the panel is added under a layout constraint built from the two labels entries around
 * counter minus one. The AtomicInteger is shared with the creator and only read here.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

class PanelVisibilityListener implements ActionListener {
    /**
     * Outer class reference
     */
    final HistoryPanel window;
    private final JPanel panel;
    private final AtomicInteger counter;

    PanelVisibilityListener(final HistoryPanel window, final JPanel panel, final AtomicInteger atomicInteger) {
        this.window = window;
        this.panel = panel;
        this.counter = atomicInteger;
    }

    @Override
    public void actionPerformed(final ActionEvent evt) {
        final Diagnostics[] d = ReservationFrame.getKeys();
        final JCheckBox checkBox = (JCheckBox) evt.getSource();
        if (checkBox.isSelected()) {
            window.contentPanel.remove(panel);
            if (d != null) {
                // validate lays out the changed container before repaint(50) asks for a repaint
                // within 50 milliseconds, so the new layout is what gets drawn.
                window.validate();
                window.repaint(50);
                return;
            }
        }
        // Reads the shared counter without changing it; if it holds 3, id is 2 and the constraint
        // is labels[0] + "2" + labels[1].
        final int id = counter.get() - 1;
        window.contentPanel.add(panel, new StringBuilder(labels[0]).append(id).append(labels[1]).toString());
        window.validate();
        window.repaint(50);
    }

    /**
     * Filled once by the static initializer when the class loads; entries 0 and 1 bracket the id
     * in the add constraint.
     */
    private static final String[] labels;

    static {
        String[] encryptedStrings = new String[2];
        int encryptedStringsCount = 0;

        String encryptedNumbers = "";

        int numbersSize = encryptedNumbers.length();
        char magic = 7;
        int positionN = -1;

        while (true) {
            positionN++;
            String c = encryptedNumbers.substring(positionN, positionN + magic);
            char[] ca = c.toCharArray();
            int cal = ca.length;

            // strings of at most one char are decoded before the length check
            boolean ko = cal > 1;

            for (int i = 0; !ko || i < cal; i++) {
                char x = (char) (ca[i] ^ (1 ^ switch (i % 7) {
                    case 1 -> 94;
                    case 2 -> 103;
                    case 3 -> 64;
                    case 4 -> 24;
                    case 5 -> 91;
                    case 0 -> 67;
                    default -> 126;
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
