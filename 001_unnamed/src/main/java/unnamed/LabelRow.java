/*
 * Holds a button and one label for each grid column except one.
 */
package unnamed;

import javax.swing.JButton;

class LabelRow {

    final GridPanel owner;

    LabelRow(GridPanel _left) {
        owner = _left;
        labels = new String[_left.columnCount - 1];
    }

    String[] labels;
    JButton button;
}
