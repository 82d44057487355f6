/*
 * Builds a spatial cell tree over a mesh and answers distance, voxelization and fill-count queries
 * against it. The constructor copies the mesh points into a flat sample array whose element type
 * follows the bounds' storage mode, sets the root node once through setRoot, derives the tree
 * level from the cell size, and wraps each indexed shape item as a numbered ShapeSurface. It also
 * builds cellsByNode, which maps each sample index to the surfaces that use it. nearestDistance,
 * voxelize and countFilled all read the samples, cells and node tree that the constructor fills.
 */
package unnamed;

import annotations.NonNull;
import geometry.Matrix4;
import geometry.Tuple3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.poi.openxml4j.exceptions.InvalidOperationException;

public class VoxelTree implements CellHost {

    public static final double UNIT = 1;
    /**
     * The literal is a float widened to double, so EPSILON holds the float nearest 0.01 rather
     * than the exact double 0.01.
     */
    public static final double EPSILON = 0.01f;

    public static final byte FLAG_OFF = 0;
    public static final byte FLAG_ON = 1;


    private SimpleClusterNode root;                                // Root Node
    /**
     * Every node made through createNode is recorded here with value 0; the map is used only as a
     * registry of created nodes.
     */
    private Map<BaseNode2, Integer> nodeIndex = new ConcurrentHashMap<>();
    private Object samples;                                 // Samples for fast Distance Calculations
    @NonNull
    private StorageType storageMode = StorageType.NONE;              // Storage Mode
    private int level;
    private Map<Integer, ShapeSurface> cells  = new ConcurrentHashMap<>();             // Flat list of Leafs

    /**
     * Keys run from 0 to sampleCount()-1; each list holds the surfaces whose indices include that
     * sample, so a nearest-sample hit can be narrowed to its surfaces.
     */
    private Map<Integer, List<ShapeSurface>> cellsByNode;

    private double scale = 1;

    @NonNull
    private final Function<BoundingBox2, BaseNode2> nodeFactory;                        // For Node Type
    protected Geometry2 listener;
    private final static String[] strings;

