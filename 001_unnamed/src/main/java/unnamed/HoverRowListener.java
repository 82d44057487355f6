/*
 * Hands the pointer entering and leaving its row to the control panel's hoverEntered and
 * hoverExited.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class HoverRowListener extends MouseAdapter {

  final ControlPanel owner;

  HoverRowListener(ControlPanel owner) {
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
