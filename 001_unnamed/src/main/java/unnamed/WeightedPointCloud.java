package unnamed;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * A station's point cloud as a cell of a ranking: the station entity with the sampled points it holds and the frame
 * (projection) the points are given in.
 */
public class WeightedPointCloud extends Entity {

    private final Projector3 projection;
    private final List<PositionedColor> points = new ArrayList<>();

    public WeightedPointCloud(Path path, Projector3 projection, List<? extends PositionedColor> points) {
        super(path);
        this.projection = projection;
        if (points != null) {
            // The points are copied, so later changes to the argument do not show here. A null
            // list gives no points.
            this.points.addAll(points);
        }
    }

    /** The frame the points are given in; null for the world frame. */
    public Projector3 getProjection() {
        return projection;
    }

    public List<PositionedColor> getPoints() {
        // Returns the live list, so changes made by callers alter this cloud.
        return points;
    }
}
