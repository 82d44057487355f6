package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Listens to the lock icon of a point-of-view panel: a click locks the panel to its station or unlocks it, and the
 * icon is shown again for the new state.
 */
public class PovMouseListener extends MouseAdapter {

    private final PovPanel panel;
    private final Listenable view;
    private final AppContext2 app;

    public PovMouseListener(PovPanel panel, Listenable view, AppContext2 app) {
        this.panel = panel;
        this.view = view;
        this.app = app;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Only a left click toggles the lock, and nothing happens without a panel.
        if (panel == null || e.getButton() != MouseEvent.BUTTON1) {
            return;
        }
        panel.setLocked(!panel.isLocked());
        // The icon is reset only after the lock state has changed, so it is shown for the new
        // state.
        panel.setIconMode(false);
        if (view != null) {
            view.repaint();
        }
        if (app != null) {
            // The context is told of the change only after the view has been repainted.
            app.notifyChanged(panel);
        }
    }
}
