package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * A node of the tree of locators that points at the media of a project: its kind, its parent and
 * children, and the file node it locates.
 */
public class MediaTree {

    /**
     * Never null: the constructor turns a null kind into UNDEFINED, so kind comparisons need no
     * null check.
     */
    private final LocatorType type;
    private MediaTree parent;
    private final List<MediaTree> children = new ArrayList<>();
    private AbstractFileNode node;
    private MediaFile mediaFile;

    /** The file on disk that a tree of locators points into. */
    public static class MediaFile {
        private final File file;

        public MediaFile(File file) {
            this.file = file;
        }

        public File getFile() {
            return file;
        }

        /** The folder that holds the file. */
        public File getDirectory() {
            // Made absolute first, so a bare relative name such as "a.png" gives the working
            // folder rather than a null parent.
            return file != null ? file.getAbsoluteFile().getParentFile() : null;
        }

        public boolean exists() {
            return file != null && file.exists();
        }
    }

    public MediaTree(LocatorType type) {
        this.type = type != null ? type : LocatorType.UNDEFINED;
    }

    public LocatorType getType() {
        return type;
    }

    public MediaTree getParent() {
        return parent;
    }

    public List<MediaTree> getChildren() {
        return Collections.unmodifiableList(children);
    }

    /**
     * Detaching from the old parent first keeps a locator in only one children list. Adding a
     * child again to the same parent moves it to the end.
     */
    public void addChild(MediaTree child) {
        if (child.parent != null) {
            child.parent.children.remove(child);
        }
        child.parent = this;
        children.add(child);
    }

    public AbstractFileNode getNode() {
        return node;
    }

    public void setNode(AbstractFileNode node) {
        this.node = node;
    }

    /** The media file of this locator: its own, else the one of the nearest locator above it. */
    public MediaFile getMediaFile() {
        // Walks up through the parents, so a locator's own file always wins over any file set
        // above it.
        for (MediaTree t = this; t != null; t = t.parent) {
            if (t.mediaFile != null) {
                return t.mediaFile;
            }
        }
        // With no file anywhere, this is a holder of null rather than null itself. Callers can
        // then call exists() (false) or getDirectory() (null) without a check.
        return new MediaFile(null);
    }

    public void setMediaFile(File file) {
        // Null clears the own file, so getMediaFile falls back to the locators above again.
        this.mediaFile = file != null ? new MediaFile(file) : null;
    }

    /** Where the locator's media are: the path of its media file, or null when it has none. */
    public java.nio.file.Path getLocation() {
        File file = getMediaFile().getFile();
        return file != null ? file.toPath() : null;
    }

    /** The tree below this locator as text: one line per locator, its kind and node, indented by depth. */
    public String describe() {
        StringBuilder text = new StringBuilder();
        describe(text, 0);
        return text.toString();
    }

    private void describe(StringBuilder text, int depth) {
        // Two spaces per level of depth: a locator two levels down starts with four spaces.
        text.append("  ".repeat(depth)).append(type);
        if (node != null) {
            text.append(' ').append(node);
        }
        // Only the locator's own file is written, not one it inherits.
        if (mediaFile != null) {
            text.append(' ').append(mediaFile.getFile());
        }
        text.append('\n');
        for (MediaTree child : children) {
            child.describe(text, depth + 1);
        }
    }

    /** Takes the locator out of its tree and lets go of its node. */
    public void release() {
        // The locator's own children stay attached to it, so a released subtree keeps its shape.
        if (parent != null) {
            parent.children.remove(this);
            parent = null;
        }
        node = null;
    }

    /** The direct child of that kind, or null. */
    public MediaTree findChild(LocatorType kind) {
        for (MediaTree child : children) {
            if (child.type == kind) {
                return child;
            }
        }
        return null;
    }

    /**
     * The first locator of that kind below this one: among the direct children (CHILD_DIRECT) or in
     * the whole subtree, depth first (DFS). Null when there is none.
     */
    public MediaTree find(LocatorType kind, TraverseMode mode) {
        return findTree(t -> t.type == kind, mode);
    }

    public MediaTree findFirst(LocatorType kind, TraverseMode mode) {
        return find(kind, mode);
    }

    /** The node of the first locator below this one that test accepts (see find), or null. */
    public AbstractFileNode findNode(Predicate<MediaTree> test, TraverseMode mode) {
        MediaTree found = findTree(test, mode);
        return found != null ? found.node : null;
    }

    private MediaTree findTree(Predicate<MediaTree> test, TraverseMode mode) {
        // The test is put to the children and below, never to this locator itself. In DFS a child
        // is tested before its subtree and that subtree before the next sibling.
        for (MediaTree child : children) {
            if (test.test(child)) {
                return child;
            }
            if (mode == TraverseMode.DFS) {
                MediaTree found = child.findTree(test, mode);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Visits this locator and all below it, depth first. */
    public void forEach(Consumer<MediaTree> action) {
        action.accept(this);
        // Iterates over a copy, so the action may add or release children without breaking the
        // loop. Children added to this locator meanwhile are not visited.
        for (MediaTree child : new ArrayList<>(children)) {
            child.forEach(action);
        }
    }
}
