package unnamed;

import geometry.Point2;
import geometry.Point22;

/**
 * Picks by distance on the screen: how far, in pixels, the mouse is from where a world point is seen in a view.
 */
public final class ScreenPicking {

    private ScreenPicking() {
    }

    /**
     * The distance in pixels from the mouse position (x, y) to the pixel the world point is seen at in the view;
     * {@link Double#POSITIVE_INFINITY} when there is no point or view, or the distance is above maxDist.
     */
    public static double distance(int x, int y, Point2 point, Context view, double maxDist) {
        if (point == null || view == null) {
            return Double.POSITIVE_INFINITY;
        }
        Point22 pixel = view.project(point);
        // Example: mouse at (10, 10) with the point seen at (13, 14) gives 5 pixels.
        double d = Math.hypot(pixel.x - x, pixel.y - y);
        // A distance of exactly maxDist still counts as a hit.
        return d <= maxDist ? d : Double.POSITIVE_INFINITY;
    }
}
