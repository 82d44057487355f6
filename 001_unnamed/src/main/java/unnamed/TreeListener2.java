/*
 * Callbacks that FilterTree sends after node-level changes (add, update, remove) and tree-level
 * changes (changed, refreshed).
 */
package unnamed;

import java.util.EventListener;

public interface TreeListener2 extends EventListener {
	public void nodeAdded(SelectionEvent2 evt);
	public void nodeUpdated(SelectionEvent2 evt);
	public void nodeRemoved(SelectionEvent2 evt);
	
	public void treeChanged(SelectionEvent2 evt);
	public void treeRefreshed(SelectionEvent2 evt);
}
