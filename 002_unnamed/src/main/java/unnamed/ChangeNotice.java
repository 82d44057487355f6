package unnamed;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A node of a document's page tree: its child nodes, the elements shown on it, the image file it is drawn from
 * (a path relative to its base directory). A node can follow another one (attachTo), taking its place in the tree.
 */
public class ChangeNotice {

    private final List<ChangeNotice> children = new ArrayList<>();
    private final List<Element2> items = new ArrayList<>();
    private ChangeNotice parent;
    private Context2 context;
    private String id;
    private ImageItem icon;
    private String label;
    private Path baseDir;
    private String relativePath;

    public ChangeNotice() {
    }

    /** A node that stands for origin in its tree. */
    public ChangeNotice(ChangeNotice origin) {
        attachTo(origin);
    }

    public ChangeNotice(Context2 context, String id, ImageItem icon) {
        this.context = context;
        this.id = id;
        this.icon = icon;
    }

    /** Takes the place of origin: same context, id, label, image and parent. */
    public void attachTo(ChangeNotice origin) {
        if (origin == null || origin == this) {
            return;
        }
        this.context = origin.context;
        this.id = origin.id;
        this.icon = origin.icon;
        this.label = origin.label;
        this.baseDir = origin.baseDir;
        this.relativePath = origin.relativePath;
        this.parent = origin.parent;
    }

    public Context2 getContext() {
        return context;
    }

    public String getId() {
        return id;
    }

    public ImageItem getIcon() {
        return icon;
    }

    public ChangeNotice getParent() {
        return parent;
    }

    public List<ChangeNotice> getChildren() {
        return Collections.unmodifiableList(children);
    }

    public void addChild(ChangeNotice child) {
        if (child.parent != null) {
            child.parent.children.remove(child);
        }
        child.parent = this;
        children.add(child);
    }

    public boolean isChildOf(ChangeNotice node) {
        for (ChangeNotice p = parent; p != null; p = p.parent) {
            if (p == node) {
                return true;
            }
        }
        return false;
    }

    /** The elements shown on this node. */
    public List<Element2> getItems() {
        return items;
    }

    public String getLabel() {
        return label != null ? label : id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean hasName(String name) {
        return name != null && (name.equals(id) || name.equals(label));
    }

    public Path getBaseDir() {
        return baseDir;
    }

    public void setBaseDir(Path baseDir) {
        this.baseDir = baseDir;
    }

    /**
     * The path of an image file of the node: a relative path is taken from the node's base directory, except for
     * external images, which stay where they are named; null for no file.
     */
    public Path resolveImagePath(Path file, ImageType type) {
        if (file == null || file.isAbsolute() || type == ImageType.EXTERNAL || baseDir == null) {
            return file;
        }
        return baseDir.resolve(file);
    }

    public String getRelativePath() {
        return relativePath;
    }

    public void setRelativePath(String relativePath) {
        this.relativePath = relativePath;
    }

    /** True once the node's image can be shown: it has none, or its file exists. */
    public boolean isReady() {
        if (relativePath == null || relativePath.isEmpty()) {
            return true;
        }
        Path path = baseDir != null ? baseDir.resolve(relativePath) : Path.of(relativePath);
        return path.toFile().isFile();
    }

    @Override
    public String toString() {
        return String.valueOf(getLabel());
    }
}
