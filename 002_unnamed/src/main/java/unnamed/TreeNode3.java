package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Tree node that holds an element, a list of items attached to it and a list
// of child nodes.
//
// Thread-safety: both `items` and `children` are CopyOnWriteArrayLists.
public class TreeNode3 {
    private NodeTransferable element = null;
    private List<TreeNode3> children = null;
    private List<NodeTransferable> items = null;

    private int cachedCount = -1;

    private static final String[] strings;

    // Decodes the string table used by this class.
    static {
        String[] decoded = new String[6];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0016';
        int pos = -1;
        decoding:
        while (true) {
            int key = 36;
            String chunk = data.substring(++pos, pos + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int j = 0;
                do {
                    int mask;
                    switch (j % 7) {
                        case 0:
                            mask = 95;
                            break;
                        case 1:
                            mask = 34;
                            break;
                        case 2:
                            mask = 62;
                            break;
                        case 3:
                            mask = 32;
                            break;
                        case 4:
                            mask = 122;
                            break;
                        case 5:
                            mask = 37;
                            break;
                        default:
                            mask = 103;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ (key ^ mask));
                    j++;
                } while (j < chars.length);
                String value = new String(chars).intern();
                decoded[count++] = value;
                if (mode == 0) {
                    if ((pos += chunkLength) >= dataLength) {
                        break decoding;
                    }
                    chunkLength = data.charAt(pos);
                } else {
                    if ((pos += chunkLength) < dataLength) {
                        chunkLength = data.charAt(pos);
                        continue decoding;
                    }
                    data = "";
                    dataLength = "".length();
                    chunkLength = '\u0004';
                    pos = -1;
                }
                key = 101;
                chunk = data.substring(++pos, pos + chunkLength);
                mode = 0;
            }
        }
        strings = decoded;
    }

    public NodeTransferable getElement() {
        return this.element;
    }

    public List<NodeTransferable> getItems() {
        return this.items;
    }

    public List<TreeNode3> getChildren() {
        return this.children;
    }

    public TreeNode3() {
        this.children = new CopyOnWriteArrayList<>();
        this.items = new CopyOnWriteArrayList<>();
    }

    public void reset() {
        this.element = null;
        if (this.items != null) {
            this.items.clear();
        }
        if (this.children != null) {
            for (TreeNode3 tn : this.children) {
                if (tn == null) {
                    continue;
                }
                tn.reset();
            }
        }
    }

    public void setElement(NodeTransferable element) {
        this.element = element;
    }

    public void addItem(NodeTransferable nodetransferable) {
        if (nodetransferable == null) {
            return;
        }
        this.items.add(nodetransferable);
    }

    public void removeItem(NodeTransferable nodetransferable) {
        if (this.items.contains(nodetransferable)) {
            this.items.remove(nodetransferable);
        }
    }

    public void clearItems() {
        this.items.clear();
    }

    public void clearChildren() {
        this.children.clear();
    }

    public void addChild(TreeNode3 tn) {
        if (tn == null) {
            return;
        }
        this.children.add(tn);
    }

    public void addChild(int index, TreeNode3 tn) {
        if (tn == null) {
            return;
        }
        this.children.add(index, tn);
    }

    public void removeChild(TreeNode3 tn) {
        if (this.children.contains(tn)) {
            this.children.remove(tn);
        }
    }

    @Override
    public TreeNode3 clone() {
        TreeNode3 tn = new TreeNode3();
        tn.setElement(this.element);
        if (this.items != null) {
            for (NodeTransferable nt : this.items) {
                if (nt == null) {
                    continue;
                }
                tn.addItem(nt.clone());
            }
        }
        if (this.children != null) {
            for (TreeNode3 subnode : this.children) {
                if (subnode == null) {
                    continue;
                }
                tn.addChild(subnode.clone());
            }
        }
        return tn;
    }

