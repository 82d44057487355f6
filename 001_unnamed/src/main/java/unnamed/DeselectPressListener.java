/*
 * A mouse press collapses the owning toolbar; while the pointer is over the control the view shows
 * a hand cursor, and on exit it returns to the registry's default cursor name.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DeselectPressListener extends MouseAdapter {

  final ViewToolbar owner;

  DeselectPressListener(ViewToolbar owner) {
    this.owner = owner;
  }

  @Override
  public void mousePressed(MouseEvent e) {
    owner.setCollapsed(true);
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
