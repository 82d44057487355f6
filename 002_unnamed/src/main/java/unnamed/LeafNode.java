package unnamed;

import java.util.function.Function;

/**
 * A tree node whose region is always its full bounds.
 */
@Deprecated
public class LeafNode extends Node4 {

    @Override
    public BoundingBox2 regionFor(boolean fast) { return super.getBounds(); }

    public LeafNode(BoundingBox2 b) { super(b); }

    public static Function<BoundingBox2, Node4> factory() { return LeafNode::new; }
}
