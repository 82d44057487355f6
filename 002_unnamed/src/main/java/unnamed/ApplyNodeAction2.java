package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ApplyNodeAction2 extends AbstractAction {

   private final Element4 node;
   final NodeController owner;
   private static final long serialVersionUID = 1L;

   ApplyNodeAction2(NodeController owner, String text, Element4 node) {
      super(text);
      this.owner = owner;
      this.node = node;
   }

   public void actionPerformed(ActionEvent e) {
      this.owner.columnsFor(this.node);
   }
}
