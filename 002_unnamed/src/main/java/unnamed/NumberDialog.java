/*
 * Asks for a number in a modal dialog: an OK/Cancel option pane holds the message and a spinner,
 * propertyChange records whether OK was pressed and hides the dialog, and callers then read
 * isAccepted and getValue.
 */
package unnamed;

import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/** A modal dialog that asks for a number with a spinner; closing the window cancels it. */
public class NumberDialog extends JDialog implements PropertyChangeListener {

    final JOptionPane optionPane;
    private final JSpinner spinner;
    private boolean accepted;

    public NumberDialog(Frame owner, String title, String message, double value, double min, double max, double step) {
        super(owner, title, true);
        // SpinnerNumberModel throws IllegalArgumentException when value lies outside min to max.
        spinner = new JSpinner(new SpinnerNumberModel(value, min, max, step));
        optionPane = new JOptionPane(new Object[] {message, spinner}, JOptionPane.QUESTION_MESSAGE,
                JOptionPane.OK_CANCEL_OPTION);
        setContentPane(optionPane);
        // The close button does nothing by itself; closing is left to the window listener added
        // next.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new ResetValueOnCloseListener(this));
        addComponentListener(new EmptyShownListener(this));
        optionPane.addPropertyChangeListener(this);
        pack();
        setLocationRelativeTo(owner);
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        // Only value changes of this pane while the dialog is shown count.
        if (!isVisible() || e.getSource() != optionPane || !JOptionPane.VALUE_PROPERTY.equals(e.getPropertyName())) {
            return;
        }
        Object value = optionPane.getValue();
        // The pane holds UNINITIALIZED_VALUE until a button is pressed, so there is no answer yet.
        if (value == JOptionPane.UNINITIALIZED_VALUE) {
            return;
        }
        // Cancel or any non-Integer value leaves accepted false.
        accepted = value instanceof Integer && (Integer) value == JOptionPane.OK_OPTION;
        setVisible(false);
    }

    /** Whether the user closed the dialog with OK. */
    public boolean isAccepted() {
        return accepted;
    }

    /** The number in the spinner. */
    public double getValue() {
        return ((Number) spinner.getValue()).doubleValue();
    }
}
