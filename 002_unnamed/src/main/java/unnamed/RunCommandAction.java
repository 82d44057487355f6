/*
 * Swing action that calls run on its change notice target when fired, directly on the calling
 * thread, ignoring the event and the owner.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RunCommandAction extends AbstractAction {

   final CommandOwner owner;
   private final ChangeNotice target;

   RunCommandAction(CommandOwner owner, String text, ChangeNotice target) {
      super(text);
      this.owner = owner;
      this.target = target;
   }

   public void actionPerformed(ActionEvent e) {
      this.target.run();
   }
}
