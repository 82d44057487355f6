package unnamed;

import geometry.Axis;
import geometry.GridIndex;
import geometry.Matrix4dExt;
import geometry.Point2;
import geometry.Point22;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Vector3Ext;

import annotations.NonNull;

import traversal.CollectVisitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.jogamp.vecmath.Tuple3d;

public class VoxelGrid extends AbstractStore implements CellHost {

	public static final double EPSILON_STEP = 0.01d;
	public static final double SMALL_STEP = 0.05d;
	public static final double HALF_STEP = 0.5d;
	public static final double UNIT_STEP = 1d;

	// Offsets of the neighbor cells that precede a cell in scan order
	private static final List<GridIndex> NEIGHBOR_OFFSETS = new ArrayList<GridIndex>();

	private int maxPoints = 100;

	private double cellSize = 0;

	public double getCellSize() {
		return cellSize;
	}

	private BoundingBox2 bounds = new BoundingBox2();
	private Geometry2 space;

	private Map<String, Cell> cells = new HashMap<String, Cell>();

	private KeyedNode root;
	private int depth;

	public boolean hasRoot() {
		return root != null;
	}

	private Map<Integer, ItemGroup2> groups = new HashMap<Integer, ItemGroup2>();

	@NonNull
	private final Function<BoundingBox2, KeyedNode> nodeFactory;

	private static final String[] lookupStrings;

	static {
		// Decodes the lookup strings chunk by chunk
		String[] strings = new String[19];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		int chunkLength = 20;
		int position = -1;
		int seed = 65;
		boolean secondPart = false;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int j = 0;
			do {
				int key;
				switch (j % 7) {
				case 0:
					key = 98;
					break;
				case 1:
					key = 113;
					break;
				case 2:
					key = 127;
					break;
				case 3:
					key = 66;
					break;
				case 4:
					key = 23;
					break;
				case 5:
					key = 119;
					break;
				default:
					key = 68;
					break;
				}
				chars[j] = (char) (chars[j] ^ (seed ^ key));
				j++;
			} while (j < chars.length);
			strings[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (secondPart)
				break;
			secondPart = true;
			encoded = "";
			encodedLength = "".length();
			chunkLength = 2;
			position = -1;
			seed = 87;
		}
		lookupStrings = strings;

		NEIGHBOR_OFFSETS.add(new GridIndex(-1, -1, -1));
		NEIGHBOR_OFFSETS.add(new GridIndex(-1, -1, 0));
		NEIGHBOR_OFFSETS.add(new GridIndex(-1, -1, 1));
		NEIGHBOR_OFFSETS.add(new GridIndex(-1, 0, -1));
		NEIGHBOR_OFFSETS.add(new GridIndex(-1, 0, 0));
		NEIGHBOR_OFFSETS.add(new GridIndex(-1, 0, 1));
		NEIGHBOR_OFFSETS.add(new GridIndex(-1, 1, -1));
		NEIGHBOR_OFFSETS.add(new GridIndex(-1, 1, 0));
		NEIGHBOR_OFFSETS.add(new GridIndex(-1, 1, 1));
		NEIGHBOR_OFFSETS.add(new GridIndex(0, -1, -1));
		NEIGHBOR_OFFSETS.add(new GridIndex(0, -1, 0));
		NEIGHBOR_OFFSETS.add(new GridIndex(0, -1, 1));
		NEIGHBOR_OFFSETS.add(new GridIndex(0, 0, -1));
	}

	public ItemGroup2 getGroup(int index) {
		return groups.get(index);
	}

	@Override
	public Geometry2 createModel() {
		return space;
	}

	public BoundingBox2 getBounds() {
		return bounds;
	}

	public VoxelGrid(int maxPoints, double cellSize, Geometry2 space) {
		this(maxPoints, cellSize, space, KeyedNode.factory());
	}

	public VoxelGrid(int maxPoints, double cellSize, List<PositionedColor> points, Geometry2 space) {
		this(maxPoints, cellSize, space, KeyedNode.factory());
		addPoints(points);
	}

	// Protected constructor with node factory
	protected VoxelGrid(int maxPoints, double cellSize, Geometry2 space, Function<BoundingBox2, KeyedNode> nodeFactory) {
		this.maxPoints = maxPoints;
		this.cellSize = (float) cellSize;
		this.space = space;
		this.bounds = new BoundingBox2();
		this.nodeFactory = nodeFactory;
	}

	// Creates a new KeyedNode through the factory and registers this grid with it
	@Override
	public KeyedNode createNode(BoundingBox2 bounds) {
		KeyedNode node = nodeFactory.apply(bounds);
		node.register(this);
		return node;
	}

	public void addPoints(List<PositionedColor> points) {

		if (CollectionUtil.isEmpty(points))
			return; // end routine

		for (PositionedColor v : points) {
			insertPoint(v);
		} // for each point

	}

	/** Inserts the items as coloured points at their positions. */
	public void insertAll(List<? extends Item> items) {
		if (CollectionUtil.isEmpty(items))
			return;
		for (Item item : items) {
			SimplePositionedColor p = new SimplePositionedColor();
			p.position.set(item.getX(), item.getY(), item.getZ());
			p.argb = item.getColor();
			insertPoint(p);
		}
	}

