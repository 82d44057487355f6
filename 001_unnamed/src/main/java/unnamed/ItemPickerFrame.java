/*
 * A window that links one item to other items of the same bond. It lists the owner's current items
 * in an eight-column table and offers every other item of the bond by name in a combo box. The
 * user can append picks to the table, or press OK to link one pick in both directions. The
 * constructor works in a fixed order: it reads the owner's bond, fills the name map and combo box
 * through buildSelectionPanel, preloads the table from the owner's items, then adds the OK, Cancel
 * and help buttons. All visible text and every MigLayout constraint come from the static labels
 * array, which is filled once when the class loads.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.swing.MigLayout;

/**
 * Registers itself as a mouse listener and key filter, but its callbacks are empty and matchesKey
 * returns false. The working behaviour comes from the separate listeners attached in the
 * constructor.
 */
public
class ItemPickerFrame
    extends JFrame
    implements KeyFilter, MouseListener
{
    private JPanel contentPanel;

    DefaultTableModel tableModel;
    JTable table;

    Project itemStore = null;
    private Item owner = null;
    /**
     * The owner's bond, whose items are the pool offered in the combo box; it must be set before
     * buildSelectionPanel runs.
     */
    Bond workspace = null;
    /**
     * Items shown in the table, in row order: the owner's items first, then each item added with
     * the assign button; duplicates are kept.
     */
    ArrayList<Item> addedItems = new ArrayList();

    public
    ArrayList<Item> getAddedItems()
    {
        return addedItems;
    }

    /**
     * Maps each offered name to its item. When two items share a name, the one later in the bond's
     * list wins, while the combo box still shows both entries.
     */
    private HashMap<String, Item> itemsByName = new HashMap<>();
    private JTextField nameField;
    private JComboBox choiceBox;

    public
    ItemPickerFrame(String name, Project store, Item item)
    {
        itemStore = store;
        owner = item;
        // The cast requires the owner's bond to be a Bond; buildSelectionPanel reads this field.
        workspace = (Bond)owner.getBond();
        setTitle(name);
        setAlwaysOnTop(true);

        setBounds(100, 100, 450, 300);

        setPreferredSize(new Dimension(700, 700));
        contentPanel = new JPanel();
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        setContentPane(contentPanel);
        contentPanel.setLayout(new MigLayout("", labels[15], labels[56]));

        JPanel selectPanel = new JPanel();
        contentPanel.add(selectPanel, labels[65]);
        String columnSpec = labels[10];
        String rowSpec = labels[13];
        selectPanel.setLayout(new MigLayout("", columnSpec, rowSpec));

        addWindowFocusListener(new WindowFocusRegisterListener(this));

        // Creates choiceBox and fills itemsByName, both of which the OK handler below reads.
        buildSelectionPanel(selectPanel);

        JPanel panelObjects = new JPanel();
        JScrollPane scrollPane = new JScrollPane();
        columnSpec = labels[10];
        rowSpec = labels[1];
        panelObjects.setLayout(new MigLayout("", columnSpec, rowSpec));
        panelObjects.setBorder(new TitledBorder(
            new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), labels[39],
            TitledBorder.CENTER, TitledBorder.TOP, null, null));
        panelObjects.add(scrollPane, labels[30]);
        contentPanel.add(panelObjects, labels[16]);

        Object[] colNames = {
            labels[28],
            labels[32],
            labels[36],
            labels[63],
            labels[21],
            labels[24],
            labels[42],
            labels[22]
        };

        tableModel = new ItemPickerTableModel(this, null, colNames);
        // Adds one row per item the owner already holds, in the same column order as colNames, and
        // records each item in addedItems so the list starts in step with the rows. An item
        // without a method gets empty strings for description and speed.
        if (owner.getItems().size() > 0) {

            for(BaseItem it : owner.getItems()) {
                // Assumes every BaseItem the owner holds is an Item.
                Item interloper = (Item)it;


                addedItems.add(interloper);

                Object[] row = {
                    interloper.getId(),
                    interloper.getName(),
                    interloper.getLayer().getLabel(),
                    interloper.getMethod() != null ? interloper.getMethod().getDescription() : "",
                    interloper.getMethod() != null ? interloper.getMethod().getSpeed() : "",
                    interloper.getAnimation(),
                    interloper.getDelay(),
                    interloper.getLightIntensity()
                };

                tableModel.addRow(row);
            }
        }

        table = new ItemTable(this, tableModel);
        scrollPane.setViewportView(table);
        table.addMouseListener(new TableRowDeleteListener(this));

        JPanel buttonPanel = new JPanel();
        contentPanel.add(buttonPanel, labels[14]);

        String okCmd = labels[9];
        JButton okButton = new JButton(okCmd);
        // Links only the item currently selected in the combo box, both ways: the owner gains it
        // through addLink, and the target's linked list gains the owner. Rows added with the
        // assign button are not linked here. With no selection the lookup yields null and the
        // window just hides.
        okButton.addActionListener(
            event -> {
            String selection = (String)choiceBox.getSelectedItem();
            Object target = itemsByName.get(selection);
            if (target != null) {
                owner.addLink((Item)target);
                ((Item)target).getLinkedItems().add(owner);
            }
            this.setVisible(false);
        });

        okCmd = labels[58];
        rowSpec = labels[40];
        buttonPanel.setLayout(new MigLayout("", okCmd, rowSpec));

        int noOffset = 32;
        buttonPanel.add(okButton, labels[23]);

        JButton cancelButton = new JButton(labels[25]);
        // Hides the window without touching links, the table or addedItems.
        cancelButton.addActionListener(
            event -> {
                this.setVisible(false);
            });

        buttonPanel.add(cancelButton, labels[53]);

        String helpText = buildInfoText();
        String cmd = labels[62];
        String title = labels[17];
        // The help text is built once, at construction, and handed to the info button through this
        // action.
        HelpTextAction helpAction = new HelpTextAction(null, helpText);

        JButton infoButton = ButtonFactory.createButton(null, title, title, title, title, cmd, null,
            new ItemPickerNoOpAction(this, ""), helpAction, noOffset);

            infoButton.setSelected(false);
        buttonPanel.add(infoButton, labels[34]);
    }

    /**
     * Joins label segments in a fixed order into one help string, with labels[35] recurring
     * between several groups. The help title is placed between labels[33] and labels[31] only when
     * it is non-null.
     */
    public
    String buildInfoText()
    {
        String helpTitle = labels[11];
        String retStr = labels[5];

        retStr += labels[26];
        if (helpTitle != null) {
            retStr += labels[33] + helpTitle + labels[31];
        }
        retStr += labels[2];
        retStr += labels[0];
        retStr += labels[44];
        retStr += labels[49];
        retStr += labels[27];
        retStr += labels[6];
        retStr += labels[37];
        retStr += labels[35];
        retStr += labels[59];
        retStr += labels[8];
        retStr += labels[60];
        retStr += labels[35];
        retStr += labels[18];
        retStr += labels[61];
        retStr += labels[50];
        retStr += labels[35];
        retStr += labels[64];
        retStr += labels[12];
        retStr += labels[35];
        retStr += labels[46];
        retStr += labels[38];
        retStr += labels[35];
        retStr += labels[51];
        retStr += labels[55];

        return retStr;
    }

    @SuppressWarnings("unchecked")
    private void buildSelectionPanel(JPanel selectPanel)
    {

        // Sized for every bond item except the owner, so it relies on the owner appearing exactly
        // once in the bond's list. For example, a bond of 5 items gives 4 names, filled in list
        // order, with cnt as the next free slot.
        String[] nameList = new String[workspace.getItems().size() - 1];
        int cnt = 0;
        for(BaseItem it: workspace.getItems()) {
            // Compares by identity, so only the owner object itself is skipped, not other items
            // equal to it.
            if ((Item)it == owner) {
                continue;
            }
            nameList[cnt] = ((Item)it).getName();
            itemsByName.put(((Item)it).getName(), (Item)it);
            cnt++;
        }

        JPanel editPanel = new JPanel();
        String rowSpec = labels[10];
        String columnSpec = labels[1];
        editPanel.setLayout(new MigLayout("", rowSpec, columnSpec));
        editPanel.setBorder(new TitledBorder(
            new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), labels[43],
            TitledBorder.CENTER, TitledBorder.TOP, null, null));
        selectPanel.add(editPanel, labels[30]);

        JLabel nameLabel = new JLabel(labels[3]);
        editPanel.add(nameLabel, labels[54]);

        nameField = new JTextField();
        nameField.setText(owner.getName());
        editPanel.add(nameField, labels[47]);
        nameField.setColumns(10);

        JPanel searchPanel = new JPanel();
        rowSpec = labels[10];
        columnSpec = labels[1];
        searchPanel.setLayout(new MigLayout("", rowSpec, columnSpec));
        searchPanel.setBorder(new TitledBorder(
            new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), labels[20],
            TitledBorder.CENTER, TitledBorder.TOP, null, null));
        selectPanel.add(searchPanel, labels[66]);

        JLabel choiceLabel = new JLabel(labels[19]);
        searchPanel.add(choiceLabel, labels[41]);

        // nameList is never null here. An empty array, when the owner is alone in the bond, gives
        // an empty combo box; its selection is then null, so both OK and assign do nothing.
        if (nameList != null && nameList.length > 0) {
            choiceBox = new JComboBox(nameList);
        } else {
            choiceBox = new JComboBox();
        }
        choiceBox.addActionListener(
            e -> {

            });
        searchPanel.add(choiceBox, labels[68]);

        JButton goButton = new JButton(labels[57]);
        goButton.addActionListener(
            event -> {

        });
        searchPanel.add(goButton, labels[67]);
