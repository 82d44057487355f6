package unnamed;

import java.awt.BorderLayout;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.table.TableRowSorter;

/**
 * A debug window showing the demo table: rows can be filtered by a text typed above the table
 * (matched against the first column), and the status line shows the selected row in the view and
 * in the model.
 */
public class DebugConfig extends JPanel {

    private static final long serialVersionUID = 1L;

    /** Whether the table's cells can be edited. */
    boolean enabled;

    final JTable table;

    final JLabel statusLabel = new JLabel(" ");

    private final JTextField filterText = new JTextField();

    private final TableRowSorter<DemoTableModel> sorter;

    public DebugConfig() {
        super(new BorderLayout(4, 4));
        DemoTableModel model = new DemoTableModel(this);
        // A row sorter sits between view and model, so selected indices are view indices and must
        // be converted to reach the model.
        sorter = new TableRowSorter<>(model);
        table = new JTable(model);
        table.setRowSorter(sorter);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getSelectionModel().addListSelectionListener(new RowSelectionListener(this));
        // Filtering follows every edit of the text, not only Enter.
        filterText.getDocument().addDocumentListener(new DocumentChangeListener(this));
        filterText.addActionListener(new NoOpActionListener3(this));
        add(filterText, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
        add(statusLabel, BorderLayout.SOUTH);
    }

    /** Shows only the rows whose first column contains the filter text (taken literally). */
    void applyFilter() {
        // Pattern.quote makes regex characters literal: "a.b" matches "a.b" but not "axb". The
        // match is on part of the text, only in column 0, and empty text shows every row.
        sorter.setRowFilter(RowFilter.regexFilter(Pattern.quote(filterText.getText()), 0));
    }

    /** Opens the debug window; on the event thread. */
    public static void createAndShow() {
        // Swing components are built on the event thread; from any other thread the call queues
        // itself and returns at once.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(DebugConfig::createAndShow);
            return;
        }
        JFrame frame = new JFrame(DebugConfig.class.getSimpleName());
        // Closing disposes only this window; the application keeps running.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.setContentPane(new DebugConfig());
        frame.pack();
        // With null the window is centred on the screen.
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }
}
