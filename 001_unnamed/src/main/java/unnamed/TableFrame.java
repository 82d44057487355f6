package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXTable;

/**
 * A window showing the resource table: a text field above the table filters its rows (a regular expression matched
 * against the first column), and two check boxes switch sorting and the column control on and off.
 */
public class TableFrame extends JFrame {

    private static final long serialVersionUID = 1L;

    /**
     * Shared by every window of this class, not per frame; null until setFlags is called.
     */
    private static int[] flags;

    final ResourceTableModel model;
    final JXTable table;

    public TableFrame(String title) {
        super(title);
        // The model is loaded before the table is built on it, so the table's first layout already
        // sees the rows.
        model = new ResourceTableModel(this);
        model.load();
        table = new JXTable(model);
        table.setColumnControlVisible(true);

        JTextField filterField = new JTextField(20);
        filterField.addActionListener(new FilterRowsAction(this, "filter", filterField, table));

        JCheckBox sortable = new JCheckBox("sortable", table.isSortable());
        sortable.addActionListener(new ToggleSortableAction(this, "sortable", table, sortable));
        JCheckBox columnControl = new JCheckBox("column control", table.isColumnControlVisible());
        columnControl.addActionListener(new ToggleColumnControlAction(this, "column control", table, columnControl));

        JPanel controls = new JPanel(new FlowLayout(FlowLayout.LEFT));
        controls.add(filterField);
        controls.add(sortable);
        controls.add(columnControl);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(controls, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        // Closing disposes only this window; other table windows stay open.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Sizes the frame to the preferred sizes of the controls and the scrolled table.
        pack();
    }

    /** The debug flags shared by the table classes; null when none are set. */
    public static int[] getFlags() {
        return flags;
    }

    public static void setFlags(int[] values) {
        flags = values;
    }

    /** Opens a table window; on the event thread. */
    public static void createAndShow(String title) {
        // Swing components must be built on the event thread, so callers may call this from any
        // thread.
        SwingUtilities.invokeLater(() -> new TableFrame(title).setVisible(true));
    }
}
