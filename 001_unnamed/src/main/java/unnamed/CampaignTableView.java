/*
 * Builds a Swing table of campaigns in which each row holds one campaign's values for the
 * context's column keys. createTable makes the table and fills it through configureTable.
 * configureTable reads the campaign list from the bound source, builds the row array with fillRow,
 * replaces the model and then sets widths and headers on four named columns. The color column also
 * gets a custom renderer. refresh creates the table the first time it runs and reconfigures it
 * after that. readValue reports a full-list value only when the source is an item selection, and
 * only such a source gets the loaded column.
 */
package unnamed;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

public class CampaignTableView extends TablePanel {
    /**
     * Two label strings built once in the static block: index 0 is the text and index 1 the
     * tooltip of a color cell that shows no color.
     */
    private static final String[] LABELS;

    // decodes the packed label strings
    static {
        String[] strings = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 3;
        int position = -1;

        // Each pass takes the chunk after position and XORs every character with one of seven
        // keys, chosen by index mod 7 and combined with 89. The character after the chunk gives
        // the next chunk's length.
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 36;
                        break;
                    case 1:
                        key = 28;
                        break;
                    case 2:
                        key = 1;
                        break;
                    case 3:
                        key = 60;
                        break;
                    case 4:
                        key = 62;
                        break;
                    case 5:
                        key = 65;
                        break;
                    default:
                        key = 46;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (89 ^ key));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            position += chunkLength;
            if (position >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(position);
        }
        LABELS = strings;
    }

    protected CampaignTableView(ContextItem definition) {
        super(definition);
    }

    @Override
    protected JTable createTable() {
        JTable table = new ListTable(this);
        table.setShowGrid(false);
        table.setShowHorizontalLines(true);
        table.setRowSelectionAllowed(true);
        table.addMouseListener(new TableReleaseListener(this));
        this.configureTable(table);
        return table;
    }

    private void configureTable(JTable table) {
        Bindable source = this.getSource();
        // The cast assumes the source stores a List under CAMPAIGN_LIST, and fillRow casts each
        // element to Geometry2.
        List campaigns = (List) source.get(CampaignField.CAMPAIGN_LIST);
        List columnKeys = this.getContext().getColumnKeys();
        int state = ConfigBase.stateCode();
        // Rows are sized as campaigns by column keys; the column order is the order of
        // getColumnKeys.
        Object[][] rows = new Object[campaigns.size()][columnKeys.size()];
        int row = 0;
        // with a non-zero state the first row is filled before the bounds are checked
        boolean checkBounds = state == 0;

        while (true) {
            if (checkBounds && row >= campaigns.size()) {
                break;
            }

            this.fillRow(rows, (Geometry2) campaigns.get(row), row);
            row++;
            checkBounds = true;
        }

        // setModel runs on every call, and JTable rebuilds its columns from the new model. The
        // width, renderer and header settings below must therefore come after it each time.
        table.setModel(this.createModel(rows, columnKeys));
        // Columns are looked up by the ColumnKey enum names, so the model's column identifiers
        // must match those names or getColumn throws IllegalArgumentException.
        this.configureNameColumn(table);
        this.configureColorColumn(table);
        this.configureActiveColumn(table);
        if (source instanceof ItemSelection) {
            this.configureLoadedColumn(table);
        }
    }

    private void configureLoadedColumn(JTable table) {
        ColumnKey key = ColumnKey.IS_LOADED;
        table.getColumn(key.name()).setPreferredWidth(23);
        table.getColumn(key.name()).setHeaderValue(key.getLabel().toString());
    }

    private void configureActiveColumn(JTable table) {
        ColumnKey key = ColumnKey.IS_ACTIVE;
        table.getColumn(key.name()).setPreferredWidth(12);
        table.getColumn(key.name()).setHeaderValue(key.getLabel().toString());
    }

    private void configureColorColumn(JTable table) {
        ColumnKey key = ColumnKey.COLOR;
        table.getColumn(key.name()).setPreferredWidth(12);
        table.getColumn(key.name()).setCellRenderer(this.createColorRenderer());
        table.getColumn(key.name()).setHeaderValue(key.getLabel().toString());
    }

    private void configureNameColumn(JTable table) {
        ColumnKey key = ColumnKey.DISPLAY_NAME;
        table.getColumn(key.name()).setPreferredWidth(100);
        table.getColumn(key.name()).setHeaderValue(key.getLabel().toString());
    }

    private TableCellRenderer createColorRenderer() {
        // Each cell gets a new centered, opaque label. A non-null Color fills the background, gets
        // its hex string as tooltip and a rounded one-pixel black border. A value that is not a
        // Color makes the cast throw ClassCastException.
        return (table, value, isSelected, hasFocus, row, column) -> {
            int state = ConfigBase.stateCode();
            Color color = (Color) value;
            JLabel label = new JLabel("", SwingConstants.CENTER);
            label.setOpaque(true);
            if (color != null) {
                label.setBackground(color);
                label.setVisible(true);
                label.setToolTipText(CollectionUtil.toHexString(color));
                label.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1, true));
                if (state == 0) {
                    return label;
                }
            }

            // Reached for a null color, or for any color when the state code is non-zero; the
            // label then takes the two fixed texts.
            label.setText(LABELS[0]);
            label.setToolTipText(LABELS[1]);
            return label;
        };
    }

    private DefaultTableModel createModel(Object[][] rows, List<PropertyKey> columnKeys) {
        // The column keys act as both the identifier array and the typed key list of the model.
        return new TypedColumnModel(this, rows, columnKeys.toArray(), columnKeys);
    }

    /**
     * Writes the campaign's value for each column key into the given row; getColumnKeys is read
     * again on every call.
     */
    private void fillRow(Object[][] rows, Geometry2 campaign, int row) {
        int state = ConfigBase.getState();
        List columnKeys = this.getContext().getColumnKeys();
        int column = 0;
        // with a zero state the first column is filled before the bounds are checked
        boolean checkBounds = state != 0;

        while (true) {
            if (checkBounds && column >= columnKeys.size()) {
                return;
            }

            PropertyKey key = (PropertyKey) columnKeys.get(column);
            rows[row][column] = campaign.getValue(key);
            column++;
            checkBounds = true;
        }
    }

    @Override
    protected void refresh(TypedValue value) {
        int state = ConfigBase.stateCode();
        // On the first refresh the table is created, and createTable already configures it. Later
        // refreshes reconfigure the existing table so it picks up changes in the list.
        if (this.table == null) {
            this.table = this.createTable();
            if (state != 0) {
                this.configureTable(this.table);
            }
        } else {
            this.configureTable(this.table);
        }

        Rectangle cellRect = this.table.getCellRect(this.table.getSelectedRow(), this.table.getSelectedRow(), true);
        this.table.scrollRectToVisible(cellRect);
    }

    @Override
    protected TypedValue readValue() {
        // Any other kind of source yields null, so only an item selection produces a FULL_LIST
        // value.
        if (!(this.getSource() instanceof ItemSelection)) {
            return null;
        } else {
            ItemSelection selection = (ItemSelection) this.getSource();
            return new TypedValue(EventType.FULL_LIST, selection);
        }
    }
}
