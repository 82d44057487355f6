package unnamed;

import annotations.Bindable;

import java.util.ArrayList;
import java.util.List;

/**
 * Node in the content selection drill down tree.
 */
public class ContentNode implements ExpandableNode {

    private PageTreeModel context;
    
    /** Item held by this node. */
    private ItemShape item = null;
    /** Parent node in tree. */
    private ContentNode parent;
    /** Child nodes in tree. */
    private ArrayList<ContentNode> children = null;

    private static final String[] labels;

    static {
        // Decode the packed message table.
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\'';
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 24;
                        break;
                    case 1:
                        mask = 28;
                        break;
                    case 2:
                        mask = 85;
                        break;
                    case 3:
                        mask = 88;
                        break;
                    case 4:
                        mask = 16;
                        break;
                    case 5:
                        mask = 26;
                        break;
                    default:
                        mask = 11;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (67 ^ mask));
                k++;
            } while (k < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
            } else {
                break;
            }
        }
        labels = decoded;
    }

    public PageTreeModel getContext() {
        return context;
    }
    
    public List<Track> getNodes() {
        if (item == null) {
            return null;
        }
        return item.getTracks();
    }
    
    @Bindable
    public Object resolve(String path) {
        if (item == null) {
            return null;
        }
        if (item instanceof Evaluator) {
            return ((Evaluator)item).evaluate(labels[2], path.split(""));
        }
        return Attributes2.find(path, item);
    }
    
    @Bindable
    public Object resolveText(String path) {
        final Object obj = resolve(path);
        if (obj == null) {
            return new String("");
        } else {
            return obj.toString();
        }
    }
    
    /** Indicate whether this node has children. The leaf property is `true` when there are no children. */
    public boolean isLeaf() {
        return (children == null || children.size() <= 0);
    }// isLeaf

    /**
     * Get the parent node.
     * @return a node.
     */
    public ContentNode getParent() {
        return parent;
    }// getParent
  
    /**
     * Get the children of this node.
     * @return an array of nodes of type ContentNode.
     */
    public ArrayList<ContentNode> getChildren() {
        return children;
    }// getChildren

    /**
     * Set the item associated with this node.
     * @param slave an ItemShape.
     */
    public void setItem(ItemShape slave) {
        item = slave;
    }// setItem

    /**
     * Set this node's parent.
     * @param node another ContentNode.
     */
    public void setParent(ContentNode node) {
        parent = node;
    }

    /**
     * Get the item associated with this node.
     * @return an ItemShape.
     */
    public ItemShape getItem() {
        return item;
    }
    
    public ContentNode(PageTreeModel ctx) {
        parent = null;
        context = ctx;
    }

    /**
     * Add a child cell.
     * @param item a ItemShape.
     */
    public void addChild(ItemShape item) {
        ContentNode node = new ContentNode(context);
        node.setItem(item);
        addChild(node);
    }// addChild

    /** Adds a page: same as {@link #addChild(ItemShape)}. */
    public void addPage(ItemShape page) {
        addChild(page);
    }

    /**
     * Add a child cell node.
     * @param col a ContentNode.
     */
    public void addChild(ContentNode col) {
        if (children == null) {
            children = new ArrayList<ContentNode>();
        }
        children.add(col);
        col.setParent(this);
    }// addChild

    /**
     * Find node corresponding to a given item.
     * @param look item to find.
     * @return node found or <code>null</code> if none exists.
     */
    public ContentNode findNode(ItemShape look) {
        if (children == null) {
            return null;
        }
        // Return node that contains this slave information.
        for (ContentNode c : children) {
            if (c.getItem() == look) {
                return c;
            }
        }
        // Recursively search subnodes.
        for (ContentNode c : children) {
            ContentNode found = c.findNode(look);
            if (found != null) {
                return found;
            }
        }
        return null;
    }// findNode

    public void removeNode(ItemShape item) {
        if (children == null) {
            return;
        }
        final ContentNode fnd = findNode(item);
        if (fnd != null) {
            final ContentNode p = fnd.getParent();
            if (p != null && p.getChildren() != null) {
                p.getChildren().remove(fnd);
            }
        }
    }

    /**
     * Get a selection menu group.
     * @return a TreeNode3.
     */
    @Override
    public TreeNode3 createMenu(final boolean subMenus) {
        final TreeNode3 tree = new TreeNode3();
        // Set item for me.
        tree.setElement(new NodeTransferable(this));
        List<Track> nodes = null;
        if (item != null) {
            nodes = item.getTracks();
        }
        if (nodes != null) {
            for (ExpandableNode p : nodes) {
                try {
                  tree.addChild(p.createMenu(false));
                } catch (Exception err) {
                    Log.logger.error(labels[1]);
                    Log.logger.error(Log.stackTraceOf(err));
                }
            }
        }
        /* Traverse children. */
        if (children != null) {
            for (ExpandableNode p : children) {
                try {
                    tree.addChild(p.createMenu(false));
                } catch (Exception err) {
                    Log.logger.error(labels[0]);
                    Log.logger.error(Log.stackTraceOf(err));
                }
            }
        }
        if (subMenus) {
            tree.getNodeCount();
        }
        return tree;
    }// createMenu
}// ContentNode
