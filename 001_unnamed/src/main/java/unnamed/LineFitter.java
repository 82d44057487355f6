package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.jogamp.vecmath.Tuple3d;

/**
 * Fits a line through points.
 */
public final class LineFitter {

    private LineFitter() {
    }

    /**
     * A frame at the centre of the points whose z axis runs along the line through them, pointing from the first
     * point towards the last (see {@link PlaneFitter#fit}); the points that are not Tuple3d are left out. Null for
     * fewer than two points or points that don't spread.
     */
    public static Projector fit(List<?> points) {
        if (points == null) {
            return null;
        }
        List<Tuple3d> tuples = new ArrayList<>();
        for (Object point : points) {
            // Points of any other type, Tuple3f included, are dropped. What remains may be too
            // few, and then no frame is returned.
            if (point instanceof Tuple3d) {
                tuples.add((Tuple3d) point);
            }
        }
        Material2 line = PlaneFitter.fit(tuples);
        // The fitted frame's matrix becomes the Projector; a failed fit gives null.
        return line != null ? new Projector(line.getMatrix()) : null;
    }
}
