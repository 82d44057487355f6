/*
 * A property change listener that keeps the SceneDialog it was built with and ignores every event.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class OwnerPropertyListenerCopy implements PropertyChangeListener {
  final SceneDialog owner;

  OwnerPropertyListenerCopy(SceneDialog k) {
    owner = k;
  }

  @Override
  public void propertyChange(PropertyChangeEvent experssion) {
  }
}
