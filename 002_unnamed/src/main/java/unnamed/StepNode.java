package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A node of a step model's tree: it holds a step (none for the root) and the child nodes, and builds the model's menu.
 */
public class StepNode {

    private final StepModel owner;
    private StepItem value;
    private StepNode parent;
    private final List<StepNode> children = new ArrayList<>();

    public StepNode(StepModel owner) {
        this.owner = owner;
    }

    public StepModel getOwner() {
        return owner;
    }

    public StepItem getValue() {
        return value;
    }

    public void setValue(StepItem value) {
        this.value = value;
    }

    public StepNode getParent() {
        return parent;
    }

    public List<StepNode> getChildren() {
        return Collections.unmodifiableList(children);
    }

    public void addChild(StepNode child) {
        // A node has one parent, so it is taken out of the old parent's list first; re-adding a
        // child of this node moves it to the end.
        if (child.parent != null) {
            child.parent.children.remove(child);
        }
        child.parent = this;
        children.add(child);
    }

    /** Adds a child node holding the step. */
    public StepNode addChildValue(StepItem item) {
        StepNode child = new StepNode(owner);
        child.setValue(item);
        addChild(child);
        return child;
    }

    /** Removes the child nodes holding the step; true if there was one. */
    public boolean removeChild(StepItem item) {
        boolean removed = false;
        // Runs backwards so that removing at i doesn't shift the children still to check; every
        // match is removed, not just the first.
        for (int i = children.size() - 1; i >= 0; i--) {
            StepNode child = children.get(i);
            // Objects.equals, so a null step removes the child nodes that hold no step.
            if (Objects.equals(child.value, item)) {
                children.remove(i);
                // The removed node no longer names this node as its parent, so adding it elsewhere
                // doesn't try to remove it from here again.
                child.parent = null;
                removed = true;
            }
        }
        return removed;
    }

    /**
     * The menu of this node: an entry for each child's step, which runs it. With recursive, a child that has children
     * of its own is shown as a submenu of them instead.
     */
    public MenuNode createMenu(boolean recursive) {
        // The root holds no step, so its menu gets the empty title.
        MenuNode menu = new MenuNode(value != null ? new LocalizedMessage(value.getName()) : LocalizedMessage.EMPTY,
                null);
        List<MenuEntry> entries = new ArrayList<>();
        for (StepNode child : children) {
            // A child with children becomes a submenu even if it holds a step; that step gets no
            // entry of its own then.
            if (recursive && !child.children.isEmpty()) {
                entries.add(child.createMenu(true));
            } else if (child.value != null) {
                StepItem step = child.value;
                // isEnabled is read now, so the entry keeps the state the step had when the menu
                // was built.
                entries.add(new MenuItem(new LocalizedMessage(step.getName()), step.isEnabled(), null, step::perform));
            }
        }
        menu.addChildren(entries);
        return menu;
    }
}
