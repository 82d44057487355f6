/*
 * Checks FieldPair's corner copying: copyFrom overwrites only the corners set on the other pair,
 * stores copies rather than the caller's points, and supports equality, copy construction and
 * clearing.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import geometry.Point3;
import geometry.Point3fExt;

import org.junit.jupiter.api.Test;

class FieldPairTest {

    @Test
    void copyFromTakesOnlyTheCornersTheOtherPairHasAndKeepsItsOwnCopies() {
        FieldPair target = new FieldPair();
        target.setFirstX(new Point3fExt(1, 1, 1));
        // firstX is set only on the target, so keeping it after copyFrom shows that unset source
        // corners are skipped.
        target.setSecondU(new Point3(0.5, 0.5));

        FieldPair source = new FieldPair();
        Point3fExt secondX = new Point3fExt(2, 2, 2);
        source.setSecondX(secondX);
        source.setSecondU(new Point3(1, 0));

        target.copyFrom(source);
        assertEquals(new Point3fExt(1, 1, 1), target.firstX, "not set in the source: kept");
        // secondU is set on both pairs, and the source's value replaces the target's.
        assertEquals(new Point3(1, 0), target.secondU);
        assertEquals(secondX, target.secondX);

        secondX.x = 9; // the pair holds a copy, not the caller's point
        assertEquals(2f, target.secondX.x);

        // The copy constructor yields a pair equal to target.
        FieldPair copy = new FieldPair(target);
        assertEquals(target, copy);
        copy.clear();
        // Clearing the copy makes it differ, so target still holds its corners after the copy is
        // cleared.
        assertNotEquals(target, copy);
    }
}
