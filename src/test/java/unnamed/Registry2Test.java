/*
 * Checks that Registry2 keeps one active target and that select moves the active flag from the
 * activated item to the selected one.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class Registry2Test {

    @Test
    void selectingAnotherTargetMovesTheActiveFlagToIt() {
        Registry2 registry = Registry2.getInstance();
        Item5 first = new Item5();
        Item5 second = new Item5();
        // The registry is a shared singleton, so the finally block clears activation and selection
        // even when an assertion fails; this keeps other tests from seeing this test's targets.
        try {
            registry.activate(first);
            registry.select(second);
            assertFalse(first.isActive());
            assertTrue(second.isActive());
            assertSame(second, Registry2.getActiveTarget());
        } finally {
            registry.activate(null);
            registry.select(null);
        }
    }
}
