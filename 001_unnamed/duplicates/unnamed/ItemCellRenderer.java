/*
 * Renders each font-family list entry by reusing the entry itself, which is already a
 * FontPreviewPanel, and only recolouring it to the list's selected or normal colours.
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
    public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                                                  boolean isSelected, boolean cellHasFocus) {
        FontPreviewPanel renderer = (FontPreviewPanel)value;
        // An entry whose font is missing never shows as selected, so it keeps the list's normal
        // colours even under the cursor.
        isSelected = isSelected && !renderer.fontMissing;
        renderer.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        renderer.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
        // The value component is returned as is, so any colour set here stays on that panel until
        // the next render call.
        return renderer;
    }
}
