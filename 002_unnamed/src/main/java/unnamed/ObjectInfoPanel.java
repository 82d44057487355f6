/*
 * Shows a property sheet for one selected ContourData item as a grid of Swing label cells, and
 * rebuilds that grid whenever the item changes, the display mode of the ModelViewPanel changes, or
 * a matching change notification arrives. A static block fills a string table once at class load,
 * and labels, layout constraints and property keys are then looked up in it by index. rebuild is
 * the central path: it clears contentPanel, picks status icons from the item's state, chooses a
 * row set by the item's category, then appends a metrics grid and, when a paired item qualifies,
 * extra section rows. The icon fields that rebuild assigns are shared state read by the fill
 * methods and row builders, so they must be set before any rows are added. The constructor
 * registers the panel with the event bus and with the context, and those registrations later drive
 * onChange and rebuild.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import net.miginfocom.swing.MigLayout;

/**
 * Acts as a NotificationListener so onChange can refresh the sheet. All rows go into contentPanel,
 * which is the only child this panel adds to itself.
 */
public class ObjectInfoPanel extends JPanel implements NotificationListener {

    /**
     * Read from the table inside the static block, so it can only be assigned after both decode
     * calls have filled the table.
     */
    private static final String PRESET_TEXT;

    /**
     * Holds 171 slots filled by the two decode calls in order. Every index used in this class is a
     * position in this table, so a change to the order of the encoded chunks shifts every lookup.
     */
    private static final String[] stringTable;

    static {
        // The size must be at least the total number of chunks both calls produce; otherwise
        // table[count++] throws ArrayIndexOutOfBoundsException during class initialization and the
        // class fails to load.
        String[] table = new String[171];
        // The first call starts writing at slot 0, with a first chunk of 0x10 = 16 chars and key
        // 83. It returns the next free slot, which is where the second call resumes.
        int count = decodeStrings(table, 0, "", '\u0010', 83);
        // The second call appends after the first call's entries, with a first chunk of 0x12 = 18
        // chars and its own key 16. Its return value is not needed because nothing is appended
        // after it.
        decodeStrings(table, count, "", '\u0012', 16);
        stringTable = table;
        // This must come after the table is assigned, because it reads the table.
        PRESET_TEXT = stringTable[126];
    }

    /**
     * Supplies the display mode and receives this panel as its change listener. While it is null,
     * rebuild returns at once and leaves the existing rows as they are.
     */
    private ModelViewPanel context;
    /**
     * The grid that every row method appends to. rebuild empties it and gives it a fresh layout
     * before rows are added again.
     */
    private JPanel contentPanel;

    /**
     * The item being described. When it is null, rebuild stops after clearing the grid and setting
     * the title, so the sheet is empty.
     */
    private ContourData item;

    /**
     * Loaded once in the constructor. addIconRow and the status cells compare these by identity
     * (==), not by equals, to choose background colors and icons.
     */
    private ImageIcon iconInfo;
    private ImageIcon iconOk;
    private ImageIcon iconWarning;
    private ImageIcon iconError;
    private ImageIcon iconPending;
    private ImageIcon iconDisabled;
    /**
     * Only ever set to null in this class, so choosing it as a status icon means the cell shows no
     * icon.
     */
    private ImageIcon iconBlank;

    /**
     * Chosen by rebuild from the item's state and read by the fill methods. A field keeps its
     * previous value whenever rebuild's branches do not assign it, so it can carry over from an
     * earlier item.
     */
    private ImageIcon stateIcon;
    private ImageIcon cardinalityIcon;
    private ImageIcon warningIcon;
    private ImageIcon secondaryIcon;
    private ImageIcon tertiaryIcon;

    /**
     * Set by rebuild from the display mode and shown as a row by fillStatus.
     */
    private String title;
    /**
     * Its style sheet collects the rules passed to applyStyles.
     */
    private HTMLEditorKit htmlKit;

    // Decodes consecutive chunks of the data into the table; each chunk is followed by the length of the next one.
    private static int decodeStrings(String[] table, int count, String data, int firstLength, int key) {
        // start is the offset of the current chunk in data, and length is that chunk's size. The
        // first size comes from the caller and later sizes come from the data itself.
        int start = 0;
        int length = firstLength;
        while (true) {
            // Throws StringIndexOutOfBoundsException if a chunk runs past the end of data. Every
            // declared length must fit in the remaining characters.
            char[] chars = data.substring(start, start + length).toCharArray();
            int index = 0;
            // A do-while runs its body at least once, so every chunk must hold at least one
            // character; an empty chunk would index chars[0] of an empty array.
            do {
                // Each char is XORed with key ^ mask(index), and the mask position restarts at 0
                // for every chunk. For example, at index 9 the mask is mask(2) = 90, and with key
                // 83 the char is XORed with 83 ^ 90 = 9. Applying the same XOR twice restores the
                // input.
                chars[index] = (char) (chars[index] ^ (key ^ mask(index)));
                index++;
            } while (index < chars.length);
            // intern() makes equal strings share one instance. Table entries are still compared
            // with equals elsewhere, so nothing depends on that sharing.
            table[count++] = new String(chars).intern();
            int end = start + length;
            // The loop ends when no character is left after the current chunk to hold the next
            // length.
            if (end >= data.length()) {
                return count;
            }
            // The next length is the raw char value that follows the chunk, so a chunk can be up
            // to 65535 chars long. The chunk itself begins one position later.
            length = data.charAt(end);
            start = end + 1;
        }
    }

    /**
     * Returns one of seven fixed values, chosen by index modulo 7, so the sequence repeats. For
     * example, index 0 and index 7 both give 24, and index 13 (13 % 7 = 6) falls to the default
     * and gives 115.
     */
    private static int mask(int index) {
        switch (index % 7) {
            case 0:
                return 24;
            case 1:
                return 48;
            case 2:
                return 90;
            case 3:
                return 121;
            case 4:
                return 12;
            case 5:
                return 42;
            default:
                return 115;
        }
    }

    /**
     * Sets the fields to defaults, registers on the event bus, hooks into the context, loads the
     * icons, installs the layout and a resize listener, and then builds the first sheet. The order
     * matters: rebuild reads context and the icons, so both must be set before it runs.
     */
    public ObjectInfoPanel(String placeholder, MainFrame2 mainFrame, ModelViewPanel context) {
        this.iconBlank = null;
        this.contentPanel = new JPanel();
        this.item = null;
        this.htmlKit = new HTMLEditorKit();
        this.context = null;
        // These copies run before any icon is loaded, so all five fields start out null. rebuild
        // later assigns real icons, except warningIcon, which it only sets when cardinality is 1
        // and the flag state is 0 or 1.
        this.stateIcon = this.iconError;
        this.cardinalityIcon = this.iconError;
        this.warningIcon = this.iconInfo;
        this.secondaryIcon = this.iconInfo;
        this.tertiaryIcon = this.iconInfo;
        // The earlier null assignment is overwritten here. A null argument is accepted, and
        // rebuild then does nothing.
        this.context = context;
        // Registration happens in the constructor, so the bus holds a reference to this panel from
        // now on.
        AppContext5.getEventBus().register(this);
        if (this.context != null) {
            this.context.setChangeListener(this);
        }
        String iconRoot = stringTable[10];
        // The icons load in sequence inside one try. If one load fails, the icons before it are
        // set and the rest stay null, and only a single error is logged.
        try {
            this.iconPending = IconLoader.loadIcon(iconRoot, stringTable[140], 16);
            this.iconInfo = IconLoader.loadIcon(iconRoot, stringTable[0], 16);
            this.iconOk = IconLoader.loadIcon(iconRoot, stringTable[45], 16);
            this.iconWarning = IconLoader.loadIcon(iconRoot, stringTable[63], 16);
            this.iconError = IconLoader.loadIcon(iconRoot, stringTable[69], 16);
            this.iconDisabled = IconLoader.loadIcon(iconRoot, stringTable[150], 16);
        } catch (Exception e) {
            Log.logger.error(stringTable[122] + e.getMessage());
        }
        // The outer layout holds just contentPanel, so all visible rows live in that inner panel.
        setLayout(new MigLayout(stringTable[15]));
        add(this.contentPanel, stringTable[21]);
        this.item = null;
        addComponentListener(new ResizeListener(this));
        // The first rebuild is wrapped so that a failure during construction is logged and the
        // panel is still created.
        try {
            rebuild();
        } catch (Exception e) {
            Log.logger.error(Log.describe(e));
        }
    }

