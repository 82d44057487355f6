/*
 * Adapts a tree of TreeNode objects to a two-column SwingX tree table, where the first column
 * shows a node's text and the second its selection flag. The table walks the tree through
 * getChildCount, getChild and isLeaf, and fetches each cell through getValueAt. Column headers
 * live in a static array that the static initializer fills with defaults and that the two-argument
 * constructor can replace.
 */
package unnamed;

import org.jdesktop.swingx.treetable.AbstractTreeTableModel;

public class CheckableTreeTableModel extends AbstractTreeTableModel
{
	/**
	 * The same node handed to the superclass, kept here so getRootNode can return it as a
	 * TreeNode.
	 */
	private TreeNode root;

	/**
	 * Static, so headers set through any constructor call are shared by every instance of this
	 * model.
	 */
	protected static String[] columnNames;

	public TreeNode getRootNode()
	{
		return root;
	}

	public CheckableTreeTableModel(TreeNode root, String[] columnNames)
	{
		this(root);
		// A null array keeps the current headers: the defaults from the static initializer, unless
		// another instance has already replaced them.
		if(columnNames != null)
			CheckableTreeTableModel.columnNames = columnNames;
	}

	public CheckableTreeTableModel(TreeNode root)
	{
		super(root);
		this.root = root;
	}

	@Override
	public int getChildCount(Object node)
	{
		// Leaves report zero children without their child list being read.
		return (!(((TreeNode) node).isLeaf())) ? ((TreeNode) node).getChildren()
		                                                          .size()
		                                       : 0;
	}

	@Override
	public Object getChild(Object parent, int index)
	{
		return ((TreeNode) parent).getChildren()
		                          .get(index);
	}

	@Override
	public boolean isLeaf(Object node)
	{
		return ((TreeNode) node).isLeaf();
	}

	@Override
	public int getColumnCount()
	{
		return columnNames.length;
	}

	@Override
	public String getColumnName(int column)
	{
		return columnNames[column];
	}

	@Override
	public Class getColumnClass(int column)
	{
		switch(column)
		{
		case 0:
			return String.class;
		case 1:
			return Boolean.class;
		default:
			return null;
		}
	}

	@Override
	public Object getValueAt(Object node, int column)
	{
		TreeNode treeNode = (TreeNode) node;
		String text = "";
		// Cell text is the NodeSource property named by labels[2], or the value itself when it is
		// a String, and empty otherwise.
		if(treeNode.getValue() instanceof NodeSource)
		{
			text = (String) ((NodeSource) treeNode.getValue()).getProperty(
					CheckableTreeTableModel.labels[2]
			);
		}
		else if(treeNode.getValue() instanceof String)
			text = (String) treeNode.getValue();
		switch(column)
		{
		case 0:
			return text;
		case 1:
			// Matches the Boolean class that getColumnClass reports for column 1.
			return treeNode.isSelected();
		default:
			return null;
		}
	}

	@Override
	public int getIndexOfChild(Object parent, Object child)
	{
		return 0;
	}

	private static final String[] labels;

	static
	{
		// Decodes the packed string table: each chunk is preceded by its length
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = 7;
		int offset = -1;
		while(true)
		{
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			do
			{
				chars[index] ^= (char) (89 ^ xorKey(index));
				index++;
			}
			while(index < chars.length);
			decoded[count++] = new String(chars).intern();
			if((offset += chunkLength) >= packedLength)
				break;
			chunkLength = packed.charAt(offset);
		}
		labels = decoded;
		// Default headers are labels[1] for column 0 and labels[0] for column 1.
		columnNames = new String[2];
		columnNames[0] = labels[1];
		columnNames[1] = labels[0];
	}

	private static int xorKey(int index)
	{
		switch(index % 7)
		{
		case 0:
			return 63;
		case 1:
			return 91;
		case 2:
			return 47;
		case 3:
			return 45;
		case 4:
			return 94;
		case 5:
			return 21;
		default:
			return 113;
		}
	}
}
