/*
 * Property-change listener holding a reference to its SceneViewerDialog owner; it takes no action
 * on any event it receives.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class ThemeChangeWatcher implements PropertyChangeListener {

    final SceneViewerDialog owner;

    ThemeChangeWatcher(final SceneViewerDialog ownerParam) {
        super();
        owner = ownerParam;
    }

    /** {@inheritDoc} */
    @Override
    public void propertyChange(final PropertyChangeEvent prop) {
        // Ignores all property changes.
    }
}