	public Cell insertPoint(PositionedColor p) {

		// Point coordinates
		double x = p.getX();
		double y = p.getY();
		double z = p.getZ();

		String cellKey = Cell.key(x, y, z, cellSize);

		// Base corner of the cell
		double[] cellBase = Cell.baseOf(x, y, z, cellSize);

		// Retrieve existing cell at index
		Cell cell = cells.get(cellKey);

		if (cell == null) { // create cell
			cell = Cell.create(maxPoints, cellBase, cellSize);
			cells.put(cell.getKey(), cell);
		} // if cell not found

		cell.addPoint(p); // insert point into cell

		// if there is no bounds set - create bounds
		if (bounds == null)
			bounds = new BoundingBox2();

		// Extend global bounds to include the point
		bounds.extend(x,y,z);

		return cell;

	}

	/**
	 * Fills a planar polygon with points at half the cell size. Returns the number
	 * of points that were inserted.
	 * 
	 * @param loop the vertexes of the polygon, at least 3
	 */
	public int fillSurface(List<?> loop) {

		if (!CollectionUtil.isEmpty(loop) && loop.size() >= 3) {

			BiPredicate<Object, double[]> coords = CollectionUtil.coordinateReader(loop);

			if (coords == null)
				return 0;

			Vector3Ext normal = PathGeometry.computeNormal(loop);

			if (normal == null)
				return 0;

			Point3dExt boundsCenter = PathGeometry.boundsCenter(loop);
			Point3dExt vertexCenter = boundsCenter;

			// local coordinate system of the polygon's plane
			Projector p = new Projector();
			p.setNormal((Axis) normal, false);
			p.setOrigin((Tuple3d) vertexCenter); // origin of the plane

			// the following rasterization algorithm works in two dimensions

			double[] c = new double[3]; // reused for coordinates in 3d object space

			// collect 2d coordinates
			List<Point22> coordinates = new ArrayList<Point22>();
			for (Object v : loop) {
				if (!coords.test(v, c))
					return 0;
				coordinates.add(new Point22(p.toU(c), p.toV(c)));

			} // for each vector

			// the rasterizer applies a resolution and outputs a (potentially sparse)
			// structural map
			double gridStep = 0.5d * cellSize;
			Map<String, Object> map = ShapeCodec.rasterize(coordinates, gridStep);

			if (map == null)
				return 0;

			int count = 0;

			int width = (Integer) map.get(lookupStrings[14]);
			int height = (Integer) map.get(lookupStrings[11]);
			double xi = (Double) map.get(lookupStrings[13]);
			double yi = (Double) map.get(lookupStrings[17]);
			boolean volume[] = (boolean[]) map.get(lookupStrings[3]);

			for (int x = 0; x < width; x++) {

				for (int y = 0; y < height; y++) {

					if (volume[y * width + x]) {

						double fx = xi + x * gridStep;
						double fy = yi + y * gridStep;

						// project 2d coordinates back into original coordinates
						double nx = p.toX(fx, fy, 0);
						double ny = p.toY(fx, fy, 0);
						double nz = p.toZ(fx, fy, 0);

						insertPoint(new BasePoint3D(nx, ny, nz));

						++count;

					} // if point in volume

				} // for each line

			} // for each column

			return count;

		} else
			return 0;
	}

	/**
	 * Fills all faces of the mesh with points. Faces that cannot be filled directly
	 * are converted into a new mesh and filled recursively. Returns the updated
	 * point count.
	 */
	public int collectTriangles(Mesh shape, int vertexCount) {

		Point3dExt[] vertexes = shape.vertices;
		Matrix4dExt transform = shape.getTransform();

		if (transform != null && !transform.equals(ArrayUtil.identity())) {

			int count = shape.vertices.length;
			vertexes = new Point3dExt[count];

			for (int i = 0; i < count; i++) { // for each vertex

				Point3dExt cp = new Point3dExt(shape.vertices[i]);

				transform.transform(cp); // in place

				vertexes[i] = cp;

			} // for each vertex

		} // transform

		int count = vertexCount;

		for (Shape3 item : shape.layers) { // for each layer

			if (!CollectionUtil.isEmpty(item.items)) {

				for (IndexedShape entry : item.items) { // for each shape

					List<Point3dExt> primitive = new ArrayList<Point3dExt>();

					for (int i : entry.vertexIndices) { // for each vertex
						primitive.add(vertexes[i]);
					}

					if (PathGeometry.isPlanar(primitive)) {

						int tmp = fillSurface(primitive);

						count += tmp;

					} // if the face can be filled directly
					else {

						Mesh mesh = Builder.fromPolygon(primitive, null);

						if (mesh != null) {
							count = collectTriangles(mesh, count); // recursively fills the new mesh
						}

					} // else

				} // for each item

			} // if shape has items

		} // for each shape

		return count;

	}

