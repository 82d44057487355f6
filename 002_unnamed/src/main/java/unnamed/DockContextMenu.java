/*
 * Builds the context menu for a list of dock items and carries out the chosen actions: refreshing
 * after a move, placing items under a new or the clicked group node, or binding them to one.
 * buildContextMenu adds basic entries, then move entries when every item can move, then placement
 * submenus for the node selected in the Workbench. refreshLists must run before the placement
 * code, since it prunes the items and fills the nodes and leaves lists that isSelectionValid,
 * placeItems and bindTo read. promptNewNode keeps the node built in its dialog in the created
 * field so the method can return it.
 */
package unnamed;

import annotations.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

class DockContextMenu implements ActionVisitor {

	private List<Item> items;
	/**
	 * Starts true and is cleared by isSelectionValid when a child of a listed node has an
	 * attachment or is fixed.
	 */
	boolean allowed = true;
	List<GroupNode> nodes;
	List<MeshLeaf> leaves;
	private GroupNode created;
	private static final String[] strings;

	// decodes the packed string table
	static {
		// Fills the string table block by block, XOR-ing each chunk's characters with the block
		// seed combined with a key picked by position modulo 7.
		String[] decoded = new String[16];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0014';
		int index = -1;
		int seed = 78;
		boolean lastBlock = false;
		while (true) {
			index++;
			char[] chars = data.substring(index, index + chunkLength).toCharArray();
			int pos = 0;
			do {
				int rotating;
				switch (pos % 7) {
					case 0:
						rotating = 107;
						break;
					case 1:
						rotating = 91;
						break;
					case 2:
						rotating = 117;
						break;
					case 3:
						rotating = 47;
						break;
					case 4:
						rotating = 124;
						break;
					case 5:
						rotating = 63;
						break;
					default:
						rotating = 114;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (seed ^ rotating));
				pos++;
			} while (pos < chars.length);
			decoded[count++] = new String(chars).intern();
			// The character after a chunk gives the next chunk's length; once a block is
			// exhausted, the second block is read with its own seed and the loop ends after it.
			if ((index += chunkLength) < dataLength) {
				chunkLength = data.charAt(index);
				continue;
			}
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = "".length();
			chunkLength = ',';
			index = -1;
			seed = 21;
			lastBlock = true;
		}
		strings = decoded;
	}

	public DockContextMenu(List<Item> items) {
		this.items = items;
	}

	@Override
	public Collection<MenuEntry> buildContextMenu(ActionContext context) {
		List<MenuEntry> entries = new ArrayList<>();
	// 1 basic entries
	ItemCollector.buildEntries(entries, items, context, null);
	// 2 move entries and divider
	if ( canMoveAll() ) {
		// This entry runs refreshAfterMove; the second entry is offered only when every item is a
		// GroupNode.
		MenuItem item = new MenuItem(new LocalizedMessage(strings[15]), false, strings[12], this::refreshAfterMove);
		entries.add(item);
		if ( items.stream().allMatch(GroupNode.class::isInstance)) {
			item = new MenuItem(new LocalizedMessage(strings[14]), false, strings[6], ()-> nodes.forEach(n->GroupEditor.getContext().refreshNode(n, false, false)));
			entries.add(item);
		}
		entries.add(new MenuSeparator());
	}
		GroupNode selectedNode = Workbench.getSelected();
	// 3 create place actions
        if ( !(selectedNode.isHidden() || selectedNode.isFrozen())) {
			boolean isRunning = PlaybackClock.isRunning(selectedNode);
			if (!isRunning && selectedNode.hasFlag(4)) {
				refreshLists();
				MenuNode menu = MenuFactory.createSubmenu(new LocalizedMessage(strings[0]), strings[13]);
				menu.addChildren(buildPlaceActions(true));
				entries.add(menu);
				// The placing submenu is always added here; the binding submenu also needs a valid
				// selection and movable items.
				if (isSelectionValid() && canMoveAll()) {
					menu = MenuFactory.createSubmenu(new LocalizedMessage(strings[1]), strings[13]);
					menu.addChildren(buildPlaceActions(false));
					entries.add(menu);
				}
			}
		}
		return entries;
	}

	/**
	 * Returns false at the first leaf whose parent group has an attachment.
	 */
	private boolean isSelectionValid(){
		for ( MeshLeaf leaf : leaves ) {
			if (((GroupNode) leaf.getParent()).getAttachment() != null)
				return false;
		}
		nodes.forEach(n -> n.forEachChild(elm -> {
			if ( elm.getAttachment() != null || elm.isFixed()) allowed = false;
		}));
		return allowed;
	}

