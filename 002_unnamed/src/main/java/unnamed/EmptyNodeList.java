/*
 * NodeList that reports no nodes: getLength is always 0 and item returns null for any index,
 * whatever list it was built from.
 */
package unnamed;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class EmptyNodeList implements NodeList {
    final java.util.AbstractList<Node> name;
    EmptyNodeList(java.util.AbstractList<Node> name) {
        this.name = name;
    }

    @Override
    public Node item(int index) {
        return null;
    }

    @Override
    public int getLength() {
        return 0;
    }
}
