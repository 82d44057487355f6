/*
 * Swing action that passes its element's path to Cleanup.open when fired; the path is read at that
 * moment, so later changes to it are seen.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ShowSourceAction extends AbstractAction {

   final OwnerPanel owner;
   private final Element2 source;

   ShowSourceAction(OwnerPanel owner, String text, Element2 source) {
      super(text);
      this.owner = owner;
      this.source = source;
   }

   public void actionPerformed(ActionEvent e) {
      Cleanup.open(this.source.getPath());
   }
}
