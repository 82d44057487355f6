/*
 * Tests ItemNode5 as a tree of nodes wrapping items: addChildItem adds a child node for an item,
 * findNode locates the node holding a given item at any depth below, and removeChildItem takes out
 * the node for an item. The first test removes a direct child and checks that its sibling keeps
 * its parent link. The second removes a grandchild through the root and checks that the middle
 * node stays, now empty.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class ItemNode5Test {

    @Test
    void removingAChildItemDropsOnlyThatChild() {
        RootNode2 a = new RootNode2();
        RootNode2 b = new RootNode2();
        ItemNode5 root = new ItemNode5(null);
        root.addChildItem(a);
        root.addChildItem(b);

        ItemNode5 nodeB = root.findNode(b);
        assertSame(b, nodeB.getItem());
        assertSame(root, nodeB.getParent());

        root.removeChildItem(a);
        assertEquals(List.of(nodeB), root.getChildren());
        assertNull(root.findNode(a));
        // A fresh node with no children counts as a leaf.
        assertTrue(new ItemNode5(null).isLeaf());
    }

    @Test
    void removingAGrandchildItemLeavesTheBranchHoldingIt() {
        RootNode2 a = new RootNode2();
        RootNode2 b = new RootNode2();
        ItemNode5 root = new ItemNode5(null);
        root.addChildItem(a);
        ItemNode5 nodeA = root.findNode(a);
        nodeA.addChildItem(b);

        assertSame(b, root.findNode(b).getItem());
        // Called on the root, yet it reaches b one level further down under nodeA.
        root.removeChildItem(b);
        assertEquals(List.of(nodeA), root.getChildren());
        assertTrue(nodeA.getChildren().isEmpty());
    }
}
