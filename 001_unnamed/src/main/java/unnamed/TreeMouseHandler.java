/*
 * Handles mouse presses on a tree table shown in a dialog. Each press clears the selection flag on
 * the other rows, then reads the node value of the selected row and acts by button. A left press
 * in column 1 on a ChartOrderItem flips the row's selection and hands the host a runnable that
 * links or unlinks the root bond and records project edits. A left press in column 1 on a
 * TimelineTask shows an information message. A right press dispatches a MouseTarget at the press
 * point. The five fields are set once and are read both here and by the queued runnable.
 */
package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import geometry.Point3;
import org.jdesktop.swingx.JXTreeTable;

class TreeMouseHandler implements MouseListener {
    private final JXTreeTable tree;

    private final Bond root;

    private final Project project;

    private final ChartOrderItem folder;

    private final TreeTableDialog host;

    /**
     * The folder may be null; the runnable checks it before use. The host is both the message
     * parent and the holder of the close runnable.
     */
    TreeMouseHandler(JXTreeTable tree, Bond root, Project project, ChartOrderItem folder, TreeTableDialog host) {
        this.tree = tree;
        this.root = root;
        this.project = project;
        this.folder = folder;
        this.host = host;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Captured first so that the dispatch at the end uses the press position in the
        // component's coordinates.
        Point3 pt = new Point3(e.getX(), e.getY());
        // Row and column come from the table's current selection, not from the press point.
        int row = tree.getSelectedRow();
        int col = tree.getSelectedColumn();
        int flag = BaseItem.flagA();

        // Deselect every row but the selected one; a zero flag skips the bound check on the first pass
        for (int j = 0; (j == 0 && flag == 0) || j < tree.getRowCount(); j++) {
            if (j == row)
                continue;

            TreeNode otherNode = (TreeNode) tree.getPathForRow(j).getLastPathComponent();
            otherNode.setSelected(false);
        }

        // The selected row's value is cast to RootNode2, and a null value ends handling before any
        // button is examined.
        TreeNode treeNode = (TreeNode) tree.getPathForRow(row).getLastPathComponent();
        RootNode2 fabricated = (RootNode2) treeNode.getValue();
        if (fabricated == null) {
            return;
        }

        switch (e.getButton()) {
            case MouseEvent.BUTTON1:
                new ArrayList<>();
                if (col == 1) {
                    // Column 1 holds the link checkbox
                    if (fabricated instanceof ChartOrderItem) {
                        boolean e1a = false;
                        // The column-1 cell holds the current checked state, and the node is set
                        // to its inverse. For example, a checked box leaves the node unselected.
                        e1a = (boolean) tree.getValueAt(row, col);

                        final boolean e1 = e1a;

                        treeNode.setSelected(!e1);
                        final Bond b = root;
                        final Project c = project;
                        final ChartOrderItem d1 = folder;
                        final RootNode2 fab2 = fabricated;

                        // The final copies give the lambda effectively final values of the fields
                        // and the old state. The work is not run here but passed to the host
                        // through setOnClose.
                        Runnable runnable = () -> {
                            int flag1 = BaseItem.flagA();
                            // An unchecked box links the bond to the node and attaches the node to
                            // the bond. A checked box unlinks all of the bond's links and detaches
                            // the node.
                            if (!e1) {
                                b.link((Scheduled) fab2);
                                fab2.attach(b);
                                // a zero flag also runs the unlinking below
                                if (flag1 == 0) {
                                    b.unlinkAll();
                                    fab2.detach(b);
                                }
                            } else {
                                b.unlinkAll();
                                fab2.detach(b);
                            }

                            // In both cases the bond is removed from the project. When a folder
                            // exists, the bond is unbound from it and the folder is recorded as an
                            // edit. The node is recorded last, which needs it to be a
                            // ChartOrderItem.
                            c.removeBond(b);
                            if (d1 != null) {
                                d1.unbind(b);
                                c.addEdit(d1);
                            }

                            c.addEdit((ChartOrderItem) fab2);
                        };

                        host.setOnClose(runnable);
                        if (flag != 0) {
                            return;
                        }
                    }

                    if (fabricated instanceof TimelineTask) {
                        JOptionPane op = new JOptionPane();
                        JOptionPane.showMessageDialog(host, strings[0], strings[1],
                                JOptionPane.INFORMATION_MESSAGE);
                        if (flag == 0) {
                            break;
                        }
                        return;
                    }
                }

                return;
            case MouseEvent.BUTTON3:
                break;
            default:
                return;
        }

        // Reached by a right press. The double coordinates of the point are truncated to int for
        // the target.
        MouseTarget mt =
                new MouseTarget(e.getComponent(), fabricated, (int) pt.x, (int) pt.y);
        mt.dispatch();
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

    private final static String[] strings;

    static {
        // Builds the two dialog strings from a packed string of parts. After the first part, each
        // part is preceded by a char holding its length. Each char is XORed with 60 XOR a mask
        // chosen by its position modulo 7.
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char partLength = '/';
        int offset = -1;

        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + partLength).toCharArray();

            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 67;
                        break;
                    case 1:
                        mask = 55;
                        break;
                    case 2:
                        mask = 36;
                        break;
                    case 3:
                        mask = 54;
                        break;
                    case 4:
                        mask = 49;
                        break;
                    case 5:
                        mask = 101;
                        break;
                    default:
                        mask = 110;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (60 ^ mask));
                pos++;
            } while (pos < chars.length);

            decoded[count++] = new String(chars).intern();

            // Each part is preceded by a char holding its length
            if ((offset += partLength) < packedLength) {
                partLength = packed.charAt(offset);
                continue;
            }
            break;
        }

        strings = decoded;
    }

}
