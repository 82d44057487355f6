package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Doubly linked tree node with backlinks to owner
 * 
 *
 */
public final class ContainerNode extends ListTreeNode<AbstractNode, ContainerNode>
{
	/** files already reported as unsupported */
	private static final Set<File> warnedFiles = new HashSet<>();

	public ContainerNode(@Nullable2 ContainerNode owner, @NonNull Filter2 f)
	{
		super(owner, f);
	}

	public ContainerNode(@Nullable2 ContainerNode node, @NonNull AbstractNode v)
	{
		this(node, v.getType());
		attach(v);
	}

	public ContainerNode(@Nullable2 ContainerNode owner)
	{
		this(owner, defaultPolicy);
	}

	public ContainerNode()
	{
		this(null);
	}

	/** Same as {@link #hasPayload()}. */
	public boolean hasContent()
	{
		return hasPayload();
	}

	/** Same as {@link #getPayload()}. */
	@Nullable2
	public AbstractNode getContent()
	{
		return getPayload();
	}

	/** Lets go of the content: it is taken off this node, which keeps its place in the tree. */
	public void release()
	{
		detachPayload();
	}

	@NonNull
	public NodeType2 getType()
	{
		return hasContent() ? getContent().getType() : NodeType2.UNDEFINED;
	}

	/**
	 * Sets content of this node
	 * 
	 * @param v
	 * @return false if the content could not be set
	 */
	public final boolean attach(@Nullable2 AbstractNode v)
	{
		if (!super.setPayload(v) || v == null)
			return false;

		v.setNode(this);
		return true;
	}
	
	@Override
	@Nullable2
	public RootNode rootPayload()
	{
		Node3 n = super.rootPayload();
		if (n instanceof RootNode)
			return (RootNode) n;
		return null;
	}

	@Override
	public String label()
	{
		return getType().name();
	}

	public boolean hasNode(NodeType2 type, SearchMode mode)
	{
		return findNode(type, mode) != null;
	}

	/**
	 * Tally the number of nodes matching the specified type
	 * 
	 * @param type
	 * @param child
	 * @return
	 */
	public long countNodes(NodeType2 type, boolean child)
	{
		return countMatching(n -> n.getType() == type, child);
	}

	@Override
	public String toString()
	{
		return new StringBuilder(messages11[6]).append(hasContent() ? getContent().toString() : messages11[13])
				.toString();
	}

	/**
	 * Find the nearest ancestor of the specified type
	 * 
	 * @param type
	 * @return
	 */
	@Nullable2
	public ContainerNode findAncestor(@Nullable2 NodeType2 type)
	{
		String[] s1 = AbstractNode.getStringTable();
		ContainerNode tn = null;

		if (type == null)
			return tn;

		tn = parent();
		while (tn != null)
		{
			if (tn.getType() == type)
				return tn;

			tn = tn.parent();
		}

		return null;
	}

	@Nullable2
	public AbstractNode findAncestorContent(@Nullable2 NodeType2 type)
	{
		ContainerNode p = findAncestor(type);

		return p == null ? null : p.getContent();
	}

	@Nullable2
	public ContainerNode findNode(@NonNull NodeType2 type, @NonNull SearchMode mode)
	{
		return findDescendant(n -> n.getType() == type, mode);
	}

	/** Same as {@link #findNode(NodeType2, SearchMode)}. */
	public ContainerNode find(@NonNull NodeType2 type, @NonNull SearchMode mode)
	{
		return findNode(type, mode);
	}

	/** Same as {@link #hasNode(NodeType2, SearchMode)}. */
	public boolean contains(NodeType2 type, SearchMode mode)
	{
		return hasNode(type, mode);
	}

	/** Same as {@link #countNodes(NodeType2, boolean)}. */
	public long count(NodeType2 type, boolean child)
	{
		return countNodes(type, child);
	}

	@NonNull
	public ContainerNode findOrCreateNode(@NonNull NodeType2 type, @NonNull SearchMode mode)
	{
		ContainerNode n = findNode(type, mode);

		return n != null ? n : addPayload(createNode(type));
	}

