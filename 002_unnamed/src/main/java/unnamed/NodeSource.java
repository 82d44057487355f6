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

	/**
	 * The value named {@code name}, read with the given options: a {@link ValueLookup} answers itself,
	 * any other source is read through its properties.
	 */
	default Object lookup(String name, String... options) {
		if (this instanceof ValueLookup) {
			return ((ValueLookup) this).fetchValue(name, options);
		}
		return ComponentFactory.resolve(name, this);
	}

	default Object invoke(String name, String... options) {
		return lookup(name, options);
	}

	default Object query(String name, String... options) {
		return lookup(name, options);
	}

	default Object getProperty(String name) {
		return ComponentFactory.resolve(name, this);
	}
}
