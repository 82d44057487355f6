/*
 * Shows the settings held by the property's store, cast to ItemNode2, in a three-column JTable;
 * the bound value is only an EmptyMarker that triggers a refill. createComponent builds and
 * configures the table, hands it with the settings to an ItemTableController, and fills it once.
 * Each later applyValue refills every row through SettingsPanels.fillTable. String constants come
 * from a decoding pass in the static initializer.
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

class ItemTableBinding extends ValueBinding<EmptyMarker> {
    private JTable table;
    private static final String[] strings;

    static {
        final String[] decoded = new String[6];
        // Two chunk sequences share the array: the second call starts at the index the first call
        // returned.
        final int next = decodeStrings(decoded, 0, "", '\u0010', 50);
        decodeStrings(decoded, next, "", '\u0012', 77);
        strings = decoded;
    }

    /**
     * Decodes the chunks of {@code blob} into {@code target} from {@code index} on. The first chunk has the
     * given length, every further chunk is preceded by a char holding its length. Returns the next free index.
     */
    private static int decodeStrings(final String[] target, int index, final String blob, char length, final int key) {
        int pos = -1;
        while (true) {
            pos++;
            final char[] chars = blob.substring(pos, pos + length).toCharArray();
            int k = 0;
            do {
                // Each char is XORed with the key and a mask that repeats every seven positions,
                // so positions 0 and 7 get the same mask.
                chars[k] = (char) (chars[k] ^ (key ^ mask(k)));
                k++;
            } while (k < chars.length);
            target[index++] = new String(chars).intern();
            pos += length;
            if (pos >= blob.length())
                return index;
            length = blob.charAt(pos);
        }
    }

    private static int mask(final int k) {
        switch (k % 7) {
            case 0:
                return 102;
            case 1:
                return 108;
            case 2:
                return 115;
            case 3:
                return 34;
            case 4:
                return 17;
            case 5:
                return 77;
            default:
                return 47;
        }
    }

    /**
     * Throws ClassCastException when the store is not an ItemNode2.
     */
    public ItemNode2 getSettings() {
        return (ItemNode2) getModel();
    }

    public ItemTableBinding(final Property context) {
        super(context);
    }

    @Override
    protected JComponent createComponent() {
        table = new JTable();
        // The first header is empty; the other two are localized from decoded keys.
        table.setModel(new NamedColumnTableModel(this, new Object[0][],
            new String[] { "",
                Localizer.getLocalString(strings[3]) + strings[5],
                Localizer.getLocalString(strings[2]) }));
        final var panel = new JPanel();
        panel.setPreferredSize(new Dimension(SettingsPanels.panelInnerSize.width, 50));
        panel.setMaximumSize(new Dimension(panel.getPreferredSize()));
        panel.setVisible(false);
        table.getColumnModel().getColumn(1).setHeaderValue(Localizer.getLocalString(strings[4]) + strings[1]
            + UnitSystem.getCurrent().getSymbol() + "");
        final var centerRenderer = new DefaultTableCellRenderer();
        centerRenderer.setHorizontalAlignment(JLabel.CENTER);
        table.setDefaultRenderer(String.class, centerRenderer);
        final var rightRenderer = new DefaultTableCellRenderer();
        rightRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        table.getColumnModel().getColumn(0).setPreferredWidth(23);
        table.getColumnModel().getColumn(1).setPreferredWidth(195);
        table.getColumnModel().getColumn(2).setPreferredWidth(61);
        table.getColumnModel().getColumn(2).setCellRenderer(rightRenderer);
        final var borderLayout = new BorderLayout(0, 0);
        panel.setBorder(BorderFactory.createEmptyBorder(SettingsPanels.columnGap, SettingsPanels.zero, 0, 0));
        panel.setLayout(borderLayout);
        final var jps = new JScrollPane(table);
        panel.add(jps);
        table.getColumnModel().getColumn(1).setHeaderValue(strings[0]);
        // Zero minimum, preferred and maximum widths hide the third column while it stays in the
        // model.
        table.getColumnModel().getColumn(2).setMinWidth(0);
        table.getColumnModel().getColumn(2).setPreferredWidth(0);
        table.getColumnModel().getColumn(2).setMaxWidth(0);
        final var result = new JPanel();
        result.setLayout(new BoxLayout(result, BoxLayout.Y_AXIS));
        // Adding the table here moves it out of the scroll pane's viewport, since a Swing
        // component has only one parent, so the returned panel holds the bare table.
        result.add(table);
        new ItemTableController(table, getSettings());
        // Must follow the assignment of table, because applyValue fills that field from the
        // current settings.
        applyValue(new EmptyMarker());
        return result;
    }

    @Override
    protected void applyValue(final EmptyMarker v) {
        // The marker carries no data, so the argument is ignored and the whole table is rebuilt
        // from the settings.
        SettingsPanels.fillTable(getSettings(), table);
        table.revalidate();
    }

    @Override
    protected EmptyMarker fetchValue() {
        final var rawValue = readProperty();
        // Never returns null: any other stored value yields a fresh marker.
        if(rawValue instanceof EmptyMarker)
            return (EmptyMarker) rawValue;
        return new EmptyMarker();
    }

    @Override
    public EmptyMarker currentValue() {
        // Returns null, so commitCurrent passes null to the type check in commitValue.
        return null;
    }
}
