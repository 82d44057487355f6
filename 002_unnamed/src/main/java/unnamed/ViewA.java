/*
 * Shows a message and a text field in an option pane as an application-modal dialog. The caller
 * opens it with setVisible(true), which blocks until propertyChange hides it, then reads
 * isAccepted and getValue. When an application context is present, the dialog registers with it at
 * construction and unregisters once the pane gets an answer.
 */
package unnamed;

import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * A modal dialog asking for a value as text. While it is open it is one of the application's listeners;
 * closing the window cancels it.
 */
public class ViewA extends JDialog implements PropertyChangeListener {

    final JOptionPane valueField;
    private final JTextField textField;
    private boolean accepted;

    public ViewA(Window owner, String title, String message, String value) {
        super(owner, title, ModalityType.APPLICATION_MODAL);
        // A null initial value shows as an empty field 20 columns wide.
        textField = new JTextField(value == null ? "" : value, 20);
        valueField = new JOptionPane(new Object[] {message, textField}, JOptionPane.QUESTION_MESSAGE,
                JOptionPane.OK_CANCEL_OPTION);
        setContentPane(valueField);
        // The close button does not hide the dialog by itself; propertyChange hides it.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new ResetValueOnCloseListener2(this));
        valueField.addPropertyChangeListener(this);
        pack();
        setLocationRelativeTo(owner);
        AppContext2.getOptional().ifPresent(app -> app.addListener(this));
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        // Only the pane's value property counts, and only while the dialog is shown, so later
        // events change nothing.
        if (!isVisible() || e.getSource() != valueField || !JOptionPane.VALUE_PROPERTY.equals(e.getPropertyName())) {
            return;
        }
        Object value = valueField.getValue();
        // The pane fires this property again when its value is reset to UNINITIALIZED_VALUE; that
        // is no answer.
        if (value == JOptionPane.UNINITIALIZED_VALUE) {
            return;
        }
        // Only the Integer of the OK button counts as accepted; Cancel or any other value leaves
        // it false.
        accepted = value instanceof Integer && (Integer) value == JOptionPane.OK_OPTION;
        AppContext2.getOptional().ifPresent(app -> app.removeListener(this));
        setVisible(false);
    }

    /** Whether the user closed the dialog with OK. */
    public boolean isAccepted() {
        return accepted;
    }

    /** The text entered. */
    public String getValue() {
        return textField.getText();
    }
}
