/*
 * Key filter that never matches raw key events and never accepts input; it matches only unconsumed
 * key actions, against the owner's armed value.
 */
package unnamed;

import java.awt.event.KeyEvent;

class ComponentFilter implements KeyFilter {
  final ResizeDragListener owner;

  ComponentFilter(ResizeDragListener listener) {
    owner = listener;
  }

  @Override
  public boolean matchesKey(KeyEvent event) {
    return false;
  }

  @Override
  public boolean isAcceptingInput() {
    return false;
  }

  @Override
  public boolean matchesEvent(KeyAction action) {
    if (!action.isConsumed())
      return action.matches(owner.armed);

    return false;
  }
}
