/*
 * Renders icons in one of two modes, set by the constructor used. As a table cell renderer, it
 * swaps a cell's text for the icon the property map holds for the value. Bound to a toggle entry,
 * it shows the entry's text with the on or off icon and switches the entry on click.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows icons instead of text: in a table, the icon mapped to the cell's value; as a menu item of a
 * ToggleMenuEntry, the first icon while the entry is on and the second while it is off.
 */
public class IconRenderer extends DefaultTableCellRenderer {

    private final PropertyMap valueIcons;
    private final ToggleMenuEntry entry;
    private final Icon onIcon;
    private final Icon offIcon;

    public IconRenderer(PropertyMap valueIcons) {
        this.valueIcons = valueIcons;
        this.entry = null;
        this.onIcon = null;
        this.offIcon = null;
    }

    public IconRenderer(ToggleMenuEntry entry, Icon onIcon, Icon offIcon) {
        this.valueIcons = null;
        this.entry = entry;
        this.onIcon = onIcon;
        this.offIcon = offIcon;
        // refresh runs only after every field is set, since it reads the entry and both icons.
        setEnabled(entry.isEnabled());
        refresh();
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (isEnabled() && IconRenderer.this.entry.onChange != null) {
                    // The callback gets the opposite of the current state; refresh then reads the
                    // state again, so the icon follows whatever the callback did.
                    IconRenderer.this.entry.onChange.accept(!IconRenderer.this.entry.checkEnabled());
                }
                refresh();
            }
        });
    }

    private void refresh() {
        setText(entry.getText());
        setIcon(entry.checkEnabled() ? onIcon : offIcon);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // In the toggle mode valueIcons is null, so no icon is set and the text from the
        // superclass stays.
        Object icon = valueIcons != null ? valueIcons.get(value) : null;
        if (icon instanceof Icon) {
            setIcon((Icon) icon);
            setText("");
        } else {
            setIcon(null);
        }
        return this;
    }
}
