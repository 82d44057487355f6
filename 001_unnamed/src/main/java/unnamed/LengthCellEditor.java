package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Edits a length in a table cell: the text must be a number; editing can't be finished until it is.
 */
public class LengthCellEditor extends DefaultCellEditor {

    private static final long serialVersionUID = 1L;

    private final JTextField field;

    public LengthCellEditor() {
        super(new JTextField());
        // The cast holds because the constructor hands super a JTextField, which getComponent
        // returns.
        field = (JTextField) getComponent();
        field.setHorizontalAlignment(SwingConstants.RIGHT);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // Resets the border each time editing starts, so the red mark left by a refused stop does
        // not carry over to the next cell.
        field.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

    /** The length typed, as a Double; null when the text is no number. */
    @Override
    public Object getCellEditorValue() {
        Number n = NumberParser.parse(field.getText());
        return n != null ? Double.valueOf(n.doubleValue()) : null;
    }

    @Override
    public boolean stopCellEditing() {
        // Returning false keeps the editor open on the cell until the text is a number.
        if (!NumberParser.isNumber(field.getText())) {
            field.setBorder(BorderFactory.createLineBorder(Color.RED));
            return false;
        }
        return super.stopCellEditing();
    }
}
