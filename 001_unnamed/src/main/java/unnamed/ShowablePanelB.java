package unnamed;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * A modal dialog that shows a panel above OK and Cancel buttons. The option pane {@link #result} holds the answer:
 * the index of the button pressed, -1 when the dialog was closed. While it is shown the dialog takes the keys.
 */
class ShowablePanelB extends JDialog implements KeyFilter {

    final JOptionPane result;

    ShowablePanelB(Window owner, String title, JComponent panel) {
        super(owner, title, Dialog.ModalityType.APPLICATION_MODAL);
        result = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        setContentPane(result);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        addWindowListener(new WindowClosingOptionalListener(this));
        result.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, e -> {
            if (isVisible() && e.getNewValue() != JOptionPane.UNINITIALIZED_VALUE) {
                setVisible(false);
            }
        });
        pack();
        // With no owner, the window keeps its default position.
        if (owner != null) {
            setLocationRelativeTo(owner);
        }
    }

    /** Shows the dialog until it is answered or closed; true when OK was pressed. */
    boolean showDialog() {
        result.setValue(JOptionPane.UNINITIALIZED_VALUE);
        setVisible(true);
        Object value = result.getValue();
        // Only OK gives true. Cancel and closing the window both give false.
        return value instanceof Integer && (Integer) value == JOptionPane.OK_OPTION;
    }

    @Override
    public void setVisible(boolean visible) {
        // The key filter follows visibility for every show and hide, including the hide from the
        // value listener. Without an application context, no filter is touched.
        AppContext3 context = AppContext3.current();
        if (context != null) {
            if (visible) {
                context.addKeyFilter(this);
            } else {
                context.removeKeyFilter(this);
            }
        }
        // The filter is added before the modal show blocks, so keys are taken while the dialog is
        // up.
        super.setVisible(visible);
    }

    @Override
    public boolean matchesKey(KeyEvent e) {
        // Unlike ShowablePanelA, the dialog claims keys only while it is visible.
        return isVisible();
    }
}
