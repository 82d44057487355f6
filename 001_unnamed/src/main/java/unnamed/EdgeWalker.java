package unnamed;

import geometry.Point22;

import java.awt.geom.Point2D;
import java.util.List;

/**
 * Holder object to trace around a polygon and calculate heading & intercepts
 * for each edge.
 */
public class EdgeWalker {
    final static double EPSILON = 1e-11;
    final List<Integer> vertexIndices;
    final List<Point22> vertices;
    int currentIndex;
    double currentAngle;

    /**
     * constructor.
     *
     * @param pid indices of the polygon vertices
     * @param pa vertex coordinates
     * @param index index of the current edge
     * @param angle current heading in degrees
     */
    public EdgeWalker(List<Integer> pid, List<Point22> pa, int index, double angle) {
        vertexIndices = pid;
        vertices = pa;
        currentIndex = index;
        currentAngle = angle;
    }

    /**
     * Get the heading angle of the current edge.
     *
     * @return angle in degrees, from 0 to 360
     */
    double getEdgeAngle() {
        Point22 p0 = (Point22) vertices.get(vertexIndices.get(currentIndex));
        // The modulo makes the last vertex's edge end at the first vertex, closing the polygon.
        Point22 p1 = (Point22) vertices.get(vertexIndices.get((currentIndex + 1) % vertexIndices.size()));
        double dx = p1.x - p0.x;
        double dy = p1.y - p0.y;
        // The result is mapped into [0, 360): atan2 giving -45 degrees becomes 315.
        double deg = 180 * Math.atan2(dy, dx) / Math.PI;
        if (deg < 0) {
            deg = 360 + deg;
        }
        return deg;
    }

    /**
     * Get the y intercept for the current edge.
     *
     * @return y intercept
     */
    double getYIntercept() {
        if (currentIndex == vertexIndices.size()) {
            int previousIndex = 0;
            int nextIndex = 1;
        }
        Point22 start = (Point22) vertices.get(vertexIndices.get(this.currentIndex));
        // The line runs through the current vertex with the slope of the current heading, not the
        // edge. Heading 45 at (2,3) gives 3 - 1*2 = 1.
        return start.y - getSlope() * start.x;
    }

    /**
     * Get the amount we need to change the current angle in order to exactly
     * line up with the next edge.
     *
     * @return angle in degrees
     */
    double getAngleToTurn() {
        double edgeAngle = getEdgeAngle();
        double angle = 0;
        if (edgeAngle < 0.0) {
            angle = 360 + edgeAngle - currentAngle;
        } else {
            angle = edgeAngle - currentAngle;
        }
        // A negative difference is wrapped by adding 360. Heading 90 with edge 45 gives
        // 315.
        if (angle < 0.0) {
            angle = 360 + angle;
        }
        return angle;
    }

    Point2D.Double intersectWith(EdgeWalker q) {
        double x;
        if (isVertical()) {
            x = vertices.get(this.vertexIndices.get(currentIndex)).x;
        } else if (isHorizontal()) {
            x = q.vertices.get(q.vertexIndices.get(q.currentIndex)).x;
        } else {
            // Parallel headings make the slopes equal, so this divides by zero and gives infinity
            // or NaN.
            x = (q.getYIntercept() - this.getYIntercept()) / (this.getSlope() - q.getSlope());
        }

        double y;
        if (isVertical()) {
            y = q.getYIntercept();
        } else if (isHorizontal()) {
            y = this.getYIntercept();
        } else {
            y = getSlope() * x + getYIntercept();
        }
        return new Point2D.Double(x, y);
    }

    /**
     * Get the slope of the current heading.
     *
     * @return slope
     */
    double getSlope() {
        // Near 90 and 270 degrees this grows without bound, so callers test isVertical first.
        return Math.tan(Math.toRadians(currentAngle));
    }

    /**
     * Returns true is the current heading is horizontal.
     *
     * @return true if horizontal
     */
    boolean isHorizontal() {
        // advance never reduces currentAngle modulo 360, so headings such as 360 or -180 do not
        // count as horizontal.
        if (Math.abs(currentAngle) < EPSILON || Math.abs(currentAngle - 180.0) < EPSILON) {
            return true;
        }
        return false;
    }

    /**
     * Returns true if the current heading is vertical.
     *
     * @return true if vertical
     */
    boolean isVertical() {
        if (Math.abs(currentAngle - 90.0) < EPSILON || Math.abs(currentAngle - 270.0) < EPSILON) {
            return true;
        }
        return false;
    }

    /**
     * Turn the heading by the given angle, moving on to the next edge when the
     * turn lines up exactly with it.
     *
     * @param angle angle in degrees to add to the heading
     */
    void advance(double angle) {
        // Exact double equality: the walker moves to the next edge only when the angle passed
        // equals getAngleToTurn exactly.
        if (getAngleToTurn() == angle) {
            this.currentIndex++;
            if (this.currentIndex == vertexIndices.size()) {
                this.currentIndex = 0;
            }
        }
        currentAngle += angle;
    }

}
