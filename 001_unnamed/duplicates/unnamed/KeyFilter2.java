/*
 * Key filter tied to a text editor: it matches every key while that editor is focused, and it
 * never accepts input.
 */
package unnamed;

import java.awt.event.KeyEvent;

class KeyFilter2 implements KeyFilter {
    final TextEditor owner;

    KeyFilter2(TextEditor owner) {
        this.owner = owner;
    }

    @Override
    public boolean matchesKey(KeyEvent e) {
        return this.owner.focused;
    }

    @Override
    public boolean isAcceptingInput() {
        return false;
    }
}
