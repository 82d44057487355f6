package unnamed;

import java.util.EventListener;

/**
 * Listener for the changes of the nodes of a NodeTree.
 */
public interface NodeListener4 extends EventListener {

	/**
	 * Every implementer must supply all five methods, since none has a default.
	 */
	void nodeAdded(NodeChange event);

	void nodeUpdated(NodeChange event);

	void nodeRemoved(NodeChange event);

	void nodeChanged(NodeChange event);

	void nodeMoved(NodeChange event);
}
