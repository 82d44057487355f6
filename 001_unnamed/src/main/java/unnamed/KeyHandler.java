package unnamed;

import java.awt.event.KeyEvent;

/**
 * Handles key events that it matches.
 */
public interface KeyHandler {

    /** @return true if the key event is one this handler handles */
    boolean matchesKey(KeyEvent event);
}
