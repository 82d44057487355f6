package unnamed;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/* *************
 * Tree of transferable nodes: each level has an owning node, a list of item nodes
 * and a list of child trees.
 */
public class TreeNode2 {

	private static final String[] strings;

	// Decodes the packed, length-prefixed string table.
	static {
		String[] decoded = new String[6];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int segmentLength = 22;
		int key = 13;
		boolean lastBlock = false;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 7;
						break;
					case 1:
						mask = 76;
						break;
					case 2:
						mask = 15;
						break;
					case 3:
						mask = 114;
						break;
					case 4:
						mask = 115;
						break;
					case 5:
						mask = 32;
						break;
					default:
						mask = 58;
						break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			pos += segmentLength;
			if (pos < packedLength) {
				segmentLength = packed.charAt(pos);
				continue;
			}
			if (lastBlock)
				break;
			packed = "";
			packedLength = packed.length();
			segmentLength = 4;
			pos = -1;
			key = 91;
			lastBlock = true;
		}
		strings = decoded;
	}

	private TransferableNode node = null;
	private List<TreeNode2> children = null;
	private List<TransferableNode> items = null;
	private int size = -1;
	
	public TransferableNode getNode() {
		return this.node;
	}
	
	public List<TransferableNode> getItems() {
		return this.items;
	}
	
	public List<TreeNode2> getChildren() {
		return this.children;
	}

	public TreeNode2() {
		this.children = new CopyOnWriteArrayList<TreeNode2>();
		this.items = new CopyOnWriteArrayList<TransferableNode>();
	}

	/* *********
	 * A row of a check tree table: the value shown, whether its box is checked and whether the row is a leaf
	 * (an editable row without children).
	 */
	private Object value = null;
	private boolean selected = false;
	private boolean editable = false;

	public TreeNode2(Object value, boolean selected, boolean editable) {
		this();
		this.value = value;
		this.selected = selected;
		this.editable = editable;
	}

	public Object getValue() {
		return this.value;
	}

	public boolean isSelected() {
		return this.selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isEditable() {
		return this.editable;
	}

	public void clear() {
		this.node = null;
		if (this.items != null)
			this.items.clear();
		if (this.children != null)
			for (TreeNode2 child : this.children)
				if (child != null)
					child.clear();
	}
	
	public void setNode(TransferableNode node) {
		this.node = node;
	}

	public void addItem(TransferableNode item) {
		if (item == null)
			return;
		this.items.add(item);
	}

	public void removeItem(TransferableNode item) {
		if (this.items.contains(item))
			this.items.remove(item);
	}	
	
	public void clearItems() { this.items.clear(); }
	
	public void clearChildren() { this.children.clear(); }

	public void addChild(TreeNode2 child) {
		if (child == null)
			return;
		this.children.add(child);
	}

	public void insertChild(int pos, TreeNode2 child) {
		if (child == null)
			return;
		this.children.add(pos, child);
	}

	public void removeChild(TreeNode2 child) {
		if (this.children.contains(child))
			this.children.remove(child);
	}	
	
	@Override
	public TreeNode2 clone() {
		TreeNode2 t = new TreeNode2();
		t.setNode(this.node);
		if (this.items != null)
			for (TransferableNode item : this.items)
				if (item != null)
					t.addItem(item.clone());
		if (this.children != null)
			for (TreeNode2 child : this.children)
				if (child != null)
					t.addChild(child.clone());
		return t;
	}
	
	/* *******************
	 * Finds the first tree having 'source' among its items or as the node of one of its
	 * direct children.
	 * 
	 * @param source
	 * @return
	 */
	public TreeNode2 findContaining(Object source) {
		
		/* *********
		 * Try all item entries of this tree.
		 */
		for (TransferableNode o: this.items) {
			if (o == null) 
				continue;
			if (o.getLevel() == source)
				return this;
		}
		
		/* *********
		 * Check the node of each child, then search the child itself.
		 */
		for (TreeNode2 node: this.children) {
			if (node == null) 
				continue;
			Object t = null;
			if (node != null)
				t = (node.getNode() != null) ? node.getNode().getLevel() : null;
			if (((t == null) && (source == null)) ||
					((t != null) && (t == source)))
				return this;
			TreeNode2 r = node.findContaining(source);
			if (r != null)
				return r;
		}

		return null;
	}

	/* *******************
	 * Finds the tree whose own node holds 'source', or the tree having 'source' among its items.
	 * 
	 * @param source
	 * @return
	 */
	public TreeNode2 findOwner(Object source) {
		
		/* *********
		 * Check this tree's own node.
		 */
			if (getNode() != null && getNode().getLevel() == source)
				return this;

		/* *********
		 * Try all item entries of this tree.
		 */
		for (TransferableNode o: this.items) {
			if (o == null) 
				continue;
			if (o.getLevel() == source)
				return this;
		}

		// Children without a node are skipped entirely.
		for (TreeNode2 node: this.children) {
			if (node == null || node.getNode() == null) 
				continue;
			if (node.getNode().getLevel() == source)
				return node;
			TreeNode2 r = node.findOwner(source);
			if (r != null)
				return r;
		}

		return null;
	}
	
	/* *********
	 * Returns leveled path for each of trees items and children deeply.
	 * 
	 * @param prefixes
	 * @return
	 */
	public TreeNode5 buildPaths(String[] prefixes) {
		TreeNode5 m = new TreeNode5(this.getNode(), prefixes);
		
		for (TransferableNode item: this.getItems())
			m.add(new TreeNode5(item, prefixes));
		
		for (TreeNode2 child : this.getChildren()) {
			TreeNode5 r = child.buildPaths(prefixes);
			if (r != null)
				m.add(r);
		}
		
		return m;
	}
	
	public synchronized int computeSize() {
		if (this.size == -1) {
			this.size = 0;
			this.size += (this.items != null) ? this.items.size() : 0;
			this.size += (this.children != null) ? this.children.size() : 0;
			for (TreeNode2 child : this.children)
				if (child != null)
					this.size += child.computeSize();
		}
		return this.size;
	}
	
	public int getSize() {
		return this.size;
	}
	
	/* *********
	 * Dumps this tree into lines, indenting each line by 'margin' spaces; items and children
	 * are indented three spaces further.
	 * 
	 * @param lines
	 * @param payload whether item entries are dumped too
	 * @param margin
	 */
	public void dump(List<String> lines, boolean payload, int margin) {
		int step = 3;
		String emp = "";
		for (int i = 0; i < margin; i++)
			emp = emp + " ";
		if (this.node == null) {
			lines.add(emp + strings[1]);
			return;
		}
		String s = "";
		try {
			s = this.node.getProperty(strings[4]).toString();
		}
		catch (Exception e) {
			s = strings[0];
		}
		lines.add(emp + s);
		for (int s1 = 0; s1 < step; s1++)
			emp = emp + " ";
				
		/* *********
		 * Submit own payload for given tree owner if any.
		 */
		if (payload)
			if (!CollectionUtil.isEmpty((Collection<?>) this.items))
				for (TransferableNode item: this.items) {
					if (item == null) 
						continue;
					String z = "";
					try {
						z = item.getProperty(strings[5]).toString();
					}
					catch (Exception e) {
						z = strings[3];
					}
					lines.add(emp + strings[2] + z);
				}
	
		if (CollectionUtil.isEmpty((Collection<?>) this.children)) return;
				
		/* *********
		 * Submit/process any child node for this tree.
		 */
		for (TreeNode2 node : this.children)
			if (node != null)
				node.dump(lines, payload, margin + step);
	}
	

}
