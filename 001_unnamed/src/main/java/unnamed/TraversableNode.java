package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.util.Iterator;
import java.util.function.Consumer;

public abstract class TraversableNode extends ListTreeNode<Node3, TraversableNode>
{
	public static final Filter2 DEFAULT_FACTORY = new NotNullMatcher();
	
	TraversableNode(TraversableNode parent)
	{
		super(parent, DEFAULT_FACTORY);
	}
	
	TraversableNode()
	{
		this(null);
	}

	protected abstract boolean accepts(Bindable parent);

	public TraversableNode getParent()
	{
		return parent();
	}

	/** The topmost ancestor of this node: the node itself for a root. */
	public TraversableNode getRoot()
	{
		TraversableNode root = this;
		while (root.parent() != null)
			root = root.parent();
		return root;
	}

	/** Adds the filter node as the last child of this node; false when it can't be added. */
	public boolean attachFilter(FilterNode filter)
	{
		return insertChild(filter, -1) != AddResult.FAIL;
	}

	/** The number of ancestors above this node: 0 for a root. */
	public int depth()
	{
		int depth = 0;
		for (TraversableNode p = parent(); p != null; p = p.parent())
			depth++;
		return depth;
	}

	public void clear()
	{
		clearChildren();
	}

	public boolean forEachNode(@NonNull Consumer<TraversableNode> task, @Nullable2 Bindable p)
	{
		boolean b = ConfigParser2.isDebug();
		
		if (task == null)
			return false;

		boolean matched = false;
		Iterator<TraversableNode> lit=childList().iterator();
		while (lit.hasNext())
		{
			TraversableNode tn=lit.next();
			
			if(tn instanceof NodeWrapper)
			{
				NodeWrapper dn=(NodeWrapper) tn;
				matched=false;
				
				task.accept(dn);
				if (!b)
					continue;
			}

			if (tn instanceof FilterNode)
			{	
				FilterNode fn = (FilterNode) tn;

				// an IF filter starts a new chain of alternatives
				if (fn.mode == NodeFlag.IF)
					matched = false;

				if (!matched && (fn.accepts(p)||b))
				{
					matched=true;
					
					if(!fn.forEachNode(task, p))
						return false;
				}
			}
		}

		return true;
	}


}
