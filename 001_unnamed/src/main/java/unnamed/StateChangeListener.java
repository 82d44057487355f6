/*
 * ChangeListener that makes its owning SettingsDialog2 push its settings on every state change,
 * whatever the event's source.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class StateChangeListener implements ChangeListener {
   final SettingsDialog2 owner;

   StateChangeListener(SettingsDialog2 owner) {
      this.owner = owner;
   }

   @Override
   public void stateChanged(ChangeEvent event) {
      this.owner.pushSettings();
   }
}
