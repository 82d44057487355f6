package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import geometry.Matrix4dExt;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Loads a plant model file in the text form of its model format: the nested groups (CNTB ... CNTE) become a tree of
 * named nodes, and each primitive (PRIM) of a group becomes a shape effect of its node, placed by the primitive's
 * matrix and, when set, the import transform. {@link #submit} then builds the scene entities of the shapes, in the
 * background, into the rules of their nodes.
 */
public class ProjectProcessor extends AbstractSceneLoader {

    /** Whether a group whose only content is one child group is replaced by that child. */
    public static boolean pullUpOnlyChild = false;
    /** Whether the updaters move the common prefix of the top groups' names to the root. */
    public static boolean debugMode = false;
    /** Whether naming the model wraps its root in a new root node instead of naming the root itself. */
    public static boolean appendMode = false;

    /** Attribute of a group node that holds the group's material index in the file. */
    public static final String MATERIAL_KEY = "material";

    /** Deepest level the per-level counts of {@link #colorIndexes} tell apart; deeper nodes count there too. */
    private static final int MAX_LEVEL = 16;

    // primitive kinds of the format that have a shape here
    private static final int KIND_BOX = 2;
    private static final int KIND_SPHERE = 9;

    /** Number of parameters of each primitive kind (index = kind); the facet group (11) is read apart. */
    private static final int[] PARAMETER_COUNTS = { 0, 7, 3, 4, 3, 2, 2, 9, 2, 1, 2 };
    /**
     * Kind 11 has no entry in PARAMETER_COUNTS, whose indexes run 0 to 10; its length comes from
     * the counts inside the record.
     */
    private static final int KIND_FACET_GROUP = 11;

    /** Nodes of the loaded tree by level: index 0 the whole count, index i the nodes at level i. */
    public int[] colorIndexes = new int[MAX_LEVEL + 1];

    /** Output mode the entities are built for (see {@link AppContext3#DEFAULT_MODE}). */
    public int outputMode = AppContext3.DEFAULT_MODE;

    private final AppContext3 app;
    private final Geometry2 geometry;
    private final boolean axisNeeded;
    private final boolean hasBounds;
    private final boolean boundsOnly;

    @Nullable2
    private ColorPalette listener;

    @NonNull
    private final TreeNode4 tree = new TreeNode4();
    private final Deque<TreeNode4> openGroups = new ArrayDeque<>();
    private int shapeSequence = 0;

    private final AtomicInteger fileCount = new AtomicInteger();
    private final AtomicInteger dirCount = new AtomicInteger();

    /**
     * @param app        application the entities belong to
     * @param geometry   geometry the entities are built in
     * @param axisNeeded whether the entities must carry their axis
     * @param hasBounds  whether the shapes are bounded (filled entities)
     * @param boundsOnly whether only the bounds of the shapes are wanted
     * @param reporter   where messages go (null: the default reporter)
     */
    public ProjectProcessor(AppContext3 app, Geometry2 geometry, boolean axisNeeded, boolean hasBounds,
                            boolean boundsOnly, @Nullable2 ImportResult reporter) {
        super(reporter);
        this.app = app;
        this.geometry = geometry;
        this.axisNeeded = axisNeeded;
        this.hasBounds = hasBounds;
        this.boundsOnly = boundsOnly;
        // The root stays at the bottom of the stack, so primitives outside any group land on the
        // root and a CNTE never closes the root.
        openGroups.push(tree);
    }

    /** The kind of plant component that a name or description names: its first word; NULL for none. */
    public static ComponentType resolve(@Nullable2 String name) {
        // The first match in declaration order wins; NULL is skipped here, so it only comes back
        // as the fallback.
        for (ComponentType type : ComponentType.values()) {
            if (type != ComponentType.NULL && type.matches(name)) {
                return type;
            }
        }
        return ComponentType.NULL;
    }

    /** The root of the loaded tree. */
    @NonNull
    public TreeNode4 getTree() {
        return tree;
    }

    @Override
    public TreeNode4 createContext() {
        return tree;
    }

    public void setListener(@Nullable2 ColorPalette listener) {
        this.listener = listener;
    }

    @Nullable2
    public ColorPalette getListener() {
        return listener;
    }

    /** Sets the transform the shapes are placed by, before their own matrix (model to scene). */
    public void setMatrix(@Nullable2 Matrix4dExt matrix) {
        setOwner(matrix);
    }

    /** Same as {@link #setMatrix}: the document hands its import transform this way. */
    public void setReporter(@Nullable2 Matrix4dExt transform) {
        setMatrix(transform);
    }

    /** Loads the model file. */
    public void setTargetFile(@NonNull File file) throws FileNotFoundException {
        loadFile(file);
    }

    /** Shapes handled by {@link #submit} so far. */
    public int getFileCount() {
        return fileCount.get();
    }

    /** Shapes {@link #submit} could build no entity of. */
    public int getDirCount() {
        return dirCount.get();
    }

    @Override
    public void onLoadStart() {
        // A new load starts from an empty root. The children, shapes and open groups of the last
        // load are dropped, and the root is pushed again as in the constructor.
        tree.removeAllChildren();
        tree.setEffects(null);
        openGroups.clear();
        openGroups.push(tree);
        shapeSequence = 0;
    }

    @Override
    public int parseRecord(StreamTokenizer t, URL url) throws IOException {
        String keyword = t.sval;
        if ("CNTB".equals(keyword)) {
            readVersion(t);
            TreeNode4 group = new TreeNode4();
            group.setName(readLine(t));
            // the group's translation: its primitives carry their own placement
            nextDouble(t);
            nextDouble(t);
            nextDouble(t);
            // The index is read as a number and kept as its integer text, so 3.0 in the file is
            // stored as "3" and a fraction is cut off.
            group.putAttribute(MATERIAL_KEY, String.valueOf((int) nextDouble(t)));
            openGroups.peek().addChild(group);
            // Records up to the matching CNTE go into this group.
            openGroups.push(group);
            return 1;
        }
        if ("CNTE".equals(keyword)) {
            readVersion(t);
            // When only the root is left, an unmatched CNTE is reported with its line number
            // instead of popping the root.
            if (openGroups.size() > 1) {
                TreeNode4 group = openGroups.pop();
                // The group is pulled up on close, when its content is complete.
                if (pullUpOnlyChild) {
                    pullUp(group);
                }
            } else {
                getReporter().warning(keyword + " " + t.lineno());
            }
            return 1;
        }
        if ("PRIM".equals(keyword)) {
            readVersion(t);
            readPrimitive(t);
            return 1;
        }
        // header lines, colours and other records carry nothing the tree needs
        return 0;
    }

    /** Replaces the group by its only child when the group holds nothing else. */
    private static void pullUp(TreeNode4 group) {
        TreeNode4 parent = group.getParent();
        // The root has no parent, so it is never replaced.
        if (parent == null || !group.hasSingleChild() || group.hasEffects()) {
            return;
        }
        TreeNode4 child = group.getChild(0);
        // The index is taken before the group is removed; the child is then moved to that same
        // index.
        int index = parent.getChildren().indexOf(group);
        parent.removeChild(group);
        child.reparentTo(parent);
        // keep the child at the place of the group it replaces
        parent.getChildren().remove(child);
        parent.getChildren().add(index, child);
    }

    private void readPrimitive(StreamTokenizer t) throws IOException {
        // Record layout: the kind, 12 matrix numbers (three rows of four), 6 bounding-box numbers,
        // then the kind's parameters.
        int kind = (int) nextDouble(t);
        double[] m = new double[12];
        for (int i = 0; i < m.length; i++) {
            m[i] = nextDouble(t);
        }
        for (int i = 0; i < 6; i++) {
            nextDouble(t); // bounding box, the entities compute their own
        }
        Shape4 shape;
        if (kind == KIND_FACET_GROUP) {
            skipFacetGroup(t);
            shape = null;
        } else if (kind > 0 && kind < PARAMETER_COUNTS.length) {
            // Parameters are read even for kinds that have no shape, so the next record starts at
            // the right token.
            double[] p = new double[PARAMETER_COUNTS[kind]];
            for (int i = 0; i < p.length; i++) {
                p[i] = nextDouble(t);
            }
            shape = createShape(kind, p);
        } else {
            // Kinds below 1 or above 11 stop the load, since their length is unknown and the rest
            // of the file could not be read.
            throw new IOException(kind + " " + t.lineno());
        }
        // Facet groups and kinds without a shape are logged and counted in dirCount; submit sets
        // that count back to zero.
        if (shape == null) {
            getReporter().logDebug(kind + " " + t.lineno());
            dirCount.incrementAndGet();
            return;
        }
        geometry.Matrix4 transform = shape.getTransform();
        transform.setRow(0, m[0], m[1], m[2], m[3]);
        transform.setRow(1, m[4], m[5], m[6], m[7]);
        transform.setRow(2, m[8], m[9], m[10], m[11]);
        // The file gives only three rows; this bottom row completes an affine matrix.
        transform.setRow(3, 0, 0, 0, 1);
        if (getOwner() != null) {
            // The import transform is folded in here, so each shape carries its full placement.
            transform.mul(getOwner(), transform);
        }
        // Position of the shape in file order across the whole load; onLoadStart restarts it at 0.
        shape.value = shapeSequence++;
        TreeNode4 node = openGroups.peek();
        List<Shape4> effects = node.getEffects();
        // Effects lists are made on first use; a node without shapes keeps null.
        if (effects == null) {
            effects = new ArrayList<>();
            node.setEffects(effects);
        }
        effects.add(shape);
    }

    @Nullable2
    private Shape4 createShape(int kind, double[] p) {
        StringListStore log = getReporter().getSettingsStore();
        switch (kind) {
            case KIND_BOX:
                ZeroVectorItem box = new ZeroVectorItem(log);
                box.vectorX = p[0];
                box.vectorY = p[1];
                box.vectorZ = p[2];
                return box;
            case KIND_SPHERE:
                IcosphereMesh sphere = new IcosphereMesh(log);
                sphere.radius = p[0]; // the format gives the diameter, which the mesh halves
                return sphere;
            default:
                return null;
        }
    }

    /** Reads past a facet group: polygons of contours of vertices, each vertex a position and a normal. */
    private void skipFacetGroup(StreamTokenizer t) throws IOException {
        int polygons = (int) nextDouble(t);
        for (int i = 0; i < polygons; i++) {
            int contours = (int) nextDouble(t);
            for (int j = 0; j < contours; j++) {
                int vertices = (int) nextDouble(t);
                // Six numbers per vertex, position then normal: one contour of 4 vertices takes 24
                // numbers after its count.
                for (int k = 0; k < vertices * 6; k++) {
                    nextDouble(t);
                }
            }
        }
    }

    /**
     * Builds, on the executor, the entities of the shapes of the tree below root into the rules of their nodes,
     * each node's shapes in their order, and counts the nodes by level into {@link #colorIndexes}.
     *
     * @return true once all shapes are handled
     */
    public Future<Boolean> submit(@NonNull TreeNode4 root, @NonNull ExecutorService executor) {
        // The counters are reset on the calling thread before the task runs; colorIndexes is
        // cleared only inside the task.
        fileCount.set(0);
        dirCount.set(0);
        return executor.submit(() -> {
            java.util.Arrays.fill(colorIndexes, 0);
            List<TreeNode4> nodes = root.collectNodes(true);
            int done = 0;
            for (TreeNode4 node : nodes) {
                // The level is the number of ancestor names, capped: a node with 20 ancestors
                // counts in colorIndexes[16]. Level 0 counts only in index 0.
                int level = Math.min(node.getAncestorNames().size(), MAX_LEVEL);
                colorIndexes[0]++;
                if (level > 0) {
                    colorIndexes[level]++;
                }
                if (node.hasEffects()) {
                    // A copy is sorted, so the node's own effects keep file order.
                    List<Shape4> shapes = new ArrayList<>(node.getEffects());
                    shapes.sort(new ValueComparator(this));
                    // Existing rules are kept, and the new entities are appended after them.
                    List<Entity2> entities = node.getRules() != null ? node.getRules() : new ArrayList<>();
                    for (Shape4 shape : shapes) {
                        Entity2 entity = shape.open(axisNeeded, app, geometry, hasBounds, boundsOnly);
                        // Counts every shape tried, whether or not it gives an entity.
                        fileCount.incrementAndGet();
                        if (entity == null) {
                            dirCount.incrementAndGet();
                        } else {
                            entities.add(entity);
                        }
                    }
                    node.setRules(entities);
                }
                // Progress counts nodes, including those without shapes.
                notifyProgress((long) ++done, (long) nodes.size());
            }
            return Boolean.TRUE;
        });
    }

    // reading of values that may stand on the following lines

    private static String nextWord(StreamTokenizer t) throws IOException {
        // End-of-line tokens are skipped. The tokenizer must deliver numbers as words; a number
        // arriving as a number token stops the load.
        while (t.nextToken() == StreamTokenizer.TT_EOL) {
            // values may be spread over lines
        }
        // End of file or any non-word token is an error that carries the line number.
        if (t.ttype != StreamTokenizer.TT_WORD) {
            throw new IOException(String.valueOf(t.lineno()));
        }
        return t.sval;
    }

    private static double nextDouble(StreamTokenizer t) throws IOException {
        String word = nextWord(t);
        try {
            return Double.parseDouble(word);
        } catch (NumberFormatException e) {
            throw new IOException(word + " " + t.lineno(), e);
        }
    }

    /** The two version numbers that follow a record's keyword. */
    private static void readVersion(StreamTokenizer t) throws IOException {
        nextDouble(t);
        nextDouble(t);
    }

    /** The words of the next non-empty line, joined by single spaces. */
    private static String readLine(StreamTokenizer t) throws IOException {
        StringBuilder line = new StringBuilder(nextWord(t));
        // Reading stops at the first non-word token, normally the line end, which is consumed with
        // it.
        while (t.nextToken() == StreamTokenizer.TT_WORD) {
            line.append(' ').append(t.sval);
        }
        return line.toString();
    }
}
