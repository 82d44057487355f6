/*
 * Builds the labelled Swing rows of a settings form and keeps table views in step with model data.
 * Each row builder lays out a one-row GridBagLayout panel (label, editor, optional hidden button)
 * using createConstraints, then registers the panel and its parts in a PropertyMap under keys made
 * of a prefix from the decoded string table plus the row name. Callers later fetch a row's parts
 * by that same name. The static initializer must finish before any builder runs, since every font
 * name and key prefix comes from the strings array. refreshResultTable and fillTable rebuild
 * DefaultTableModel rows from a Beam or ItemNode2, and scrollCellToVisible brings the selected row
 * into view.
 */
package unnamed;

import geometry.Tuple3;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

public class SettingsPanels {

    /**
     * Base spacing in pixels; largeGap is derived from it as 2 * 5 = 10 in the static block.
     */
    public static int smallGap;
    public static int largeGap;

    /**
     * Shared size presets, all assigned in the static block.
     */
    public static Dimension smallSize;
    public static Dimension windowSize;
    public static Dimension panelSize;
    public static Dimension compactSize;
    public static Dimension minSize;

    /**
     * Same width as panelSize but smallGap shorter: 315 x (445 - 5) = 315 x 440.
     */
    public static Dimension panelInnerSize;

    public static int zero;
    public static int rowHeightLarge;

    /**
     * Height in pixels of every label, button and field row built here; the hidden side buttons
     * are rowHeight square (23 x 23).
     */
    public static int rowHeight;
    public static int labelWidth;
    public static int columnGap;

    /**
     * Insets for grid cells; createConstraints gives column 0 leftInsets and every other column
     * noInsets.
     */
    private static final Insets leftInsets;
    private static final Insets noInsets;
    private static final Insets topInsets;
    private static final Insets rightInsets;

    /**
     * Used as the fixed label width (58 px) in most row builders.
     */
    static final private int unusedLimit = 58;
    static final private String defaultFontName;
    /**
     * Used as the point size of every label font in the row builders.
     */
    static final private int unusedSize = 11;

    static Color highlightColor;

    /**
     * Table of 27 decoded strings; builders index into it for font names, map key prefixes, layout
     * constraints and combo items, so its order must not change.
     */
    private final static String[] strings;
    static {
        // strings are stored XOR-encoded in two packed blocks of length-prefixed segments
        String[] decoded = new String[27];
        // count is the next free slot in decoded and advances once per decoded segment.
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first segment's length is fixed here; each later segment's length is read from the
        // character just before it.
        int segmentLength = 3;
        // index starts at -1 because the loop increments it before reading, so the first segment
        // starts at position 0.
        int index = -1;
        int blockKey = 75;
        boolean lastBlock = false;
        // Walks the current block segment by segment; after the first block is exhausted the loop
        // repeats once over the second block, then stops.
        while (true) {
            index++;
            char[] chars = packed.substring(index, index + segmentLength).toCharArray();
            int pos = 0;
            do {
                int posKey;
                // posKey cycles through seven values by the character's position within the
                // segment, so position 7 uses the same key as position 0.
                switch (pos % 7) {
                    case 0:
                        posKey = 82;
                        break;
                    case 1:
                        posKey = 88;
                        break;
                    case 2:
                        posKey = 77;
                        break;
                    case 3:
                        posKey = 127;
                        break;
                    case 4:
                        posKey = 72;
                        break;
                    case 5:
                        posKey = 36;
                        break;
                    default:
                        posKey = 94;
                        break;
                }
                // Each character is XORed with blockKey ^ posKey, combining the per-block key with
                // the per-position key.
                chars[pos] = (char) (chars[pos] ^ (blockKey ^ posKey));
                pos++;
            } while (pos < chars.length);
            // Interning lets the decoded values be compared by reference with equal string
            // literals.
            decoded[count++] = new String(chars).intern();
            // Moves index to the length character after the segment. For example, a first segment
            // occupying positions 0 to 2 leaves index at 3, whose character gives the next length;
            // the next segment then starts at position 4.
            if ((index += segmentLength) < packedLength) {
                segmentLength = packed.charAt(index);
                continue;
            }
            // Only the second pass through the loop ends it; the first pass falls through to load
            // the second block.
            if (lastBlock)
                break;
            // Switches to the second block, which has its own fixed first-segment length (16) and
            // block key (40).
            packed = "";
            packedLength = packed.length();
            segmentLength = 16;
            index = -1;
            blockKey = 40;
            lastBlock = true;
        }
        strings = decoded;
        // Assigned from the decoded table, so it must follow the decoding loop above.
        defaultFontName = strings[12];

        // Layout metrics; the values below depend on smallGap, so it must be set before them.
        rowHeight = 23; labelWidth = 22;
        columnGap = 8; smallGap = 5;
        largeGap = 2*smallGap;
        smallSize = new Dimension(150, 200); windowSize = new Dimension(600, 500);
        panelSize = new Dimension(315, 445);
        panelInnerSize = new Dimension(panelSize.width, panelSize.height-smallGap);
        zero = 0; rowHeightLarge = 55;
        // leftInsets keeps 2 px to the left and smallGap (5 px) to the right of a column-0 label.
        leftInsets = new Insets(0, 2, 0, smallGap);
        noInsets = new Insets(0, 0, 0, 0); topInsets = new Insets(smallGap, 0, smallGap, smallGap);
        rightInsets = new Insets(smallGap, smallGap, smallGap, 0);
        highlightColor = null;
    }

