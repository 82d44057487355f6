/*
 * Callbacks that a tree model fires on its registered listeners when nodes are loaded, removed,
 * changed, inserted or moved.
 */
package unnamed;

import java.util.EventListener;

public interface TreeListener4 extends EventListener {

    void onNodeLoaded(TreeEventArgs ae);

    void onNodeRemoved(TreeEventArgs ae);

    void onNodeChanged(TreeEventArgs ae);
    
    void onNodeInserted(TreeEventArgs ae);

    void onNodeMoved(TreeEventArgs ae);
}