	/**
	 * Takes all cells and their neighbors within a certain range and computes
	 * the sums of the cell's points as well as the neighbors' points.
	 */
	public void updateCellCounts(int cellRadius) {

		for (Map.Entry<String, Cell> vo : cells.entrySet()) {

			Cell source = vo.getValue();

			if (source != null && source.getPointCount() > 0) {

				// point count of the source cell and its neighbors
				int sourceCount = source.getPointCount();

				// number of neighbor cells
				int neighborCount = 0;

				// get all neighbors in that range
				List<Cell> neighbors = neighborsWithin(source, cellRadius);
				if (neighbors != null) {

					neighborCount += neighbors.size();

					for (Cell c : neighbors) { // for each cell
						sourceCount += c.getPointCount();
					} // for each cell

				} // if there are neighbors

				if (source.getAttributes() == null)
					source.setAttributes(new ConfigMap());

				ConfigMap config = source.getAttributes();
				config.put(lookupStrings[1], sourceCount); // points of the cell and its neighbors
				config.put(lookupStrings[16], neighborCount); // number of neighbor cells

			} // if cell has points

		} // for each cell
	}

	/**
	 * Queries the tree for all cells within a box around a world position.
	 *
	 * @param worldX X position in world coordinates
	 * @param worldY Y position in world coordinates
	 * @param worldZ Z position in world coordinates
	 * @param distance Distance in cells
	 * @return A Set of Cell objects within the query range, or null
	 */
	private Set<Cell> queryCells(double worldX, double worldY, double worldZ, int distance) {
		if (!hasRoot())
			return null;

		BoundingBox2 queryBox = new BoundingBox2();

		// half the width of (2 * distance + 1) cells
		double worldDistance = 0.5d * ((2 * distance + 1) * cellSize);
		queryBox.extend(worldX - worldDistance, worldY - worldDistance, worldZ - worldDistance);
		queryBox.extend(worldX + worldDistance, worldY + worldDistance, worldZ + worldDistance);

		return queryBox(queryBox);
	}

	/**
	 * Find all Cell objects within the provided boundingbox
	 */
	private Set<Cell> queryBox(BoundingBox2 box) {
		if (!hasRoot())
			return null;

		if (!BoundingBox2.isValid(box))
			return null;

		// Use a HashSet to collect unique Cell objects found
		Set<Cell> foundCells = new HashSet<Cell>();

		Set<BaseNode2> leafNodes = new HashSet<BaseNode2>();
		Handles criteria = Handles.forBox(box, space);

		CollectVisitor collector = new CollectVisitor(criteria);

		// Collects all leaf nodes that intersect the box
		root.visit(collector, leafNodes);

		// Iterate through the found leaf nodes and extract Cell objects
		for (BaseNode2 leaf : leafNodes) {

			if (!(leaf instanceof KeyedNode))
				continue;

			KeyedNode keyedNode = (KeyedNode) leaf;

			// Get the map containing the cells from the leaf
			Map<String, Cell> cellMap = keyedNode.getEntries();

			if (cellMap != null) {
				for (Map.Entry<String, Cell> entry : cellMap.entrySet()) {
					Cell cell = entry.getValue();
					if (cell != null) {
						foundCells.add(cell);
					}
				}
			}

		}

		return foundCells;
	}

	/**
	 * Returns the direct neighbors of the cell by direction: 0/1 along x, 2/3
	 * along y and 4/5 along z (positive/negative).
	 * 
	 * @param cell
	 * @return
	 */
	public Map<Integer, Cell> neighborsByDirection(Cell cell) {

		List<Cell> neighbors = neighborsWithin(cell, 1);
		if (CollectionUtil.isEmpty(neighbors))
			return null;

		Map<Integer, Cell> result = new HashMap<Integer, Cell>();

		// pivot
		Point3dExt cell0 = cell.getCenter();

		for (Cell c : neighbors) {

			if (c == cell)
				continue;

			Point3dExt cell1 = c.getCenter();

			// full 3dim difference
			double dx = cell1.x - cell0.x;
			double dy = cell1.y - cell0.y;
			double dz = cell1.z - cell0.z;

			boolean neqx = Math.abs(dx) > Tolerances.EPSILON;
			boolean neqy = Math.abs(dy) > Tolerances.EPSILON;
			boolean neqz = Math.abs(dz) > Tolerances.EPSILON;

			int changes = (neqx ? 1 : 0) + (neqy ? 1 : 0) + (neqz ? 1 : 0);
			if (changes != 1)
				continue; // quick check: only allow one direction

			// this is a hard test, with a small deviation...
			if (neqx && (Math.abs(dx) < 1.1 * cellSize))
				result.put((dx > 0 ? 0 : 1), c);

			if (neqy && (Math.abs(dy) < 1.1 * cellSize))
				result.put((dy > 0 ? 2 : 3), c);

			if (neqz && (Math.abs(dz) < 1.1 * cellSize))
				result.put((dz > 0 ? 4 : 5), c);

		} // for each neighbor candidate

		return result;
	}

