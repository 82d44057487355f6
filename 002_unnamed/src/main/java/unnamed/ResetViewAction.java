/*
 * Swing action that resets the owner's context menu, sets its bounds from the controller's tracks
 * and min/max time, then repaints the owner.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ResetViewAction extends AbstractAction {

  final MainFrame4 owner;

  ResetViewAction(MainFrame4 owner, String code) {
    super(code);
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent a) {
    owner.contextMenu.reset();
    owner.contextMenu.updateBounds(
        owner.getController().getTracks(),
        owner.getController().getMinTime(),
        owner.getController().getMaxTime());
    // Repainting last makes the frame draw with the menu's new bounds.
    owner.repaint();
  }
}
