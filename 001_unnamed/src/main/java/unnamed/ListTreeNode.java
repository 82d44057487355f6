/*
 * Keeps a tree node's children in an array list and its parent in a field, and implements the
 * structural operations that TreeNode7 leaves abstract. insertChild checks the node with
 * canInsert, puts it in the list, then calls attach on the child so the child records this node as
 * its parent. attachParent in turn removes the child from its old parent and calls addChild on the
 * new one; the containment and same-parent checks turn those re-entrant calls into SKIP results
 * instead of endless recursion. removeChild takes the node out of the list and then attaches it to
 * null.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

public abstract class ListTreeNode<TPayload extends Node3, TNode extends TreeNode7<TPayload, TNode>> extends TreeNode7<TPayload, TNode>{

	@NonNull
	protected final List<TNode> children;
	
	
	@Nullable2
	private TNode parent;
	
	private static final String[] messages;
	
	// the message table is stored in one encoded block; each chunk is prefixed by its length
	static {
		String[] table = new String[2];
		int count = 0;
		String data = "";
		int length = data.length();
		int chunkLength = 17;
		int pos = -1;
		while(true) {
			pos++;
			table[count++] = decode(data.substring(pos, pos + chunkLength), 15);
			if((pos += chunkLength) >= length) break;
			chunkLength = data.charAt(pos);
		}
		messages = table;
	}
	
	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int i = 0;
		do {
			int mask;
			switch(i % 7) {
				case 0: mask = 19; break;
				case 1: mask = 127; break;
				case 2: mask = 90; break;
				case 3: mask = 89; break;
				case 4: mask = 57; break;
				case 5: mask = 26; break;
				default: mask = 23; break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
			i++;
		} while(i < chars.length);
		return new String(chars).intern();
	}
	
	
	public ListTreeNode(TNode parent, @NonNull Filter2 policy) {
		super(parent, policy);
		
		this.children = new ArrayList<>(8);
	}
	
	public ListTreeNode(TNode parent) {
		this(parent, defaultPolicy);
	}
	
	public ListTreeNode() {
		this(null);
	}
	

	@NonNull
	@Override
	public Stream<TNode> children() { return children.stream(); }

	@Override
	public int childCount() { return children.size(); }

	@Override
	public void clearChildren() { children.clear(); }

	@Override
	protected int indexOfChild(@NonNull TNode target) {
		return children.indexOf(target);
	}
	
	@NonNull
	@Override
	public List<TNode> childList() {
		// This returns the live backing list, so adding or removing through it does not update the
		// child's parent field; removeChild relies on this to edit the list directly.
		return children;
	}
	

	@Nullable2
	@Override
	public TNode parent() {
		return parent;
	}

	@NonNull
	@Override
	protected AddResult attachParent(@Nullable2 TNode newParent, boolean detach) {
		// Re-attaching to the current parent is a no-op SKIP, and a node cannot become its own
		// parent.
		if(parent == newParent) return AddResult.SKIP;
		else if(newParent == this) return AddResult.FAIL;
		
		if(detach) {
			if(parent != null) parent.removeChild(self());
		}
		// The field is set before calling addChild so that when the new parent's insertChild calls
		// attach back on this node, that call sees the same parent and returns SKIP.
		parent = newParent;
		if(parent != null) parent.addChild(self());
		
		return AddResult.SUCCESS;
	}

	@Override
	public boolean removeChild(@Nullable2 TNode node) {
		if(node == null) return false;
		
		boolean b = childList().remove(node);
		// attach(null) clears the child's parent link; its detach step calls removeChild on this
		// node again, which now finds nothing and returns false, ending the recursion.
		if(b) node.attach(null);
		
		return b;
	}

	@Override
	public @NonNull AddResult insertChild(@Nullable2 TNode node, int index) {
		
		final AddResult check = canInsert(node, index);
		if(check != AddResult.SUCCESS) return check;
		
		// An index that is negative or at least the child count appends: with 3 children, index -1
		// or 5 puts the node at position 3.
		if(index < 0 || index >= childCount()) {
			childList().add(node);
		}
		else {
			childList().add(index, node); 
		}
		// attach sets the child's parent and detaches it from any earlier parent; the two checks
		// after it log when the link does not hold in both directions.
		final AddResult parentResult = node.attach(self());
		
		if(parentResult == AddResult.FAIL) return parentResult;
		if(node.parent() != this) Logs.logger.error(messages[0]);
		if(!containsChild(node)) Logs.logger.error(messages[1]);
		
		return AddResult.SUCCESS;
	}

	
	protected AddResult canInsert(@Nullable2 TNode node, int index) {
		// FAIL covers null, this node's own parent, this node itself, or a node whose policy this
		// node's policy does not accept; an existing child gives SKIP.
		if(node == null || node == parent() || node == this || !allowsChildPolicy(node)) return AddResult.FAIL;		
		else if(containsChild(node)) return AddResult.SKIP;
		else return AddResult.SUCCESS;
	}

	
	@Override
	public void moveToStart() { moveChild(0); }

	@Override
	public int moveToEnd() {
		return moveChild(siblingCount() - 1);
	}

	@Override
	public int moveChild(int newIndex) {
		// A root stays put and returns 0; otherwise the node is rotated within its parent, giving
		// newIndex on success or -1 when either index is out of range.
		return isRoot() ? 0 : parent().rotateChildren(indexInParent(), newIndex) ? newIndex : -1;
	}
	
	@Override
	public boolean rotateChildren(int index1, int index2) {
		if(index1 < 0 || index1 >= children.size()
				|| index2 < 0 || index2 >= children.size()) return false;
		
		int
			lesser = index2 > index1 ? index1 : index2
		,	greater= index2 > index1 ? index2 : index1;
		
		// Rotating the closed sublist moves one element and shifts the rest: with [A,B,C,D],
		// rotateChildren(1,3) rotates [B,C,D] by -1 to give [A,C,D,B], and rotateChildren(3,1)
		// rotates it by +1 to give [A,D,B,C].
		Collections.rotate(children.subList(lesser, greater + 1), index2 > index1 ? -1 : 1);
		return true;
	}

	@Override
	public boolean swapChildren(int index1, int index2) {
		if(index1 < 0 || index1 >= children.size()
				|| index2 < 0 || index2 >= children.size()) return false;
		
		Collections.swap(children, index1, index2);
		return true;
	}

	
	@Nullable2
	@Override
	public TNode childAt(int index) {
		return index < 0 || index >= childCount() ? null : children.get(index);
	}

}
