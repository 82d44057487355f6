/*
 * ChangeListener that asks its owning PatchSettingsDialog to update its size status on every state
 * change.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class PanelChangeListener implements ChangeListener {
   final PatchSettingsDialog owner;

   PanelChangeListener(PatchSettingsDialog owner) {
      this.owner = owner;
   }

   @Override
   public void stateChanged(ChangeEvent event) {
      this.owner.updateSizeStatus();
   }
}