    /**
     * A public entry point that rebuilds with the current item and display mode.
     */
    public void refresh() {
        rebuild();
    }

    /**
     * Stores the new item and rebuilds at once. Passing null leaves an empty grid, because rebuild
     * clears it and then stops.
     */
    public void setItem(ContourData item) {
        this.item = item;
        rebuild();
    }

    /**
     * Adds title and type rows, two optional property rows shown only when the property is
     * non-null, and four icon rows. The second optional row and the last icon row pass a count of
     * 2 and the details flag, which extend their cell constraints. Everything is inside one try,
     * so an exception partway keeps the rows already added and logs the error.
     */
    private void fillBasicInfo() {
        try {
            addTextRow(stringTable[167], this.item.getTitle());
            addTextRow(stringTable[102], this.item.getTypeName());
            if (this.item.getProperty(stringTable[92]) != null) {
                addTextRow(LocalizedMessage.format(stringTable[110], new Object[0]), this.item.getProperty(stringTable[92]).toString());
            }
            if (this.item.getProperty(stringTable[31]) != null) {
                addTextRow(LocalizedMessage.format(stringTable[84], new Object[0]), this.item.getProperty(stringTable[31]).toString(), 2, true);
            }
            addIconRow(LocalizedMessage.format(stringTable[22], new Object[0]), this.stateIcon);
            addIconRow(LocalizedMessage.format(stringTable[30], new Object[0]), this.cardinalityIcon);
            addIconRow(LocalizedMessage.format(stringTable[6], new Object[0]), this.warningIcon);
            addIconRow(LocalizedMessage.format(stringTable[165], new Object[0]), this.secondaryIcon, 2, true);
        } catch (Exception e) {
            Log.logger.error(Log.describe(e));
        }
    }

    /**
     * Uses the same leading rows as fillBasicInfo but only two icon rows: state, and the secondary
     * icon with the details flag. There is no try here, so an exception propagates out of rebuild.
     */
    private void fillSummary() {
        addTextRow(stringTable[167], this.item.getTitle());
        addTextRow(stringTable[102], this.item.getTypeName());
        if (this.item.getProperty(stringTable[92]) != null) {
            addTextRow(LocalizedMessage.format(stringTable[110], new Object[0]), this.item.getProperty(stringTable[92]).toString());
        }
        if (this.item.getProperty(stringTable[31]) != null) {
            addTextRow(LocalizedMessage.format(stringTable[84], new Object[0]), this.item.getProperty(stringTable[31]).toString(), 2, true);
        }
        addIconRow(LocalizedMessage.format(stringTable[22], new Object[0]), this.stateIcon);
        addIconRow(LocalizedMessage.format(stringTable[165], new Object[0]), this.secondaryIcon, true);
    }

    /**
     * Uses its own set of label keys. It ends with both the secondary and tertiary icon rows, each
     * flagged for details.
     */
    private void fillDetails() {
        addTextRow(stringTable[65], this.item.getTitle());
        addTextRow(stringTable[168], this.item.getTypeName());
        if (this.item.getProperty(stringTable[2]) != null) {
            addTextRow(LocalizedMessage.format(stringTable[151], new Object[0]), this.item.getProperty(stringTable[92]).toString());
        }
        if (this.item.getProperty(stringTable[93]) != null) {
            addTextRow(LocalizedMessage.format(stringTable[149], new Object[0]), this.item.getProperty(stringTable[31]).toString(), 2, true);
        }
        addIconRow(LocalizedMessage.format(stringTable[153], new Object[0]), this.stateIcon);
        addIconRow(LocalizedMessage.format(stringTable[53], new Object[0]), this.secondaryIcon, true);
        addIconRow(LocalizedMessage.format(stringTable[48], new Object[0]), this.tertiaryIcon, true);
    }

    /**
     * Produces the fillSummary rows followed by a tertiary icon row with its own label.
     */
    private void fillExtended() {
        addTextRow(stringTable[167], this.item.getTitle());
        addTextRow(stringTable[102], this.item.getTypeName());
        if (this.item.getProperty(stringTable[92]) != null) {
            addTextRow(LocalizedMessage.format(stringTable[110], new Object[0]), this.item.getProperty(stringTable[92]).toString());
        }
        if (this.item.getProperty(stringTable[31]) != null) {
            addTextRow(LocalizedMessage.format(stringTable[84], new Object[0]), this.item.getProperty(stringTable[31]).toString(), 2, true);
        }
        addIconRow(LocalizedMessage.format(stringTable[22], new Object[0]), this.stateIcon);
        addIconRow(LocalizedMessage.format(stringTable[165], new Object[0]), this.secondaryIcon, true);
        addIconRow(LocalizedMessage.format(stringTable[95], new Object[0]), this.tertiaryIcon, true);
    }

    /**
     * The three optional properties are cast to String, so a non-String value throws
     * ClassCastException out of rebuild. This method also shows the title computed by rebuild, and
     * it passes a count of 2 to the cardinality row.
     */
    private void fillStatus() {
        addTextRow(stringTable[167], this.item.getTitle());
        addTextRow(stringTable[102], this.item.getTypeName());
        if (this.item.getProperty(stringTable[133]) != null) {
            addTextRow(LocalizedMessage.format(stringTable[99], new Object[0]), (String) this.item.getProperty(stringTable[89]));
        }
        if (this.item.getProperty(stringTable[142]) != null) {
            addTextRow(LocalizedMessage.format(stringTable[139], new Object[0]), (String) this.item.getProperty(stringTable[4]));
        }
        if (this.item.getProperty(stringTable[170]) != null) {
            addTextRow(LocalizedMessage.format(stringTable[78], new Object[0]), (String) this.item.getProperty(stringTable[105]), true);
        }
        addTextRow(LocalizedMessage.format(stringTable[113], new Object[0]), this.title);
        addIconRow(LocalizedMessage.format(stringTable[22], new Object[0]), this.stateIcon);
        addIconRow(LocalizedMessage.format(stringTable[117], new Object[0]), this.cardinalityIcon, 2);
        addIconRow(LocalizedMessage.format(stringTable[165], new Object[0]), this.secondaryIcon, 2, true);
    }

