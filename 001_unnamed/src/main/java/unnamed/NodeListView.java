/*
 * Presents a DOM NodeList as a read-only java.util.List, so nodes can be used with streams and
 * for-each loops. elements() narrows the list to Element nodes.
 */
package unnamed;

import java.util.AbstractList;
import java.util.RandomAccess;
import java.util.stream.Stream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class NodeListView extends AbstractList<Node> implements RandomAccess {
    private final NodeList nodes;

    NodeListView(NodeList nodes) {
        this.nodes = nodes;
    }

    NodeListView() {
        // EmptyNodeList stands in so that the no-argument form yields a view with no nodes rather
        // than a null NodeList.
        this.nodes = new EmptyNodeList(this);
    }

    @Override
    public Node get(int index) {
        // Reads through to the NodeList on each call, so a live NodeList shows later DOM changes.
        return this.nodes.item(index);
    }

    @Override
    public int size() {
        return this.nodes.getLength();
    }

    public Stream<Element> elements() {
        // Text, comment and other non-element nodes are dropped, and the rest are cast, in
        // document order.
        return this.stream().filter(Element.class::isInstance).map(Element.class::cast);
    }
}