    /**
     * Builds a horizontal BoxLayout row holding only an EffectLabel with a 5 px right padding, and
     * registers the panel and the label under two prefixed keys for name.
     */
    public static JPanel createLabelledPanel(PropertyMap map, String name, String label) {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        EffectLabel ep = new EffectLabel(label, SwingConstants.LEFT);
        ep.setLabelFont(new Font(strings[12], Font.PLAIN, unusedSize));
        ep.setHorizontalTextPosition(SwingConstants.LEFT);
        panel.add(ep);
        ep.setHorizontalAlignment(SwingConstants.LEFT);
        ep.setBorder(BorderFactory.createCompoundBorder(ep.getBorder(), BorderFactory.createEmptyBorder(0, 0, 0, 5)));
        map.put(strings[5] + name, panel);
        map.put(strings[13] + name, ep);
        return panel;
    }

    /**
     * Builds a two-column row: an EffectLabel in column 0 and an initially empty JLabel in column
     * 1 that callers fill with a value through its map entry. The panel, value label and caption
     * are registered under three prefixed keys.
     */
    public static JPanel createLabelledPairPanel(PropertyMap map, String name, String label) {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();

        EffectLabel ep = new EffectLabel(label, SwingConstants.LEFT);
        ep.setLabelFont(new Font(strings[12], Font.PLAIN, unusedSize));
        ep.setHorizontalTextPosition(SwingConstants.LEFT);
        panel.add(ep, createConstraints(0));

        gridBagConstraints = createConstraints(1);
        JLabel ept = new JLabel("", SwingConstants.LEFT);
        ept.setHorizontalAlignment(SwingConstants.LEFT);
        ept.setBorder(BorderFactory.createCompoundBorder(ept.getBorder(), BorderFactory.createEmptyBorder(0, 0, 0, 5)));
        panel.add(ept, gridBagConstraints);
        map.put(strings[5] + name, panel);
        map.put(strings[11] + name, ept);
        map.put(strings[13]+ name, ep);
        return panel;
    }

    /**
     * Like createLabelledPairPanel but with a plain JLabel caption fixed at 87 x 23. It uses
     * another font name from the table and registers the row under its own key prefixes, so
     * lookups must use those prefixes.
     */
    public static JPanel createLabelValuePanel(PropertyMap map, String name, String label) {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();

        JLabel jl = new JLabel(label, SwingConstants.LEFT);
        jl.setFont(new Font(strings[6], Font.PLAIN, unusedSize));
        jl.setPreferredSize(new Dimension((int) Math.round(87.0), rowHeight));
        jl.setMinimumSize(jl.getPreferredSize());
        jl.setHorizontalTextPosition(SwingConstants.LEFT);
        panel.add(jl, createConstraints(0));

        gridBagConstraints = createConstraints(1);
        JLabel jlt = new JLabel("", SwingConstants.LEFT);
        jlt.setHorizontalAlignment(SwingConstants.LEFT);
        jlt.setBorder(BorderFactory.createCompoundBorder(jlt.getBorder(), BorderFactory.createEmptyBorder(0, 0, 0, 5)));
        panel.add(jlt, gridBagConstraints);
        map.put(strings[0] + name, panel);
        map.put(strings[7] + name, jlt);
        map.put(strings[14] + name, jl);
        return panel;
    }

    /**
     * Lays out the label, progress bar and button of a ProgressPanel across three columns. A null
     * p is replaced by a new ProgressPanel, so the map always holds a usable instance under the
     * progress key.
     */
    public static JPanel createFieldPanel(PropertyMap map, String name, String lbl, ProgressPanel p) {
        JPanel panel = new JPanel(new GridBagLayout());
        p = p != null ? p : new ProgressPanel();
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        JLabel jLabel = p.getLabel();
        jLabel.setFont(new Font(strings[12], Font.PLAIN, unusedSize));
        // The caption is fixed at 174 x 23, twice the width of the label in createLabelValuePanel.
        jLabel.setPreferredSize(new Dimension(Math.round(174.0f), rowHeight));
        jLabel.setMinimumSize(jLabel.getPreferredSize());
        jLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        panel.add(jLabel, createConstraints(0));

        gridBagConstraints = createConstraints(1);
        panel.add(p.getProgressBar(), gridBagConstraints);

        gridBagConstraints = createConstraints(2);
        panel.add(p.getButton(), gridBagConstraints);

        map.put(strings[5] + name, panel);
        map.put(strings[10] + name, p);
        map.put(strings[13] + name, jLabel);
        map.put(strings[21] + name, p.getButton());
        return panel;
    }

