/*
 * Passes the pointer entering and leaving its component to the control panel's hoverEntered and
 * hoverExited.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class HoverCellListener extends MouseAdapter {

  final ControlPanel owner;

  HoverCellListener(ControlPanel owner) {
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
