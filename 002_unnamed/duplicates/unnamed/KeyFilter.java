/*
 * Decides whether a key event is accepted; by default it reports itself active and handles no hit.
 */
package unnamed;

import java.awt.event.KeyEvent;

public interface KeyFilter {
    boolean accepts(KeyEvent event);

    static KeyFilter ofConstant(boolean isActive) {
        return new ConstantKeyFilter(isActive);
    }

    default boolean isActive2() {
        return true;
    }

    default boolean handles(HitInfo hit) {
        return false;
    }
}
