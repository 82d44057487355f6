/*
 * Node of type TOC that carries only a range, 0 to 0 by default; RootNode.getOrCreateToc creates
 * one under a container when it has no direct TOC child.
 */
package unnamed;

import annotations.NonNull;

public class TocNode extends AbstractNode {
    public TocNode() {
        this(0L, 0L);
    }

    public TocNode(long startIndex, long endIndex) {
        super(startIndex, endIndex);
    }

    public TocNode(@NonNull TocNode n) {
        super(n);
    }

    @Override
    public TocNode copy() {
        return new TocNode(this);
    }

    @Override
    @NonNull
    public NodeType2 getType() {
        return NodeType2.TOC;
    }
}
