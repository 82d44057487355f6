package unnamed;

import annotations.NonNull;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;

import javafx.util.Pair;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.Group;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;

public class OctreeIndex implements CellHost {
    public static int nodeLimit = 100_000;
    public static final double DEPTH_FACTOR = 2.0;
    public static final int BATCH_SIZE = 1_000;
    public static final double UNIT_SCALE = 1.0;

    private double cellSize = 1.0;
    private ClusterNode root;
    private Geometry2 layer;

    @Override
    public double getCellSize() {
        return cellSize;
    }

    private Map<BaseNode2, Integer> visited = new ConcurrentHashMap<>();
    @NonNull
    private final Function<BoundingBox2, BaseNode2> nodeFactory = ClusterNode.factory();

    /**
     * Construct a new OctreeIndex in given BoundingBox with given cell size.
     * 
     * @param bbox          The BoundingBox.
     * @param cellSize      The cell size.
     * @param layer         The geometry layer.
     */
    public OctreeIndex(BoundingBox2 bbox, double cellSize, Geometry2 layer) {
        this.cellSize = cellSize;
        this.layer = layer;
        BoundingBox2 newBBox = CellHost.alignBounds(bbox, this.cellSize);
        if (newBBox != null) {
            setRoot(createNode(newBBox));
        }
    }

    /**
     * Creates a node for the given BoundingBox and registers it as visited.
     * 
     * @param bbox      The given BoundingBox
     * @return          The new node.
     */
    @Override
    public BaseNode2 createNode(final BoundingBox2 bbox) {
        BaseNode2 newNode = nodeFactory.apply(bbox);

        newNode.setHost(this);
        visited.put(newNode, 0);

        return newNode;
    }

    /**
     * Construct a new OctreeIndex containing given items as children.
     * 
     * @param items     The items.
     * @param cellSize  The size of smallest cell.
     * @param layer     The geometry layer.
     */
    public OctreeIndex(List<SceneNode> items, double cellSize, Geometry2 layer) {
        this.cellSize = cellSize;
        this.layer = layer;
        insertItems(items, true);
    }

    /**
     * Insert the given items, making the root around their boxes when there is none yet.
     *
     * @param items   The items.
     * @param rebuild Whether to rebuild the tree after inserting.
     */
    public void insertItems(List<SceneNode> items, boolean rebuild) {
        if (root == null) {
            BoundingBox2 box = new BoundingBox2();
            for (SceneNode item : items) {
                if (BoundingBox2.isValid(item.getBox())) {
                    box.include(item.getBox());
                }
            }
            BoundingBox2 aligned = BoundingBox2.isValid(box) ? CellHost.alignBounds(box, cellSize) : null;
            setRoot(createNode(aligned != null ? aligned : new BoundingBox2(0, 0, 0, cellSize, cellSize, cellSize)));
        }
        for (SceneNode item : items) {
            root.insert(item);
        }
        if (rebuild) {
            root.rebuild();
        }
    }

    /**
     * Insert one entity; the root grows to hold it when it lies outside (the entities kept so far are put anew).
     *
     * @param entity  The entity.
     * @param rebuild Whether to rebuild the tree after inserting.
     */
    public void insertItem(Entity2 entity, boolean rebuild) {
        BoundingBox2 box = entity.getBox();
        if (root == null || (BoundingBox2.isValid(box)
                && !(root.getBounds().contains(box.getMin()) && root.getBounds().contains(box.getMax())))) {
            List<SceneNode> items = new ArrayList<>();
            if (root != null) {
                root.forEachNode(node -> node.forEachElement(items::add));
                root.clear();
                root = null;
            }
            items.add(entity);
            insertItems(items, rebuild);
            return;
        }
        root.insert(entity);
        if (rebuild) {
            root.rebuild();
        }
    }

    /**
     * Clear the root and insert all given entities.
     * 
     * @param entities The entities to insert.
     */
    public void insertAll(Collection<Entity2> entities) {
        boolean isPaused = AsyncRenderTask.isPaused();
        synchronized (this) {
            root.clear();

            Iterator iterator = entities.iterator();
            boolean checkNext = !isPaused;
            while (true) {
                if (checkNext && !iterator.hasNext()) {
                    return;
                }
                OctreeIndex.this.insertItem((Entity2) iterator.next(), true);
                checkNext = true;
            }
        }
    }

