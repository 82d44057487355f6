package unnamed;

import annotations.NonNull;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

@Deprecated
public class ClusterNode extends BaseNode2 {
    public static final int MAX_CAPACITY = 1024;

    protected BoundingBox2 root;

    private OctreeIndex asTyped() {
        return (OctreeIndex) getContainer();
    }

    @Override
    public BoundingBox2 resolveBounds(boolean intersection) {
        if (intersection && BoundingBox2.isValid(root))
            return root;
        return super.getBounds();
    }

    /** Minimum LOD range (nodes at or closer than this get the highest bucket) */
    private static final int MIN_RANGE = 5;

    /** Maximum LOD range (nodes at or farther than this get bucket 0) */
    private static final int MAX_RANGE = 200;


    private static int radiusFor(BoundingBox2 boxIn, int dist, Viewport vw) {
        if (dist >= MAX_RANGE) {
            return 0;
        }

        // Close enough
        if (dist <= MIN_RANGE) {
            return (MAX_CAPACITY - 1);
        }

        double density = 1.0D - ((dist - MIN_RANGE) / (double) (MAX_RANGE - MIN_RANGE));

        return (int) Math.min((density * (MAX_CAPACITY - 1)), MAX_CAPACITY - 1);
    }

    public ClusterNode(BoundingBox2 root) {
        super(root);
    }

    public int collect(Viewport vw, Predicate<SceneNode> filter, Set<Entity2>[] bags, Set<Entity2> entities, int mi, int ne) {
        boolean intersectsThis = vw.exceedsLevel(resolveBounds(true), getMargin(), BaseNode2.minDistance);
        boolean depthOk = getDepth() <= mi;
        if (!intersectsThis && !depthOk) {
            return ne;
        }
        Counter2 count = new Counter2(ne);

        if (elements.size() > 1000)
            Log.Logs.debug(vw.getLabel() + messages[3] + elements.size() + messages[2] + getId() + messages[0] + getBounds());

        forEachElement((child) -> {
            if((filter == null) || (filter.test(child))){
                if (child instanceof Entity2) {
                    Entity2 aesic = (Entity2) child;
                    if (!entities.contains(aesic)) {
                        count.set(collectFrom(aesic, depthOk, vw, bags, entities, count.get()));
                    }
                }
            }
        });

        forEachChild((child) -> {
            if (child instanceof ClusterNode) {
                ClusterNode ofn = (ClusterNode) child;
                count.set(ofn.collect(vw, filter, bags, entities, mi, count.get()));
            }
        });

        return count.get();
    }

    static int collectFrom(Entity2 rh, boolean force, @NonNull Viewport vw, Set<Entity2>[] target, Set<Entity2> out, int faces) {
        boolean paused = AsyncRenderTask.isPaused();

        if (rh == null)
            return faces;

        BoundingBox2 boxIn = rh.getBounds();
        int dist = 0;
        boolean always = force || rh.isPinned() || rh.isSelected();

        if (always) {
            dist = Integer.MAX_VALUE;
        }
        // the distance is measured unless forced; while paused it is measured anyway
        if ((!always || paused) && BoundingBox2.isValid(boxIn)) {
            dist = vw.estimateLevel(boxIn, -1.0);
        }

        if (dist > BaseNode2.minDistance) {
            int r = radiusFor(boxIn, dist, vw);
            Set<Entity2> targetBag = target[r];
            if (targetBag == null) {
                targetBag = new HashSet<>();
                target[r] = targetBag;
            }
            targetBag.add(rh);
            out.add(rh);
            int faceCount = rh.getFaceCount();
            faces += faceCount;
        }

        return (faces);
    }


    @Override
    public void addChild(SceneNode ggn) {
        super.addChild(ggn);
        elements.size();
    }

    private void logError() {
        Log.Logs.error(getId() + messages[1] + elements.size() + messages[4] + getBounds());
    }

    private static final String[] messages;

