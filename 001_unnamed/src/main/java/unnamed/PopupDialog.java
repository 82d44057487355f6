package unnamed;

import java.awt.Frame;

import javax.swing.JDialog;

/**
 * A dialog that places itself over the frame it was opened from each time it is shown.
 */
public class PopupDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    /** The frame the dialog is shown over. */
    final Frame parentFrame;
    /** True until the dialog has been shown once. */
    boolean firstShowing = true;

    public PopupDialog(Frame parentFrame, String title, boolean modal) {
        super(parentFrame, title, modal);
        this.parentFrame = parentFrame;
        // The listener is given this dialog so that it can place the dialog over parentFrame each
        // time it is shown.
        addComponentListener(new ShownDialogListener(this));
    }
}
