/*
 * Toolbar control that flips the view's walk toggle on each click and refreshes the toolbar's
 * button states, with a hand cursor while hovered.
 */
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
    // The new state is the inverse of isWalkMode at the moment of the click.
    boolean flag = toggle.isWalkMode();
    toggle.setToggled(!flag);
    e.consume();
    owner.refreshButtonStates();
  }

  @Override
  public void mousePressed(MouseEvent e) {
    // Press and release are consumed as well, so none of the three click events reaches later
    // listeners unconsumed.
    e.consume();
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    e.consume();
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
