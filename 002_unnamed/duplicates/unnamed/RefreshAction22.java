/*
 * Swing action whose only job is to call onDone on the batch solve task it was built for, ignoring
 * the event.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RefreshAction22 extends AbstractAction {

   final BatchSolveTask owner;

   RefreshAction22(BatchSolveTask owner, String text) {
      super(text);
      this.owner = owner;
   }

   public void actionPerformed(ActionEvent e) {
      this.owner.onDone();
   }
}
