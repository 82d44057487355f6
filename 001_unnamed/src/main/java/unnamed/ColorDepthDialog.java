package unnamed;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JDialog;

/** The dialog of colors and depth lengths; Escape closes it (see {@link KeyEscapeListener}). */
public class ColorDepthDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    public ColorDepthDialog(Window parent) {
        // Modeless, so the parent window stays usable while the dialog is open.
        super(parent, ModalityType.MODELESS);
    }

    /** Hides the dialog and frees its resources. */
    public void close() {
        setVisible(false);
        dispose();
    }

    /** The component dialogs opened from this one are placed over: the dialog itself, or its window. */
    public static Component getWindow(ColorDepthDialog owner) {
        if (owner == null) {
            return null;
        }
        // A dialog that is not on screen cannot carry child dialogs, so its owner window is used
        // then.
        return owner.isShowing() ? owner : owner.getOwner();
    }
}