    /**
     * Collect entities nearby.
     * 
     * @param appContext
     *            App context.
     * @return the nearby Entities, or null if there is no root or view.
     */
    public Pair<Set<Entity2>, Set<Entity2>[]> collectNearby(AppContext appContext) {
        boolean isRunning = AsyncRenderTask.isRunning();
        if (root == null || appContext == null || appContext.getContext() == null) {
            return null;
        }
        Viewport transformedViewport = appContext.getContext().computeViewport(layer);
        HashSet[] buckets = new HashSet[1024];
        HashSet<Entity2> nearbyItems = new HashSet<Entity2>();
        int count = 0;
        int targetLevel = findLevelWithinBudget(OctreeIndex.nodeLimit);
        List<Entity2> candidates = new ArrayList<Entity2>();
        Entity2 selected = SelectionManager.getCurrentSelectedItem();
        selection:
        {
            if (selected != null && selected.getGeometry() == layer) {
                FileNode fileNode = selected.getFileNode();
                if (fileNode instanceof FileNode) {
                    fileNode.forEachEntity(entity -> {
                        if (entity.isVisibleIn(appContext)) {
                            candidates.add(entity);
                        }
                    });
                    if (isRunning) break selection;
                }
                if (selected.isVisibleIn(appContext)) {
                    candidates.add(selected);
                }
            }
        }
        if (!CollectionUtil.isEmpty(candidates)) {
            Iterator<Entity2> iterator = candidates.iterator();
            boolean checkNext = isRunning;
            while (true) {
                if (checkNext && !iterator.hasNext()) {
                    break;
                }
                count = ClusterNode.collectFrom(iterator.next(), true, transformedViewport, buckets, nearbyItems, count);
                checkNext = true;
            }
        }
        Pair<Set<Entity2>, Set<Entity2>[]> pair = collectNodes(transformedViewport, new ItemFilter(this, appContext), targetLevel, buckets, nearbyItems);
        return pair;
    }

    /**
     * Collect all BaseNode reached by given Viewport and Predicate.
     * 
     * @param viewport
     *            The given Viewport.
     * @param filter
     *            The Predicate.
     * @param targetLvl
     *            The target level.
     * @param buckets
     *            Desired buckets.
     * @param nearbyItems
     *            Desired nearby items.
     * @return the nearby items together with the buckets.
     */
    @SuppressWarnings("unchecked")
    public Pair<Set<Entity2>, Set<Entity2>[]> collectNodes(Viewport viewport, Predicate<SceneNode> filter, int targetLvl, @NonNull Set<Entity2>[] buckets, @NonNull Set<Entity2> nearbyItems) {
        root.collect(viewport, filter, buckets, nearbyItems, targetLvl, 0);
        Pair pair = new Pair(nearbyItems, buckets);
        return pair;
    }

    /**
     * Find the last level at which the number of items counted so far doesn't exceed given limit.
     * 
     * @param limit
     *            The limit.
     * @return the level.
     */
    public int findLevelWithinBudget(int limit) {
        boolean isRunning = AsyncRenderTask.isRunning();
        if (root == null) {
            return Integer.MAX_VALUE;
        }

        BoolFlag found = new BoolFlag(false);
        List<BaseNode2> level = new ArrayList();
        level.add(root);
        int lvl = Integer.MIN_VALUE;
        Counter2 estimated = new Counter2(0);
        boolean checkFound = isRunning;
        while (true) {
            if (checkFound && found.isSet()) {
                return lvl;
            }
            if (CollectionUtil.isEmpty(level)) {
                found.set(true);
                if (isRunning) return lvl;
            }
            int nextLvl = level.get(0).getLevel();
            Counter2 lvlCount = new Counter2(0);
            Iterator iterator = level.iterator();
            boolean checkNext = isRunning;
            while (true) {
                if (checkNext && !iterator.hasNext()) {
                    break;
                }
                BaseNode2 node = (BaseNode2) iterator.next();
                checkNext = true;
                if (found.isSet() && isRunning) {
                    continue;
                }
                node.forEachItem(child -> {
                    if (!found.isSet() && child instanceof Entity2) {
                        lvlCount.add(((Entity2) child).getFaceCount());
                        if (estimated.get() + lvlCount.get() > limit) {
                            found.set(true);
                        }
                    }
                });
            }
            if (found.isSet() && isRunning) {
                return lvl;
            }
            estimated.add(lvlCount.get());
            lvl = nextLvl;
            ArrayList newLevel = new ArrayList();
            Iterator nodes = level.iterator();
            checkNext = isRunning;
            while (true) {
                if (checkNext && !nodes.hasNext()) {
                    break;
                }
                ((BaseNode2) nodes.next()).forEachChild(c -> {
                    if (c != null) {
                        newLevel.add(c);
                    }
                });
                checkNext = true;
            }
            level = newLevel;
            checkFound = true;
        }
    }

