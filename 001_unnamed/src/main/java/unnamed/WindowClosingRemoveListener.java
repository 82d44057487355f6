package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowClosingRemoveListener extends WindowAdapter {
    final ActivityWindow owner;

    WindowClosingRemoveListener(ActivityWindow activityWindow) {
        this.owner = activityWindow;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        AppContext3 appContext3 = this.owner.activity.getContext();
        boolean allowed = (Boolean) appContext3.dispatch(ActionTypes.BEFORE_REMOVE_WINDOW, this);
        if (allowed) {
            if (appContext3 != null) {
                appContext3.dispatch(ActionTypes.REMOVE_WINDOW, this.owner.activity);
            }
            this.owner.activity.detach();
            this.owner.setDefaultCloseOperation(2);
            this.owner.dispose();
            return;
        }
        this.owner.setDefaultCloseOperation(0);
    }
}
