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
      MainWindow.alwaysOnTop = this.owner.modeButton.isSelected();
      this.owner.frame.setAlwaysOnTop(MainWindow.alwaysOnTop);
   }
}