    /**
     * Label plus text field row; the field always gets the focus highlight listener, and editable
     * decides whether the user can type into it.
     */
    public static JPanel createTextFieldRow(AppContext2 ctx, PropertyMap map, String name, String label, boolean editable) {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();

        JLabel jLabel = new JLabel(label, SwingConstants.LEFT);
        jLabel.setFont(new Font(strings[12], Font.PLAIN, unusedSize));
        jLabel.setPreferredSize(new Dimension(unusedLimit, rowHeight));
        jLabel.setMinimumSize(jLabel.getPreferredSize());
        // The maximum size is also pinned here, so the label cannot grow past 58 x 23 even when
        // the field column stretches.
        jLabel.setMaximumSize(jLabel.getPreferredSize());
        jLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        panel.add(jLabel, createConstraints(0));

        gridBagConstraints = createConstraints(1);
        // Alignment 11 is SwingConstants.TRAILING, so the text sits on the trailing side in the
        // current component orientation.
        JTextField jtf = createTextField(ctx, true, false, editable, 11, null);
        panel.add(jtf, gridBagConstraints);

        map.put(strings[5] + name, panel);
        map.put(strings[11] + name, jtf);
        map.put(strings[13] + name, jLabel);
        return panel;
    }

    /**
     * Places a PointEditorPanel for a three-value position in column 1. Callers fetch the editor
     * through its own key prefix rather than the text-field prefix.
     */
    public static JPanel createChoiceRow(AppContext2 ctx, PropertyMap map, String name, String label, boolean toggle) {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();

        JLabel jLabel = new JLabel(label, SwingConstants.LEFT);
        jLabel.setFont(new Font(strings[12], Font.PLAIN, unusedSize));
        jLabel.setPreferredSize(new Dimension(unusedLimit, rowHeight));
        jLabel.setMinimumSize(jLabel.getPreferredSize());
        jLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        panel.add(jLabel, createConstraints(0));

        gridBagConstraints = createConstraints(1);
        PointEditorPanel jtf = new PointEditorPanel(LocalizedMessage.EMPTY, false, PropertyType.POSITION3, ComponentState2.ENABLED, null);
        panel.add(jtf, gridBagConstraints);

        map.put(strings[5] + name, panel);
        map.put(strings[23] + name, jtf);
        map.put(strings[13] + name, jLabel);
        return panel;
    }

    /**
     * Shared text-field factory with 15 columns and 5 px extra right padding. The resize parameter
     * sets editability, and alignment is passed straight to setHorizontalAlignment, so it must be
     * a SwingConstants value that JTextField accepts.
     */
    public static JTextField createTextField(AppContext2 ctx, boolean highlight, boolean clipboard, boolean resize, int alignment, Font fnt) {
        JTextField ret = new JTextField(15);
        // Adds FocusHighlightListener when highlight is true; every row builder that calls this
        // passes a value for it.
        if (highlight)
            ret.addFocusListener(new FocusHighlightListener(ret, ctx));
        ret.setHorizontalAlignment(alignment);
        // A font is applied only when fnt is non-null; otherwise the look-and-feel default font
        // stays.
        if (fnt != null)
            ret.setFont(fnt != null ? fnt : new Font(strings[12], Font.BOLD, 12));
        ret.setBorder(BorderFactory.createCompoundBorder(ret.getBorder(), BorderFactory.createEmptyBorder(0, 0, 0, 5)));
        ret.setEditable(resize);
        // When clipboard is true, a ClipboardMenu is constructed for the field with a localized
        // string looked up from the table.
        if (clipboard) {
            ClipboardMenu cm = new ClipboardMenu(ret, SwingLocalizedMessage.getLocalString(strings[22]), "");
        }
        return ret;
    }