	public AbstractNode findContent(@NonNull NodeType2 type, @NonNull SearchMode dfs)
	{
		ContainerNode n = findDescendant(n1 -> n1.getType() == type, dfs);

		return n == null ? null : n.getContent();
	}

	@NonNull
	public List<ContainerNode> findAllNodes(NodeType2 type, boolean child)
	{
		return findAll(n -> n.getType() == type, child);
	}
	
	/** Adds to this node a copy of each child of the other node: its payload copied, its children copied in turn. */
	public void copyChildren(@NonNull ContainerNode other)
	{
		other.forEachChild(child -> {
			AbstractNode payload = child.getPayload();
			ContainerNode copy = addPayload(payload != null ? payload.copy() : null);
			if (copy != null) {
				copy.copyChildren(child);
			}
		});
	}

	/**
	 * Remove all nodes of the specified type from this container
	 * 
	 * @param type
	 */
	public void removeNodes(NodeType2 type)
	{
		removeMatching(n -> n.getType() == type);
	}
	
	public long getDataSize(NodeType2 indexType)
	{
		LongRange range = getIndex(indexType);
		return range == null ? -1 : range.getMin();
	}
	
	public LongRange getIndex(NodeType2 indexType)
	{
		ContainerNode node = findNode(indexType, SearchMode.DFS);
		if (node == null)
		{
			Log.Logs.warn(new StringBuilder(messages11[0]).append(indexType).append(messages11[7])
					.toString());
			return null;
		}
		return node.getContent().getBounds();
	}

	@SuppressWarnings("incomplete-switch")
	@Nullable2
	public AbstractNode createNode(@Nullable2 NodeType2 type)
	{
		if (type != null)
		{
			AbstractNode pay = getContent();
			Bindable parent = pay == null ? null : pay.getMetadata();
			
			switch (type)
			{
				case ROOT:
					return new RootNode(rootPayload());
				case CHECKSUM_END:
					return new ChecksumField(type, parent, 0, 0);
				case ALLNODE_HEAVY_DATA:
					return new HeavyDataNode();
				case DATE_CREATED:
				case DATE_MODIFIED:
				case DATE_SURVEY:
					return new DateField(type, parent, 0, 0);
				case ELAPSED_CREATED:
					break;
				case LOC_TYPE:
				case LOC_SOURCE:
				case NAME:
				case PRODUCER_NAME:
				case VERSION:
				case VERSION_SOFTWARE:
					return new StringField(type, parent, 0, 0);
				case META_DATA:
					return new MetaDataNode();
				case TOC:
					return new TocNode();
				case POINTER:
					return new PointerNode();
				case VIEW_CUBEMAP:
				{
					File f = rootPayload().getFile();
					if (warnedFiles.add(f)) // first time spotted
					{
						Log.Logs.warn(new StringBuilder(messages11[3]).append(f)
								.append(messages11[1]).toString());
						Log.Logs.warn(new StringBuilder(messages11[8]).append(type)
								.append(messages11[11]).toString());
						Log.Logs.warn(messages11[9]);
					}
					return null;
				}
				case RAW_IMAGE:
					return new RawImageLayer();
				case VIEW:
					return new ViewLayer(null, null);
				case CHECKSUM_BEGIN:
				case UNDEFINED:
				case IGNORE:
					break;
				case RAW_FILE:
					return new RawFile(null, 0);
				case LOCATOR:
					return createLocator(parent);
			}
		}

		Log.Logs.error(new StringBuilder(messages11[5]).append(type).append(messages11[12])
				.toString());
		return null;
	}

