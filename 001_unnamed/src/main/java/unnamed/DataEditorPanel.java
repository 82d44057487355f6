package unnamed;

import java.awt.Color;
import java.awt.EventQueue;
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

/**
 * Editor frame that lists the bookings of an item and offers controls for picking
 * another item and, when the extended feature is enabled, further options.
 */
public class DataEditorPanel extends ReservationFrame implements KeyFilter, MouseListener {

   HashMap<String, Item> itemsByName = new HashMap();
   private HashMap<String, ColumnView> viewsByName = new HashMap();
   TransformEditor primaryRef = null;
   TransformEditor secondaryRef = null;
   private List<Component2> childNodes;

   JComboBox nameCombo;
   JComboBox optionCombo = null;

   private JTextField filterField;
   private JComboBox leftCombo;
   private JComboBox rightCombo;
   JTextField valueField;
   private String[] itemNames;
   JComboBox primaryCombo;
   JComboBox secondaryCombo;
   HashMap<String, Landmark> primaryEntries = new HashMap();
   HashMap<String, Landmark> secondaryEntries = new HashMap();
   JComboBox typeCombo2;
   JComboBox modeCombo;
   Renderer rendererA;
   Renderer rendererB;
   Renderer rendererC;
   Renderer rendererD;
   Renderer rendererE;
   Renderer rendererF;
   JButton clearButton = null;
   JComboBox flagCombo = null;
   TransformEditor leftPeer = null;
   TransformEditor rightPeer = null;
   private ReservationFrame parentPanel = null;
   JTextField searchField = null;
   JCheckBox enabledCheck;
   JButton detailsButton;
   JButton removeButton;
   JLabel statusLabel;
   JLabel warningLabel;
   JCheckBox optionCheck;
   JRadioButton altRadio = null;
   JPanel topPanel;
   private JCheckBox toggleCheck;
   JPanel bottomPanel;
   ReservationFrame subPanel;
   JCheckBox autoCheck;

   public static void main(String[] args) {
      EventQueue.invokeLater(new EmptyRunnable());
   }

   @Override
   public HashMap<String, Item> getCustomers() {
      return itemsByName;
   }

   public HashMap<String, ColumnView> getViewMap() {
      return viewsByName;
   }

   @Override
   public List<Bond> getRooms() {
      return property.getBonds();
   }