	/**
	 * Builds a list of all neighbors with points that are within a certain range
	 * of cells.
	 */
	List<Cell> neighborsWithin(Cell source, int cellRadius) {
		if (source == null)
			return null;

		List<Cell> neighbors = null;

		if (!hasRoot()) {

			// we compute from the cells discrete position
			int[] scell = source.getIndices();

			for (int x = -cellRadius; x <= cellRadius; x++) {

				for (int y = -cellRadius; y <= cellRadius; y++) {
					for (int z = -cellRadius; z <= cellRadius; z++) {

						if (x == 0 && y == 0 && z == 0)
							continue; // skip center

						String key = Cell.indexKey(scell[0] + x, scell[1] + y, scell[2] + z);
						Cell other = cells.get(key);

						if (other != null && other.getPointCount() > 0) {

							if (neighbors == null)
								neighbors = new ArrayList<Cell>();

							neighbors.add(other);

						} // if cell has points

					} // for z
				} // for y

			} // for x

		} else {
			// select using the tree

			Point3dExt srcLoc = source.getCenter();
			Set<Cell> cells3d = queryCells(srcLoc.x, srcLoc.y, srcLoc.z, cellRadius);

			if (cells3d != null)

				for (Cell other : cells3d) {
					if (other.getPointCount() <= 0 || other == source)
						continue;
					if (neighbors == null)
						neighbors = new ArrayList<Cell>();
					neighbors.add(other);
				}

		} // if hasroot

		return neighbors;
	} // neighborsWithin

	/**
	 * Builds a list of unvisited neighbors, use the map to remember where we have
	 * been
	 */
	List<Cell> neighborsUnvisited(Cell source, Map<String, Cell> visited) {
		if (source == null)
			return null;

		// we compute from the cells discrete position
		int[] scell = source.getIndices();

		List<Cell> neighbors = null;
		int cellRadius = 2; // default radius

		if (!hasRoot()) {

			for (int x = -cellRadius; x <= cellRadius; x++) {

				for (int y = -cellRadius; y <= cellRadius; y++) {
					for (int z = -cellRadius; z <= cellRadius; z++) {

						if (x == 0 && y == 0 && z == 0)
							continue; // skip center

						String key = Cell.indexKey(scell[0] + x, scell[1] + y, scell[2] + z);
						Cell other = cells.get(key);

						boolean isVisited = visited.get(key) != null; // if not null it "was" visited

						if (other != null && other.getPointCount() > 0 && !isVisited) {
							if (neighbors == null)
								neighbors = new ArrayList<Cell>();
							neighbors.add(other);
							visited.put(key, other); // remember visits
						} // if has neighbor

					} // for z
				} // for y

			} // for x

		} // if not hasroot
		else {
			// select using the tree

			Point3dExt srcLoc = source.getCenter();
			Set<Cell> cells3d = queryCells(srcLoc.x, srcLoc.y, srcLoc.z, cellRadius);

			if (cells3d != null) {
				for (Cell other : cells3d) {
					if (other == source)
						continue; // skip center

					String key = other.getKey();
					boolean isVisited = visited.get(key) != null; // if not null it "was" visited
					if (other.getPointCount() <= 0 || isVisited)
						continue;
					if (neighbors == null)
						neighbors = new ArrayList<Cell>();
					neighbors.add(other);
					visited.put(key, other); // remember visits
				} // for each cell
			} // if not null
		} // if hasroot

		return neighbors;

	} // neighborsUnvisited

	public List<Cell> collectConnected(Cell cell) {
		Walker walker = new Walker( this, cell );
		walker.expand( -1 );
		return walker.getItems();
	}

	public List<Cell> findCells(double x, double y, double z, Geometry2 model, double distance) {
		return cellsNear(x, y, z, distance);
	}
		

	/**
	 * Builds a grid from the cloud and traces from the cell nearest to the start
	 * point.
	 * 
	 * @param voxelSize distance between points / size of each pixel
	 */
	public static List<PositionedColor> contourSurface(@NonNull Point3dExt from, Geometry2 model, int maxpoints,
			double voxelSize, List<PositionedColor> cloud, int destPointId) {

		VoxelGrid grid = new VoxelGrid(maxpoints, voxelSize, cloud, model);

		// in a 3d context, we are searching in all directions
		Cell source = grid.findCellAt(from, 5 * voxelSize);

		if (source == null) {
			Log.Logs.error(lookupStrings[4]);
			return null;
		}

		Walker walker = new Walker(grid, source);

		return walker.collectRange(destPointId, destPointId);

	} // contourSurface()

	public List<Cell> cellsNear(double x, double y, double z, double distance) {

		List<Cell> result = new ArrayList<Cell>();

		int cellRadius = (int) (distance / cellSize);

		if (cellRadius == 0)
			cellRadius = 1; // search at least the direct neighbors

		if (!hasRoot()) {

			int radius = cellRadius;

			for (int i = -radius; i <= radius; i++) {

				for (int j = -radius; j <= radius; j++) {
					for (int k = -radius; k <= radius; k++) {

						double rx = x + i * cellSize;
						double ry = y + j * cellSize;
						double rz = z + k * cellSize;

						String key = Cell.key(rx, ry, rz, cellSize);
						Cell other = cells.get(key);

						if (other == null || other.getPointCount() <= 0)
							continue;

						result.add(other);

					} // for z
				} // for y
			} // for x

		} // if has to scan all
		else {

			Set<Cell> cells3d = queryCells(x, y, z, cellRadius);

			if (cells3d != null)
				for (Cell other : cells3d) {
					if (other.getPointCount() <= 0)
						continue;
					result.add(other);
				} // for each item

		} // if query

		return result;
	}

	public Cell findCellAt(@NonNull Point2 p, double maxDistance) {
		return findNearestCell(p.getX(), p.getY(), p.getZ(), maxDistance);
	}

