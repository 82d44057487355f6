package unnamed;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * A modal dialog listing the values of a concept, to choose one above OK and Cancel buttons. The option pane
 * {@link #result} holds the answer: the index of the button pressed, -1 when the dialog was closed. While it is
 * shown the dialog takes the keys.
 */
class ConceptValuesPanel extends JDialog implements KeyFilter {

    private static final long serialVersionUID = 1L;

    final JOptionPane result;
    private final JList<String> valueList;

    ConceptValuesPanel(Window owner, String title, List<String> values) {
        super(owner, title, Dialog.ModalityType.APPLICATION_MODAL);
        // The list shows a copy of the values taken now.
        valueList = new JList<>(values.toArray(new String[0]));
        valueList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane scrollPane = new JScrollPane(valueList);
        scrollPane.setPreferredSize(new Dimension(300, 200));
        result = new JOptionPane(scrollPane, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        setContentPane(result);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        addWindowListener(new WindowClosingValueListener(this));
        result.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, e -> {
            // A button setting a value hides the dialog, and that ends the modal setVisible(true)
            // in showDialog. The reset to UNINITIALIZED_VALUE doesn't hide it.
            if (isVisible() && e.getNewValue() != JOptionPane.UNINITIALIZED_VALUE) {
                setVisible(false);
            }
        });
        pack();
        if (owner != null) {
            setLocationRelativeTo(owner);
        }
    }

    /** Shows the dialog until it is answered or closed; the value chosen with OK, else null. */
    String showDialog() {
        // Reset before showing, so an answer from an earlier showing is never read again.
        result.setValue(JOptionPane.UNINITIALIZED_VALUE);
        setVisible(true);
        Object value = result.getValue();
        // Closing the window leaves a value other than an Integer, which counts as Cancel. OK with
        // no row selected still gives null.
        boolean ok = value instanceof Integer && (Integer) value == JOptionPane.OK_OPTION;
        return ok ? valueList.getSelectedValue() : null;
    }

    @Override
    public void setVisible(boolean visible) {
        // Without a current context, keys aren't filtered at all.
        AppContext3 context = AppContext3.current();
        if (context != null) {
            if (visible) {
                // Added before the modal super.setVisible(true), because that call blocks until
                // the dialog is hidden again.
                context.addKeyFilter(this);
            } else {
                context.removeKeyFilter(this);
            }
        }
        super.setVisible(visible);
    }

    @Override
    public boolean matchesKey(KeyEvent e) {
        // Takes every key for as long as the dialog is shown.
        return isVisible();
    }
}
