package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that hands the target frame to the owner's controller.
 */
class ApplyAction extends AbstractAction {

  final MainFrame4 owner;
  private final MainFrame4 target;

  ApplyAction(MainFrame4 owner, String code, MainFrame4 target) {
    super(code);
    this.owner = owner;
    this.target = target;
  }

  @Override
  public void actionPerformed(ActionEvent a) {
    owner.controller.apply(target);
  }
}
