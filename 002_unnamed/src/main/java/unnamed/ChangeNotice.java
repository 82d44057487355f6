package unnamed;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A node of a document's page tree: its child nodes, the elements shown on it, the image file it is drawn from
 * (a path relative to its base directory). A node can follow another one (attachTo), taking its place in the tree.
 */
public class ChangeNotice implements ExpandableNode {

    private final List<ChangeNotice> children = new ArrayList<>();
    private final List<Element2> items = new ArrayList<>();
    private ChangeNotice parent;
    private Context2 context;
    private String id;
    private ImageItem icon;
    private String label;
    private Path baseDir;
    private String relativePath;
    private Material3 item;
    private boolean accepted = true;
    private NoticeTarget target;

    public ChangeNotice() {
    }

    /** A node that stands for origin in its tree. */
    public ChangeNotice(ChangeNotice origin) {
        // Copies origin's fields, but this node is not added to the parent's children list.
        attachTo(origin);
    }

    public ChangeNotice(Context2 context, String id, ImageItem icon) {
        this.context = context;
        this.id = id;
        this.icon = icon;
    }

    /** Takes the place of origin: same context, id, label, image and parent. */
    public void attachTo(ChangeNotice origin) {
        // Null or this node itself is ignored.
        if (origin == null || origin == this) {
            return;
        }
        // Children, items, campaign, accepted flag, target and listeners are not taken; origin
        // stays the node in the parent's children list.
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
        // Removing from the old parent first keeps a node in one children list only; adding a
        // child again moves it to the end.
        if (child.parent != null) {
            child.parent.children.remove(child);
        }
        child.parent = this;
        children.add(child);
    }

    public boolean isChildOf(ChangeNotice node) {
        // Starts at the parent, so a node is never its own child; a null node gives false.
        for (ChangeNotice p = parent; p != null; p = p.parent) {
            if (p == node) {
                return true;
            }
        }
        return false;
    }

    /** The elements shown on this node. */
    public List<Element2> getItems() {
        // The live list: changes made through it change the node.
        return items;
    }

