/*
 * Mouse handler for a toolbar control: a press runs the given action against the toolbar's view,
 * and hovering shows a hand cursor that goes back to the registry's default cursor name on exit.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ActionPressListener extends MouseAdapter {

  final ViewToolbar owner;
  private final ComponentAction action;

  ActionPressListener(ViewToolbar owner, ComponentAction action) {
    this.owner = owner;
    this.action = action;
  }

  @Override
  public void mousePressed(MouseEvent e) {
    action.perform(owner.view);
  }

  @Override
  public void mouseEntered(MouseEvent e) {
    owner.view.setCursor(new Cursor(Cursor.HAND_CURSOR));
  }

  @Override
  public void mouseExited(MouseEvent e) {
    owner.view.setCursorName(CursorRegistry.defaultCursorName);
  }

}
