/*
 * TreeNode tied to an owning FileIndex whose toString returns the label fixed at construction.
 */
package unnamed;

class NamedTreeNode extends TreeNode {
	final FileIndex owner;

	private final String label;

	NamedTreeNode(FileIndex owner, Object value, boolean selected, boolean editable, String label) {
		super(value, selected, editable);
		this.owner = owner;
		this.label = label;
	}

	@Override
	public String toString() {
		return label;
	}
}