// add
        JButton assignButton = new JButton(labels[45]);
        // Appends the selected item to addedItems and adds a table row with the same eight columns
        // as the preload, without linking it. Choosing the same name twice adds two rows. A null
        // lookup returns early, so the table and the list stay in step.
        assignButton.addActionListener(
            event -> {
                String selection = (String)choiceBox.getSelectedItem();
                Object target = itemsByName.get(selection);
                if (target == null) {
                    return;
                }
                addedItems.add((Item)target);

                Object[] row = {
                    ((Item)target).getId(),
                    ((Item)target).getName(),
                    ((Item)target).getLayer().getLabel(),
                    ((Item)target).getMethod() != null ? ((Item)target).getMethod().getDescription() : "",
                    ((Item)target).getMethod() != null ? ((Item)target).getMethod().getSpeed() : "",
                    ((Item)target).getAnimation(),
                    ((Item)target).getDelay()
                    , ((Item)target).getLightIntensity()
                };

                tableModel.addRow(row);
            }
            );
        searchPanel.add(assignButton, labels[48]);

        JSeparator upperSeparator = new JSeparator();
        searchPanel.add(upperSeparator, labels[4]);

        JSeparator separator = new JSeparator();
        searchPanel.add(separator, labels[29]);
    }

    /**
     * Empty; the table's mouse handling comes from TableRowDeleteListener instead.
     */
    @Override
    public
    void mouseClicked(MouseEvent e)
    {}

    @Override
    public
    void mouseEntered(MouseEvent e)
    {}

    @Override
    public
    void mouseExited(MouseEvent e)
    {}

    @Override
    public
    void mousePressed(MouseEvent e)
    {}

    @Override
    public
    void mouseReleased(MouseEvent e)
    {}

    /**
     * Returns false for every key event.
     */
    @Override
    public
    boolean matchesKey(KeyEvent keyEvent)
    {
        return false;
    }

    private static final String[] labels;

    // Labels are stored encoded in two packed blocks of length-prefixed segments;
    // each segment is xor-ed with its block's seed and a rotating key.
    static {
        // Holds 69 labels, matching the indexes 0 to 68 used above.
        String[] decoded = new String[69];
        int count = 0;
        String[] packedBlocks = {"", ""};
        char[] firstLengths = {'\'', '\u0014'};
        int[] seeds = {22, 113};
        for (int block = 0; block < packedBlocks.length; block++) {
            String packed = packedBlocks[block];
            int packedLength = packed.length();
            // Each block's first segment length comes from firstLengths; every later length is the
            // char that follows the previous segment.
            int segmentLength = firstLengths[block];
            int index = -1;
            while (true) {
                // index starts at -1 and is advanced before each slice. The first slice therefore
                // begins at 0, and each later slice begins one char after its length char.
                index++;
                char[] chars = packed.substring(index, index + segmentLength).toCharArray();
                int pos = 0;
                do {
                    int key;
                    switch (pos % 7) {
                        case 0:
                            key = 12;
                            break;
                        case 1:
                            key = 78;
                            break;
                        case 2:
                            key = 36;
                            break;
                        case 3:
                            key = 116;
                            break;
                        case 4:
                            key = 82;
                            break;
                        case 5:
                            key = 3;
                            break;
                        default:
                            key = 12;
                            break;
                    }
                    // The key pattern repeats every 7 chars of a segment and restarts at 0 for
                    // each new segment.
                    chars[pos] = (char) (chars[pos] ^ (seeds[block] ^ key));
                    pos++;
                } while (pos < chars.length);
                // Interned so that equal labels share one instance. count runs across both blocks,
                // so the second block's labels continue after the first block's.
                decoded[count++] = new String(chars).intern();
                index += segmentLength;
                // A block ends when the position of the next length char reaches or passes the end
                // of the packed string.
                if (index >= packedLength) {
                    break;
                }
                segmentLength = packed.charAt(index);
            }
        }
        // Assigned once, after both blocks are decoded, which sets the final field.
        labels = decoded;
    }

}
