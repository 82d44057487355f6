package unnamed;

/**
 * The event of a change to one single node: the properties of that node.
 */
public class SingleNode extends NodeEvent {

    /**
     * The node's properties are passed unchanged to NodeEvent.
     */
    public SingleNode(ConfigMap node) {
        super(node);
    }
}
