/*
 * Shows entries from the AppSettings record accessor in a three-column table. The carried
 * EmptyMarker value holds no data. apply() ignores it and rebuilds every row from the accessor, so
 * any push refreshes the whole table. The component is the table placed in a vertical box panel,
 * and its rows are filled once when it is created.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Binds a property to a table of entries.
 */
class TableBinder extends BasePropertyEditor<EmptyMarker> {
  private JTable table;
  private static final String[] strings;

  // Decodes the string table.
  static {
    // Six slots are filled at class load in two passes. The character after each chunk gives the
    // next chunk's length.
    String[] decoded = new String[6];
    int count = 0;
    String encoded = "";
    int length = "".length();
    char chunk = '\n';
    int pos = -1;
    int key = 10;
    boolean lastPart = false;
    while (true) {
      pos++;
      char[] chars = encoded.substring(pos, pos + chunk).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 3;
            break;
          case 1:
            mask = 47;
            break;
          case 2:
            mask = 92;
            break;
          case 3:
            mask = 38;
            break;
          case 4:
            mask = 123;
            break;
          case 5:
            mask = 31;
            break;
          default:
            mask = 28;
            break;
        }
        // Each character is XORed with the pass key combined with one of seven masks, chosen by
        // its position in the chunk.
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((pos += chunk) < length) {
        chunk = encoded.charAt(pos);
        continue;
      }
      if (lastPart) {
        break;
      }
      encoded = "";
      length = "".length();
      chunk = '\t';
      pos = -1;
      key = 41;
      lastPart = true;
    }
    strings = decoded;
  }

  /**
   * Casts the accessor, so every caller, including createComponent() and apply(), needs it to be
   * an AppSettings; any other type throws ClassCastException.
   */
  public AppSettings getRecordAccessor() {
    return (AppSettings) getAccessor();
  }

  public TableBinder(PropertySpec spec) {
    super(spec);

  }

  @Override
  protected JComponent createComponent() {
    table = new JTable();
    // The model starts with no rows and three column names; the first column's title is blank.
    table.setModel(new NamedColumnModel(this, new Object[0][],

        new String[] { "", SwingLocalizedString.getMessage(strings[5]) + strings[4], // 1
            SwingLocalizedString.getMessage(strings[3]), // 2
        }));

    JPanel panel = new JPanel();
    panel.setPreferredSize(new Dimension(ComponentBinder.innerSize.width, 50));
    panel.setMaximumSize(new Dimension(panel.getPreferredSize()));
    panel.setVisible(false);

    table.getColumnModel().getColumn(1).setHeaderValue(SwingLocalizedString.getMessage(strings[1]) + strings[0] + LengthUnit2.getCurrent().getSymbol());

    DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
    renderer.setHorizontalAlignment(JLabel.CENTER);

    // Cells of String class are centered; column 2 gets its own right-aligned renderer below.
    table.setDefaultRenderer(String.class, renderer);

    DefaultTableCellRenderer renderer2 = new DefaultTableCellRenderer();
    renderer2.setHorizontalAlignment(SwingConstants.RIGHT);

    table.getColumnModel().getColumn(0).setPreferredWidth(23);
    table.getColumnModel().getColumn(1).setPreferredWidth(195);
    table.getColumnModel().getColumn(2).setPreferredWidth(61);
    table.getColumnModel().getColumn(2).setCellRenderer(renderer2);

    BorderLayout layout = new BorderLayout(0, 0);
    panel.setBorder(BorderFactory.createEmptyBorder(ComponentBinder.smallGap, ComponentBinder.baseIndex, 0, 0));
    panel.setLayout(layout);
    panel.add(new JScrollPane(table));

    table.getColumnModel().getColumn(1).setHeaderValue(strings[2]);
    // Setting the minimum, preferred and maximum width to 0 hides column 2 while keeping it in the
    // model.
    table.getColumnModel().getColumn(2).setMinWidth(0);
    table.getColumnModel().getColumn(2).setPreferredWidth(0);
    table.getColumnModel().getColumn(2).setMaxWidth(0);

    panel = new JPanel();
    BoxLayout style2 = new BoxLayout(panel, BoxLayout.Y_AXIS);
    panel.setLayout(style2);

    panel.add(table);

    new TableContextMenu(table, getRecordAccessor());
    // The table field must be assigned before this call, because apply() fills it directly.
    apply(new EmptyMarker());

    return panel;
  }

  @Override
  protected void apply(EmptyMarker value) {
    // The value is ignored; rows come from the accessor each time, followed by a revalidate so the
    // layout picks up the new row count.
    ComponentBinder.fillEntryTable(getRecordAccessor(), table);
    table.revalidate();
  }

  @Override
  protected EmptyMarker readValue() {
    // Never returns null: anything other than a stored EmptyMarker yields a fresh one.
    Object value = readStored();
    if (value instanceof EmptyMarker)
      return (EmptyMarker) value;

    return new EmptyMarker();
  }

  @Override
  public EmptyMarker currentValue() {
    // The table holds no editable value, so this reports null.
    return null;
  }
}
