/*
 * Models one node of an abstract tree that keeps an ordered child list, a link to its parent, and
 * a wrapper that turns plain values into nodes. The child list is created on the first insert, and
 * each insert sets the new child's parent. findChild looks for a value by identity, first among
 * direct children and then through each child's subtree; removeChild uses it and removes the match
 * from its own parent's list. createMenu builds a matching TreeNode3 tree by recursing through the
 * children.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Base class for all items which make up the tree
 */
public abstract class TreeNode6 implements ClickHandler, ExpandableNode {

	/**
	 * Stays null until the first insertChild, so readers such as findChild and createMenu check
	 * for null before using it.
	 */
	protected List<TreeNode6>	children;
	protected TreeNode5				wrapper;
	/**
	 * Set by insertChild to the node that received this one; null for a node never inserted.
	 */
	protected TreeNode6				parent;

	public List<TreeNode6> getChildren() {
		return children;
	}

	public TreeNode5 getWrapper() {
		return wrapper;
	}

	public void setParent(final TreeNode6 t) {
		parent = t;
	}

	public TreeNode6 getParent() {
		return parent;
	}

	public abstract Object getValue();

	public abstract void setValue(Object val);

	public boolean hasChildren() {
		return CollectionUtil.isNotEmpty(children);
	}

	protected TreeNode6(final TreeNode5 wrapper) {
		this.wrapper = wrapper;

		children = null;
		parent = null;
	}

	public void addChild(final Object val) {
		insertChild(-1, val);
	}

	/**
	 * The wrapper turns the raw value into a node, and the node overload then does the insertion.
	 */
	public void insertChild(final int pos, final Object val) {
		insertChild(pos, wrapper.wrap(val));
	}

	public void insertChild(final int pos, final TreeNode6 child) {
		final int[] s = AbstractItemManager.getFlags();

		if (children == null) {
			children = new ArrayList<>();
		}

		if (pos < 0) {
			// A negative position appends the child to the end of the list.
			children.add(child);
			if (s != null) {
				children.add(pos, child);
			}
		} else {
			// Children at pos and after it shift right; a pos larger than the list size makes
			// ArrayList throw IndexOutOfBoundsException.
			children.add(pos, child);
		}

		// The parent link lets removeChild(TreeNode6) later find the list that holds this child.
		child.setParent(this);
	}

	public void addChild(final TreeNode6 child) {
		insertChild(-1, child);
	}

	/**
	 * Removes the child from its own parent's list, which need not be this node's list; the
	 * child's parent field is left as it is.
	 */
	protected void removeChild(final TreeNode6 child) {
		if (child == null) {
			return;
		}
		final TreeNode6 parent = child.getParent();

		if ((parent != null) && (parent.getChildren() != null)) {
			parent.getChildren().remove(child);
		}
	}

	public void removeChild(final Object val) {
		if (children == null) {
			return;
		}
		// The match may sit deeper in the subtree, for example in a grandchild, and is then
		// removed from that grandchild's parent.
		final TreeNode6 toRemove = findChild(val);
		removeChild(toRemove);
	}

	/**
	 * Values are compared with ==, not equals, and a direct child is found before any deeper
	 * match; the result is null when there are no children or no match.
	 */
	public TreeNode6 findChild(final Object val) {
		final int[] cs = AbstractItemManager.getFlags();

		if (children == null) {
			return null;
		}

		// while flags are set, the first child is taken without checking hasNext()
		Iterator<TreeNode6> iterator = children.iterator();
		boolean check = cs == null;
		while (!check || iterator.hasNext()) {
			check = true;
			final TreeNode6 child = iterator.next();
			if (child.getValue() == val) {
				return child;
			}
		}

		iterator = children.iterator();
		check = cs == null;
		while (!check || iterator.hasNext()) {
			check = true;
			final TreeNode6 child = iterator.next().findChild(val);
			if (child != null) {
				return child;
			}
		}

		return null;
	}

	@Override
	public TreeNode3 createMenu(final boolean rootSelected) {
		final int[] s = AbstractItemManager.getFlags();

		final TreeNode3 current = new TreeNode3();

		current.setElement(new NodeTransferable(this));

		if (children != null) {
			final Iterator<TreeNode6> iterator = children.iterator();
			boolean check = s == null;
			while (!check || iterator.hasNext()) {
				check = true;
				final ExpandableNode child = iterator.next();
				try {
					// Children are built with rootSelected false, so only the starting node calls
					// complete; a child that throws is logged and skipped.
					current.addChild(child.createMenu(false));
				} catch (final Exception e) {
					Log.logger.error(STRINGS[1]);
					Log.logger.error(Log.format(e));
				}
			}
		}

		if (rootSelected) {
			current.complete();
		}

		return current;
	}

	@Override
	public Collection<MenuItem> getMenuItems(final InputContext context) {
		// Any other component type is logged and gets a new empty list.
		if (!(context.getComponent() instanceof EnvironmentFlags)) {
			Log.logger.error(STRINGS[0]);
			return new ArrayList<>();
		}

		final Collection<MenuItem> items = getColumnProvider().apply(context);

		return items;
	}

	private static final String[] STRINGS;

	// Decodes the string table from length-prefixed, XOR-masked segments
	static {
		final String[] strings = new String[2];
		int i = 0;
		final String s = "";
		final int n = s.length();
		final int[] masks = { 15, 103, 79, 108, 74, 46, 97 };

		char c = '9';

		for (int j = -1;;) {
			j++;
			final char[] chars = s.substring(j, j + c).toCharArray();
			int q = 0;
			do {
				chars[q] = (char) (chars[q] ^ (93 ^ masks[q % 7]));
				q++;
			} while (q < chars.length);

			strings[i++] = new String(chars).intern();

			if ((j += c) < n) {
				c = s.charAt(j);
				continue;
			}

			break;
		}
		STRINGS = strings;
	}
}
