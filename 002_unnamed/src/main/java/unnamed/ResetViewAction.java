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
    owner.contextMenu.update(
        owner.getController().getRotation(),
        owner.getController().getTranslation(),
        owner.getController().getScale());
    owner.repaint();
  }
}
