package unnamed;

import java.util.List;

/**
 * Fills a voxel grid over a box (minX, minY, minZ, maxX, maxY, maxZ): the voxels inside one of the included
 * elements and in none of the excluded ones, for the elements themselves and each repeat of them.
 */
public interface VoxelJob {

    /**
     * Set the bounds before run, since run fills the grid over them.
     */
    void setBounds(double[] bounds);

    void run(List<Repeat> repeats, List<SceneElement> includeItems, List<SceneElement> excludeItems,
            boolean showAnalysis, int analysisMode, double cellSize);
}
