package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javafx.util.Pair;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Group;

/**
 * The part of the scene that shows one geometry (one point cloud) in a scene manager's canvas: a
 * detachable branch group holding one tagged group per rendered node of the geometry's index.
 * Nodes are added and removed in batches: {@link #addNode} and {@link #removeNodes} collect the
 * changes, {@link #applyChanges()} puts them into the scene graph.
 */
public class Batch {

    private final Geometry2 geometry;
    private final SceneManager manager;
    private final BranchGroup branchGroup;

    /** The nodes shown (or about to be), each with the group that shows it. */
    private final Map<Entity2, TaggedBranchGroup> rendered = new LinkedHashMap<>();

    private final List<TaggedBranchGroup> pendingAdditions = new ArrayList<>();
    private final List<TaggedBranchGroup> pendingRemovals = new ArrayList<>();

    private boolean visible = true;

    public Batch(Geometry2 geometry, SceneManager manager) {
        this.geometry = geometry;
        this.manager = manager;
        this.branchGroup = new BranchGroup();
        this.branchGroup.setCapability(BranchGroup.ALLOW_DETACH);
        this.branchGroup.setCapability(Group.ALLOW_CHILDREN_READ);
        this.branchGroup.setCapability(Group.ALLOW_CHILDREN_WRITE);
        this.branchGroup.setCapability(Group.ALLOW_CHILDREN_EXTEND);
        this.branchGroup.setUserData(geometry);
    }

    public Geometry2 getGeometry() {
        return geometry;
    }

    public SceneManager getManager() {
        return manager;
    }

    /** The group this batch adds to the scene. */
    public BranchGroup getBranchGroup() {
        return branchGroup;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** The rendered nodes with their groups (a copy). */
    public synchronized Map<Entity2, TaggedBranchGroup> getRenderedNodes() {
        return new LinkedHashMap<>(rendered);
    }

    /** Forgets the changes collected and not applied yet. */
    public synchronized void clearItems() {
        for (TaggedBranchGroup group : pendingAdditions) {
            rendered.values().remove(group);
        }
        pendingAdditions.clear();
        pendingRemovals.clear();
    }

    /**
     * Makes the group that shows the node and collects it for the next {@link #applyChanges()}
     * (or applies it now when immediate). Returns the count of rendered points with the node's.
     */
    public synchronized int addNode(Entity2 node, int renderedCount, boolean immediate) {
        if (node == null || rendered.containsKey(node)) {
            return renderedCount;
        }
        TaggedBranchGroup group = new TaggedBranchGroup(node.getId());
        group.setCapability(BranchGroup.ALLOW_DETACH);
        group.setUserData(node);
        Context context = manager != null ? manager.getContext() : null;
        if (context != null) {
            SceneEntry entry = node.buildGraphics(context, node);
            group.setPayload(entry);
            if (entry != null && entry.branchGroup != null) {
                group.addChild(entry.branchGroup);
            }
        }
        rendered.put(node, group);
        pendingAdditions.add(group);
        if (immediate) {
            applyChanges();
        }
        return renderedCount + node.getPointCount();
    }

    /**
     * Takes the nodes out of the batch, their groups collected for removal from the scene at the
     * next {@link #applyChanges()} (or now when immediate). Returns the count of their points.
     */
    public synchronized int removeNodes(List<Pair<Entity2, TaggedBranchGroup>> nodes, boolean immediate) {
        int removedPoints = 0;
        if (nodes == null) {
            return 0;
        }
        for (Pair<Entity2, TaggedBranchGroup> pair : nodes) {
            Entity2 node = pair.getKey();
            TaggedBranchGroup group = rendered.remove(node);
            if (group == null) {
                group = pair.getValue();
            }
            if (group == null) {
                continue;
            }
            if (!pendingAdditions.remove(group)) {
                pendingRemovals.add(group);
            }
            if (node != null) {
                removedPoints += node.getPointCount();
            }
        }
        if (immediate) {
            applyChanges();
        }
        return removedPoints;
    }

    /** Puts the collected additions into the scene graph and takes the collected removals out. */
    public synchronized void applyChanges() {
        for (TaggedBranchGroup group : pendingRemovals) {
            if (group.getParent() == branchGroup) {
                branchGroup.removeChild(group);
            }
        }
        for (TaggedBranchGroup group : pendingAdditions) {
            if (group.getParent() == null) {
                branchGroup.addChild(group);
            }
        }
        pendingRemovals.clear();
        pendingAdditions.clear();
    }

    /**
     * Shows the changes of the given items: the scene of each gizmo among them is marked to be built again, and each
     * node of the batch among them gets a new group. With immediate, the changes go into the scene graph now.
     */
    public synchronized void apply(java.util.Set<?> items, boolean immediate) {
        if (items == null) {
            return;
        }
        List<Pair<Entity2, TaggedBranchGroup>> stale = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof AbstractGizmo) {
                ((AbstractGizmo) item).refreshScene();
            } else if (item instanceof Entity2 && rendered.containsKey(item)) {
                stale.add(new Pair<>((Entity2) item, rendered.get(item)));
            }
        }
        removeNodes(stale, false);
        for (Pair<Entity2, TaggedBranchGroup> node : stale) {
            addNode(node.getKey(), 0, false);
        }
        if (immediate) {
            applyChanges();
        }
    }

    /** Takes every node out of the batch and the scene. */
    public synchronized void clear() {
        pendingAdditions.clear();
        pendingRemovals.clear();
        rendered.clear();
        branchGroup.removeAllChildren();
    }
}
