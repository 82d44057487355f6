package unnamed;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class TransferableNode implements Transferable {

	public static final DataFlavor	flavor = new DataFlavor(TransferableNode.class, 
																							"");
	static DataFlavor[] flavors = { flavor };
	
	private TreeItem source;
	private ProgressTask meta;
	
	public TreeItem getLevel() {
		return this.source;
	}

	/** The tree item the node carries. */
	public TreeItem getTreeItem() {
		return this.source;
	}
	
	/** The source as content of the structure tree (a document, a group or an item); null for other sources. */
	public NodeContent getContent() {
		return (this.source instanceof NodeContent) ? (NodeContent) this.source : null;
	}

	public void setContent(TreeItem source) {
		this.source = source;
	}
	
	public TransferableNode(TreeItem source) {
		this.source = source;
	}
	
	/* **************
	 * Enabled only if this node does contain a folder.
	 */
	public boolean isEnabled() {
		return (this.source != null) ? this.source.isFolder() : false;
	}
	
	public boolean includes(TransferableNode p) {
		TreeItem  s = (p != null) ? p.getLevel() : null;
		
		if (s == null)
			return false;
	
		return ( (this.source != null) ? this.source.accepts(s) : false );
	}

	public boolean intersects(TransferableNode p) {
		TreeItem  d = (p != null) ? p.getLevel() : null;
		
		if (d == null)
			return false;
	
		return ( (this.source != null) ? this.source.isChildOf(d) : false );
	}
	
	
	/* **************
	 * Reads a property of the source object. A NodeSource answers itself, any other
	 * source is read through ComponentFactory.
	 */
	public Object getProperty(String property) throws Exception {
		Object o = null;

		if (source == null)
			return null;
		
		if (source instanceof NodeSource) {
			o = ((NodeSource)source).getProperty(property);
		}
		else
			o = ComponentFactory.getProperty(property, source);
		
		return o;
	}
	
	@Override public DataFlavor[] getTransferDataFlavors() {
		return flavors;
	}

	@Override public boolean isDataFlavorSupported(DataFlavor flavor) {
		return flavor.equals(TransferableNode.flavor);
	}

	@Override public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		if (flavor.equals(TransferableNode.flavor))
			return this;
		else
			throw new UnsupportedFlavorException(flavor);
	}
	
	@Override
	public TransferableNode clone() {
		return new TransferableNode(this.source);
	}

	/* **************
	 * Checks the source against the provided filter; no filter accepts everything.
	 */
	public boolean appliesTo(FilterNode2 f) {
		return (f == null) ? true : f.matches(this.source);
	}

	/**
	 * @return the meta
	 */
	public ProgressTask getOffset() {
		return this.meta;
	}

	/**
	 * @param meta the meta to set
	 */
	public void setMeta(ProgressTask meta) {
		this.meta = meta;
	}
	
}
