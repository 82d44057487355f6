/*
 * Checks that a Bound's width includes a nested Bound wider than its own items. Group and Button
 * are the smallest subclasses that will build, each with an event mask of zero.
 */
package render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class BoundTest {

    static class Group extends Bound {
        Group() {
            super(null);
        }

        @Override
        protected int eventMask() {
            return 0;
        }
    }

    static class Button extends Item {
        Button(int w) {
            this.width = w;
        }

        @Override
        protected int eventMask() {
            return 0;
        }
    }

    @Test
    void aNestedGroupWiderThanTheButtonsWidensItsParent() {
        Group parent = new Group();
        parent.addItem(new Button(10));
        Group nested = new Group();
        nested.addItem(new Button(50));
        parent.addItem(nested);
        // The expected width is the widest item, 50, plus 2 * 5 for each of the two groups around
        // it.
        assertEquals(50 + 2 * 5 + 2 * 5, parent.getWidth());
    }
}
