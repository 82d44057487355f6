/*
 * Component listener that holds its owning InputDialog and does nothing when the component is
 * shown.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ShownAdapter extends ComponentAdapter {
    ShownAdapter(InputDialog _parent) {
        owner = _parent;
    }
    @Override
    public void componentShown(ComponentEvent e) {
    }
    
    final InputDialog owner;
}
