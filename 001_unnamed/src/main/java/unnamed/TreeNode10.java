package unnamed;

import annotations.Dynamic;

import java.util.ArrayList;

public class TreeNode10 implements TreeItem {

    private static final String[] labels;

    static {
        // Decodes the obfuscated label table
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\f';
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 101;
                        break;
                    case 1:
                        key = 36;
                        break;
                    case 2:
                        key = 108;
                        break;
                    case 3:
                        key = 78;
                        break;
                    case 4:
                        key = 34;
                        break;
                    case 5:
                        key = 53;
                        break;
                    default:
                        key = 93;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (78 ^ key));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
            } else {
                break;
            }
        }
        labels = decoded;
    }

    @Dynamic
    public Object resolve(String key) {
        if (item == null) {
            return null;
        }
        if (item instanceof NodeSource) {
            NodeSource source = (NodeSource) item;
            return source.lookup(labels[0],
                    key.split(""));
        }
        return ComponentFactory.build(key, item);
    }

    @Dynamic
    public Object resolveString(String key) {
        Object value = resolve(key);
        if (value == null) {
            return new String("");
        }
        return value
                .toString();
    }

    private NodeTree2 owner;

    public NodeTree2 getOwner() {
        return owner;
    }

    private ExportRecord item;

    public ExportRecord getItem() {
        return item;
    }

    public boolean isLeaf() {
        if (children != null && children.size() > 0) {
            return false;
        }
        return true;
    }

    private TreeNode10 parent;
    private ArrayList<TreeNode10> children;

    public TreeNode10 getParent() {
        return parent;
    }

    public ArrayList<TreeNode10> getChildren() {
        return children;
    }

    public void setItem(ExportRecord item) {
        this.item = item;
    }

    public void setParent(TreeNode10 parent) {
        this.parent = parent;
    }

    public ExportRecord getValue() {
        return item;
    }

    public TreeNode10(ExportRecord item) {
        this.owner = owner;
        this.item = item;
        this.children = null;
        this.parent = null;
    }

    public void addChild(ExportRecord value) {
        TreeNode10 tn = new TreeNode10(value);
        tn.setItem(value);
        addChild(tn);
    }

    public void addChild(TreeNode10 newChild) {
        if(children == null)
            children = new ArrayList<>();

        children.add(newChild);
        newChild.setParent(this);
    }

    public TreeNode10 findNode(ExportRecord child) {
        if (children == null) {
            return null;
        }
        for (TreeNode10 node : children) {
            if (node.getValue() == child)
                return node;
        }
        for (TreeNode10 node : children) {
            TreeNode10 found = node.findNode(child);
            if (found != null)
                return found;
        }
        return null;
    }

    public void removeNode(ExportRecord child) {
        if (children == null) {
            return;
        }
        TreeNode10 node = findNode(child);
        if (node != null) {
            TreeNode10 parent = node.getParent();
            if (parent != null && parent.getChildren() != null) {
                parent.getChildren().remove(node);
            }
        }
    }

    @Override
    public TreeNode2 createMenu(boolean forTransfer) {

        TreeNode2 tn = new TreeNode2();
        TransferableNode node = new TransferableNode(this);

        tn.setNode(node);

        if (children != null) {
            for (TreeItem item : children) {
                try {
                    TreeNode2 child = item.createMenu(false);
                    tn.addChild(child);
                }
                catch (Exception x) {
                    Log.Logs.error(labels[1]);
                    Log.Logs.error(Log.describe(x));
                }
            }
        }


        if (forTransfer) {
            try {
                tn.computeSize();
            }
            catch (Exception x) {
                throw x;
            }
        }
        return tn;


    }
}