	public Cell findNearestCell(double x, double y, double z, double maxDistance) {
		double distance = Double.POSITIVE_INFINITY;
		List<Cell> nearest = cellsNear(x, y, z, maxDistance);
		// we search only for a single item, so we keep the closest one
		Cell closest = null;
		for (Cell cell : nearest) {
			
			Point3dExt pos = cell.getCenter();
			double normsq = VectorMath.distance( pos.x , pos.y , pos.z , x,y,z );
			if (normsq < distance) {
				closest = cell;
				distance = normsq;
			}
		} // for each cell candidate / neighbor

		return closest;
	}

	public Cell getCellAt(double x, double y, double z) {
		String key = Cell.key(x, y, z, cellSize);
		return cells.get(key);
	}

	/**
	 * Rebuilds all groups of connected cells.
	 */
	public boolean rebuildGroups() {
		// reset existing groups
		groups = new HashMap<Integer, ItemGroup2>();

		// Map to track set/cell mapping
		Map<Integer, ItemGroup2> groupMap = new HashMap<Integer, ItemGroup2>();

		// Reusable list for group ID accumulation
		List<Integer> touchedGroups = new ArrayList<Integer>();

		// Start group IDs at 1
		int gid = 1;

		// Use bounds to iterate cells
		double[] start = coords(bounds.getMin());

		if (start == null)
			return false;

		int[] startCell = Cell.indicesOf(start[0], start[1], start[2], cellSize);
		int x = startCell[0], y = startCell[1], z = startCell[2];
		double[] end = coords(bounds.getMax());

		if (end == null)
			return false;

		int dx = 1 + (int) ((end[0] - start[0]) / cellSize);
		int dy = 1 + (int) ((end[1] - start[1]) / cellSize);
		int dz = 1 + (int) ((end[2] - start[2]) / cellSize);

		for (int ix = 0; ix < dx; ix++) {
			for (int iy = 0; iy < dy; iy++) {
				for (int iz = 0; iz < dz; iz++) {
					String key = Cell.indexKey(x + ix, y + iy, z + iz);
					Cell cell = cells.get(key);

					if (cell == null || (!cell.isActive()))
						continue; // Skip inactive cells

					// Reset touchedGroups for this iteration
					touchedGroups.clear();

					// Process neighbors
					for (GridIndex neighbourOffset : NEIGHBOR_OFFSETS) {

						String neighborKey = Cell.indexKey(x + ix + neighbourOffset.x, y + iy + neighbourOffset.y,
								z + iz + neighbourOffset.z);

						Cell neighborCell = cells.get(neighborKey);

						if (neighborCell == null || (!neighborCell.isActive()))
							continue;

						int nid = neighborCell.getGroupId();

						if (!touchedGroups.contains(nid)) {
							touchedGroups.add(nid);
						}
					}

					if (!touchedGroups.isEmpty()) {
						int smallestGroupID = touchedGroups.get(0);
						ItemGroup2 smallestGroup = groupMap.get(smallestGroupID);

						// the cell stays without group if the first touched group is gone
						if (smallestGroup != null) {
							// Merge touched groups
							if (touchedGroups.size() > 1) {
								for (int groupID : touchedGroups) {
									if (groupID != smallestGroupID) {
										ItemGroup2 group = groupMap.get(groupID);
										if (group != null) {
											List<Cell> allGroupCells = group.getItems();

											for (Cell c2 : allGroupCells) {
												c2.setGroupId(smallestGroupID);
											}

											smallestGroup.addItems(allGroupCells);

											// Mark group as merged
											groupMap.put(groupID, null);
										}
									}
								}
							}

							// Add current cell to the first touched group
							smallestGroup.addItem(cell);
							cell.setGroupId(smallestGroupID);
						}

					} else {
						// Create new group
						ItemGroup2 smallestGroup = new ItemGroup2(this);
						groupMap.put(gid, smallestGroup);
						smallestGroup.addItem(cell);
						cell.setGroupId(gid);
						gid++;
					}
				}
			}
		}

		// Copy groups to main map
		for (Map.Entry<Integer, ItemGroup2> entry : groupMap.entrySet()) {

			int key = entry.getKey();
			ItemGroup2 group = entry.getValue();

			if (group != null && (!group.getItems().isEmpty()))
				groups.put(key, group);

		} // for each group

		return true;
	}

	public Entity2 buildMesh(Geometry2 model) {
		return Cell.toEntity(this, cells);
	}

