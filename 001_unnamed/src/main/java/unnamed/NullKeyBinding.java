/*
 * A binding that does nothing: it reports itself disabled, start and stop do no work, and each
 * key, press, release and hold handler returns false, so no event is consumed.
 */
package unnamed;

import java.awt.event.KeyEvent;

class NullKeyBinding extends KeyBinding {

    NullKeyBinding(AppContext context) {
        super(context);
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    protected boolean handleKey(KeyEvent e) {
        return false;
    }

    @Override
    protected boolean handlePress(KeyAction hc) {
        return false;
    }

    @Override
    protected boolean handleRelease(KeyAction hc) {
        return false;
    }

    @Override
    protected boolean handleHold(KeyAction hc) {
        return false;
    }

}
