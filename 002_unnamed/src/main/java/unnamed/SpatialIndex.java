/*
 * Builds a spatial index over a mesh. The constructor packs vertex coordinates into a short, float
 * or double array chosen from the bounding box. It sizes a root node by halving a threshold, then
 * wraps each index list of the mesh groups in a DelegatingShape keyed by a running number. A map
 * from vertex index to the shapes using that vertex lets nearestDistance go from the closest
 * stored vertex to a signed distance estimate. generate builds a surface grid per shape and counts
 * its values, and countNodes switches off the nodes that shape samples fall into.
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

public class SpatialIndex implements Spatial {

	/**
	 * Top of the tree; set once through setRoot, which only accepts a LeafNode.
	 */
	private LeafNode root;

	/**
	 * Every node made by createNode, registered with the value 0.
	 */
	private Map<Node4, Integer> nodes;
	/**
	 * Packed vertex coordinates, three values per vertex in x, y, z order, as short[], float[] or
	 * double[] according to storageType; short values hold the coordinate times 1000.
	 */
	private Object data;
	/**
	 * Stays NONE when the mesh is null, has no data or has an invalid box, and getPointCount then
	 * returns 0.
	 */
	@NonNull
	private StorageType storageType;

	private int level;

	/**
	 * Shapes keyed by the running number k given in the constructor, in group order.
	 */
	private Map<Integer, DelegatingShape> cells;

	/**
	 * For each packed vertex index, the shapes whose sourceIndices include it; null unless the
	 * constructor got a valid mesh.
	 */
	private Map<Integer, List<DelegatingShape>> cellLists;

	/**
	 * Root box size: 1 by default, otherwise the extent plus 20 times scale, halved until below
	 * the box size limit.
	 */
	private double threshold;
	@NonNull
	private final Function<BoundingBox2, Node4> factory;

	protected Material3 material;

	public final static double ONE = 1.0f;
	/**
	 * Widened from a float literal, so the stored value is the float nearest 0.01 rather than the
	 * double 0.01.
	 */
	public final static double EPSILON = 0.01f;
	/**
	 * The constructor turns every node ON after building, setRoot sets the root state OFF, and
	 * countNodes turns the nodes it hits OFF.
	 */
	public final static byte FLAG_OFF = 0;
	public final static byte FLAG_ON = 1;

	@Override
	public LeafNode getRoot() {
		return root;
	}

	public int getLevel() {
		return level;
	}

	/**
	 * Halves the root cell size once per level above the root base level: root cell size 8, base
	 * level 0 and level 3 give 8 / 2^3 = 1.
	 */
	public double computeCellSize() {
		return root.getCellSize() / Math.pow(2.0f, level - root.getBaseLevel());
	}

	/**
	 * A null callback does nothing; values of a concurrent map are walked, so shapes added during
	 * the walk may or may not be seen.
	 */
	public void forEachCell(Consumer<DelegatingShape> callback) {
		if (callback != null && cells != null)
			cells.values().forEach(item -> callback.accept(item));

	}

	public int getCellCount() {
		return this.cells.size();
	}

	@Override
	public double getThreshold() {
		return threshold;
	}

	/**
	 * Builds the index from the vertices of the mesh, packed with the
	 * precision its bounding box allows, and creates one shape per index
	 * list of the mesh groups.
	 */
	public SpatialIndex(Mesh mesh, double scale) {
		// Set before the mesh check, so an index built from a null or empty mesh still has empty
		// maps, threshold 1 and storage type NONE.
		nodes = new ConcurrentHashMap<>();
		storageType = StorageType.NONE;
		cells = new ConcurrentHashMap<>();
		this.threshold = ONE;
		factory = LeafNode.factory();
		if (mesh != null && mesh.hasData()) {
			BoundingBox2 boundingBox = new BoundingBox2();
			boundingBox.include(mesh.vertices);
			// An invalid box leaves the index with no data and no root.
			if (!BoundingBox2.isValid(boundingBox))
				return;
			storageType = boundingBox.getStorageType();
			// pack data
			switch (storageType) {
			case RANGE_SHORT:
				this.data = new short[3 * mesh.vertices.length];
				short[] shortData = (short[]) this.data;
				for (int i = 0; i < mesh.vertices.length; i++) {
					Tuple3 v = mesh.vertices[i];
					// The product is truncated toward zero by the cast: 1.2345 becomes 1234 and is
					// read back as 1.234 in nearestDistance; values beyond the short range wrap.
					shortData[3 * i] = (short) (1000.0f * v.getXf());
					shortData[3 * i + 1] = (short) (1000.0f * v.getYf());
					shortData[3 * i + 2] = (short) (1000.0f * v.getZf());
				}
				break;
			case RANGE_FLOAT:
				this.data = new float[3 * mesh.vertices.length];
				float[] floatData = (float[]) this.data;
				for (int i = 0; i < mesh.vertices.length; i++) {
					Tuple3 v = mesh.vertices[i];
					floatData[3 * i] = v.getXf();
					floatData[3 * i + 1] = v.getYf();
					floatData[3 * i + 2] = v.getZf();
				}
				break;
			// Any storage type other than the two above stores full doubles.
			default:
				this.data = new double[3 * mesh.vertices.length];
				double[] doubleData = (double[]) this.data;
				for (int i = 0; i < mesh.vertices.length; i++) {
					Tuple3 v = mesh.vertices[i];
					doubleData[3 * i] = v.getXd();
					doubleData[3 * i + 1] = v.getYd();
					doubleData[3 * i + 2] = v.getZd();
				}
				break;
			}
			// At most 15 halvings. Extent 10, scale 1 and limit 2 give 30, 15, 7.5, 3.75, then
			// 1.875, which stops the loop after four halvings.
			int max = 15;
			int count = 0;

			boolean done = false;
			double limit = Settings4.boxSizeLimit;
			final double size = boundingBox.getExtent();
			threshold = size + (20.0f * scale);
			while (!done) {
				if (threshold < limit || count >= max)
					break;
				threshold /= 2.0f;
				count++;
			}
			// Half the threshold, but no larger than scale: in the example above min(0.9375, 1) =
			// 0.9375.
			double cellSize = Math.min(threshold / 2.0f, scale);
			BoundingBox2 rootBox = Spatial.sliceBox(boundingBox, threshold);
			// When slicing yields no box, root stays unset.
			if (rootBox != null)
				setRoot(createNode(rootBox));

			// Reads the root's cell size, so it relies on setRoot having run above.
			level = Spatial.levelFor(cellSize, root.getCellSize());
			// One empty list per packed vertex, so lookups for any index in range find a list.
			int capacity = getPointCount();
			cellLists = new HashMap<>();
			for (int i = 0; i < capacity; i++) {
				cellLists.put(i, new ArrayList<>());
			}

			// k numbers shapes across all groups, skipping groups without items; each shape is
			// also marked for saving.
			int k = 0;
			for (Ids ids : mesh.groups) {
				if (CollectionUtil.isEmpty(ids.items))
					continue;
				for (IndexLists item : ids.items) {
					DelegatingShape cell = new DelegatingShape(item, mesh, k);
					setSerializable(cell, true);
					cells.put(k, cell);
					// Each sourceIndices entry must lie below the vertex count, or the list lookup
					// gives null; a repeated index adds the shape twice to that list.
					for (Integer n : cell.sourceIndices) {
						List<DelegatingShape> cellList = cellLists.get(n);
						cellList.add(cell);
					}
					++k;
				}
			}
			root.forEachNode((node) -> node.setFlag(SpatialIndex.FLAG_ON));

		}
	}

	/**
	 * Three values per vertex, so length / 3 is the vertex count.
	 */
	private int getPointCount() {
		switch (storageType) {
		case RANGE_SHORT:
			return ((short[]) this.data).length / 3;
		case RANGE_FLOAT:
			return ((float[]) this.data).length / 3;
		case RANGE_DOUBLE:
			return ((double[]) this.data).length / 3;
		default:
			return 0;
		}
	}

	@Override
	public Node4 createNode(BoundingBox2 bounds) {
		// The node is linked to this index and recorded in nodes before it is returned.
		Node4 instance = factory.apply(bounds);
		instance.setTree(this);
		nodes.put(instance, 0);
		return instance;
	}

	@Override
	public void setMaterial(Material3 material) {
		this.material = material;
	}

	@Override
	public Material3 getMaterial() {
		return this.material;
	}

    @Override
    public Node4 setRoot(Node4 node) {
        // Accepts a root only once and only as a LeafNode; breaking either rule throws with
        // strings[5]. The root is then detached from any parent, set OFF and refreshed.
        if (root != null)
            throw new InvalidOperationException(strings[5]);
        if (node instanceof LeafNode)
            this.root = (LeafNode)node;
        else
            throw new InvalidOperationException(strings[5]);
        root.setParent((Node4)null);
        root.setState(SpatialIndex.FLAG_OFF);
        root.refresh();
        return root;
    }

	/**
	 * Finds the nearest distance of a point to the Mesh, estimated from the
	 * shapes that share the stored vertex closest to the point. The sign of
	 * the distance tells on which side of the closest shape the point lies.
	 */
	public double nearestDistance(double x, double y, double z) {
		int pointCount = getPointCount();
		// Fewer than three stored vertices, including an index with no data, give positive
		// infinity.
		if (pointCount < 3) {
			return Double.POSITIVE_INFINITY;
		}
		double minDist = Double.POSITIVE_INFINITY;
		int minDistIndex = -1;
		double d;
		switch (storageType) {
		case RANGE_SHORT:
			short[] shortData = (short[]) this.data;
			for (int i = 0; i < pointCount; i++) {
				// The factor 0.001 undoes the factor of 1000 used when packing.
				d = Geometry2.pointDistance(0.001f * shortData[3 * i], 0.001f * shortData[3 * i + 1], 0.001f * shortData[3 * i + 2], x, y, z);
				// The strict test keeps the first vertex on equal distances.
				if (d < minDist) {
					minDist = d;
					minDistIndex = i;
				}
			}
			break;
		case RANGE_FLOAT:
			float[] floatData = (float[]) this.data;
			for (int i = 0; i < pointCount; i++) {
				d = Geometry2.pointDistance(floatData[3 * i], floatData[3 * i + 1], floatData[3 * i + 2], x, y, z);
				if (d < minDist) {
					minDist = d;
					minDistIndex = i;
				}
			}
			break;
		case RANGE_DOUBLE:
			double[] doubleData = (double[]) this.data;
			for (int i = 0; i < pointCount; i++) {
				d = Geometry2.pointDistance(doubleData[3 * i], doubleData[3 * i + 1], doubleData[3 * i + 2], x, y, z);
				if (d < minDist) {
					minDist = d;
					minDistIndex = i;
				}
			}
			break;
		}

		// Still -1 when no distance compared below infinity, for example when every distance is
		// NaN.
		if (minDistIndex == -1)
			return Double.POSITIVE_INFINITY;
		if (cellLists == null || cellLists.size() == 0)
			return Double.POSITIVE_INFINITY;

		// Only shapes sharing the closest vertex are candidates; a vertex used by no shape logs
		// strings[4] and gives infinity.
		List<DelegatingShape> list = cellLists.get(minDistIndex);
		if (CollectionUtil.isEmpty(list)) {
			Log.logger.error(strings[4]);
			return Double.POSITIVE_INFINITY;
		}
		double dist = Double.POSITIVE_INFINITY;
		boolean side = true;
		double currEstimate;
		for (DelegatingShape cell : list) {
			// Each estimate gets the best distance so far, and the side comes from the shape with
			// the smallest estimate: estimates 3, 1.5, 2 keep the second shape's side.
			currEstimate = cell.estimateDistance(x, y, z, dist);
			if (currEstimate < dist) {
				dist = currEstimate;
				side = cell.sideOf(x, y, z);
			}
		}

		// Infinity is returned unsigned; a negative result means sideOf was false for the closest
		// shape.
		if (dist == Double.POSITIVE_INFINITY) {
			return dist;
		}
		return (side ? 1 : -1) * dist;
	}

	/**
	 * For each active shape, lays out samples, builds a SurfaceGrid and classifies each grid
	 * value. The three counts and the grids by shape index are returned under keys strings[0] to
	 * strings[3].
	 */
	public PropertyMap generate(Matrix4 transform, final Material3 material, AbstractSettingsStore store, float maxTravel, double threshold, double scale, BackgroundTask task, double scaleFactor) {

		final Counter interiorCount = new Counter();
		final Counter borderCount = new Counter();
		final Counter exteriorCount = new Counter();

		// Reported progress is the task size at entry plus the finished fraction times
		// scaleFactor, capped at 100.
		final int progressStart = (task != null ? task.getSize() : 0);
		final Counter index = new Counter(0);
		final Counter currPercent = new Counter(0);

		Map<Integer, SurfaceGrid> grids = new HashMap<>();
		Map<TileNode, TileNode> centerPlaneLayouts = new HashMap<>();


		// createCollider receives the inverse transform, or null when no transform is given.
		final Matrix4 inverse;
		if (transform != null) {
			inverse = new Matrix4(transform);
			inverse.invert();
		} else {
			inverse = null;
		}

		final Matrix4 finalInverse = inverse;


		forEachCell((cell) -> {

			final ProgressPanel progressPanel = (task != null ? task.getProgressPanel() : null);
			// After a cancel each remaining shape returns at once; counts already taken stay in
			// the result.
			if (ProgressPanel.wasCancelled(progressPanel)) {
				return;
			}
			if (!cell.isActive())
				return;
			int iteration = 0;
			List<Item> samples = cell.layoutOne(material, scale, store, iteration, transform, centerPlaneLayouts);
			if (CollectionUtil.isEmpty(samples)) {
				return;
			}

			SurfaceGrid tile = cell.createCollider(samples, finalInverse, scale, maxTravel);
			if (tile == null) {
				return;
			}
			// Grids are keyed by shape index, and the grid radius is set to that same index.
			grids.put(cell.getIndex(), tile);
			tile.setRadius(cell.getIndex());
			final int l = tile.getGridWidth();
			final int m = tile.getGridHeight();
			final int capacity = l * m;
			// With threshold 0.5, a value of 0.2 counts as interior, 0.7 as border, and positive
			// infinity as exterior; negative values count as interior.
			for (int i = 0; i < capacity; i++) {
				float value = tile.getValue(i);
				if (value == Float.POSITIVE_INFINITY) {
					exteriorCount.increment();
				} else if (value < threshold) {
					interiorCount.increment();
				} else {
					borderCount.increment();
				}
			}
			// Only shapes that produced a grid advance index, so the fraction stays below 1 when
			// shapes are skipped.
			index.increment();
			float fraction = ((float) index.get()) / getCellCount();
			int value = (int) (100 * fraction);
			// Progress is pushed only when the whole percent changes: 3 of 200 shapes give 1, and
			// the fourth shape gives 2 and reports again.
			if (value == currPercent.get()) {
				return;
			}
			currPercent.set(value);
			if (task != null) {
				// A start of 40, scaleFactor 50 and fraction 0.5 report 65.
				task.setProgress(
						(int) Math.min(progressStart + (fraction * scaleFactor), 100.0f));
			}
		});
		centerPlaneLayouts.clear();

		PropertyMap results = new PropertyMap();
		results.put(strings[3], Integer.valueOf(interiorCount.get()));
		results.put(strings[1], Integer.valueOf(exteriorCount.get()));
		results.put(strings[0],  Integer.valueOf(borderCount.get()));
		results.put(strings[2], grids);

		return results;
	}

	/**
	 * Indices of shapes marked for saving; shapes with the same index share one mark.
	 */
	private final java.util.Set<Integer> serializable = ConcurrentHashMap.newKeySet();

	/** Marks the cell to be saved with the index, or not. */
	public void setSerializable(DelegatingShape cell, boolean save) {
		if (save) {
			serializable.add(cell.getIndex());
		} else {
			serializable.remove(cell.getIndex());
		}
	}

	public boolean isSerializable(DelegatingShape cell) {
		return serializable.contains(cell.getIndex());
	}

	/** The nodes at the level (0: the root) whose boxes hold the point; the cell is the one the point comes from. */
	public List<Node4> findLeaves(double x, double y, double z, int atLevel, DelegatingShape cell) {
		// Visits every node through traverse and keeps those whose base level equals atLevel and
		// whose box holds the point; nodes without bounds are skipped.
		List<Node4> leaves = new ArrayList<>();
		if (root == null) {
			return leaves;
		}
		root.traverse(node -> {
			BoundingBox2 box = node.getBounds();
			if (node.getBaseLevel() == atLevel && box != null && box.contains(x, y, z)) {
				leaves.add(node);
			}
		});
		return leaves;
	}

    /**
     * Attaches each keyed node (depth 1 excepted) as a child of its key node, then switches off
     * the nodes at the index level that hold samples of active shapes. The return value counts
     * samples that hit at least one node, not nodes.
     */
    public long countNodes() {
        if (root == null)
            return 0;

        // Keyed by node key, so when nodes share a key only the last one visited is attached.
        Map<Node4, Node4> map = new HashMap<>();
        Consumer<Node4> callback = (node) -> {
            if(node.getDepth() == 1 || node.getKey() == null)
                return;
			map.put(node.getKey(), node);
        };
        root.traverse(callback);
        for(Map.Entry<Node4, Node4> entry : map.entrySet()) {
            Node4 k = entry.getKey();
            Node4 v = entry.getValue();
            k.addChild(v);
        }

        double cellSize = computeCellSize();

        LongCounter cellCount = new LongCounter(0L);
        forEachCell((cell) -> {
            if (!cell.isActive())
                return;
            cell.forEachSample((e) ->
            {
                List<Node4> leaves = findLeaves(e.x, e.y, e.z, level, cell);
                if (CollectionUtil.isEmpty(leaves)) {
                    return;
                }
				cellCount.set(cellCount.get() + 1L);
                for (Node4 node : leaves) {
                    node.setFlag(SpatialIndex.FLAG_OFF);
                    node.applyFlag(SpatialIndex.FLAG_OFF, false, false);
                }

            }, (float) cellSize);
        });
        return cellCount.get();
    }

	/**
	 * Six entries set by the static block: 0 to 3 key the generate results, 4 is logged when the
	 * closest vertex has no shape, and 5 is the setRoot error message.
	 */
	private static final String[] strings;

	// decodes the string table
	static {
		// After the first chunk, each chunk length is read from the text itself, and each
		// character is XORed with a key mixed with one of seven values chosen by position modulo
		// 7. A second pass with another text and key follows before the table is published.
		String[] decoded = new String[6];
		int stringsCounter = 0;
		String encryptedStrings = "";
		int encryptedLength = "".length();
		char chunkLength = '\u0010';
		int offset = -1;
		int xorKey = 15;
		boolean secondBlock = false;
		while (true) {
			offset++;
			char[] stringCharArray = encryptedStrings.substring(offset, offset + chunkLength).toCharArray();
			int j = 0;
			do {
				char character = stringCharArray[j];
				int keyIndex = j % 7;
				stringCharArray[j] = (char) (character ^ (xorKey ^ (keyIndex != 0 ? (keyIndex != 1 ? (keyIndex != 2 ? (keyIndex != 3 ? (keyIndex != 4 ? (keyIndex != 5 ? 116 : 71) : 51) : 40) : 98) : 11) : 121)));
				j++;
			} while (j < stringCharArray.length);
			decoded[stringsCounter++] = new String(stringCharArray).intern();
			offset += chunkLength;
			if (offset < encryptedLength) {
				chunkLength = encryptedStrings.charAt(offset);
				continue;
			}
			if (secondBlock)
				break;
			encryptedStrings = "";
			encryptedLength = "".length();
			chunkLength = '@';
			offset = -1;
			xorKey = 107;
			secondBlock = true;
		}
		strings = decoded;
	}
}