	public Mesh buildRenderData(Matrix4dExt transform, double minCount, double maxCount) {

		// option flags, alpha blending is not set
		int opt = 0;

		Mesh shape = new Mesh(null);

		// model shape with layers
		shape.layers = new ArrayList<>();

		BaseAppearance ca;

		Shape3 layerA = new Shape3(lookupStrings[15]);
		shape.layers.add(layerA);

		Shape3 layerB = new Shape3(lookupStrings[6]);
		shape.layers.add(layerB);

		Shape3 layerC = new Shape3(lookupStrings[8]);
		shape.layers.add(layerC);

		shape.appearances = new HashMap<>();

		ca = new BaseAppearance();
		ca.setName(lookupStrings[10]);
		ca.setOptions(false, 1, 2);
		
		if( opt != 0 )
			ca.setAlpha( 0.7f ); // show alpha for counts
			
		ca.setColor(0, 1, 0);
		ca.setEmission(0, 0, 0);
		ca.setSpecular(0.5f, 0.5f, 0.5f);

		shape.appearances.put(lookupStrings[10], ca);

		ca = new BaseAppearance();
		ca.setName(lookupStrings[2]);
		ca.setOptions(false, 1, 2);

		if( opt != 0 )
			ca.setAlpha( 0.7f ); // show alpha for counts

		ca.setColor(0, 0, 1);
		ca.setEmission(0, 0, 0);
		ca.setSpecular(0.5f, 0.5f, 0.5f);

		shape.appearances.put(lookupStrings[2], ca);

		float color1[] = new float[] { 1.0f, 1.0f, 0 };
		float color2[] = new float[] { 1.0f, 0.0f, 0 };
		float increase[] = new float[3];

		for (int i = 0; i < 3; i++) {
			increase[i] = color2[i] - color1[i];
		}

		int segments = 50;
		float[] colorStep = new float[3];
		for (int i = 0; i < 3; i++) {
			colorStep[i] = increase[i] / segments;
		}

		double diff = maxCount - minCount;

		BaseAppearance called = new BaseAppearance();
		called.setName(lookupStrings[18]);
		called.setOptions(false, 1, 2);
		
		if( opt != 0 )
			called.setAlpha( 0.7f ); // show alpha for counts
		
		called.setColor(1, 0, 0);
		called.setEmission(0, 0, 0);
		called.setSpecular(0.5f, 0.5f, 0.5f);

		shape.appearances.put(lookupStrings[18], called);

		List<Point3dExt> positions = new ArrayList<Point3dExt>();

		for (Map.Entry<String, Cell> vo : cells.entrySet()) {

			Cell cell = vo.getValue();

			if (cell == null)
				continue;

			ConfigMap attr = cell.getAttributes();
			if (attr == null)
				continue;

			String count = (String) attr.get(lookupStrings[9]);
			if (count == null)
				continue;

			Shape3 shapeContent = null;
			String typeContent = null;
			
			float[] crs = new float[3];

			switch (count.hashCode()) {

			case -1203123147:
				if (!count.equals(lookupStrings[10]))
					break;

				shapeContent = layerC;
				typeContent = lookupStrings[10];
				break;

			case -575198176:
				if (!count.equals(lookupStrings[2]))
					break;

				shapeContent = layerB;
				typeContent = lookupStrings[2];
				break;

			case -1070514605:
				if (!count.equals(lookupStrings[18]))
					break;

				shapeContent = layerA;

				// scale this to 0..1 in range
				double countOverdensity = attr.containsKey( lookupStrings[5] ) ? (Double) attr.get( lookupStrings[0] ) : -1;

				if( countOverdensity != -1 ) {

					// position relative to the range
					double rel = ( countOverdensity - minCount ) / diff;
					
					if( rel < 0 ) rel = 0;
					if( rel > 1 ) rel = 1;
					
					int col = (int) ( rel * segments );

					if( col >= segments ) col = segments-1;
					
					typeContent = lookupStrings[18] + col;
					
					if( !shape.appearances.containsKey( typeContent ) ) {
						called = new BaseAppearance();
						called.setName( typeContent );
						called.setOptions( false , 1 , 2 );
						called.setAlpha( 0.7f );
						
						for( int i=0 ; i<3 ; i++ ) {
														
							crs[i] = color1[i] + col * colorStep[i];
							
							if( crs[i] < 0f ) crs[i] = 0f;
							if( crs[i] > 1f ) crs[i] = 1f;
							
						} // for each channel
						
						called.setColor( crs[0] , crs[1] , crs[2] );
						called.setEmission( 0, 0, 0);
						called.setSpecular( 0.5f, 0.5f, 0.5f);

						shape.appearances.put( typeContent , called );
					} // if not yet a color
					
				} else
					typeContent= lookupStrings[18];
				
				break;

			} // switch type of cell evaluation

			if (shapeContent == null)
				continue;

			cell.addToLayer(shapeContent, positions, typeContent, false, transform, this);

		}
		
		if (CollectionUtil.isEmpty(positions)) {
			shape.vertices = null;
		} else { 
			// converts into array
			shape.vertices = positions.toArray( new Point3dExt[ positions.size() ] );
		}
		
		if (Diagnostics.current() == null)
			ColorBucket.setSharedBuffer(new int[4]);

		return shape;
	}

	@Override
	public void reset() {
	}

	@Override
	public String describe() { 
		return null;
	}

	@Override
	public boolean isReady() { 
		return false;
	}

	@Override
	public Palette2 createCursor() {
		return null;
	}