    /**
     * Query items at the given screen position using given filter.
     * 
     * @param x
     *            The x coordinate.
     * @param y
     *            The y coordinate.
     * @param appContext
     *            The context.
     * @param viewport
     *            The viewport.
     * @param filter
     *            The filter.
     * @param maxSidePick
     *            Max side pick.
     * @param pixelScale
     *            The pixel scale.
     * @param matrix
     *            The matrix passed on to the pick.
     * @param bPrecisionMode
     *            Whether to work in precision mode.
     * @return the pick results.
     */
    public List<PickResult2> queryFiltered(int x, int y, AppContext appContext, Viewport viewport, Predicate<SceneNode> filter, double maxSidePick, int pixelScale, geometry.Matrix4 matrix, boolean bPrecisionMode) {
        Viewport intersected = viewport.createSubViewport(x, y, layer, maxSidePick);
        List<PickResult2> res = root.pick(intersected, null, filter, pixelScale, matrix, bPrecisionMode);
        return res;
    }

    private static final List<Geometry> wireGeometry = Builder.buildGeometry(1.0, Color.WHITE);

    private static final List<Geometry> highlightGeometry = Builder.buildGeometry(1.0, Color.RED);

    /**
     * Render debug shape of visited nodes in octree.
     * 
     * @param debugGroup
     *            The group to add debug shapes to.
     */
    public void renderDebug(Group debugGroup) {
        boolean isPaused = AsyncRenderTask.isPaused();
        Iterator<Map.Entry<BaseNode2, Integer>> iterator = visited.entrySet().iterator();
        boolean checkNext = !isPaused;
        while (true) {
            if (checkNext && !iterator.hasNext()) {
                return;
            }
            checkNext = true;
            BaseNode2 node = iterator.next().getKey();
            BoundingBox2 nodeBBox = node.getBounds();
            if ((BoundingBox2.isValid(nodeBBox) || isPaused) && (node.isEnabled() || isPaused)) {
                Appearance app = new Appearance();
                Shape3D shape = new Shape3D();
                Builder.addGeometry(shape, highlightGeometry);
                shape.setAppearance(app);

                Transform3D transform = new Transform3D();
                transform.setTranslation(new geometry.Shape2(nodeBBox.getOrigin()));
                transform.setScale(new geometry.Shape2(nodeBBox.getWidth(), nodeBBox.getHeight(), nodeBBox.getDepth()));

                TransformGroup transGroup = new TransformGroup();
                transGroup.setTransform(transform);
                transGroup.addChild(shape);

                BranchGroup branchGroup = new BranchGroup();
                branchGroup.setCapability(BranchGroup.ALLOW_DETACH);
                branchGroup.addChild(transGroup);

                debugGroup.addChild(branchGroup);
            }
        }
    }

    @Override
    public BaseNode2 getRoot() {
        return root;
    }

    /** The cells whose box holds the point, from the root down; none when the point lies outside the root's box. */
    public List<BaseNode2> cellsAt(double x, double y, double z) {
        List<BaseNode2> cells = new ArrayList<>();
        java.util.Deque<BaseNode2> pending = new java.util.ArrayDeque<>();
        if (getRoot() != null) {
            pending.add(getRoot());
        }
        while (!pending.isEmpty()) {
            BaseNode2 cell = pending.poll();
            BoundingBox2 box = cell.getBounds();
            if (box != null && box.contains(x, y, z)) {
                cells.add(cell);
                cell.forEachChild(pending::add);
            }
        }
        return cells;
    }

    @Override
    public BaseNode2 setRoot(BaseNode2 node) {
        if (!(node instanceof ClusterNode)) {
            return null;
        }
        root = (ClusterNode) node;
        root.setParent((BaseNode2) null);
        root.setDepth((byte) 0);
        root.rebuild();
        return root;
    }

    @Override
    public Geometry2 getLayer() {
        return layer;
    }

    @Override
    public void setLayer(Geometry2 geom) {
        layer = geom;
    }
}
