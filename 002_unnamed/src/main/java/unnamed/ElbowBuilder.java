package unnamed;

import geometry.Point3fExt;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the geometry of pipe elbows: arcs about the z axis, starting on the x axis.
 */
public final class ElbowBuilder {

    private ElbowBuilder() {
    }

    /**
     * The centre line of an elbow: points on the arc at the mean of the inner and outer radius.
     * @param angle the angle of the arc in radians
     * @param innerRadius inner radius of the elbow
     * @param outerRadius outer radius of the elbow
     * @param stepAngle largest angle between two points
     * @return the points from angle 0 to the full angle, both included
     */
    public static List<Point3fExt> buildSpine(float angle, float innerRadius, float outerRadius, float stepAngle) {
        float radius = 0.5f * (innerRadius + outerRadius);
        int steps = Math.max(1, (int) Math.ceil(Math.abs(angle) / stepAngle));
        List<Point3fExt> points = new ArrayList<>(steps + 1);
        for (int i = 0; i <= steps; i++) {
            double a = angle * i / (double) steps;
            points.add(new Point3fExt((float) (radius * Math.cos(a)), (float) (radius * Math.sin(a)), 0f));
        }
        return points;
    }
}
