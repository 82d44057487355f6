/*
 * Splits the padded bounds of a scene's mesh into a uniform grid of cells, records which items
 * overlap each cell, and packs the result into a node buffer and a data buffer. Callers run
 * initialize, then fillCells, then writeBuffers, since each step reads fields the one before sets:
 * dims, cellSize and bucketCount, then cells, nodeCount and neighborCounts. The node buffer starts
 * with the grid dimensions and cell size, followed by one int per cell that points into the data
 * buffer. There, each cell holds its item count, a chosen neighbor direction and its item indices.
 * A static debug flag, shared by all instances, changes how several loops branch.
 */
package unnamed;

import geometry.GridIndex;
import geometry.Normal;
import geometry.Point2;
import geometry.Transform;

import app.bench.ClUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.poi.util.IntList;

/**
 * Builder for a voxel grid of a scene's mesh, written out to node and data buffers.
 */
public class VoxelGridBuilder {

    // Input
    Scene2 scene;
    Mesh mesh;
    float padding;
    /**
     * Set only when the mesh is present, non-empty and valid; otherwise it stays 0.
     */
    int itemCount;

    // Metadata
    int bucketSize;
    /**
     * Starts as the target cell count and is then replaced by the product of dims. writeBuffers
     * sizes the node buffer from it.
     */
    int bucketCount;
    /**
     * Per-axis corners of the padded bounds, used as the grid's origin when mapping coordinates to
     * cell indices.
     */
    float[] minBounds;
    float[] maxBounds;
    float[] extent;
    /**
     * Width of one cell along each axis, which is the extent divided by the cell count on that
     * axis.
     */
    float[] cellSize;
    BoundingBox2 bounds;

    // Data
    ByteBuffer nodeBuffer, dataBuffer;
    /**
     * A null entry means no item touched that cell. A non-null list holds global item indices, and
     * one item may appear in several cells.
     */
    IntList[][][] cells;

    // Statistics
    int nodeCount;
    /**
     * For each cell, a direction index from 0 to 5 picked by countNeighbors.
     */
    private int[][][] neighborCounts;
    private int maxLeafSize;
    /**
     * Cell count per axis; initialize keeps each at least 1.
     */
    int[] dims;

    // Debug configuration
    private static boolean debugEnabled;

    /**
     * Constructs a new voxel grid builder for the given scene.
     *
     * @param scene   scene to process
     * @param padding padding around the scene bounds
     */
    public VoxelGridBuilder(Scene2 scene, float padding) {
        this.scene = scene;
        this.mesh = scene.getMesh();
        this.padding = padding;

        // No exception is thrown here. itemCount stays 0, which initialize turns into a
        // bucketCount of 1 and a 1x1x1 grid.
        if (this.mesh == null || this.mesh.shapes.isEmpty()) {
            Log.logger.error(STRINGS[11] + toString());
        } else if (!this.mesh.isValid()) {
            Log.logger.error(STRINGS[4]);
        } else {
            this.itemCount = this.mesh.getItemCount();
        }
    }

