package unnamed;

import java.util.Locale;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows the state of a catalog record in a table cell: its validation state, or the choice made for it (an ignored
 * record shows IGNORE), as a capitalised word; an empty cell for a record without one.
 */
public class StateCellRenderer extends DefaultTableCellRenderer {
    private static final long serialVersionUID = 1L;

    @Override
    protected void setValue(Object value) {
        if (value instanceof Enum<?> state) {
            // Underscores become spaces, then only the first letter is upper case: DONE_SUCCESS
            // shows as "Done success".
            String name = state.name().replace('_', ' ').toLowerCase(Locale.ROOT);
            String text = name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
            setText(text);
            setToolTipText(text);
        } else {
            // Non-enum values, null included, get the default rendering. The tooltip is cleared
            // because this one renderer is reused for every cell.
            super.setValue(value);
            setToolTipText(null);
        }
    }
}
