package unnamed;

import geometry.Point3dExt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A cubic cell of a voxel grid: its centre and size, the points it holds, its owner group and index, its group id
 * and attributes, and its neighbours by direction. Cells are keyed by the integer indices of their position in
 * the grid ({@link #key}, {@link #indexKey}).
 */
public interface Cell {

    void setSize(double size);

    /** x of the cell's centre. */
    float getX();

    float getY();

    float getZ();

    /** Length of the cell's edge. */
    float getSize();

    /** Adds a point to the cell (a cell that holds one point keeps its first). */
    void setPoint(PositionedColor point);

    /** The points the cell holds; null or empty for none. */
    List<PositionedColor> getPoints();

    boolean hasPoint();

    void setIndex(int index);

    int getIndex();

    ItemGroup2 getOwner();

    void setOwner(ItemGroup2 owner);

    void setUserData(Object userData);

    Object getUserData();

    Map<Integer, Cell> getChildren();

    void setChildren(Map<Integer, Cell> cells);

    /** Id of the group of connected cells the cell belongs to; 0 for none. */
    int getGroupId();

    void setGroupId(int groupId);

    ConfigMap getAttributes();

    void setAttributes(ConfigMap attributes);

    /** Sets the neighbouring cells by direction index. */
    void setNeighbors(Map<Integer, Cell> neighbors);

    Map<Integer, Cell> getNeighbors();

    default void addPoint(PositionedColor point) {
        setPoint(point);
    }

    default int getPointCount() {
        List<PositionedColor> points = getPoints();
        return points == null ? 0 : points.size();
    }

    default int getEntryCount() {
        return getPointCount();
    }

    /** The points' colours: the points themselves, never null. */
    default List<PositionedColor> getColors() {
        List<PositionedColor> points = getPoints();
        return points == null ? Collections.emptyList() : points;
    }

    /** A cell takes part in searches while it holds a point. */
    default boolean isActive() {
        return hasPoint();
    }

    default Point3dExt getCenter() {
        return new Point3dExt(getX(), getY(), getZ());
    }

    /** The grid indices of the cell. */
    default int[] getIndices() {
        return indicesOf(getX(), getY(), getZ(), getSize());
    }

    /** The key of the cell in its grid. */
    default String getKey() {
        return key(getX(), getY(), getZ(), getSize());
    }

    default String getName() {
        return getKey();
    }

    /** Data a task attached to the cell. */
    default Object getData() {
        return getUserData();
    }

    /** Integer indices of the cell of edge {@code size} that holds (x, y, z). */
    static int[] indicesOf(double x, double y, double z, double size) {
        // floor rather than a cast, so negative coordinates go to the lower cell. x = -0.5 with
        // size 1 gives index -1, not 0.
        return new int[] {(int) Math.floor(x / size), (int) Math.floor(y / size), (int) Math.floor(z / size)};
    }

    /** The key of the cell of indices (i, j, k). */
    static String indexKey(int i, int j, int k) {
        // The separators keep keys apart: (1, 23, 4) is "1_23_4" and (12, 3, 4) is "12_3_4".
        return i + "_" + j + "_" + k;
    }

    /** The key of the cell of edge {@code size} that holds (x, y, z). */
    static String key(double x, double y, double z, double size) {
        int[] ijk = indicesOf(x, y, z, size);
        return indexKey(ijk[0], ijk[1], ijk[2]);
    }

    /** The lowest corner of the cell of edge {@code size} that holds (x, y, z). */
    static double[] baseOf(double x, double y, double z, double size) {
        int[] ijk = indicesOf(x, y, z, size);
        // x = 2.7 with size 1 gives a base of 2.0.
        return new double[] {ijk[0] * size, ijk[1] * size, ijk[2] * size};
    }

    /** A cell at {@code base} of edge {@code size} holding one point, or up to {@code maxPoints} points. */
    static Cell create(int maxPoints, double[] base, double size) {
        // A maxPoints of 1, 0 or less gives a single-point cell.
        return maxPoints <= 1 ? new SingleEntryNode(base, (float) size) : new Points(base, size, maxPoints);
    }

    /**
     * A mesh of the cells as cubes: 8 corners and 6 quads per cell, in one layer named after the grid's class.
     * Cells that are null are skipped.
     */
    static Mesh buildMesh(VoxelGrid grid, List<Cell> cells) {
        Mesh mesh = new Mesh(null);
        Shape3 layer = new Shape3(grid != null ? grid.getClass().getSimpleName() : "cells");
        layer.items = new ArrayList<>();
        List<Point3dExt> corners = new ArrayList<>();
        // Corners 0-3 run anticlockwise round the bottom (z - h) seen from +z, and 4-7 lie above
        // them. Each face lists its corners anticlockwise seen from outside, so the normals point
        // out.
        int[][] faces = {{0, 3, 2, 1}, {4, 5, 6, 7}, {0, 1, 5, 4}, {2, 3, 7, 6}, {1, 2, 6, 5}, {0, 4, 7, 3}};
        if (cells != null) {
            for (Cell cell : cells) {
                if (cell == null) {
                    continue;
                }
                double h = cell.getSize() / 2.0;
                // The index of this cell's first corner in the shared list, so each cell's quads
                // point to its own corners.
                int base = corners.size();
                for (int i = 0; i < 8; i++) {
                    // x is -h for corners 0 and 3 and +h for 1 and 2, which orders the four round
                    // the face instead of in a zigzag.
                    double dx = (i & 1) == ((i >> 1) & 1) ? -h : h;
                    double dy = (i & 2) == 0 ? -h : h;
                    double dz = (i & 4) == 0 ? -h : h;
                    corners.add(new Point3dExt(cell.getX() + dx, cell.getY() + dy, cell.getZ() + dz));
                }
                for (int[] face : faces) {
                    IndexedShape quad = new IndexedShape();
                    for (int index : face) {
                        quad.addVertexIndex(base + index);
                    }
                    layer.addItem(quad);
                }
            }
        }
        mesh.layers.add(layer);
        // The vertex array is set only after every cell has added its corners.
        mesh.vertices = corners.toArray(new Point3dExt[0]);
        mesh.finish();
        return mesh;
    }

    /** The entity of the document made of the grid's cells as cubes (see {@link #buildMesh(VoxelGrid, List)}). */
    static Entity2 toEntity(VoxelGrid grid, Map<String, Cell> cells) {
        // The cubes follow the iteration order of the map.
        Mesh mesh = buildMesh(grid, cells == null ? null : new ArrayList<>(cells.values()));
        return new MeshEntity(grid != null ? grid.getModel() : null, mesh);
    }

    /**
     * Adds the cell as a cube to the layer: its 8 corners (moved by the transform when there is one) go to the end
     * of the positions, its 6 quads to the layer, named after the material key. Reversed, the quads face inwards.
     */
    default void addToLayer(Shape3 layer, List<Point3dExt> positions, String material, boolean reversed,
            geometry.Matrix4dExt transform, VoxelGrid grid) {
        int[][] faces = {{0, 3, 2, 1}, {4, 5, 6, 7}, {0, 1, 5, 4}, {2, 3, 7, 6}, {1, 2, 6, 5}, {0, 4, 7, 3}};
        double h = getSize() / 2.0;
        // Taken before adding, so the quad indices point into the caller's shared list.
        int base = positions.size();
        for (int i = 0; i < 8; i++) {
            double dx = (i & 1) == ((i >> 1) & 1) ? -h : h;
            double dy = (i & 2) == 0 ? -h : h;
            double dz = (i & 4) == 0 ? -h : h;
            Point3dExt corner = new Point3dExt(getX() + dx, getY() + dy, getZ() + dz);
            if (transform != null) {
                // Only the corner positions are moved. The cube is built at the untransformed
                // centre and size.
                transform.transform(corner);
            }
            positions.add(corner);
        }
        // A new layer may have no item list yet.
        if (layer.items == null) {
            layer.items = new ArrayList<>();
        }
        for (int[] face : faces) {
            IndexedShape quad = new IndexedShape();
            for (int k = 0; k < face.length; k++) {
                // Reading a face backwards flips its winding: {0, 3, 2, 1} becomes {1, 2, 3, 0},
                // facing in.
                quad.addVertexIndex(base + face[reversed ? face.length - 1 - k : k]);
            }
            quad.name = material;
            layer.addItem(quad);
        }
    }

    /**
     * Adds the cell as a cube to the face group, as {@link #addToLayer} adds it to a layer: its 8 corners go to the
     * end of the positions, its 6 quads to the group, named after the material key.
     */
    default void collect(Ids group, List<Point3dExt> positions, String material, boolean reversed,
            geometry.Matrix4dExt transform, VoxelGrid grid) {
        // A temporary layer that lets addToLayer be reused. The corners still go to the caller's
        // positions, and each quad's material name goes to the group.
        Shape3 layer = new Shape3(group.getName());
        addToLayer(layer, positions, material, reversed, transform, grid);
        for (IndexedShape quad : layer.items) {
            group.addFace(new IndexLists(quad.vertexIndices, null, null, quad.name));
        }
    }

    /**
     * The cell's points that lie inside the box of one of the selection's elements and inside the box of none of the
     * line set's elements, the boxes taken in the model's coordinates; at most cutoff points (all for cutoff 0 or
     * less).
     */
    default List<PositionedColor> collectPoints(List<SceneElement> selection, List<SceneElement> lineSet, int cutoff,
            Geometry2 model) {
        List<PositionedColor> result = new ArrayList<>();
        List<PositionedColor> points = getPoints();
        if (points == null || selection == null) {
            return result;
        }
        List<BoundingBox2> inside = new ArrayList<>();
        for (SceneElement element : selection) {
            BoundingBox2 box = modelBox(element, model);
            if (box != null) {
                inside.add(box);
            }
        }
        List<BoundingBox2> outside = new ArrayList<>();
        if (lineSet != null) {
            for (SceneElement element : lineSet) {
                BoundingBox2 box = modelBox(element, model);
                if (box != null) {
                    outside.add(box);
                }
            }
        }
        for (PositionedColor p : points) {
            // Checked before each point, so the result never exceeds a positive cutoff.
            if (cutoff > 0 && result.size() >= cutoff) {
                break;
            }
            // With no usable selection box, no point passes. An exclusion box wins over an
            // inclusion box.
            boolean in = inside.stream().anyMatch(b -> b.contains(p.getX(), p.getY(), p.getZ()));
            boolean out = outside.stream().anyMatch(b -> b.contains(p.getX(), p.getY(), p.getZ()));
            if (in && !out) {
                result.add(p);
            }
        }
        return result;
    }

    /** The box of the element's entity, moved by the entity's transform, in the model's coordinates; null if none. */
    private static BoundingBox2 modelBox(SceneElement element, Geometry2 model) {
        Entity2 entity = element == null ? null : element.asContextView();
        BoundingBox2 bounds = entity == null ? null : entity.getBounds();
        // An element without a valid box adds no box, so it neither selects nor excludes points.
        if (!BoundingBox2.isValid(bounds)) {
            return null;
        }
        BoundingBox2 box = new BoundingBox2();
        // Every corner is transformed and boxed again, so a rotated entity gets an axis-aligned
        // box that encloses it, which may be larger than the entity.
        for (geometry.Point3fExt corner : bounds.getCorners(false)) {
            Point3dExt p = ArrayUtil.toModel(ArrayUtil.transform(corner, entity.getTransform()), model);
            box.include(p.x, p.y, p.z);
        }
        return box;
    }

    /** A cell that holds up to a given number of points. */
    final class Points implements Cell {

        private final float[] center = new float[3];
        private final int capacity;
        private final List<PositionedColor> points = new ArrayList<>();
        private float size;
        private ItemGroup2 owner;
        /**
         * -1 until an owner gives the cell an index.
         */
        private int index = -1;
        private Object userData;
        private Map<Integer, Cell> children;
        private int groupId;
        private ConfigMap attributes;
        private Map<Integer, Cell> neighbors;

        public Points(double[] base, double size, int capacity) {
            setSize(size);
            this.capacity = capacity;
            // The centre lies half an edge above the base on each axis.
            center[0] = (float) (base[0] + 0.5 * size);
            center[1] = (float) (base[1] + 0.5 * size);
            center[2] = (float) (base[2] + 0.5 * size);
        }

        @Override
        public void setSize(double size) {
            this.size = (float) size;
        }

        @Override
        public float getX() {
            return center[0];
        }

        @Override
        public float getY() {
            return center[1];
        }

        @Override
        public float getZ() {
            return center[2];
        }

        @Override
        public float getSize() {
            return size;
        }

        /** Keeps a copy of the point while the cell has room. */
        @Override
        public void setPoint(PositionedColor point) {
            // Points beyond the capacity are dropped without notice. What is stored is a new
            // BasePoint3D made from the point, not the caller's object.
            if (points.size() < capacity) {
                points.add(new BasePoint3D(point));
            }
        }

        @Override
        public List<PositionedColor> getPoints() {
            return points;
        }

        @Override
        public boolean hasPoint() {
            return !points.isEmpty();
        }

        @Override
        public void setIndex(int index) {
            this.index = index;
        }

        @Override
        public int getIndex() {
            return index;
        }

        @Override
        public ItemGroup2 getOwner() {
            return owner;
        }

        @Override
        public void setOwner(ItemGroup2 owner) {
            this.owner = owner;
        }

        @Override
        public void setUserData(Object userData) {
            this.userData = userData;
        }

        @Override
        public Object getUserData() {
            return userData;
        }

        @Override
        public Map<Integer, Cell> getChildren() {
            return children;
        }

        @Override
        public void setChildren(Map<Integer, Cell> cells) {
            this.children = cells;
        }

        @Override
        public int getGroupId() {
            return groupId;
        }

        @Override
        public void setGroupId(int groupId) {
            this.groupId = groupId;
        }

        @Override
        public ConfigMap getAttributes() {
            return attributes;
        }

        @Override
        public void setAttributes(ConfigMap attributes) {
            this.attributes = attributes;
        }

        @Override
        public void setNeighbors(Map<Integer, Cell> neighbors) {
            this.neighbors = neighbors;
        }

        @Override
        public Map<Integer, Cell> getNeighbors() {
            return neighbors;
        }
    }
}
