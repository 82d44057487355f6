/*
 * Keeps a node's type in a field that is never null: a null type passed to a constructor or to
 * setType becomes NodeType2.UNDEFINED. Copying goes through the copy constructor, which duplicates
 * the range values and the type.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

/** A node of a definite NodeType2 */
public class TypedNode extends AbstractNode{
    @NonNull
    NodeType2 type;

    public TypedNode(@Nullable2 NodeType2 type) {
        this(type, 0, 0);
    }

    public TypedNode(@Nullable2 NodeType2 type, long min, long max) {
        super(min, max);
        this.setType(type);
    }

    public TypedNode(NodeType2 type, @NonNull LongRange bounds) {
        this(type, bounds.getMin(), bounds.getMax());
    }

    public TypedNode(TypedNode proto) {
        super(proto);

        // The type is assigned directly because the prototype's type is already non-null.
        this.type = proto.type;
    }


    /**
     * @see AbstractNode#copy()
     */
    @Override
    public TypedNode copy() {
        return new TypedNode(this);
    }

    public boolean setType(@Nullable2 NodeType2 type) {
        this.type = null == type ? NodeType2.UNDEFINED : type;
        return true;
    }

    @Override
    @NonNull
    public NodeType2  getType() {
        return this.type;
    }

    public int getLevel() {
        // Every TypedNode reports level 0.
        return 0;
    }
}
