/*
 * Swing action that asks the owning workspace to toggle its captured exporter entry on each
 * firing; each repeated click calls toggleEntry again.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ToggleEntryAction extends AbstractAction {

   final Workspace owner;
   private final Exporter entry;
   private static final long serialVersionUID = 1L;

   ToggleEntryAction(Workspace owner, String text, Exporter entry) {
      super(text);
      this.owner = owner;
      this.entry = entry;
   }

   public void actionPerformed(ActionEvent e) {
      this.owner.toggleEntry(this.entry);
   }
}
