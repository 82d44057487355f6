/*
 * Observer that marks its owning SettingsDialog dirty on every notification, ignoring the
 * observable and the argument.
 */
package unnamed;

import java.util.Observable;
import java.util.Observer;

class ModelObserver implements Observer {
   final SettingsDialog owner;

   ModelObserver(SettingsDialog owner) {
      this.owner = owner;
   }

   @Override
   public void update(Observable observable, Object arg) {
      this.owner.markDirty();
   }
}
