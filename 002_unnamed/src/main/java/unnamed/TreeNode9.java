/*
 * Node in an ItemTree, carrying a key, a title, a parent key, a property store and a lazily
 * created child list. addChild sets the child's parent and derives the child's parent key from
 * this node's key. Lookups run depth first in child order, and a node can fetch its matching
 * RotationFileEditor entry from its tree by key. createMenu turns the subtree into a TreeNode3
 * menu, and the accept and drop checks allow only other TreeNode9 nodes.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

public class TreeNode9 implements ExpandableNode {

    private PropertyStore properties = new PropertyStore();
    public PropertyStore getProperties() { return properties; }

    public Object getProperty(String key) {

        return properties.getObject(key);
    }

    public String getStringProperty(String key) {

        return properties.get(key);
    }

    public void setProperty(String key, Object value) {
        properties.set(key, value);
    }

    private ItemTree tree;
    public ItemTree getTree() { return tree; }

    /**
     * Looks the entry up through the owning tree by this node's key; the tree's children must
     * already have been set.
     */
    public RotationFileEditor getEntry() {
        return tree.findChild(key);
    }

    public Object getEntryValue(String label) {

        RotationFileEditor entry = getEntry();

        // No entry for this key means no value, and the attribute lookup is not called.
        if ( entry == null ) return null;

        return Attributes2.lookup(label, entry);
    }

    private static final String[] STRINGS;

    // Decodes the string table used by this class.
    static {
        // Single-pass form of the string table scheme: each char is XORed with 31 XOR a mask
        // picked by index mod 7, and each later segment's length is read from the data.
        String[] decoded = new String[2];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char segmentLength = '\u0012';
        int position = -1;
        while ( true ) {
            position++;
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch ( index % 7 ) {
                    case 0:
                        mask = 104;
                        break;
                    case 1:
                        mask = 65;
                        break;
                    case 2:
                        mask = 83;
                        break;
                    case 3:
                        mask = 6;
                        break;
                    case 4:
                        mask = 13;
                        break;
                    case 5:
                        mask = 28;
                        break;
                    default:
                        mask = 107;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (31 ^ mask));
                index++;
            } while ( index < chars.length );
            decoded[count++] = new String(chars).intern();
            // Stops once the position reaches the end of the data; otherwise the char there gives
            // the next segment's length.
            if ( (position += segmentLength) >= dataLength ) break;
            segmentLength = data.charAt(position);
        }
        STRINGS = decoded;
    }

    /**
     * Returns the first entry of the decoded table.
     */
    public String getPlaceholder() { return STRINGS[0]; }

    private String key;
    public String getKey() { return key; }

    private String title;
    public String getTitle() { return title; }

    private String parentKey;
    public String getParentKey() { return  parentKey; }

    /**
     * Parent node in the tree.  May be null if this node is at the root level of the tree.
     */
    private TreeNode9 parent;
    public TreeNode9 getParent() { return parent; }

    private List<TreeNode9> children = null;
    public List<TreeNode9> getChildren() { return children; }

    public void setKey(String key) {
        this.key = key;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    public void setParentKey(String parentKey) {
        this.parentKey = parentKey;
    }

    public void setParent(TreeNode9 parent) {
        this.parent = parent;
        // The parent key follows the parent's key, which may itself be null; clearing the parent
        // sets it to "" rather than null.
        parentKey = this.parent != null ? this.parent.key : "";
    }

    public boolean isLeaf() {
        // Both a list that was never created and an emptied list count as a leaf.
        boolean result = children==null || children.size()==0;
        return result;
    }

    /**
     * The argument is the owning tree; the node starts with no parent node and no child list.
     */
    public TreeNode9(ItemTree parent) { this.parent = null; tree = parent; }

    public void addChild(TreeNode9 child) {
        // The list is created on the first add; adding the same child twice lists it twice.
        if ( this.children == null ) this.children = new ArrayList<>();
        this.children.add(child);
        child.setParent(this);
    }

    /**
     * Collects the subtree in preorder: for children A (with child A1) and B, the result is A, A1,
     * B.
     */
    public ArrayList<TreeNode9> getDescendants() {
        ArrayList<TreeNode9> result = new ArrayList<>();
        if ( children == null ) return result;
        for ( TreeNode9 c : children ) {
            result.add(c);

            ArrayList<TreeNode9> d = c.getDescendants();
            if ( d.size()>0 ) {
                result.addAll(d);
            }
        }
        return result;
    }

    /**
     * False if this node's key is null.
     * If the key parameter is null, true only if this node's key is "".
     * Otherwise true if this node's key matches the given key.
     */
    public boolean matchesKey(String key) {

        if ( this.key == null ) return false;

        if ( key == null ) {

            if ( this.key.equals("") ) return true;

            return false;
        }
        else if ( this.key.equals(key) ) return true;

        return false;
    }

    /**
     * Returns the first descendant of the current node (depth first)
     * with the given key.  Returns null if no matching
     * child node is found.
     */
    public TreeNode9 findDescendant(String key) {

        if ( children == null ) return null;
        if ( children.size() == 0 ) return null;

        // Each child is checked before its own subtree. With children A, whose child has key k,
        // and B with key k, the search returns A's child, not B.
        for ( TreeNode9 child : children) {

            if ( child.matchesKey(key) ) return child;

            TreeNode9 candidate = child.findDescendant(key);
            if ( candidate != null ) return candidate;
        }

        return null;
    }

    @Override
    @SneakyThrows
    public TreeNode3 createMenu(boolean top) {

        // The menu item's element is a NodeTransferable wrapping this node.
        TreeNode3 result = new TreeNode3();
        result.setElement(new NodeTransferable(this));

        if ( children != null ) {

            for ( ExpandableNode child : children) {
                // A child whose menu fails is logged and skipped, so its siblings still appear.
                try {
                    TreeNode3 item = child.createMenu(false);
                    result.addChild(item);
                }
                catch ( Exception e ) {
                    Log.logger.error(STRINGS[1]);
                    Log.logger.error(Log.describe(e));
                    continue;
                }
            }
        }
        try {

            // For the top-level call, getNodeCount runs and its value is ignored. Any exception it
            // throws propagates to the caller, and @SneakyThrows lets checked exceptions through
            // without a throws clause.
            if ( top ) {
                result.getNodeCount();
            }
        }
        catch ( Exception e ) {
            throw e;
        }
        return result;
    }

    @Override
    public boolean canAccept(ExpandableNode target) {
        // Only TreeNode9 targets are accepted; null fails the instanceof test and returns false.
        if ( target instanceof TreeNode9 ) {
            return true;
        }
        return false;
    }

    @Override
    public boolean canDropOn(ExpandableNode child) {

        // Drops are allowed only onto TreeNode9 nodes; null gives false.
        if ( child instanceof TreeNode9 ) {
            return true;
        }
        return false;
    }
}
