/*
 * Wraps a Diagnostics payload in a tree node and forwards lookups, descriptions, calls and menu
 * queries to it. Scene-node and menu requests reach the payload only when it implements the
 * matching interface; otherwise they give null, do nothing, or give an empty list. The palette is
 * the only state kept on the node itself.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.util.Collection;
import java.util.stream.Stream;

/**
 * Tree node that delegates to its item content
 *
 */
public class DelegatingNode extends ListTreeNode<Diagnostics, DelegatingNode>
		implements ValueLookup, NodeSource, ActionProvider, Bindable, TreeItem
{

	public DelegatingNode()
	{
		// A root node with no payload yet.
		this(null, null);
	}

	public DelegatingNode(@Nullable2 DelegatingNode t, @Nullable2 Diagnostics n)
	{
		// The parent link is set up before the payload is stored.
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

	public Stream<PropertyKey> stream()
	{
		// Forwards straight to the payload, so a payload must be set before this, describe or call
		// is used.
		return getPayload().stream();
	}

	public String describe()
	{
		return getPayload().describe();
	}

	@Override
	public Collection<MenuEntry2> findItems(@NonNull MouseTarget hw)
	{
		// A payload that offers no menu entries gives an empty list, not null.
		return getPayload() instanceof ActionProvider
				? ((ActionProvider) getPayload()).findItems(hw)
				: CollectionUtil.listOf(new MenuEntry2[0]);
	}

	@Override
	public Collection<MenuEntry2> createActions(@NonNull MouseTarget hw)
	{
		return findItems(hw);
	}

	public Object call(String message, String... args)
	{
		return getPayload().call(message, args);
	}

	@Override
	public Object fetchValue(String name, String... options)
	{
		// The value name becomes the call message and the options become its arguments.
		return call(name, options);
	}

	/** The scene node of the item content when the content makes one; null otherwise. */
	@Override
	public org.jogamp.java3d.Node createNode()
	{
		return getPayload() instanceof NodeSource<?> source ? source.createNode() : null;
	}

	/** Hands the scene node to the item content when the content makes scene nodes. */
	@Override
	@SuppressWarnings("unchecked")
	public void attachNode(org.jogamp.java3d.Node node)
	{
		if (getPayload() instanceof NodeSource source)
		{
			source.attachNode(node);
		}
	}

	@Override
	public Class<? extends org.jogamp.java3d.Node> getNodeType()
	{
		return getPayload() instanceof NodeSource<?> source ? source.getNodeType() : null;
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
		// Gives a new node with no parent, payload or palette.
		return create();
	}


}
