/*
 * Checks how TextItem.handleKey edits its text. A key with a character appends it, backspace
 * removes the last character, and a key with no character is refused. The test also checks that
 * setup completes the item with a copy of the given position.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class TextItemTest {

    /**
     * The panel serves only as the event source for every key.
     */
    private static final JPanel SOURCE = new JPanel();

    private static KeyEvent key(int code, char c) {
        // A KEY_PRESSED event with no modifiers, carrying both the key code and its character.
        return new KeyEvent(SOURCE, KeyEvent.KEY_PRESSED, 0L, 0, code, c);
    }

    @Test
    void typedKeysEditTheText() {
        TextItem item = new TextItem(null);
        assertTrue(item.handleKey(key(KeyEvent.VK_A, 'a')));
        assertTrue(item.handleKey(key(KeyEvent.VK_SPACE, ' ')));
        assertTrue(item.handleKey(key(KeyEvent.VK_B, 'b')));
        // Enter adds its '\n' like any other character.
        assertTrue(item.handleKey(key(KeyEvent.VK_ENTER, '\n')));
        assertTrue(item.handleKey(key(KeyEvent.VK_C, 'c')));
        assertEquals("a b\nc", item.text);

        // backspace removes the last character rather than adding its '\b'
        assertTrue(item.handleKey(key(KeyEvent.VK_BACK_SPACE, '\b')));
        assertEquals("a b\n", item.text);
    }

    @Test
    void keysWithoutACharacterAreNotTaken() {
        TextItem item = new TextItem(null);
        // CHAR_UNDEFINED marks a key with no character, so handleKey returns false and the text
        // stays empty.
        assertFalse(item.handleKey(key(KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED)));
        assertFalse(item.hasText());
        // backspace on an empty text is taken and leaves it empty
        assertTrue(item.handleKey(key(KeyEvent.VK_BACK_SPACE, '\b')));
        assertEquals("", item.text);
    }

    @Test
    void setupKeepsItsOwnCopyOfThePosition() {
        TextItem item = new TextItem(null);
        Point2D.Double at = new Point2D.Double(3, 4);
        item.setup("label", at, Color.RED, Color.BLUE);
        // The caller's point is moved after setup, to show the item holds its own copy.
        at.setLocation(9, 9);

        // setup alone is enough to make the item complete.
        assertTrue(item.isComplete());
        assertTrue(item.hasText());
        // The stored position still reads (3, 4), so it was copied and not shared.
        assertEquals(new Point2D.Double(3, 4), item.position);
    }
}
