package unnamed;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.jogamp.vecmath.Point3f;

import net.miginfocom.swing.MigLayout;

/**
 * Window editing the steps of a column view (a recorded series): one table row per step with its number, its move
 * (x shown negated, as the table model writes it back), its turn in degrees and the axis turned about, its amount,
 * its note and a cell that deletes it. Without a column view the window starts a new, empty series, which joins the
 * project when the window is confirmed.
 */
public class ObservationEditor extends JFrame {

    private static final long serialVersionUID = 1L;

    /** Headers of the table's columns, in their order. */
    static final String[] COLUMNS = {"#", "X", "Y", "Z", "Angle", "Axis", "Amount", "Note", "Delete"};

    /** The steps the editor shows: those of its column view, edited in place. */
    static final class Series {
        final ColumnView column;
        final List<Account> entries;

        Series(ColumnView column) {
            this.column = column;
            // Holds the list that getAccounts returns; removeEntry acts on that same list.
            this.entries = column.getAccounts();
        }

        void removeEntry(Account account) {
            entries.remove(account);
        }

        List<Account> listEntries() {
            return entries;
        }
    }

    /** The index of each column by its header; -1 for a header the table does not have. */
    static final class ColumnIndexes extends HashMap<String, Integer> {
        private static final long serialVersionUID = 1L;

        @Override
        public Integer get(Object header) {
            Integer index = super.get(header);
            // An unknown header gives -1 instead of null, so comparing the result with an int
            // cannot fail on unboxing.
            return index != null ? index : -1;
        }
    }

    final Project project;
    final Series series;
    final boolean created;
    final ColumnIndexes columnIndexes = new ColumnIndexes();
    final TransformTableModel tableModel;
    final JTable table;

    public ObservationEditor(Project project, ColumnView column) {
        this.project = project;
        // A missing column view marks the series as new, and only a new series is added to the
        // project by confirm.
        this.created = column == null;
        this.series = new Series(column != null ? column : new ColumnView(ColumnView.defaultName()));
        // Maps each header to its position: "#" is 0 and "Delete" is 8.
        for (int i = 0; i < COLUMNS.length; i++) {
            columnIndexes.put(COLUMNS[i], i);
        }

        setTitle(series.column.getName());
        setAlwaysOnTop(true);
        setBounds(100, 100, 600, 300);
        JPanel contentPanel = new JPanel();
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        setContentPane(contentPanel);
        contentPanel.setLayout(new MigLayout("", "[grow]", "[][grow][]"));
        // Without a project, the window is not refreshed on focus.
        if (project != null) {
            addWindowFocusListener(new WindowFocusRefreshListener(this, project));
        }

        contentPanel.add(new JLabel(series.column.getName()), "cell 0 0");

        tableModel = new TransformTableModel(this, null, COLUMNS);
        for (Account account : series.listEntries()) {
            tableModel.addRow(rowOf(account));
        }
        table = new JTable(tableModel);
        table.addMouseListener(new TableCellEditListener(this));
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), "",
                TitledBorder.CENTER, TitledBorder.TOP, null, null));
        contentPanel.add(scrollPane, "cell 0 1,grow");

        JPanel buttonPane = new JPanel();
        buttonPane.setLayout(new MigLayout("", "[][][]", "[]"));
        contentPanel.add(buttonPane, "cell 0 2,alignx right");
        JButton addButton = new JButton("Add");
        addButton.addActionListener(e -> addEntry());
        buttonPane.add(addButton, "cell 0 0");
        JButton okButton = new JButton("OK");
        okButton.addActionListener(e -> confirm());
        buttonPane.add(okButton, "cell 1 0");
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(e -> setVisible(false));
        buttonPane.add(cancelButton, "cell 2 0");
    }

    /** The table row of a step. */
    static Object[] rowOf(Account account) {
        // x is negated for display, so a position x of 2.5 shows as -2.5. The angle is stored in
        // radians and shown in degrees; for example, PI/2 shows as 90.0.
        return new Object[] {account.getIndex(), (double) -account.getPosition().x, (double) account.getPosition().y,
                (double) account.getPosition().z, account.getAngle() * 180 / Math.PI, account.getAxis(),
                Dialogs.formatAmount(account.getBalance()), account.getNote(), "x"};
    }

    /** Appends a step that stands still, numbered after the last one. */
    void addEntry() {
        // The new step is numbered by the current count: with three steps it gets 3.
        int index = series.entries.size();
        Account account = new Account(index, new Point3f(), 0.0, "", 0L, "");
        account.setLabel(Integer.toString(index));
        // The step is added to the column view before its row, so the table follows the series
        // order.
        series.column.addAccount(account);
        tableModel.addRow(rowOf(account));
    }

    /** Closes the window; a new series joins the project. */
    void confirm() {
        // Cancel only hides the window, so a series started here joins the project only through
        // OK.
        if (created && project != null) {
            project.addView(series.column);
        }
        setVisible(false);
    }
}
