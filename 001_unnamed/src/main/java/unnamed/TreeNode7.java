/*
 * Provides a generic tree node that carries an optional payload and a policy deciding which
 * payloads and child policies it accepts. Subclasses own the storage of children and parent
 * through the abstract structural methods, and everything else is built on children(), childAt,
 * parent(), insertChild and newNode: payload handling, searches up and down the tree, traversal,
 * text printing, deep copying and binary reading and writing. self() casts this to the node type
 * so that shared code can pass the node to those methods. Serialised trees hold each node's own
 * data, then a child count written with StreamUtils.writeCount, then the children in order, and
 * reading follows the same order.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public abstract class TreeNode7<TPayload extends Node3, TNode extends TreeNode7<TPayload, TNode>> {

	
	/**
	 * Shared policy used by the constructors that take none; it is created in the static block
	 * after the message table.
	 */
	public static final Filter2 defaultPolicy;

	@Nullable2
	protected TPayload payload;
	
	@NonNull
	protected final Filter2 policy;
	
	private static final String[] messages;
	
	// the message table is stored in two encoded blocks; each chunk is prefixed by its length
	static {
		String[] table = new String[6];
		int count = 0;
		String data = "";
		int length = data.length();
		int chunkLength = 6;
		int pos = -1;
		while(true) {
			pos++;
			table[count++] = decode(data.substring(pos, pos + chunkLength), 57);
			if((pos += chunkLength) >= length) break;
			chunkLength = data.charAt(pos);
		}
		data = "";
		length = data.length();
		chunkLength = 12;
		pos = -1;
		while(true) {
			pos++;
			table[count++] = decode(data.substring(pos, pos + chunkLength), 41);
			if((pos += chunkLength) >= length) break;
			chunkLength = data.charAt(pos);
		}
		messages = table;
		defaultPolicy = new DefaultNodePolicy();
	}
	
	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int i = 0;
		do {
			int mask;
			switch(i % 7) {
				case 0: mask = 9; break;
				case 1: mask = 88; break;
				case 2: mask = 122; break;
				case 3: mask = 125; break;
				case 4: mask = 58; break;
				case 5: mask = 46; break;
				default: mask = 56; break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
			i++;
		} while(i < chars.length);
		return new String(chars).intern();
	}
	
	
	/**
	 * Registers with the parent first and then stores the policy; requireNonNull throws for a null
	 * policy.
	 */
	protected TreeNode7(@Nullable2 TNode parent, @NonNull Filter2 policy) {
		
		if(parent != null) parent.addChild(self());
		
		this.policy = Objects.requireNonNull(policy);
	}
	
	protected TreeNode7(@Nullable2 TNode parent) {
		this(parent, defaultPolicy);
	}
	
	protected TreeNode7() {
		this(null);
	}

	
	@SuppressWarnings("unchecked")
	protected final TNode self() {
		// The unchecked cast only holds when a subclass declares itself as its own TNode type
		// argument.
		return (TNode) this;
	}
	
	
	@NonNull // null iff this is the root
	public abstract TNode parent();
	
	/**
	 * Attaching always detaches from the previous parent, so a node is taken out of its old
	 * parent's children before joining a new one.
	 */
	protected final AddResult attach(@Nullable2 TNode parent) {
		return attachParent(parent, true);
	}
	
	protected abstract AddResult attachParent(@Nullable2 TNode parent, boolean detach);
	
	
	@Nullable2
	public TPayload getPayload() { return payload; }
	
	public boolean hasPayload() { return getPayload() != null; }
	
	@NonNull
	public Filter2 getPolicy() { return policy; }
	
	
	/** pull the payload out of here, and return it.*/
	@Nullable2
	public TPayload detachPayload() {
		TPayload p = payload;
		payload = null;
		return p;
	}
	
	public <C extends TPayload> C payloadAs(Class<C> cast) {
		// Only an exact class match returns the payload; a payload whose class is a subclass of
		// cast gives null.
		return payload.getClass() == cast ? (C) payload : null;
	}
	
	public boolean setPayload(@Nullable2 TPayload newPayload) {
		// Setting the same reference reports false and changes nothing; otherwise the old payload
		// is dropped first.
		if(payload == newPayload) return false;
		detachPayload();
		payload = newPayload;
		return true;
	}
	
	public abstract Stream<TNode> children();
	
	public abstract int childCount();
	
	public long countNodes() {
		// Only descendants are counted, not this node: a root with two children, one of which has
		// a child, gives 3.
		LongHolder counter = new LongHolder(0L);
		forEachDescendant(n -> counter.increment());
		return counter.getValue();
	}
	
	public final int siblingCount() {
		// A root counts as its own only sibling, so it gives 1.
		return isRoot() ? 1 : parent().childCount();
	}
	
	public final boolean isLeaf() { return childCount() == 0; }
	
	public String label() { return ""; }
	public boolean matchesName(String name) { return false; }
	
	@NonNull
	public TNode root() {
		TNode c = self();
		while(true) {
			if(c.parent() == null) return c;
			else c = c.parent();
		}
	}
	
	@Nullable2
	public TPayload rootPayload() { return root().getPayload(); }
	
	public AddResult checkParent() {
		// Removes this node from its parent; a root has nothing to leave and gets SKIP.
		if(isRoot()) return AddResult.SKIP;
		else return parent().removeChild(self()) ? AddResult.SUCCESS : AddResult.FAIL;
	}
	
	protected abstract boolean removeChild(@Nullable2 TNode node);
	
	@NonNull
	public final AddResult addChild(@Nullable2 TNode child) {
		return insertChild(child, -1);
	}
	
	@NonNull
	public abstract AddResult insertChild(@Nullable2 TNode child, int index);
	
	@NonNull
	public final TNode appendNew() {
		return addNewChild(newNode());
	}
	
	@Nullable2
	public final TNode addNewChild(@Nullable2 TNode child) {
		int i = childCount();
		// The child count is read before inserting so that, on SUCCESS, the new child is found at
		// that old count; any other result, including SKIP, gives null.
		return insertChild(child, i) != AddResult.SUCCESS ? null : childAt(i);
	} 
	
	@Nullable2
	public TNode addPayload(@Nullable2 TPayload newPayload) {
		return insertPayload(newPayload, childCount());
	}
	
	@Nullable2
	public TNode insertPayload(@Nullable2 TPayload newPayload, int i) {
		// Only FAIL gives null; otherwise the node at index i is returned, which for addPayload is
		// the former child count and so the newly appended node.
		return checkAddPayload(newPayload, i) == AddResult.FAIL ? null : childAt(i);
	}
	
	protected final boolean allowsPayload(@Nullable2 TPayload newPayload) { return getPolicy().matches(newPayload); }
	protected final boolean allowsPolicy(@Nullable2 Filter2 newPolicy) { return getPolicy().matchesFilter(newPolicy); }
	protected final boolean allowsChildPolicy(@Nullable2 TNode node) {
		return node != null && allowsPolicy(node.getPolicy());
	}
	
	public AddResult checkAddPayload(@Nullable2 TPayload newPayload, int i) {
		if(!allowsPayload(newPayload)) return AddResult.FAIL;
		
		// A fresh node gets the payload before being appended through addChild, and a message is
		// logged if the payload changed while adding.
		TNode n = newNode();
		n.setPayload(newPayload);
		if(addChild(n) != AddResult.SUCCESS) return AddResult.FAIL;
		
		if(n.getPayload() != newPayload) {
			Logs.logger.error(messages[3]);
		}
		
		return AddResult.SUCCESS;
	}
	
	public final AddResult tryAddPayload(@Nullable2 TPayload newPayload) {
		return checkAddPayload(newPayload, -1);
	}

	
	public abstract void clearChildren();
	
	public void removeMatching(@Nullable2 Predicate<TNode> matcher) {
		List<TNode> toRemove = new ArrayList<>();
		
		// Matches are collected first so that removeChild does not alter the list that the stream
		// is still reading.
		children().filter(matcher).forEach(toRemove::add);
		
		toRemove.forEach(this::removeChild);
	}
	
	@Nullable2
	public TNode findAncestor(@Nullable2 Predicate<TNode> matcher) {
		if(matcher == null) return null;
		
		// The search starts at the parent, so this node itself is never tested.
		for (TNode i = self().parent(); ; i = i.parent()) {
			if(i == null) return null;
			else if(matcher.test(i)) return i;
		}
	}

 	
	// just a small convenience. test a TNode for a payload at all, then return its payload as a local type
	@Nullable2
	@SuppressWarnings("unchecked")
	public <C> C findPayloadOf(Class<C> type) {
		// isAssignableFrom accepts payloads of any subclass of type, unlike the exact check in
		// payloadAs.
		TNode candidate = findAncestor(n -> n != null && n.getPayload() != null && type.isAssignableFrom(n.getPayload().getClass()));
		if(candidate == null) return null;
		else return (C) candidate.getPayload();
	}
	
	@Nullable2
	public TNode findDescendant(@Nullable2 Predicate<TNode> matcher, @NonNull SearchMode mode) {
		if(matcher == null) return null;
		// All direct children are tried first; only if none match and mode is not CHILD_DIRECT
		// does the search go depth-first into each child in turn, so a great-grandchild under the
		// first child is found before a grandchild under the second.
		TNode first = children().filter(matcher).findFirst().orElse(null);
		if(mode != SearchMode.CHILD_DIRECT && first == null) for (TNode i : children().collect(Collectors.toList()))
			if((first = i.findDescendant(matcher, mode)) != null) break;
		
		return first;
	}
	
	@Nullable2
	public TPayload findDescendantPayload(@Nullable2 Predicate<TNode> matcher, SearchMode mode) {
		TNode descendant = findDescendant(matcher, mode);
		if(descendant == null) return null;
		
		return descendant.getPayload();
	}
	
	@NonNull
	public List<TNode> findAll(@Nullable2 Predicate<TNode> matcher, boolean recursive) {
		if(matcher == null) return new ArrayList<>();
		
		// Direct matches come first, followed by each child's own results in child order.
		List<TNode> list = children().filter(matcher).collect(Collectors.toList());
		
		if(recursive) {
			for (TNode i : children().collect(Collectors.toList())) {
				list.addAll(i.findAll(matcher, recursive));
			}
		}
		
		return list;
	}
	
	public long countMatching(@Nullable2 Predicate<TNode> matcher, boolean mustBeDirectChild) {
		if(matcher == null) return 0;
		return children().filter(matcher).count();
	}
	
	public void forEachDescendant(@Nullable2 Consumer<TNode> c) {
		if(c == null) return;
		// Calling forEachNode with self included on each child gives pre-order: each child is
		// visited, then its descendants.
		children().forEach(t -> { if(t != null) t.forEachNode(c, true); });
	}

	public void forEachChild(@Nullable2 Consumer<TNode> c) {
		if(c == null) return;
		children().forEach(c);
	}
	
	public List<TNode> childList() {
		// The base version builds a new list, so changes to it do not affect this node's children.
		List<TNode> l = new ArrayList();
		children().forEach(l::add);
		return l;
	}
	
	public void forEachSelfAndDescendant(@Nullable2 Consumer<TNode> c) { forEachNode(c, true); }
	public void forEachNode(@Nullable2 Consumer<TNode> c, boolean selfIncluded) {
		if(c == null) return;
		if(selfIncluded) c.accept(self());
		forEachDescendant(c);
	}
	
	public boolean containsChild(TNode t) {
		// Containment is tested by reference identity, not equals.
		return children().anyMatch(i -> t == i);
	}
	
	public boolean isRoot() { return parent() == null; }
	

	
	public boolean isEmpty() { return isLeaf(); }
	
	
	protected abstract int indexOfChild(@NonNull TNode target);
	
	public final int indexInParent() {
		// A root reports index 0.
		return isRoot() ? 0 : parent().indexOfChild(self());
	}
	
	public abstract void moveToStart();
	
	public abstract int moveToEnd();
	
	public abstract int moveChild(int newIndex);
	
	public abstract boolean rotateChildren(int index1, int index2);
	
	
	public abstract boolean swapChildren(int index1, int index2);
	
    // override in subclasses
    public boolean writeState(@NonNull DataOutputStream dos) throws IOException {
    	// The default writes nothing and reports success.
    	return true;
    }

    @Nullable2
    public abstract TNode childAt(int index);
    
    public void print(PrintWriter out) {
    	out.write(toTreeString());
    }
    
    
    public String toTreeString() {
        StringBuilder sb = new StringBuilder();
        appendTree(0, sb);
        return sb.toString();
    }
    public int defaultPrintLimit() { return 100; }

    protected void appendTree(int indent, StringBuilder sb) {
        final String newlineIndent = TextUtils.newlineIndent(indent);
        boolean full = true;
        
        String cStr;
        final int c = childCount();
        
        // children are only printed in full below the print limit
        if(c == 0) {
        	cStr = messages[1];
        	full = false;
        } else if(c >= defaultPrintLimit()) {
        	cStr = messages[2];
        	full = false;
        } else    	cStr = messages[5];
        
       sb.append(newlineIndent).append(cStr).append(toString());
        
        // Children are printed one indent level deeper than this node.
        if(full) children().forEach(n -> n.appendTree(indent + 1, sb));
        else if(c > 0) sb.append(newlineIndent).append(messages[0]).append(c).append(messages[4]);
        
		if(Diagnostics.current() == null) AbstractNode.setStringTable(new String[3]);
    }
    
    @Nullable2
    public <C extends TNode> C findAncestorOf(@Nullable2 Class<C> type) {
        if(type == null) return null;
        
        // The search starts at the parent, and isInstance also accepts subclasses of type.
        TNode i = parent();
        while(true) {
            if(i == null) return null;
            else if(type.isInstance(i)) return (C) i;
            else i = i.parent();
        }
    }
    
    public boolean writeOwnData(DataOutputStream out) throws IOException { return false; }
    public TPayload readPayload(CountingDataInput input) throws IOException { return null; }
    
    
    public boolean writeTree(DataOutputStream out) throws IOException {
    	// Children are not written when the node's own data fails to write.
    	if(!writeOwnData(out)
    			|| !writeChildren(out)) return false;
    	else return true;
    }
    
    public boolean readOwnData(@NonNull CountingDataInput in) throws IOException {
    	// Empty input fails before any payload is read.
    	if(in.available() == 0 
    			|| readPayload(in) == null) return false;
    	else return readChildren(in);
    }
    
    public boolean writeChildren(DataOutputStream out) throws IOException {
    	final int l = childCount(); 
    	
    	// The count goes before the children so that readChildren knows how many nodes to create.
    	StreamUtils.writeCount(out, l, 2);
    	
    	for (int i = 0; i < l; i++) {
    		TNode tree = childAt(i);
			// Each child writes its own data and then its subtree, the same layout writeTree uses
			// for this node.
			if(tree == null 
					|| !tree.writeOwnData(out)
					|| 	!tree.writeChildren(out)) return false;
    	}
    	
    	return true;
    }
    
    public boolean readChildren(CountingDataInput in) throws IOException {
        int childrenToLoad;
        // The count is narrowed to short, so counts from 0 to 32767 come back unchanged.
        childrenToLoad = (short) (int) StreamUtils.readCount(in, 2);
        // Once the count is read, no remaining input returns false, even when the count is zero.
        if(in.available() == 0) return false; //permissive
        
        for (int i = 0; i < childrenToLoad; i++) {
            TNode tableScrub = newNode();
            // The new child is attached before its payload is read, so it is already in the tree
            // while reading proceeds.
            addChild(tableScrub);
            
            TPayload payload = tableScrub.readPayload(in);
            if(payload == null) {
            	removeChild(tableScrub); // something went REALLY wrong if we need to do this, BUT if any children load, keep them.
            	return false;
            }
            
            // A failure anywhere in a child's subtree stops loading, and the nodes already
            // attached stay in place.
            if(!tableScrub.readChildren(in)) return false;
            
        }

        return true;
    }

	@NonNull
	public abstract TNode newNode();
	
	@Nullable2
	public final TPayload clonePayload(@NonNull TNode from) {
		// The payload is duplicated through Node3.copy; CloneNotSupportedException is logged and
		// gives null.
		Node3 p = from.getPayload();
		if(p == null) return null;
		else try {
			return (TPayload) p.copy();
		}
		catch (CloneNotSupportedException e) {
			Logs.logger.error(Logs.describe(e));
			return null;
		}
	}
	
	public boolean copyFrom(@Nullable2 TNode t) {
		if(t == null) return false;
		// This node's children are cleared before copying. Each clone is then made by the source
		// child's newNode, filled by a recursive copyFrom and appended, so the whole subtree is
		// copied deeply.
		clearChildren();
		setPayload( clonePayload(t) );

		for (int i = 0; i < t.childCount(); i++) {
			TNode child = t.childAt(i);
			TNode clone = child.newNode();
			clone.copyFrom(child);
			addChild(clone);

		}

	return true;
}
	
}
