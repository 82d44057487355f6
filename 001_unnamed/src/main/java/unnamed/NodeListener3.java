/*
 * Listener contract that receives NodeEvent notifications through one callback.
 */
package unnamed;

import java.util.EventListener;

public interface NodeListener3 extends EventListener {
	public void onNodeEvent(NodeEvent e);
}
