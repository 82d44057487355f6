/*
 * Decides whether a holder's window may close. With no context, or when the context returns true
 * for BEFORE_REMOVE_WINDOW, it announces REMOVE_WINDOW, releases the frame and disposes the
 * window. Otherwise the close operation becomes do-nothing, so the window stays open.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import javax.swing.WindowConstants;

class WindowCloseHandler extends WindowAdapter {
    final FrameHolder owner;

    WindowCloseHandler(FrameHolder holder) {
        this.owner = holder;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        Counter2[] counters1 = Listenable.counterSnapshot();
        AppContext2 context = owner.frame.getContext();

        Counter2[] counters2 = counters1;
        // The event result is cast and unboxed, so it must be a Boolean; a null result would
        // throw.
        boolean allowed = context == null || (Boolean) context.fireEvent(ActionType.BEFORE_REMOVE_WINDOW, this);
        if (allowed) {
            if (context != null) {
                context.fireEvent(ActionType.REMOVE_WINDOW, owner.frame);
            }
            this.owner.frame.release();
            this.owner.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            this.owner.dispose();
            if (counters2 == null) {
                return;
            }
        }
        this.owner.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    }
}
