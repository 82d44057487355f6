package unnamed;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * A group of the workbench's item tree: it holds meshes and other groups, is known by its key,
 * keeps its place among its siblings (order), may be hidden or frozen, carries flags
 * ({@link #ACCEPTS_ITEMS}: items may be placed into it) and may be attached to an object, which
 * then binds its content. Groups are made and filled through their factory.
 */
public class GroupNode extends Item {

    /** Flag: items may be placed into the group. */
    public static final int ACCEPTS_ITEMS = 4;

    private final GroupNodeFactory factory;
    private final long order;
    private final int kind;
    /**
     * A new group accepts items until the flag is cleared.
     */
    private int flags = ACCEPTS_ITEMS;
    private boolean hidden;
    private boolean frozen;
    private boolean fixed;
    private boolean editable = true;
    private Object attachment;

    public GroupNode(GroupNodeFactory factory, String key, String name, int kind, long order, Object attachment) {
        super(null);
        this.factory = factory;
        this.kind = kind;
        this.order = order;
        this.attachment = attachment;
        setId(key);
        setName(name);
    }

    /** The key the group is found by in its factory. */
    public String getKey() {
        return getId();
    }

    /** The kind of group its factory made (0: a plain group). */
    public int getGroupKind() {
        return kind;
    }

    /** The group's place among its siblings. */
    public long getOrder() {
        return order;
    }

    public GroupNodeFactory getFactory() {
        return factory;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /** A frozen group takes no items and is not changed. */
    public boolean isFrozen() {
        return frozen;
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    /** A fixed group stays where it is: it is not moved into another group. */
    public boolean isFixed() {
        return fixed;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    /** Whether the group's content may be edited (and the group refreshed after a move). */
    public boolean isEditable() {
        // A frozen group is never editable, whatever editable holds.
        return editable && !frozen;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    public void setFlag(int flag, boolean on) {
        // Only the given bits change. For example, flags 4 with setFlag(4, false) gives 0.
        flags = on ? flags | flag : flags & ~flag;
    }

    /** The object the group is attached to, or null. */
    public Object getAttachment() {
        return attachment;
    }

    public void setAttachment(Object attachment) {
        this.attachment = attachment;
    }

    /** Runs the action on each group directly inside this one. */
    public void forEachChild(Consumer<? super GroupNode> action) {
        // Iterates over a copy, so the action may move or remove children.
        for (Item child : new ArrayList<>(getChildren())) {
            if (child instanceof GroupNode group) {
                action.accept(group);
            }
        }
    }

    /** Whether the item is this group or lies inside it. */
    public boolean contains(Item item) {
        // Walks up the parent chain from the item, so the group counts as containing itself.
        for (Item i = item; i != null; i = i.getParent()) {
            if (i == this) {
                return true;
            }
        }
        return false;
    }
}
