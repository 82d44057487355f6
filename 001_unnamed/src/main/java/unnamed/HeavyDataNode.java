package unnamed;

import annotations.NonNull;

public class HeavyDataNode extends AbstractNode {
    public HeavyDataNode() {
        setFlag(false);
    }

    public HeavyDataNode(LongRange range) {
        super(range);
    }

    public HeavyDataNode(HeavyDataNode n) {
        super(n);
    }

    @Override
    public HeavyDataNode copy() {
        return new HeavyDataNode(this);
    }

    @Override
    @NonNull
    public NodeType2 getType() {
        return NodeType2.ALLNODE_HEAVY_DATA;
    }

    private final Registry registry = new Registry();

    /** The nodes kept in this heavy-data node, in the order they were registered. */
    public Registry getRegistry() {
        return registry;
    }

    /** The nodes a heavy-data node keeps. */
    public static final class Registry {
        private final java.util.List<AbstractNode> nodes = new java.util.concurrent.CopyOnWriteArrayList<>();

        /** Adds the node; false when it is null or already registered. */
        public boolean register(AbstractNode node) {
            if (node == null || nodes.contains(node)) {
                return false;
            }
            return nodes.add(node);
        }

        public boolean unregister(AbstractNode node) {
            return nodes.remove(node);
        }

        public java.util.List<AbstractNode> getNodes() {
            return java.util.Collections.unmodifiableList(nodes);
        }
    }
}
