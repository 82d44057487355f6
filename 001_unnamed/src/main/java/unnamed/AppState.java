package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A group of a document's structure tree: it has a name, a parent and child groups, the file node that holds its
 * items, the index of those items and the geometry they are drawn in.
 */
public class AppState implements NodeContent {

    private final Document2 document;
    private AppState parent;
    private final List<AppState> children = new ArrayList<>();
    private String name;
    private FileNode fileNode;
    private ItemIndex itemIndex;
    private Geometry2 geometry;
    private FileNode point;
    private Object selectionTarget;
    private boolean valid = true;
    private Geometry2.ChangeChannel events;

    public AppState(Document2 document, String name) {
        this.document = document;
        // Null is stored as "", so getChild and toString never see a null name.
        this.name = name == null ? "" : name;
    }

    public Document2 getDocument() {
        return document;
    }

    /** The id of the document the group belongs to; 0 without a document. */
    public long getDocumentId() {
        return document == null ? 0L : document.getId();
    }

    /** The change channel of the group's document; a group without a document has its own. */
    public synchronized Geometry2.ChangeChannel getEvents() {
        // A group in a document always shares the document's channel; its own channel is made only
        // without one.
        if (document != null) {
            return document.getEvents();
        }
        // Created lazily under the method's lock, so concurrent first calls get the same channel.
        if (events == null) {
            events = new Geometry2.ChangeChannel();
        }
        return events;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    public AppState getParent() {
        return parent;
    }

    /** The top group of the tree this group is in. */
    public AppState getRoot() {
        AppState node = this;
        // Ends only while the parent links have no cycle; Editor.move refuses moves that would
        // make one.
        while (node.parent != null) {
            node = node.parent;
        }
        return node;
    }

    public List<AppState> getChildren() {
        return Collections.unmodifiableList(children);
    }

    public void addChild(AppState child) {
        // Ignores null, the group itself and a child already present.
        if (child == null || child == this || children.contains(child)) {
            return;
        }
        // Detaching from the old parent keeps a group in exactly one children list.
        if (child.parent != null) {
            child.parent.children.remove(child);
        }
        child.parent = this;
        children.add(child);
    }

    public boolean removeChild(AppState child) {
        // The parent is cleared only when the group really was a child here.
        if (child != null && children.remove(child)) {
            child.parent = null;
            return true;
        }
        return false;
    }

    /** The child group of the given name, null if there is none. */
    public AppState getChild(String childName, boolean ignoreCase) {
        for (AppState child : children) {
            // The first match in insertion order wins, so with ignoreCase "Walls" and "walls"
            // resolve to whichever was added first.
            if (ignoreCase ? child.name.equalsIgnoreCase(childName) : child.name.equals(childName)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Follows a path of group names down from this group.
     *
     * @param path          the names of the groups, top first
     * @param create        create the groups that don't exist yet
     * @param ignoreCase    compare the names ignoring case
     * @param skipBlank     skip empty names in the path instead of failing
     * @param markModified  mark the document modified when a group is created
     * @return the group at the end of the path, or null when a group is missing and not created
     */
    public AppState resolve(String[] path, boolean create, boolean ignoreCase, boolean skipBlank, boolean markModified) {
        AppState node = this;
        if (path == null) {
            return node;
        }
        for (String part : path) {
            // Names are trimmed, so " A " finds "A"; a null name counts as blank.
            String childName = part == null ? "" : part.trim();
            if (childName.isEmpty()) {
                if (skipBlank) {
                    continue;
                }
                // Without skipBlank a blank name ends the walk with null, even when create is set.
                return null;
            }
            AppState child = node.getChild(childName, ignoreCase);
            if (child == null) {
                if (!create) {
                    return null;
                }
                // New groups belong to this group's document.
                child = new AppState(document, childName);
                node.addChild(child);
                // Marked modified once for every group created along the path.
                if (markModified && document != null) {
                    document.setModified(true);
                }
            }
            node = child;
        }
        return node;
    }

    public FileNode getFileNode() {
        return fileNode;
    }

    public void setFileNode(FileNode fileNode) {
        this.fileNode = fileNode;
    }

    public ItemIndex getItemIndex() {
        return itemIndex;
    }

    public void setItemIndex(ItemIndex itemIndex) {
        this.itemIndex = itemIndex;
    }

    /** The geometry of the group, else the one of the nearest parent that has one. */
    public Geometry2 getGeometry() {
        // The nearest group with a geometry wins; null when neither the group nor any ancestor has
        // one.
        for (AppState node = this; node != null; node = node.parent) {
            if (node.geometry != null) {
                return node.geometry;
            }
        }
        return null;
    }

    public void setGeometry(Geometry2 geometry) {
        this.geometry = geometry;
    }

    /** The node to select when the group is selected, if any. */
    public FileNode getPoint() {
        return point;
    }

    public void setPoint(FileNode point) {
        this.point = point;
    }

    /** What to select when the group has no node to select. */
    public Object getSelectionTarget() {
        return selectionTarget;
    }

    public void setSelectionTarget(Object selectionTarget) {
        this.selectionTarget = selectionTarget;
    }

    public boolean isValid() {
        return valid;
    }

    /** Marks the group and its children as needing a rebuild. */
    public void invalidate() {
        // Recursive, whereas validate resets only this group and leaves its children invalid.
        valid = false;
        for (AppState child : children) {
            child.invalidate();
        }
    }

    public void validate() {
        valid = true;
    }

    /** The editor that moves groups within this group's tree. */
    public Editor getEditor() {
        // Each call makes a new editor bound to the root as it is now.
        return new Editor(getRoot());
    }

    /** Moves groups within one tree of groups. */
    public static final class Editor {
        private final AppState root;

        Editor(AppState root) {
            this.root = root;
        }

        /**
         * Moves the source group under the target group; with splitOnly, the source only leaves its parent and goes
         * directly under the root of the tree. False if either group is outside the tree, or the source would go into
         * its own subtree.
         */
        public boolean move(AppState source, AppState target, boolean splitOnly) {
            // The root itself can't move, and both groups must be in this editor's tree.
            if (source == null || target == null || source == root
                    || source.getRoot() != root || target.getRoot() != root) {
                return false;
            }
            // With splitOnly the target only has to be in the tree; the source goes under the
            // root.
            AppState parent = splitOnly ? root : target;
            // Finding the source above the new parent means the source would go into its own
            // subtree and make a cycle.
            for (AppState p = parent; p != null; p = p.getParent()) {
                if (p == source) {
                    return false;
                }
            }
            // addChild detaches the source from its old parent. Moving a group to its current
            // parent changes nothing, yet the document is still marked modified.
            parent.addChild(source);
            if (source.getDocument() != null) {
                source.getDocument().setModified(true);
            }
            return true;
        }
    }

    /** Calls the action for this group and every group below it. */
    public void forEachGroup(java.util.function.Consumer<AppState> action) {
        action.accept(this);
        // Iterates a copy, so the action may add or remove children of the group being visited.
        for (AppState child : new ArrayList<>(children)) {
            child.forEachGroup(action);
        }
    }

    @Override
    public String toString() {
        return name;
    }


    /** The transform from the coordinates of the group's geometry to the world's (see {@link #getGeometry()}). */
    public geometry.Matrix4dExt getMatrix() {
        return App.relativeTransform(getGeometry(), null);
    }
}
