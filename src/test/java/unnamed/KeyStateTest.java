/*
 * Checks KeyState, which tracks held keys from the key events it is given. A key is down from its
 * press until its release. anySet, allSet and isSet query that set, with defined results for
 * empty, null and null-element arguments. A copy has its own state.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class KeyStateTest {

    /**
     * Component used only as the source of the synthetic key events.
     */
    private static final JPanel SOURCE = new JPanel();

    private static KeyEvent key(int id, int code) {
        // Builds a key event with no modifiers and no character; only the id and key code vary.
        return new KeyEvent(SOURCE, id, 0L, 0, code, KeyEvent.CHAR_UNDEFINED);
    }

    @Test
    void keysAreHeldFromPressUntilRelease() {
        KeyState keys = new KeyState();
        // Feeding a press event marks its key as held.
        keys.matchesKey(key(KeyEvent.KEY_PRESSED, KeyEvent.VK_W));
        keys.matchesKey(key(KeyEvent.KEY_PRESSED, KeyEvent.VK_SHIFT));
        // A typed event carries no key code, only the character 'w'.
        keys.matchesKey(new KeyEvent(SOURCE, KeyEvent.KEY_TYPED, 0L, 0, KeyEvent.VK_UNDEFINED, 'w'));

        assertTrue(keys.isSet(KeyEvent.VK_W));
        assertTrue(keys.anySet(KeyEvent.VK_A, KeyEvent.VK_W));
        assertTrue(keys.allSet(KeyEvent.VK_W, KeyEvent.VK_SHIFT));
        // A is not held, so allSet fails even though W is.
        assertFalse(keys.allSet(KeyEvent.VK_W, KeyEvent.VK_A));

        // The copy is taken while W is held, before the release below.
        KeyState copy = new KeyState(keys);
        keys.matchesKey(key(KeyEvent.KEY_RELEASED, KeyEvent.VK_W));
        assertFalse(keys.anySet(KeyEvent.VK_W));
        assertTrue(copy.isSet(KeyEvent.VK_W), "a copy keeps its own state");
    }

    @Test
    void emptyAndNullQueries() {
        KeyState keys = new KeyState();
        assertFalse(keys.anySet(), "no key down");
        // With no codes at all, anySet is false and allSet true.
        assertTrue(keys.allSet(), "nothing asked, nothing missing");
        keys.matchesKey(key(KeyEvent.KEY_PRESSED, KeyEvent.VK_A));
        assertTrue(keys.anySet(), "any key down");
        // A null array gives false for both queries, unlike the empty call where allSet is true.
        assertFalse(keys.anySet((Integer[]) null));
        assertFalse(keys.allSet((Integer[]) null));
        assertTrue(keys.anySet(null, KeyEvent.VK_A), "a null code is skipped");
        assertFalse(keys.allSet(KeyEvent.VK_A, null), "a null code is never down");

        // clearAll releases every key at once.
        keys.clearAll();
        assertFalse(keys.anySet());
    }
}
