/*
 * Shows a message and a combo box of group names in an option pane as an application-modal dialog.
 * setVisible(true) blocks until propertyChange hides it; then isAccepted tells whether OK was
 * chosen and getValue gives the group. When an application context is present, the dialog is one
 * of its listeners from construction until the pane gets an answer.
 */
package unnamed;

import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * A modal dialog asking to choose one group among several. While it is open it is one of the application's
 * listeners; closing the window cancels it.
 */
public class ViewB extends JDialog implements PropertyChangeListener {

    final JOptionPane valueField;
    private final JComboBox<String> groupBox;
    private boolean accepted;

    public ViewB(Window owner, String title, String message, List<String> groups, String selected) {
        super(owner, title, ModalityType.APPLICATION_MODAL);
        // With an empty list the box is empty and getValue returns null; a null list throws here.
        groupBox = new JComboBox<>(groups.toArray(new String[0]));
        if (selected != null) {
            // A name not in the list leaves the box's default selection in place.
            groupBox.setSelectedItem(selected);
        }
        valueField = new JOptionPane(new Object[] {message, groupBox}, JOptionPane.QUESTION_MESSAGE,
                JOptionPane.OK_CANCEL_OPTION);
        setContentPane(valueField);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new ResetGroupValueOnCloseListener(this));
        addComponentListener(new PanelShowAltListener(this));
        valueField.addPropertyChangeListener(this);
        pack();
        setLocationRelativeTo(owner);
        AppContext2.getOptional().ifPresent(app -> app.addListener(this));
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        // Only the pane's value property counts, and only while the dialog is shown.
        if (!isVisible() || e.getSource() != valueField || !JOptionPane.VALUE_PROPERTY.equals(e.getPropertyName())) {
            return;
        }
        Object value = valueField.getValue();
        // Resetting the pane to UNINITIALIZED_VALUE also fires this property, but it is no answer.
        if (value == JOptionPane.UNINITIALIZED_VALUE) {
            return;
        }
        // Only the OK button's Integer counts; Cancel or any other value gives false.
        accepted = value instanceof Integer && (Integer) value == JOptionPane.OK_OPTION;
        AppContext2.getOptional().ifPresent(app -> app.removeListener(this));
        // Hiding the dialog ends the modal wait of the code that opened it.
        setVisible(false);
    }

    /** Whether the user closed the dialog with OK. */
    public boolean isAccepted() {
        return accepted;
    }

    /** The group chosen, null if none. */
    public String getValue() {
        return (String) groupBox.getSelectedItem();
    }
}
