/*
 * Swing action that, when fired, passes its captured analysis node to the static
 * ButtonFactory2.columnsFor, so the owner instance takes no part and any result is dropped.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ApplyNodeAction2 extends AbstractAction {

   private final Analysis2 node;
   final ButtonFactory2 owner;
   private static final long serialVersionUID = 1L;

   ApplyNodeAction2(ButtonFactory2 owner, String text, Analysis2 node) {
      super(text);
      this.owner = owner;
      this.node = node;
   }

   public void actionPerformed(ActionEvent e) {
      ButtonFactory2.columnsFor(this.node);
   }
}
