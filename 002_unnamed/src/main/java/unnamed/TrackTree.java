package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * A node of the tree a playlist shows: it stands for a model (the playlist itself, a group of its campaigns, an
 * element) and holds the nodes below it. Its menu node carries the tree node itself.
 */
public class TrackTree implements ExpandableNode {

    private TrackTree parent;

    private Object model;

    private final List<TrackTree> children = new ArrayList<>();

    public TrackTree() {
    }

    public TrackTree(TrackTree parent, Object model) {
        // The parent is set, but this node is not put among the parent's children; addChild does
        // that.
        this.parent = parent;
        this.model = model;
    }

    /** The model the node stands for. */
    public Object getModel() {
        return model;
    }

    /** Same as {@link #getModel()}. */
    public Object getNode() {
        return model;
    }

    public void setSource(Named source) {
        this.model = source;
    }

    public TrackTree getParent() {
        return parent;
    }

    public void addChild(TrackTree child) {
        // The parent link is set on the child, then the child is listed below this node.
        child.parent = this;
        children.add(child);
    }

    /** Adds a node for the group below this one. */
    public void addGroup(CampaignGroup group) {
        // The group's node is given this node as parent, and addChild sets it again.
        addChild(new TrackTree(this, group));
    }

    /** The nodes right below this one. */
    public List<TrackTree> getRoots() {
        // A read-only view: later additions show through it, but callers can't change the list.
        return Collections.unmodifiableList(children);
    }

    /** Runs the action on each node below this one that stands for a group of campaigns. */
    public void forEachGroup(Consumer<TrackTree> action) {
        for (TrackTree child : children) {
            if (child.model instanceof CampaignGroup) {
                action.accept(child);
            }
        }
    }

    /** Makes the node stand for the file information of a task. */
    public void setFileInfo(BaseTask task) {
        this.model = task;
    }

    /** The menu tree of this node and of the nodes below it; with expand, its size is worked out at once. */
    public TreeNode3 build(boolean expand) {
        // Each child builds its subtree unexpanded; only the node build is called on is expanded.
        TreeNode3 node = createMenu(false);
        for (TrackTree child : children) {
            node.addChild(child.build(false));
        }
        if (expand) {
            node.expand();
        }
        return node;
    }

    @Override
    public boolean isFolder() {
        // A node counts as a folder only while it has children.
        return !children.isEmpty();
    }

    @Override
    public String toString() {
        return String.valueOf(model);
    }
}
