/*
 * Callbacks fired when a DocumentBase node is added, removed or updated.
 */
package unnamed;

import java.util.EventListener;

public interface NodeListener extends EventListener {
    void onNodeAdded(DocumentBase node);

    void onNodeRemoved(DocumentBase node);

    void onNodeUpdated(DocumentBase node);
}
