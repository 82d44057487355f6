/*
 * Checks that a RunnableMenuItem made with a null menu keeps its text label.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class RunnableMenuItemTest {

    @Test
    void itemWithoutMenuIsCreated() {
        assertEquals("Open", new RunnableMenuItem(null, "Open", null, null).getText());
    }
}
