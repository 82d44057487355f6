/*
 * Checks that removeChild called on the root of a TreeNode11 tree finds and removes an entry two
 * levels down. The intermediate node stays in place and is left with no children.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class TreeNode11Test {

    @Test
    void removingAGrandchildLeavesTheBranchHoldingIt() {
        EntryStore2 a = new EntryStore2(null);
        EntryStore2 b = new EntryStore2(null);
        // The cast selects the constructor that takes a TreeModel for the null argument.
        TreeNode11 root = new TreeNode11((TreeModel) null);
        root.addChild(a);
        TreeNode11 nodeA = root.findChild(a);
        nodeA.addChild(b);

        assertSame(b, root.findChild(b).getValue());
        root.removeChild(b);
        assertEquals(List.of(nodeA), root.getChildren());
        assertTrue(nodeA.getChildren().isEmpty());
    }
}
