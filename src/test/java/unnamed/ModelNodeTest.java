/*
 * Checks ModelNode as a tree of bonds. addNode wraps a bond in a child node. findChild finds the
 * direct child holding an object, or the child whose subtree holds it. removeNode drops a child
 * and keeps the others in order. A node never matches its own payload, and an empty node finds
 * nothing.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class ModelNodeTest {

    @Test
    void bondsAddedToTheRootCanBeFoundAndRemovedOneByOne() {
        // as the document model keeps its bonds: one node per bond under the root
        ModelNode root = new ModelNode(null);
        // Bonds built with null serve only as distinct objects; the tree is checked by identity
        // with assertSame.
        Bond a = new Bond(null), b = new Bond(null), c = new Bond(null);
        root.addNode(a);
        root.addNode(b);
        root.addNode(c);
        assertFalse(root.isLeaf());

        ModelNode nodeB = root.findChild(b);
        assertSame(b, nodeB.getNode());
        // The wrapper that addNode creates has the root as its parent.
        assertSame(root, nodeB.getParent());

        root.removeNode(b);
        assertNull(root.findChild(b));
        List<ModelNode> left = root.getChildren();
        assertEquals(2, left.size());
        // a and c keep their insertion order after b is removed from between them.
        assertSame(a, left.get(0).getNode());
        assertSame(c, left.get(1).getNode());

        root.removeNode(new Bond(null));   // not in the tree: nothing changes
        assertEquals(2, root.getChildren().size());

        root.removeNode(a);
        root.removeNode(c);
        assertTrue(root.isLeaf());
        assertNull(root.findChild(a));     // an emptied child list is searched safely
    }

    @Test
    void aBondDeeperDownIsFoundThroughTheBranchHoldingIt() {
        ModelNode root = new ModelNode(null);
        Bond branchBond = new Bond(null), leafBond = new Bond(null);
        root.addNode(branchBond);
        ModelNode branch = root.findChild(branchBond);
        branch.addNode(leafBond);

        // From the root the search returns the branch, the direct child whose subtree holds
        // leafBond, not the leaf node itself.
        assertSame(branch, root.findChild(leafBond));
        assertSame(leafBond, branch.findChild(leafBond).getNode());
        // Only the branch's descendants are searched, so its own bond is not found.
        assertNull(branch.findChild(branchBond));
        // The leaf node has no children, so searching from it gives null.
        assertNull(branch.findChild(leafBond).findChild(leafBond));
    }
}
