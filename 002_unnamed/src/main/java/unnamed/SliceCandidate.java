package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * One step of growing a shape along its axis (see {@link ShapeGenerator#growPath}): the frame the step was measured
 * in, where it started, how far it may advance, the tiles it looked at and how many of them it filled, and the
 * clusters it found in its slices.
 */
public class SliceCandidate {

    private final Material2 frame;
    private final double start;
    private final double advance;
    private final double tileSize;
    private final int fullTiles;
    private final int usedTiles;
    /** the cluster found in each slice of the step */
    public final List<Cluster> clusters;

    public SliceCandidate(Material2 frame, double start, double advance, double tileSize, int fullTiles, int usedTiles,
            List<Cluster> clusters) {
        // A new Material2 is built here and again in getFrame, so neither the caller nor a reader
        // shares this step's instance.
        this.frame = new Material2(frame);
        this.start = start;
        this.advance = advance;
        this.tileSize = tileSize;
        this.fullTiles = fullTiles;
        this.usedTiles = usedTiles;
        // A null list becomes an empty one, so the field is never null; a given list is kept as
        // is, and callers share it.
        this.clusters = clusters != null ? clusters : new ArrayList<>();
    }

    /** The frame the step was measured in; a copy. */
    public Material2 getFrame() {
        return new Material2(frame);
    }

    /** Where along the axis the step started. */
    public double getStart() {
        return start;
    }

    /** How far the step advances along the axis. */
    public double getAdvance() {
        return advance;
    }

    public double getTileSize() {
        return tileSize;
    }

    /** The tiles the step looked at. */
    public int getFullTiles() {
        return fullTiles;
    }

    /** The tiles the shape filled; one less than all tiles means the shape goes on. */
    public int getUsedTiles() {
        return usedTiles;
    }
}
