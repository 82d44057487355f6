/*
 * Handles mouse presses on a tree table. A left click in column 1 flips that row's Boolean cell
 * and the node's selection. It then adds or removes a child for the held context on the row's
 * item, or on every child item when the row is a business node, and asks the project to repaint
 * the changed items. A right click hands the node and the press position to a MouseTarget and
 * dispatches it. The other mouse callbacks do nothing.
 */
package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.tree.TreePath;

import geometry.Point3;
import org.jdesktop.swingx.JXTreeTable;

class TreeTableMouseListener implements MouseListener {

    @Override
    public void mouseClicked(MouseEvent e) {
    }
    final Project treeModel;

    /**
     * The project receives the repaint request, the tree table is read for rows and cells, and the
     * context is passed to each add or remove call on an item.
     */
    TreeTableMouseListener(
            Project _left,
            JXTreeTable _middle,
            Entity2 _right) {
        treeModel = _left;
        treeTable = _middle;
        context = _right;
    }
    private final JXTreeTable treeTable;
    private final Entity2 context;

    @Override
    public void mousePressed(MouseEvent e) {
        Point3 point = new Point3(e.getX(), e.getY());
        int row = treeTable.rowAtPoint(e.getPoint());
        int column = treeTable.columnAtPoint(e.getPoint());
        // A press below the last row or outside the table gives no path, and the method returns
        // before any cast or change.
        TreePath path = treeTable.getPathForRow(row);
        if (path == null) {
            return;
        }
        TreeNode treeNode = (TreeNode) path.getLastPathComponent();

        ChartOrderItem treeValue = null;
        ActivityElement t = null;
        ArrayList<ChartOrderItem> changedTreeValues = null;



        // Both casts happen before the button is checked, so every press on a row needs a TreeNode
        // holding a RootNode2.
        RootNode2 n = (RootNode2) (treeNode).getValue();
        boolean b = false;

        switch (e.getButton()) {
            case MouseEvent.BUTTON1:

                changedTreeValues = new ArrayList<ChartOrderItem>();
                treeValue = null;
                t = null;

                if (column == 1) {
                    // b is the cell's value before the click; for example a checked box gives b
                    // true, the cell becomes false and the remove branch runs.
                    b = (Boolean) treeTable.getValueAt(row, column);
                    treeTable.setValueAt(!b, row, column);
                    treeNode.setSelected(!b);

                    // Nodes of other types only toggle the cell and the selection; nothing is
                    // added to the list, so no repaint follows.
                    if (!b) {
                        if (n.getType() == NodeType.ACTIVITY) {
                            treeValue = (ChartOrderItem) n;
                            t = treeValue.findOrCreateChild( context, false);
                            changedTreeValues.add(treeValue);
                        } else if (n.getType() == NodeType.BUSINESS) {
                            // Each child of a business node is cast to an item, given the same
                            // change, and set selected to match the parent's new state.
                            for (int i = 0; i
                                    < treeNode.getChildren().size(); i++) {
                                treeValue = (ChartOrderItem) ((TreeNode) treeNode.getChildren().get(
                                        i)).getValue();
                                t = treeValue.findOrCreateChild(context, false);
                                changedTreeValues.add(treeValue);
                                ((TreeNode) treeNode.getChildren().get(i)).setSelected(!b);
                            }
                        }
                    } else {
                        if (n.getType() == NodeType.ACTIVITY) {
                            treeValue = (ChartOrderItem) n;
                            treeValue.removeChildFor(context, false);
                            changedTreeValues.add(treeValue);
                        } else if (n.getType() == NodeType.BUSINESS) {
                            for (int i = 0; i < treeNode.getChildren().size(); i++) {
                                treeValue = (ChartOrderItem) ((TreeNode) treeNode.getChildren().get(
                                        i)).getValue();
                                treeValue.removeChildFor(context, false);
                                changedTreeValues.add(treeValue);
                                ((TreeNode) treeNode.getChildren().get(i)).setSelected(!b);
                            }
                        }
                    }
                    // Repaints only when at least one item changed.
                    if (changedTreeValues.size() > 0) {
                        treeModel.repaintItems(changedTreeValues);
                    }
                }
                break;
            case MouseEvent.BUTTON3:

                // The position comes from the event's x and y, held in a Point3 and cast back to
                // int here.
                MouseTarget rmp = new MouseTarget(
                    e.getComponent(), n,
                    (int) point.x,
                    (int) point.y);

                rmp.dispatch();
                break;
            default:
                break;
        }

    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }
}
