package unnamed;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * A window that shows one table model in the three table styles: with a border around the
 * selected row, with striped rows, and with rows coloured by their status (first column). Run it
 * on the event thread.
 */
public class MainWindow2 implements Runnable {

    private final TableModel model;
    private JFrame frame;

    /** A window over an empty table (no rows, no columns). */
    public MainWindow2() {
        // An empty DefaultTableModel.
        this(new DefaultTableModel());
    }

    public MainWindow2(TableModel model) {
        this.model = model;
    }

    public TableModel getModel() {
        return model;
    }

    public JFrame getFrame() {
        return frame;
    }

    @Override
    public void run() {
        // The three tables share one model, so a change to the model shows in all tabs.
        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab("Bordered", new JScrollPane(new BorderedTable(this, model)));
        tabs.addTab("Striped", new JScrollPane(new StripedTable(this, model)));
        tabs.addTab("Status", new JScrollPane(new StatusColoredTable(this, model)));
        // The frame is only made here, so getFrame returns null until run has been called.
        frame = new JFrame();
        // Closing disposes of the window but does not end the JVM.
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        frame.getContentPane().add(tabs, BorderLayout.CENTER);
        frame.pack();
        // Called after pack so that centring on the screen uses the final size.
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }
}
