/*
 * A key filter whose answer is fixed when it is built and ignores the event.
 */
package unnamed;

import java.awt.event.KeyEvent;

class ConstantKeyFilter implements KeyFilter {
    private final boolean value;
    ConstantKeyFilter(boolean value) {
        this.value = value;
    }

    @Override
    public boolean accepts(KeyEvent event) {
        return value;
    }
}
