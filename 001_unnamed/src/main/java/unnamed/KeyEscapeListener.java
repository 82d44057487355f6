/*
 * Closes the owning dialog on Escape while matching every key event and every action, and reports
 * that it accepts no input.
 */
package unnamed;

import java.awt.event.KeyEvent;

final class KeyEscapeListener implements KeyFilter {

    final ColorDepthDialog owner;

    KeyEscapeListener(ColorDepthDialog owner1) {
        this.owner = owner1;
    }
    @Override
    public boolean matchesKey(KeyEvent ke) {
        if (ke.getKeyCode() == KeyEvent.VK_ESCAPE) {
            owner.close();
        }
        // True for every key, not only Escape.
        return true;
    }
    @Override
    public boolean isAcceptingInput() {
        return false;
    }
    @Override
    public boolean matchesEvent(KeyAction hc) {
        return true;
    }
}
