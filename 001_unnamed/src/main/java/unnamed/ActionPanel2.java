package unnamed;

import javax.swing.JPanel;

/** The panel of a data editor that holds its further actions (shown with the editor's toggle box). */
class ActionPanel2 extends JPanel {

    private static final long serialVersionUID = 1L;

    final DataEditorPanel owner;

    ActionPanel2(final DataEditorPanel owner) {
        this.owner = owner;
    }
}
