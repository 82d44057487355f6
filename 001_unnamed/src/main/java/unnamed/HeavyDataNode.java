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
}
