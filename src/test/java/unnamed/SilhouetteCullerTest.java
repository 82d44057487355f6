/*
 * Checks SilhouetteCuller.projectsInside against a default eye and a translated eye. Boxes are
 * kept when they fall in front of the eye and within or across the view, and culled when they lie
 * behind it, past the far limit, wholly to one side, or are empty.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.jogamp.vecmath.Matrix4d;
import org.junit.jupiter.api.Test;

class SilhouetteCullerTest {

    private static boolean seen(BoundingBox2 box, Projector eye) {
        // Every case shares the same four view numbers, so only the box and the eye change between
        // assertions.
        return SilhouetteCuller.projectsInside(box, eye, 2.0, 1.5, 0.1, 100.0);
    }

    @Test
    void boxesInFrontOfTheEyeAreKeptAndBoxesBehindBeyondOrBesideAreCulled() {
        Projector eye = new Projector();

        assertTrue(seen(new BoundingBox2(-0.5, -0.5, -6, 0.5, 0.5, -5), eye), "ahead, inside the spans");
        assertTrue(seen(new BoundingBox2(1.5, -0.5, -6, 3.0, 0.5, -5), eye), "straddles the right edge");
        assertFalse(seen(new BoundingBox2(-0.5, -0.5, 5, 0.5, 0.5, 6), eye), "behind the eye");
        // Depths of 200 to 300 lie wholly past the 100.0 passed in, so the box is culled.
        assertFalse(seen(new BoundingBox2(-0.5, -0.5, -300, 0.5, 0.5, -200), eye), "beyond the far plane");
        // This box differs from the straddling one only in starting at x 2.5 instead of 1.5, which
        // moves it wholly past the edge.
        assertFalse(seen(new BoundingBox2(2.5, -0.5, -6, 3.0, 0.5, -5), eye), "right of the view");
        assertFalse(seen(new BoundingBox2(), eye), "an empty box is never seen");
    }

    @Test
    void theBoxIsTakenIntoTheEyesFrame() {
        // the eye stands at z = 10 looking down -z: a box at the world origin is 10 ahead of it
        Matrix4d pose = new Matrix4d();
        pose.setIdentity();
        pose.setTranslation(new org.jogamp.vecmath.Vector3d(0, 0, 10));
        // The eye is moved to z = 10, so world boxes are judged by their position relative to it.
        Projector eye = new Projector(pose);

        assertTrue(seen(new BoundingBox2(-0.5, -0.5, -0.5, 0.5, 0.5, 0.5), eye));
        // The box spans z 11 to 12, which is 1 to 2 behind the eye at z = 10.
        assertFalse(seen(new BoundingBox2(-0.5, -0.5, 11, 0.5, 0.5, 12), eye));
    }
}
