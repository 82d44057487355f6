/*
 * Renders each list entry with the FontSample object itself, recolouring it for the current row.
 * value must be a FontSample or the cast fails.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

class ItemCellRenderer implements ListCellRenderer<Object> {
    
    final FontFamilyComboBox owner;

    ItemCellRenderer(FontFamilyComboBox owner) {
        this.owner = owner;
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

        FontSample fs = (FontSample) value;

        // A fallback sample never shows selection colours, even on the selected row.
        boolean select = isSelected && !fs.fallback;

        fs.setBackground(select ? list.getSelectionBackground() : list.getBackground());
        fs.setForeground(select ? list.getSelectionForeground() : list.getForeground());

        return fs;
    }

}
