/*
 * Key filter tied to a drag handler; it accepts no key events and reports itself inactive, and it
 * claims a hit only when that hit is unconsumed and matches the handler's current dragging state.
 */
package unnamed;

import java.awt.event.KeyEvent;

class ToolKeyFilter implements KeyFilter {
    final RobotDragHandler owner;

    ToolKeyFilter(RobotDragHandler handler) {
        owner = handler;
    }

    @Override
    public boolean accepts(KeyEvent event) {
        return false;
    }

    @Override
    public boolean isActive2() {
        return false;
    }

    @Override
    public boolean handles(HitInfo hit) {
        if (hit.isConsumed()) {
            return false;
        }
        return hit.matches(owner.dragging);
    }
}
