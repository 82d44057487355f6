package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * ChangeListener that refreshes the owning SettingsDialog's tab icons on state changes, but only
 * while the dialog is visible.
 */
class VisibleChangeListener implements ChangeListener {
   final SettingsDialog owner;

   VisibleChangeListener(SettingsDialog owner) {
      this.owner = owner;
   }

   @Override
   public void stateChanged(ChangeEvent event) {
      if(this.owner.isVisible()) {
         this.owner.updateTabIcons();
      }

   }
}
