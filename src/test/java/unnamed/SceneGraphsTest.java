/*
 * Tests the lookups of SceneGraphs on small Java 3D node trees built in memory.
 * findChildByUserData searches the direct children of a group for one whose user data matches a
 * name. findUserData goes upward from a node to the nearest user data of any kind. findNodeData
 * goes upward from a node to the nearest user data that is an Identifiable.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.TransformGroup;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SceneGraphsTest {

    @BeforeAll
    static void headlessJava3d() {
        // scene graph nodes only, nothing is drawn: the no-op pipeline works without a display
        System.setProperty("j3d.rend", "noop");
    }

    private static BranchGroup group(Object userData) {
        BranchGroup g = new BranchGroup();
        g.setUserData(userData);
        return g;
    }

    @Test
    void findsTheChildGroupNamedByItsUserData() {
        TransformGroup main = new TransformGroup();
        BranchGroup grid = group("grid");
        BranchGroup axes = group("axes");
        // A child with null user data has to be passed over rather than matched.
        main.addChild(new BranchGroup());   // no user data
        main.addChild(grid);
        main.addChild(axes);

        assertSame(axes, SceneGraphs.findChildByUserData("axes", main));
        assertSame(grid, SceneGraphs.findChildByUserData("grid", main));
        assertNull(SceneGraphs.findChildByUserData("labels", main));
        // A null group gives null.
        assertNull(SceneGraphs.findChildByUserData("axes", null));
    }

    @Test
    void picksTheNearestIdentifiableAboveAPickedShape() {
        // Identifiable is implemented by lambdas that return fixed strings; the test compares the
        // instances with assertSame, not the strings.
        Identifiable outer = () -> "outer";
        Identifiable inner = () -> "inner";
        BranchGroup top = group(outer);
        BranchGroup middle = group(inner);
        BranchGroup label = group("just a label");
        Shape3D shape = new Shape3D();
        top.addChild(middle);
        middle.addChild(label);
        label.addChild(shape);

        // the plain label is the nearest user data, but not an Identifiable
        assertEquals("just a label", SceneGraphs.findUserData(shape));
        // findNodeData passes over the label's plain string and stops at middle's inner, without
        // going on to outer.
        assertSame(inner, SceneGraphs.findNodeData(shape));
        // Asked about top itself, the answer is top's own data, so the search starts at the node
        // it is given.
        assertSame(outer, SceneGraphs.findNodeData(top));
        // A lone shape with no parent and no user data gives null.
        assertNull(SceneGraphs.findNodeData(new Shape3D()));
        assertNull(SceneGraphs.findUserData(null));
    }
}
