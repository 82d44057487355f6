/*
 * Handles mouse presses on a JXTreeTable by looking up the tree node under the pointer. Button 3
 * dispatches a MouseTarget with the node's RootNode2 and the press position. Button 1 on column 1
 * flips the boolean cell and the node's selected flag. It then creates or removes the per-store
 * child of each affected ChartOrderItem: the row itself for ACTIVITY, or every child row for
 * BUSINESS. Finally it asks the Project to repaint those items. The other mouse callbacks do
 * nothing.
 */
package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.tree.TreePath;

import geometry.Point3;

import org.jdesktop.swingx.JXTreeTable;

/*
 * handles mouse events on the tree table cells
 * (right click shows the popup menu, left click toggles the selection state)
 */
class TreeTableMouseListener2 implements MouseListener {

    final TreeTablePanel owner;
    private final JXTreeTable table;
    private final Project document;
    /**
     * Entity for which child elements are created on activation and removed on deactivation.
     */
    private final Entity2 store;

    TreeTableMouseListener2(TreeTablePanel owner, JXTreeTable table, Project document, Entity2 store) {
        this.owner = owner;
        this.table = table;
        this.document = document;
        this.store = store;
    }

    @Override
    public void mouseReleased(MouseEvent event) {
        return;
    }

    @Override
    public void mousePressed(MouseEvent event) {
        // Only used to give the context menu its position, truncated to int.
        Point3 point = new Point3(event.getX(), event.getY());
        int row = table.rowAtPoint(event.getPoint());
        int col = table.columnAtPoint(event.getPoint());
        TreePath path = table.getPathForRow(row);
        // A press below the last row has no path and is ignored.
        if (path == null) {
            return;
        }
        TreeNode node = ((TreeNode) path.getLastPathComponent());
        // The node's value is assumed to be a RootNode2; other values fail this cast.
        RootNode2 item = (RootNode2) node.getValue();
        switch (event.getButton()) {
            case MouseEvent.BUTTON3: /* wyswietl kontekstowe menu */ {

                new MouseTarget(event.getComponent(), item, (int) point.x, (int) point.y).dispatch();
                break;
            }
            case MouseEvent.BUTTON1: /* zmien stan zaznacznia */ {
                ArrayList<ChartOrderItem> acc = new ArrayList<>();
                ActivityElement atom = null;

                Object cell = null;

                Object value = null;
                // Only the checkbox column toggles; left presses on other columns change nothing.
                if (col == 1) {
                    value = table.getValueAt(row, col);
                    // selected is the state before the click. For an unchecked row it is false, so
                    // the cell becomes true and the activation branch runs.
                    boolean selected = ((Boolean) value).booleanValue();
                    table.setValueAt(!selected, row, col);
                    node.setSelected(!selected);
                    if (!selected) /* aktywacja */ {
                        if (item.getType() == NodeType.ACTIVITY) {
                            ChartOrderItem entry = (ChartOrderItem) item;

					    /* zapewnij ze chart views sa zainicjowane */
                            document.prepareViews(store);
                            atom = entry.findOrCreateChild(store, false); // tworzymy domyslny entry element

                            acc.add(entry);
                        } else if (item.getType() == NodeType.BUSINESS) {

					     /* oznaczono wszystkie elementy karty */
                            document.prepareViews(store);
                            // Every child row gets the same new state as the business row, so
                            // their checkboxes agree.
                            for (int i = 0; i < node.getChildren().size(); i++) {
                                ChartOrderItem finger = (ChartOrderItem) node.getChildren().get(i)
                                        .getValue();
                                atom = finger.findOrCreateChild(store, false);
						   /* tworzymy domyslny entry element */

                                acc.add(finger);
                                node.getChildren().get(i).setSelected(!selected);
                            }
                        }
                    } else /* dezaktywacja */ {
                        if (item.getType() == NodeType.ACTIVITY) {
                            ChartOrderItem entry = (ChartOrderItem) item;
                            // Removal needs no prepareViews call, unlike creation.
                            entry.removeChildFor(this.store, false);
                            acc.add(entry);
                        } else if (item.getType() == NodeType.BUSINESS) {
                            /* oznaczono wszystkie elementy karty */

                            for (int i = 0; i < node.getChildren().size(); i++) {
                                ChartOrderItem finger = (ChartOrderItem) node.getChildren().get(i)
                                        .getValue();
                                finger.removeChildFor(this.store, false);
                                acc.add(finger);
                                node.getChildren().get(i).setSelected(!selected);
                            }
                        }
                    }

                    /* spowoduj przerysowanie */
                    if (acc.size() > 0) {
                        document.repaintItems(acc);
                    }
                }

                break;
            }
        }
    }

    @Override
    public void mouseExited(MouseEvent event) {
        return;
    }

    @Override
    public void mouseEntered(MouseEvent event) {
        return;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        return;
    }
}
