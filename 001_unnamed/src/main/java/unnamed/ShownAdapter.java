package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ShownAdapter extends ComponentAdapter {
    ShownAdapter(ParentWindow2 _parent) {
        owner = _parent;
    }
    @Override
    public void componentShown(ComponentEvent e) {
    }
    
    final ParentWindow2 owner;
}
