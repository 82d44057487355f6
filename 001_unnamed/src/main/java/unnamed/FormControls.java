package unnamed;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;

/**
 * The controls choosing a column view in a form: a check box that enables the choice, a combo box of the view
 * names, a button that opens the chosen view, and the view chosen.
 */
public class FormControls {

    /**
     * These fields are public and start null until something assigns them.
     */
    public JCheckBox checkBox;
    public JComboBox<String> comboBox;
    public JButton button;
    /** the view chosen in the combo box */
    public ColumnView detailPanel;
}