    /**
     * Label, read-only-or-editable field and a 23 x 23 button in column 2. The button starts
     * hidden, and GridBagLayout ignores invisible components, so the row looks like label and
     * field until a caller makes the button visible.
     */
    public static JPanel createTextFieldWithButtonRow(PropertyMap map, String name, String label, boolean editable) {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();

        JLabel jLabel = new JLabel(label, SwingConstants.LEFT);
        jLabel.setFont(new Font(strings[12], Font.PLAIN, unusedSize));
        jLabel.setPreferredSize(new Dimension(unusedLimit, rowHeight));
        jLabel.setMinimumSize(jLabel.getPreferredSize());
        panel.add(jLabel, createConstraints(0));

        gridBagConstraints = createConstraints(1);
        // Passes false for highlight, so this field gets no focus listener even when editable.
        JTextField jtf = createTextField(AppContext2.current(), false, false, editable, 11, null);
        panel.add(jtf, gridBagConstraints);
        gridBagConstraints = createConstraints(2);

        JButton jBtn = new JButton("");
        jBtn.setPreferredSize(new Dimension(rowHeight, rowHeight));
        jBtn.setMinimumSize(jBtn.getPreferredSize());
        jBtn.setMaximumSize(jBtn.getPreferredSize());
        jBtn.setVisible(false);
        panel.add(jBtn, gridBagConstraints);
        map.put(strings[5] + name, panel);
        map.put(strings[11] + name, jtf);
        map.put(strings[13] + name, jLabel);
        map.put(strings[21] + name, jBtn);
        return panel;
    }

    /**
     * Same layout as createTextFieldWithButtonRow, but the trailing control is a JToggleButton and
     * the field gets the focus highlight only when it is editable.
     */
    public static JPanel createToggleFieldRow(PropertyMap map, String name, String label, boolean editable) {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();

        JLabel jLabel = new JLabel(label, SwingConstants.LEFT);
        jLabel.setFont(new Font(strings[12], Font.PLAIN, unusedSize));
        jLabel.setPreferredSize(new Dimension(unusedLimit, rowHeight));
        jLabel.setMinimumSize(jLabel.getPreferredSize());
        panel.add(jLabel, createConstraints(0));

        gridBagConstraints = createConstraints(1);
        JTextField jtf = createTextField(AppContext2.current(), editable, false, editable, 11, null);
        panel.add(jtf, gridBagConstraints);

        gridBagConstraints = createConstraints(2);
        JToggleButton jBtn = new JToggleButton("");
        jBtn.setPreferredSize(new Dimension(rowHeight, rowHeight));
        jBtn.setMinimumSize(jBtn.getPreferredSize());
        jBtn.setMaximumSize(jBtn.getPreferredSize());
        jBtn.setVisible(false);
        panel.add(jBtn, gridBagConstraints);
        map.put(strings[5] + name, panel);
        map.put(strings[11] + name, jtf);
        map.put(strings[13] + name, jLabel);
        map.put(strings[21] + name, jBtn);
        return panel;
    }

    /**
     * Spinner row whose SpinnerNumberModel throws IllegalArgumentException if val lies outside
     * min..max. For example, val 5 with min 0, max 10, step 1 is accepted, while val 12 is
     * rejected.
     */
    public static JPanel createSpinnerRow(PropertyMap map, String name, String label, int val, int min, int max, int step) {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();

        JLabel jLabel = new JLabel(label, SwingConstants.LEFT);
        jLabel.setFont(new Font(strings[12], Font.PLAIN, unusedSize));
        jLabel.setPreferredSize(new Dimension(unusedLimit, rowHeight));
        jLabel.setMinimumSize(jLabel.getPreferredSize());
        panel.add(jLabel, createConstraints(0));

        gridBagConstraints = createConstraints(1);
        JSpinner jtf = new JSpinner();
        ((JSpinner.DefaultEditor) jtf.getEditor()).getTextField().setHorizontalAlignment(SwingConstants.CENTER);
        jtf.setModel(new SpinnerNumberModel(val, min, max, step));
        panel.add(jtf, gridBagConstraints);

        gridBagConstraints = createConstraints(2);
        JToggleButton jBtn = new JToggleButton("");
        jBtn.setPreferredSize(new Dimension(rowHeight, rowHeight));
        jBtn.setMinimumSize(jBtn.getPreferredSize());
        jBtn.setMaximumSize(jBtn.getPreferredSize());
        jBtn.setVisible(false);
        panel.add(jBtn, gridBagConstraints);
        map.put(strings[5] + name, panel);
        map.put(strings[11] + name, jtf);
        map.put(strings[13] + name, jLabel);
        map.put(strings[21] + name, jBtn);
        return panel;
    }

    /**
     * Spinner row with the spinner's default model and no trailing button.
     */
    public static JPanel createSpinnerOnlyRow(PropertyMap map, String name, String label) {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();

        JLabel jLabel = new JLabel(label, SwingConstants.LEFT);
        jLabel.setFont(new Font(strings[12], Font.PLAIN, unusedSize));
        jLabel.setPreferredSize(new Dimension(unusedLimit, rowHeight));
        jLabel.setMinimumSize(jLabel.getPreferredSize());
        panel.add(jLabel, createConstraints(0));

        gridBagConstraints = createConstraints(1);
        JSpinner jtf = new JSpinner();
        ((JSpinner.DefaultEditor) jtf.getEditor()).getTextField().setHorizontalAlignment(SwingConstants.CENTER);
        panel.add(jtf, gridBagConstraints);

        map.put(strings[5] + name, panel);
        map.put(strings[11] + name, jtf);
        map.put(strings[13] + name, jLabel);
        return panel;
    }

