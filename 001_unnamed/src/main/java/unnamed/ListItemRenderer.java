/*
 * Renders each list entry as a new JLabel showing only the item's name; the index, selection and
 * focus arguments are ignored.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class ListItemRenderer implements ListCellRenderer<ListItem> {
    @Override
    public Component getListCellRendererComponent(JList<? extends ListItem> jList, ListItem collection, int i, boolean b, boolean b1) {
        final String name = collection.getName();
        // A fresh label is built on every call, with no selection colours set.
        return new JLabel(name);
    }
}
