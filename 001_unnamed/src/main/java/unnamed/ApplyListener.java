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
 * Listener of the apply button of the data editor's filter row: the table keeps the bookings whose description
 * holds the filter text (any case) and that are made for the item chosen.
 */
class ApplyListener implements ActionListener {

    /** Column of the table holding a booking's description, and the one holding its item's name. */
    static final int DESCRIPTION_COLUMN = 1;
    static final int ITEM_COLUMN = 2;

    final DataEditorPanel owner;

    ApplyListener(final DataEditorPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(final ActionEvent evt) {
        applyFilter(owner);
    }

    /** Filters the table of the editor by the text and the item of its filter row. */
    static void applyFilter(final DataEditorPanel panel) {
        // There is nothing to filter without a table or when its model is not a DefaultTableModel.
        if (panel.table == null || !(panel.table.getModel() instanceof DefaultTableModel model)) {
            return;
        }
        final List<RowFilter<DefaultTableModel, Integer>> filters = new ArrayList<>();
        final String text = panel.valueField != null ? panel.valueField.getText().trim() : "";
        if (!text.isEmpty()) {
            // The text is quoted, so characters such as . or * match literally; (?i) ignores case,
            // and the match may lie anywhere in the description.
            filters.add(RowFilter.regexFilter("(?i)" + Pattern.quote(text), DESCRIPTION_COLUMN));
        }
        final Object name = panel.nameCombo != null ? panel.nameCombo.getSelectedItem() : null;
        if (name != null) {
            // Anchored, because regexFilter matches part of a value: the item's name must match
            // whole.
            filters.add(RowFilter.regexFilter("^" + Pattern.quote(name.toString()) + "$", ITEM_COLUMN));
        }
        final TableRowSorter<DefaultTableModel> sorter = new TableRowSorter<>(model);
        // No filter shows every row. The new sorter also drops any sort order the table had.
        sorter.setRowFilter(filters.isEmpty() ? null : RowFilter.andFilter(filters));
        panel.table.setRowSorter(sorter);
    }
}
