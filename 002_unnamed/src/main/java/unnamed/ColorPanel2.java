/*
 * A Swing panel with three toggles, each paired with a read-only text field, plus a strip holding
 * an icon button that opens a modal chooser and a combo box of presets. refresh copies visibility
 * flags from the Manipulator singleton into the toggles, and onToggleChanged writes a clicked
 * toggle's state back to it. Both paths restyle the paired field and disable any toggle whose two
 * siblings are already selected. When the Manipulator reports snapping, every toggle is instead
 * cleared and disabled. Layout constraints, message keys and font names come from the strings
 * table that the static initializer fills before any instance is built. initPresets and
 * reloadPresets load the combo from Registry2 and select the entry equal to its default format.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class ColorPanel2 extends JPanel {
    private static final long serialVersionUID = 1L;

    // Colors
    private static final Color redColor = Color.RED;
    private static final Color greenColor = Color.GREEN;
    private static final Color blueColor = Color.BLUE;
    private static final Color grayColor = Color.GRAY;

    // Borders
    private static final Border outlineBorder = BorderFactory.createMatteBorder(1, 1, 1, 1, grayColor);
    private static final Border emptyBorder = new EmptyBorder(0, 0, 0, 0);

    // Fonts
    private static final Font regularFont;
    private static final Font boldFont;

    /**
     * Indexed table of layout constraints, style and message keys and font names, assigned once by
     * the static initializer and read by position everywhere else.
     */
    private static final String[] strings;

    // Instance fields
    private AppContext3 controller = null;
    /**
     * Starts at AppContext2.defaultAxis() and is exposed only through the getter and setter.
     */
    private Axis selection = AppContext2.defaultAxis();

    // UI components
    private JToggleButton redToggle;
    private JToggleButton greenToggle;
    private JToggleButton blueToggle;
    JComboBox<FileFormat> presetCombo;
    private JButton actionButton;
    private JPanel controlPanel;
    private JTextField redField;
    private JTextField greenField;
    private JTextField blueField;
    private JTextField extraField;
    private JPanel togglePanel;
    /**
     * Holds the chooser only while openProgressDialog is showing it, so reloadPresets can forward
     * a reload to it.
     */
    private ItemChooserDialog progressDialog;

    /**
     * Static, so one value is seen by every panel; several loops and early returns below branch on
     * whether it is null.
     */
    private static Counter3[] sharedTheme = null;

    // =================== Getters/Setters ===================

    public Axis getSelection() {
        return selection;
    }

    public void setSelection(Axis selection) {
        this.selection = selection;
    }

    public JToggleButton getRedToggle() {
        return redToggle;
    }

    public JToggleButton getGreenToggle() {
        return greenToggle;
    }

    public JToggleButton getBlueToggle() {
        return blueToggle;
    }

    public void setController(AppContext3 ctx) {
        this.controller = ctx;
    }

    public JTextField getRedField() {
        return redField;
    }

    public JTextField getGreenField() {
        return greenField;
    }

    public JTextField getBlueField() {
        return blueField;
    }

    public JTextField getExtraField() {
        return extraField;
    }

    // =================== Toggle Controls ===================

    public void toggleRed() {
        // A disabled toggle is left unchanged, so this cannot select the third toggle while the
        // other two are on; setSelected fires no ActionEvent, so onToggleChanged does not run and
        // the Manipulator and field style are not updated here.
        if (redToggle.isEnabled()) {
            redToggle.setSelected(!redToggle.isSelected());
        }
    }

    public void toggleGreen() {
        if (greenToggle.isEnabled()) {
            greenToggle.setSelected(!greenToggle.isSelected());
        }
    }

    public void toggleBlue() {
        if (blueToggle.isEnabled()) {
            blueToggle.setSelected(!blueToggle.isSelected());
        }
    }

    // =================== Text Setters ===================

    public void setRedText(String text) {
        // Sets the toggle's label, not the paired field's text.
        redToggle.setText(text);
    }

    public void setGreenText(String text) {
        greenToggle.setText(text);
    }

    public void setBlueText(String text) {
        blueToggle.setText(text);
    }

    // =================== Constructor ===================

    /**
     * Constructs and initializes the ColorPanel with UI components.
     */
    public ColorPanel2(AppContext3 ctx) {
        super();
        this.controller = ctx;
        try {
            // MigLayout takes layout, column and row constraints in that order.
            setLayout(new MigLayout(strings[11], strings[13], strings[34]));
            setPreferredSize(new Dimension(465, 48));

            // === Toggle buttons ===
            togglePanel = new JPanel();
            togglePanel.setLayout(new MigLayout(strings[6], strings[1], strings[21]));

            String toggleStyle = strings[27];

            // Each toggle gets a two-entry option list built from its own keys; green and blue
            // share the same message key while red uses its own.
            List redOpts = ButtonFactory.groupOf(strings[28], strings[20]);
            redToggle = ButtonFactory.createToggle(LocalizedMessage.DEFAULT, redOpts, toggleStyle, new LocalizedMessage(strings[15], ""), 20, true);
            // The listener passes the button itself so onToggleChanged can tell which of the three
            // fired.
            redToggle.addActionListener(e -> onToggleChanged(redToggle));
            togglePanel.add(redToggle, strings[17]);

            List greenOpts = ButtonFactory.groupOf(strings[22], strings[12]);
            greenToggle = ButtonFactory.createToggle(LocalizedMessage.DEFAULT, greenOpts, toggleStyle, new LocalizedMessage(strings[33], ""), 20, true);
            greenToggle.addActionListener(e -> onToggleChanged(greenToggle));
            togglePanel.add(greenToggle, strings[18]);

            List blueOpts = ButtonFactory.groupOf(strings[4], strings[2]);
            blueToggle = ButtonFactory.createToggle(LocalizedMessage.DEFAULT, blueOpts, toggleStyle, new LocalizedMessage(strings[33], ""), 20, true);
            blueToggle.addActionListener(e -> onToggleChanged(blueToggle));
            togglePanel.add(blueToggle, strings[7]);

            // === Control buttons ===
            controlPanel = new JPanel();
            add(controlPanel, strings[23]);

            controlPanel.setLayout(new MigLayout("", strings[26], strings[5]));

            String iconPrefix = strings[31];
            actionButton = new JButton();
            // Opens a modal chooser owned by the controller's main frame.
            actionButton.addActionListener(e -> openProgressDialog());

            // Normal, selected and rollover icons share one prefix and the size 20.
            actionButton.setIcon(IconLoader.loadIcon(iconPrefix, strings[8], 20));
            actionButton.setSelectedIcon(IconLoader.loadIcon(iconPrefix, strings[32], 20));
            actionButton.setRolloverIcon(IconLoader.loadIcon(iconPrefix, strings[30], 20));
            controlPanel.add(actionButton, strings[0]);

            presetCombo = new JComboBox<>();
            presetCombo.setEditable(false);
            controlPanel.add(presetCombo, strings[9]);
            presetCombo.setRenderer(new PresetRenderer());

            // === Text fields ===
            String placeholder = strings[19];
            // The inner catch hands back the same exception object, so any failure while building
            // the fields reaches the outer catch unchanged.
            try {
                redField = new JTextField(placeholder);
                applyFieldStyle(redField);
                togglePanel.add(redField, strings[35]);

                greenField = new JTextField(placeholder);
                applyFieldStyle(greenField);
                togglePanel.add(greenField, strings[16]);

                blueField = new JTextField(placeholder);
                applyFieldStyle(blueField);
                togglePanel.add(blueField, strings[25]);

                extraField = new JTextField();
                applyFieldStyle(extraField);
                // The extra field is always created and styled but only laid out in debug mode.
                if (Diagnostics.isDebug()) {
                    togglePanel.add(extraField, strings[24]);
                }

            } catch (Exception e) {
                // do not wrap checked exceptions; just rethrow the original
                throw unwrapException(e);
            }
            // All four fields are display-only; the toggles, not the fields, take input.
            redField.setEditable(false);
            greenField.setEditable(false);
            blueField.setEditable(false);
            extraField.setEditable(false);

            add(togglePanel, strings[3]);

        } catch (Exception e) {
            // Any failure during construction is logged and swallowed, so components not yet
            // assigned stay null.
            Log.logger.error(e);
        }
    }

    // =================== Helpers ===================
    private void openProgressDialog() {
        JFrame dialog = controller.getMainFrame();
        progressDialog = new ItemChooserDialog(dialog, LocalizedMessage.format(strings[14]), true);
        // The reference is cleared once showDialog returns, so reloadPresets stops forwarding
        // reloads to it.
        progressDialog.showDialog();
        progressDialog = null;
    }

	private void applyFieldStyle(JTextField field) {
        field.setFont(regularFont);
        field.setHorizontalAlignment(SwingConstants.RIGHT);
        // Insets are top, left, bottom, right: 20 above and 30 on the right.
        field.setMargin(new Insets(20, 0, 0, 30));
        // Same one-pixel gray outline that styleField uses for the inactive state, so a fresh
        // field looks unselected.
        field.setBorder(new CompoundBorder(emptyBorder, outlineBorder));
    }

    public void refresh() {
        // Without a controller the toggles keep whatever state they had.
        if (controller == null) {
            return;
		}
        Manipulator prefs = Manipulator.getInstance();
        // In snap mode all three toggles are cleared and disabled and the field styles are left as
        // they were.
        if (prefs.isSnapEnabled()) {
            redToggle.setSelected(false);
            greenToggle.setSelected(false);
            blueToggle.setSelected(false);
            redToggle.setEnabled(false);
            greenToggle.setEnabled(false);
            blueToggle.setEnabled(false);
            return;
        }

        // setSelected fires no ActionEvent, so these updates do not loop back into
        // onToggleChanged.
        redToggle.setSelected(prefs.isTranslateVisible());
        greenToggle.setSelected(prefs.isRotateVisible());
        blueToggle.setSelected(prefs.isScaleVisible());
        styleField(redField, redToggle.isSelected(), redColor);
        styleField(greenField, greenToggle.isSelected(), greenColor);
        styleField(blueField, blueToggle.isSelected(), blueColor);

        // A toggle is disabled while both other toggles are selected
        redToggle.setEnabled(!greenToggle.isSelected() || !blueToggle.isSelected());
        greenToggle.setEnabled(!redToggle.isSelected() || !blueToggle.isSelected());
        // Example: with red and green selected, blue is disabled while red and green stay enabled,
        // so either can still be cleared.
        blueToggle.setEnabled(!redToggle.isSelected() || !greenToggle.isSelected());
    }

    private void onToggleChanged(JToggleButton source) {
        // The theme is read first; it only decides whether the source blocks below return early.
        Counter3[] theme = getSharedTheme();
        if (controller == null) {
            return;
        }

        Manipulator prefs = Manipulator.getInstance();
        // Same snap handling as refresh, and it also writes false through setTranslateVisible.
        if (prefs.isSnapEnabled()) {
            redToggle.setSelected(false);
            greenToggle.setSelected(false);
            blueToggle.setSelected(false);
            redToggle.setEnabled(false);
            greenToggle.setEnabled(false);
            blueToggle.setEnabled(false);
            prefs.setTranslateVisible(false);
            prefs.setTranslateVisible(false);
            prefs.setTranslateVisible(false);
            return;
        }

        // Each source block recomputes only the other two toggles' enabled state; the source stays
        // enabled because it was just clicked.
        if (source == redToggle) {
            blueToggle.setEnabled(!redToggle.isSelected() || !greenToggle.isSelected());
            greenToggle.setEnabled(!redToggle.isSelected() || !blueToggle.isSelected());
            prefs.setTranslateVisible(redToggle.isSelected());
            styleField(redField, redToggle.isSelected(), redColor);
            // With a shared theme set, control falls through to the next blocks, but their
            // identity checks fail for this source, so the result is the same.
            if (theme == null) {
                return;
			}
        }
        if (source == greenToggle) {
            blueToggle.setEnabled(!greenToggle.isSelected() || !redToggle.isSelected());
            redToggle.setEnabled(!greenToggle.isSelected() || !blueToggle.isSelected());
            // The green toggle writes the scale flag and the blue toggle the rotate flag.
            prefs.setScaleVisible(greenToggle.isSelected());
            styleField(greenField, greenToggle.isSelected(), greenColor);
            if (theme == null) {
                return;
			}
        }
        if (source == blueToggle) {
            redToggle.setEnabled(!blueToggle.isSelected() || !greenToggle.isSelected());
            greenToggle.setEnabled(!blueToggle.isSelected() || !redToggle.isSelected());
            prefs.setRotateVisible(blueToggle.isSelected());
            styleField(blueField, blueToggle.isSelected(), blueColor);
        }
    }

	/**
	 * active2 is the border color used only for the active state.
	 */
	private void styleField(JTextField field, boolean active, Color active2) {
        Counter3[] theme = getSharedTheme();
        if (active) {
            field.setFont(boldFont);
            // Active style: bold font and a two-pixel border in the given color.
            field.setBorder(new CompoundBorder(emptyBorder, BorderFactory.createMatteBorder(2, 2, 2, 2, active2)));
            if (theme == null) {
                return;
			}
        }
        // Inactive style: regular font and the one-pixel gray outline.
        field.setFont(regularFont);
        field.setBorder(new CompoundBorder(emptyBorder, outlineBorder));
    }

    public void initPresets(AppContext5 axisPanel) {
        Counter3[] theme = getSharedTheme();
        // The listener is registered before the model is replaced.
        presetCombo.addActionListener(new PresetListener(this));
        FileFormat[] presets = Registry2.getItems(true);
        presetCombo.setModel(new DefaultComboBoxModel<FileFormat>(presets));

        int newIndex = 0;
        int index = 0;
        // When no shared theme is set, every pass checks bounds before reading; when one is set,
        // the first pass reads index 0 without a check.
        boolean checkBounds = theme == null;
        // Select the last preset that is the root of its own parent
        while (true) {
            if (checkBounds && index >= presetCombo.getItemCount()) {
                presetCombo.setSelectedIndex(newIndex);
                return;
            }
            FileFormat item = presetCombo.getItemAt(index);
            // The default format is fetched again on every pass.
            FileFormat root = Registry2.getInstance().getDefaultFormat();
            // Example: items [A, B, C] with default B gives newIndex 1, and the loop selects 1
            // when index reaches 3; with no match or a null default index 0 is selected, and with
            // several matches the last wins.
            if (root != null && item.equals(root)) {
                newIndex = index;
            }
            index++;
            checkBounds = true;
        }
    }

    public void reloadPresets() {
        FileFormat[] ary = Registry2.getItems(true);
        // A new model drops the previous selection, so selectCurrentPreset picks the default
        // again.
        presetCombo.setModel(new DefaultComboBoxModel<FileFormat>(ary));
        if (progressDialog != null) {
            // Forwarded only while the chooser dialog is open.
            progressDialog.reload();
        }
        selectCurrentPreset();
    }

    public void selectCurrentPreset() {
        Counter3[] theme = getSharedTheme();

        FileFormat current = Registry2.getInstance().getDefaultFormat();
        Counter3[] theme2 = theme;
        // Captured once, so later matches are compared with the selection from before this call.
        int currentIndex = presetCombo.getSelectedIndex();
        int index = 0;
        boolean checkBounds = theme2 == null;
        while (true) {
            if (checkBounds && index >= presetCombo.getItemCount()) {
                return;
            }
            FileFormat item = presetCombo.getItemAt(index);
            if (item.equals(current)) {
                // If the matching entry is already selected the method stops without setting it
                // again.
                if (currentIndex == index) {
                    return;
                }
                presetCombo.setSelectedIndex(index);
                // With no shared theme the first match ends the scan; with one, scanning continues
                // and a later match replaces it, e.g. matches at 1 and 3 with 0 selected end with
                // 3 selected.
                if (theme2 == null) {
                    return;
                }
            }
            index++;
            checkBounds = true;
        }
    }

    public static void setSharedTheme(Counter3[] sharedTheme) {
        // Static, so the change affects every panel at once.
        ColorPanel2.sharedTheme = sharedTheme;
    }

    public static Counter3[] getSharedTheme() {
        return sharedTheme;
    }

    private static Exception unwrapException(Exception e) {
        // Returns its argument unchanged, so the inner catch rethrows the original exception
        // object.
        return e;
    }

    static {
        // Runs at class load, before any constructor, and must fill the strings table and both
        // fonts that the constructor and applyFieldStyle read.
        String[] scValues = new String[36];
        int scIdx = 0;
        String scEncoded = "";
        int scMask = ""
                .length();
        char scDelim = '*';
        int scOffset = -1;
        // The shared theme is reset to null whenever the class is loaded.
        setSharedTheme(null);
        decode:
        while (true) {
            int scKey = 56;
            scOffset++;
            String scChunk = scEncoded.substring(scOffset, scOffset + scDelim);
            int scState = -1;
            while (true) {
                char[] scChars = scChunk.toCharArray();
                int scLen = scChars.length;
                int scI = 0;
                do {
                    int scMix;
                    // Each character is XORed with the current key combined with one of seven
                    // values chosen by its position.
                    switch (scI % 7) {
                        case 0:
                            scMix = 81;
                            break;
                        case 1:
                            scMix = 10;
                            break;
                        case 2:
                            scMix = 83;
                            break;
                        case 3:
                            scMix = 62;
                            break;
                        case 4:
                            scMix = 79;
                            break;
                        case 5:
                            scMix = 71;
                            break;
                        default:
                            scMix = 10;
                            break;
                    }
                    scChars[scI] = (char) (scChars[scI] ^ (scKey ^ scMix));
                    scI++;
                } while (scI < scLen);
                // Interning makes equal entries share one String instance.
                String scPart = new String(scChars).intern();
                if (scState == 0) {
                    scValues[scIdx++] = scPart;
                    // The character at the new offset gives the length of the next chunk; when the
                    // offset passes the end, the second phase finishes the table.
                    if ((scOffset += scDelim) < scMask) {
                        scDelim = scEncoded.charAt(scOffset);
                    } else {
                        strings = scValues;
                        // Both fonts are 11 points and are built only after the table is complete,
                        // since their names come from it.
                        regularFont = new Font(strings[10], Font.PLAIN, 11);
                        boldFont = new Font(strings[29], Font.BOLD, 11);
                        break decode;
                    }
                } else {
                    scValues[scIdx++] = scPart;
                    if ((scOffset += scDelim) < scMask) {
                        scDelim = scEncoded.charAt(scOffset);
                        continue decode;
                    }
                    // The first phase ends by switching to a second input, delimiter and key
                    // before decoding continues.
                    scEncoded = "";
                    scMask = ""
                            .length();
                    scDelim = '\u0012';
                    scOffset = -1;
                }
                scKey = 60;
                scOffset++;
                scChunk = scEncoded.substring(scOffset, scOffset + scDelim);
                // State 0 marks the second phase, whose exhaustion publishes the table and leaves
                // the outer loop.
                scState = 0;
            }
        }
    }
}