    // Walks items first, then recursively descends into children. Returns
    // this node when one of its items or a direct child's element wraps
    // `source` (or a child has no element and `source` is null), otherwise
    // the match found deeper down, or null when there is none.
    public TreeNode3 findNodeByValue(Object source) {
        for (NodeTransferable nt : this.items) {
            if (nt != null && nt.getNode() == source) {
                return this;
            }
        }
        for (TreeNode3 subnode : this.children) {
            if (subnode == null) {
                continue;
            }
            if (subnode.getElement() != null) {
                if (subnode.getElement().getNode() == source) {
                    return this;
                }
            } else if (source == null) {
                return this;
            }

            final TreeNode3 retval = subnode.findNodeByValue(source);
            if (retval != null) {
                return retval;
            }
        }
        return null;
    }

    // Like findNodeByValue, but checks this node's own element first and
    // returns the child itself when its element wraps `source`.
    public TreeNode3 findNodeByKey(Object source) {
        if (this.getElement() != null) {
            if (this.getElement().getNode() == source) {
                return this;
            }
        }

        for (NodeTransferable nt : this.items) {
            if (nt != null && nt.getNode() == source) {
                return this;
            }
        }
        for (TreeNode3 subnode : this.children) {
            if (subnode == null || subnode.getElement() == null) {
                continue;
            }
            if (subnode.getElement().getNode() == source) {
                return subnode;
            }
            final TreeNode3 retval = subnode.findNodeByKey(source);
            if (retval != null) {
                return retval;
            }
        }
        return null;
    }

    // Builds an EntryNode tree from this node: the entry wraps the element,
    // each item becomes a child entry and child nodes are converted
    // recursively.
    public EntryNode toTree(String[] columnNames) {
        final EntryNode entry = new EntryNode(this.getElement(), columnNames);
        for (NodeTransferable item : this.getItems()) {
            EntryNode node = new EntryNode(item, columnNames);
            entry.add(node);
        }
        for (TreeNode3 n : this.getChildren()) {
            EntryNode tentry = n.toTree(columnNames);
            if (tentry != null) {
                entry.add(tentry);
            }
        }
        return entry;
    }

    // Memoised recursive size of items and children.
    public synchronized int getNodeCount() {
        if (this.cachedCount == -1) {
            int cnt = (this.items != null ? this.items.size() : 0) + (this.children != null ? this.children.size() : 0);
            for (TreeNode3 child : this.children) {
                if (child != null) {
                    cnt += child.getNodeCount();
                }
            }
            this.cachedCount = cnt;
        }
        return this.cachedCount;
    }

    /** Works out the size of the whole subtree at once, as a tree shown expanded needs it. */
    public void expand() {
        getNodeCount();
    }

    public int getCachedCount() {
        return cachedCount;
    }

    // Diagnostic dump — appends an indented human-readable description of
    // this subtree to `sb`. `depth` controls the leading space count.
    public void describeTo(List<String> sb, boolean includeItems, int depth) {
        String s = "";
        for (int i = 0; i < depth; i++) {
            s += " ";
        }
        if (this.element == null) {
            sb.add(s + strings[3]);
        } else {
            String lt = "";

            try {
                lt = this.element.getNodeData(strings[1]).toString();
            } catch (Exception e) {
                lt = strings[0];
            }
            sb.add(s + lt);
            for (int w = 0; w < 3; w++) {
                s += " ";
            }
            if (includeItems && !CollectionUtil.isEmpty(this.items)) {
                for (NodeTransferable item : this.items) {
                    if (item == null) {
                        continue;
                    }
                    try {
                        lt = item.getNodeData(strings[4]).toString();
                    } catch (Exception e) {
                        lt = strings[2];
                    }
                    sb.add(s + strings[5] + lt);
                }
            }

            if (!CollectionUtil.isEmpty(this.children)) {
                for (TreeNode3 child : this.children) {
                    if (child == null) {
                        continue;
                    }
                    child.describeTo(sb, includeItems, depth + 3);
                }
            }
        }
    }
}
