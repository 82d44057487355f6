/*
 * Swing action that shows its analysis node through the node view obtained from AppContext2 when
 * it fires, not when it is built.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ShowNodeAction extends AbstractAction {

   private final Analysis2 node;

   ShowNodeAction(String text, Analysis2 node) {
      super(text);
      this.node = node;
   }

   public void actionPerformed(ActionEvent e) {
      AppContext2.getNodes().showNode(this.node);
   }
}
