package unnamed;

import geometry.Point22;
import geometry.Vector2Ext;

import java.util.Optional;

/**
 * A drag with the mouse: where it started (empty before the button is pressed) and where the
 * pointer is now, in screen coordinates.
 */
public class DragState {

    public Optional<Point22> start = Optional.empty();

    public Point22 current = new Point22();

    /** The point a zoom keeps in place: where the pointer is now. */
    public Point22 getAnchor() {
        return current;
    }

    /** The step from the start to the current point; zero if the drag has not started. */
    public Vector2Ext getDelta() {
        if (start.isEmpty()) {
            return new Vector2Ext();
        }
        // Example: start (10, 20) and current (15, 12) give the delta (5, -8).
        return new Vector2Ext(current.x - start.get().x, current.y - start.get().y);
    }
}