    // Strings come from two XOR-masked sources; after each chunk follows the length of the next one
    static {
        String[] decoded = new String[5];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        int chunk = 7;
        int key = 24;
        int pos = -1;
        boolean lastSource = false;
        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, pos + chunk).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 29;
                        break;
                    case 1:
                        mask = 70;
                        break;
                    case 2:
                        mask = 85;
                        break;
                    case 3:
                        mask = 29;
                        break;
                    case 4:
                        mask = 19;
                        break;
                    case 5:
                        mask = 61;
                        break;
                    default:
                        mask = 50;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunk) < length) {
                chunk = encoded.charAt(pos);
                continue;
            }
            if (lastSource) {
                break;
            }
            lastSource = true;
            encoded = "";
            length = encoded.length();
            chunk = 42;
            key = 27;
            pos = -1;
        }
        messages = decoded;
    }

    public static Function<BoundingBox2, BaseNode2> factory() {
        return ClusterNode::new;
    }

    /** Empties the cell: its scene nodes leave it (and the cells below it), and the cells below it are dropped. */
    public void clear() {
        forEachChild(child -> {
            if (child instanceof ClusterNode) {
                ((ClusterNode) child).clear();
            }
        });
        forEachElement(element -> element.getPorts().remove(this));
        elements.clear();
        for (byte octant = 0; octant < 8; octant++) {
            setChild(octant, null);
        }
    }

    /**
     * Puts the scene node in the deepest cell whose box holds the node's box, making the cells down to it; cells
     * are not made smaller than the host's cell size. A node without a valid box stays in this cell.
     */
    public void insert(SceneNode node) {
        BoundingBox2 box = node.getBox();
        CellHost host = getHost();
        double cellSize = host != null ? host.getCellSize() : 0.0;
        if (BoundingBox2.isValid(box) && host != null && getBounds().getSize() / 2.0 >= cellSize) {
            for (int octant = 0; octant < 8; octant++) {
                BoundingBox2 octantBox = childBounds(octant);
                if (octantBox.contains(box.getMin()) && octantBox.contains(box.getMax())) {
                    BaseNode2 child = getChild(octant);
                    if (child == null) {
                        child = host.createNode(octantBox);
                        setChild((byte) octant, child);
                    }
                    if (child instanceof ClusterNode) {
                        ((ClusterNode) child).insert(node);
                        return;
                    }
                }
            }
        }
        addChild(node);
        node.getPorts().add(this);
    }

    /**
     * The scene nodes of this cell and the cells below it that the ray of the viewport (from its eye along its
     * direction) meets, nearest first. Cells too small on the screen are skipped unless in precision mode.
     *
     * @param exclude nodes left out; none when null
     * @param filter test the nodes must pass; all pass when null
     * @param pixelScale smallest size in pixels of a cell that is searched
     * @param matrix transform from world to the host's coordinates; none when null
     */
    public List<PickResult2> pick(Viewport vw, Set<SceneNode> exclude, Predicate<SceneNode> filter, int pixelScale,
            geometry.Matrix4 matrix, boolean precisionMode) {
        List<PickResult2> results = new ArrayList<>();
        geometry.Point3dExt eye = vw.getEyePosition();
        geometry.Vector3Ext dir = vw.getDirection();
        if (eye == null || dir == null) {
            return results;
        }
        eye = new geometry.Point3dExt(eye);
        dir = new geometry.Vector3Ext(dir);
        if (matrix != null) {
            matrix.transform(eye);
            matrix.transform(dir);
        }
        collectHits(vw, eye, dir, exclude, filter, pixelScale, precisionMode, results);
        PickResult2.sortByDistance(results, eye);
        return results;
    }

    private void collectHits(Viewport vw, geometry.Point3dExt eye, geometry.Vector3Ext dir, Set<SceneNode> exclude,
            Predicate<SceneNode> filter, int pixelScale, boolean precisionMode, List<PickResult2> results) {
        if (!precisionMode && !vw.exceedsLevel(resolveBounds(true), getMargin(), pixelScale)) {
            return;
        }
        forEachElement(element -> {
            if ((exclude != null && exclude.contains(element)) || (filter != null && !filter.test(element))) {
                return;
            }
            PrimitiveSink hit = element.intersect(eye, dir, Double.MAX_VALUE);
            if (hit != null) {
                PickResult2 result = new PickResult2(hit);
                result.setTarget(element, PickSource.OCTREE_CONTEXT);
                results.add(result);
            }
        });
        forEachChild(child -> {
            if (child instanceof ClusterNode) {
                ((ClusterNode) child).collectHits(vw, eye, dir, exclude, filter, pixelScale, precisionMode, results);
            }
        });
    }
}