    /**
     * Builds a two-cell row. The label cell has top, left and bottom borders and the value cell
     * has top, right and bottom borders, so the pair reads as one boxed row on a light gray
     * background. Any exception is logged, and the row may then be half added.
     */
    private void addTextRow(String label, String value, int errors, boolean details) {
        try {
            JLabel labelCell = new JLabel("");
            JLabel valueCell = new JLabel("");
            String hoverText = "";
            // A null value is shown as empty text rather than the word "null".
            if (value == null) {
                value = "";
            }
            labelCell.setText(label);
            labelCell.setOpaque(true);
            labelCell.setBackground(new Color(240, 240, 240));
            labelCell.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 0, Color.gray));
            labelCell.setHorizontalAlignment(SwingConstants.RIGHT);
            makeBold(labelCell);
            this.contentPanel.add(labelCell, stringTable[157]);
            // The leading space keeps the value text off the cell's left border.
            valueCell.setText(" " + value);
            valueCell.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 1, Color.gray));
            valueCell.setOpaque(true);
            valueCell.setBackground(new Color(240, 240, 240));
            // The suffixes are added in a fixed order, details first and then the count. For
            // example, details=true and errors=2 give the base constraint + table[82] + table[118]
            // + "2". A count of 0 or less adds no count suffix.
            if (details) {
                hoverText = hoverText + stringTable[82];
            }
            if (errors > 0) {
                hoverText = hoverText + stringTable[118] + errors;
            }
            this.contentPanel.add(valueCell, stringTable[49] + hoverText);
        } catch (Exception e) {
            Log.logger.error(Log.describe(e));
        }
    }

    /**
     * A shortcut with no count and no details suffix.
     */
    private void addTextRow(String label, String value) {
        try {
            addTextRow(label, value, 0, false);
        } catch (Exception e) {
            Log.logger.error(Log.describe(e));
        }
    }

    /**
     * A shortcut with no count suffix.
     */
    private void addTextRow(String label, String value, boolean details) {
        addTextRow(label, value, 0, details);
    }

    /**
     * Builds a label cell and an icon cell that share one background color, chosen by comparing
     * the icon's identity with the loaded status icons. Unlike addTextRow, this method has no try,
     * so exceptions reach the caller.
     */
    private void addIconRow(String label, ImageIcon icon, int warnings, boolean details) {
        JLabel labelCell = new JLabel();
        JLabel iconCell = new JLabel();
        String hoverText = "";
        labelCell.setText(label);
        labelCell.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 0, Color.gray));
        labelCell.setHorizontalAlignment(SwingConstants.RIGHT);
        labelCell.setOpaque(true);
        // Light gray is the default; the tests below may replace it.
        Color bg = new Color(240, 240, 240);
        makeBold(labelCell);
        this.contentPanel.add(labelCell, stringTable[107]);
        iconCell.setIcon(icon);
        iconCell.setOpaque(true);
        // The tests run in sequence and the last match wins. If icon loading failed, several
        // fields are null, so a null icon matches every test and ends up with the warning color.
        if (icon == this.iconError) {
            bg = new Color(255, 220, 220);
        }
        if (icon == this.iconOk) {
            bg = new Color(230, 255, 230);
        }
        if (icon == this.iconWarning) {
            bg = new Color(255, 255, 230);
        }
        // The label cell gets its background only after the choice is made, so both cells always
        // match.
        labelCell.setBackground(bg);
        iconCell.setBackground(bg);
        iconCell.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 1, Color.gray));
        // Here the count suffix comes before the details suffix, the opposite order from
        // addTextRow.
        if (warnings > 0) {
            hoverText = hoverText + stringTable[55] + warnings;
        }
        if (details) {
            hoverText = hoverText + stringTable[80];
        }
        this.contentPanel.add(iconCell, stringTable[138] + hoverText);
    }

    private void addIconRow(String label, ImageIcon icon) {
        addIconRow(label, icon, 0, false);
    }

    private void addIconRow(String label, ImageIcon icon, boolean details) {
        addIconRow(label, icon, 0, details);
    }

    private void addIconRow(String label, ImageIcon icon, int warnings) {
        addIconRow(label, icon, warnings, false);
    }

    /**
     * Adds each entry of styles to the HTML kit's style sheet as a rule, in array order. With a
     * non-null shared text and an empty array, nothing is added.
     */
    public void applyStyles(String[] styles) {
        String styleOverride = ToolBarPanel.getSharedText();
        StyleSheet styleSheet = this.htmlKit.getStyleSheet();
        int index = 0;
        // Without a shared text the first rule is added before the bounds are checked.
        boolean checked = styleOverride != null;
        while (!checked || index < styles.length) {
            styleSheet.addRule(styles[index]);
            index++;
            checked = true;
        }
    }

    /**
     * Adds five header cells to contentPanel, then one metric row for each tag the item matches,
     * in the fixed order below. It returns contentPanel, and rebuild ignores that return value
     * because the rows are already in place.
     */
    private JPanel buildDetailsPanel(int state, int startOffset) {
        JLabel targetHeader = new JLabel();
        JLabel typeHeader = new JLabel();
        JLabel limitHeader = new JLabel();
        JLabel targetValue = new JLabel();
        JLabel stateHeader = new JLabel();
        // Every header derives its font from the default font of a fresh label, so all headers
        // share the same base.
        Font base = targetHeader.getFont();
        styleHeaderLabel(targetHeader, base, stringTable[25]);
        styleHeaderLabel(typeHeader, base, stringTable[64]);
        styleHeaderLabel(limitHeader, base, stringTable[56]);
        styleHeaderLabel(targetValue, base, stringTable[109]);
        styleHeaderLabel(stateHeader, base, stringTable[19]);
        // The first and last headers use different constraints from the middle three, which use a
        // shared one. Those end constraints set where the row begins and ends.
        this.contentPanel.add(targetHeader, stringTable[14]);
        this.contentPanel.add(typeHeader, stringTable[101]);
        this.contentPanel.add(limitHeader, stringTable[101]);
        this.contentPanel.add(targetValue, stringTable[101]);
        this.contentPanel.add(stateHeader, stringTable[155]);

        // With no item, only the header row is shown.
        if (this.item == null) {
            return this.contentPanel;
        }

        // Must be non-null whenever an item is set, because equalsIgnoreCase is called on it
        // further down.
        String category = this.item.getCategory();

        // Each tag test stands alone, so several rows can appear. addMetricRow returns the same
        // panel it was given, so these reassignments leave contentPanel pointing at the same
        // object.
        if (ChartConfig.matchesItemTag(stringTable[137], this.item)) {
            this.contentPanel = addMetricRow(stringTable[104], state, startOffset, this.contentPanel);
        }
        if (ChartConfig.matchesItemTag(stringTable[128], this.item)) {
            this.contentPanel = addMetricRow(stringTable[161], state, startOffset, this.contentPanel);
        }
        if (ChartConfig.matchesItemTag(stringTable[152], this.item)) {
            this.contentPanel = addMetricRow(stringTable[39], state, startOffset, this.contentPanel);
        }
        if (ChartConfig.matchesItemTag(stringTable[154], this.item)) {
            this.contentPanel = addMetricRow(stringTable[58], state, startOffset, this.contentPanel);
        }
        if (ChartConfig.matchesItemTag(stringTable[121], this.item)) {
            this.contentPanel = addMetricRow(stringTable[74], state, startOffset, this.contentPanel);
        }
        if (ChartConfig.matchesItemTag(stringTable[32], this.item)) {
            this.contentPanel = addMetricRow(stringTable[136], state, startOffset, this.contentPanel);
        }
        if (ChartConfig.matchesItemTag(stringTable[44], this.item)) {
            this.contentPanel = addMetricRow(stringTable[98], state, startOffset, this.contentPanel);
        }
        if (ChartConfig.matchesItemTag(stringTable[90], this.item)) {
            this.contentPanel = addMetricRow(stringTable[17], state, startOffset, this.contentPanel);
        }
        if (ChartConfig.matchesItemTag(stringTable[77], this.item)) {
            this.contentPanel = addMetricRow(stringTable[156], state, startOffset, this.contentPanel);
        }
        if (ChartConfig.matchesItemTag(stringTable[108], this.item)) {
            this.contentPanel = addMetricRow(stringTable[141], state, startOffset, this.contentPanel);
        }
        if (ChartConfig.matchesItemTag(stringTable[87], this.item)) {
            this.contentPanel = addMetricRow(stringTable[132], state, startOffset, this.contentPanel);
        }
        if (ChartConfig.matchesItemTag(stringTable[146], this.item)) {
            this.contentPanel = addMetricRow(stringTable[158], state, startOffset, this.contentPanel);
        }
        if (ChartConfig.matchesItemTag(stringTable[60], this.item)) {
            this.contentPanel = addMetricRow(stringTable[20], state, startOffset, this.contentPanel);
        }
        if (ChartConfig.matchesItemTag(stringTable[28], this.item)) {
            this.contentPanel = addMetricRow(stringTable[37], state, startOffset, this.contentPanel);
        }
        if (ChartConfig.matchesItemTag(stringTable[41], this.item)) {
            this.contentPanel = addMetricRow(stringTable[134], state, startOffset, this.contentPanel);
        }
        if (ChartConfig.matchesItemTag(stringTable[71], this.item)) {
            this.contentPanel = addMetricRow(stringTable[124], state, startOffset, this.contentPanel);
        }
        if (ChartConfig.matchesItemTag(stringTable[79], this.item)) {
            this.contentPanel = addMetricRow(stringTable[3], state, startOffset, this.contentPanel);
        }
        // This rule uses the item's category instead of a tag, matching either of two names
        // case-insensitively, and it adds two metric rows.
        if (category.equalsIgnoreCase(stringTable[123]) || category.equalsIgnoreCase(stringTable[100])) {
            this.contentPanel = addMetricRow(stringTable[27], state, startOffset, this.contentPanel);
            this.contentPanel = addMetricRow(stringTable[114], state, startOffset, this.contentPanel);
        }
        if (ChartConfig.matchesItemTag(stringTable[34], this.item)) {
            this.contentPanel = addMetricRow(stringTable[88], state, startOffset, this.contentPanel);
        }
        if (ChartConfig.matchesItemTag(stringTable[50], this.item)) {
            this.contentPanel = addMetricRow(stringTable[127], state, startOffset, this.contentPanel);
        }
        if (ChartConfig.matchesItemTag(stringTable[57], this.item)) {
            this.contentPanel = addMetricRow(stringTable[169], state, startOffset, this.contentPanel);
        }
        if (ChartConfig.matchesItemTag(stringTable[52], this.item)) {
            this.contentPanel = addMetricRow(stringTable[96], state, startOffset, this.contentPanel);
        }
        return this.contentPanel;
    }

    /**
     * XOR with BOLD toggles bold: a plain default font becomes bold, and an already bold font
     * would become plain. This differs from makeBold, which always adds bold.
     */
    private void styleHeaderLabel(JLabel label, Font font, String text) {
        label.setText(LocalizedMessage.format(text, new Object[0]));
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setBorder(BorderFactory.createLineBorder(Color.gray));
        label.setOpaque(true);
        label.setBackground(Color.white);
        label.setFont(font.deriveFont(font.getStyle() ^ Font.BOLD));
    }

    /**
     * Header labels go into contentPanel, while the data rows go into sectionPanel. rebuild passes
     * contentPanel, so both end up in the same grid.
     */
    private JPanel addSectionRows(JPanel sectionPanel) {
        JLabel nameHeader = new JLabel();
        JLabel typeHeader = new JLabel();
        JLabel limitHeader = new JLabel();
        JLabel targetValue = new JLabel();
        JLabel stateHeader = new JLabel();
        Font base = nameHeader.getFont();
        styleHeaderLabel(nameHeader, base, stringTable[85]);
        styleHeaderLabel(typeHeader, base, stringTable[40]);
        styleHeaderLabel(limitHeader, base, stringTable[119]);
        styleHeaderLabel(targetValue, base, stringTable[147]);
        styleHeaderLabel(stateHeader, base, stringTable[94]);
        this.contentPanel.add(nameHeader, stringTable[101]);
        this.contentPanel.add(typeHeader, stringTable[106]);
        this.contentPanel.add(targetValue, stringTable[101]);
        this.contentPanel.add(stateHeader, stringTable[125]);

        // With no item, only the headers have been added.
        if (this.item == null) {
            return sectionPanel;
        }

        this.item.getTypeName();
        // Each of the six tags that the item matches adds one named row, in this order.
        if (ChartConfig.matchesItemTag(stringTable[76], this.item)) {
            addNamedRow(sectionPanel, stringTable[166]);
        }
        if (ChartConfig.matchesItemTag(stringTable[163], this.item)) {
            addNamedRow(sectionPanel, stringTable[129]);
        }
        if (ChartConfig.matchesItemTag(stringTable[115], this.item)) {
            addNamedRow(sectionPanel, stringTable[13]);
        }
        if (ChartConfig.matchesItemTag(stringTable[35], this.item)) {
            addNamedRow(sectionPanel, stringTable[18]);
        }
        if (ChartConfig.matchesItemTag(stringTable[59], this.item)) {
            addNamedRow(sectionPanel, stringTable[38]);
        }
        if (ChartConfig.matchesItemTag(stringTable[148], this.item)) {
            addNamedRow(sectionPanel, stringTable[29]);
        }
        return sectionPanel;
    }

    /**
     * Fills four cells for one of six known keys. The key is matched by hashCode first and then
     * confirmed with equals, so a hash collision cannot pick the wrong branch. Any key that fails
     * to match returns early and adds no cells.
     */
    private JPanel addNamedRow(JPanel sectionPanel, String key) {
        if (this.item == null) {
            return sectionPanel;
        }
        String metricLabel = null;
        String boundsText = null;
        String detailText = null;
        // state starts at 1 and startOffset at -1, and both are passed to buildBaseKey before
        // stateOf replaces state with the item's real status.
        int state = 1;
        int startOffset = -1;
        String contextLabel = LocalizedMessage.format(stringTable[111], new Object[0]);
        // Each case constant must equal the hashCode of the table string its branch compares
        // against. If that string changes, its case stops matching and the row is skipped without
        // any error.
        switch (key.hashCode()) {
            case -1303520506:
                if (key.equals(stringTable[18])) {
                    metricLabel = stringTable[72];
                    String contextValue = ChartConfig.tickSpacingText();
                    // "".equals(x) is checked first and handles null, so an empty or null value
                    // gives empty bounds text. Otherwise the text is the localized prefix followed
                    // by the value.
                    boundsText = ("".equals(contextValue) || contextValue == null) ? "" : contextLabel + contextValue + "";
                    // The key is built with both offsets set to -1, and only the last flag is
                    // true. The branch at the third case passes false for that last flag instead.
                    detailText = this.item.describeProperty(RouteName.buildKey(key, -1, -1, false, false, false, false, true));
                    state = this.item.stateOf(RouteName.buildBaseKey(key, state, startOffset));
                    break;
                } else {
                    return sectionPanel;
                }
            case -172990407:
                if (key.equals(stringTable[166])) {
                    metricLabel = stringTable[51];
                    String contextValue2 = ChartConfig.lineWidthText();
                    boundsText = ("".equals(contextValue2) || contextValue2 == null) ? "" : contextLabel + contextValue2 + "";
                    detailText = this.item.describeProperty(RouteName.buildKey(key, -1, -1, false, false, false, false, true));
                    state = this.item.stateOf(RouteName.buildBaseKey(key, state, startOffset));
                    break;
                } else {
                    return sectionPanel;
                }
            case -105785488:
                if (key.equals(stringTable[38])) {
                    metricLabel = stringTable[162];
                    String contextValue3 = ChartConfig.rollStepText();
                    boundsText = ("".equals(contextValue3) || contextValue3 == null) ? "" : contextLabel + contextValue3 + "";
                    detailText = this.item.describeProperty(RouteName.buildKey(key, -1, -1, false, false, false, false, false));
                    state = this.item.stateOf(RouteName.buildBaseKey(key, state, startOffset));
                    break;
                } else {
                    return sectionPanel;
                }
            case 162147447:
                if (key.equals(stringTable[129])) {
                    metricLabel = stringTable[9];
                    String contextValue4 = ChartConfig.tickSpacingText();
                    boundsText = ("".equals(contextValue4) || contextValue4 == null) ? "" : contextLabel + contextValue4 + "";
                    detailText = this.item.describeProperty(RouteName.buildKey(key, -1, -1, false, false, false, false, true));
                    state = this.item.stateOf(RouteName.buildBaseKey(key, state, startOffset));
                    break;
                } else {
                    return sectionPanel;
                }
            case 553127678:
                if (key.equals(stringTable[29])) {
                    metricLabel = stringTable[135];
                    String contextValue5 = ChartConfig.moveStepText();
                    boundsText = ("".equals(contextValue5) || contextValue5 == null) ? "" : contextLabel + contextValue5 + "";
                    detailText = this.item.describeProperty(RouteName.buildKey(key, -1, -1, false, false, false, false, true));
                    state = this.item.stateOf(RouteName.buildBaseKey(key, state, startOffset));
                    break;
                } else {
                    return sectionPanel;
                }
            case 1204876936:
                if (key.equals(stringTable[13])) {
                    metricLabel = stringTable[144];
                    String contextValue6 = ChartConfig.tickSpacingText();
                    boundsText = ("".equals(contextValue6) || contextValue6 == null) ? "" : contextLabel + contextValue6 + "";
                    detailText = this.item.describeProperty(RouteName.buildKey(key, -1, -1, false, false, false, false, true));
                    state = this.item.stateOf(RouteName.buildBaseKey(key, state, startOffset));
                    break;
                } else {
                    return sectionPanel;
                }
            default:
                return sectionPanel;
        }
        // Status 1 maps to the ok icon and 0 to the error icon. Any other value maps to iconBlank,
        // and the status cell is then left without an icon.
        ImageIcon statusIcon = state == 1 ? this.iconOk : state == 0 ? this.iconError : this.iconBlank;
        // The metric cell is bold. The bounds cell uses a different constraint from the other two
        // text cells, and the status cell uses the row-ending constraint.
        JLabel metricCell = createLabel(metricLabel, true);
        sectionPanel.add(metricCell, stringTable[101]);
        JLabel boundsCell = createLabel(boundsText, false);
        sectionPanel.add(boundsCell, stringTable[103]);
        JLabel detailsCell = createLabel(detailText, false);
        sectionPanel.add(detailsCell, stringTable[101]);
        JLabel statusCell = createLabel("", false);
        if (statusIcon != this.iconBlank) {
            statusCell.setIcon(statusIcon);
        }
        sectionPanel.add(statusCell, stringTable[125]);
        return sectionPanel;
    }

    /**
     * Appends five cells (metric, bounds, detail, value, status) to panel and returns the same
     * panel. Unlike addNamedRow, an unmatched key does not return early. It reaches the end with
     * every text null and statusCode -1, so a row of empty cells with no icon is still added, and
     * item is never read.
     */
    public JPanel addMetricRow(String key, int state, int startOffset, JPanel panel) {
        String metricLabel = null;
        String boundsText = null;
        String detailText = null;
        String valueText = null;
        int statusCode = -1;
        // This is the prefix for bounds text fetched from ChartConfig. Cases that build bounds
        // from the item's own properties do not use it.
        String contextLabel = LocalizedMessage.format(stringTable[131], new Object[0]);
        // The pattern is hash then equals, as in addNamedRow. When equals fails inside a matching
        // case, the break leaves all fields at their defaults.
        switch (key.hashCode()) {
            case -1575937732:
                if (key.equals(stringTable[33])) {
                    metricLabel = stringTable[43];
                    // Setting the first buildKey flag reads the item property that supplies the
                    // bounds part. The same key with the flag cleared supplies the detail text.
                    String contextValue = this.item.describeProperty(RouteName.buildKey(key, state, startOffset, true, false, false, false, true));
                    // String concatenation turns a null property into the text "null", so missing
                    // data shows that way instead of as an empty cell.
                    boundsText = contextValue + stringTable[16] + ChartConfig.rangeMarginText() + "";
                    detailText = this.item.describeProperty(RouteName.buildKey(key, state, startOffset, false, false, false, false, true));
                    // The value cell reads a different key from the detail cell, but uses the same
                    // state and offset.
                    valueText = this.item.describeProperty(RouteName.buildKey(stringTable[68], state, startOffset, false, false, false, false, true));
                    statusCode = this.item.stateOf(RouteName.buildBaseKey(key, state, startOffset));
                    break;
                }
                break;
            case -1575937731:
                if (key.equals(stringTable[75])) {
                    metricLabel = stringTable[143];
                    String contextValue = this.item.describeProperty(RouteName.buildKey(key, state, startOffset, true, false, false, false, true));
                    boundsText = contextValue + stringTable[16] + ChartConfig.rangeMarginText() + "";
                    detailText = this.item.describeProperty(RouteName.buildKey(key, state, startOffset, false, false, false, false, true));
                    valueText = this.item.describeProperty(RouteName.buildKey(stringTable[164], state, startOffset, false, false, false, false, true));
                    statusCode = this.item.stateOf(RouteName.buildBaseKey(key, state, startOffset));
                    break;
                }
                break;
            case 1866133176:
                if (key.equals(stringTable[98])) {
                    metricLabel = "";
                    // Bounds come from the item's bounds key through ChartConfig. From here on,
                    // most cases set the detail to a single space instead of reading it.
                    String contextValue = ChartConfig.boundsTextForKey(this.item.getBoundsKey());
                    boundsText = ("".equals(contextValue) || contextValue == null) ? "" : contextLabel + contextValue + "";
                    detailText = " ";
                    valueText = this.item.describeProperty(RouteName.buildKey(stringTable[160], state, startOffset, false, false, false, false, true));
                    statusCode = this.item.stateOf(RouteName.buildBaseKey(key, state, startOffset));
                    break;
                }
                break;
            case 1866133186:
                if (key.equals(stringTable[104])) {
                    metricLabel = "";
                    String contextValue2 = this.item.describeProperty(RouteName.buildKey(key, state, startOffset, true, false, false, false, true));
                    // This case uses separator entry 23, while the neighbouring cases use entry
                    // 16. It appends the item's raw value for key rather than a ChartConfig
                    // margin.
                    boundsText = contextValue2 + stringTable[23] + this.item.getValueOf(key) + "";
                    detailText = this.item.describeProperty(RouteName.buildKey(key, state, startOffset, false, false, false, false, true));
                    valueText = this.item.describeProperty(RouteName.buildKey(stringTable[159], state, startOffset, false, false, false, false, true));
                    statusCode = this.item.stateOf(RouteName.buildBaseKey(key, state, startOffset));
                    break;
                }
                break;
            case 1866133187:
                if (key.equals(stringTable[161])) {
                    metricLabel = "";
                    String contextValue3 = this.item.describeProperty(RouteName.buildKey(key, state, startOffset, true, false, false, false, true));
                    boundsText = contextValue3 + stringTable[16] + this.item.getValueOf(key) + "";
                    detailText = this.item.describeProperty(RouteName.buildKey(key, state, startOffset, false, false, false, false, true));
                    valueText = this.item.describeProperty(RouteName.buildKey(stringTable[12], state, startOffset, false, false, false, false, true));
                    statusCode = this.item.stateOf(RouteName.buildBaseKey(key, state, startOffset));
                    break;
                }
                break;
            case 1866133188:
                if (key.equals(stringTable[39])) {
                    metricLabel = "";
                    String contextValue4 = this.item.describeProperty(RouteName.buildKey(key, state, startOffset, true, false, false, false, true));
                    boundsText = contextValue4 + stringTable[16] + this.item.getValueOf(key) + "";
                    detailText = this.item.describeProperty(RouteName.buildKey(key, state, startOffset, false, false, false, false, true));
                    valueText = this.item.describeProperty(RouteName.buildKey(stringTable[1], state, startOffset, false, false, false, false, true));
                    statusCode = this.item.stateOf(RouteName.buildBaseKey(key, state, startOffset));
                    break;
                }
                break;
            case 1866133183:
                if (key.equals(stringTable[58])) {
                    metricLabel = "";
                    // Bounds come from the item's range key, and the same empty-or-null rule
                    // applies.
                    String contextValue5 = ChartConfig.rangeTextForKey(this.item.getRangeKey());
                    boundsText = ("".equals(contextValue5) || contextValue5 == null) ? "" : contextLabel + contextValue5 + "";
                    detailText = " ";
                    valueText = this.item.describeProperty(RouteName.buildKey(stringTable[120], state, startOffset, false, false, false, false, true));
                    statusCode = this.item.stateOf(RouteName.buildBaseKey(key, state, startOffset));
                    break;
                }
                break;
            case 1866133184:
                if (key.equals(stringTable[74])) {
                    metricLabel = "";
                    String contextValue6 = ChartConfig.rangeTextForKey(this.item.getRangeKey());
                    boundsText = ("".equals(contextValue6) || contextValue6 == null) ? "" : contextLabel + contextValue6 + "";
                    detailText = " ";
                    valueText = this.item.describeProperty(RouteName.buildKey(stringTable[91], state, startOffset, false, false, false, false, true));
                    statusCode = this.item.stateOf(RouteName.buildBaseKey(key, state, startOffset));
                    break;
                }
                break;
            case -140825662:
                if (key.equals(stringTable[3])) {
                    // The metric label is localized here. This case and the next build the value
                    // key with the last flag false, unlike the cases around them.
                    metricLabel = LocalizedMessage.format(stringTable[54], new Object[0]);
                    String contextValue7 = ChartConfig.secondaryAngleText();
                    boundsText = ("".equals(contextValue7) || contextValue7 == null) ? "" : contextLabel + contextValue7 + "";
                    detailText = " ";
                    valueText = this.item.describeProperty(RouteName.buildKey(key, state, startOffset, false, false, false, false, false));
                    statusCode = this.item.stateOf(RouteName.buildBaseKey(key, state, startOffset));
                    break;
                }
                break;
            case -70627923:
                if (key.equals(stringTable[124])) {
                    metricLabel = LocalizedMessage.format(stringTable[42], new Object[0]);
                    String contextValue8 = ChartConfig.primaryAngleText();
                    boundsText = ("".equals(contextValue8) || contextValue8 == null) ? "" : contextLabel + contextValue8 + "";
                    detailText = " ";
                    valueText = this.item.describeProperty(RouteName.buildKey(key, state, startOffset, false, false, false, false, false));
                    statusCode = this.item.stateOf(RouteName.buildBaseKey(key, state, startOffset));
                    break;
                }
                break;
            case 68371:
                if (key.equals(stringTable[132])) {
                    // The metric label is the key string itself, not a localized text.
                    metricLabel = stringTable[132];
                    String contextValue9 = ChartConfig.boundsTextForKey(this.item.getBoundsKey());
                    boundsText = ("".equals(contextValue9) || contextValue9 == null) ? "" : contextLabel + contextValue9 + "";
                    detailText = " ";
                    valueText = this.item.describeProperty(RouteName.buildKey(key, state, startOffset, false, false, false, false, true));
                    statusCode = this.item.stateOf(RouteName.buildBaseKey(key, state, startOffset));
                    break;
                }
                break;
            case 68378:
                if (key.equals(stringTable[17])) {
                    metricLabel = stringTable[17];
                    String contextValue10 = ChartConfig.rangeTextForKey(this.item.getRangeKey());
                    boundsText = ("".equals(contextValue10) || contextValue10 == null) ? "" : contextLabel + contextValue10 + "";
                    detailText = " ";
                    valueText = this.item.describeProperty(RouteName.buildKey(key, state, startOffset, false, false, false, false, true));
                    statusCode = this.item.stateOf(RouteName.buildBaseKey(key, state, startOffset));
                    break;
                }
                break;
            case 68379:
                if (key.equals(stringTable[156])) {
                    metricLabel = stringTable[156];
                    String contextValue11 = ChartConfig.rangeTextForKey(this.item.getRangeKey());
                    boundsText = ("".equals(contextValue11) || contextValue11 == null) ? "" : contextLabel + contextValue11 + "";
                    detailText = " ";
                    valueText = this.item.describeProperty(RouteName.buildKey(key, state, startOffset, false, false, false, false, true));
                    statusCode = this.item.stateOf(RouteName.buildBaseKey(key, state, startOffset));
                    break;
                }
                break;
            case 2015553911:
                if (key.equals(stringTable[136])) {
                    metricLabel = LocalizedMessage.format(stringTable[66], new Object[0]);
                    String contextValue12 = ChartConfig.rangeTextForKey(this.item.getRangeKey());
                    boundsText = ("".equals(contextValue12) || contextValue12 == null) ? "" : contextLabel + contextValue12 + "";
                    detailText = " ";
                    valueText = this.item.describeProperty(RouteName.buildKey(stringTable[112], state, startOffset, false, false, false, false, true));
                    statusCode = this.item.stateOf(RouteName.buildBaseKey(key, state, startOffset));
                    break;
                }
                break;
            case 2107613:
                if (key.equals(stringTable[134])) {
                    metricLabel = stringTable[134];
                    String contextValue13 = ChartConfig.boundsTextForKey(this.item.getBoundsKey());
                    boundsText = ("".equals(contextValue13) || contextValue13 == null) ? "" : contextLabel + contextValue13 + "";
                    detailText = " ";
                    valueText = this.item.describeProperty(RouteName.buildKey(key, state, startOffset, false, false, false, false, true));
                    statusCode = this.item.stateOf(RouteName.buildBaseKey(key, state, startOffset));
                    break;
                }
                break;
            case 2107620:
                if (key.equals(stringTable[158])) {
                    metricLabel = stringTable[158];
                    String contextValue14 = ChartConfig.rangeTextForKey(this.item.getRangeKey());
                    boundsText = ("".equals(contextValue14) || contextValue14 == null) ? "" : contextLabel + contextValue14 + "";
                    detailText = " ";
                    valueText = this.item.describeProperty(RouteName.buildKey(key, state, startOffset, false, false, false, false, true));
                    statusCode = this.item.stateOf(RouteName.buildBaseKey(key, state, startOffset));
                    break;
                }
                break;
            case 2107621:
                if (key.equals(stringTable[20])) {
                    metricLabel = stringTable[20];
                    String contextValue15 = ChartConfig.rangeTextForKey(this.item.getRangeKey());
                    boundsText = ("".equals(contextValue15) || contextValue15 == null) ? "" : contextLabel + contextValue15 + "";
                    detailText = " ";
                    valueText = this.item.describeProperty(RouteName.buildKey(key, state, startOffset, false, false, false, false, true));
                    statusCode = this.item.stateOf(RouteName.buildBaseKey(key, state, startOffset));
                    break;
                }
                break;
            case 2119804:
                if (key.equals(stringTable[141])) {
                    metricLabel = LocalizedMessage.format(stringTable[61], new Object[0]);
                    String contextValue16 = ChartConfig.rangeTextForKey(this.item.getRangeKey());
                    boundsText = ("".equals(contextValue16) || contextValue16 == null) ? "" : contextLabel + contextValue16 + "";
                    detailText = " ";
                    valueText = this.item.describeProperty(RouteName.buildKey(key, state, startOffset, false, false, false, false, true));
                    statusCode = this.item.stateOf(RouteName.buildBaseKey(key, state, startOffset));
                    break;
                }
                break;
            case 65336306:
                if (key.equals(stringTable[37])) {
                    metricLabel = stringTable[37];
                    String contextValue17 = ChartConfig.rangeTextForKey(this.item.getRangeKey());
                    boundsText = ("".equals(contextValue17) || contextValue17 == null) ? "" : contextLabel + contextValue17 + "";
                    detailText = " ";
                    valueText = this.item.describeProperty(RouteName.buildKey(key, state, startOffset, false, false, false, false, true));
                    statusCode = this.item.stateOf(RouteName.buildBaseKey(key, state, startOffset));
                    break;
                }
                break;
            case 149755244:
                if (key.equals(stringTable[88])) {
                    metricLabel = stringTable[36];
                    // The bounds are the item's angle formatted by ChartConfig.
                    String contextValue18 = ChartConfig.formatAngle(this.item.getAngle());
                    boundsText = ("".equals(contextValue18) || contextValue18 == null) ? "" : contextLabel + contextValue18 + "";
                    detailText = " ";
                    valueText = this.item.describeProperty(RouteName.buildKey(key, state, startOffset, false, false, false, false, true));
                    statusCode = this.item.stateOf(RouteName.buildBaseKey(key, state, startOffset));
                    break;
                }
                break;
            case 307391947:
                if (key.equals(stringTable[127])) {
                    metricLabel = LocalizedMessage.format(stringTable[145], new Object[0]);
                    // This case and the next two format the bounds from the whole item rather than
                    // from a single property.
                    String contextValue19 = ChartConfig.formatItemFactor(this.item);
                    boundsText = ("".equals(contextValue19) || contextValue19 == null) ? "" : contextLabel + contextValue19 + "";
                    detailText = " ";
                    valueText = this.item.describeProperty(RouteName.buildKey(key, state, startOffset, false, false, false, false, true));
                    statusCode = this.item.stateOf(RouteName.buildBaseKey(key, state, startOffset));
                    break;
                }
                break;
            case 1129361141:
                if (key.equals(stringTable[169])) {
                    metricLabel = LocalizedMessage.format(stringTable[116], new Object[0]);
                    String contextValue20 = ChartConfig.formatItemFactor(this.item);
                    boundsText = ("".equals(contextValue20) || contextValue20 == null) ? "" : contextLabel + contextValue20 + "";
                    detailText = " ";
                    valueText = this.item.describeProperty(RouteName.buildKey(key, state, startOffset, false, false, false, false, true));
                    statusCode = this.item.stateOf(RouteName.buildBaseKey(key, state, startOffset));
                    break;
                }
                break;
            case 1258443860:
                if (key.equals(stringTable[96])) {
                    metricLabel = LocalizedMessage.format(stringTable[97], new Object[0]);
                    String contextValue21 = ChartConfig.formatItemFactor(this.item);
                    boundsText = ("".equals(contextValue21) || contextValue21 == null) ? "" : contextLabel + contextValue21 + "";
                    detailText = " ";
                    valueText = this.item.describeProperty(RouteName.buildKey(key, state, startOffset, false, false, false, false, true));
                    statusCode = this.item.stateOf(RouteName.buildBaseKey(key, state, startOffset));
                    break;
                }
                break;
            default:
                break;
        }

        // This uses the same status-to-icon mapping as addNamedRow. The default of -1 for an
        // unmatched key gives no icon.
        ImageIcon statusIcon = statusCode == 1 ? this.iconOk : statusCode == 0 ? this.iconError : this.iconBlank;
        JLabel metricCell = createLabel(metricLabel, true);
        panel.add(metricCell, stringTable[101]);
        JLabel boundsCell = createLabel(boundsText, false);
        // All four text cells share one constraint, and the status cell uses the row-ending
        // constraint.
        panel.add(boundsCell, stringTable[101]);
        JLabel detailsCell = createLabel(detailText, false);
        panel.add(detailsCell, stringTable[101]);
        JLabel valueCell = createLabel(valueText, false);
        panel.add(valueCell, stringTable[101]);
        JLabel statusCell = createLabel("", false);
        if (statusIcon != this.iconBlank) {
            statusCell.setIcon(statusIcon);
        }
        panel.add(statusCell, stringTable[125]);
        return panel;
    }

    /**
     * Builds a centered, opaque white cell with a light gray border, which is lighter than the
     * gray borders of the text and icon rows. It is made bold only when asked.
     */
    private JLabel createLabel(String text, boolean bold) {
        JLabel label = new JLabel();
        label.setText(text);
        label.setBorder(BorderFactory.createLineBorder(Color.lightGray));
        label.setHorizontalAlignment(SwingConstants.CENTER);
        if (bold) {
            makeBold(label);
        }
        label.setOpaque(true);
        label.setBackground(Color.white);
        return label;
    }

    private void makeBold(JLabel label) {
        Font base = label.getFont();
        // OR adds bold and keeps any other style bits, so calling it twice changes nothing.
        label.setFont(base.deriveFont(base.getStyle() | Font.BOLD));
    }

    /**
     * Reads the shared text first, because several later branches depend on it. The steps run in
     * order: clear the grid, set the title, choose the icons, fill rows by category, add the
     * metrics grid, and add the paired-item section.
     */
    final void rebuild() {
        String viewOverride = ToolBarPanel.getSharedText();
        // A missing context returns before removeAll, so whatever rows were there stay visible.
        if (this.context == null) {
            return;
        }
        // The panel is emptied and marked for layout and repaint before new rows are added, so
        // rows from the previous item cannot remain.
        this.contentPanel.removeAll();
        this.contentPanel.revalidate();
        this.contentPanel.repaint();
        // A new MigLayout replaces both the constraints and any cell positions kept from the
        // earlier rows.
        this.contentPanel.setLayout(new MigLayout(stringTable[70], stringTable[62], stringTable[86]));
        int state = this.context.getDisplayMode();
        // Display mode 2 selects one title and every other mode selects the other. The title is
        // set even when no item follows.
        this.title = state == 2 ? stringTable[83] : stringTable[24];

        if (this.item == null) {
            return;
        }

        String category = this.item.getCategory();

        // Visible in the current mode shows the ok icon; otherwise iconBlank, which is null, shows
        // no icon.
        if (this.item.isVisibleAt(state)) {
            this.stateIcon = this.iconOk;
        } else {
            this.stateIcon = this.iconBlank;
        }

        // Cardinality 1 sets the pending icon, and the flag state then picks warning for 1 or
        // error for 0. Cardinality 0 sets the disabled icon. Any other value, or another flag
        // state, leaves these fields as they were for the previous item.
        int cardinality = this.item.getCardinality();
        if (cardinality == 1) {
            this.cardinalityIcon = this.iconPending;
            if (this.item.getFlagState() == 1) {
                this.warningIcon = this.iconWarning;
            } else if (this.item.getFlagState() == 0) {
                this.warningIcon = this.iconError;
            }
        } else if (cardinality == 0) {
            this.cardinalityIcon = this.iconDisabled;
        }

        // Only 1 and 0 change the secondary icon; any other state keeps the icon from the previous
        // rebuild.
        int secondaryState = this.item.iconStateFor(state);
        if (secondaryState == 1) {
            this.secondaryIcon = this.iconOk;
        } else if (secondaryState == 0) {
            this.secondaryIcon = this.iconError;
        }

        int tertiaryState = this.item.countOf(stringTable[8]);
        // Without a shared text the error icon is used even for state 1.
        if (tertiaryState == 1 && viewOverride != null) {
            this.tertiaryIcon = this.iconOk;
        } else {
            this.tertiaryIcon = this.iconError;
        }

        // -1 means no category matched, and the switch below then goes straight to the default
        // message row.
        int layout = -1;
        // The string is matched by hashCode and then confirmed with equals. A null category throws
        // NullPointerException here.
        switch (category.hashCode()) {
            case 93087508:
                if (category.equals(stringTable[73])) {
                    layout = 0;
                }
                break;
            case 2507666:
                if (category.equals(stringTable[67])) {
                    layout = 1;
                }
                break;
            case 1347703757:
                if (category.equals(stringTable[11])) {
                    layout = 2;
                }
                break;
            case -1812257982:
                if (category.equals(stringTable[5])) {
                    layout = 3;
                }
                break;
            case -1846435544:
                if (category.equals(stringTable[26])) {
                    layout = 4;
                }
                break;
            case -1103457724:
                if (category.equals(stringTable[46])) {
                    layout = 5;
                }
                break;
            default:
                break;
        }

        // Without a shared text each layout also runs all the ones after it.
        switch (layout) {
            // As an example, take the category at entry 11, which gives layout 2. With a shared
            // text present, only fillStatus runs. Without it, the calls run fillStatus twice, then
            // fillDetails, then fillExtended, and finally the default message row.
            case 0:
                fillBasicInfo();
                if (viewOverride != null) {
                    break;
                }
            case 1:
                fillSummary();
                if (viewOverride != null) {
                    break;
                }
            case 2:
                fillStatus();
                if (viewOverride != null) {
                    break;
                }
            case 3:
                fillStatus();
                if (viewOverride != null) {
                    break;
                }
            case 4:
                fillDetails();
                if (viewOverride != null) {
                    break;
                }
            case 5:
                fillExtended();
                if (viewOverride != null) {
                    break;
                }
            // Reached for an unmatched category, and also at the end of the fall-through chain
            // when there is no shared text.
            default:
                // Uses an empty label, so the message shows as a value cell beside a blank header.
                addTextRow("", LocalizedMessage.format(stringTable[7], new Object[0]));
                break;
        }

        // -1 is passed as the start offset for every metric row. The rows are appended directly to
        // contentPanel.
        buildDetailsPanel(state, -1);
        ContourData otherItem = ChartConfig.findOtherItem(this.item);
        // The section rows appear only when the paired item exists, is a QuadPatch, and has the
        // type name at entry 81. Otherwise the sheet ends with the metric rows.
        if (otherItem != null && (otherItem instanceof QuadPatch) && stringTable[81].equals(otherItem.getTypeName())) {
            // The two counts are joined by a separator entry. For example, counts 3 and 5 become
            // "3", then the separator, then "5".
            String metricValue = this.item.getCount() + stringTable[47] + otherItem.getCount();
            addTextRow(LocalizedMessage.format(stringTable[130], new Object[0]), metricValue, true);
            // Passes contentPanel, so the section headers and rows continue the same grid.
            addSectionRows(this.contentPanel);
        }
    }

    /**
     * Six change kinds always rebuild. Matrix and structure changes rebuild only when the request
     * is not flagged, and all other kinds are ignored. The shared text is read once, before the
     * switch.
     */
    @Override
    public void onChange(RequestContext request) {
        String viewMessage = ToolBarPanel.getSharedText();
        switch (request.getContext()) {
            case COMMENTS_MODIFIED:
            case NAME_MODIFIED:
            case HYPERLINK_MODIFIED:
            case ITEM_GROUP_MODIFIED:
            case SRC_LOCATOR_NAME_MODIFIED:
            case CREATE_MODE_TERMINATED:
                rebuild();
                break;
            case MATRIX_MODIFIED:
            case STRUCTURE_MODIFIED:
                // A flagged matrix or structure change leaves the current sheet unchanged.
                if (!request.isFlagged()) {
                    rebuild();
                    // Without a shared text the panel is rebuilt a second time.
                    if (viewMessage == null) {
                        rebuild();
                    }
                }
                break;
            default:
                break;
        }
    }
}
