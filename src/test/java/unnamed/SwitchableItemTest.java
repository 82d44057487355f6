package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;

import org.junit.jupiter.api.Test;

class SwitchableItemTest {

    private static MouseEvent click(JCheckBoxMenuItem source, int id) {
        // A single press or release at (5,5) with button 1, which lies inside the 100 x 20 size
        // the menu item is given.
        return new MouseEvent(source, id, 0L, 0, 5, 5, 1, false, MouseEvent.BUTTON1);
    }

    /** The item's menu item asks the item for the new state and shows what the item then holds. */
    @Test
    void aClickHandsTheToggledStateToTheItemAndTheMenuItemFollowsTheItem() {
        // Records every state the item is asked to take, in the order asked.
        List<Boolean> asked = new ArrayList<>();
        // the item keeps its state off: it refuses the change it is asked for
        SwitchableItem item = SwitchableItem.create(null, null, asked::add, () -> Boolean.FALSE);
        JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem) item.createItem();
        // Without a size the point (5,5) of the clicks would lie outside the menu item's bounds.
        menuItem.setSize(100, 20);

        menuItem.dispatchEvent(click(menuItem, MouseEvent.MOUSE_PRESSED));
        menuItem.dispatchEvent(click(menuItem, MouseEvent.MOUSE_RELEASED));

        assertEquals(List.of(Boolean.TRUE), asked, "one click asks once, on the press");
        assertFalse(menuItem.isSelected(), "the release does not check the menu item on its own");
    }
}