	@Override
	public void refine(List<SceneElement> selection, List<SceneElement> lineSet, List<PositionedColor> out, boolean isPlane,
			int cellsPerAxis, Function<? super PositionedColor, PositionedColor> position, int cutoffSpawn) {

		if (CollectionUtil.isEmpty(selection))
			return; // end routine

		Geometry2 model = this.getModel();

		BoundingBox2 bounds = new BoundingBox2();

		for (SceneElement el : selection) {
			
			Entity2 entity = el.asContextView();
			
			if (entity == null)
				continue;

			BoundingBox2 b = entity.getBounds();
			if (!BoundingBox2.isValid(b))
				continue;

			// we add all the corners, transformed into the model
			Point3fExt[] cs = b.getCorners(false);
			for (Point3fExt c1 : cs) {
				Point2 c3 = (Point2) ArrayUtil.toModel(ArrayUtil.transform(c1, entity.getTransform()), model);
				bounds.include(c3);
			} // for each corner

		} // for each source item

		if (!BoundingBox2.isValid(bounds))
			return; 

		if (!hasRoot()) {

			float[] boundsMin = coords(bounds.getMinFloat());
			float[] boundsMax = coords(bounds.getMaxFloat());

			int[] begin = Cell.indicesOf(boundsMin[0], boundsMin[1], boundsMin[2], cellSize);
			int[] end = Cell.indicesOf(boundsMax[0], boundsMax[1], boundsMax[2], cellSize);

			int x = begin[0], y = begin[1], z = begin[2];

			int dx = end[0] - begin[0] + 1;
			int dy = end[1] - begin[1] + 1;
			int dz = end[2] - begin[2] + 1;

			for (int ix = 0; ix < dx; ix++) {
				for (int iy = 0; iy < dy; iy++) {
					for (int iz = 0; iz < dz; iz++) {

						String key = Cell.indexKey(x + ix, y + iy, z + iz);
						Cell cell = cells.get(key);

						if (cell == null || (!cell.isActive()))
							continue; // inactive cell

						List<PositionedColor> list = cell.collectPoints(selection, lineSet, cutoffSpawn,
								this.getModel());

						if (list != null && !list.isEmpty())
							out.addAll(list);

					} // for z
				} // for y
			} // for x

		} else { // use tree

			Set<Cell> inside = queryBox(bounds);

			if (inside != null) {

				for (Cell cell : inside) {
					if (!cell.isActive())
						continue; // inactive cell

					List<PositionedColor> list = cell.collectPoints(selection, lineSet, cutoffSpawn,
							this.getModel());

					if (list != null && !list.isEmpty())
						out.addAll(list);

				} // for cell

			} // if items in cell bounds found

		} // if tree is used

		return;
	}

	
	@Override
	public PositionedColor createFeature(Point3dExt center, Vector3Ext normal, double radius, double height, float threshold, boolean hole, int rgb, int bgRgb, Entity e2,
			boolean propagate, List<SceneElement> selected, Filter selectionFilter, List<SceneElement> copyMode, Predicate<PositionedColor> predicate) {

		return null;
	}

	public void buildTree() {

		// Reset current tree
		root = null;

		if (!BoundingBox2.isValid(bounds))
			return;

		BoundingBox2 bvhbounds = new BoundingBox2();
		Point3dExt middle = this.bounds.getCenter();
		double maxAxis = bounds.getMaxExtent();
		// Size of Cells at the Bottom Level
		double size = cellSize;
		
		// double the size until it covers the bounds, counting the levels
		for ( depth = 0 ; size < maxAxis ; depth++ ) {
			size *= 2d; 
		} // for
		
		// Compute the bounds using mid and size
		double x = middle.x - 0.5d * size,
			y = middle.y - 0.5d * size,
			z = middle.z - 0.5d * size;
		
		bvhbounds.extend(x , y , z );
		bvhbounds.extend(middle.x + 0.5d * size, middle.y + 0.5d * size, middle.z + 0.5d * size );

		// create and register root node
		setRoot(createNode(bvhbounds));
		
		// Add Cells
		for ( Map.Entry<String, Cell> vo : cells.entrySet() ) {

			Cell cell = vo.getValue();
			
			if (cell == null)
				continue;
				
			// Add Cell
			insertIntoTree( cell );
		} // for

		for ( Map.Entry<String, Cell> vo : cells.entrySet() ) {

			Cell cell = vo.getValue();
			
			if (cell == null)
				continue;
				
			cell.setNeighbors( neighborsByDirection( cell ) );
			
		} // for

	}

