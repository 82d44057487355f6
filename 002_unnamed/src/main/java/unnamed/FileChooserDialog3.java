package unnamed;

import java.awt.BorderLayout;
import java.awt.Window;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.WindowConstants;

/**
 * A modal dialog around a file chooser: a double click on a file accepts it, closing the window cancels.
 */
public class FileChooserDialog3 extends JDialog {

    private static final long serialVersionUID = 1L;

    private final JFileChooser chooser;
    private File result;
    private boolean accepted;

    public FileChooserDialog3(Window owner, String title, File directory) {
        // Application modal: setVisible(true) blocks the caller until the dialog is hidden.
        super(owner, title, ModalityType.APPLICATION_MODAL);
        chooser = new JFileChooser(directory);
        chooser.setControlButtonsAreShown(true);
        chooser.addActionListener(e -> {
            if (JFileChooser.APPROVE_SELECTION.equals(e.getActionCommand())) {
                acceptSelection();
            } else if (JFileChooser.CANCEL_SELECTION.equals(e.getActionCommand())) {
                cancel();
            }
        });
        // Closing the window does nothing by itself; the listener added next handles it.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new UpdateOnCloseListener(this));
        getContentPane().add(chooser, BorderLayout.CENTER);
        pack();
        setLocationRelativeTo(owner);
    }

    public JFileChooser getChooser() {
        return chooser;
    }

    public boolean hasSelection() {
        return chooser.getSelectedFile() != null;
    }

    /** takes the selected file and closes the dialog */
    public void acceptSelection() {
        result = chooser.getSelectedFile();
        // Approving with no file selected counts as not accepted.
        accepted = result != null;
        // Hiding, not disposing, ends the caller's blocking setVisible(true). The dialog can be
        // shown again.
        setVisible(false);
    }

    /** closes the dialog without a file */
    public void cancel() {
        // Cleared so that a cancel after an earlier accept leaves no old file behind.
        result = null;
        accepted = false;
        setVisible(false);
    }

    public boolean isAccepted() {
        return accepted;
    }

    /** the accepted file, null when the dialog was cancelled */
    public File getResult() {
        return result;
    }
}
