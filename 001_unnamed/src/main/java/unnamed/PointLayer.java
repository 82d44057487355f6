package unnamed;

/**
 * A layer of a point cloud that picking can be restricted to: the points whose layer number is the layer's index.
 */
public interface PointLayer {

    /** The layer number of the points that belong to this layer. */
    int getBoundsIndex();
}
