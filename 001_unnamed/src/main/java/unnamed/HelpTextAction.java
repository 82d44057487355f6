package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Shows a help text in a message dialog over the given component.
 */
public class HelpTextAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    private final Component parent;

    private final String text;

    /**
     * @param parent the component the dialog is shown over, or null for the screen
     * @param text   the help text
     */
    public HelpTextAction(Component parent, String text) {
        this.parent = parent;
        this.text = text;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A null parent shows the dialog centred on the screen. The message type only picks the
        // information icon.
        JOptionPane.showMessageDialog(parent, text, null, JOptionPane.INFORMATION_MESSAGE);
    }
}
