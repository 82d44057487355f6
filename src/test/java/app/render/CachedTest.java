/*
 * Checks that a group's width grows to fit a nested group wider than its own boxes.
 */
package app.render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CachedTest {

    private static ClassNames box(int w) {
        return new ClassNames() {
            {
                width = w;
            }

            @Override
            protected int getEventMask() {
                return 0;
            }
        };
    }

    @Test
    void aWideNestedGroupWidensItsGroup() {
        Cached outer = new Cached(null) { };
        Cached inner = new Cached(null) { };
        inner.add(box(100));
        outer.add(box(20));
        outer.add(inner);
        // The 20-wide box is outweighed by the 100-wide one inside the inner group. The expected
        // value adds 2 * 5 once for each of the two groups.
        assertEquals(100 + 2 * 5 + 2 * 5, outer.getWidth());
    }
}
