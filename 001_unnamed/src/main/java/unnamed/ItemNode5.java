/*
 * Builds a tree of nodes, each wrapping a RootNode2 item, for a model owned by TreeModelSupport.
 * addChildNode creates the children list lazily and sets each child's parent link. findNode
 * searches this node's direct children before recursing into them, and removeChildItem uses it to
 * detach a node from its parent. populate copies the subtree into TreeNode2 nodes wrapped in
 * TransferableNode, adding the elements and bonds of each item. evaluate resolves an expression
 * through NodeSource.lookup when the item is a NodeSource, and through ComponentFactory otherwise.
 */
package unnamed;

import annotations.Dynamic;

import java.util.ArrayList;

/**
 * Chart tree item node
 *
 */
public class ItemNode5 implements TreeItem {

    private RootNode2 item = null;
    private TreeModelSupport owner;
    private ItemNode5 parent;
    private ArrayList<ItemNode5> children;
    /**
     * Built once in the static block by XORing each character with 61 XOR keys[i % 7]; evaluate
     * passes it as the lookup name.
     */
    private static final String scriptKey;

    static {
        char[] chars = "".toCharArray();
        int[] keys = {127, 58, 61, 109, 95, 66, 116};
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ (61 ^ keys[i % 7]));
        }
        scriptKey = new String(chars).intern();
    }

    public TreeModelSupport getOwner() {
        return owner;
    }

    /**
     * Returns null for a node without an item.
     */
    public ArrayList<Bond> getItems() {
        return (item != null ?
                item.getBonds() : null);
    }

    @Dynamic
    public Object evaluate(String expr) {
        if (item == null) return null;
        // NodeSource items get the split expression as lookup arguments; other items get the whole
        // expression from ComponentFactory.
        if (item instanceof NodeSource) {
            String[] args = expr.split("");
            return ((NodeSource<?>) item).lookup(scriptKey, args);
        }
        return ComponentFactory.evaluate(expr, item);
    }

    @Dynamic
    public Object evaluateToString(String expr) {
        Object value = evaluate(expr);
        // Callers always receive text; a null result becomes an empty string.
        if (value == null) return new String("");
        return value.toString();
    }

    public ArrayList<ItemAttribute> getExtras(Object keys) {
        return null;
    }

    /**
     * children stays null until the first addChildNode, so a new node counts as a leaf.
     */
    public boolean isLeaf() {
        return (children == null || children.size() <= 0);
    }

    public ItemNode5 getParent() {
        return parent;
    }

    public ArrayList<ItemNode5> getChildren() {
        return children;
    }

    public void setItem(RootNode2 item) {
        this.item = item;
    }

    public void setParent(ItemNode5 parent) {
        this.parent = parent;
    }

    public RootNode2 getItem() {
        return item;
    }

    public ItemNode5(TreeModelSupport model) {
        super();
        item = null;
        children = null;
        parent = null;
        this.owner = model;
    }

    /**
     * For each child, the recursive call adds the child's own subtree under its TreeNode2 first.
     * The child item's elements follow, each with one node per bond. Every child must have an
     * item, since getItem().getElements() is called on it.
     */
    public void populate(TreeNode2 node) {
        if (children != null) {
            for (ItemNode5 blank : children) {
                TreeNode2 itemNode = new TreeNode2();
                node.addChild(itemNode);
                itemNode.setNode(new TransferableNode(blank.getItem()));
                blank.populate(itemNode);
                for (RootNode2 bond : blank.getItem().getElements()) {
                    TreeNode2 bondNode = new TreeNode2();
                    itemNode.addChild(bondNode);
                    bondNode.setNode(new TransferableNode(bond));
                    for (Bond value : bond.getBonds()) {
                        TreeNode2 node2 = new TreeNode2();
                        bondNode.addChild(node2);
                        node2.setNode(new TransferableNode(value));
                    }
                }
            }
        }
    }

    public void addChildItem(RootNode2 item) {
         ItemNode5 node = new ItemNode5(owner);
         node.setItem(item);
         addChildNode(node);
    }

    public void addChildNode(ItemNode5 node) {
        if (children == null) {
            children = new ArrayList<ItemNode5>();
        }
        children.add(node);
        node.setParent(this);
    }

    /*
     * wyszukuje wsrod dzieci danego wezla obiekt we wskazanym adresie
     */
    public ItemNode5 findNode(RootNode2 item) {
        if (children == null) return null;
        for (ItemNode5 blank : children) {
            // Items are matched by reference, not equals.
            if (blank.getItem() == item) {
                return blank;
            }
        }
        for (ItemNode5 blank1 : children) {
            ItemNode5 found = blank1.findNode(item);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Only the first match that findNode finds is detached, and its own children go with it.
     */
    public void removeChildItem(RootNode2 item) {
        if (children == null) return;
        ItemNode5 node2 = findNode(item);
        if (node2 != null) {
            ItemNode5 parent = node2.getParent();
            if ((parent != null) && (parent.getChildren() != null)) {
                parent.getChildren().remove(node2);
            }
        }
    }
}
