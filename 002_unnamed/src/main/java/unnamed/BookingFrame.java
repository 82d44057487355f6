package unnamed;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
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

public class BookingFrame extends JFrame implements KeyFilter, MouseListener {

    private javax.swing.JPanel contentPanel;
    private javax.swing.JTextField extraField;
    protected JTable table;
    protected Session store = null;
    protected AppContext2 settings = null;
    protected DefaultTableModel tableModel;
    protected MainFrame4 context;
    protected EntryStore2 currentSchedule;
    protected ColumnCell room;
    protected HashMap<String, ColumnCell> roomsById = new HashMap<>();
    protected JComboBox typeCombo;
    protected JTextField titleField;
    protected DateTimeDialog startPicker;
    protected DateTimeDialog endPicker;
    protected JTextField noteField;
    protected JPanel buttonPanel;
    protected JPanel titlePanel;
    protected JPanel detailsPanel;
    protected JPanel tablePanel;
    protected JScrollPane tableScroll;
    protected JPanel formPanel;
    private JScrollPane scrollPane;
    protected JCheckBox recurringBox;
    
    private static String currentUser;
    private static final String[] STRINGS;

    // Decodes the class's string table
    static {
        String[] decoded = new String[73];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        setCurrentUser("");
        char chunkLength = '\u001b';
        int pos = -1;
        outer: while (true) {
            int key = 63;
            pos++;
            String chunk = packed.substring(pos, pos + chunkLength);
            int mode = -1;
            while (true) {
                int currentMode = mode;
                int previousMode = mode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                int remaining = charCount;
                char[] buffer = chars;
                int keyCopy = key;
                int decoding;
                if (charCount <= 1) {
                    decoding = 0;
                } else {
                    decoding = 1;
                }
                while (true) {
                    if (decoding != 0) {
                        int limit = remaining;
                        char[] bufferRef = buffer;
                        int keyRef = keyCopy;
                        remaining = limit;
                        if (limit <= index) {
                            String value = new String(buffer).intern();
                            int end = remaining;
                            switch (currentMode) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((pos += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(pos);
                                        break;
                                    }
                                    STRINGS = decoded;
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((pos += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(pos);
                                        continue outer;
                                    }
                                    packed = "";
                                    packedLength = "".length();
                                    chunkLength = '\u000f';
                                    pos = -1;
                                    break;
                            }
                            key = 65;
                            pos++;
                            chunk = packed.substring(pos, pos + chunkLength);
                            mode = 0;
                            break;
                        }
                        decoding = 0;
                        continue;
                    }
                    int keyValue = keyCopy;
                    char[] target = buffer;
                    int at = index;
                    while (true) {
                        char[] slot = target;
                        int slotIndex = at;
                        int mask = keyValue;
                        char original = target[at];
                        int salt;
                        switch (index % 7) {
                            case 0:
                                salt = 82;
                                break;
                            case 1:
                                salt = 93;
                                break;
                            case 2:
                                salt = 103;
                                break;
                            case 3:
                                salt = 33;
                                break;
                            case 4:
                                salt = 2;
                                break;
                            case 5:
                                salt = 37;
                                break;
                            default:
                                salt = 97;
                                break;
                        }
                        slot[slotIndex] = (char) (original ^ (mask ^ salt));
                        index++;
                        if (keyCopy != 0) {
                            decoding = 1;
                            break;
                        }
                        keyValue = keyCopy;
                        target = buffer;
                        at = keyCopy;
                    }
                }
            }
        }
    }
    
    public static void main(String[] args) {
        EventQueue.invokeLater(new AppLauncher());
    }

    public Session getStore() {
        return store;
    }

    public void setStore(Session store) {
        this.store = store;
    }

    public HashMap<String, ColumnCell> getRoomsById() {
        return roomsById;
    }

    public List<EntryStore2> getRecords() {
        return store.getItems();
    }

    public BookingFrame(String title, MainFrame4 context, ColumnCell room) {
        String user = getCurrentUser();
        this.buttonPanel = new JPanel();
        this.context = context;
        this.store = this.context.getController();
        this.settings = this.store.getContext();
        this.room = room;
        if (this.room != null) {
            this.currentSchedule = (EntryStore2) this.room.getContext();
        }
        setTitle(title);
        setAlwaysOnTop(true);
        setBounds(100, 100, 450, 300);
        this.contentPanel = new javax.swing.JPanel();
        scrollPane = new JScrollPane(contentPanel);
        setContentPane(scrollPane);
        this.contentPanel.setBorder(new EmptyBorder(5,5,5,5));
        contentPanel.setLayout(new MigLayout("", STRINGS[53], STRINGS[62]));
        if (this.currentSchedule != null) {
            this.startPicker = 
            		new DateTimeDialog(
            			2, 
            			this.currentSchedule.getCalendar().getTime(), 
            			false);
            this.endPicker = new DateTimeDialog(
            			2, 
            			this.currentSchedule.getCalendar().getTime(), 
            			false);
        }
        if (this.currentSchedule == null || user == null) {
            startPicker = new DateTimeDialog(2, false);
            endPicker = new DateTimeDialog(2, false);
        }

        formPanel = new JPanel();
        contentPanel.add(formPanel, STRINGS[1]);

        formPanel.setLayout(new MigLayout("", STRINGS[28], STRINGS[35]));
        
        titlePanel = new JPanel();
        titlePanel.setLayout(new MigLayout("", STRINGS[28], STRINGS[20]));
        titlePanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), STRINGS[57], TitledBorder.CENTER, TitledBorder.TOP, null, null));
        formPanel.add(titlePanel, STRINGS[21]);
        
        detailsPanel = new JPanel();
        detailsPanel.setLayout(new MigLayout("", STRINGS[28], STRINGS[20]));
        detailsPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), STRINGS[30], TitledBorder.CENTER, TitledBorder.TOP, null, null));
        formPanel.add(detailsPanel, STRINGS[10]);
        
        tablePanel = new JPanel();
        tablePanel.setLayout(new MigLayout("", STRINGS[28], STRINGS[20]));
        tablePanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), STRINGS[13], TitledBorder.CENTER, TitledBorder.TOP, null, null));
        tableScroll = new JScrollPane();
        tablePanel.add(tableScroll, STRINGS[21]);
        
        formPanel.add(tablePanel, STRINGS[2]);
        
        buttonPanel.setLayout(new MigLayout("", STRINGS[67], STRINGS[36]));
        contentPanel.add(buttonPanel, STRINGS[0]);
        
        
        addWindowFocusListener(new FocusRefresher(this));
        validate();
        repaint(50);
    }

    public void build() {
        buildForm();
        buildButtons();
    }

    protected void buildForm() {
        buildTitleRow();
        buildDetailsRow();
        buildTable();
    }
    
     protected void buildTitleRow() {
        
        JLabel titleLabel = new JLabel(STRINGS[7]);
        titlePanel.add(titleLabel, STRINGS[58]);
        
        titleField = new JTextField();
        titleField.setText((this.room != null) ? this.room.getText() : "");
        titlePanel.add(titleField, STRINGS[46]);
        titleField.setColumns(10);
        
    }

    protected void buildDetailsRow() {

        JLabel titleLabel = new JLabel(STRINGS[11]);
        detailsPanel.add(titleLabel, STRINGS[9]);
        
        noteField = new JTextField();
        noteField.setText("");
        detailsPanel.add(noteField, STRINGS[5]);
        noteField.setColumns(10);
        

        JPanel dateTimePanel = new JPanel();
        dateTimePanel.setLayout(new MigLayout("", STRINGS[28], STRINGS[20]));
        
        JLabel recurringLabel = new JLabel(STRINGS[66]);
        detailsPanel.add(recurringLabel, STRINGS[64]);
        
        recurringBox = new JCheckBox(STRINGS[69], true);
        detailsPanel.add(recurringBox, STRINGS[61]);
        recurringBox.addActionListener(new RecurrenceListener(this, dateTimePanel));
                
        JButton startButton = new JButton(STRINGS[43]);
        startButton.addActionListener((ActionEvent e) -> {
            this.startPicker.setVisible(true);
        });
        dateTimePanel.add(startButton, STRINGS[24]);
        
        JButton endButton = new JButton(STRINGS[25]);
        endButton.addActionListener((ActionEvent e) -> {
            this.endPicker.setVisible(true);
        });
        dateTimePanel.add(endButton, STRINGS[59]);
        
        JButton addButton = new JButton(STRINGS[54]);
        addButton.addActionListener((ActionEvent e) -> {
            String note = this.noteField.getText();
            boolean recurring = this.recurringBox.isSelected();
            Date dtsStart = this.startPicker.getDate();
            Date dtsEnd = this.endPicker.getDate();
            long duration = dtsEnd.getTime() - dtsStart.getTime();
            long entryId = this.room.getReservations().size() + 1;
            Reservation r = new Reservation(
            		entryId + "", 
            		note,
                    this.currentSchedule.getCalendar().getTimeInMillis(), 
                    recurring, 
                    dtsStart.getTime(), 
                    dtsEnd.getTime());
                                            
            this.room.getReservations().add(r);
            this.tableModel.addRow(
                    new Object[]{
                            r.getId(),
                            r.getTitle(), 
                            TimeFormat.format(r.getDuration()), 
                            DateUtil.formatDateWith(new Date(r.getStart()), STRINGS[15]), 
                            DateUtil.formatDateWith(new Date(r.getEnd()), STRINGS[70])});
        });
        detailsPanel.add(addButton, STRINGS[42]);
        
        JSeparator separator = new JSeparator();
        detailsPanel.add(separator, STRINGS[40]);
        
        JSeparator separator2 = new JSeparator();
        detailsPanel.add(separator2, STRINGS[65]);
        
    }

    protected void buildTable() {
        Object[] columnNames = getColumnNames();
        
        tableModel = new BookingTableModel(this, null, columnNames);
        loadRows();
        
        table = new BookingTable(this, tableModel);
        tableScroll.setViewportView(table);
        
        addTableListener();
    }
     
     protected void addTableListener() {
        table.addMouseListener(this);
     }

     // Fills the table with the room's saved reservations
     protected void loadRows() {    
        String user = getCurrentUser();
        if (this.room.getReservations().size() > 0) {
            Iterator iterator = this.room.getReservations().iterator();
            // Without a current user the first row is read before hasNext() is checked
            boolean skipCheck = user == null;
            while (skipCheck || iterator.hasNext()) {
                skipCheck = false;
                Reservation r = (Reservation) iterator.next();
                tableModel.addRow(
                    new Object[]{
                            r.getId(),
                            r.getTitle(), 
                            TimeFormat.format(r.getDuration()), 
                            DateUtil.formatDateWith(new Date(r.getStart()), STRINGS[70]), 
                            DateUtil.formatDateWith(new Date(r.getEnd()), STRINGS[70])});
            }
        }
    }
     
     protected Object[] getColumnNames() {
        return new Object[]{
                        STRINGS[51], 
                        STRINGS[44], 
                        STRINGS[3], 
                        STRINGS[60], 
                        STRINGS[55]};
     }
     
     protected void buildButtons() {
        contentPanel.add(buttonPanel, STRINGS[52]);
        buildActionButtons();
        buildToggleButton();
     }
    
	protected void buildActionButtons() {
        JButton saveButton = new JButton(STRINGS[39]);
        saveButton.addActionListener(e -> {
        	setVisible(false);
        });
        buttonPanel.add(saveButton, STRINGS[23]);
        JButton closeButton = new JButton(STRINGS[47]);
        closeButton.addActionListener(e -> {
        	setVisible(false);
        });
        buttonPanel.add(closeButton, STRINGS[4]);
	}

   private void buildToggleButton() {
        int imgSize = 32;
        String repeatedText = STRINGS[72];
        String singleText = STRINGS[37];
        String noText = null;
        LocalizedMessage helpMessage = new LocalizedMessage(null, buildHelpText());
        JButton toggleBtn = ButtonFactory.createToggleIconButton(
        		null, 
        		repeatedText, 
        		repeatedText, 
        		repeatedText, 
        		repeatedText, 
        		singleText, 
        		noText, 
        		new ViewPanelAPlaceholderAction(this,
        				""), 
        		helpMessage, 
        		imgSize);
        
        toggleBtn.setSelected(false);
        buttonPanel.add(toggleBtn, STRINGS[63]);
    }

    public String buildHelpText() {
        String insert = STRINGS[68];
        String note = STRINGS[31].concat(STRINGS[22]);
        
        if (insert != null) {
            note = note.concat(STRINGS[45]).concat(insert).concat(STRINGS[12]);
        }

        note = note.concat(STRINGS[71]);
        note = note.concat(STRINGS[26]);
        note = note.concat(STRINGS[48]);
        note = note.concat(STRINGS[38]);
        note = note.concat(STRINGS[17]);
        note = note.concat(STRINGS[41]);
        note = note.concat(STRINGS[49]);
        note = note.concat(STRINGS[19]);
        note = note.concat(STRINGS[29]);
        note = note.concat(STRINGS[56]);
        note = note.concat(STRINGS[50]);
        note = note.concat(STRINGS[19]);
        note = note.concat(STRINGS[18]);
        note = note.concat(STRINGS[16]);
        note = note.concat(STRINGS[6]);
        note = note.concat(STRINGS[19]);
        note = note.concat(STRINGS[14]);
        note = note.concat(STRINGS[34]);
        note = note.concat(STRINGS[19]);
        note = note.concat(STRINGS[33]);
        note = note.concat(STRINGS[32]);
        note = note.concat(STRINGS[19]);
        note = note.concat(STRINGS[8]);
        note = note.concat(STRINGS[27]);
        return note;
    }
    
    
    
    @Override
    public boolean accepts(KeyEvent event) {
        switch (event.getKeyCode()) {
        case KeyEvent.VK_CONTROL:
            return true;
        default:
            break;
        }
        return true;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        
    }

    @Override
    public void mouseEntered(MouseEvent event) {}

    @Override
    public void mouseExited(MouseEvent event) {}

    @Override
    public void mousePressed(MouseEvent event) {}

    @Override
    public void mouseReleased(MouseEvent event) {}

    public static void setCurrentUser(String currentUser) {
        BookingFrame.currentUser = currentUser;
    }

    public static String getCurrentUser() {
        return currentUser;
    }
    
}
