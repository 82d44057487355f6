package unnamed;

import java.util.HashSet;
import java.util.Set;

/**
 * A solid given as the set of cubic cells (voxels) of one edge length that it fills, on a grid whose cell (i, j, k)
 * spans [i, i + 1) x [j, j + 1) x [k, k + 1) times the edge. Its volume is the number of its cells times the volume of
 * one cell.
 */
public class VoxelSolid {

    private final double edge;
    private final Set<Long> cells = new HashSet<>();

    /** An empty solid on the grid of the given cell edge (positive). */
    public VoxelSolid(double edge) {
        // Written as a negated test so that NaN, which fails every comparison, is rejected too.
        if (!(edge > 0.0)) {
            throw new IllegalArgumentException("edge " + edge);
        }
        this.edge = edge;
    }

    /** Adds the cell that holds the point (x, y, z); true if the solid did not fill it yet. */
    public boolean add(double x, double y, double z) {
        // Floor, not a cast, so negative coordinates get their own cell: x = -0.5 with edge 1
        // falls in cell -1, not 0.
        return cells.add(key((long) Math.floor(x / edge), (long) Math.floor(y / edge), (long) Math.floor(z / edge)));
    }

    /** The volume the solid fills: its cells times the cube of the edge. */
    public double getVolume() {
        return cells.size() * edge * edge * edge;
    }

    /** The key of cell (i, j, k): 21 bits per index, two's complement. */
    private static long key(long i, long j, long k) {
        // Only the low 21 bits of each index are kept, so indices that differ by a multiple of
        // 2^21 (2,097,152) give the same key.
        return ((i & 0x1FFFFFL) << 42) | ((j & 0x1FFFFFL) << 21) | (k & 0x1FFFFFL);
    }

    @Override
    public String toString() {
        return "VoxelSolid[cells=" + cells.size() + ", edge=" + edge + ", volume=" + getVolume() + "]";
    }
}
