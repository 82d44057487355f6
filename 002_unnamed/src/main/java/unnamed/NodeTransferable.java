/*
 * Wraps one tree node as a drag-and-drop Transferable that offers a single custom flavor and
 * returns itself as the transfer data, so the receiver reads the node through getNode. The flavor
 * is built once, at class load, from a masked name. The query methods pass through to the wrapped
 * node and answer false when it is null. A BackgroundTask context can be attached separately.
 */
package unnamed;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class NodeTransferable implements Transferable
{

	public static final DataFlavor FLAVOR;
	/**
	 * The same one-element array is handed out on every getTransferDataFlavors call.
	 */
	static DataFlavor[] FLAVORS;

	static
	{
		// The flavor's name is stored XOR-masked and unmasked here.
		char[] chars = "".toCharArray();
		int i = 0;

		do
		{
			int mask;

			switch (i % 7)
			{
			case 0:
				mask = 117;
				break;
			case 1:
				mask = 110;
				break;
			case 2:
				mask = 109;
				break;
			case 3:
				mask = 112;
				break;
			case 4:
				mask = 125;
				break;
			case 5:
				mask = 114;
				break;
			default:
				mask = 11;
				break;
			}

			chars[i] = (char) (chars[i] ^ (47 ^ mask));
			i++;
		}
		while (i < chars.length);

		// The representation class is NodeTransferable itself, which matches getTransferData
		// returning this object.
		FLAVOR = new DataFlavor(NodeTransferable.class, new String(chars).intern());
		FLAVORS = new DataFlavor[] { FLAVOR };
	}

	private ExpandableNode isFolder;

	private BackgroundTask context;

	public ExpandableNode getNode()
	{
		return isFolder;
	}

	public BackgroundTask getContext()
	{
		return context;
	}

	public void setContext(BackgroundTask context)
	{
		this.context = context;
	}

	public void setNode(ExpandableNode isFolder)
	{
		this.isFolder = isFolder;
	}

	public NodeTransferable(ExpandableNode node)
	{
		isFolder = node;
	}

	/** Whether the node may be dragged: it is there and not disabled. */
	public boolean isDraggable()
	{
		return isFolder != null && !isFolder.isDisabled();
	}

	/**
	 * True only when a node is present and reports itself as a folder.
	 */
	public boolean isNodeReady()
	{
		return isFolder != null ? isFolder.isFolder() : false;
	}

	/**
	 * Asks the wrapped node whether it can accept the other transfer's node, and gives false when
	 * either node is missing.
	 */
	public boolean includesNode(NodeTransferable node)
	{
		ExpandableNode c = node != null ? node.getNode() : null;

		if (c == null) return false;
		return isFolder != null ? isFolder.canAccept(c) : false;
	}

	/**
	 * Same null handling as includesNode, but asks canDropOn instead of canAccept.
	 */
	public boolean overlapsNode(NodeTransferable node)
	{
		ExpandableNode c = node != null ? node.getNode() : null;

		if (c == null) return false;
		return isFolder != null ? isFolder.canDropOn(c) : false;
	}

	/**
	 * Evaluator nodes compute the value for the id themselves, and any other node goes through
	 * Attributes2.lookup; with no node the result is null.
	 */
	public Object getNodeData(String id) throws Exception
	{
		if (isFolder == null) return null;
		if (isFolder instanceof Evaluator) return ((Evaluator) isFolder).evaluate(id);
		else return Attributes2.lookup(id, isFolder);
	}

	@Override
	public DataFlavor[] getTransferDataFlavors()
	{
		return FLAVORS;
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		return flavor.equals(FLAVOR);
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
	{
		// The receiver gets this very instance, not a copy.
		if (flavor.equals(FLAVOR)) return this;
		throw new UnsupportedFlavorException(flavor);
	}

	@Override
	public NodeTransferable clone()
	{
		// The copy shares the node but not the context, which starts out null.
		return new NodeTransferable(isFolder);
	}

	public boolean matches(java.util.function.Predicate<ExpandableNode> value)
	{
		// A null predicate matches everything; otherwise the predicate is tested on the node,
		// which may itself be null.
		if (value == null) return true;
		return value.test(isFolder);
	}

}