   public DataEditorPanel(String title, MainFrame frame, Item item) {
      super(title, frame, item);
      nameSection.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), labels[68],
         TitledBorder.CENTER, TitledBorder.TOP, null, null));
      dateSection.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null),
         labels[43], TitledBorder.CENTER, TitledBorder.TOP, null, null));
      buildUi();
   }

   private void addFilterRow() {
      addSection(true, true, true, true, true, true);
   }

   final void addSection(boolean flag, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5) {
      ReservationFrame sub = new SubDialog(this, labels[23], context, customer, flag, flag1, flag2, flag3, flag4, flag5);
      sub.dateSection.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null),
         labels[35], TitledBorder.CENTER, TitledBorder.TOP, null, null));
      sub.formPanel.remove(sub.tableSection);
      sub.buildUi();
      sub.setVisible(true);
   }

   @Override
   protected void buildDateSection() {
      topPanel = new JPanel();
      topPanel.setLayout(new MigLayout("", labels[44], labels[56]));
      dateSection.add(topPanel, labels[6]);
      toggleCheck = new JCheckBox(labels[57]);
      dateSection.add(toggleCheck, labels[54]);
      bottomPanel = new ActionPanel2(this);
      toggleCheck.addActionListener(new ToggleCheckBoxListener(this));
      bottomPanel.setLayout(new MigLayout("", labels[67], labels[61]));
      populateItems();
      buildActions(true);
      addRefreshButton();
   }

   private void addRefreshButton() {
      JButton refresh = new JButton(labels[22]);
      refresh.addActionListener(new AddEntryListener(this));
      dateSection.add(refresh, labels[36]);
   }

   private void populateItems() {
      childNodes = null;
      if (property != null)
         childNodes = property.getChildNodes();
      itemNames = null;
      // the edited item itself is left out of the list
      if (room.getItems().size() > 0)
         itemNames = new String[room.getItems().size() - 1];
      int idx = 0;
      for (Iterator it = room.getItems().iterator(); it.hasNext(); ) {
         Item item = (Item) (BaseItem) it.next();
         if (item == customer)
            continue;
         item.getComponent();
         itemNames[idx] = item.getName();
         itemsByName.put(item.getName(), item);
         idx++;
      }
      if (itemNames != null && itemNames.length > 0)
         optionCombo = new JComboBox(itemNames);
      else
         optionCombo = new JComboBox();
      JLabel lblFilter = new JLabel(labels[2]);
      topPanel.add(lblFilter, labels[18]);
      valueField = new JTextField();
      valueField.setText("");
      valueField.setColumns(10);
      topPanel.add(valueField, labels[40]);
      JLabel lblBaseitem = new JLabel(labels[14]);
      topPanel.add(lblBaseitem, labels[17]);
      if (itemNames != null && itemNames.length > 0)
         nameCombo = new JComboBox(itemNames);
      else
         nameCombo = new JComboBox();
      nameCombo.addActionListener(new NameChangeListener(this));
      topPanel.add(nameCombo, labels[55]);
      JPanel filler = new JPanel();
      filler.setLayout(new MigLayout("", labels[67], labels[61]));
      JLabel lblSort = new JLabel(labels[42]);
      topPanel.add(lblSort, labels[5]);
      autoCheck = new JCheckBox(labels[3], true);
      topPanel.add(autoCheck, labels[30]);
      autoCheck.addActionListener(new AutoToggleListener(this, filler));
      JButton btnReset = new JButton(labels[48]);
      btnReset.addActionListener(new ResetListener(this));
      filler.add(btnReset, labels[20]);
      JButton btnApply = new JButton(labels[10]);
      btnApply.addActionListener(new ApplyListener(this));
      filler.add(btnApply, labels[12]);
   }

   private void buildActions(boolean flag1) {
      Consumer<ActiveModel> modelCallback = model -> {
         if (model instanceof GroupModel) {
            property.getModelEditor().editGroupModel((GroupModel) model, this);
         } else if (model instanceof LinkedModel) {
            property.getModelEditor().editLinkedModel((LinkedModel) model, this);
         }
      };
      optionCheck = new JCheckBox(labels[4]);
      if (FeatureFlags2.MY4D_EXTENDED.isEnabled()) {
         JLabel lblRemoveFromGroup = new JLabel(labels[51]);
         lblRemoveFromGroup.setEnabled(flag1);
         bottomPanel.add(lblRemoveFromGroup, labels[15]);
         JButton btnRemove = new JButton(labels[47]);
         btnRemove.addActionListener(event -> addFilterRow());
         btnRemove.setEnabled(flag1);
         bottomPanel.add(btnRemove, labels[20]);
         JRadioButton radioRemove = new JRadioButton(labels[32]);
         radioRemove.setMnemonic('B');
         radioRemove.setActionCommand(labels[46]);
         radioRemove.setSelected(true);
         radioRemove.addActionListener(new RadioEnableListener(this));
         radioRemove.setEnabled(flag1);
         bottomPanel.add(radioRemove, labels[21]);
         altRadio = new JRadioButton(labels[11]);
         altRadio.setMnemonic('C');
         altRadio.setActionCommand(labels[0]);
         altRadio.addActionListener(new RadioDisableListener(this));
         altRadio.setEnabled(flag1);
         bottomPanel.add(altRadio, labels[41]);
         ButtonGroup bg = new ButtonGroup();
         bg.add(radioRemove);
         bg.add(altRadio);
         String[] sizes = {labels[73]};
         if (sizes != null && sizes.length > 0)
            flagCombo = new JComboBox(sizes);
         else
            flagCombo = new JComboBox();
         flagCombo.setEnabled(false);
         flagCombo.addActionListener(new NoOpActionListener(this));
         bottomPanel.add(flagCombo, labels[71]);
         subPanel = new ModelActionsFrame(this, labels[49], context, customer, modelCallback);
         subPanel.dateSection.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null),
            labels[70], TitledBorder.CENTER, TitledBorder.TOP, null, null));
         subPanel.formPanel.remove(subPanel.tableSection);
         subPanel.buildUi();
         subPanel.setVisible(false);
         clearButton = new JButton(labels[13]);
         clearButton.setEnabled(false);
         clearButton.addActionListener(new ShowWindowListener(this));
         bottomPanel.add(clearButton, labels[25]);
         optionCheck = new JCheckBox(labels[28]);
         optionCheck.addActionListener(new CheckboxGroupToggleListener(this));
         optionCheck.setEnabled(flag1);
         bottomPanel.add(optionCheck, labels[64]);
         statusLabel = new JLabel(labels[52]);
         statusLabel.setVisible(false);
         statusLabel.setEnabled(false);
         statusLabel.setEnabled(flag1);
         bottomPanel.add(statusLabel, labels[34]);
         Component2 fn = customer.getComponent();
         List peerList = fn != null ? (List) fn.getLandmarks() : null;
         String peerNames[] = null;
         if (peerList != null) {
            peerNames = new String[peerList.size()];
            int idx = 0;
            while (true) {
               if (idx >= peerList.size())
                  break;
               Landmark e = (Landmark) peerList.get(idx);
               peerNames[idx] = e.getName();
               primaryEntries.put(e.getName(), e);
               idx++;
            }
         }
         if (peerNames != null && peerNames.length > 0)
            primaryCombo = new JComboBox(peerNames);
         else
            primaryCombo = new JComboBox();
         primaryCombo.setVisible(false);
         primaryCombo.setEnabled(false);
         primaryCombo.setEnabled(flag1);
         bottomPanel.add(primaryCombo, labels[60]);
         if (fn instanceof ActiveModel) {
            ActiveModel model = (ActiveModel) fn;
            detailsButton = new JButton(labels[39]);
            detailsButton.addActionListener(new ConsumerDispatchListener(this, modelCallback, model));
            detailsButton.setVisible(false);
            detailsButton.setEnabled(false);
            detailsButton.setEnabled(flag1);
            bottomPanel.add(detailsButton, labels[16]);
         }
         warningLabel = new JLabel(labels[19]);
         warningLabel.setVisible(false);
         warningLabel.setEnabled(false);
         warningLabel.setEnabled(flag1);
         bottomPanel.add(warningLabel, labels[33]);
         String custName = (String) nameCombo.getSelectedItem();
         Item rent = itemsByName.get(custName);
         Component2 fn2 = rent != null ? rent.getComponent() : null;
         List peerList2 = fn2 != null ? (List) fn2.getLandmarks() : null;
         String peerNames2[] = null;
         if (peerList2 != null) {
            peerNames2 = new String[peerList2.size()];
            int idx = 0;
            while (true) {
               if (idx >= peerList2.size())
                  break;
               Landmark e = (Landmark) peerList2.get(idx);
               peerNames2[idx] = e.getName();
               secondaryEntries.put(e.getName(), e);
               idx++;
            }
         }
         if (peerNames2 != null && peerNames2.length > 0)
            secondaryCombo = new JComboBox(peerNames2);
         else
            secondaryCombo = new JComboBox();
         secondaryCombo.setVisible(false);
         secondaryCombo.setEnabled(false);
         secondaryCombo.setEnabled(flag1);
         bottomPanel.add(secondaryCombo, labels[29]);
         removeButton = new JButton(labels[7]);
         removeButton.setVisible(false);
         removeButton.setEnabled(false);
         removeButton.addActionListener(new SecondaryDispatchListener(this, modelCallback));
         removeButton.setEnabled(flag1);
         bottomPanel.add(removeButton, labels[45]);
      }
   }

   @Override
   protected Object[] columnNames() {
      return new Object[]{
         labels[37],
         labels[72],
         labels[8],
         labels[59],
         labels[62],
         labels[26],
         labels[1],
         labels[24],
         labels[63]
      };
   }

   @Override
   protected void loadRows() {
      if (customer.getBookings().size() > 0) {
         for (Iterator value = customer.getBookings().iterator(); value.hasNext(); ) {
            Booking entry = (Booking) value.next();
            Object[] rowData = new Object[9];
            rowData[0] = entry.getReference();
            rowData[1] = entry.getDescription();
            rowData[2] = entry.getItem() != null ? entry.getItem().getName() : "";
            rowData[3] = labels[69];
            rowData[4] = labels[27];
            rowData[5] = labels[27];
            rowData[6] = Dialogs.formatDelta(entry.getDuration());
            rowData[7] = DateUtils.formatDateWith(new Date(entry.getStartTime()), labels[9]);
            rowData[8] = DateUtils.formatDateWith(new Date(entry.getEndTime()), labels[65]);
            tableModel.addRow(rowData);
         }
      }
   }

   /** The booking of the item on the table's selected row, or null when no row is selected. */
   Booking selectedBooking() {
      int row = table != null ? table.getSelectedRow() : -1;
      if (row < 0 || customer == null) {
         return null;
      }
      return customer.findBooking((String) tableModel.getValueAt(row, 0));
   }

   @Override
   protected void attachTableListener() {
      table.addMouseListener(new TableMouseListener(this));
   }

   @Override
   protected void buildBottomButtons() {
      JButton btnDone = new JButton(labels[53]);
      btnDone.addActionListener(new AddSelectedListener(this));
      buttonPanel.setLayout(new MigLayout("", labels[38], labels[58]));
      buttonPanel.add(btnDone, labels[31]);
      JButton btnClose = new JButton(labels[50]);
      btnClose.addActionListener(new HideDialogListener(this));
      buttonPanel.add(btnClose, labels[66]);
   }

    private static final String[] labels;

    static {
        String[] decoded = new String[74];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char segmentLength = '\u0014';
        int offset = -1;
        int key = 53;
        boolean lastBlock = false;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 5;
                        break;
                    case 1:
                        mask = 47;
                        break;
                    case 2:
                        mask = 19;
                        break;
                    case 3:
                        mask = 29;
                        break;
                    case 4:
                        mask = 16;
                        break;
                    case 5:
                        mask = 103;
                        break;
                    default:
                        mask = 11;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += segmentLength) < packedLength) {
                segmentLength = packed.charAt(offset);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // the second packed block is decoded with another base key
            packed = "";
            packedLength = "".length();
            segmentLength = '\u0003';
            offset = -1;
            key = 35;
            lastBlock = true;
        }
        labels = decoded;
    }
}