    /**
     * Slider row; JSlider(1, 10) starts at the midpoint (1 + 10) / 2 = 5.
     */
    public static JPanel createSliderRow(PropertyMap map, String name, String label) {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();

        JLabel jLabel = new JLabel(label, SwingConstants.LEFT);
        jLabel.setFont(new Font(strings[12], Font.PLAIN, unusedSize));
        jLabel.setPreferredSize(new Dimension(unusedLimit, rowHeight));
        jLabel.setMinimumSize(jLabel.getPreferredSize());
        panel.add(jLabel, createConstraints(0));

        gridBagConstraints = createConstraints(1);
        JSlider jtf = new JSlider(1, 10);
        panel.add(jtf, gridBagConstraints);
        map.put(strings[5] + name, panel);
        map.put(strings[11] + name, jtf);
        map.put(strings[13] + name, jLabel);
        return panel;
    }

    /**
     * Slider row ranging 1..100 (starting at 50) drawn by BubbleSliderUI; val is stored in the map
     * under the panel key.
     */
    public static JPanel createIntSliderRow(PropertyMap map, String name, String label, int val) {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();

        JLabel jLabel = new JLabel(label, SwingConstants.LEFT);
        jLabel.setFont(new Font(strings[12], Font.PLAIN, unusedSize));
        jLabel.setPreferredSize(new Dimension(unusedLimit, rowHeight));
        jLabel.setMinimumSize(jLabel.getPreferredSize());
        panel.add(jLabel, createConstraints(0));

        gridBagConstraints = createConstraints(1);
        JSlider jtf = new JSlider(1, 100);
        jtf.setUI(new BubbleSliderUI(jtf));
        panel.add(jtf, gridBagConstraints);

        map.put(strings[5] + name, val);
        map.put(strings[11] + name, jtf);
        map.put(strings[13] + name, jLabel);
        return panel;
    }

    /**
     * Uses a flat JToggleButton holding a JLabel as the row caption, so the caption can carry a
     * selected state and a tooltip. Any exception while building is logged and the panel is
     * returned, possibly with only some parts added and registered.
     */
    public static JPanel createToggleTextRow(PropertyMap map, String name, String label, String tip, boolean editable) {
        JPanel panel = new JPanel(new GridBagLayout());
        try {
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            JToggleButton jtb = new JToggleButton("");
            jtb.setIconTextGap(0);
            // BorderLayout lets the caption JLabel be placed inside the button with a layout
            // constraint taken from the string table.
            jtb.setLayout(new BorderLayout());
            JLabel jl = new JLabel(label);
            jl.setFont(new Font(strings[12], Font.PLAIN, unusedSize));
            jtb.add(jl, strings[9]);
            panel.add(jtb, createConstraints(0));

            gridBagConstraints = createConstraints(1);
            jtb.setHorizontalAlignment(SwingConstants.RIGHT);
            jtb.setToolTipText(tip);
            // With no margin, border, focus ring or content fill, the toggle button draws only its
            // embedded label.
            jtb.setMargin(new Insets(0, 0, 0, 0));
            jtb.setBorderPainted(false);
            jtb.setFocusPainted(false);
            jtb.setContentAreaFilled(false);
            jtb.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            jtb.setPreferredSize(new Dimension(unusedLimit, rowHeight));
            jtb.setMinimumSize(jtb.getPreferredSize());

            JTextField jtf = createTextField(AppContext2.current(), editable, true, editable, 11, null);
            panel.add(jtf, gridBagConstraints);
            map.put(strings[5] + name, panel);
            map.put(strings[11] + name, jtf);
            map.put(strings[17] + name, jtb);
        } catch (Exception ex) {
            Log.logger.error(ex.getLocalizedMessage());
        }
        return panel;
    }

