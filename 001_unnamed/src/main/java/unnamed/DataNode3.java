/*
 * Keeps a tree of nodes that share one ProjectModel context, and each node may wrap a ColumnView.
 * addChild keeps the parent links in step with the child lists. Nodes expose the wrapped view's
 * instances, resolve named members against the view, and find or detach descendants by view
 * identity. A node can also turn its whole subtree into a TreeNode2 menu whose size is computed
 * once, at the top.
 */
package unnamed;

import annotations.Dynamic;

import java.util.ArrayList;
import java.util.List;

public class DataNode3 implements TreeItem {

	public ProjectModel getContext() {
		return context;
	}

	/**
	 * Returns null, not an empty list, when no view is set.
	 */
	public List<Account> getItems() {
		return data != null ? data.getInstances() : null;
	}

	/**
	 * A NodeSource view gets invoke with a fixed label and the member split into one-character
	 * strings, so "ab" becomes ["a","b"]. Any other view goes to ComponentFactory.evaluate with
	 * the whole name.
	 */
	@Dynamic
	public Object evaluate(String member) {
		if (data == null) return null;
		if (data instanceof NodeSource) {
			return ((NodeSource)data).invoke(labels[1],member.split(""));
		} else {
			return ComponentFactory.evaluate(member, data);
		}
	}

	/**
	 * Maps a null result to an empty string, so callers never get null.
	 */
	@Dynamic
	public Object evaluateToString(String member) {
		Object obj = evaluate(member);
		if (obj == null) return new String("");
		return obj.toString();
	}

	/**
	 * A node whose child list exists but is empty still counts as a leaf.
	 */
	public boolean isLeaf() { 
		if (children != null && children.size() > 0) return false;
		return true;
	};
	public DataNode3 getParent() { return parent; }

	public ArrayList<DataNode3> getChildren() { return children; }
	
	private ColumnView data = null;
	private ProjectModel context;
	

	public void setData(ColumnView data) {
		this.data = data;
	}
	public void setParent(DataNode3 parent) {
		this.parent = parent;
	}
	public ColumnView getData() {
		return this.data;
	}
	/**
	 * The child list stays null until the first addChild, so callers of getChildren must handle
	 * null.
	 */
	public DataNode3(ProjectModel context) {
		this.parent = null;
		this.children = null;
		this.context = context;
	}
	public void addNode(ColumnView data) {
		addChild(data);
	}

	/**
	 * The new child shares this node's context and gets its parent link from the overload below.
	 */
	public void addChild(ColumnView data) {
		DataNode3 node = new DataNode3(context);
		node.setData(data);
		this.addChild(node);
	}
	public void addChild(DataNode3 node) {
		if (this.children == null) children = new ArrayList<DataNode3>();
		children.add(node);
		node.setParent(this);
	}	
	/**
	 * Matches by reference. All direct children are checked before any subtree is searched, and
	 * this node is never compared. When several nodes hold the same view, the first match wins.
	 */
	public DataNode3 findNode(ColumnView data) {
		ColumnView.getFlag();
		
		if (children == null) {			
			return null;
		}
		
		for (DataNode3 c: children) {
			if (c.getData() == data) {
				return c;				
			}
		}
		
		for (DataNode3 c: children) {
			DataNode3 found = c.findNode(data);
			if (found != null) {
				return found;				
			}			
		}		
		
		return null;
	}
	
	/**
	 * Detaches the first matching descendant, with its subtree, from its parent's list. Nothing
	 * happens when no descendant matches.
	 */
	public void removeNode(ColumnView data) {
		if (children == null) return;
		DataNode3 node = findNode(data); 
		if (node != null) {
			DataNode3 parent = node.getParent();
			if (parent !=null && parent.getChildren() != null) {
				parent.getChildren().remove(node);
			}
		}
	}
	
	/**
	 * Entries from the view's instances come before child nodes. Nested calls pass false, so
	 * computeSize runs once, on the outermost menu, after the full tree is built.
	 */
	@Override
	public TreeNode2 createMenu(boolean top) {
		TreeNode2 menu = new TreeNode2();
		ColumnView.getFlag();

		menu.setNode(new TransferableNode(this));
		
		List<Account> instances = null;
		if (data !=null) instances = data.getInstances();
		
		if (instances != null) {
			for (TreeItem e: instances) {
				// A failing entry is logged and skipped, so the remaining entries still appear.
				try {
					menu.addChild(e.createMenu(false));
				} catch (Exception ex) {
					Log.logger.error(labels[0]);
					Log.logger.error(Log.formatException(ex));
				}
			}
		}
		
		if (children != null) {
			for (TreeItem c: children) {
				try {
					menu.addChild(c.createMenu(false));
				} catch (Exception ex) {
					Log.logger.error(labels[2]);
					Log.logger.error(Log.formatException(ex));
				}
			}
		}
		
		if (top) menu.computeSize();
		
		return menu;			
	}
	private DataNode3 parent = null;
	private ArrayList<DataNode3> children = null;
	
	private final static String[] labels;
	
	static {
		// decodes the obfuscated string table from length-prefixed chunks
		final String[] values = new String[3];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		// The character after each chunk gives the next chunk's length. The loop stops once the
		// position reaches the end of data.
		int chunkLength = 39;
		int position = -1;
		while (true) {
			position++;
			final char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 109;
						break;
					case 1:
						mask = 8;
						break;
					case 2:
						mask = 9;
						break;
					case 3:
						mask = 45;
						break;
					case 4:
						mask = 36;
						break;
					case 5:
						mask = 75;
						break;
					default:
						mask = 70;
						break;
				}
				// XORs each character with 2 XOR a mask that cycles through seven values by index.
				chars[index] = (char) (chars[index] ^ (2 ^ mask));
				index++;
			} while (index < chars.length);
			values[count++] = new String(chars).intern();
			position += chunkLength;
			if (position >= dataLength) {
				break;
			}
			chunkLength = data.charAt(position);
		}
		labels = values;
	}
	
}
