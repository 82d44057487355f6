package unnamed;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.KeyEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * A modal dialog around an option pane. While it is shown it takes the application's keys (it is one of its key
 * filters); the value of its pane is the answer, -1 when the window is closed.
 */
class ShowablePanelA extends JDialog implements KeyFilter {

    private static final long serialVersionUID = 1L;

    /** The pane whose value is the dialog's answer. */
    final JOptionPane result;

    ShowablePanelA(Window owner, String title, Object message, int optionType) {
        // APPLICATION_MODAL makes setVisible(true) in showDialog block until the dialog is hidden.
        super(owner, Dialog.ModalityType.APPLICATION_MODAL);
        setTitle(title);
        this.result = new JOptionPane(message, JOptionPane.PLAIN_MESSAGE, optionType);
        setContentPane(this.result);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        addWindowListener(new WindowClosingGroupListener(this));
        this.result.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, e -> {
            // Resetting the value to UNINITIALIZED in showDialog, and changes made while hidden,
            // do not hide the dialog.
            if (isVisible() && e.getNewValue() != JOptionPane.UNINITIALIZED_VALUE) {
                // The key filter is released here, before hiding, once an answer is chosen.
                AppContext3.current().removeKeyFilter(this);
                setVisible(false);
            }
        });
        pack();
        setLocationRelativeTo(owner);
    }

    /** Shows the dialog and answers the option chosen, -1 when the window was closed. */
    int showDialog() {
        // Resetting the value ensures a previous answer is not read again.
        this.result.setValue(JOptionPane.UNINITIALIZED_VALUE);
        // The filter is added before the blocking show, so it takes keys from the moment the
        // dialog appears.
        AppContext3.current().addKeyFilter(this);
        setVisible(true);
        Object value = this.result.getValue();
        // Closing the window leaves a non-Integer value, which is answered as -1.
        return value instanceof Integer ? (Integer) value : -1;
    }

    @Override
    public boolean matchesKey(KeyEvent e) {
        // While registered, the dialog takes every key.
        return true;
    }
}
