package unnamed;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The row of a form that edits one {@link Limit}: its label, its minimum, maximum and tick
 * spacing, and whether it is enabled and editable.
 */
public class LimitField {

    public JLabel label;
    public JTextField minField;
    public JTextField maxField;
    public JTextField tickField;
    public JCheckBox enabledBox;
    public JCheckBox editableBox;

    /** Shows the limit's values in the fields; a null limit empties them. */
    public void show(Limit limit) {
        // A null limit also clears both boxes. All six components must be assigned before show or
        // read is called.
        minField.setText(limit != null ? Dialogs.format(limit.min) : "");
        maxField.setText(limit != null ? Dialogs.format(limit.max) : "");
        tickField.setText(limit != null ? Dialogs.format(limit.tickSpacing) : "");
        enabledBox.setSelected(limit != null && limit.enabled);
        editableBox.setSelected(limit != null && limit.editable);
    }

    /** Writes the fields' values into the limit; a field that holds no number keeps the old value. */
    public void read(Limit limit) {
        if (limit == null) {
            return;
        }
        limit.min = parse(minField, limit.min);
        limit.max = parse(maxField, limit.max);
        limit.tickSpacing = parse(tickField, limit.tickSpacing);
        limit.enabled = enabledBox.isSelected();
        limit.editable = editableBox.isSelected();
        // Keeps min <= max when the user types the bounds reversed. Example: min 5 and max 2 are
        // stored as 2 and 5.
        if (limit.min > limit.max) {
            double swap = limit.min;
            limit.min = limit.max;
            limit.max = swap;
        }
    }

    private static double parse(JTextField field, double fallback) {
        // A comma is turned into a dot, so "1,5" reads as 1.5. An empty or unreadable field keeps
        // the old value rather than failing.
        String text = field.getText() != null ? field.getText().trim().replace(',', '.') : "";
        if (text.isEmpty()) {
            return fallback;
        }
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