    /**
     * Multi-line variant: the caption toggle spans one grid row and the wrapping text area spans
     * size rows. The text area is editable regardless of editable, which only decides whether a
     * clipboard menu is constructed.
     */
    public static JPanel createTextAreaRow(PropertyMap map, String name, String label, String tip, int size, boolean editable) {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        JToggleButton jtb = new JToggleButton("");
        jtb.setIconTextGap(0);
        jtb.setLayout(new BorderLayout());
        JLabel jl = new JLabel(label);
        jl.setFont(new Font(strings[12], Font.PLAIN, unusedSize));
        jtb.add(jl, strings[1]);
        jtb.setHorizontalAlignment(SwingConstants.RIGHT);
        jtb.setVerticalAlignment(SwingConstants.TOP);
        jtb.setVerticalTextPosition(SwingConstants.TOP);
        jtb.setToolTipText(tip);
        jtb.setMargin(new Insets(0, 0, 0, 0));
        jtb.setBorderPainted(false);
        jtb.setFocusPainted(false);
        jtb.setContentAreaFilled(false);
        // An 8 px top border lines the caption up with the first text line.
        jtb.setBorder(BorderFactory.createEmptyBorder(8, 0, 0, 0));
        jtb.setPreferredSize(new Dimension(unusedLimit, rowHeight));
        jtb.setMinimumSize(jtb.getPreferredSize());
        panel.add(jtb, createConstraintsWithHeight(0, 1));

        gridBagConstraints = createConstraintsWithHeight(1, size);
        JTextArea jtf = new JTextArea();
        jtf.setFont(new Font(strings[12], Font.PLAIN, 12));
        jtf.setWrapStyleWord(true);
        jtf.setLineWrap(true);
        JScrollPane jScp = new JScrollPane(jtf);
        // Line wrapping makes horizontal scrolling unnecessary; the scroll pane prefers 58 x 46
        // (two rows of 23).
        jScp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jScp.setPreferredSize(new Dimension(unusedLimit, rowHeight*2));
        jtf.setEditable(true);
        panel.add(jScp, gridBagConstraints);

        if (editable) {
            ClipboardMenu cm = new ClipboardMenu(jtf, SwingLocalizedMessage.getLocalString(strings[18]), "");
        }
        map.put(strings[5] + name, panel);
        map.put(strings[19] + name, jtf);
        map.put(strings[17] + name, jtb);
        return panel;
    }

    /**
     * Caption is a flat JButton styled like a label, so clicking it can trigger an action;
     * alignment 10 (SwingConstants.LEADING) keeps the field text on the leading side.
     */
    public static JPanel createButtonFieldRow(PropertyMap map, String name, String label, String tip, boolean editable) {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        JButton jb = new JButton(label);
        jb.setFont(new Font(strings[12], Font.PLAIN, unusedSize));
        jb.setHorizontalTextPosition(SwingConstants.LEFT);
        jb.setHorizontalAlignment(SwingConstants.RIGHT);
        jb.setToolTipText(tip);
        jb.setMargin(new Insets(0, 0, 0, 0));
        jb.setBorderPainted(false);
        jb.setFocusPainted(false);
        jb.setContentAreaFilled(false);
        jb.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jb.setPreferredSize(new Dimension(unusedLimit, rowHeight));
        jb.setMinimumSize(jb.getPreferredSize());
        panel.add(jb, createConstraints(0));

        gridBagConstraints = createConstraints(1);
        JTextField jtf = createTextField(AppContext2.current(), editable, true, editable, 10, null);
        panel.add(jtf, gridBagConstraints);

        gridBagConstraints = createConstraints(2);
        JButton jBtn = new JButton("");
        jBtn.setPreferredSize(new Dimension(rowHeight, rowHeight));
        jBtn.setMinimumSize(jBtn.getPreferredSize());
        jBtn.setMaximumSize(jBtn.getPreferredSize());
        jBtn.setVisible(false);
        panel.add(jBtn, gridBagConstraints);
        map.put(strings[5] + name, panel);
        map.put(strings[11] + name, jtf);
        map.put(strings[26] + name, jb);
        map.put(strings[21] + name, jBtn);
        return panel;
    }

    /**
     * Alignment 0 (SwingConstants.CENTER) centers the text. Only the panel, field and hidden
     * button are registered; the caption label has no map entry.
     */
    public static JPanel createLabelFieldButtonRow(PropertyMap map, String name, String label, String tip, boolean editable) {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        JLabel jLabel = new JLabel(label, SwingConstants.LEFT);
        jLabel.setFont(new Font(strings[12], Font.PLAIN, unusedSize));
        jLabel.setPreferredSize(new Dimension(unusedLimit, rowHeight));
        jLabel.setMinimumSize(jLabel.getPreferredSize());
        panel.add(jLabel, createConstraints(0));

        gridBagConstraints = createConstraints(1);
        JTextField jtf = createTextField(AppContext2.current(), editable, true, editable, 0, null);
        panel.add(jtf, gridBagConstraints);

        gridBagConstraints = createConstraints(2);
        JButton jBtn = new JButton("");
        jBtn.setPreferredSize(new Dimension(rowHeight, rowHeight));
        jBtn.setMinimumSize(jBtn.getPreferredSize());
        jBtn.setMaximumSize(jBtn.getPreferredSize());
        jBtn.setVisible(false);

        panel.add(jBtn, gridBagConstraints);
        map.put(strings[5] + name, panel);
        map.put(strings[11] + name, jtf);
        map.put(strings[24] + name, jBtn);
        return panel;
    }

