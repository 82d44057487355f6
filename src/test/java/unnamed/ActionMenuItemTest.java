/*
 * Checks that an ActionMenuItem built with a null parent menu still keeps its text.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ActionMenuItemTest {

    @Test
    void itemWithoutParentMenuIsCreated() {
        assertEquals("Open", new ActionMenuItem(null, "Open", null, null).getText());
    }
}
