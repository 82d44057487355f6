/*
 * Renders each KeyStroke2 list entry as a new plain JLabel showing its label text, whatever its
 * selection or focus state.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class LabelCellRenderer implements ListCellRenderer<KeyStroke2> {

    @Override
    public Component getListCellRendererComponent(JList<? extends KeyStroke2> list, KeyStroke2 value, int index, boolean isSelected, boolean cellHasFocus) {
        // The value must be non-null.
        String labelText = value.getLabel();
        return new JLabel(labelText);
    }

}
