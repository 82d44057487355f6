/*
 * Asks the current application context whether a window may close. If it may, the listener tells
 * the context to remove the window, releases the frame and disposes the holder. Otherwise the
 * window is kept open.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowClosingRemoveListener extends WindowAdapter {
    final FrameHolder owner;

    WindowClosingRemoveListener(FrameHolder activityWindow) {
        this.owner = activityWindow;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        AppContext3 appContext3 = AppContext3.getContext();
        // With no context the close is always allowed; otherwise the dispatch result is unboxed as
        // a Boolean, so it must not be null.
        boolean allowed = appContext3 == null || (Boolean) appContext3.dispatch(ActionTypes.BEFORE_REMOVE_WINDOW, this);
        if (allowed) {
            if (appContext3 != null) {
                appContext3.dispatch(ActionTypes.REMOVE_WINDOW, this.owner.frame);
            }
            this.owner.frame.release();
            // In WindowConstants, 2 is DISPOSE_ON_CLOSE and 0 is DO_NOTHING_ON_CLOSE; a frame
            // applies its close operation after its listeners run, so setting 0 keeps the window
            // open.
            this.owner.setDefaultCloseOperation(2);
            this.owner.dispose();
            return;
        }
        this.owner.setDefaultCloseOperation(0);
    }
}