    public String getLabel() {
        return label != null ? label : id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /** The node's name: its label, or its id without one. */
    public String getName() {
        return getLabel();
    }

    /** The campaign the node belongs to: its own, or its parent's when it has none. */
    public Material3 getItem() {
        // Walks up to the first node with its own campaign; null if there is none up to the root.
        if (item == null && parent != null) {
            return parent.getItem();
        }
        return item;
    }

    public void setItem(Material3 item) {
        this.item = item;
    }

    /** Whether the node takes part in the groups of a playlist; true unless turned off. */
    public boolean isAccepted() {
        return accepted;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    /** True when the element is shown on this node or on one below it. */
    public boolean contains(Element2 element) {
        if (element == null) {
            return false;
        }
        // Matched by equals, this node's elements first, then each subtree in order.
        if (items.contains(element)) {
            return true;
        }
        for (ChangeNotice child : children) {
            if (child.contains(element)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Visits the nodes below this one, depth first, while the visitor returns true; false when the visitor stopped
     * the walk.
     */
    public boolean visitAll(java.util.function.Predicate<? super ChangeNotice> visitor) {
        // A copy of the children is walked, so the visitor may add or remove children without
        // ConcurrentModificationException.
        for (ChangeNotice child : new ArrayList<>(children)) {
            // Each child is tested before its own subtree, and a false stops the walk at every
            // level above.
            if (!visitor.test(child) || !child.visitAll(visitor)) {
                return false;
            }
        }
        return true;
    }

    /** Visits this node, then the nodes below it, depth first, while the visitor returns true. */
    public boolean visit(java.util.function.Predicate<? super ChangeNotice> visitor) {
        // A false from this node skips everything below it.
        return visitor.test(this) && visitAll(visitor);
    }

    /** The number of elements shown on this node and on the nodes below it. */
    public int getSize() {
        int size = items.size();
        for (ChangeNotice child : children) {
            size += child.getSize();
        }
        return size;
    }

    /** Visits the nodes right below this one while the visitor returns true. */
    public void visitChildren(java.util.function.Predicate<? super ChangeNotice> visitor) {
        for (ChangeNotice child : new ArrayList<>(children)) {
            // Only direct children are visited; grandchildren never are.
            if (!visitor.test(child)) {
                return;
            }
        }
    }

    /** What the node stands for in its view, which offers menu entries for it; null without one. */
    public NoticeTarget getTarget() {
        return target;
    }

    public void setTarget(NoticeTarget target) {
        this.target = target;
    }

    /** Same as {@link #visitAll(java.util.function.Predicate)}. */
    public boolean forEachWhile(java.util.function.Predicate<? super ChangeNotice> visitor) {
        return visitAll(visitor);
    }

    public boolean hasName(String name) {
        // Matches either the id or the label; a null name never matches.
        return name != null && (name.equals(id) || name.equals(label));
    }

    public Path getBaseDir() {
        return baseDir;
    }

    /** True if the node has an image. */
    public boolean hasImage() {
        return icon != null;
    }

    private ViewSettings viewSettings;

    /** The settings the node is shown with, or null for the defaults. */
    public ViewSettings getViewSettings() {
        return viewSettings;
    }

    public void setViewSettings(ViewSettings viewSettings) {
        this.viewSettings = viewSettings;
    }

    public void setBaseDir(Path baseDir) {
        this.baseDir = baseDir;
    }

    /**
     * The path of an image file of the node: a relative path is taken from the node's base directory, except for
     * external images, which stay where they are named; null for no file.
     */
    public Path resolveImagePath(Path file, ImageType type) {
        // A null file gives null. With base dir docs, file p1.png gives docs/p1.png.
        if (file == null || file.isAbsolute() || type == ImageType.EXTERNAL || baseDir == null) {
            return file;
        }
        return baseDir.resolve(file);
    }

    public String getRelativePath() {
        return relativePath;
    }

    public void setRelativePath(String relativePath) {
        String old = this.relativePath;
        this.relativePath = relativePath;
        // Observers hear only of a real change; setting the same value again is silent.
        if (!java.util.Objects.equals(old, relativePath)) {
            notifyListeners(NodeProperty.IMAGE_PATH);
        }
    }

    private final java.util.Map<NodeProperty, List<java.util.Observer>> listeners = new java.util.EnumMap<>(NodeProperty.class);

    /** Lets the observer hear when the property of the node changes (the image path when it is set anew). */
    public synchronized void addListener(NodeProperty property, java.util.Observer observer) {
        // The list is made even for a null observer; null and duplicate observers are not added.
        List<java.util.Observer> list = listeners.computeIfAbsent(property, p -> new ArrayList<>());
        if (observer != null && !list.contains(observer)) {
            list.add(observer);
        }
    }

    public synchronized void removeListener(NodeProperty property, java.util.Observer observer) {
        List<java.util.Observer> list = listeners.get(property);
        if (list != null) {
            list.remove(observer);
        }
    }

    /** Tells the observers of the property that it changed; the argument they get is the property. */
    protected void notifyListeners(NodeProperty property) {
        List<java.util.Observer> list;
        // The list is copied under the lock and called outside it, so observers may add or remove
        // listeners during update.
        synchronized (this) {
            List<java.util.Observer> registered = listeners.get(property);
            list = registered == null ? Collections.emptyList() : new ArrayList<>(registered);
        }
        for (java.util.Observer observer : list) {
            // The Observable argument is always null.
            observer.update(null, property);
        }
    }

    /** The configuration (layer) that places the node in the model: its material; null for a node without one. */
    public AppConfig getTransform() {
        return item;
    }

    /**
     * The node a touch screen shows for this one: the first node at or below it (depth first) that has a page
     * of its own, else this node.
     */
    public ChangeNotice getTouchTarget() {
        // A node with a page of its own is its own target; an empty path counts as none.
        if (relativePath != null && !relativePath.isEmpty()) {
            return this;
        }
        // A one-element array lets the lambda hand back the result.
        ChangeNotice[] found = { null };
        visitAll(node -> {
            if (node.relativePath != null && !node.relativePath.isEmpty()) {
                found[0] = node;
                // Returning false ends the walk at the first match.
                return false;
            }
            return true;
        });
        return found[0] != null ? found[0] : this;
    }

    /** True once the node's image can be shown: it has none, or its file exists. */
    public boolean isReady() {
        if (relativePath == null || relativePath.isEmpty()) {
            return true;
        }
        // Without a base dir, the relative path is taken from the working directory.
        Path path = baseDir != null ? baseDir.resolve(relativePath) : Path.of(relativePath);
        // Only a regular file counts; a directory of that name does not.
        return path.toFile().isFile();
    }

    @Override
    public String toString() {
        return String.valueOf(getLabel());
    }
}
