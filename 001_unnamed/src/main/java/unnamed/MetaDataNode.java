/*
 * Node of type META_DATA with no state of its own; its constructors and copy only pass a range or
 * a source node on to AbstractNode.
 */
package unnamed;

import annotations.NonNull;

public class MetaDataNode
        extends AbstractNode {
    public MetaDataNode() {
    }

    public MetaDataNode(LongRange range) {
        super(range);
    }

    public MetaDataNode(@NonNull MetaDataNode n) {
        super(n);
    }

    @Override
    public MetaDataNode copy() {
        return new MetaDataNode(this);
    }

    @Override
    @NonNull
    public NodeType2 getType() {
        return NodeType2.META_DATA;
    }
}
