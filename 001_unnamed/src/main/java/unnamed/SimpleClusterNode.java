/*
 * Plain octree node whose resolveBounds always returns its own box, whatever the flag; factory
 * supplies its constructor.
 */
package unnamed;

import java.util.function.Function;

@Deprecated
public class SimpleClusterNode extends BaseNode2 {
    public SimpleClusterNode(BoundingBox2 root) {
        super(root);
    }

    @Override
    public BoundingBox2 resolveBounds(boolean intersection) {
        return super.getBounds();
    }

    public static Function<BoundingBox2, BaseNode2> factory() {
        return SimpleClusterNode::new;
    }
}
