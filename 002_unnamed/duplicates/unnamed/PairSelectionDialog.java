package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;

import javafx.util.Pair;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

import net.miginfocom.swing.MigLayout;

public class PairSelectionDialog extends JDialog implements PayloadListener, KeyFilter {

    private static final long serialVersionUID = 1L;

    private final JPanel contentPanel = new JPanel();
    private JPanel tablePanel;
    private JLabel infoLabel;
    private JLabel statusLabel;

    private Analysis2 source;
    private ResultTableHolder table;
    ActionListener escapeListener = event -> cancel();
    private JButton okButton;
    private JButton cancelButton;
    private JPanel buttonPanel;
    private boolean confirmed;
    private static final String[] STRINGS;

    // Decodes the encoded string table used by this dialog
    static {
        String[] decoded = new String[27];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\r';
        int position = -1;
        int key = 82;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 125;
                        break;
                    case 1:
                        mask = 48;
                        break;
                    case 2:
                        mask = 76;
                        break;
                    case 3:
                        mask = 47;
                        break;
                    case 4:
                        mask = 44;
                        break;
                    case 5:
                        mask = 51;
                        break;
                    default:
                        mask = 103;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\u0005';
            position = -1;
            key = 122;
            secondPart = true;
        }
        STRINGS = decoded;
    }

    public boolean isConfirmed() {
        return this.confirmed;
    }

    public PairSelectionDialog(@NonNull Analysis2 source, @Nullable2 Window owner) {
        super(owner, ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        this.confirmed = false;
        setTitle(LocalizedMessage.getLocalString(STRINGS[3]));
        try {
            this.source = source;

            // Escape to exit
            KeyStroke kEsc = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
            rootPane.registerKeyboardAction(escapeListener, kEsc, JComponent.WHEN_IN_FOCUSED_WINDOW);

            // Size and layout
            setSize(666, 418);
            getContentPane().setLayout(new MigLayout(STRINGS[25], STRINGS[7], STRINGS[13]));
            contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
            getContentPane().add(contentPanel, STRINGS[2]);
            contentPanel.setLayout(new MigLayout(STRINGS[8], STRINGS[12], STRINGS[5]));

            // Help
            infoLabel = new JLabel(LocalizedMessage.getLocalString(STRINGS[16]));
            infoLabel.setFont(new Font(STRINGS[19], Font.BOLD, 12));
            contentPanel.add(infoLabel, STRINGS[9]);

            // Table
            tablePanel = new JPanel();
            tablePanel.setBounds(0, 115, 584, 326);
            contentPanel.add(tablePanel, STRINGS[17]);
            tablePanel.setLayout(new MigLayout(STRINGS[8], STRINGS[13], STRINGS[10]));
            JScrollPane scrollPane = new JScrollPane();
            tablePanel.add(scrollPane, STRINGS[18]);

            table = new ResultTableHolder();
            scrollPane.setViewportView(table.getTable());

            // Status line
            statusLabel = new JLabel(STRINGS[15]);
            contentPanel.add(statusLabel, STRINGS[0]);
            table.getTable().getSelectionModel().addListSelectionListener(selectionListener());
            TableColumnModel columns = table.getTable().getColumnModel();
            columns.getColumn(ColumnId.activeColumn.getIndex()).setPreferredWidth(30);
            columns.getColumn(ColumnId.inDataSysColumn.getIndex()).setPreferredWidth(30);
            columns.getColumn(ColumnId.itemNameColumn.getIndex()).setPreferredWidth(100);
            columns.getColumn(ColumnId.nameColumn.getIndex()).setPreferredWidth(100);
            columns.getColumn(ColumnId.commentColumn.getIndex()).setPreferredWidth(100);
            table.getTable().setAutoCreateRowSorter(true);
            setLocationRelativeTo(owner);

            
            Pair<Item5, Placemark> currentSelection = source.getSelectedPair();
            int currSelectionRow = -1;
            List<Pair<Item5, Placemark>> pairs = source.getPairs();
            if(!CollectionUtil.isEmpty(pairs)) {
                for(int x=0; x < pairs.size(); x++) {
                
                    Pair<Item5, Placemark> pair = pairs.get(x);
                    table.addPair(pair);
                    if(currentSelection != null ) {
                        if(pair.getKey() == currentSelection.getKey() && pair.getValue() == currentSelection.getValue() ) {
                            currSelectionRow = x;
                        }
                    }
                }
            }
            table.setSelectedRow(currSelectionRow);
            

            // Button panel
            buttonPanel = new JPanel();
            contentPanel.add(buttonPanel, STRINGS[1]);
            buttonPanel.setLayout(new MigLayout(STRINGS[8], STRINGS[24], STRINGS[13]));
            cancelButton = new JButton(LocalizedMessage.getLocalString(STRINGS[4]));
            cancelButton.addActionListener(event -> cancel());
            cancelButton.setIcon(ImageIcons.loadIcon(STRINGS[22], STRINGS[6], 16));
            buttonPanel.add(cancelButton, STRINGS[23]);
            okButton = new JButton(LocalizedMessage.getLocalString(STRINGS[14]));
            okButton.addActionListener(event -> confirm());
            okButton.setIcon(ImageIcons.loadIcon(STRINGS[20], STRINGS[11], 16));
            buttonPanel.add(okButton, STRINGS[26]);

            AppContext3.getInstance().register(this);
        } catch (Exception ex) {
            Log.LOGGER.error(STRINGS[21], ex.getMessage());
        }
    }

    private ListSelectionListener selectionListener() {
        return event -> {
            if (!event.getValueIsAdjusting()) {
                updateSelection();
            }
        };
    }

    protected void updateSelection() {
        table.getTable().getSelectedRow();
    }

    public void cancel() {
        this.confirmed = false;
        dispose();
    }

    public void confirm() {
        source.setSelectedPair(table.getCurrentPair());
        AppContext2.getInstance().refresh();
        this.confirmed = true;
        dispose();
    }

    @Override
    public void onPayload(EventPayload payload) {
        table.clearModel();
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

}
