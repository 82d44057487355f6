/*
 * Only changes the cursor: a hand over the toolbar control, and the registry's default cursor name
 * once the pointer leaves; clicks are not handled.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class HoverCursorListener2 extends MouseAdapter {

  final ViewToolbar owner;

  HoverCursorListener2(ViewToolbar owner) {
    this.owner = owner;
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
