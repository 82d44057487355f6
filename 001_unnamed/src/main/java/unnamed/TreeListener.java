package unnamed;

import java.util.EventListener;

/**
 * Callbacks for added, removed and changed tree events, each receiving a Quad2.
 */
public interface TreeListener extends EventListener {
    void onAdded(Quad2 eventArgs);
    void onRemoved(Quad2 eventArgs);
    void onChanged(Quad2 eventArgs);
}
