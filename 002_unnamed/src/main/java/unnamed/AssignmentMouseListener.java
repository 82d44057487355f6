package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTreeTable;

/**
 * The mouse handler of the dialog that assigns an activity: a click on the row of an assignment adds the activity
 * to it, or takes it off when it was there, and ticks the row accordingly. The session is told of the change when
 * the dialog is confirmed.
 */
public class AssignmentMouseListener extends MouseAdapter {

    private final ActivityTreeTable owner;
    private final JXTreeTable treeTable;
    private final ActivityEntry entry;
    private final Session session;
    private final ParentFrame frame;

    public AssignmentMouseListener(ActivityTreeTable owner, JXTreeTable treeTable, ActivityEntry entry,
            Session session, ParentFrame frame) {
        this.owner = owner;
        this.treeTable = treeTable;
        this.entry = entry;
        this.session = session;
        this.frame = frame;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        int row = treeTable.rowAtPoint(e.getPoint());
        // rowAtPoint gives -1 for a click below the last row. Nothing is done without an activity.
        if (row < 0 || entry == null) {
            return;
        }
        TreePath path = treeTable.getPathForRow(row);
        // Only rows whose node holds an assignment react. Group or other rows are ignored.
        if (path == null || !(path.getLastPathComponent() instanceof TreeNode2 node)
                || !(node.getValue() instanceof Assignment assignment)) {
            return;
        }
        // Decided from the state at the click, before the task runs. The tick is then set to match
        // the change.
        boolean assign = !assignment.getActivities().contains(entry);
        frame.runTask(() -> {
            if (assign) {
                assignment.addActivity(entry, true);
            } else {
                assignment.removeActivity(entry, true);
            }
            node.setSelected(assign);
            owner.repaint();
        });
    }

    public Session getSession() {
        return session;
    }
}
