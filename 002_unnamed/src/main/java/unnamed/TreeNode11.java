package unnamed;

import annotations.Bindable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TreeNode11 {
	public TreeModel getTree() {
		return tree;
	}
	private EntryStore2 value = null;
	private TreeModel tree;

	public List<CellValue> getItems() {
		return (value != null) ? value.getCellValues() : null;
	}

	@Bindable 
	public Object lookup(final String name) {
		if (value == null) return null;
		return Attributes2.resolve(name, value);
	}
	
	@Bindable 
	public Object lookupText(final String name) {
		final Object obj = lookup(name);
		if (obj == null) return new String("");
		return obj.toString();
	}
	
	private TreeNode11 parent;
	private List<TreeNode11> children;

	public boolean isLeaf() {
		return (children!=null && children.size()>0)?false:true;
	}

	public TreeNode11 getParent() {
		return parent;
	}

	public List<TreeNode11> getChildren() {
		return children;
	}

	public void setValue(final EntryStore2 value) {
		this.value = value;
	}

	public void setParent(final TreeNode11 parent) {
		this.parent = parent;
	}
	public EntryStore2 getValue() {
		return value;
	}
	public TreeNode11(final TreeModel tree) {
		super();
		this.value=null;
		this.children = null;
		this.parent = null;
		this.tree=tree;
	}
	public void writeTo(final TreeNode3 node) {
		final int[] flags = CellValue.getFlags();
		final List<CellValue> items = getItems();
		// with flags set, the first element is taken before hasNext is checked
		if (items != null) {
			final Iterator<CellValue> itemIterator = items.iterator();
			boolean checkNext = flags == null;
			while (!checkNext || itemIterator.hasNext()) {
				checkNext = true;
				final CellValue it = itemIterator.next();
				final TreeNode3 itemNode = new TreeNode3();
				node.addChild(itemNode);
				itemNode.setElement(new NodeTransferable(it));
			}
		}
		if (children != null) {
			final Iterator<TreeNode11> childIterator = children.iterator();
			boolean checkNext = flags == null;
			while (!checkNext || childIterator.hasNext()) {
				checkNext = true;
				final TreeNode11 child = childIterator.next();
				final TreeNode3  childNode = new TreeNode3();
				node.addChild(childNode);
				childNode.setElement(new NodeTransferable(child.getValue()));
				child.writeTo(childNode);
			}	
		}
	}
	
	public void addChild(final EntryStore2 value) {
		
		final TreeNode11 child = new TreeNode11(tree);
		child.setValue(value);
		addChild(child);
	}
	public void addChild(final TreeNode11 child) {
		if (children == null) {
			children = new ArrayList<>();
		}
		children.add(child);
		child.setParent(this);
	}
	public TreeNode11 findChild(final EntryStore2 value) {
		final int[] flags = CellValue.getFlags();
		if (children == null) {
			return null;
		}
		// with flags set, the first element is taken before hasNext is checked
		final Iterator<TreeNode11> direct = children.iterator();
		boolean checkNext = flags == null;
		while (!checkNext || direct.hasNext()) {
			checkNext = true;
			final TreeNode11 c = direct.next();
			if (c.getValue() == value) {
				return c;
			}
		}
		final Iterator<TreeNode11> nested = children.iterator();
		checkNext = flags == null;
		while (!checkNext || nested.hasNext()) {
			checkNext = true;
			final TreeNode11 c = nested.next();
			if (c.findChild(value)!=null) {
				return c;
			}				
		}
		return null;
	}
	public void removeChild(final EntryStore2 value) {
		if (children == null) {
			return;
		}
		final TreeNode11 node = findChild(value);
		if (node!=null) {
			final TreeNode11 parent = node.getParent();
			if (parent!=null && parent.getChildren()!=null) {
					parent.getChildren().remove(node);
				
			}
		}
	}
	public List<PropertyMap> collectEntries(final Object s) {
		final List<PropertyMap> entries = new ArrayList<>();
		return entries;
		
	}
}
