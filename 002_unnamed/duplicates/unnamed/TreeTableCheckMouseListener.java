/*
 * Handles left clicks on the check column (column 1) of a file tree table. It flips the clicked
 * node's check state and pushes it to the matching entries of the owning FileIndex. It then
 * disables the table, starts a reload of the index and re-enables the table from the reload's
 * future. Whether a base directory is configured decides how far the toggling reaches.
 */
package unnamed;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;

import org.jdesktop.swingx.JXTreeTable;

class TreeTableCheckMouseListener extends MouseAdapter {
	final FileIndex owner;
	private final JXTreeTable treeTable;

	TreeTableCheckMouseListener(FileIndex fileIndex, JXTreeTable table) {
		owner = fileIndex;
		treeTable = table;
	}

	@Override
	public void mouseClicked(MouseEvent event) {

		String basedir = SettingsStore.getBaseDirectory();
		// select or deselect
		Point p = new Point(event.getX(), event.getY());
		int col = treeTable.columnAtPoint(p);

		if (col != 1) {
			return; // only the check column
		}

		int row = treeTable.rowAtPoint(p);
		LinkedList<ColoredToggle> cms = new LinkedList<ColoredToggle>();
		TreeNode2 sel = ((TreeNode2) treeTable.getPathForRow(row).getLastPathComponent());
		// Switches the entry found for a node and records it in cms. A node whose value has no
		// entry is skipped.
		BiConsumer<TreeNode2, Boolean> toggler = (TreeNode2 tn, Boolean on) -> {
			ColoredToggle toggle = (ColoredToggle) findEntry(tn);
			if (toggle == null) {
				return;
			}
			cms.add(toggle);
			toggle.setEnabled(on);
		};

		int button = event.getButton();

		switch (button) {
		case MouseEvent.BUTTON1:
			if (col == 1) {
				// The new state is the inverse of the boolean shown in the clicked cell, so a
				// checked box (true) gives on = false.
				boolean on = !(Boolean) treeTable.getValueAt(row, col);
				applyToggle: {
					// For a non-editable node, the node and each direct child are switched. When a
					// base directory is set, handling stops here and goes straight to the reload.
					if (!sel.isEditable()) {
						sel.setSelected(on);
						// select all the leaves
						sel.getChildren().forEach((TreeNode2 c) -> {
							toggler.accept(c, on);
						});
						if (basedir != null) {
							break applyToggle;
						}
					}

					// Control checks the clicked node and Alt unchecks it. Every other entry is
					// then set to Alt's state, so Control+click leaves only this entry enabled and
					// Alt+click enables all the others.
					if (event.isControlDown() || event.isAltDown()) {

						// check visible
						toggler.accept(sel, event.isControlDown());

						ColoredToggle skip = (ColoredToggle) findEntry(sel);
						Iterator<ColoredToggle> it = owner.entries.values().iterator();
						// without a base directory the first entry is taken before checking for more
						boolean checkFirst = basedir != null;
						while (!checkFirst || it.hasNext()) {
							checkFirst = true;
							ColoredToggle visible = it.next();
							if (visible == skip) {
								continue;
							}
							visible.setEnabled(event.isAltDown());
						}
						if (basedir != null) {
							break applyToggle;
						}
					}
					// Reached when no base directory cut the block short, or for an editable node
					// clicked without modifiers. It applies the flipped state to the clicked node
					// itself, overriding a modifier choice made above.
					toggler.accept(sel, on);
				}
				treeTable.setEnabled(false); // disable while reloading
				treeTable.repaint();
				CompletableFuture<?> reload = owner.reload();
				// The callback re-enables the table once the reload future completes normally.
				reload.thenRun(() -> {
					treeTable.setEnabled(true);
				});

			}
			break;
		default:
			break;
		}

	}

	/**
	 * The node's value must be a String, since it is cast and used as the lookup key. The toggler
	 * treats a null result as "no entry".
	 */
	private ColoredToggle findEntry(TreeNode2 sel) {
		return owner.lookupEntry((String) sel.getValue());
	}

}