	public void forEachCell(Consumer<Cell> command) {
		if (command == null)
			return;

		Iterator<Map.Entry<String, Cell>> it = cells.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Cell> vo = it.next();

			Cell cell = vo.getValue();
			if (cell != null)
				command.accept(cell);
		}
	}

	private void insertIntoTree(Cell cell) {
		if (!hasRoot()) return;
		if (!BoundingBox2.isValid(root.getBounds())) return;

		// path of child indexes from the root down to the cell's center
		Point3dExt cellCenter = cell.getCenter();
		List<Integer> path = BaseNode2.pathTo(cellCenter.x, cellCenter.y, cellCenter.z, root.getBounds(), depth);
		if (path == null) return;

		KeyedNode parent = null;
		for (int i = 0; i < path.size(); i++) {

			if (i == 0) {
				parent = root;
				continue; // root is already set
			}

			int element= path.get(i);
			BaseNode2 node = parent.getChild( element );
			
			if (node == null) {
				node = createNode(parent.childBounds(element));
				parent.setChild( (byte) element , node);
			}
			
			parent = (KeyedNode) node;
			if (parent.getLevel() == depth && i != path.size() - 1)
				Log.Logs.debug( lookupStrings[7] );
			
			if (i == path.size() - 1)
				parent.register(cell);
		}
	}

	@Override
	public BaseNode2 getRoot() {
		return root;
	}

	@Override
	public BaseNode2 setRoot(BaseNode2 root) {
		if (this.root != null || !(root instanceof KeyedNode))
			throw new UnsupportedOperationException(lookupStrings[12]);
		this.root = (KeyedNode) root;
		this.root.setParent((BaseNode2) null);
		this.root.setIndex((byte) 0);
		this.root.refresh();
		return this.root;
	}

	@Override
	public void setSpace(Geometry2 space) {
		this.space = space;
	}

	@NonNull
	public Stream<PropertyKey> streamChildren() {
		return Stream.empty();
	}

	public String getName() {
		return null;
	}

	public Object lookupProperty(String key, String... path) {
		return null;
	}

	public Collection<MenuEntry2> queryEntities(MouseTarget target) { 
		return null;
	}
	
	/**
	 * @return the radius of the sphere that encloses one cell.
	 */
	public double getCellRadius(){
		return VectorMath.DIAGONAL_FACTOR * 0.5 * cellSize;
	}
	
	public Point22 computeRange(double x, double y, double z) {		
		double minDistance = Double.POSITIVE_INFINITY;
		double maxDistance = Double.NEGATIVE_INFINITY;
		
		for (Cell cell : cells.values()) {
			double dist2 = VectorMath.distanceSquared( x,y,z , cell.getX(), cell.getY(), cell.getZ() );
			if (dist2 < minDistance) {
				minDistance = dist2;
			}
			if (dist2 > maxDistance) {
				maxDistance = dist2;
			}
		}

		if (minDistance == Double.POSITIVE_INFINITY || maxDistance == Double.NEGATIVE_INFINITY) return null; // No cells found
		// distances to the nearest and farthest cell centers, widened by the cell radius
		return new Point22(Math.max(0, Math.sqrt(minDistance)-getCellRadius()), Math.sqrt(maxDistance)+getCellRadius());
	}

	public double getStep() {
		return getCellSize();
	}


	/** The coordinates of the point as an array, or null without a point. */
	private static double[] coords(Tuple3d p) {
		return p == null ? null : new double[] { p.x, p.y, p.z };
	}

	private static float[] coords(org.jogamp.vecmath.Tuple3f p) {
		return p == null ? null : new float[] { p.x, p.y, p.z };
	}

	/**
	 * Samples of the items within the radius of the origin, one per occupied cell of a grid of divisions cells across
	 * the radius's diameter: the mean position of the cell's items, with the colour of its first item. The samples
	 * come nearest the origin first, at most maxSamples of them (all for maxSamples 0 or less); null when no item
	 * lies within the radius. The items and the origin are given in the space of the material.
	 */
	public static List<LineState> buildSamples(@NonNull Point3dExt origin, Material3 material, int divisions,
			double radius, List<Item> items, int maxSamples) {
		if (items == null || radius <= 0.0) {
			return null;
		}
		double cell = 2.0 * radius / Math.max(divisions, 1);
		Map<GridIndex, double[]> sums = new HashMap<>();
		Map<GridIndex, Integer> colors = new HashMap<>();
		for (Item item : items) {
			double dx = item.getX() - origin.x;
			double dy = item.getY() - origin.y;
			double dz = item.getZ() - origin.z;
			if (dx * dx + dy * dy + dz * dz > radius * radius) {
				continue;
			}
			GridIndex key = new GridIndex((int) Math.floor(dx / cell), (int) Math.floor(dy / cell),
					(int) Math.floor(dz / cell));
			double[] sum = sums.computeIfAbsent(key, k -> new double[4]);
			sum[0] += item.getX();
			sum[1] += item.getY();
			sum[2] += item.getZ();
			sum[3]++;
			colors.putIfAbsent(key, item.getColor());
		}
		if (sums.isEmpty()) {
			return null;
		}
		List<LineState> samples = new ArrayList<>();
		for (Map.Entry<GridIndex, double[]> entry : sums.entrySet()) {
			double[] sum = entry.getValue();
			samples.add(new ColoredVertex(new Point3dExt(sum[0] / sum[3], sum[1] / sum[3], sum[2] / sum[3]),
					colors.get(entry.getKey())));
		}
		samples.sort((a, b) -> Double.compare(a.getPoint().distanceSquared(origin), b.getPoint().distanceSquared(origin)));
		if (maxSamples > 0 && samples.size() > maxSamples) {
			return new ArrayList<>(samples.subList(0, maxSamples));
		}
		return samples;
	}

	/**
	 * The neighbours of the cell (the cells with points around it, one cell away) that are not in the cache yet, in
	 * grid order; each is put in the cache under its key. Null when there are none.
	 */
	public List<Cell> cellsWithinUnique(Cell cell, Map<String, Cell> cache) {
		List<Cell> neighbors = neighborsWithin(cell, 1);
		if (CollectionUtil.isEmpty(neighbors))
			return null;
		List<Cell> found = null;
		for (Cell other : neighbors) {
			if (cache.putIfAbsent(other.getKey(), other) != null)
				continue;
			if (found == null)
				found = new ArrayList<Cell>();
			found.add(other);
		}
		return found;
	}
}
