/*
 * Property-change listener that keeps a reference to its SceneViewerDialog owner and takes no
 * action on any event it receives.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class ThemeChangeListener implements PropertyChangeListener {

    final SceneViewerDialog owner;

    ThemeChangeListener(final SceneViewerDialog ownerParam) {
        super();
        owner = ownerParam;
    }

    /** {@inheritDoc} */
    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        // Ignores all property changes.
    }
}
