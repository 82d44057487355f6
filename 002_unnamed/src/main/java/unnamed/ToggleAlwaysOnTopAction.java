/*
 * Swing action that sets the main window's always-on-top state to match its toggle button's
 * selected state, read when the action fires.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ToggleAlwaysOnTopAction extends AbstractAction {

   final MainWindow owner;

   ToggleAlwaysOnTopAction(MainWindow owner, String text) {
      super(text);
      this.owner = owner;
   }

   public void actionPerformed(ActionEvent e) {
      this.owner.setAlwaysOnTop(this.owner.alwaysOnTopButton.isSelected());
   }
}
