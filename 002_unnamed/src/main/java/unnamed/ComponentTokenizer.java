package unnamed;

import annotations.Nullable2;

import geometry.Matrix4dExt;
import geometry.Transform;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * Reads a plant component list file into a tree of shape nodes. The records are read by a {@link ComponentParser};
 * each of its elements becomes a shape node with the element's name, kind, keyword, attributes (as styles) and handle
 * transform (as shape).
 */
public class ComponentTokenizer {

    /**
     * One parser per tokenizer, reused by every load, so its transform and callback carry over
     * between files.
     */
    private final ComponentParser parser = new ComponentParser(null);

    @Nullable2
    private final DataSource2 printer;

    /** The tree made of the parser's tree; null until asked for after a load. */
    @Nullable2
    private ShapeNode rootNode;

    /**
     * @param printer where it is told that a file gave no tree (null: nowhere)
     */
    public ComponentTokenizer(@Nullable2 DataSource2 printer) {
        this.printer = printer;
    }

    /** Sets the transform the elements are placed by (model to scene). */
    public void setListener(@Nullable2 Matrix4dExt transform) {
        parser.setOwner(transform);
    }

    /** Sets what is told of the progress of a load: bytes read and bytes in all. */
    public void setCallback(@Nullable2 BiConsumer<Long, Long> callback) {
        parser.setProgressListener(callback);
    }

    /** Loads the file. */
    public void loadFile(File file) throws FileNotFoundException {
        // Cleared first, so a load that throws or gives no tree never leaves the previous file's
        // tree cached.
        rootNode = null;
        parser.loadFile(file);
        // Warns only when the file gave no tree and a printer was given.
        if (parser.getRoot() == null && printer != null) {
            printer.warn(file.getPath());
        }
    }

    /** Elements read. */
    public int getLineIndex() {
        return parser.getNodeCount();
    }

    /** Links between elements read. */
    public int getLineLimit() {
        return parser.getEdgeCount();
    }

    /** The root of the loaded tree; null before a load or when the file held none. */
    @Nullable2
    public ShapeNode getRootNode() {
        // Converted once per load and cached; later calls return the same tree.
        if (rootNode == null && parser.getRoot() != null) {
            rootNode = convert(parser.getRoot());
        }
        return rootNode;
    }

    private static ShapeNode convert(DrawNode element) {
        ShapeNode node = new ShapeNode();
        node.setName(element.getName());
        node.setValue(element.getKind());
        node.setTag(element.getText());
        for (Map.Entry<Object, Object> attribute : element.getAttributes().getEntries()) {
            // Keys and values go through String.valueOf, so a null becomes the text "null".
            node.putStyle(String.valueOf(attribute.getKey()), String.valueOf(attribute.getValue()));
        }
        // Without a handle the node's shape is left unset.
        if (element.getHandle() != null) {
            node.setShape(new Transform(element.getHandle()));
        }
        for (TreeNode4 child : element.getChildren()) {
            // Every child is cast to DrawNode, so a child of another kind throws
            // ClassCastException; recursion depth equals tree depth.
            node.addChild(convert((DrawNode) child));
        }
        return node;
    }
}
