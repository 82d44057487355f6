/*
 * Handles left clicks on column 1, the check column, of a JXTreeTable backed by a PathRegistry. A
 * click flips the clicked node's check value and pushes the new state to the matching
 * ObservableSetting objects. The table is then disabled until the registry's asynchronous refresh
 * completes. Settings are found by using each tree node's value as a key for owner.lookup.
 */
package unnamed;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedList;
import java.util.function.BiConsumer;

import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTreeTable;

/**
 * Handles tree-table checkbox interactions.
 */
class TreeTableCheckMouseListener extends MouseAdapter {
	final PathRegistry owner;
	private final JXTreeTable treeTable;

	TreeTableCheckMouseListener(PathRegistry store, JXTreeTable table) {
		this.owner = store;
		this.treeTable = table;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// This flag decides whether a click on a non-leaf node stops after its children are
		// updated, and how the Ctrl/Alt loop ends.
		final var negate = AbstractStore.isNotFlag();
		var pt = new Point(e.getX(), e.getY());
		int c = treeTable.columnAtPoint(pt);
		if (c != 1) {
			return;
		}
		int r = treeTable.rowAtPoint(pt);
		TreePath p = treeTable.getPathForRow(r);
		var n = (TreeNode) p.getLastPathComponent();

		// Items whose state was changed by this click
		final var affected = new LinkedList<ObservableSetting>();

		BiConsumer<TreeNode, Boolean> setter = (node, enabled) -> {
			var o = findItem(node);
			if (o == null) {
				return;
			}
			affected.add(o);
			o.setEnabled(enabled);
		};

		switch (e.getButton()) {
			case MouseEvent.BUTTON1:
				if (c == 1) {
					// The new state is the inverse of the current cell, so a checked cell (true)
					// gives selected = false.
					boolean selected = !((boolean) treeTable.getValueAt(r, c));
					block: {
						// For a non-leaf node, the node and its direct children get the new state;
						// grandchildren are not visited.
						if (!n.isLeaf()) {
							n.setSelected(selected);
							n.getChildren().forEach((child) -> {
								setter.accept(child, selected);
							});
							if (negate) {
								break block;
							}
						}
						// With Ctrl or Alt held, the clicked node's setting takes whether Ctrl is
						// down, and every other registered setting takes whether Alt is down.
						if (e.isControlDown() || e.isAltDown()) {
							setter.accept(n, e.isControlDown());
							var founds = findItem(n);
							var it = owner.infos.values().iterator();
							// Sets every other entry to the Alt state; the flag decides
							// whether hasNext is checked before the first element
							boolean checkNext = negate;
							while (true) {
								if (checkNext) {
									if (!it.hasNext()) {
										if (!negate) {
											break;
										}
										break block;
									}
									checkNext = false;
								} else {
									var o = it.next();
									// This is an identity comparison, so only the clicked node's
									// own setting object is skipped.
									if (o != founds) {
										o.setEnabled(e.isAltDown());
									}
									checkNext = true;
								}
							}
						}
						// Reached for leaves, and for non-leaf nodes when negate is false. It
						// overwrites any value the Ctrl branch gave the clicked node.
						setter.accept(n, selected);
					}
					treeTable.setEnabled(false);
					treeTable.repaint();
					// The table stays disabled until the refresh future completes, so clicks made
					// during the refresh are not handled.
					owner.refreshAsync().thenRun(() -> treeTable.setEnabled(true));
				}
				break;
		}
	}

	private ObservableSetting findItem(TreeNode n) {
		String k = (String) n.getValue();
		// setter skips any node for which lookup returns null.
		return owner.lookup(k);
	}
}
