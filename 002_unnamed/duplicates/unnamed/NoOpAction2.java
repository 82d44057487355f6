/*
 * Swing action that holds a name and an owner frame; performing it does nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class NoOpAction2 extends AbstractAction {

  final MainFrame4 owner;

  NoOpAction2(MainFrame4 owner, String code) {
    super(code);
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent a) {
  }
}
