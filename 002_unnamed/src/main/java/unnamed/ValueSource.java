package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import geometry.Matrix4dExt;
import geometry.Point3dExt;
import geometry.Transform;

import java.awt.Color;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Loads a plant model file in the text form of its model format into a tree of scene nodes. The records are read by a
 * {@link ProjectProcessor}; its groups become the nodes and each of its primitives a mesh item of its node (a box a
 * beam, a sphere a spheroid), placed by the primitive's matrix and the import transform. {@link #start} then builds
 * the meshes in the background and counts the nodes by level into {@link #matchIndices}.
 */
public class ValueSource extends AbstractSceneLoader {

    /** Whether a group whose only content is one child group is replaced by that child. */
    public static boolean pullUpOnlyChild = false;
    /** Whether the importer moves the common prefix of the top groups' names to the root. */
    public static boolean stripCommonPrefix = false;

    /** Deepest level the per-level counts of {@link #matchIndices} tell apart; deeper nodes count there too. */
    private static final int MAX_LEVEL = 16;

    /** Nodes of the loaded tree by level: index 0 the whole count, index i the nodes at level i. */
    public int[] matchIndices = new int[MAX_LEVEL + 1];

    /** Context the mesh items are made in. */
    public AppContext2 appContext;

    @Nullable2
    private final Material3 material;
    /**
     * Read by start: without it the meshes are only counted, never refreshed.
     */
    private final boolean hasBounds;

    /** Reads the records of the file. */
    @NonNull
    private final ProjectProcessor parser;

    @Nullable2
    private ColorScheme colorScheme;

    /** The tree made of the parser's tree; null until asked for after a load. */
    @Nullable2
    private SceneNode2 rootNode;

    /**
     * Both counters are reseeded each time the tree is built.
     */
    private final AtomicInteger matchedCount = new AtomicInteger();
    private final AtomicInteger unmatchedCount = new AtomicInteger();

    /**
     * @param appContext context the mesh items are made in
     * @param material   material of the mesh items
     * @param axisNeeded whether the items must carry their axis
     * @param hasBounds  whether the items are built (bounded) as soon as they are started
     * @param boundsOnly whether only the bounds of the shapes are wanted
     * @param reporter   where messages go (null: the default one)
     */
    public ValueSource(AppContext2 appContext, @Nullable2 Material3 material, boolean axisNeeded, boolean hasBounds,
                       boolean boundsOnly, @Nullable2 DataSource2 reporter) {
        super(reporter);
        this.appContext = appContext;
        this.material = material;
        this.hasBounds = hasBounds;
        // The build flags go to the parser once. Changing them means making a new loader.
        this.parser = new ProjectProcessor(null, null, axisNeeded, hasBounds, boundsOnly, null);
    }

    /** Colours the mesh items by the material index of their group. */
    public void setColorScheme(@Nullable2 ColorScheme colorScheme) {
        this.colorScheme = colorScheme;
    }

    /** Sets the transform the shapes are placed by, before their own matrix (model to scene). */
    public void setTransform(@Nullable2 Matrix4dExt transform) {
        parser.setMatrix(transform);
    }

    /** Same as {@link #setTransform}: the document hands its import transform this way. */
    public void setListener(@Nullable2 Matrix4dExt transform) {
        setTransform(transform);
    }

    public int getMatchedCount() {
        return matchedCount.get();
    }

    public int getUnmatchedCount() {
        return unmatchedCount.get();
    }

    @Override
    public void onLoadStart() {
        rootNode = null;
        // Copied into a static of the parser, so the value at load start applies to every parser
        // in the process.
        ProjectProcessor.pullUpOnlyChild = pullUpOnlyChild;
        parser.onLoadStart();
    }

    @Override
    public int parseRecord(StreamTokenizer t, URL url) throws IOException {
        return parser.parseRecord(t, url);
    }

    @Override
    public Object createContext() {
        return getRootNode();
    }

    /** The root of the loaded tree, its nodes holding the mesh items of their primitives; null before a load. */
    @Nullable2
    public SceneNode2 getRootNode() {
        // Built once, lazily, and only after a finished load. onLoadStart clears it, so the next
        // load rebuilds it.
        if (rootNode == null && loaded) {
            // Both counts start at the parser's dir count. convert then adds every primitive to
            // the first, and each primitive without a mesh to the second.
            matchedCount.set(parser.getDirCount());
            unmatchedCount.set(parser.getDirCount());
            rootNode = convert(parser.getTree(), -1);
        }
        return rootNode;
    }

    private SceneNode2 convert(TreeNode4 group, int materialIndex) {
        SceneNode2 node = new SceneNode2();
        node.setName(group.getName());
        // An empty attribute keeps the index inherited from the parent. The root starts at -1,
        // meaning no colour.
        String index = group.getAttribute(ProjectProcessor.MATERIAL_KEY);
        if (!index.isEmpty()) {
            // Text that is not a whole number throws NumberFormatException and aborts the build.
            materialIndex = Integer.parseInt(index);
        }
        if (group.hasEffects()) {
            // One colour for all meshes of the group, and only with a scheme and an index of 0 or
            // more.
            Color color = colorScheme != null && materialIndex >= 0 ? colorScheme.getColor(materialIndex) : null;
            List<Item5> meshes = new ArrayList<>();
            for (Shape4 shape : group.getEffects()) {
                matchedCount.incrementAndGet();
                Item5 mesh = createMesh(shape);
                // A shape without a mesh is still counted in both counts, then left out of the
                // node.
                if (mesh == null) {
                    unmatchedCount.incrementAndGet();
                    continue;
                }
                if (color != null) {
                    mesh.setColor(color, false, false);
                }
                meshes.add(mesh);
            }
            node.setMeshes(meshes);
        }
        for (TreeNode4 child : group.getChildren()) {
            // Recursion depth equals the tree's depth. Children inherit this group's material
            // index.
            node.addChild(convert(child, materialIndex));
        }
        return node;
    }

    /** The mesh item of a primitive, placed by its transform; null for a shape that has none. */
    @Nullable2
    private Item5 createMesh(Shape4 shape) {
        Item5 mesh;
        // The box becomes a beam along z, centred on the origin. For example, vectorZ 2 gives
        // endpoints at z -1 and z 1, with width vectorX and height vectorY.
        if (shape instanceof ZeroVectorItem box) {
            if (box.isZero()) {
                return null;
            }
            Beam beam = new Beam(appContext, material);
            beam.setEndpoints(new Point3dExt(0.0, 0.0, -0.5 * box.vectorZ), new Point3dExt(0.0, 0.0, 0.5 * box.vectorZ),
                    0.0);
            beam.setWidth((float) box.vectorX);
            beam.setHeight((float) box.vectorY);
            mesh = beam;
        } else if (shape instanceof IcosphereMesh sphere) {
            SpheroidShape spheroid = new SpheroidShape(appContext, material);
            spheroid.setDiameter(sphere.radius); // the format gives the diameter
            spheroid.setHeight(0.5 * sphere.radius);
            mesh = spheroid;
        } else {
            return null;
        }
        // The placement comes from the shape's own transform. Name and properties are copied after
        // the mesh is made.
        mesh.setTransform(new Transform(shape.getTransform()));
        mesh.setName(shape.getName(), false);
        for (Map.Entry<Object, Object> property : shape.properties.entries()) {
            // Keys and values become text via String.valueOf, so a null is stored as "null".
            mesh.setAttribute(String.valueOf(property.getKey()), String.valueOf(property.getValue()), false);
        }
        return mesh;
    }

    /**
     * Builds, on the executor, the mesh items of the tree below root, each node's in their order, and counts the
     * nodes by level into {@link #matchIndices}.
     *
     * @return true once all items are built
     */
    public Future<Boolean> start(@NonNull SceneNode2 root, @NonNull ExecutorService executor) {
        return executor.submit(() -> {
            // Cleared first so a repeated start does not add to earlier counts. The writes happen
            // on the executor thread; read the counts after the future's get returns.
            java.util.Arrays.fill(matchIndices, 0);
            List<SceneNode2> nodes = root.getDescendants(true);
            int done = 0;
            for (SceneNode2 node : nodes) {
                // Levels deeper than MAX_LEVEL fall into the last slot. For example, 20 ancestors
                // count at index 16.
                int level = Math.min(node.getAncestorNames().size(), MAX_LEVEL);
                matchIndices[0]++;
                // A level-0 node counts only in the total at index 0.
                if (level > 0) {
                    matchIndices[level]++;
                }
                if (node.getMeshes() != null) {
                    for (Item5 mesh : node.getMeshes()) {
                        if (hasBounds) {
                            mesh.refresh(true);
                        }
                    }
                }
                // Reported once per node, after its meshes, as done of total nodes.
                notifyProgress((long) ++done, (long) nodes.size());
            }
            return Boolean.TRUE;
        });
    }
}
