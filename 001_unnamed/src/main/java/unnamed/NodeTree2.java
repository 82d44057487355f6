package unnamed;

import java.util.ArrayList;
import java.util.List;

public class NodeTree2 {

    private PropertyBag store = new PropertyBag();

    public PropertyBag getStore() {
        return store;
    }

    private static final String debugMessage;

    static {
        // Decodes the obfuscated message text
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 53;
                    break;
                case 4:
                    key = 107;
                    break;
                case 5:
                    key = 34;
                    break;
                default:
                    key = 25;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (75 ^ key));
            index++;
        } while (index < chars.length);
        debugMessage = new String(chars).intern();
    }

    protected ArrayList<TreeNode10> nodes = null;

    public ArrayList<TreeNode10> getNodes() {
        return nodes;
    }

    protected ArrayList<ExportRecord> items = new ArrayList<>();

    protected AppContext3 context;

    public AppContext3 getContext() {
        return context;
    }

    public ArrayList<ExportRecord> getItems() {
        return items;
    }

    public NodeTree2(AppContext3 context) {
        this.context = context;
    }

    public TreeNode2 buildTree() {
        Log.Logs.debug(debugMessage);

        TreeNode2 result = new TreeNode2();
        result.setNode(new TransferableNode(null));
        if (nodes != null) {
            for (TreeNode10 node : nodes) {
                TreeNode2 node2 = new TreeNode2();
                result.addChild(node2);
                node2.setNode(new TransferableNode(node));
            }
        }
        return result;
    }

    private final List<SequenceListener> views = new ArrayList<>();

    /** Lets the view follow the tree: it is told when the tree's records are loaded again. Once per view. */
    public void attach(SequenceListener view) {
        if (view != null && !views.contains(view)) {
            views.add(view);
        }
    }

    public void detach(SequenceListener view) {
        views.remove(view);
    }

    public void loadItems(List<ExportRecord> loadedItems) {
        if (nodes != null) {
            nodes.clear();
        }
        items.clear();
        nodes = new ArrayList<>();
        if (loadedItems != null) {
            for (ExportRecord key : loadedItems) {
                TreeNode10 node = new TreeNode10(key);
                nodes.add(node);
                items.add(key);
            }
        }
        for (SequenceListener view : new ArrayList<>(views)) {
            view.onEvent1(new TreeEvent());
        }
    }

    public List<ExportRecord> findItemsByKind(LabeledItem source) {
        if (source == null) {
            return null;
        }
        List<ExportRecord> results = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            ExportRecord item = items.get(i);
            if (item.getSource() == source) {
                results.add(item);
            }
        }
        return results;
    }
}