    /**
     * Combo row offering five entries from the string table, with the first selected and a bold
     * 12-point font.
     */
    public static JPanel createComboRow(PropertyMap map, String name, String label) {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        JLabel jLabel = new JLabel(label, SwingConstants.LEFT);
        jLabel.setFont(new Font(strings[12], Font.PLAIN, unusedSize));
        jLabel.setPreferredSize(new Dimension(unusedLimit, rowHeight));
        jLabel.setMinimumSize(jLabel.getPreferredSize());
        panel.add(jLabel, createConstraints(0));

        gridBagConstraints = createConstraints(1);
        String[] items = {strings[20], strings[4], strings[15], strings[8], strings[3]};
        JComboBox jc = new JComboBox<String>(items);
        jc.setSelectedIndex(0);
        jc.setFont(new Font(strings[12], Font.BOLD, 12));
        panel.add(jc, gridBagConstraints);
        map.put(strings[5] + name, panel);
        map.put(strings[16] + name, jc);
        map.put(strings[13] + name, jLabel);
        return panel;
    }

    /**
     * Read-only centered bold text field built directly rather than through createTextField, so it
     * has no focus listener or clipboard menu.
     */
    public static JPanel createReadOnlyRow(PropertyMap map, String name, String label) {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        JLabel jLabel = new JLabel(label, SwingConstants.LEFT);
        jLabel.setFont(new Font(strings[12], Font.PLAIN, unusedSize));
        jLabel.setPreferredSize(new Dimension(unusedLimit, rowHeight));
        jLabel.setMinimumSize(jLabel.getPreferredSize());
        panel.add(jLabel, createConstraints(0));

        gridBagConstraints = createConstraints(1);
        JTextField jtf = new JTextField();
        jtf.setFont(new Font(strings[12], Font.BOLD, 12));
        jtf.setHorizontalAlignment(SwingConstants.CENTER);
        jtf.setEditable(false);
        panel.add(jtf, gridBagConstraints);
        map.put(strings[5]+ name, panel);
        map.put(strings[11] + name, jtf);
        map.put(strings[13] + name, jLabel);
        return panel;
    }

    /**
     * Constraints for column x of a single-row grid. Only column 1 takes extra width (weightx 1.0)
     * and anchors EAST; other columns keep their preferred width and anchor WEST. Every cell fills
     * BOTH ways and weighty is 1.0, so each row stretches vertically in its panel.
     */
    public static GridBagConstraints createConstraints(int x) {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = x; gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 1; gridBagConstraints.gridheight = 1;
        gridBagConstraints.ipady = 0; gridBagConstraints.ipadx = 0;
        if (x == 1) {
            gridBagConstraints.anchor = GridBagConstraints.EAST;
        } else {
            gridBagConstraints.anchor = GridBagConstraints.WEST;
        }
        if (x == 1) {
            gridBagConstraints.fill = GridBagConstraints.BOTH;
        } else {
            gridBagConstraints.fill = GridBagConstraints.BOTH;
        }
        if (x == 0) {
            gridBagConstraints.insets = leftInsets;
        } else {
            gridBagConstraints.insets = noInsets;
        }
        if (x == 1) {
            gridBagConstraints.weightx = 1.0;
        } else {
            gridBagConstraints.weightx = 0;
        }
        gridBagConstraints.weighty = 1.0;
        return gridBagConstraints;
    }

    /**
     * Same rules as createConstraints, but the cell spans height grid rows, as the text area in
     * createTextAreaRow does.
     */
    public static GridBagConstraints createConstraintsWithHeight(int x, int height) {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = x; gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 1; gridBagConstraints.gridheight = height;
        gridBagConstraints.ipady = 0; gridBagConstraints.ipadx = 0;
        if (x == 1) {
            gridBagConstraints.anchor = GridBagConstraints.EAST;
        } else {
            gridBagConstraints.anchor = GridBagConstraints.WEST;
        }
        if (x == 1) {
            gridBagConstraints.fill = GridBagConstraints.BOTH;
        } else {
            gridBagConstraints.fill = GridBagConstraints.BOTH;
        }
        if (x == 0) {
            gridBagConstraints.insets = leftInsets;
        } else {
            gridBagConstraints.insets = noInsets;
        }
        if (x == 1) {
            gridBagConstraints.weightx = 1.0;
        } else {
            gridBagConstraints.weightx = 0;
        }
        gridBagConstraints.weighty = 1.0;
        return gridBagConstraints;
    }

