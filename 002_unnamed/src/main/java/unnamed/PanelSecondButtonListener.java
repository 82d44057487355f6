/*
 * Builds a new row sorter each time the button is pressed and joins the label and target
 * conditions with AND. When there is no text and no pick, the sorter has no filter, so every row
 * shows.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.RowFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

/**
 * Filters the route table of a session panel: the routes whose label holds the filter text (any case) and that lead
 * to the room picked.
 */
class PanelSecondButtonListener implements ActionListener {
    static final int LABEL_COLUMN = 1;
    static final int TARGET_COLUMN = 2;

    final SessionPanel owner;

    PanelSecondButtonListener(final SessionPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(final ActionEvent evt) {
        applyFilter(owner);
    }

    static void applyFilter(final SessionPanel panel) {
        // Only a DefaultTableModel is filtered; a table with any other model is left as it is.
        if (panel.table == null || !(panel.table.getModel() instanceof DefaultTableModel model)) {
            return;
        }
        final List<RowFilter<DefaultTableModel, Integer>> filters = new ArrayList<>();
        final String text = panel.valueField != null ? panel.valueField.getText().trim() : "";
        if (!text.isEmpty()) {
            // The quoting makes the text literal, so "a.b" matches only "a.b". The (?i) flag
            // ignores case, and the text may appear anywhere in the label.
            filters.add(RowFilter.regexFilter("(?i)" + Pattern.quote(text), LABEL_COLUMN));
        }
        final Object name = panel.profileCombo != null ? panel.profileCombo.getSelectedItem() : null;
        if (name != null) {
            // The anchors require the whole target cell to equal the picked name exactly, in the
            // same case.
            filters.add(RowFilter.regexFilter("^" + Pattern.quote(name.toString()) + "$", TARGET_COLUMN));
        }
        // The new sorter replaces any previous one, along with its sort keys.
        final TableRowSorter<DefaultTableModel> sorter = new TableRowSorter<>(model);
        sorter.setRowFilter(filters.isEmpty() ? null : RowFilter.andFilter(filters));
        panel.table.setRowSorter(sorter);
    }
}
