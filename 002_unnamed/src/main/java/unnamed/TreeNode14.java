/*
 * A tree node holding an optional ColumnCell, a parent, a lazily created child list and the
 * TreeModel3 that built it. addChild links a child and sets its back-pointer. findNode searches
 * the subtree by identity, and removeNode detaches the first match from its parent. resolve and
 * resolveString evaluate text against the held cell. createMenu copies the subtree into TreeNode3
 * nodes that wrap NodeTransferable elements.
 */
package unnamed;

import annotations.Bindable;

import java.util.ArrayList;
import java.util.Iterator;

public class TreeNode14 implements ExpandableNode {

	private ColumnCell item = null;
	private TreeModel3 tree;
	
	public TreeModel3 getTree(){
		return tree;
	}

	@Bindable
	public Object resolve(String s) {
		// A node without a cell, such as the root, resolves to null, and resolveString turns that
		// into "".
		if(item == null)
			return null;
		if(item instanceof Evaluator)
			return ((Evaluator) item).evaluate(names[1],
				s.split(""));
		else {
			return CombineCorner.resolve(s, item);
		}
	}

	@Bindable
	public Object resolveString(String s) {
		Object o = resolve(s);
		if(o == null)
			return new String("");
		return o.toString();
	}

	public boolean isLeaf() {
		// Also true after the last child has been removed, because the emptied list is kept.
		return children == null || children.size() <= 0;
	}

	private TreeNode14 parent;

	public TreeNode14 getParent() {
		return parent;
	}

	private ArrayList<TreeNode14> children;

	public ArrayList<TreeNode14> getChildren() {
		return children;
	}

	public void setItem(ColumnCell c) {
		item = c;
	}

	public void setParent(TreeNode14 node) {
		parent = node;
	}

	public ColumnCell getItem() {
		return item;
	}


	public TreeNode14(TreeModel3 tree) {
		parent = null;
		children = null;
		item = null;
		this.tree = tree;
	}

	public void addChild(ColumnCell c) {
		TreeNode14 node = new TreeNode14(tree);
		node.setItem(c);
		addChild(node);
	}

	public void addChild(TreeNode14 node) {
		if(children == null)
			children = new ArrayList();
		children.add(node);
		node.setParent(this);
	}

	/**
	 * Checks every direct child before descending, then recurses into the children in order, so a
	 * shallower match wins. The node itself is never compared.
	 */
	public TreeNode14 findNode(ColumnCell item) {
		if(children == null)
			return null;
		for(TreeNode14 node : children)
			if(node.getItem() == item)
				return node;
		for(final Iterator<TreeNode14> itr = children
			.iterator(); itr.hasNext();) {
			TreeNode14 child = itr.next();
			TreeNode14 found = child.findNode(item);
			if(found != null)
				return found;
		}
		return null;
	}

	/**
	 * Searches only below this node, so the match always has a parent, and only the first match is
	 * removed. The removed node keeps its own parent pointer.
	 */
	public void removeNode(ColumnCell item) {
		TreeNode14 parent0 = null;
		if(children == null)
			return;
		TreeNode14 node = findNode(item);
		if(node != null) {
			parent0 = node.getParent();
			if(parent0 != null
				&& parent0.getChildren() != null) {
				ArrayList<TreeNode14> list = parent0
					.getChildren();
				list.remove(node);
			}
		}
	}

	// node creation
	@Override
	public TreeNode3 createMenu(boolean deep) {
		TreeNode3 node = new TreeNode3();
		NodeTransferable element = new NodeTransferable(this);
		node.setElement(element);
		if(children != null
			&& children.size() > 0) {
			for(final ExpandableNode childNode : children) {
				try {
					node.addChild(childNode.createMenu(false));
				} catch(Exception ex) {
					Log.logger.error(names[0]);
					Log.logger.error(Log
						.getStackTrace(ex));
				}
			}
		}
		if(deep)
			node.getNodeCount();
		return node;
	}

	private static final String[] names;


    // decodes the packed strings; each part is preceded by its length
    static {
         // Fills names once at class load. Each segment's chars are transformed with a key chosen
         // by the index mod 7, and the char after a segment gives the next segment's length.
         String[] results = new String[2];
         int count = 0;
         String stringPart = "";
         int length = stringPart.length();
         char stringBreak = 39;
         int nextPos = -1;
         while (true) {
              nextPos++;
              char[] stringChars = stringPart.substring(nextPos, nextPos + stringBreak).toCharArray();
              int i = 0;
              do {
                   char c = stringChars[i];
                   switch (i % 7) {
                   case 0: c ^= 12 ^ 23; break;
                   case 1: c ^= 12 ^ 58; break;
                   case 2: c ^= 12 ^ 80; break;
                   case 3: c ^= 12 ^ 22; break;
                   case 4: c ^= 12 ^ 35; break;
                   case 5: c ^= 12 ^ 49; break;
                   default: c ^= 12 ^ 74; break;
                   }
                   stringChars[i] = c;
                   i++;
              } while (i < stringChars.length);
              results[count++] = new String(stringChars).intern();
              if ((nextPos += stringBreak) >= length)
                   break;
              stringBreak = stringPart.charAt(nextPos);
         }
         names = results;
    }
}
