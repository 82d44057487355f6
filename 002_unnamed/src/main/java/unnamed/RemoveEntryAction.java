/*
 * Swing action that asks the owning workspace to remove its captured exporter entry on each
 * firing; the workspace's removeEntry decides the effect.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RemoveEntryAction extends AbstractAction {

   final Workspace owner;
   private final Exporter entry;
   private static final long serialVersionUID = 1L;

   RemoveEntryAction(Workspace owner, String text, Exporter entry) {
      super(text);
      this.owner = owner;
      this.entry = entry;
   }

   public void actionPerformed(ActionEvent e) {
      this.owner.removeEntry(this.entry);
   }
}
