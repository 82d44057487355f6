package unnamed;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Node;

public interface NodeSource <T extends Node> {
	T createNode();
	void attachNode(T node);

	Class<? extends Node> getNodeType();

	default T getOrCreateNode(T node) {
        if (node != null) {
            attachNode(node);
	        return node;
        }
		return createNode();
	}

	static boolean isTypeCompatible(NodeSource<?> node, Class<BranchGroup> superType) {
		return node.getNodeType().isAssignableFrom(superType);
	}
}
