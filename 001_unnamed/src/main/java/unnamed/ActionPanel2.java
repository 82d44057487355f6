package unnamed;

import javax.swing.JFrame;
import javax.swing.JPanel;

/** The panel of an editor window (a data editor, a session panel) that holds its further actions (shown with the editor's toggle box). */
class ActionPanel2 extends JPanel {

    /**
     * Serial version for the Swing panel.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The window the panel belongs to. It is set once.
     */
    final JFrame owner;

    ActionPanel2(final JFrame owner) {
        this.owner = owner;
    }
}
