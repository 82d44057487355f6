/*
 * Renders list entries through a shared DefaultListCellRenderer label and then restyles it from
 * the cell value. An Object[] value supplies the font, color, icon and text. Any other value is
 * shown as blank text in the list's own font and color.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Listcell renderer to handle font and label.
 */
@SuppressWarnings("rawtypes")
class StyledListCellRenderer implements ListCellRenderer {

    final FileUtils3 owner;
    protected DefaultListCellRenderer defaultRenderer;

    StyledListCellRenderer(FileUtils3 owner) {
        this.owner = owner;
        defaultRenderer = new DefaultListCellRenderer();
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object baseTenCode, int index, boolean isSelected, boolean cellHasFocus) {
        JLabel renderer = (JLabel) defaultRenderer.getListCellRendererComponent(list, baseTenCode, index, isSelected, cellHasFocus);
        Font cellFont = null;
        Color cellForegroundColor = null;
        Icon cellIcon = null;
        String cellText = "";
        // An array value must hold at least four elements in the order font, color, icon, text. A
        // shorter array, or elements of other types, throw at the index or the cast.
        if (baseTenCode instanceof Object[]) {  // ad-hoc hack for now: transport data as an array of objects
            Object[] tokens = (Object[]) baseTenCode;
            cellFont = (Font) tokens[0];  // font attr 1st element
            cellForegroundColor = (Color) tokens[1];  // color attr
            cellIcon = (Icon) tokens[2];  // graphic icon MAYBE
            cellText = (String) tokens[3];
        } else {
            cellFont = list.getFont();
            cellForegroundColor = list.getForeground();
            cellText = "";
        }
        // When the cell is selected, the foreground is left as the default renderer set it, so the
        // selection color stays.
        if (!isSelected) {
            renderer.setForeground(cellForegroundColor);
        }
        if (cellIcon != null) {
            renderer.setIcon(cellIcon);
        }
        renderer.setText(cellText);
        renderer.setFont(cellFont);
        return renderer;
    }

}
