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
    owner.setExpanded(false);
  }

  @Override
  public void mouseEntered(MouseEvent e) {
    owner.viewer.setCursor(new Cursor(Cursor.HAND_CURSOR));
  }

  @Override
  public void mouseExited(MouseEvent e) {
    owner.viewer.setNamedCursor(CursorRegistry.defaultCursorName);
  }

}
