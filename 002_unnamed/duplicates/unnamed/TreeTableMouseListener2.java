/*
 * Handles mouse presses on a tree table whose rows are tasks. A left press in column 1 flips that
 * row's checkbox and assigns the mesh to the clicked activity, or removes it from the activity. On
 * a business row it does the same for each child activity. The changed activities then go to the
 * scene in one update. A right press opens an action popup for the clicked task at the press
 * position, and all other mouse events are ignored.
 */
package unnamed;

import geometry.Point3;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTreeTable;

class TreeTableMouseListener2 implements MouseListener {
    final PageTreeTable owner;
    private final JXTreeTable treeTable;
    /**
     * Scene that is told to select the mesh before each assignment and then receives the batch of
     * changed activities.
     */
    private final Scene3 model;
    /**
     * Mesh that checked activities are assigned to and unchecked activities are released from.
     */
    private final Mesh document;

    TreeTableMouseListener2(PageTreeTable owner, JXTreeTable table, Scene3 k, Mesh m) {
        this.owner = owner;
        this.treeTable = table;
        this.model = k;
        this.document = m;
    }

    @Override
    public void mouseReleased(MouseEvent e) {

    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Kept only for the right-button popup, which needs the press position as integers.
        Point3 point = new Point3(e.getX(), e.getY());
        int row = treeTable.rowAtPoint(e.getPoint());
        int column = treeTable.columnAtPoint(e.getPoint());
        TreePath treePath = treeTable.getPathForRow(row);
        // A press outside every row has no tree path, so it is ignored before any cast is tried.
        if (treePath == null) {
            return;
        }
        TreeNode node = (TreeNode)treePath.getLastPathComponent();
        Object value = node.getValue();
        // Every node value is cast to Task before the button is checked, so a node holding
        // anything else throws here even on a right press.
        Task element = (Task)value;
        switch(e.getButton()) {
            case MouseEvent.BUTTON1: {
                // Collects each activity whose assignment changed, so the scene gets a single
                // update call rather than one per activity.
                ArrayList<ActivityEntry> changed = new ArrayList<>();
                Task modified = null;
                Assignment assignment = null;
                // Only column 1 holds the checkbox; left presses elsewhere change nothing.
                if(column == 1) {
                    // Toggle Checkbox
                    boolean value2 = (Boolean)treeTable.getValueAt(row, column);
                    // value2 is the state before the press, so false means the box is being
                    // checked and the mesh is assigned.
                    treeTable.setValueAt(!value2, row, column);

                    node.setSelected(!value2);

                    if(!value2) {
                        if(element.getKind() == EntryKind.ACTIVITY) {
                            ActivityEntry entry = (ActivityEntry)element;
                            this.model.select(document);
                            assignment = entry.assignResource(document, false);
                            modified = entry;
                            changed.add(entry);
                        }
                        else if(element.getKind() == EntryKind.BUSINESS) {
                            this.model.select(document);
                            // Each child of a business node is cast to ActivityEntry, and each
                            // child's checkbox follows the parent, so checking a business with
                            // three activities assigns all three.
                            for(int i = 0; i < node.getChildren().size(); i++) {
                                ActivityEntry entry = (ActivityEntry)node.getChildren().get(i).getValue();
                                assignment = entry.assignResource(document, false);
                                modified = entry;
                                changed.add(entry);
                                node.getChildren().get(i).setSelected(!value2);
                            }
                        }
                    }
                    else {
                        if(element.getKind() == EntryKind.ACTIVITY) {
                            ActivityEntry entry = (ActivityEntry)element;
                            // The unassign branch does not re-select the mesh in the scene.
                            entry.unassignResource(document, false);
                            modified = entry;
                            changed.add(entry);
                        }
                        else if(element.getKind() == EntryKind.BUSINESS) {
                            for(int i = 0; i < node.getChildren().size(); i++) {
                                ActivityEntry entry = (ActivityEntry)node.getChildren().get(i).getValue();
                                entry.unassignResource(document, false);
                                modified = entry;
                                changed.add(entry);
                                node.getChildren().get(i).setSelected(!value2);
                            }
                        }
                    }
                    // A business node with no children leaves the list empty, and then the scene
                    // is not called.
                    if(changed.size() > 0) {
                        this.model.updateActivities(changed);
                    }
                }
                break;
            }
            case MouseEvent.BUTTON3:
                ActionContext context = new ActionContext(e.getComponent(), element, (int)point.x, (int)point.y);
                context.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void mouseExited(MouseEvent e) {

    }

    @Override
    public void mouseEntered(MouseEvent e) {

    }

    @Override
    public void mouseClicked(MouseEvent e) {

    }

}
