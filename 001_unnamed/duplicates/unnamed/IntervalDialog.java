package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

/**
 * The playback window: mode buttons that drive the playback timer, the sequences to play and the metadata of the
 * played data.
 */
public class IntervalDialog extends JFrame {

    private static final long serialVersionUID = 1L;

    /** the timer this window controls; null when the window is shown on its own */
    final PlaybackTimer controller;

    final JToggleButton firstButton;
    final JToggleButton secondButton;
    final JToggleButton thirdButton;
    final JToggleButton fourthButton;
    final JToggleButton fifthButton;

    private final JComboBox<String> sequenceBox;
    private final DefaultTableModel metaDataModel;

    /**
     * @param controller the playback timer
     * @param title window title
     * @param sequences the sequences by name: name to description
     * @param metaData metadata of the played data: key to value
     */
    public IntervalDialog(PlaybackTimer controller, String title, Map<String, String> sequences,
            Map<String, String> metaData) {
        super(title);
        this.controller = controller;
        // Closing hides the window, so the selection and metadata survive until it is shown again.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

        // Labels run 1 to 5 and then 0. The third button carries ApplyTimedAction, while the
        // fourth and fifth carry the third and fourth mode actions. The clear button is not kept
        // in a field.
        firstButton = new JToggleButton(new SelectFirstModeAction(this, "1"));
        secondButton = new JToggleButton(new SelectSecondModeAction(this, "2"));
        thirdButton = new JToggleButton(new ApplyTimedAction(this, "3"));
        fourthButton = new JToggleButton(new SelectThirdModeAction(this, "4"));
        fifthButton = new JToggleButton(new SelectFourthModeAction(this, "5"));
        JToggleButton clearButton = new JToggleButton(new ClearModesAction(this, "0"));

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(firstButton);
        buttons.add(secondButton);
        buttons.add(thirdButton);
        buttons.add(fourthButton);
        buttons.add(fifthButton);
        buttons.add(clearButton);

        // Entries follow the key order of the given map. The selected entry's description becomes
        // the tooltip and is refreshed on every selection.
        sequenceBox = new JComboBox<>(sequences.keySet().toArray(new String[0]));
        sequenceBox.addActionListener(e -> {
            Object selected = sequenceBox.getSelectedItem();
            sequenceBox.setToolTipText(selected == null ? null : sequences.get(selected));
        });

        // Two columns with empty headers; every cell is read-only.
        metaDataModel = new DefaultTableModel(new Object[] { "", "" }, 0) {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        metaData.forEach((key, value) -> metaDataModel.addRow(new Object[] { key, value }));
        JTable metaDataTable = new JTable(metaDataModel);

        JPanel top = new JPanel(new BorderLayout());
        top.add(buttons, BorderLayout.CENTER);
        top.add(sequenceBox, BorderLayout.SOUTH);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(top, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(metaDataTable), BorderLayout.CENTER);

        // The stop-on-close listener is added only when there is a timer to stop.
        if (controller != null) {
            addWindowListener(new WindowClosingStopListener(this));
        }
        pack();
        // null centres the window on the screen.
        setLocationRelativeTo(null);
    }

    /** name of the sequence chosen in the window, null when there is none */
    public String getSelectedSequence() {
        return (String) sequenceBox.getSelectedItem();
    }

    /** replaces the shown metadata */
    public void setMetaData(Map<String, String> metaData) {
        // Rows are cleared first, so repeated calls do not pile up old entries.
        metaDataModel.setRowCount(0);
        metaData.forEach((key, value) -> metaDataModel.addRow(new Object[] { key, value }));
    }
}
