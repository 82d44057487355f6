/*
 * Callbacks through which listeners learn of tree nodes being added, changed, selected, removed,
 * expanded or collapsed.
 */
package unnamed;

import java.util.EventListener;

public interface TreeEventListener extends EventListener {
	public void nodeAdded(TreeEvent event);

	public void nodeChanged(TreeEvent event);

	public void nodeSelected(TreeEvent event);

	public void nodeRemoved(TreeEvent event);

	public void nodeExpanded(TreeEvent event);

	public void nodeCollapsed(TreeEvent event);
}
