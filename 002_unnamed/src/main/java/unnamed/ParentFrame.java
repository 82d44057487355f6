package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.treetable.TreeTableModel;

/**
 * A dialog that shows a tree table (such as the assignments an entry can be given) for the user to pick from. The
 * changes picked in the table are run through {@link #runTask(Runnable)}, which shows them at once; OK runs the
 * confirm action (the caller saves what was picked) and closes the dialog, Cancel just closes it.
 */
public class ParentFrame extends JDialog {

    private static final long serialVersionUID = 1L;

    private final JXTreeTable treeTable;
    private Runnable onConfirm;

    public ParentFrame(Frame owner, TreeTableModel model, String title) {
        // Not modal: showing it returns at once, and the owner frame stays usable while it is
        // open.
        super(owner, title, false);
        // Closing with the window's close box disposes without running the confirm action, as
        // Cancel does.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        treeTable = new JXTreeTable(model);
        treeTable.setRootVisible(false);
        // The root is hidden first, so its children show as the top rows, all expanded.
        treeTable.expandAll();

        JButton ok = new JButton("OK");
        // The confirm action runs before dispose; if it throws, the dialog stays open.
        ok.addActionListener(e -> {
            if (onConfirm != null) {
                onConfirm.run();
            }
            dispose();
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttons.add(ok);
        buttons.add(cancel);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(treeTable), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setSize(420, 360);
        setLocationRelativeTo(owner);
    }

    public JXTreeTable getTreeTable() {
        return treeTable;
    }

    /** The action OK runs before the dialog closes. */
    public void setOnConfirm(Runnable onConfirm) {
        this.onConfirm = onConfirm;
    }

    /** Runs a change picked in the table on the event thread and shows the table again with it. */
    public void runTask(Runnable task) {
        // The repaint follows the task so the table shows the change it made.
        Runnable run = () -> {
            task.run();
            treeTable.repaint();
        };
        // On the event thread the task runs before runTask returns; from any other thread it is
        // queued and runs later.
        if (SwingUtilities.isEventDispatchThread()) {
            run.run();
        } else {
            SwingUtilities.invokeLater(run);
        }
    }
}