    /**
     * Initializes the voxel grid, calculating the dimension of each side for a cubic voxel.
     */
    public void initialize() {
        // Read once; in quiet mode the shrinking loop below re-checks an axis after each
        // reduction.
        boolean quiet = isQuiet();

        this.bucketSize = 8;
        // With 800 items this gives 100 target cells, and the dims below become 4 (cbrt 4.64
        // truncated), 5 (sqrt of 100/4) and 5 (100/4/5): 100 cells.
        this.bucketCount = Math.max(1, this.itemCount / this.bucketSize);
        this.cellSize = new float[3];

        this.bounds = this.scene.getBounds().copy();
        // grow is applied to the result of copy() rather than to the scene's own bounds object.
        this.bounds.grow(this.padding);

        this.minBounds = toFloats(this.bounds.getMin());
        this.maxBounds = toFloats(this.bounds.getMax());
        this.extent = new float[3];
        for (int i = 0; i < 3; i++) {
            this.extent[i] = this.maxBounds[i] - this.minBounds[i];
        }

        this.dims = new int[3];
        this.dims[0] = (int) Math.max(1, Math.cbrt(this.bucketCount));
        this.dims[1] = (int) Math.max(1, Math.sqrt((double) this.bucketCount / this.dims[0]));
        this.dims[2] = (int) Math.max(1, this.bucketCount / (double) this.dims[0] / this.dims[1]);

        // An axis whose cells would be narrower than a quarter of the padding loses one cell. For
        // example, extent 10 with 5 cells and padding 10 gives width 2 < 2.5, so dims drops to 4,
        // and the re-check gives width 2.5, which stops. The i-- repeats the check only in quiet
        // mode; in debug mode each axis is reduced at most once.
        for (int i = 0; i < 3; i++) {
            this.cellSize[i] = this.extent[i] / this.dims[i];
            if (this.cellSize[i] < this.padding / 4f && this.dims[i] > 1) {
                this.dims[i]--;
                if (!quiet) {
                    // Re-evaluate this axis with the reduced dimension
                    i--;
                }
            }
        }

        // Recomputed so the cell count matches the possibly reduced dims.
        this.bucketCount = this.dims[0] * this.dims[1] * this.dims[2];

        Log.logger.debug(String.format(STRINGS[10],
                this.bucketCount, this.dims[0], this.dims[1], this.dims[2],
                this.cellSize[0], this.cellSize[1], this.cellSize[2]));
    }

    /**
     * Returns a transformation matrix for translating any global coordinate to the local coordinate space
     * of the voxel grid.
     *
     * @return 4x4 transformation matrix
     */
    public Transform getOffsetMatrix() {
        // bounds is only set by initialize, so call that first.
        return translationFromOrigin(this.bounds);
    }

    /**
     * Builds an identity transform whose translation is the negated box origin, so the origin maps
     * to (0,0,0).
     */
    public static Transform translationFromOrigin(BoundingBox2 bounds) {
        Transform transform = new Transform();
        transform.setIdentity();

        Normal translation = new Normal(bounds.getOrigin());
        translation.negate();
        transform.setTranslation(translation);

        return transform;
    }

    /**
     * Fills the grid with items from the scene's mesh.
     * For each cell, the neighbor direction holding the fewest items is computed as well.
     *
     * @return true
     */
    public boolean fillCells() {
        boolean debug = isDebug();
        this.cells = new IntList[this.dims[0]][this.dims[1]][this.dims[2]];
        this.maxLeafSize = 0;
        int filledCells = 0;
        this.nodeCount = 0;
        int itemTotal = 0;
        // Margin added around each item's box: the padding, or the smallest positive float when
        // padding is zero or negative.
        float bounds = Math.max(this.padding, Float.MIN_VALUE);
        int offset = 0;
        // offset runs across every shape and item, so the indices stored in cells are global.
        for (Shape3 shape : this.mesh.shapes) {
            for (IndexedShape item : shape.items) {
                // Each polygon contributes n-2 entries, the triangle count of a fan over n
                // vertices: a triangle gives 1 and a quad gives 2.
                int items = item.vertexIndices.size(), end = items - 2;
                // In debug mode polygons with more than four vertices are skipped before offset
                // advances, so they take no indices.
                if (items > 4 && debug) {
                    continue;
                }
                BoundingBox2 br = new BoundingBox2();
                for (int i = 0; i < items; i++) {
                    int vertexIndex = item.vertexIndices.get(i);
                    // The item's bounding box is grown over the mesh vertices its indices point
                    // to.
                    br.include((Point2) this.mesh.vertices[vertexIndex]);
                }

                float[] min = toFloats(br.getMin()), max = toFloats(br.getMax());
                int[] gi0 = new int[3], gi1 = new int[3];
                for (int i = 0; i < 3; i++) {
                    // The index is the margin-widened coordinate relative to minBounds, divided by
                    // the cell width, truncated and clamped to [0, dims-1]. For example, with
                    // origin 0, width 2 and margin 0.5, x from 3.1 to 4.2 covers cells 1 (2.6/2)
                    // through 2 (4.7/2).
                    gi0[i] = (int) Math.max((min[i] - bounds - this.minBounds[i]) / this.cellSize[i], 0);
                    gi1[i] = (int) Math.min((max[i] + bounds - this.minBounds[i]) / this.cellSize[i], this.dims[i] - 1);
                }

                for (int x = gi0[0]; x <= gi1[0]; x++) {
                    for (int y = gi0[1]; y <= gi1[1]; y++) {
                        for (int z = gi0[2]; z <= gi1[2]; z++) {
                            // Lists are created on first touch with room for twice bucketSize;
                            // filledCells counts these first touches.
                            if (this.cells[x][y][z] == null) {
                                this.cells[x][y][z] = new IntList(this.bucketSize * 2);
                                filledCells++;
                            }
                            // Every covered cell gets all of the polygon's entries, so a quad
                            // spanning three cells adds 6 to itemTotal.
                            for (int i = 0; i < end; i++) {
                                this.cells[x][y][z].add(offset + i);
                                itemTotal++;
                            }

                            this.maxLeafSize = Math.max(this.maxLeafSize, this.cells[x][y][z].size());
                        }
                    }
                }

                offset += end;
            }
        }

        // Matches the data layout written later. For example, 3 filled cells holding 10 entries
        // give 16 ints.
        this.nodeCount = itemTotal + filledCells * 2;
        reportDistribution(filledCells, itemTotal);
        Log.logger.debug(String.format(STRINGS[1], this.nodeCount, itemTotal));

        // Runs only after every cell is filled, because each direction scan reads other cells'
        // lists.
        this.neighborCounts = computeCellCounts();

        return true;
    }

