/*
 * Keeps one tree node's ordered child list and single parent link, and implements TreeNode7's
 * child and parent operations on them. Insertion runs canInsert, places the child in the list,
 * then calls attach on the child with this node, and logs an entry of errorMessages if the two
 * links disagree afterwards. Removal drops the child from the list and then calls attach with null
 * on it. Reordering acts only on the list, by index, through rotation or swapping.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

public abstract class AbstractTreeNode<TPayload extends Node3, TNode extends TreeNode7<TPayload, TNode>> extends TreeNode7<TPayload, TNode> {
	
	/**
	 * Initial capacity of eight; the order here is the order children() streams and childAt
	 * indexes.
	 */
	@NonNull protected final List<TNode>	 children	 = new ArrayList<>(8);
	@Nullable2									private TNode parent;
	
	public AbstractTreeNode(TNode payload, @NonNull Filter2 matcher) {
		super(payload, matcher);
	}
	
	public AbstractTreeNode(TNode payload) {
		// Falls back to the shared defaultPolicy as the matcher.
		this(payload, defaultPolicy);
	}
	
	public AbstractTreeNode() {
		this(null);
	}
	
	@NonNull @Override public Stream<TNode> children() { return children.stream(); }
	
	@Override public int childCount() { return children.size(); }
	
	@Override public void clearChildren() { children.clear(); }
	
	@Override
	protected int indexOfChild(@NonNull TNode input) {
		return children.indexOf(input);
	}
	
	
	/**
	 * Hands out the live list, so edits made through it change the children without touching any
	 * child's parent link.
	 */
	@NonNull @Override public List<TNode> childList() { return children; }
	
	@Nullable2 @Override public TNode parent() { return parent; }
	
	
	/**
	 Sets the parent of this node. If requested, this node is first removed from
	 its old parent; afterwards it is registered with the new parent (if any).
	 Returns SKIP if the parent is unchanged and FAIL if the node would become its own parent.
	 */
	@NonNull
	@Override protected AddResult attachParent(@Nullable2 TNode input, boolean keepOld) {
		if(parent == input) {
			return AddResult.SKIP;
		}
		if(input == this) { //A node cannot be its own parent
			return AddResult.FAIL;
		}
		// With keepOld false the old parent still lists this node as a child.
		if(keepOld && parent != null) {
			parent.removeChild(self());
		}
		parent = input; //may be null
		if(parent != null) {
			parent.addChild(self());
		}
		return AddResult.SUCCESS;
		
	}
	
	
	@Override public boolean removeChild(@Nullable2 TNode input) {
		if(null == input) return false;
		// Returns false, and leaves the input's parent link unchanged, when it was not a child.
		boolean res = this.childList().remove(input);
		if(res) //the removed child no longer has a parent
			input.attach(null);
		return res;
	}
	
	@NonNull
	@Override public AddResult insertChild(@Nullable2 TNode input, int index) {
		final boolean yesquiet = AbstractFileNode.isNotQuiet();
		AddResult res;
		// A SKIP or FAIL from canInsert is returned as is, before the list or any link is changed.
		if ((AddResult.SUCCESS!=(res = canInsert(input, index)))) {
			return res;
		}
		// A negative or too large index means append.
		if(index < 0 || index >= childCount()) {
			this.childList().add(input);
			if(yesquiet) {
				this.childList().add(index, input);
			}
		} else {
			this.childList().add(index, input);
		}
		if ( AddResult.FAIL==(res = input.attach(self()))) {
			return res;
		}
		// Both checks only log; SUCCESS is returned even when one fails.
		if(input.parent() != this) {
			Log.logger.error(errorMessages[0]);
		}
		if(!this.containsChild(input)) {
			Log.logger.error(errorMessages[1]);
		}
		return AddResult.SUCCESS;
	}
	
	/**
	 * FAIL for null, this node's own parent, this node itself, or a node the child policy rejects;
	 * SKIP when it is already a child, so duplicates are not added.
	 */
	protected AddResult canInsert(@Nullable2 TNode input, int index) {
		if(input != null && input != parent() && input != this && allowsChildPolicy(input)) {
			if(this.containsChild(input))
				return AddResult.SKIP;
			return AddResult.SUCCESS;
		}
		return AddResult.FAIL;
	}
	
	@Override public void moveToStart() {
		moveChild(0);
	}
	
	
	
	/**
	 * Moves this node to the last slot among its parent's children.
	 */
	@Override public int moveToEnd() { return moveChild(siblingCount() - 1); }
	
	@Override public int   moveChild(int index) {
		// A root has no sibling list, so it reports 0 without moving.
		if(isRoot()) {
			return 0;
		}
		int indexof = indexInParent();
		
		// Returns -1 when either index is outside the parent's list.
		return parent().rotateChildren(indexof, index) ? index : -1;
	}
	
	@Override public boolean rotateChildren(int indexfrom, int indexto) {
		if(indexfrom < 0 || indexfrom >= children.size() || indexto < 0 || indexto >= children.size()) {
			return false;
		}
		var f = indexto > indexfrom ? indexfrom : indexto;
		var t = indexto > indexfrom ? indexto : indexfrom;
		// Rotating only the slice between the two indices moves one element and shifts the rest by
		// one. With [A,B,C,D] and 1 to 3 the slice [B,C,D] rotates by -1 to [C,D,B], giving
		// [A,C,D,B].
		Collections.rotate(children.subList(f, t + 1), indexto > indexfrom ? - 1 : 1);
		return true;
	}
	
	@Override public boolean swapChildren(int indexfrom, int indexto) {
		if(indexfrom < 0 || indexfrom >= children.size() || indexto < 0 || indexto >= children.size()) {
			return false;
		}
		Collections.swap(children, indexfrom, indexto);
		
		return true;
	}
	
	@Override public @Nullable2 TNode childAt(int index) {
		// Out-of-range indexes give null instead of an exception.
		return (index >= 0 && index < childCount()) ? children.get(index) : null;
	}
	
	/**
	 * Holds the two messages that insertChild logs when its post-insert checks fail.
	 */
	private final static String[] errorMessages;
	
	//Decodes the packed message table: chunks of XOR-masked characters, each chunk followed by the length of the next
	static {
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0011';
		int start = - 1;
		while(true) {
			start++;
			char[] chars = packed.substring(start, start + chunkLength).toCharArray();
			int i = 0;
			do {
				int mask = switch (i % 7) {
					case 0 -> 121;
					case 1 -> 59;
					case 2 -> 107;
					case 3 -> 29;
					case 4 -> 15;
					case 5 -> 124;
					default -> 76;
				};
				chars[i] = (char) (chars[i] ^ (67 ^ mask));
				i++;
			} while(i < chars.length);
			decoded[count++] = new String(chars).intern();
			if((start += chunkLength) < packedLength) {
				chunkLength = packed.charAt(start);
				continue;
			}
			errorMessages = decoded;
			break;
		}
	}
}
