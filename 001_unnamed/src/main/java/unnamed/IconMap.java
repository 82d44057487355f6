package unnamed;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A table cell renderer that shows, for each cell value, the icon the map holds for it (and the value as the
 * tooltip).
 */
public class IconMap extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 1L;

    private final ConfigMap icons;

    public IconMap(ConfigMap icons) {
        this.icons = icons;
        setHorizontalAlignment(CENTER);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        // The value is not passed on here, so the text stays empty until the lines below set it.
        super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
        Object icon = value == null ? null : icons.get(value);
        setIcon(icon instanceof Icon ? (Icon) icon : null);
        // Text shows only when the value has no icon. A null value shows nothing and has no
        // tooltip.
        setText(icon instanceof Icon ? "" : (value == null ? "" : String.valueOf(value)));
        setToolTipText(value == null ? null : String.valueOf(value));
        return this;
    }
}
