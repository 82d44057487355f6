/*
 * Holds one RootNode2, null until setNode is called, and forwards populate to it, so setNode must
 * come first.
 */
package unnamed;

import java.util.List;
import java.util.TreeMap;

public class NodeHolder {

	private RootNode2 node = null;

	public void setNode(RootNode2 node) {
		this.node = node;
	}

	public RootNode2 getNode() {
		return this.node;
	}

	public void populate(List<TimelineTask> entities, TreeMap<String, RootNode2> entityMap, boolean nest) {
		node.populate(entities, entityMap, nest);
	}
}
