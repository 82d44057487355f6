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

	public boolean forEachNode(@NonNull Consumer<TraversableNode> task, @Nullable2 Bindable p)
	{
		boolean b = ConfigParser2.isEnabled();
		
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
