/*
 * Keeps one node of a filter tree: the Component2 item it wraps, its parent, the FilterTree that
 * owns it, and a child list created on first use. The three lookup methods pick how to read a
 * property by the item's type: QuerySource items are queried with a key from the string table,
 * FileNode items go through their delegate, and any other item goes to ComponentFactory.resolve.
 * Children are added and found by item identity. createMenu mirrors the subtree into TreeNode2
 * objects, one level at a time.
 */
package unnamed;

import annotations.Dynamic;

import java.util.ArrayList;

public class FilterNode3 implements TreeItem {
	/**
	 * Null for the root node, which FilterTree.buildTree creates with no item; every lookup method
	 * then returns null.
	 */
	private Component2 item = null;

	private FilterTree owner;

	private FilterNode3 parent;

	/**
	 * Stays null until the first addChild, so isLeaf, findChild, removeItem and createMenu all
	 * treat null as "no children".
	 */
	private ArrayList<FilterNode3> children = null;

	private static final String[] strings;

	// decodes the string table
	static {
		String[] decoded = new String[6];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\f';
		int position = -1;
		decoding:
		while (true) {
			int key = 23;
			position++;
			String chunk = data.substring(position, position + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int length = chars.length;
				int index = 0;
				do {
					int mask;
					switch (index % 7) {
						case 0:
							mask = 70;
							break;
						case 1:
							mask = 32;
							break;
						case 2:
							mask = 122;
							break;
						case 3:
							mask = 55;
							break;
						case 4:
							mask = 22;
							break;
						case 5:
							mask = 95;
							break;
						default:
							mask = 93;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				} while (index < length);
				decoded[count++] = new String(chars).intern();
				position += chunkLength;
				if (position < dataLength) {
					chunkLength = data.charAt(position);
					if (stage != 0)
						continue decoding;
				} else if (stage == 0) {
					break decoding;
				} else {
					data = "";
					dataLength = "".length();
					chunkLength = '\u0012';
					position = -1;
				}
				key = 32;
				position++;
				chunk = data.substring(position, position + chunkLength);
				stage = 0;
			}
		}
		strings = decoded;
	}

	public FilterTree getOwner() {
		return owner;
	}

	@Dynamic
	public Object lookup(String property) {
		if (this.item == null)
			return null;

		if (this.item instanceof QuerySource) {
			// split("") gives one string per character, so "ab" is passed as ["a", "b"]. The key
			// used here is a different table entry from those used by lookupByPath and
			// lookupByName.
			return ((QuerySource) this.item).query(strings[0], property.split(""));
		}

		return ComponentFactory.resolve(property, this.item);
	}

	@Dynamic
	public Object lookupString(String property) {
		Object obj = this.lookup(property);

		// Callers get an empty string instead of null when the item is missing or lookup finds
		// nothing.
		if (obj == null)
			return new String("");

		return obj.toString();
	}

	@Dynamic
	public Object lookupByPath(String property) {
		if (this.item == null)
			return null;

		if (this.item instanceof QuerySource) {
			return ((QuerySource) this.item).query(strings[2], property.split(""));
		} else if (this.item instanceof FileNode) {
			return ((FileNode) this.item).getDelegate().query(strings[5], property.split(""));
		}

		return ComponentFactory.resolve(property, this.item);
	}

	@Dynamic
	public Object lookupByName(String property) {
		if (this.item == null)
			return null;

		if (this.item instanceof QuerySource) {
			return ((QuerySource) this.item).query(strings[4], property.split(""));
		} else if (this.item instanceof FileNode) {
			return ((FileNode) this.item).getDelegate().query(strings[1], property.split(""));
		}

		return ComponentFactory.resolve(property, this.item);
	}

	public boolean isLeaf() {
		return (this.children == null || this.children.size() <= 0);
	}

	public FilterNode3 getParent() {
		return parent;
	}

	public ArrayList<FilterNode3> getChildren() {
		return children;
	}

	public void setItem(Component2 item) {
		this.item = item;
	}

	public void setParent(FilterNode3 parent) {
		this.parent = parent;
	}

	public Component2 getItem() {
		return this.item;
	}

	public FilterNode3(FilterTree owner) {
		item = null;
		children = null;
		parent = null;
		this.owner = owner;
	}

	public void addItem(Component2 item) {
		// The new node shares this node's owner. Nothing checks for an existing child with the
		// same item, so duplicates are kept.
		FilterNode3 filterNode = new FilterNode3(owner);
		filterNode.setItem(item);

		this.addChild(filterNode);
	}

	public void addChild(FilterNode3 node) {
		if (this.children == null) {
			this.children = new ArrayList<FilterNode3>();
		}

		children.add(node);
		// The parent link is what removeItem uses to detach a node from the list that holds it.
		node.setParent(this);
	}

	public FilterNode3 findChild(Component2 item) {
		if (this.children == null)
			return null;

		// Direct children are checked first by reference (==), then each child's subtree is
		// searched depth first. This node's own item is never compared.
		for (FilterNode3 child : this.children) {
			if (child.getItem() == item) {
				return child;
			}
		}

		for (FilterNode3 child : this.children) {
			FilterNode3 found = child.findChild(item);

			if (found != null)
				return found;
		}

		return null;
	}

	public void removeItem(Component2 item) {
		if (this.children == null)
			return;

		// The match can sit at any depth, and only the first match is removed from its actual
		// parent's list. The removed node keeps its parent field.
		FilterNode3 child = this.findChild(item);

		if (child != null) {
			FilterNode3 parentChild = child.getParent();

			if (parentChild != null && parentChild.getChildren() != null) {
				parentChild.getChildren().remove(child);
			}
		}
	}

	@Override
	public TreeNode2 createMenu(boolean computePosition) {
		TreeNode2 treeNode2 = new TreeNode2();

		treeNode2.setNode(new TransferableNode(this));

		if (this.children != null) {
			for (TreeItem child : this.children) {
				try {
					// Children are built with false so that computeSize runs once, on the node the
					// caller asked for.
					treeNode2.addChild(child.createMenu(false));
				} catch (Exception e) {
					// A child that fails is logged and left out of the menu, and its remaining
					// siblings are still built.
					Log.logger.error(strings[3]);
					Log.logger.error(Log.describe(e));
				}
			}
		}

		try {
			if (computePosition) treeNode2.computeSize();

			return treeNode2;
		} catch (Exception e) {
			// wrapException returns its argument unchanged, and rethrow throws it as it is, so
			// checked exceptions also leave this method.
			throw rethrow(wrapException(e));
		}
	}
	
	private static Exception wrapException(Exception exception) {
		return exception;
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast is erased at runtime, so a checked exception escapes without a throws clause.
		// The return type lets callers write "throw rethrow(...)".
		throw (T) thrown;
	}
}
