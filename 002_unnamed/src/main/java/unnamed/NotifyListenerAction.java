/*
 * Swing action that fires its background task when triggered and does nothing if it was built with
 * a null task.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class NotifyListenerAction extends AbstractAction {

   final Exporter owner;
   private final BackgroundTask listener;

   NotifyListenerAction(Exporter owner, String text, BackgroundTask targets) {
      super(text);
      this.owner = owner;
      this.listener = targets;
   }

   public void actionPerformed(ActionEvent e) {
      // The null check lets an action built without a task be clicked without throwing.
      if(this.listener != null) {
         this.listener.fire();
      }

   }
}