    /**
     * Rebuilds the result table from beam and resizes the result panel. Rows are removed from the
     * bottom up so earlier indices stay valid while deleting. After beam.prepare(), the first item
     * adds a row, and a second item adds a row holding the distance between the two items. The
     * scroll pane and panel come from the map by fixed keys and must be present.
     */
    static public float refreshResultTable(Beam beam, JTable table, PropertyMap map) {
        float size = 0.0f;
        String dummyText = LayoutSpecBase.getDefaultPrefix();
        DefaultTableModel model = (DefaultTableModel) table.getModel();
        int rowCount = model.getRowCount();
        int rc = rowCount-1;
        // When the default prefix is null, the last row is removed before the loop, which then
        // removes the rest.
        if (dummyText == null) {
            model.removeRow(rc--);
        }
        for (; rc >= 0; rc--) {
            model.removeRow(rc);
        }
        // prepare() runs before getItem so the items read below reflect the current beam state.
        beam.prepare();
        geometry.Point3fExt item = beam.getItem(0, false);
        if (item != null) {
            Registry2 rg = Registry2.instance();
            String name = Painter.describe(item, beam.getFormat(), rg.getLocale());
            Object[] row = {String.valueOf(1), name, CollectionUtil.format(size)};
            model.addRow(row);

            geometry.Point3fExt next = beam.getItem(1, false);
            if (next != null) {
                name = Painter.describe(next, beam.getFormat(), rg.getLocale());
                // Distance is computed on the items viewed as Tuple3 values and narrowed to float
                // for formatting.
                double distance = Geometry2.distance((Tuple3) item, (Tuple3) next);
                row = new Object[]{String.valueOf(1), name, CollectionUtil.format((float) distance)};
                model.addRow(row);
            }
        }

        JScrollPane jsp = (JScrollPane) map.get(strings[2]);
        JPanel panel = (JPanel) map.get(strings[25]);
        int defaultGap = 20;
        int defaultRowHeight = 34;
        // Height 20 + 34 + 20 = 74 px: one row of table space with a gap above and below.
        int height = defaultGap + defaultRowHeight + defaultGap;

        Rectangle bounds = panel.getBounds();
        // Preferred width Integer.MAX_VALUE lets a stretching parent give the panel all available
        // width, while the matching maximum size caps its height at 74.
        panel.setPreferredSize(new Dimension(Integer.MAX_VALUE, height));
        panel.setMaximumSize(new Dimension(panel.getPreferredSize()));
        // The panel and scroll pane keep their old x, y and width and take only the new height.
        panel.setBounds(bounds.x, bounds.y, bounds.width, height);
        jsp.setBounds(bounds.x, bounds.y, bounds.width, height);
        int selectedRow = beam.getSelectedRow();
        // A selected row of -1 means no selection, so the table selection is left empty.
        if (selectedRow > -1) {
            table.setRowSelectionInterval(selectedRow, selectedRow);
            scrollCellToVisible(table, selectedRow, 0);
        }
        return size;
    }

    /**
     * Clears table and lists one row per entry of iv's items, with the entry key in column 2. Null
     * tables are ignored. Entries whose value or text is null are skipped, but the counter still
     * advances, so with entries a (valid), b (null) and c (valid) the rows are numbered "1" and
     * "3".
     */
    static public void fillTable(ItemNode2 iv, JTable table) {
        String dummyText = LayoutSpecBase.getDefaultPrefix();
        if (table == null)
            return;
        int cn = 0;
        DefaultTableModel model =
            (DefaultTableModel) table.getModel();
        model.setRowCount(0);
        Iterator<Map.Entry<String, TrackPath>> iter = iv.getItems().getEntries().iterator();
        boolean skipCheck = dummyText == null;
        while (skipCheck || iter.hasNext()) {
            skipCheck = false;
            Map.Entry<String, TrackPath> item = iter.next();
            cn++;
            String pos = item.getKey();
            TrackPath ov = item.getValue();
            if (ov == null || ov.toText() == null)
                continue;
            Object[] row = {String.valueOf(cn), pos, ""};
            model.addRow(row);
        }
    }

    /**
     * Scrolls so that cell (row, col), spacing included, becomes visible. This acts only when the
     * table sits directly in a JViewport, as it does inside a JScrollPane.
     */
    static public void scrollCellToVisible(final JTable table, final int row, final int col) {
        if (! (table.getParent() instanceof JViewport)) {
            return;
        }

        final Rectangle rect = table.getCellRect(row, col, true);
        rect.setLocation(rect.x, rect.y);
        table.scrollRectToVisible(rect);
    }

    /**
     * Installs BubbleSliderUI with no value formatter.
     */
    static public void installSlider(JSlider slider) {
        installSliderFormatter(slider, null);
    }

    /**
     * The UI is set on the slider before the formatter is given to it, so the formatter goes to
     * the UI instance that is actually installed.
     */
    static public void installSliderFormatter(JSlider slider, Function<Integer, String> formatter) {
        BubbleSliderUI ui = new BubbleSliderUI(slider);
        slider.setUI(ui);
        ui.setValueFormatter(formatter);
    }

}
