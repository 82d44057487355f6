package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXTable;

public class EntryEditorDialog extends JDialog implements PayloadListener, KeyFilter {
    private static final long serialVersionUID = 2627537664082565699L;
    private final JPanel contentPanel = new JPanel();

    private JPanel tablePanel;
    private JLabel headerLabel;
    private JButton addButton;
    private JButton deleteButton;
    private JLabel countLabel;
    private Item5 model;
    private MessageTableHolder tableView;
    private JButton okButton;
    private JButton cancelButton;
    private JPanel buttonPanel;
    private boolean confirmed;
    ActionListener cancelAction = this::onCancelAction;

    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * Launch the application.
     */
    public static void main(String[] args) {
        EventQueue.invokeLater(new DialogLauncher());
    }

    /**
     * Create the dialog.
     */
    public EntryEditorDialog(@NonNull Item5 model, @Nullable2 Window parent) {
        super(parent, Dialog.ModalityType.APPLICATION_MODAL);
        int buildModel = Settings.getLoadMode();
        confirmed = false;

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle(SwingLocalizedMessage.getLocalString(strings[28]));

        try {
            this.model = model;

            KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
            rootPane.registerKeyboardAction(cancelAction, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
            setSize(600 + 50 + 16, 418);
            getContentPane().setLayout(new MigLayout(strings[19], strings[30], strings[0]));
            contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
            getContentPane().add(contentPanel, strings[3]);
            contentPanel.setLayout(new MigLayout(strings[18], strings[9], strings[25]));
            headerLabel = new JLabel(SwingLocalizedMessage.getLocalString(strings[33]));
            headerLabel.setFont(new Font(strings[12], Font.BOLD, 12));
            contentPanel.add(headerLabel, strings[27]);
            deleteButton = new JButton(SwingLocalizedMessage.getLocalString(strings[29]));
            deleteButton.addActionListener(e -> {
                int row = tableView.getTable().getSelectedRow();
                if (this.model.getRowState(row) == ComponentState2.ENABLED) {
                    tableView.getModel().removeRow(row);
                }
                updateCountLabel();
            });
            deleteButton.setIcon(ImageIcons.loadIcon(strings[23], strings[31], 24));
            contentPanel.add(deleteButton, strings[11]);
            addButton = new JButton(" " + SwingLocalizedMessage.getLocalString(strings[8]));
            addButton.setIcon(ImageIcons.loadIcon(strings[34], strings[32], 16));
            addButton.addActionListener(e -> {
                tableView.addRow(new Placemark());
                updateCountLabel();
                JXTable table = tableView.getTable();
                int row = table.getRowCount() - 1; //new row
                int col = table.convertColumnIndexToView(Settings.nameColumn.getIndex());  //column of row to start edit
                tableView.getTable().setRowSelectionInterval(row, row);
                scrollAndEditCell(table, row, col);
            });
            contentPanel.add(addButton, strings[20]);
            tablePanel = new JPanel();
            tablePanel.setBounds(0, 115, 584, 326);
            contentPanel.add(tablePanel, strings[5]);
            tablePanel.setLayout(new MigLayout(strings[18], strings[0], strings[22]));

            JScrollPane scrollPane = new JScrollPane();
            tablePanel.add(scrollPane, strings[10]);

            tableView = new MessageTableHolder(this.model);
            scrollPane.setViewportView(tableView.getTable());
            countLabel = new JLabel(strings[16]);
            contentPanel.add(countLabel, strings[24]);
            tableView.getTable().getSelectionModel().addListSelectionListener(createSelectionListener());
            tableView.hideColumn(Settings.idColumn.getIndex());
            tableView.hideColumn(Settings.editModeColumn.getIndex());
            //column widths
            TableColumnModel tcm = tableView.getTable().getColumnModel();
            tcm.getColumn(Settings.activeColumn.getIndex()).setPreferredWidth(30);
            tcm.getColumn(Settings.publicColumn.getIndex()).setPreferredWidth(30);
            tcm.getColumn(Settings.idColumn.getIndex()).setPreferredWidth(20);
            tcm.getColumn(Settings.nameColumn.getIndex()).setPreferredWidth(100);
            tcm.getColumn(Settings.XColumn.getIndex()).setPreferredWidth(50);
            tcm.getColumn(Settings.YColumn.getIndex()).setPreferredWidth(50);
            tcm.getColumn(Settings.ZColumn.getIndex()).setPreferredWidth(50);
            tcm.getColumn(Settings.inDataSysColumn.getIndex()).setPreferredWidth(30);
            tcm.getColumn(Settings.commentColumn.getIndex()).setPreferredWidth(100);
            tableView.getTable().setAutoCreateRowSorter(true); //enable sorting

            setLocationRelativeTo(parent);
            //build table from model
            Iterator<Placemark> it = this.model.getEntries().iterator();
            boolean checkNext = buildModel == 0;
            while (true) {
                if (checkNext) {
                    if (!it.hasNext()) {
                        break;
                    }
                    checkNext = false;
                } else {
                    Placemark entry = it.next();
                    tableView.addRow(entry);
                    checkNext = true;
                }
            }
            tableView.setSelectedRow(this.model.getSelectedRow());
            deleteButton.setEnabled(false);
            buttonPanel = new JPanel();
            contentPanel.add(buttonPanel, strings[7]);
            buttonPanel.setLayout(new MigLayout(strings[18], strings[1], strings[0]));
            cancelButton = new JButton(SwingLocalizedMessage.getLocalString(strings[14]));
            cancelButton.addActionListener(e -> cancel());
            cancelButton.setIcon(ImageIcons.loadIcon(strings[34], strings[21], 16));
            buttonPanel.add(cancelButton, strings[15]);
            okButton = new JButton(SwingLocalizedMessage.getLocalString(strings[2]));
            okButton.addActionListener(e -> save());
            okButton.setIcon(ImageIcons.loadIcon(strings[34], strings[6], 16));
            buttonPanel.add(okButton, strings[13]);
            AppContext3.getInstance().register(this);
        } catch (Exception x) {
            Log.logger.error(strings[4], x.getMessage());
        }
    }

    private ListSelectionListener createSelectionListener() {
        return e -> {
            if (!e.getValueIsAdjusting()) {
                updateButtons();
            }
        };
    }

    private void scrollAndEditCell(JXTable table, int row, int col) {
        table.scrollRectToVisible(new Rectangle(table.getCellRect(row, col, true)));
        table.changeSelection(row, col, false, false);
        table.editCellAt(row, col);
        Component comp = table.getEditorComponent();
        if (comp instanceof JTextField) {
            comp.requestFocusInWindow();
            JTextField field = (JTextField) comp;
            field.setText(strings[26] + (row + 1));
            field.selectAll();
        }
    }

    protected void updateButtons() {
        int row = tableView.getTable().getSelectedRow();
        Placemark selected = tableView.getActiveModel().getEntryAt(row);
        boolean enableDeleteButton = selected != null && model.isEditable() && selected.isEditable();
        addButton.setEnabled(model.isEditable());
        deleteButton.setEnabled(enableDeleteButton);
    }

    public void cancel() {
        confirmed = false;
        dispose();
    }

    public void save() {
        //update modified table model
        List<Placemark> rows = tableView.getRows();
        int resetIdsUponSaving = Settings.getSaveMode();
        int modelSize = model.getEntryCount();       //nb of initial rows in model
        int tableSize = rows.size();     //nb of rows in edited table.
        int progress = 0;
        int i = 0;
        boolean checkBounds;
        if (resetIdsUponSaving == 0) {
            int counter = Counter2.getCount();
            counter++;
            Counter2.setCount(counter);
            checkBounds = false;
        } else {
            checkBounds = true;
        }
        while (true) {
            if (checkBounds) {
                if (i >= tableSize) {
                    model.setUserDefinedCount(progress);  //count of user-defined entries
                    model.selectRow(tableView.getSelectedRow(), true);  //pass the table selection to the model
                    model.setModified(false);
                    AppContext2.getInstance().refresh();
                    confirmed = true;
                    dispose();
                    return;
                }
                checkBounds = false;
                continue;
            }
            Placemark entry = rows.get(i);
            if (i < modelSize) {
                Placemark old = model.getEntry(i);
                if (old.isEditable()) {  //editables have had other fields updated
                    old.copyFrom(entry);
                    if (resetIdsUponSaving == 0) {
                        //use id from table
                        old.setId(entry.getId());
                    }
                } else {
                    //only the id is taken over from the table
                    old.setId(entry.getId());
                }
                model.setEntry(i, old);   //update modified entry
                if (resetIdsUponSaving == 0) {
                    model.addEntry(entry.copy());
                }
            } else {
                //new row in model
                //add new entry to model
                model.addEntry(entry.copy());
            }
            if (entry.getKind() == EntryType.USER_DEFINED) {
                progress++;
            }
            i++;
            checkBounds = true;
        }
    }

    /*
    implementation of interface PayloadListener
    */
    @Override
    public void onPayload(EventPayload message) {
        tableView.clearModel();
    }

    private void updateCountLabel() {
        countLabel.setText(strings[17] + tableView.getTable().getRowCount());
    }

    @Override
    public boolean accepts(KeyEvent e) {
        return true;
    }

    @Override
    public void dispose() {
        AppContext3.getInstance().unregister(this);
        super.dispose();
    }

    /*
    keyboard actions
    */
    private void onCancelAction(ActionEvent actionEvent) {
        cancel();
    }

    /*
    Constants
    */
    private static final String[] strings;
    // decodes the string table from two length-prefixed, xor-masked parts
    static {
        String[] decoded = new String[35];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u0006';
        int pos = -1;
        int key = 116;
        boolean lastPart = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 36;
                        break;
                    case 1:
                        mask = 90;
                        break;
                    case 2:
                        mask = 54;
                        break;
                    case 3:
                        mask = 18;
                        break;
                    case 4:
                        mask = 11;
                        break;
                    case 5:
                        mask = 85;
                        break;
                    default:
                        mask = 15;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = ""
                    .length();
            chunkLength = '(';
            pos = -1;
            key = 101;
            lastPart = true;
        }
        strings = decoded;
    }
}