    static {
        // Decodes the encoded string table: length-prefixed segments, each xor-masked
        String[] out = new String[6];
        // Two passes run over two encoded sources with first-segment lengths 18 and 64; after each
        // segment, the char that follows it gives the next segment's length, and the second pass
        // stops when its input runs out.
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int segmentLength = 18;
        int pos = -1;
        boolean secondPart = false;
        while (true) {
            pos++;
            char[] target = encoded.substring(pos, pos + segmentLength).toCharArray();
            int x = 0;
            while (x < target.length) {
                char c = target[x];
                // Each char is xor-ed with a key picked by its position modulo 7 within the
                // segment, and that key is combined with 61.
                target[x] = (char) (c ^ (61 ^ switch (x % 7) {
                    case 0 -> 119;
                    case 1 -> 61;
                    case 2 -> 77;
                    case 3 -> 86;
                    case 4 -> 56;
                    case 5 -> 124;
                    default -> 11;
                }));
                x++;
            }
            out[count++] = new String(target).intern();
            pos += segmentLength;
            if (pos < encodedLength) {
                segmentLength = encoded.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            // Switching to the second source resets pos to -1 because the loop pre-increments it
            // before reading.
            secondPart = true;
            encoded = "";
            encodedLength = encoded.length();
            segmentLength = 64;
            pos = -1;
        }
        strings = out;
    }

    //--- Basics ----------------------------------------------------------------------------------------------------//

    @Override
    public SimpleClusterNode getRoot() { return root; }

    public int getLevel() { return level; }


    /**
     * The root covers depth root.getDepth(), and each further level halves the edge; for example,
     * size 8, level 3 and depth 0 give 8 / 2^3 = 1.
     */
    public double getCellSize() {
        return root.getSize() / (Math.pow(2, level - root.getDepth()));
    }

    /**
     * A null consumer does nothing.
     */
    public void forEachCell(Consumer<ShapeSurface> cons) {
        if (cons != null && cells != null) {
            cells.values().forEach(cons);
        }

    }



    public int cellCount() { return cells.size(); }


    @Override
    public double getScale() { return scale; }


    //--- Construction ----------------------------------------------------------------------------------------------//

    public VoxelTree(Mesh model, double cellSize) {
        nodeFactory = SimpleClusterNode.factory();

        if (model != null && model.hasData()) {

            BoundingBox2 bounds = new BoundingBox2();
            bounds.addPoints(java.util.Arrays.asList(model.points));
            if (!BoundingBox2.isValid(bounds)) return;

            // The storage mode chosen by the bounds fixes the sample array type, and sampleCount
            // and nearestDistance cast samples by the same mode.
            storageMode = bounds.getStorageType();
            switch (storageMode) {
                case RANGE_SHORT -> {
                    samples = new short[model.points.length * 3];
                    short[] sp = (short[]) samples;
                    int i = 0;
                    while (i < model.points.length) {
                        Tuple3 pt = model.points[i];
                        // Coordinates are stored as thousandths in a short, so only values within
                        // about ±32.767 fit; nearestDistance multiplies by 0.001 to read them
                        // back.
                        sp[3 * i] = (short) (1000 * pt.getXf());
                        sp[3 * i + 1] = (short) (1000 * pt.getYf());
                        sp[3 * i + 2] = (short) (1000 * pt.getZf());

                        ++i;
                    }

                }
                case RANGE_FLOAT -> {
                    samples = new float[model.points.length * 3];
                    float[] sp = (float[]) samples;
                    int i = 0;
                    while (i < model.points.length) {
                        Tuple3 pt = model.points[i];
                        sp[3 * i] = pt.getXf();
                        sp[3 * i + 1] = pt.getYf();
                        sp[3 * i + 2] = pt.getZf();
                        ++i;
                    }

                }
                default -> {
                    samples = new double[model.points.length * 3];
                    double[] sp = (double[]) samples;
                    int i = 0;
                    while (i < model.points.length) {
                        Tuple3 pt = model.points[i];
                        sp[3 * i] = pt.getXd();
                        sp[3 * i + 1] = pt.getYd();
                        sp[3 * i + 2] = pt.getZd();
                        ++i;
                    }

                }
            }

            // The scale is padded by ten cells on each side beyond the bounds extent; for example,
            // extent 10 and cellSize 0.5 give 20 before halving.
            scale = bounds.getExtent() + 20 * cellSize;
            int i = 0;
            // Halve the scale until it drops below the minimum, at most 15 times
            while (i < 15 && !(scale < Tolerances.MIN_SCALE)) {
                scale /= 2;
                ++i;
            }

            BoundingBox2 cabin = CellHost.intersectBox(bounds, scale);
            if (cabin != null) setRoot(createNode(cabin));

            // The cell is capped at half the final scale before the level is derived from it and
            // the root size.
            cellSize = Math.min(scale / 2, cellSize);
            level = CellHost.levelFor(cellSize, root.getSize());
            int n = sampleCount();
            // Every sample index gets an empty list first, so the loop below can call get(si)
            // without a null check, as long as each surface index lies in 0..n-1.
            cellsByNode = new HashMap<>();

            i = 0;
            while (i < n) {
                cellsByNode.put(i, new ArrayList<>());
                ++i;
            }

            i = 0;

            for (Shape3 shape : model.shapes) {
                if (CollectionUtil.isEmpty(shape.items)) continue;

                for (IndexedShape cell : shape.items) {
                    // The surface number i runs on across all shapes, so cells keys are unique and
                    // dense from 0 to the total item count minus 1.
                    ShapeSurface sg = new ShapeSurface(cell, model, i);
                    registerCell(sg, true);
                    cells.put(i, sg);
                    for (int si : sg.indices) {
                        cellsByNode.get(si).add(sg);

                    }
                    ++i;
                }

            }
            // setRoot left the nodes FLAG_OFF, and this switches every node on once all cells are
            // registered; countFilled later turns some of them off again.
            root.applyToNodes(node -> node.setState(FLAG_ON));

        }

    }

    /**
     * Holds surface indices, so registering the same cell twice keeps one entry.
     */
    private final java.util.Set<Integer> savedCells = ConcurrentHashMap.newKeySet();

    /** Marks the cell to be saved with the tree, or not. */
    public void registerCell(ShapeSurface cell, boolean save) {
        if (save) {
            savedCells.add(cell.getIndex());
        } else {
            savedCells.remove(cell.getIndex());
        }
    }

    /** The nodes at the level (0: the root) whose boxes hold the point; the cell is the one the point comes from. */
    public List<BaseNode2> collectCells(double x, double y, double z, int atLevel, ShapeSurface cell) {
        List<BaseNode2> found = new ArrayList<>();
        if (root == null) {
            return found;
        }
        // Every node is visited with no pruning by box, so the cost grows with the whole tree and
        // not only the branch that holds the point.
        root.forEachNode(node -> {
            BoundingBox2 box = node.getBounds();
            if (node.getLevel() == atLevel && box != null && box.contains(x, y, z)) {
                found.add(node);
            }
        });
        return found;
    }

    private int sampleCount() {
        switch (storageMode) {
            case RANGE_DOUBLE -> {
                return ((double[]) samples).length / 3;
            }
            case RANGE_FLOAT -> {
                return ((float[]) samples).length / 3;
            }
            case RANGE_SHORT -> {
                return ((short[]) samples).length / 3;
            }
        }
        // Any mode not listed, including NONE when the constructor returned early, counts as zero
        // samples.
        return 0;
    }//sampleCount


    @Override
    public BaseNode2 createNode(BoundingBox2 cabin) {
        // The node is attached to this host before it is recorded, so the factory's node is never
        // registered unattached.
        BaseNode2 node = nodeFactory.apply(cabin);
        node.attach(this);
        nodeIndex.put(node, 0);
        return node;
    }

    @Override
    public void setListener(Geometry2 listener) { this.listener = listener; }

    @Override
    public Geometry2 getListener() {return listener; }

    //--- Geometry --------------------------------------------------------------------------------------------------//

    @Override
    public BaseNode2 setRoot(BaseNode2 node) {
        // The root can be set only once, and only to a SimpleClusterNode; a second call throws
        // with the message from strings[3].
        if (root != null || !(node instanceof SimpleClusterNode))
            throw new InvalidOperationException(strings[3]);

        this.root = (SimpleClusterNode) node;
        // The parent is cleared and the state set off before rebuild, so the new root starts
        // detached and inactive.
        root.setParent((BaseNode2) null);
        root.applyState(FLAG_OFF);
        root.rebuild();

        return root;

    }//setRoot

    public double nearestDistance(double x, double y, double z) {
        // sample Nearest Node
        int n = sampleCount();
        // With fewer than three samples, no distance is computed and infinity is returned.
        if (n < 3) return Double.POSITIVE_INFINITY;

        double distance = Double.POSITIVE_INFINITY;
        int index = -1;
        switch (storageMode) {
            case RANGE_SHORT -> {
                short[] sp = (short[]) samples;
                int i = 0;
                while (i < n) {
                    // The stored thousandths are scaled back by 0.001, reversing the ×1000 applied
                    // in the constructor.
                    float pt1x = sp[3 * i] * 0.001f;
                    float pt1y = sp[3 * i + 1] * 0.001f;
                    float pt1z = sp[3 * i + 2] * 0.001f;
                    double d = VectorMath.distance(pt1x, pt1y, pt1z, x, y, z);
                    if (d < distance) {
                        distance = d;
                        index = i;
                    }
                    ++i;
                }

            }
            case RANGE_FLOAT -> {
                float[] sp = (float[]) samples;
                int i = 0;
                while (i < n) {
                    float pt1x = sp[3 * i];
                    float pt1y = sp[3 * i + 1];
                    float pt1z = sp[3 * i + 2];
                    double d = VectorMath.distance(pt1x, pt1y, pt1z, x, y, z);
                    if (d < distance) {
                        distance = d;
                        index = i;
                    }
                    ++i;
                }

            }
            case RANGE_DOUBLE -> {
                double[] sp = (double[]) samples;
                int i = 0;
                while (i < n) {
                    double pt1x = sp[3 * i];
                    double pt1y = sp[3 * i + 1];
                    double pt1z = sp[3 * i + 2];
                    double d = VectorMath.distance(pt1x, pt1y, pt1z, x, y, z);
                    if (d < distance) {
                        distance = d;
                        index = i;
                    }
                    ++i;
                }

            }
        }

        // The scan is linear over all samples, and index is the first sample at the strictly
        // smallest distance; it stays -1 only if no distance was finite and below infinity.
        if (index == -1) return Double.POSITIVE_INFINITY;


        // Find Nearest Cell
        if (cellsByNode == null || cellsByNode.size() == 0) return Double.POSITIVE_INFINITY;

        // Only surfaces that use the nearest sample are tested, which is an approximation: a
        // closer surface not touching that sample is not considered.
        var cells = cellsByNode.get(index);
        if (CollectionUtil.isEmpty(cells)) {
            Log.Logs.error(strings[4]);

            return Double.POSITIVE_INFINITY;
        }//Nothing here

        double minDistance = Double.POSITIVE_INFINITY;
        boolean inside = true;
        for (var cell : cells) {
            // The current best distance is passed in, so each surface can compare against the
            // running minimum.
            double d = cell.distanceTo(x, y, z, minDistance);
            if (d < minDistance) {
                minDistance = d;
                // The sign is taken from the surface that gave the closest distance, so later
                // surfaces that do not improve the minimum do not change it.
                inside = cell.isOnPositiveSide(x, y, z);

            }
        }//for
        if (minDistance == Double.POSITIVE_INFINITY) return minDistance;

        // Points on the positive side of the nearest surface get a positive distance and the
        // others a negative one.
        int sign = inside ? 1 : -1;
        return sign * minDistance;
    }


    /**
     * Each ready cell is tessellated, rasterized with the inverse world transform, and its raster
     * values are counted as outside (infinite), inside (below halfOpening) or boundary. The result
     * map holds the three counts and the rasters keyed by cell index.
     */
    public ResultMap voxelize(Matrix4 world, Geometry2 geometry2,
                       AbstractStore store, float cell, double halfOpening,
                       double sampling, ProgressTask progressTask,
                       double portion) {
        Counter2 inside = new Counter2();
        Counter2 outside = new Counter2();
        Counter2 boundary = new Counter2();

        // Initialize Process Flow
        int start = progressTask != null ? progressTask.getPercentDone() : 0;
        Counter2 percent = new Counter2(0);
        Counter2 voxel = new Counter2(0);

        // Raster per cell index
        var out = new HashMap<Integer, RasterSlice>();

        // One identity map is shared across all tessellateOne calls in this run and is cleared
        // once they finish.
        var identity = new HashMap<DataNode2, DataNode2>();

        // A null world transform leaves inverse null, and that null is passed on to createTrail.
        final Matrix4 inverse;
        if (world != null) {
            inverse = new Matrix4(world);
            inverse.invert();
        } else {
            inverse = null;

        }

        forEachCell(leaf -> {
            // A finished progress panel stops any further cells from being processed, though cells
            // already done stay in the result.
            if (ProgressPanel.isPanelDone(progressTask != null ? progressTask.getPanel() : null)) return;
            if (!leaf.isReady()) return;



            var tris = leaf.tessellateOne(geometry2, sampling, store, 0, world, identity);
            if (CollectionUtil.isEmpty(tris)) return;

            // Check Voxel Occupancy
            var region = leaf.createTrail(tris, inverse, sampling, cell);
            if (region == null) return;

            out.put(leaf.getIndex(), region);
            region.setIndex(leaf.getIndex());

            int i = 0;
            int n = region.getWidth() * region.getHeight();
            while (i < n) {
                float v = region.valueAt(i);

                // The value at halfOpening itself counts as boundary, because the inside test is
                // strictly less than.
                if (v == Float.POSITIVE_INFINITY) {
                    outside.increment();
                } else if (v < halfOpening) {
                    inside.increment();
                } else boundary.increment();
                ++i;
            }

            voxel.increment();
            // The progress task is updated only when the whole percent changes; for example, with
            // 200 cells, start 10 and portion 50, after 100 cells the fraction is 0.5 and the
            // reported percent is 10 + 0.5×50 = 35, capped at 100.
            float fraction = (float) voxel.get() / cellCount();
            int perc = (int) (100f * fraction);
            if (perc == percent.get()) return;
            percent.set(perc);
            if (progressTask == null) return;
            progressTask.setPercentDone((int) Math.min(start + fraction * portion, 100.0));

        });

        identity.clear();

        ResultMap fq = new ResultMap();
        // The result keys come from entries 2, 0, 5 and 1 of the decoded string table, so callers
        // must look them up by the same strings.
        fq.put(strings[2], inside.get());
        fq.put(strings[0], outside.get());
        fq.put(strings[5], boundary.get());
        fq.put(strings[1], out);
        return fq;
    }

    /**
     * Returns the number of grid sample points that fall in at least one node at the tree's level,
     * not the number of nodes, and turns each such node off.
     */
    public long countFilled() {

        if (root == null) return 0;

       // Collect all nodes that are not on and carry a key
        Map<BaseNode2, BaseNode2> tagged = new HashMap<>();
        root.forEachNode(node -> {
            if (node.getState() == FLAG_ON) return;
            if (node.getKey() == null) return;
            tagged.put(node.getKey(), node);
        });

       // Link each key to its node
        tagged.entrySet().forEach(e -> {
            var n = e.getKey();
            n.linkTo(e.getValue());
        });

        // Loop over Cells
        double size = getCellSize();
        LongHolder c1 = new LongHolder(0L);
        forEachCell(leaf -> {
            if (!leaf.isReady()) return;
            leaf.sampleGrid(p -> {
                // Only nodes at the tree's own level are matched, and one point can hit several
                // nodes where their boxes overlap or share faces.
                var x = collectCells(p.x, p.y, p.z, level, leaf);
                if (!CollectionUtil.isEmpty(x)) {
                    // The counter rises once per hit point, whatever the number of nodes that
                    // point matched.
                    c1.setValue(c1.getValue() + 1);

                    for (var q : x) {
                        q.setState(FLAG_OFF);
                        q.updateState(FLAG_OFF, false, false);
                    }



                }
            }, (float)size);
        });

        return c1.getValue();

    }//countFilled

}//EOF class