    private void reportDistribution(int filledCells, int itemTotal) {
        // This value is the share of cells left null: 20 filled of 100 gives 80.
        float percentFilled = (1f - filledCells / (float) this.bucketCount) * 100f;
        Log.logger.debug(String.format(STRINGS[8], percentFilled));
        if (this.maxLeafSize <= 0 || filledCells <= 0) {
            Log.logger.error(STRINGS[9]);
            return;
        }

        // The mean is taken over all cells, empty ones included.
        float mean = (float) itemTotal / this.bucketCount, stddev = 0;
        float averageFilledLeafSize = (float) itemTotal / filledCells;
        Log.logger.debug(String.format(STRINGS[3], (float) this.maxLeafSize, mean, averageFilledLeafSize));
        // The spread is only computed when the largest cell holds at least three times the mean.
        if (this.maxLeafSize < mean * 3f) {
            return;
        }

        Log.logger.error(String.format(STRINGS[2], this.maxLeafSize, mean));
        for (int x = 0; x < this.dims[0]; x++) {
            for (int y = 0; y < this.dims[1]; y++) {
                for (int z = 0; z < this.dims[2]; z++) {
                    if (this.cells[x][y][z] != null) {
                        long size = this.cells[x][y][z].size();
                        stddev += size * size;
                    }
                }
            }
        }

        // Gives the mean of squared sizes minus the squared mean. For sizes 4 and 0 over 2 cells:
        // 16/2 - 4 = 4.
        stddev = (stddev / this.bucketCount) - mean * mean;
        Log.logger.debug(String.format(STRINGS[0], (float) itemTotal, mean, stddev));
    }

    private int[][][] computeCellCounts() {
        int[][][] itemCounts = new int[this.dims[0]][this.dims[1]][this.dims[2]];

        // dir is shared across all calls, so any component that setNeighborOffset does not write
        // keeps its earlier value.
        GridIndex dir = new GridIndex();
        GridIndex gi = new GridIndex();
        for (gi.x = 0; gi.x < this.dims[0]; gi.x++) {
            for (gi.y = 0; gi.y < this.dims[1]; gi.y++) {
                for (gi.z = 0; gi.z < this.dims[2]; gi.z++) {
                    itemCounts[gi.x][gi.y][gi.z] = countNeighbors(gi, dir);
                }
            }
        }

        return itemCounts;
    }

