/*
 * Swing action that, when fired, casts its item to Entity2 and clears that entity's panel by
 * setting it to null.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ApplyItemAction extends AbstractAction {

   final ItemHost owner;
   private final Bindable item;

   ApplyItemAction(ItemHost owner, String text, Bindable item) {
      super(text);
      this.owner = owner;
      this.item = item;
   }

   /**
    * The cast throws ClassCastException if the item is not an Entity2.
    */
   public void actionPerformed(ActionEvent e) {
      ((Entity2)this.item).setPanel((BasePanel)null);
   }
}