	private List<MenuEntry> buildPlaceActions(boolean attach){

		List<MenuEntry> entries = new ArrayList<>();
		// Binding is deferred with invokeLater, while placing runs right away.
		Runnable run = attach ? this::createAndPlace : () -> SwingUtilities.invokeLater(this::bindSelected);

		MenuItem create = new MenuItem(new LocalizedMessage(strings[9]), true, strings[7], run);
		GroupNode clicked = Workbench.getSelected();
		entries.add(create);

		// If the clicked node is itself one of the items, only the create entry is offered, so
		// items are never placed under themselves.
		for (Item it : items) {
			if ( it instanceof GroupNode n && n == clicked ) return entries;
		}
		run = attach ? () -> placeItems(clicked) : () -> bindTo(clicked);
		MenuItem item = new MenuItem(new LocalizedMessage(strings[10], clicked.getName()), false, strings[13], run);
		entries.add(item);
		return entries;
	}

	private void refreshLists(){
		// Keeps an item only when none of its ancestors is listed; with a node N and its child C
		// both listed, C is dropped because isInTree on C's parent finds N.
		items = items.stream().filter(dockable -> !isInTree(dockable.getParent())).toList();
		nodes = items.stream().filter(c -> c instanceof GroupNode).map(GroupNode.class::cast).toList();
		leaves = items.stream().filter(c -> c instanceof MeshLeaf).map(MeshLeaf.class::cast).toList();
	}

	/**
	 * Walks up from dockContainer and returns true once it or any ancestor is in items.
	 */
	private boolean isInTree(Item dockContainer){
		if ( items.contains(dockContainer)) return true;
		else if ( dockContainer.getParent() != null)
			return isInTree(dockContainer.getParent());
		else return false;
	}

	private void createAndPlace(){
		GroupNode created = promptNewNode();
		placeItems(created);
	}

	private void placeItems(GroupNode created)
	{
		// Nothing happens when the dialog yielded no node or no items remain.
		if ( items == null || items.size() == 0 || created == null) return;
		GroupEditor context = GroupEditor.getContext();
		for (GroupNode node : nodes) {
			// Each node is attached under the target with its name plus a fixed suffix; leaves
			// keep their plain names.
			context.attach(node.getKey(), created.getKey(), true, node.getName() + strings[2], false, null);
		}
		for (MeshLeaf mesh : leaves) {
			context.attach(mesh, created.getKey(), mesh.getName());
		}
	}

	private void bindSelected(){
		GroupNode created = promptNewNode();
		if ( created == null) return;
		bindTo(created);
	}

	private boolean bindTo(@NonNull GroupNode clicked){
		if (clicked == null) return false;
		// Moves all leaves and nodes under the clicked node's key and returns whether the
		// factory's move succeeded.
		return clicked.getFactory().moveElements(leaves, nodes, clicked.getKey(), true);
	}

	private GroupNode promptNewNode() {
		// a dialog closed without confirming yields no node
		created = null;
		DockUi.nameField.setText(strings[8]);
		JButton ok = new JButton(String.format(strings[3],LocalizedMessage.format(strings[4])));
		JPanel mask = new JPanel();
		mask.add(new JLabel(LocalizedMessage.format(strings[5])));
		mask.add(DockUi.nameField);
		mask.add(ok);
		// The option pane has no buttons of its own, so only ok builds a node; the dialog is
		// modal, so setVisible returns after it closes.
		JDialog dialog = new JOptionPane(mask, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, null,new Object[0], null).createDialog(LocalizedMessage.format(strings[11]));
		ok.addActionListener(e -> {
			PlaybackClock clock = Workbench.getServices().getClock();
			String name = DockUi.nameField.getText();
			GroupNode parent = Workbench.getSelected();
			// The new node takes the selected node's order and is selected on the clock before the
			// dialog closes.
			created = parent.getFactory().create(name, 0, parent != null ? parent.getOrder() : 0L, null).build();
			clock.select(created, false);
			dialog.dispose();
		});
		dialog.setLocation(DockUi.dialogLocation);
		dialog.setVisible(true);
		return created;
	}

	/**
	 * Meshes are refreshed together in one call, while nodes are refreshed one by one and only if
	 * editable.
	 */
	private void refreshAfterMove(){
		List<MeshLeaf> promptList = new ArrayList<>();
		List<GroupNode> updateList = new ArrayList<>();
		for (Item item : items) {
			if (item instanceof MeshLeaf mesh) {
				promptList.add(mesh);
			}
			if (item instanceof GroupNode node) updateList.add(node);
		}
		GroupEditor.getContext().refreshMeshes(promptList);
		for (GroupNode node : updateList) {
			if ( node.isEditable()) GroupEditor.getContext().refreshNode(node, false, true);
		}
	}

	private boolean canMoveAll() {
        // With no items, nothing can move; otherwise every MeshLeaf needs flag 4 and every
        // GroupNode must be editable.
        if ( CollectionUtil.isEmpty(items)) return false;
		for (Item item : items) {
			if (item instanceof MeshLeaf mesh && !mesh.hasFlag((byte) 4)) return false;
			if (item instanceof GroupNode node && !node.isEditable()) return false;
		}
		return true;
    }
}
