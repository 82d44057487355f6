package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Edits the groups of the workbench's item tree: attaches groups and meshes to a group (under a new
 * label) and tells its listeners which items were refreshed, so that the views showing them draw them
 * again.
 */
public class GroupEditor {

    private static GroupEditor context;

    private final GroupNodeFactory factory;
    /**
     * Copy-on-write lets a listener add or remove listeners while an item is being fired.
     */
    private final List<Consumer<Item>> listeners = new CopyOnWriteArrayList<>();

    public GroupEditor(GroupNodeFactory factory) {
        this.factory = factory;
    }

    /** The editor of the workbench's groups, made on first use. */
    public static synchronized GroupEditor getContext() {
        // Made under the class lock, from the factory the workbench's services give at the first
        // call.
        if (context == null) {
            context = new GroupEditor(Workbench.getServices().getFactory());
        }
        return context;
    }

    /** Listens to the items refreshed. */
    public void addListener(Consumer<Item> listener) {
        listeners.add(listener);
    }

    public void removeListener(Consumer<Item> listener) {
        listeners.remove(listener);
    }

    /**
     * Puts the group under the key into the group under parentKey, labelled label; with notify the new parent is
     * refreshed. False when either group is unknown, the parent is frozen or the group lies on the parent's way up.
     *
     * @param move       whether the group leaves its former parent (else it is kept there and only labelled)
     * @param attachment the object the group is attached to afterwards; null keeps its attachment
     */
    public boolean attach(String key, String parentKey, boolean move, String label, boolean notify,
            Object attachment) {
        GroupNode node = factory.find(key);
        GroupNode parent = factory.find(parentKey);
        // node.contains(parent) is true when the parent is the node itself or lies inside it;
        // moving there would make a cycle.
        if (node == null || parent == null || parent.isFrozen() || node.contains(parent)) {
            return false;
        }
        // The label and attachment are set even when move is false.
        if (label != null) {
            node.setName(label);
        }
        if (attachment != null) {
            node.setAttachment(attachment);
        }
        if (move) {
            GroupNodeFactory.moveInto(node, parent);
        }
        if (notify) {
            // Refreshes the parent, everything inside it, and the parent's own parent.
            refreshNode(parent, true, true);
        }
        return true;
    }

    /** Puts the mesh into the group under parentKey, labelled label. False when the group is unknown or frozen. */
    public boolean attach(MeshLeaf mesh, String parentKey, String label) {
        GroupNode parent = factory.find(parentKey);
        if (mesh == null || parent == null || parent.isFrozen()) {
            return false;
        }
        // The label is set before the move, so it sticks even when the mesh was already in the
        // group and false is returned.
        if (label != null) {
            mesh.setName(label);
        }
        return GroupNodeFactory.moveInto(mesh, parent);
    }

    /**
     * Tells the listeners that the group was refreshed; with recursive, also each item inside it; with withParent,
     * also the group's parent (whose content changed).
     */
    public void refreshNode(GroupNode node, boolean recursive, boolean withParent) {
        if (node == null) {
            return;
        }
        fire(node);
        if (recursive) {
            // Iterates over a copy, so a listener that changes the children does not break the
            // loop.
            for (Item child : List.copyOf(node.getChildren())) {
                if (child instanceof GroupNode group) {
                    // withParent is false here, since this group, the parent, was already fired.
                    refreshNode(group, true, false);
                } else {
                    fire(child);
                }
            }
        }
        if (withParent && node.getParent() != null) {
            fire(node.getParent());
        }
    }

    /** Tells the listeners that each of the meshes was refreshed. */
    public void refreshMeshes(List<MeshLeaf> meshes) {
        if (meshes != null) {
            for (MeshLeaf mesh : meshes) {
                fire(mesh);
            }
        }
    }

    private void fire(Item item) {
        for (Consumer<Item> listener : listeners) {
            listener.accept(item);
        }
    }
}
