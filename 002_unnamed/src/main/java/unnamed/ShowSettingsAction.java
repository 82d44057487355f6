/*
 * Swing action that calls refresh(true) on the object returned by Registry2.instance() each time
 * it fires, whatever the owner panel.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ShowSettingsAction extends AbstractAction {

   final OwnerPanel owner;

   ShowSettingsAction(OwnerPanel owner, String text) {
      super(text);
      this.owner = owner;
   }

   public void actionPerformed(ActionEvent e) {
      Registry2.instance().refresh(true);
   }
}
