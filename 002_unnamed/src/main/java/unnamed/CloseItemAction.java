/*
 * Swing action that closes its item on each firing after casting it to DataEvent2, which throws
 * ClassCastException for any other Context2.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CloseItemAction extends AbstractAction {

   final ItemHost owner;
   private final Context2 item;

   CloseItemAction(ItemHost owner, String text, Context2 item) {
      super(text);
      this.owner = owner;
      this.item = item;
   }

   public void actionPerformed(ActionEvent e) {
      ((DataEvent2)this.item).close();
   }
}
