package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Shows messages to the user in dialogs.
 */
public final class DialogManager {

    private static final DialogManager INSTANCE = new DialogManager();

    private DialogManager() {
    }

    public static DialogManager getInstance() {
        return INSTANCE;
    }

    /**
     * Shows a message with its details (for example a report) in a scrollable text area below
     * it; on the event thread, later if called from another thread.
     */
    public void show(String title, String message, String details) {
        // Swing components must be built and shown on the event thread. From any other thread the
        // call is queued and returns at once, before the dialog appears.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(() -> show(title, message, details));
            return;
        }
        JPanel panel = new JPanel(new BorderLayout(0, 8));
        panel.add(new JLabel(message), BorderLayout.NORTH);
        // Null or empty details give the message alone, with no text area.
        if (details != null && !details.isEmpty()) {
            JTextArea text = new JTextArea(details);
            text.setEditable(false);
            // Puts the caret at the start, so the scroll pane shows the beginning of the details.
            text.setCaretPosition(0);
            JScrollPane scroll = new JScrollPane(text);
            scroll.setPreferredSize(new Dimension(520, 260));
            panel.add(scroll, BorderLayout.CENTER);
        }
        // Modal: on the event thread this returns only when the user closes the dialog.
        JOptionPane.showMessageDialog(null, panel, title, JOptionPane.INFORMATION_MESSAGE);
    }
}
