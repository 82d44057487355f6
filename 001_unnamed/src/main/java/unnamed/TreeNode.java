/*
 * Mutable tree node holding a value, leaf and selection flags, an optional color and a live child
 * list.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TreeNode {
    private Object value;
    private boolean leaf;
    private boolean selected = false;
    private ArrayList<TreeNode> children = new ArrayList<>();
    private Color color;

    public TreeNode(Object value, boolean selected, boolean isLeaf) {
        this.value = value;
        leaf = isLeaf;
        this.selected = selected;
    }

    /**
     * Returns the backing list itself, so callers add and remove children through it.
     */
    public List<TreeNode> getChildren() {
        return children;
    }

    public Object getValue() {
        return value;
    }

    public void setSelected(boolean s) {
        selected = s;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setColor(Color c) {
        color = c;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public TreeNode findChild(Object desc) {
        if (desc == null) return null;
        // Matches children by equals on their values and returns the first hit, or null when none
        // matches; a null desc returns null immediately.
        return children.stream().filter(c -> c.getValue().equals(desc)).findFirst().orElse(null);
    }
}
