/*
 * Closes its owner panel when Escape is pressed. It accepts every key event and every scope, while
 * isActive2 always reports false.
 */
package unnamed;

import java.awt.event.KeyEvent;

final class EscapeKeyHandler implements KeyFilter {

    final ColorPanel owner;

    EscapeKeyHandler(ColorPanel owner) {
        this.owner = owner;
    }

    @Override
    public boolean accepts(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            owner.close();
        }
        return true;
    }

    @Override
    public boolean isActive2() {
        return false;
    }

    @Override
    public boolean handles(KeyScope scope) {
        return true;
    }
}
