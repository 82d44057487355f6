/*
 * A SwingX tree-table model over a TreeNode2 hierarchy. Editable nodes are reported as leaves with
 * no children, and other nodes expose their child list. Column 0 shows a label, taken from the
 * node's String value or from an attribute of an Evaluator value, and column 1 shows the node's
 * selected flag. Column names live in a static array filled by the static initializer, and the
 * two-argument constructor may replace it.
 */
package unnamed;

import org.jdesktop.swingx.treetable.AbstractTreeTableModel;

public class TreeNodeTableModel extends AbstractTreeTableModel {

	private TreeNode2 root;	

	/**
	 * Static, so every model instance shares the same headers, and the last non-null replacement
	 * wins.
	 */
	protected static String[] columnNames;

	public TreeNode2 getRootNode() {
		return root;
	}

	public TreeNodeTableModel(TreeNode2 root, String[] columnNames) {
		this(root);
		// A null argument keeps whatever headers are already set instead of clearing them.
		if (columnNames != null)
			TreeNodeTableModel.columnNames = columnNames;
	}

	public TreeNodeTableModel(TreeNode2 root) {
		super(root);
		this.root = root;
	}

	// Implemented methods
	public int getChildCount(Object node) {
		// Editable nodes report zero children, which matches isLeaf below.
		if (!((TreeNode2) node).isEditable())
			return ((TreeNode2) node).getChildren().size();
		else
			return 0;
	}

	public Object getChild(Object node, int i) {
		
		return ((TreeNode2) node).getChildren().get(i);
	}

	public boolean isLeaf(Object node) {

		return ((TreeNode2) node).isEditable();
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public String getColumnName(int column) {
		return columnNames[column];
	}

	public Class getColumnClass(int column) {
		switch (column) {
		case 0:
			return String.class;
		case 1:
			return Boolean.class;
		default:
			return null;
		}
	}

	public Object getValueAt(Object node, int column) {
		
		TreeNode2 treeNode = (TreeNode2) node;
		String c_String = "";
		// Values that are neither Evaluator nor String show as an empty string in column 0.
		if (treeNode.getValue() instanceof Evaluator){
			// Reads the attribute whose key is entry 0 of the string table.
			c_String = (String)((Evaluator)treeNode.getValue()).getAttribute(decodedStrings[0]);
		}
		else if (treeNode.getValue() instanceof String){
			c_String = (String) treeNode.getValue();
		}	
		
		switch (column) {
		case 0:
			return c_String;
		case 1:
			return treeNode.isSelected();
		default:
			return null;
		}
	}

	public int getIndexOfChild(Object parent, Object child) {
		
		return 0;
	}

	
	/**
	 * Entry 0 is the Evaluator attribute key, and entries 2 and 1 become the default headers for
	 * columns 0 and 1.
	 */
	private static final String decodedStrings[];
	
	// unpack the XOR-encoded string table; each chunk after the first is prefixed by its length
	static
	{
		String packed = "";
		int[] mask = { 72, 75, 101, 121, 88, 32, 15 };
		String[] decoded = new String[3];
		int count = 0;
		int pos = 0;
		int chunkLength = 4;

		while (true)
		{
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int i = 0; i < chars.length; i++)
				chars[i] = (char) (chars[i] ^ (39 ^ mask[i % 7]));

			decoded[count++] = new String(chars).intern();

			pos += chunkLength;
			if (pos >= packed.length())
				break;
			chunkLength = packed.charAt(pos);
			pos++;
		}

		decodedStrings = decoded;
		TreeNodeTableModel.columnNames = new String[] {
			decoded[2], decoded[1]
		};
	}



}
