/*
 * Swing action that commits the captured material item each time it fires, ignoring the event and
 * the owner.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CommitItemAction extends AbstractAction {

   final ItemOwner owner;
   private final Material2 item;
   private static final long serialVersionUID = 1L;

   CommitItemAction(ItemOwner owner, String text, Material2 item) {
      super(text);
      this.owner = owner;
      this.item = item;
   }

   public void actionPerformed(ActionEvent e) {
      this.item.commit();
   }
}