	/**
	 * Create or locate the root locator
	 * @param parent Parent for configuration
	 * @return Locator object
	 */
	@NonNull
	public Locator createLocator(@Nullable2 Bindable parent)
	{
		CacheOwner loc = CollectionUtil.findInstance(parent, CacheOwner.class);
		if (loc == null)
		{			
			Path root = null;
			RootNode rn = rootPayload();
			
			// set if at the root node
			if (rn != null)
			{
				loc = rn.getOwner();
				root = rn.getFile().toPath();
			}
			
			if (loc == null)
			{
				Log.Logs.warn(messages11[2]);
				// fabricate
				loc = new CacheOwner(new Entity(), root, false);
			}
		}
		
		Locator loc1=new Locator(loc);
		
		rootPayload().setDirectory(loc1.getDirectory());
		return loc1;
	}
	
	/**
	 * Search for an attached locator
	 * 
	 * @param container
	 * @param mode
	 * @return
	 */
	@NonNull
	public static Locator findLocator(@NonNull ContainerNode container, SearchMode mode)
	{
		if (mode == SearchMode.ANCESTOR)
			return (Locator) container.findAncestorContent(NodeType2.LOCATOR);
		ContainerNode a = container.findNode(NodeType2.LOCATOR, mode);
		
		return a==null?null:(Locator) a.getContent();
	}

	/**
	 * Hands this node and all nodes below it, depth first, to the visitor
	 */
	public void visit(@NonNull java.util.function.Consumer<ContainerNode> visitor)
	{
		forEachSelfAndDescendant(visitor);
	}

	/**
	 * @return the tree below this node as text: one line per node, its label and content, indented by depth
	 */
	public String describe()
	{
		StringBuilder text = new StringBuilder();
		forEachSelfAndDescendant(n -> {
			int depth = 0;
			for (ContainerNode p = n; p != this && p.parent() != null; p = p.parent())
				depth++;
			text.append("  ".repeat(depth)).append(n.label());
			if (n.hasContent())
				text.append(' ').append(n.getContent());
			text.append('\n');
		});
		return text.toString();
	}

	/**
	 * @return a new empty node
	 */
	public static ContainerNode create()
	{
		return new ContainerNode();
	}
	
	@Override
	public ContainerNode newNode()
	{
		return create();
	}

	@Override
	public boolean writeOwnData(DataOutputStream ds) throws IOException
	{
		BlockFile.writeNodeType(ds, getType());
		return getContent().writeWithSize(ds);
	}
	
	@Override
	@Nullable2
	public AbstractNode readPayload(CountingDataInput b) throws IOException
	{
		// read the type and size
		AbstractNode ca;

		NodeType2 t = BlockFile.readNodeType((DataInputStream) b);
		int size = b.readInt();

		ca = createNode(t);
		attach(ca);

		if (ca != null)
		{
			ca.writeNode(b);

			if (ca.getBounds().getLength() == size)
				return ca;

			throw new IOException(String.format(messages11[10], t, ca.getBounds().getLength(),
					size));

		}
		Log.Logs.error(messages11[14]);

		long skipped = b.skip(size);
		if (skipped != size)
			throw new IOException(
					String.format(messages11[4], t, skipped, size));

		return null;
	}

	private static final String[] messages11;

	static
	{
		String[] ragged = new String[15];
		int i = 0;

		String e = "";

		char use = '\u0006';// header
		int offset = -1;
		int key = 122;
		boolean second = false;

		while (true)
		{
			offset++;
			String se = e.substring(offset, offset + use);

			// every chunk decodes at least one character
			char[] data = se.toCharArray();
			int x = 0;
			do
			{
				int mask = switch (x % 7)
					{
						case 0 -> 59;
						case 1 -> 33;
						case 2 -> 84;
						case 3 -> 111;
						case 4 -> 110;
						case 5 -> 99;
						default -> 29;
					};
				data[x] = (char) (data[x] ^ (key ^ mask));

				x++;
			}
			while (x < data.length);

			ragged[i++] = new String(data).intern();
			offset += use;
			if (offset < e.length())
			{
				use = e.charAt(offset);
				continue;
			}
			if (second)
				break;

			// continue with the second table
			e = "";
			use = '\u0007';
			offset = -1;
			key = 49;
			second = true;
		}
		
		messages11 = ragged;
	}
}
