/*
 * Lets a source attach a given scene-graph node or, given null, build its default one; it also
 * tells whether its node class can hold a BranchGroup.
 */
package unnamed;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Node;

public interface NodeSource2<T extends Node> {
	T createDefaultNode();
	void attachNode(T node);
	Class<? extends Node> getNodeClass();
	default T attachOrCreate(T node) {
		if (node != null) {
			attachNode(node);
			return node;
		}
		return createDefaultNode();
	}
	static boolean supportsNodeType(NodeSource2<?> source, Class<BranchGroup> nodeType) {
		return source.getNodeClass().isAssignableFrom(nodeType);
	}
}
