package unnamed;

/**
 * What a node of a tree table stands for: a task, an item view or another element of the model.
 */
public class NodeRef {

    private final Object target;

    public NodeRef(Object target) {
        this.target = target;
    }

    public Object getTarget() {
        return target;
    }

    /** The element as a node of the model's tree; null when it is not one. */
    public Buildable getNode() {
        // Null for a target that is not a Buildable, a null target included.
        return target instanceof Buildable ? (Buildable) target : null;
    }

    @Override
    public String toString() {
        // A null target prints as "null".
        return String.valueOf(target);
    }
}
