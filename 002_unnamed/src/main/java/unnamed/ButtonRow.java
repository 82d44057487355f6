package unnamed;

import javax.swing.JButton;

/**
 * One row of a {@link Settings2} grid: the labels of its text columns and the button of its last column.
 */
class ButtonRow {

    final Settings2 owner;

    ButtonRow(Settings2 owner) {
        this.owner = owner;
        // The last column holds the button, so a row has one label fewer than columns; columnCount
        // must be at least 1.
        labels = new String[owner.columnCount - 1];
    }

    String[] labels;
    JButton button;
}
