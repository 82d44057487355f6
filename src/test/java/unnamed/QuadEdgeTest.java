package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class QuadEdgeTest {

    // makeEdge and isInCircle leave shared state behind (Grouping names, Diagnostics table) that other
    // classes read; put it back so the tests of those classes don't depend on the order of the run.
    private String[] names;
    private String[] table;

    /**
     * Saved before every test, so each test starts from what the run had before it.
     */
    @BeforeEach
    void keepSharedState() {
        names = Grouping.names();
        table = Diagnostics.getState();
    }

    @AfterEach
    void restoreSharedState() {
        // AfterEach runs even when an assertion fails, so the state is put back either way.
        Grouping.setNames(names);
        Diagnostics.setTable(table);
    }

    private static TaggedPoint p(int x, int y) {
        return new TaggedPoint(x, y);
    }

    @Test
    void aNewEdgeRunsFromOriginToDestinationWithFourRotationsInARing() {
        TaggedPoint a = p(0, 0);
        TaggedPoint b = p(4, 0);
        QuadEdge e = QuadEdge.makeEdge(a, b);

        assertSame(a, e.getVertex());
        assertSame(b, e.getSymVertex());
        // Taking sym twice gives back the same edge object.
        assertSame(e, e.getSym().getSym());
        // Four quarter turns close the ring of rotations.
        assertSame(e, e.getRot().getRot().getRot().getRot());
        // The inverse rotation is the rotation turned round.
        assertSame(e.getRot(), e.getInvRot().getSym());
        // an isolated edge is its own successor around its origin
        assertSame(e, e.getNext());
        assertSame(e.getSym(), e.getSym().getNext());
    }

    @Test
    void connectJoinsTheEndOfOneEdgeToTheStartOfAnotherAndDeleteUndoesTheSplices() {
        TaggedPoint a = p(0, 0);
        TaggedPoint b = p(4, 0);
        TaggedPoint c = p(0, 4);
        QuadEdge ab = QuadEdge.makeEdge(a, b);
        QuadEdge ca = QuadEdge.makeEdge(c, a);

        // connect builds an edge from the end of ab (b) to the start of ca (c), closing triangle
        // a-b-c.
        QuadEdge bc = QuadEdge.connect(ab, ca);
        assertSame(b, bc.getVertex());
        assertSame(c, bc.getSymVertex());
        // around b, the new edge and ab's reverse now share one origin ring
        assertSame(ab.getSym(), bc.getNext());
        assertSame(bc, ab.getSym().getNext());

        // Deleting bc takes it out of both origin rings, so b's ring holds only ab's reverse
        // again.
        QuadEdge.deleteEdge(bc);
        assertSame(ab.getSym(), ab.getSym().getNext());
        // The deleted edge is left isolated and is its own successor.
        assertSame(bc, bc.getNext());
    }

    @Test
    void orientationAndPointOnEdgeFollowTheSignOfTheCrossProduct() {
        // The cross product of (1,0) and (0,1) is +1, so this is a left turn. Swapping the points
        // gives -1.
        assertTrue(QuadEdge.isCcw(p(0, 0), p(1, 0), p(0, 1)));
        assertFalse(QuadEdge.isCcw(p(0, 0), p(0, 1), p(1, 0)));
        // collinear points are not a left turn
        assertFalse(QuadEdge.isCcw(p(0, 0), p(1, 1), p(2, 2)));

        QuadEdge e = QuadEdge.makeEdge(p(0, 0), p(4, 0));
        // The edge is taken as a line: (9,0) lies past b but still counts.
        assertTrue(QuadEdge.isOnEdge(e, p(9, 0)));
        assertFalse(QuadEdge.isOnEdge(e, p(2, 1)));
    }

    @Test
    void aPointIsInTheCircleOnlyStrictlyInsideTheCircumcircle() {
        // circumcircle of (0,0),(2,0),(0,2): centre (1,1), radius sqrt 2
        TaggedPoint a = p(0, 0);
        TaggedPoint b = p(2, 0);
        TaggedPoint c = p(0, 2);
        // The centre lies at distance 0, less than sqrt 2.
        assertTrue(QuadEdge.isInCircle(a, b, c, p(1, 1)));
        assertFalse(QuadEdge.isInCircle(a, b, c, p(3, 3)));
        // The point lies on the circle, exactly sqrt 2 from (1,1), so it is not strictly inside.
        assertFalse(QuadEdge.isInCircle(a, b, c, p(2, 2)));
    }

    @Test
    void swappingTheDiagonalOfAQuadJoinsTheOtherTwoCorners() {
        TaggedPoint a = p(0, 0);
        TaggedPoint b = p(4, 0);
        TaggedPoint c = p(4, 4);
        TaggedPoint d = p(0, 4);
        // quad a-b-c-d with diagonal a-c
        QuadEdge ab = QuadEdge.makeEdge(a, b);
        QuadEdge bc = QuadEdge.makeEdge(b, c);
        // Joins the origin rings at b, so ab's reverse and bc meet there.
        QuadEdge.splice(ab.getSym(), bc);
        // This is the diagonal, from c (the end of bc) to a (the start of ab).
        QuadEdge ca = QuadEdge.connect(bc, ab);
        QuadEdge cd = QuadEdge.makeEdge(c, d);
        // around c, counter-clockwise: c->d, c->a, c->b; so c->d goes after c->b
        QuadEdge.splice(bc.getSym(), cd);
        // Closes the quad with an edge from d (the end of cd) to a (the origin of ca's reverse).
        QuadEdge da = QuadEdge.connect(cd, ca.getSym());
        assertSame(d, da.getVertex());
        assertSame(a, da.getSymVertex());

        // The same edge object is reused: only its endpoints change.
        QuadEdge.swapEdge(ca);
        // the diagonal turns a quarter: it now runs from d (end of c's clockwise neighbour c->d)
        // to b (end of a's clockwise neighbour a->b)
        assertSame(d, ca.getVertex());
        assertSame(b, ca.getSymVertex());
    }
}
