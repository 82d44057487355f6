/*
 * A node in a task outline tree that holds a task, a parent link and a child list created on first
 * use. createMenu and populate walk the tree to build a menu tree and a document tree. Both add
 * entries for each child's task subtasks, and populate also adds the subtasks' items. lookup reads
 * a value from the node's task, either through the task's own getProperty or through a general
 * lookup. findNode and removeNode find a task's node by identity anywhere below this node.
 */
package unnamed;

import annotations.Bindable;

import java.util.ArrayList;

public class OutlineNode implements Buildable, ExpandableNode {
    private TaskOutline owner;
    private Task element;
    private ArrayList<OutlineNode> children;
    private OutlineNode parent;
    /**
     * Set once in the static initializer and passed as the key to every ActionHandler lookup.
     */
    private static final String PROPERTY_KEY;

    static {
        char[] chars = "".toCharArray();
        int pos = 0;
        // XOR-decode the key; the first character is decoded before the length check
        do {
            int mask;
            switch(pos % 7) {
                case 0:
                    mask = 67;
                    break;
                case 1:
                    mask = 102;
                    break;
                case 2:
                    mask = 10;
                    break;
                case 3:
                    mask = 114;
                    break;
                case 4:
                    mask = 92;
                    break;
                case 5:
                    mask = 73;
                    break;
                default:
                    mask = 55;
                    break;
            }
            chars[pos] = (char)(chars[pos] ^ (117 ^ mask));
            pos++;
        } while(pos < chars.length);
        PROPERTY_KEY = new String(chars).intern();
    }

    public ArrayList<PropertyMap> collectItems(Object contextElement) {
        ArrayList<PropertyMap> list = null;

        return list;
    }

    public TaskOutline getOwner() {
        return owner;
    }

    public ArrayList<ItemView> getItems() {
        // Null when the node has no task.
        return (element != null) ? element.getItems() : null;
    }

    @Bindable
    public Object lookup(String key) {
        if(element != null) {
            if(element instanceof ActionHandler) {
                ActionHandler handler = (ActionHandler)element;
                return handler.getProperty(PROPERTY_KEY, key.split(""));
            }

            return PropertyLookup.resolve(key, element);
        }

        return null;
    }

    @Bindable
    public Object lookupString(String key) {
        Object o = lookup(key);
        if(o == null) {
            return new String("");
        }

        return o.toString();
    }

    /**
     * Counts only child nodes, not the task's subtasks, even though createMenu shows those
     * subtasks below the node.
     */
    public boolean isLeaf() {
        if((children == null) || (children.size() <= 0)) {
            return true;
        }
        return false;
    }

    public OutlineNode getParent() {
        return parent;
    }

    public ArrayList<OutlineNode> getChildren() {
        return children;
    }

    public void setElement(Task element) {
        this.element = element;
    }

    public void setParent(OutlineNode parent) {
        this.parent = parent;
    }

    public Task getElement() {
        return element;
    }

    public OutlineNode(TaskOutline owner) {
        element = null;
        children = null;
        parent = null;
        this.owner = owner;
    }

    @Override
    public boolean isFolder() {
        return Buildable.super.isFolder();
    }

    /** The node as the tables show it: its child nodes and its task's subtasks below it. */
    @Override
    public TreeNode3 createMenu(boolean expand) {
        TreeNode3 menu = new TreeNode3();
        menu.setElement(new NodeTransferable(this));
        if (children != null) {
            for (OutlineNode node : children) {
                menu.addChild(node.createMenu(false));
            }
        }
        if (element != null && element.getSubtasks() != null) {
            for (Task subtask : element.getSubtasks()) {
                // Subtask nodes are built only for the menu and never added to children, so
                // findNode and removeNode cannot reach them.
                OutlineNode node = new OutlineNode(owner);
                node.setElement(subtask);
                node.setParent(this);
                menu.addChild(node.createMenu(false));
            }
        }
        // Only the node this was called on is expanded; descendants are built with false.
        if (expand) {
            menu.expand();
        }
        return menu;
    }

    /**
     * Unlike createMenu, this requires every child to have a task with a non-null subtask list.
     */
    public void populate(Document3 owner) {
        if(children != null) {
            for(OutlineNode node : children) {
                Document3 nd = new Document3();
                owner.addChild(nd);

                NodeRef ref = new NodeRef(node.getElement());
                nd.setReference(ref);

                // Recursing before the subtask loop puts a child's own child nodes ahead of its
                // subtasks under the same document node.
                node.populate(nd);

                for (Task child : node.getElement().getSubtasks()) {
                    Document3 childNd = new Document3();
                    nd.addChild(childNd);

                    NodeRef childRef = new NodeRef(child);
                    childNd.setReference(childRef);

                    // Add items
                    for (ItemView item : child.getItems()) {
                        Document3 view = new Document3();
                        childNd.addChild(view);

                        NodeRef viewRef = new NodeRef(item);
                        view.setReference(viewRef);
                    }
                }
            }
        }
    }

    public void addChild(Task element) {
        OutlineNode node = new OutlineNode(owner);
        node.setElement(element);
        addChild(node);
    }

    public void addChild(OutlineNode node) {
        // Adding the same node twice lists it twice and leaves its parent set to this node.
        if(children == null) {
            children = new ArrayList<OutlineNode>();
        }
        children.add(node);
        node.setParent(this);
    }

    /**
     * Checks direct children first and only then searches each subtree; matching is by identity,
     * and this node's own task is not checked.
     */
    public OutlineNode findNode(Task element) {
        if(children == null) {
            return null;
        }

        for(OutlineNode node : children) {
            if(node.getElement() == element) {
                return node;
            }
        }

        // Find in children
        for(OutlineNode node : children) {
            OutlineNode result = node.findNode(element);
            if(result != null) {
                return result;
            }
        }

        return null;
    }

    public void removeNode(Task element) {
        if(children == null) {
            return;
        }

        // Only the first match is removed, together with its whole subtree; the removed node still
        // points to its old parent.
        OutlineNode node = findNode(element);
        if(node == null) {
            return;
        }

        OutlineNode parentNode = node.getParent();
        if(parentNode != null) {
            if(parentNode.getChildren() != null) {
                parentNode.getChildren().remove(node);
            }
        }
    }
}
