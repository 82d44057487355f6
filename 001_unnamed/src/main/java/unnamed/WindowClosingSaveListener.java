package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowClosingSaveListener extends WindowAdapter {
    final EditorDialog owner;

    WindowClosingSaveListener(EditorDialog editorDialog) {
        this.owner = editorDialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        if (!this.owner.saved && this.owner.target != null) {
            new ComponentFactory(this.owner.source, this.owner.target).save(this.owner.target, this.owner.currentValue());
        }
        this.owner.dispose();
    }
}
