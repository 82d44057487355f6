package unnamed;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Makes the groups of the workbench's item tree, knows them by their keys and moves items into them.
 */
public class GroupNodeFactory {

    /**
     * Keeps the order of registration. It is read and written only through the synchronized find
     * and register.
     */
    private final Map<String, GroupNode> groups = new LinkedHashMap<>();

    /** A builder of a group named name, of the kind, placed at order among its siblings, attached to attachment. */
    public Builder create(String name, int kind, long order, Object attachment) {
        return new Builder(name, kind, order, attachment);
    }

    /** The group made by this factory under the key, or null. */
    public synchronized GroupNode find(String key) {
        return key == null ? null : groups.get(key);
    }

    private synchronized GroupNode register(GroupNode group) {
        groups.put(group.getKey(), group);
        return group;
    }

    /**
     * Moves the meshes and groups into the group under the key: each leaves its parent and becomes a child of
     * that group. A group is not moved into itself or into a group inside it, nor is a fixed one moved. False when
     * there is no such group, it is frozen, or nothing was moved.
     */
    public boolean moveElements(List<MeshLeaf> leaves, List<GroupNode> nodes, String key, boolean notify) {
        GroupNode target = find(key);
        if (target == null || target.isFrozen()) {
            return false;
        }
        int moved = 0;
        if (leaves != null) {
            for (MeshLeaf leaf : leaves) {
                // Leaves already in the target are not counted.
                moved += moveInto(leaf, target) ? 1 : 0;
            }
        }
        if (nodes != null) {
            for (GroupNode node : nodes) {
                // Fixed groups, and groups that hold the target, are skipped without notice.
                if (!node.isFixed() && !node.contains(target)) {
                    moved += moveInto(node, target) ? 1 : 0;
                }
            }
        }
        if (notify && moved > 0) {
            GroupEditor.getContext().refreshNode(target, true, true);
        }
        // True when at least one item was moved; the skipped ones do not count.
        return moved > 0;
    }

    /** Makes the item a child of the group, taking it out of its former parent. */
    static boolean moveInto(Item item, GroupNode target) {
        // An item already in the target, or the target itself, is not moved.
        if (item == null || item == target || item.getParent() == target) {
            return false;
        }
        Item former = item.getParent();
        if (former != null) {
            // The item leaves its former parent's child list before being added to the target, so
            // it never sits in two groups.
            former.getChildren().remove(item);
        }
        item.setParent(null);
        target.addChild(item);
        return true;
    }

    /** Builds one group and registers it with the factory under a new key. */
    public final class Builder {
        private final String name;
        private final int kind;
        private final long order;
        private final Object attachment;

        private Builder(String name, int kind, long order, Object attachment) {
            this.name = name;
            this.kind = kind;
            this.order = order;
            this.attachment = attachment;
        }

        public GroupNode build() {
            // Each build makes a new random UUID key, so groups built with the same name are still
            // told apart.
            return register(new GroupNode(GroupNodeFactory.this, UUID.randomUUID().toString(), name, kind, order,
                    attachment));
        }
    }
}
