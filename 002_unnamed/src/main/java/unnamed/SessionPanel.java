package unnamed;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class SessionPanel extends BookingFrame implements KeyFilter, MouseListener {
    HashMap<String, ColumnCell> itemsByName = new HashMap<>();
    private HashMap<String, ItemShape> otherItemsByName = new HashMap<>();
    DeltaPanel primaryHandler = null;
    DeltaPanel secondaryHandler = null;
    private List<Item3> children;
    JComboBox profileCombo;
    JComboBox itemCombo = null;
    private JTextField filterField;
    private JComboBox sortCombo;
    private JComboBox groupCombo;
    JTextField valueField;
    private String[] itemNames;
    JComboBox firstCategoryCombo;
    JComboBox secondCategoryCombo;
    HashMap<String, Placemark> firstCategoryItems = new HashMap<>();
    HashMap<String, Placemark> secondCategoryItems = new HashMap<>();
    JComboBox optionCombo;
    JComboBox modeCombo;
    FieldGroup primaryEditor;
    FieldGroup secondaryEditor;
    FieldGroup tertiaryEditor;
    FieldGroup quaternaryEditor;
    FieldGroup quinaryEditor;
    FieldGroup senaryEditor;
    JButton clearButton = null;
    JComboBox modeSelectCombo = null;
    DeltaPanel leftHandler = null;
    DeltaPanel rightHandler = null;
    private BookingFrame parentPanel = null;
    JTextField searchField = null;
    JCheckBox includeCheck;
    JButton conditionalButton;
    JButton refreshButton;
    JLabel statusLabel;
    JLabel hintLabel;
    JCheckBox enabledCheck;
    JRadioButton modeRadioTwo = null;
    JPanel mainPanel;
    private JCheckBox toggleCheck;
    JPanel optionsPanel;
    BookingFrame nestedPanel;
    JCheckBox defaultCheck;

    public static void main(String[] args) {
        EventQueue.invokeLater(new NoOpTask());
    }

    @Override
    public HashMap<String, ColumnCell> getRoomsById() {
        return this.itemsByName;
    }

    public HashMap<String, ItemShape> getOtherItemsByName() {
        return this.otherItemsByName;
    }

    @Override
    public List<EntryStore2> getRecords() {
        return this.store.getEntries();
    }

    public SessionPanel(String title, MainFrame4 mn, ColumnCell cell) {
        super(title, mn, cell);
        this.titlePanel.setBorder(new TitledBorder(
                new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null),
                SessionPanel.decodedStrings[42], TitledBorder.CENTER, TitledBorder.TOP, null, null));
        this.detailsPanel.setBorder(new TitledBorder(
                new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null),
                SessionPanel.decodedStrings[69], TitledBorder.CENTER, TitledBorder.TOP, null, null));
        build();
    }

    private void setAllEnabled() {
        addPanel(true, true, true, true, true, true);
    }

    final void addPanel(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6) {
        String[] strings = SessionPanel.decodedStrings;
        BookingFrame panel = new SwitchesFrame(this, strings[60], context, room, flag1, flag2, flag3, flag4, flag5, flag6);
        panel.detailsPanel.setBorder(new TitledBorder(
                new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null),
                strings[46], TitledBorder.CENTER, TitledBorder.TOP, null, null));
        panel.formPanel.remove(panel.tablePanel);
        panel.build();
        panel.setVisible(true);
    }

    @Override
    protected void buildDetailsRow() {
        this.mainPanel = new JPanel();
        JPanel mainPanel = this.mainPanel;
        String[] strings = SessionPanel.decodedStrings;
        mainPanel.setLayout(new MigLayout("", strings[1], strings[56]));
        detailsPanel.add(mainPanel, strings[32]);
        this.toggleCheck = new JCheckBox(strings[19]);
        detailsPanel.add(toggleCheck, strings[13]);
        this.optionsPanel = new ActionPanel2(this);
        this.toggleCheck.addActionListener(new ToggleCheckListener(this));
        this.optionsPanel.setLayout(new MigLayout("", strings[1], strings[56]));
        populateCombos();
        buildOptionalControls(true);
        addActionButton();
    }

    private void addActionButton() {
        String[] strings = SessionPanel.decodedStrings;
        JButton button = new JButton(strings[62]);
        button.addActionListener(new DetailsButtonListener(this));
        detailsPanel.add(button, strings[33]);
    }

    private void populateCombos() {
        String s = getCurrentUser();
        this.children = null;
        if (this.store != null) {
            this.children = this.store.getItems();
        }
        this.itemNames = null;
        if (this.currentSchedule.getCells().size() > 0) {
            this.itemNames = new String[this.currentSchedule.getCells().size() - 1];
        }
        int index = 0;
        Iterator iterator = this.currentSchedule.getCells().iterator();
        // without a current user the first element is read before hasNext() is checked
        boolean skipCheck = s == null;
        while (skipCheck || iterator.hasNext()) {
            skipCheck = false;
            ColumnCell item = (ColumnCell) iterator.next();
            if (item != this.room) {
                item.getItem();
                this.itemNames[index] = item.getName();
                this.itemsByName.put(item.getName(), item);
                ++index;
            }
        }
        if (this.itemNames == null || this.itemNames.length <= 0 || s == null) {
            this.itemCombo = new JComboBox();
        } else {
            this.itemCombo = new JComboBox<>(this.itemNames);
        }
        String[] strings = SessionPanel.decodedStrings;
        JLabel label = new JLabel(strings[49]);
        this.mainPanel.add(label, strings[40]);
        this.valueField = new JTextField();
        this.valueField.setText("");
        this.valueField.setColumns(10);
        this.mainPanel.add(this.valueField, strings[5]);
        JLabel label1 = new JLabel(strings[50]);
        this.mainPanel.add(label1, strings[54]);
        if (this.itemNames == null || this.itemNames.length <= 0 || s == null) {
            this.profileCombo = new JComboBox();
        } else {
            this.profileCombo = new JComboBox<>(this.itemNames);
        }
        this.profileCombo.addActionListener(new ProfileComboListener(this));
        JPanel mainPanel = this.mainPanel;
        JComboBox box = this.profileCombo;
        String[] strings1 = SessionPanel.decodedStrings;
        mainPanel.add(box, strings1[66]);
        JPanel panel = new JPanel();
        panel.setLayout(new MigLayout("", strings1[14], strings1[9]));
        JLabel label2 = new JLabel(strings1[20]);
        this.mainPanel.add(label2, strings1[35]);
        this.defaultCheck = new JCheckBox(strings1[12], true);
        this.mainPanel.add(this.defaultCheck, strings1[21]);
        this.defaultCheck.addActionListener(new DefaultCheckListener(this, panel));
        JButton button = new JButton(strings1[71]);
        button.addActionListener(new PanelFirstButtonListener(this));
        panel.add(button, strings1[68]);
        JButton button1 = new JButton(strings1[53]);
        button1.addActionListener(new PanelSecondButtonListener(this));
        panel.add(button1, strings1[57]);
    }

    private void buildOptionalControls(boolean enabled) {
        Consumer consumer = (Consumer<ActiveTarget>) target -> {
            String currentUser = getCurrentUser();
            ActiveTarget target2 = target;
			if (target2 instanceof Item5 item5) {
                store.getDispatcher().dispatch(item5, this);
                if (currentUser != null) {
                    return;
                }
            }
            ActiveTarget target4 = target;
            if (target4 instanceof Analysis2 analysis) {
                store.getDispatcher().dispatch(analysis, this);
            }
        };
        String currentUser = getCurrentUser();
        this.enabledCheck = new JCheckBox(SessionPanel.decodedStrings[22]);
        if (FeatureFlags.isMy4dExtended()) {
            JLabel label = new JLabel(SessionPanel.decodedStrings[52]);
            label.setEnabled(enabled);
            this.optionsPanel.add(label, SessionPanel.decodedStrings[55]);
            JButton button = new JButton(SessionPanel.decodedStrings[10]);
            button.addActionListener(event -> setAllEnabled());
            button.setEnabled(enabled);
            this.optionsPanel.add(button, SessionPanel.decodedStrings[68]);
            JRadioButton button1 = new JRadioButton(SessionPanel.decodedStrings[28]);
            button1.setMnemonic(KeyEvent.VK_B);
            button1.setActionCommand(SessionPanel.decodedStrings[23]);
            button1.setSelected(true);
            button1.addActionListener(new EnableOnSelectListener(this));
            button1.setEnabled(enabled);
            this.optionsPanel.add(button1, SessionPanel.decodedStrings[44]);
            this.modeRadioTwo = new JRadioButton(decodedStrings[65]);
            this.modeRadioTwo.setMnemonic(KeyEvent.VK_C);
            this.modeRadioTwo.setActionCommand(decodedStrings[8]);
            this.modeRadioTwo.addActionListener(new DisableOnSelectListener(this));
            this.modeRadioTwo.setEnabled(enabled);
            this.optionsPanel.add(this.modeRadioTwo, decodedStrings[0]);
            ButtonGroup group = new ButtonGroup();
            group.add(button1);
            group.add(this.modeRadioTwo);
            String[] modeItems = new String[]{SessionPanel.decodedStrings[29]};
            if (modeItems == null || modeItems.length <= 0 || currentUser == null) {
                this.modeSelectCombo = new JComboBox();
            } else {
                this.modeSelectCombo = new JComboBox<>(modeItems);
            }
            this.modeSelectCombo.setEnabled(false);
            this.modeSelectCombo.addActionListener(new NoOpListener(this));
            JPanel optionsPanel = this.optionsPanel;
            JComboBox box = this.modeSelectCombo;
            String[] strings1 = SessionPanel.decodedStrings;
            optionsPanel.add(box, strings1[34]);
            this.nestedPanel = new SelectionFrame(this, strings1[18], this.context, this.room, consumer);
            this.nestedPanel.detailsPanel.setBorder(new TitledBorder(
                    new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null),
                    strings1[37], TitledBorder.CENTER, TitledBorder.TOP, null, null));
            this.nestedPanel.formPanel.remove(this.nestedPanel.tablePanel);
            this.nestedPanel.build();
            this.nestedPanel.setVisible(false);
            this.clearButton = new JButton(strings1[26]);
            this.clearButton.setEnabled(false);
            this.clearButton.addActionListener(new ShowDialogListener(this));
            this.optionsPanel.add(this.clearButton, strings1[24]);
            this.enabledCheck = new JCheckBox(decodedStrings[17]);
            this.enabledCheck.addActionListener(new ToggleControlsListener(this));
            this.enabledCheck.setEnabled(enabled);
            this.optionsPanel.add(this.enabledCheck, decodedStrings[2]);
            this.statusLabel = new JLabel(decodedStrings[45]);
            this.statusLabel.setVisible(false);
            this.statusLabel.setEnabled(false);
            this.statusLabel.setEnabled(enabled);
            this.optionsPanel.add(this.statusLabel, decodedStrings[4]);
            Item3 roomItem = this.room.getItem();
            List firstList = roomItem != null ? roomItem.getPlacemarks() : null;
            String[] roomNames = null;
            if (firstList != null) {
                roomNames = new String[firstList.size()];
                int i = 0;
                // without a current user the first element is read before the bound is checked
                boolean skipCheck = currentUser == null;
                while (skipCheck || i < firstList.size()) {
                    skipCheck = false;
                    Placemark placemark = (Placemark) firstList.get(i);
                    roomNames[i] = placemark.getName();
                    this.firstCategoryItems.put(placemark.getName(), placemark);
                    ++i;
                }
            }
            if (roomNames == null || roomNames.length <= 0 || currentUser == null) {
                this.firstCategoryCombo = new JComboBox();
            } else {
                this.firstCategoryCombo = new JComboBox<>(roomNames);
            }
            this.firstCategoryCombo.setVisible(false);
            this.firstCategoryCombo.setEnabled(false);
            this.firstCategoryCombo.setEnabled(enabled);
            JPanel optionsPanel1 = this.optionsPanel;
            JComboBox box1 = this.firstCategoryCombo;
            String[] strings2 = SessionPanel.decodedStrings;
            optionsPanel1.add(box1, strings2[43]);
            Item3 roomItemCopy = roomItem;
            if (roomItemCopy instanceof ActiveTarget activeTarget) {
                this.conditionalButton = new JButton(strings2[64]);
                this.conditionalButton.addActionListener(new SelectionConsumerListener(this, consumer, activeTarget));
                this.conditionalButton.setVisible(false);
                this.conditionalButton.setEnabled(false);
                this.conditionalButton.setEnabled(enabled);
                this.optionsPanel.add(this.conditionalButton, strings2[11]);
            }
            this.hintLabel = new JLabel(SessionPanel.decodedStrings[41]);
            this.hintLabel.setVisible(false);
            this.hintLabel.setEnabled(false);
            this.hintLabel.setEnabled(enabled);
            this.optionsPanel.add(this.hintLabel, SessionPanel.decodedStrings[3]);
            String selectedItem = (String) this.profileCombo.getSelectedItem();
            ColumnCell item = this.itemsByName.get(selectedItem);
            Item3 selectedRoomItem = item != null ? item.getItem() : null;
            List secondList = selectedRoomItem != null ? selectedRoomItem.getPlacemarks() : null;
            String[] secondNames = null;
            if (secondList != null) {
                secondNames = new String[secondList.size()];
                int index = 0;
                boolean skipCheck = currentUser == null;
                while (skipCheck || index < secondList.size()) {
                    skipCheck = false;
                    Placemark placemark = (Placemark) secondList.get(index);
                    secondNames[index] = placemark.getName();
                    this.secondCategoryItems.put(placemark.getName(), placemark);
                    ++index;
                }
            }
            if (secondNames == null || secondNames.length <= 0 || currentUser == null) {
                this.secondCategoryCombo = new JComboBox();
            } else {
                this.secondCategoryCombo = new JComboBox<>(secondNames);
            }
            this.secondCategoryCombo.setVisible(false);
            this.secondCategoryCombo.setEnabled(false);
            this.secondCategoryCombo.setEnabled(enabled);
            JPanel optionsPanel2 = this.optionsPanel;
            JComboBox box2 = this.secondCategoryCombo;
            String[] strings4 = SessionPanel.decodedStrings;
            optionsPanel2.add(box2, strings4[39]);
            this.refreshButton = new JButton(strings4[27]);
            this.refreshButton.setVisible(false);
            this.refreshButton.setEnabled(false);
            this.refreshButton.addActionListener(new ComboSelectionListener2(this, consumer));
            this.refreshButton.setEnabled(enabled);
            this.optionsPanel.add(this.refreshButton, strings4[31]);
        }
    }

    @Override
    protected Object[] getColumnNames() {
        return new Object[]{SessionPanel.decodedStrings[63], SessionPanel.decodedStrings[72], SessionPanel.decodedStrings[30], SessionPanel.decodedStrings[58], SessionPanel.decodedStrings[47], SessionPanel.decodedStrings[7], SessionPanel.decodedStrings[70], SessionPanel.decodedStrings[48], SessionPanel.decodedStrings[36]};
    }

    @Override
    protected void loadRows() {
        String currentUser = getCurrentUser();
        if (this.room.getRoutes().size() > 0) {
            Iterator iterator = this.room.getRoutes().iterator();
            // without a current user the first element is read before hasNext() is checked
            boolean skipCheck = currentUser == null;
            while (skipCheck || iterator.hasNext()) {
                skipCheck = false;
                RoomRoute route = (RoomRoute) iterator.next();
                Object[] row = new Object[9];
                row[0] = route.getId();
                row[1] = route.getLabel();
                row[2] = route.getTarget() != null ? route.getTarget().getName() : "";
                row[3] = SessionPanel.decodedStrings[38];
                row[4] = SessionPanel.decodedStrings[16];
                row[5] = SessionPanel.decodedStrings[16];
                row[6] = DurationFormatter.format(route.getDuration());
                row[7] = DateUtil.formatDateWith(new Date(route.getStartTime()), SessionPanel.decodedStrings[73]);
                row[8] = DateUtil.formatDateWith(new Date(route.getEndTime()), SessionPanel.decodedStrings[6]);
                this.tableModel.addRow(row);
            }
        }
    }

    /** The route of the row selected in the table; null when none is selected. */
    RoomRoute selectedRoute() {
        int row = table != null ? table.getSelectedRow() : -1;
        if (row < 0 || room == null) {
            return null;
        }
        return room.findRoute((String) tableModel.getValueAt(table.convertRowIndexToModel(row), 0));
    }

    @Override
    protected void addTableListener() {
        this.table.addMouseListener(new RouteTableListener(this));
    }

    @Override
    protected void buildActionButtons() {
        String[] strings = SessionPanel.decodedStrings;
        JButton button = new JButton(strings[61]);
        button.addActionListener(new PrimaryButtonListener(this));
        this.buttonPanel.setLayout(new MigLayout("", strings[67], strings[51]));
        this.buttonPanel.add(button, strings[59]);
        JButton button1 = new JButton(strings[25]);
        button1.addActionListener(new SecondaryButtonListener(this));
        this.buttonPanel.add(button1, strings[15]);
    }

    private static final String[] decodedStrings;

    // Decodes the string table used for labels, layout constraints and date formats.
    static {
        String[] decoded = new String[74];
        int index = 0;
        String source = "";
        int sourceLength = "".length();
        char chunk = '\u000e';
        int pos = -1;
        l1: while (true) {
            int seed = 81;
            pos = pos + 1;
            String piece = source.substring(pos, pos + chunk);
            int state = -1;
            while (true) {
            	int mode = state;
            	int state2 = state;
            	char[] chars = piece.toCharArray();
            	int pieceLength = chars.length;
            	int k = 0;
            	int limit = pieceLength;
            	char[] chars1 = chars;
            	int seedCopy = seed;
            	int loopFlag;
                if (pieceLength <= 1) {
                    loopFlag = 0;
                } else {
                    loopFlag = 1;
                }
                while (true) {
                    if (loopFlag != 0) {
                        int limit2 = limit;
                        char[] chars2 = chars1;
                        int k2 = seedCopy;
                        limit = limit2;
                        if (limit2 <= k) {
                            String decodedPiece = new String(chars1).intern();
                            int limit3 = limit;
                            switch (mode) {
                                case 0: {
                                    decoded[index] = decodedPiece;
                                    index = index + 1;
                                    if ((pos += chunk) < sourceLength) {
                                        chunk = source.charAt(pos);
                                        break;
                                    }
                                    decodedStrings = decoded;
                                    break l1;
                                }
                                default: {
                                    decoded[index] = decodedPiece;
                                    index = index + 1;
                                    if ((pos += chunk) < sourceLength) {
                                        chunk = source.charAt(pos);
                                        continue l1;
                                    }
                                    source = "";
                                    sourceLength = "".length();
                                    chunk = '\u0003';
                                    pos = -1;
                                }
                            }
                            seed = 127;
                            pos = pos + 1;
                            piece = source.substring(pos, pos + chunk);
                            state = 0;
                            break;
                        }
                        loopFlag = 0;
                        continue;
                    }
                    int xorSeed = seedCopy;
                    char[] chars2 = chars1;
                    int k2 = k;
                    while (true) {
                    	char[] chars3 = chars2;
                    	int k3 = k2;
                    	int xorSeedNow = xorSeed;
                    	char ch = chars2[k2];
                    	int keyByte;
                        switch (k % 7) {
                            case 0: {
                                keyByte = 91;
                                break;
                            }
                            case 1: {
                                keyByte = 9;
                                break;
                            }
                            case 2: {
                                keyByte = 81;
                                break;
                            }
                            case 3: {
                                keyByte = 114;
                                break;
                            }
                            case 4: {
                                keyByte = 28;
                                break;
                            }
                            case 5: {
                                keyByte = 73;
                                break;
                            }
                            default: {
                                keyByte = 60;
                            }
                        }
                        char xorResult = (char)(ch ^ (xorSeedNow ^ keyByte));
                        chars3[k3] = xorResult;
                        ++k;
                        if (seedCopy != 0) {
                            loopFlag = 1;
                            break;
                        }
                        xorSeed = seedCopy;
                        chars2 = chars1;
                        k2 = seedCopy;
                    }
                }
            }
        }
    }
}
