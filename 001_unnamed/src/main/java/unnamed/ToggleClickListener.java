package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ToggleClickListener extends MouseAdapter {

  final ViewToolbar owner;
  private final WalkView toggle;

  ToggleClickListener(ViewToolbar owner, WalkView toggle) {
    this.owner = owner;
    this.toggle = toggle;
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    boolean flag = toggle.isToggled();
    toggle.setToggled(!flag, true);
    e.consume();
    owner.updateButtons();
  }

  @Override
  public void mousePressed(MouseEvent e) {
    e.consume();
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    e.consume();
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
