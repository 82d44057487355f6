package unnamed;

import java.util.AbstractList;
import java.util.stream.Stream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A DOM node list seen as a java.util.List of its nodes (read only), with a stream of its elements.
 */
public class NodeListAdapter extends AbstractList<Node> {

    private final NodeList nodes;

    /** An empty list. */
    public NodeListAdapter() {
        this.nodes = new EmptyNodeList(this);
    }

    public NodeListAdapter(NodeList nodes) {
        // A null list becomes an empty one, so size and get never meet null.
        this.nodes = nodes != null ? nodes : new EmptyNodeList(this);
    }

    @Override
    public Node get(int index) {
        // Checked here because DOM's NodeList.item returns null out of range instead of throwing.
        if (index < 0 || index >= size()) {
            throw new IndexOutOfBoundsException(index);
        }
        return nodes.item(index);
    }

    @Override
    public int size() {
        return nodes.getLength();
    }

    /** The nodes that are elements, in order. */
    public Stream<Element> elements() {
        // Only ELEMENT_NODE entries; text, comments and other node types are dropped.
        return stream().filter(n -> n.getNodeType() == Node.ELEMENT_NODE).map(Element.class::cast);
    }
}