    /**
     * Returns the index of the first neighbor direction whose line of cells holds no items,
     * or else the index of the direction holding the fewest items.
     */
    private int countNeighbors(GridIndex gi, GridIndex dir) {
        // Directions are numbered axis*2 + j, with j 0 for the negative step and 1 for the
        // positive step.
        int index = 0, minItemCount = Integer.MAX_VALUE, minIndex = 0;

        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 2; j++) {
                int itemCount = 0;
                GridIndex ngi = (GridIndex) gi.clone();
                setNeighborOffset(i, j, dir);
                ngi.add(dir);
                // Steps outward from the cell along dir until an index leaves the grid, adding up
                // the sizes of the non-null lists it passes.
                while (true) {
                    if (ngi.x < 0 || ngi.x >= this.dims[0]) {
                        break;
                    }

                    if (ngi.y < 0 || ngi.y >= this.dims[1]) {
                        break;
                    }

                    if (ngi.z < 0 || ngi.z >= this.dims[2]) {
                        break;
                    }

                    IntList cell = this.cells[ngi.x][ngi.y][ngi.z];
                    if (cell != null) {
                        itemCount += cell.size();
                    }

                    ngi.add(dir);
                }
                // An empty line of cells ends the search at once. Counts 7, 3, 0 on the first
                // three directions return 2.
                if (itemCount == 0) {
                    return index;
                }

                if (itemCount < minItemCount) {
                    minItemCount = itemCount;
                    minIndex = index;
                }

                index++;
            }
        }

        return minIndex;
    }

    private void setNeighborOffset(int i, int j, GridIndex gi) {
        boolean quiet = isQuiet();
        // j selects the step sign: 0 gives -1 and anything else gives 1.
        int offset = j == 0 ? -1 : 1;
        // In debug mode each case writes one component and stops. Otherwise control falls through,
        // so the later components also get the offset and the default branch logs.
        switch (i) {
            case 0:
                gi.x = offset;
                if (!quiet) {
                    break;
                }

            case 1:
                gi.y = offset;
                if (!quiet) {
                    break;
                }

            case 2:
                gi.z = offset;
                if (!quiet) {
                    break;
                }

            default:
                Log.logger.error(String.format(STRINGS[7], i, j));
        }
    }

    /**
     * Writes the grid's data to node and data buffers.
     *
     * @return true if both buffers were successfully filled
     */
    public boolean writeBuffers() {
        boolean debug = isDebug();
        // With no stored entries, both buffers are empty and the call reports success.
        if (this.nodeCount < 1) {
            this.dataBuffer = this.nodeBuffer = ByteBuffer.allocate(0);
            return true;
        }

        // Holds 3 dimension ints, 3 cell-size floats and one int per cell. A 4x5x5 grid gives
        // (100+6)*4 = 424 bytes.
        int nodesSize = (this.bucketCount + 6) * 4;
        int dataSize = this.nodeCount * 4;
        int vertexComponents = 3;

        this.nodeBuffer = ByteBuffer.allocate(nodesSize);
        this.dataBuffer = ByteBuffer.allocate(dataSize);

        // ByteBuffer starts big-endian and is switched only when the device reported by ClUtil is
        // little-endian.
        if (ClUtil.getContext().getDevice().isLittleEndian()) {
            this.nodeBuffer.order(ByteOrder.LITTLE_ENDIAN);
            this.dataBuffer.order(ByteOrder.LITTLE_ENDIAN);
        }

        // Write cell dimensions
        for (int i = 0; i < 3; i++) {
            this.nodeBuffer.putInt(this.dims[i]);
        }

        // Write cell size
        for (int i = 0; i < 3; i++) {
            this.nodeBuffer.putFloat(this.cellSize[i]);
        }

        // Write cell contents
        for (int x = 0; x < this.dims[0]; x++) {
            for (int y = 0; y < this.dims[1]; y++) {
                for (int z = 0; z < this.dims[2]; z++) {
                    IntList cell = this.cells[x][y][z];
                    if (cell == null) {
                        // -1 marks a cell with no data-buffer entry; in debug mode the loop moves
                        // on to the next cell.
                        this.nodeBuffer.putInt(-1);
                        if (debug) {
                            continue;
                        }
                    }

                    int numItems = cell.size();
                    // The node entry is the cell's start in the data buffer, counted in ints
                    // rather than bytes.
                    this.nodeBuffer.putInt(this.dataBuffer.position() / 4);
                    this.dataBuffer.putInt(numItems);
                    this.dataBuffer.putInt(this.neighborCounts[x][y][z]);

                    if (vertexComponents == 0) {
                        Log.logger.error(STRINGS[6]);
                        return false;
                    }

                    for (int i = 0; i < numItems; i++) {
                        int itemIndex = this.cells[x][y][z].get(i);
                        // Scales each item index by vertexComponents*3, which is 9, so item 5 is
                        // written as 45.
                        int elementIndex = itemIndex * vertexComponents * 3;
                        this.dataBuffer.putInt(elementIndex);
                    }

                    if (!debug) {
                        Log.logger.error(STRINGS[6]);
                        return false;
                    }
                }
            }
        }

        // Both buffers must be exactly full; any mismatch between nodeCount or bucketCount and
        // what was written makes the call fail.
        if (this.nodeBuffer.position() != this.nodeBuffer.capacity() || this.nodeBuffer.position() != nodesSize ||
                this.dataBuffer.position() != this.dataBuffer.capacity() || this.dataBuffer.position() != this.nodeCount * 4) {
            Log.logger.error(String.format(STRINGS[5],
                    this.nodeBuffer.position(), this.nodeBuffer.capacity(), nodesSize,
                    this.dataBuffer.position(), this.dataBuffer.capacity(), this.nodeCount));
            return false;
        }

        // Readers then start at byte 0, and the limit stays at the full capacity.
        this.nodeBuffer.rewind();
        this.dataBuffer.rewind();

        return true;
    }

    /**
     * Null until writeBuffers has run.
     */
    public ByteBuffer getNodeBuffer() {
        return this.nodeBuffer;
    }

    public ByteBuffer getDataBuffer() {
        return this.dataBuffer;
    }

    public int getMaxLeafSize() {
        return this.maxLeafSize;
    }

    /**
     * Static, so it affects every builder. Class loading sets it to true.
     */
    public static void setDebug(boolean debug) {
        debugEnabled = debug;
    }

    /** The point's coordinates as a float array. */
    private static float[] toFloats(geometry.Point3dExt p) {
        return new float[] {(float) p.x, (float) p.y, (float) p.z};
    }

    public static boolean isDebug() {
        return debugEnabled;
    }

    /**
     * @return the opposite value of whether debug is enabled
     */
    public static boolean isQuiet() {
        return !isDebug();
    }

    /**
     * Log messages that the methods index by fixed position; the table is filled once when the
     * class loads.
     */
    private static final String[] STRINGS;

    static {
        String[] decoded = new String[12];
        int count = 0;
        String data = "";
        int length = data.length();
        char partLength = '\u001f';
        int position = -1;
        // Debug mode is on by default, so builders take the debug branches unless setDebug(false)
        // is called.
        setDebug(true);
        outer:
        while (true) {
            int key = 80;
            String part = data.substring(++position, position + partLength);
            int mode = -1;
            while (true) {
                char[] chars = part.toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 54;
                            break;
                        case 1:
                            mask = 108;
                            break;
                        case 2:
                            mask = 122;
                            break;
                        case 3:
                            mask = 66;
                            break;
                        case 4:
                            mask = 111;
                            break;
                        case 5:
                            mask = 20;
                            break;
                        default:
                            mask = 48;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                String value = new String(chars).intern();
                switch (mode) {
                    case 0:
                        decoded[count++] = value;
                        position += partLength;
                        if (position >= length) {
                            STRINGS = decoded;
                            break outer;
                        }
                        partLength = data.charAt(position);
                        break;
                    default:
                        decoded[count++] = value;
                        position += partLength;
                        if (position < length) {
                            partLength = data.charAt(position);
                            continue outer;
                        }
                        data = "";
                        length = data.length();
                        partLength = '*';
                        position = -1;
                        break;
                }
                key = 89;
                part = data.substring(++position, position + partLength);
                mode = 0;
            }
        }
    }
}
