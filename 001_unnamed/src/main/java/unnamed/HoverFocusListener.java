/*
 * Reports the pointer entering and leaving its component to the control panel through hoverEntered
 * and hoverExited.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class HoverFocusListener extends MouseAdapter {

  final ControlPanel owner;

  HoverFocusListener(ControlPanel owner) {
    this.owner = owner;
  }

  @Override
  public void mouseEntered(MouseEvent e) {
    owner.hoverEntered();
  }

  @Override
  public void mouseExited(MouseEvent e) {
    owner.hoverExited();
  }

}
