/*
 * Builds and holds a tree of TreeNode9 nodes over a list of RotationFileEditor entries, one node
 * per entry, keyed by the entry's header and titled by its label. setChildren replaces the root
 * and links the nodes by parent key. findNode searches from the root depth first, and buildTree
 * turns the tree into a TreeNode3 menu. Nodes call back into the tree to look up their entries by
 * key, and TreeListener2 listeners can be registered without duplicates.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.EventListenerList;

import lombok.val;

public class ItemTree {

    private PropertyStore properties = new PropertyStore();
    public PropertyStore getProperties() { return properties; }

    private String label;
    public String getLabel() { return label; }

    /**
     * The root tree node.
     */
    private TreeNode9 root;
    public TreeNode9 getRoot() { return root; }

    private Object owner;
    public Object getOwner() { return owner; }

    private final EventListenerList listeners = new EventListenerList();

    /**
     * Compares by identity, so the same listener instance is never added twice, while equal but
     * distinct instances are.
     */
    public void addListener(TreeListener2 listener) {
        for (TreeListener2 l : listeners.getListeners(TreeListener2.class)) {
            if ( l == listener ) return;
        }
        listeners.add(TreeListener2.class, listener);
    }

    public void removeListener(TreeListener2 listener) {
        listeners.remove(TreeListener2.class, listener);
    }

    /**
     * Returns an array snapshot, so later registrations do not change it.
     */
    public TreeListener2[] getListeners() {

        return listeners.getListeners(TreeListener2.class);
    }

    public ItemTree(Object owner) {
        this.owner = owner;
        // Top level tree node in the key-value hierarchy.
        // This node is the parent of all other children.
        root = new TreeNode9(this);
    }

    public TreeNode9 findNode(String key) {
        // The root is checked first, then its descendants in depth-first order; returns null when
        // no node matches.
        TreeNode9 result =
                root.matchesKey(key) ? root : root.findDescendant(key);
        return result;
    }

    /**
     * Builds the menu structure starting at the root node.
     */
    public TreeNode3 buildTree() {
        TreeNode3 menu = root.createMenu(true);
        return menu;
    }

    /**
     * Null until setChildren runs; findChild and findChildByLabel iterate over it, so setChildren
     * must run before either is called.
     */
    private ArrayList<RotationFileEditor> children = null;

    public void setChildren(ArrayList<RotationFileEditor> entries2) {

        children = entries2;
        // A fresh root discards any nodes built by an earlier call.
        root = new TreeNode9(this);

        List<TreeNode9> entries = new ArrayList<>();
        for ( RotationFileEditor entry : children ) {
            TreeNode9 node = new TreeNode9(this);
            node.setKey(entry.header);
            node.setTitle(entry.label);
            entries.add(node);
        }

        for ( TreeNode9 node : entries ) {

            // Nodes with no parent key go directly under the root.
            if ( node.getParentKey() == null ) { // Parent will be root level
                root.addChild(node);
                continue;
            }

            // Is there a parent for this?
            for ( TreeNode9 entry : entries ) {

                // A node is added under every entry whose key equals its parent key, so duplicate
                // keys attach it more than once.
                if ( node.getParentKey().equals(entry.getKey()) ) {
                    entry.addChild(node);
                }
            }
        }
    }

    public RotationFileEditor findChild(String key) {
        // Linear scan returning the first entry whose header equals key, or null.
        for ( RotationFileEditor entry : children) {
            if ( entry.header.equals(key) ) return entry;
        }
        return null;
    }

    public RotationFileEditor findChildByLabel(String label) {
        for ( RotationFileEditor entry : children) {
            if ( entry.header.equals(label) ) return entry;
        }
        return null;
    }
}
