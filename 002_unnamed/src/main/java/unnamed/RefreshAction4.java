/*
 * Swing action that, on any firing, calls refresh on the file filter task that owns it.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RefreshAction4 extends AbstractAction {

   final FileFilterTask owner;

   RefreshAction4(FileFilterTask owner, String text) {
      super(text);
      this.owner = owner;
   }

   public void actionPerformed(ActionEvent e) {
      this.owner.refresh();
   }
}
