/*
 * Builds an application-modal dialog for one file record and a list of validation results, then
 * reports how it was closed. The constructor fills the title field, description area and a
 * path-and-status label from the record, leaving them blank when the record is null, and lists the
 * results through describe. Because the dialog is modal, showDialog blocks until accept or cancel
 * disposes it, and the caller then reads isAccepted. Only accept, outside read-only mode, copies
 * the edited text back into the record.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Shows a shared file record with the results of the last validations: the record's title and
 * description (editable unless read only, kept with OK), its path and status, and each result with
 * its messages. Closing the window cancels.
 */
public class ValidationDialog extends JDialog {

    private final FileRecord item;
    private final boolean readOnly;
    private final JTextField titleField = new JTextField(30);
    private final JTextArea descriptionArea = new JTextArea(4, 30);
    private boolean accepted;

    public ValidationDialog(Window owner, List<ActionResult> results, FileRecord item, boolean readOnly) {
        // A null record gives an empty window title; the same null check is repeated for each
        // field filled below.
        super(owner, item != null ? item.getTitle() : "", ModalityType.APPLICATION_MODAL);
        this.item = item;
        this.readOnly = readOnly;
        // Swing's own close action is turned off, so the window-closing listener added next
        // decides what closing does.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowClosingJListener(this));

        JPanel fields = new JPanel(new BorderLayout(5, 5));
        fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        titleField.setText(item != null ? item.getTitle() : "");
        titleField.setEditable(!readOnly);
        descriptionArea.setText(item != null ? item.getDescription() : "");
        descriptionArea.setEditable(!readOnly);
        descriptionArea.setLineWrap(true);
        JPanel header = new JPanel(new BorderLayout(5, 5));
        header.add(titleField, BorderLayout.NORTH);
        header.add(new JScrollPane(descriptionArea), BorderLayout.CENTER);
        header.add(new JLabel(item != null ? item.getPathText() + "  " + item.getStatus() : ""), BorderLayout.SOUTH);
        fields.add(header, BorderLayout.NORTH);

        JTextArea resultArea = new JTextArea(10, 30);
        resultArea.setEditable(false);
        resultArea.setText(describe(results));
        fields.add(new JScrollPane(resultArea), BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> accept());
        buttons.add(ok);
        // In read-only mode OK is the only button, and accept then keeps nothing, so OK acts as a
        // plain close.
        if (!readOnly) {
            JButton cancel = new JButton("Cancel");
            cancel.addActionListener(e -> cancel());
            buttons.add(cancel);
        }

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // pack sizes the window from its contents before it is centred on the owner.
        pack();
        setLocationRelativeTo(owner);
    }

    /** The results one a block: the title, then its messages indented. */
    static String describe(List<ActionResult> results) {
        // Example: one result titled Check with messages a and b gives three lines: Check, then a
        // and b each after four spaces, every line ending in a newline. Null or empty results give
        // an empty string.
        StringBuilder text = new StringBuilder();
        if (results != null) {
            for (ActionResult result : results) {
                text.append(result.getTitle()).append('\n');
                for (String line : result.getItems()) {
                    text.append("    ").append(line).append('\n');
                }
            }
        }
        return text.toString();
    }

    /**
     * The dialog is modal, so this call returns only after accept or cancel disposes it.
     */
    public void showDialog() {
        setVisible(true);
    }

    /** Keeps the edited title and description (unless read only) and closes. */
    public void accept() {
        if (!readOnly && item != null) {
            item.setTitle(titleField.getText());
            item.setDescription(descriptionArea.getText());
        }
        // The flag is set before dispose, so it is ready when the blocked showDialog call returns.
        accepted = true;
        dispose();
    }

    /** Closes without keeping anything. */
    public void cancel() {
        accepted = false;
        dispose();
    }

    /** Whether the dialog was closed with OK. */
    public boolean isAccepted() {
        return accepted;
    }
}
