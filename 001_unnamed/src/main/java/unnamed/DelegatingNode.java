package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.util.Collection;
import java.util.stream.Stream;

/**
 * Tree node that delegates to its item content
 *
 */
public class DelegatingNode extends ListTreeNode<ItemNode, DelegatingNode>
		implements ValueLookup, NodeSource, ActionProvider, Bindable, TreeItem
{

	public DelegatingNode()
	{
		this(null, null);
	}

	public DelegatingNode(@Nullable2 DelegatingNode t, @Nullable2 ItemNode n)
	{
		super(t);
		setPayload(n);
	}



	@Nullable2
	private Palette2 palette;

	@Nullable2
	public Palette2 getPalette()
	{
		return palette;
	}

	public void setPalette(@Nullable2 Palette2 palette)
	{
		this.palette = palette;
	}

	@Nullable2
	public Node3 getNode()
	{
		return getPayload();
	}

	public String getName()
	{
		return label();
	}

	@Override
	public Stream<PropertyKey> stream()
	{
		return getPayload().stream();
	}

	@Override
	public String describe()
	{
		return getPayload().describe();
	}

	@Override
	public Collection<MenuEntry2> findItems(@NonNull MouseTarget hw)
	{
		return getPayload() instanceof ActionProvider
				? ((ActionProvider) getPayload()).findItems(hw)
				: CollectionUtil.listOf(new MenuEntry2[0]);
	}

	@Override
	public Object call(String message, String... args)
	{
		return getPayload().call(message, args);
	}

	/**
	 * @return a new empty node
	 */
	public static DelegatingNode create()
	{
		return new DelegatingNode();
	}
	
	@Override
	public DelegatingNode newNode()
	{
		return create();
	}


}
