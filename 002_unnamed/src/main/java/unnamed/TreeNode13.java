/*
 * Builds a tree of nodes, each holding an Item3 value, a shared Context3 owner, a parent link and
 * a child list created on demand. addChild and addChildValue link nodes in both directions.
 * findChild searches descendants by identity, and removeChild detaches a found descendant from its
 * parent. The evaluate methods resolve a name against the node's value, routing through an
 * Evaluator when the value is one, and createMenu mirrors the subtree as TreeNode3 menu nodes.
 */
package unnamed;

import annotations.Bindable;

import java.util.ArrayList;

public class TreeNode13 implements ExpandableNode {
    public Context3 getOwner() {
        return this.owner;
    }
    @Bindable

    public Object evaluate(final String name) {
        if (value == null) {
            return null;
        }
        // An Evaluator value receives a table entry and the name split into single characters, and
        // any other value goes to Attributes2. Unlike the two methods below, this one has no
        // LinkedItem branch.
        if (value instanceof Evaluator) {
            return ((Evaluator) value).evaluate(strings[4], name.split(""));
        }
        return Attributes2.lookup(name, value);
    }
    @Bindable
    public Object evaluateAsString(String name) {
        Object result = evaluate(name);
        // A null result becomes an empty string; other results use toString.
        if (result == null) {
            return new String("");
        } else {
            return result.toString();
        }
    }
    @Bindable

    public Object evaluateScriptable(String name) {
        if (value == null) {
            return null;
        }
        if (value instanceof Evaluator) {
            return ((Evaluator) value).evaluate(strings[2], name.split(""));
        } else {
            // A LinkedItem value is resolved through its node-value Evaluator with a different
            // table entry; other values fall back to Attributes2.
            if (value instanceof LinkedItem) {
                LinkedItem analysis = (LinkedItem) value;
                Evaluator root = analysis.getNodeValue();
                return root.evaluate(strings[5], name.split(""));
            }
            return Attributes2.lookup(name, value);
        }
    }
    @Bindable

    public Object evaluateEvaluator(String name) {
        // Same routing as evaluateScriptable, differing only in which table entries are passed.
        if (value == null) {
            return null;
        }
        if (value instanceof Evaluator) {
            return ((Evaluator) value).evaluate(strings[3], name.split(""));
        } else {
            if (value instanceof LinkedItem) {
                LinkedItem analysis = (LinkedItem) value;
                Evaluator root = analysis.getNodeValue();
                return root.evaluate(strings[0], name.split(""));
            }
            return Attributes2.lookup(name, value);
        }
    }

    private Context3 owner = null;
    private Item3 value = null;
    private TreeNode13 parent = null;
    private ArrayList<TreeNode13> children = null;

    public TreeNode13(Context3 root) {
        this.owner = root;
    }

    /**
     * A node counts as a leaf both before any child is added and after all its children are
     * removed.
     */
    public boolean isLeaf() {
        return children == null || children.size() <= 0;
    }

    public TreeNode13 getParent() {
        return parent;
    }

    public void setParent(TreeNode13 parent) {
        this.parent = parent;
    }

    public Item3 getValue() {
        return value;
    }

    public void setValue(Item3 entry) {
        this.value = entry;
    }

    public ArrayList<TreeNode13> getChildren() {
        return children;
    }

    public void addChildValue(Item3 entry) {
        // The new child shares this node's owner.
        TreeNode13 node = new TreeNode13(owner);
        node.setValue(entry);
        addChild(node);
    }

    public void addChild(TreeNode13 node) {
        // Creates the list on first use, and sets the back link so that getParent on the child
        // returns this node.
        if (children == null) {
            children = new ArrayList<TreeNode13>();
        }
        children.add(node);
        node.setParent(this);
    }

    /**
     * Find Child
     *
     * @param value
     *      The value to find
     * @return
     *      The node or null
     */
    public TreeNode13 findChild(Item3 value) {
        final String[] strings = Context3.getStrings();

        if (children == null) {
            return null;
        }
        // Checks this node's direct children first, comparing values by identity rather than
        // equals, and only then descends into each child in turn. This node's own value is never
        // tested.
        for (TreeNode13 candidate : children) {
            Item3 check = candidate.getValue();
            if (check == value) {
                return candidate;
            }
        }
        for (TreeNode13 child : children) {
            TreeNode13 found = child.findChild(value);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public void removeChild(Item3 entry) {
        if (children == null) {
            return;
        }
        // findChild searches the whole subtree, so the match may sit several levels down; it is
        // removed from its own parent's list, not from this node's. Nothing happens when no match
        // is found, and the removed node keeps its parent link.
        TreeNode13 node = findChild(entry);
        if (node != null) {
            TreeNode13 parent = node.getParent();
            if (parent != null && parent.getChildren() != null) {
                parent.getChildren().remove(node);
            }
        }
    }

    @Override
    public TreeNode3 createMenu(boolean dump) {
        TreeNode3 menu = new TreeNode3();
        Context3.getStrings();
        // The menu node wraps this tree node. Children are mirrored recursively with dump set to
        // false, so only the top call counts nodes.
        menu.setElement(new NodeTransferable(this));
        if (children != null) {
            for (ExpandableNode expandable : children) {
                // A failing child is logged and left out, while the remaining children are still
                // added.
                try {
                    menu.addChild(expandable.createMenu(false));
                } catch (Exception e) {
                    Log.logger.error(strings[1]);
                    Log.logger.error(Log.toText(e));
                }
            }
        }
        if (dump) {
            // The count is computed and discarded.
            menu.getNodeCount();
        }
        return menu;
    }

    /**
     * Filled once by the static initializer; its entries are passed to evaluators and to the log.
     */
    private final static String[] strings;

    static {
        // Decodes the same way as the table in Conflict, with its own key, masks and chunk
        // lengths, and reads a second source once the first is used up.
        String[] decoded = new String[6];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        int chunkLength = 18;
        int position = -1;
        int key = 51;
        boolean lastBlob = false;
        while (true) {
            position++;
            char[] chars = blob.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            // each character is XOR-ed with the blob key and a rotating mask
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 91;
                        break;
                    case 1:
                        mask = 30;
                        break;
                    case 2:
                        mask = 64;
                        break;
                    case 3:
                        mask = 20;
                        break;
                    case 4:
                        mask = 20;
                        break;
                    case 5:
                        mask = 39;
                        break;
                    default:
                        mask = 72;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < blobLength) {
                chunkLength = blob.charAt(position);
                continue;
            }
            if (lastBlob) {
                break;
            }
            blob = "";
            blobLength = "".length();
            chunkLength = 12;
            position = -1;
            key = 11;
            lastBlob = true;
        }
        strings = decoded;
    }
}
