/*
 * Callback interface through which a model tells registered listeners that nodes were added,
 * removed, moved, renamed or updated.
 */
package unnamed;

import java.util.EventListener;

public interface ModelListener3 extends EventListener {
	public void onNodeUpdated(EventPayload event);
	public void onNodeRemoved(EventPayload event);
	public void onNodeMoved(EventPayload event);
	public void onNodeAdded(EventPayload event);
	public void onNodeRenamed(EventPayload event);
}
