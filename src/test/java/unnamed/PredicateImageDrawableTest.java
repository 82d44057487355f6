/*
 * Tests StaticImageDrawable, which paints its image with the top-left corner at the mouse position
 * of a Listenable view. The view is an anonymous subclass whose getMousePosition returns a fixed
 * point, so the tests run without a real pointer. computePosition places the image and pulls it
 * back inside the view's bounds, and paint draws it at that place. A null mouse position or a
 * hidden view gives no position, and paint on a hidden view reports false.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class PredicateImageDrawableTest {

    /** A view of the given size with the mouse at the given place (headless: no real pointer). */
    private static Listenable viewWithMouseAt(int w, int h, Point mouse) {
        // Overriding getMousePosition replaces the real pointer lookup; setShown(true) is needed
        // because a hidden view gets no position.
        Listenable view = new Listenable() {
            @Override
            public Point getMousePosition() {
                return mouse;
            }
        };
        view.setSize(w, h);
        view.setShown(true);
        return view;
    }

    private static BufferedImage red(int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, w, h);
        g.dispose();
        return img;
    }

    @Test
    void theImageIsPaintedAtTheMouse() {
        StaticImageDrawable drawable = new StaticImageDrawable(red(4, 3));
        Listenable view = viewWithMouseAt(100, 50, new Point(20, 10));
        // A new ARGB image starts fully transparent with value 0, so any pixel that is not drawn
        // reads 0.
        BufferedImage canvas = new BufferedImage(100, 50, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = canvas.createGraphics();
        drawable.paint(g, null, view);
        g.dispose();

        // A 4-by-3 image placed at (20,10) covers x from 20 to 23 and y from 10 to 12; its corners
        // are red, and the columns at 19 and 24, just outside it, stay blank.
        assertEquals(Color.RED.getRGB(), canvas.getRGB(20, 10));
        assertEquals(Color.RED.getRGB(), canvas.getRGB(23, 12));
        assertEquals(0, canvas.getRGB(24, 10));
        assertEquals(0, canvas.getRGB(19, 10));
        assertTrue(drawable.isPickable(view));
    }

    @Test
    void theImageIsKeptInsideTheViewAndHiddenViewsGetNoPosition() {
        StaticImageDrawable drawable = new StaticImageDrawable(red(10, 8));
        // At mouse (97,49) the 10-by-8 image would run past the 100-by-50 view, so it moves to x =
        // 100 - 10 = 90 and y = 50 - 8 = 42; at (5,45) only y needs pulling back.
        assertEquals(new Point(90, 42), drawable.computePosition(viewWithMouseAt(100, 50, new Point(97, 49))));
        assertEquals(new Point(5, 42), drawable.computePosition(viewWithMouseAt(100, 50, new Point(5, 45))));
        assertNull(drawable.computePosition(viewWithMouseAt(100, 50, null)), "mouse outside the view");

        Listenable hidden = viewWithMouseAt(100, 50, new Point(5, 5));
        hidden.setShown(false);
        assertNull(drawable.computePosition(hidden));
        // paint returns false for the hidden view without using the null Graphics2D.
        assertFalse(drawable.paint(null, null, hidden));
    }
}
