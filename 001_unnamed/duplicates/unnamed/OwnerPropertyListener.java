/*
 * A property change listener that keeps the SceneDialog it was built with and ignores every event.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class OwnerPropertyListener implements PropertyChangeListener {
  final SceneDialog owner;

  OwnerPropertyListener(SceneDialog k) {
    owner = k;
  }

  @Override
  public void propertyChange(PropertyChangeEvent experssion) {
  }
}
