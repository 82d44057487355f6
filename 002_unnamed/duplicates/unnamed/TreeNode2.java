/*
 * Tree node carrying any value, selected and editable flags, a color and child nodes; getChildren
 * returns the live list, so callers add children through it.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TreeNode2 {
	private Object value;
	private boolean editable;
	private boolean selected = false;
	private ArrayList<TreeNode2> children = new ArrayList<TreeNode2>();
	private Color color;

	public TreeNode2(Object value, boolean selected, boolean editable) {
		this.value = value;
		this.editable = editable;
		this.selected = selected;
	}

	public List<TreeNode2> getChildren() {
		return children;
	}
	public Object getValue() {
		return value;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setColor(Color color) {
		this.color = color;
	}
	public boolean isEditable() {
		return editable;
	}
	/**
	 * Scans children in insertion order and returns the first whose value equals the argument; a
	 * null argument or no match gives null.
	 */
	public TreeNode2 findChild(Object value) {
		if (value != null) {
			Iterator<TreeNode2> iterator = children.iterator();
			while (iterator.hasNext()) {
				TreeNode2 node = iterator.next();
				if (node.getValue().equals(value))
					return node;
			}
		}
		return null;
	}
}
