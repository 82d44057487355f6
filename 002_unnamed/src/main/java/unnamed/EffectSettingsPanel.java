/*
 * Swing panel that edits an effect's color, intensity, size and an on/off option, pushing each
 * change to a controller taken from the application context. The constructor builds a color-button
 * row and a titled settings section, then loadSettings pulls the controller's current values into
 * the controls. Each setter writes the shared PresetState, moves its control, reselects the
 * matching preset and forwards the value to the controller, all under the updating flag. That flag
 * makes the listener events fired by those control changes return at once instead of recursing.
 * Choosing a preset replays its option, intensity and size through the same setters.
 */
package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class EffectSettingsPanel extends JPanel {

    private static final long serialVersionUID = -6616527905946889856L;

    private AppContext4 controller;
    private PresetState state = new PresetState(); // internal data model
    private DefaultStyle presetHolder = new DefaultStyle();
    private JButton colorButton;
    private JSlider intensitySlider;
    private JSlider sizeSlider;
    private JCheckBox optionCheckBox;
    private JComboBox<Preset> presetComboBox;
    private JColorChooser colorChooser;

    /**
     * Every setter sets this before moving a slider, checkbox or combo box, because those controls
     * fire listeners that call straight back into the setters; while it is true those calls return
     * at their guard.
     */
    private boolean updating = false; // tells us if updating = no events propagation
    /**
     * Upper bound of the size slider, whose lower bound is 2.
     */
    public static final int MAX_SIZE = 50;
    public static final double SCALE_FACTOR = 0.2;

    /**
     * The combo box lists the live state object first, then three fixed strengths; the combo model
     * holds a Vector copy of this list, built in createSettingsPanel.
     */
    private List<Preset> presets = CollectionUtil.listOf(state, Strength.SMALL, Strength.MEDIUM, Strength.POWERFUL);

    /**
     * Creates the panel.
     */
    public EffectSettingsPanel(AppContext appContext) {
        this.controller = appContext.getController();
        // Layout, column and row constraints come from the static strings table, as do every label
        // key, format pattern and constraint in this class.
        setLayout(new MigLayoutSpec().setLayoutConstraints(strings[24])
                .setColumnConstraints(strings[26])
                .setRowConstraints(strings[10])
                .createLayout());
        // Both sections must be built before loadSettings, which writes into colorButton, the
        // sliders and the checkbox.
        add(createButtonPanel());
        add(createSettingsPanel());
        loadSettings();
    }

    private JPanel createButtonPanel() {
        // Reads the shared chooser rather than a dialog result, so the color applied is whatever
        // the chooser holds when OK is pressed.
        ActionListener okListener = ev -> {
            Color color = colorChooser.getColor();
            if (color != null) {
                setColor(color, true);
            }
        };
        ActionListener cancelListener = event -> Log.logger.info(strings[14]);
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new MigLayoutSpec().setLayoutConstraints(strings[15])
                .setColumnConstraints(strings[18])
                .setRowConstraints(strings[19])
                .createLayout());
        JLabel colorLabel = new JLabel(SwingLocalizedMessage.getLocalString(strings[4]));
        colorLabel.setToolTipText(SwingLocalizedMessage.getLocalString(strings[21]));
        buttonPanel.add(colorLabel);
        // One chooser instance is reused for every dialog, so reopening it starts from the last
        // picked color.
        colorChooser = DisplaySettingsDialog.createChooser();
        colorButton = new JButton();
        colorButton.setPreferredSize(new Dimension(60, 25));
        colorButton.setToolTipText(SwingLocalizedMessage.getLocalString(strings[6]));
        colorButton.setVisible(true);
        colorButton.setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, Color.BLACK));
        colorButton.setMargin(new Insets(0, 0, 0, 0));
        colorButton.setFocusPainted(false);
        colorButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
        colorButton.addActionListener(ev -> {
            // The dialog is modal, so this listener blocks until OK or Cancel closes it.
            JColorChooser.createDialog(this,
                                       SwingLocalizedMessage.getLocalString(strings[28]),
                                       true,
                                       colorChooser,
                                       okListener,
                                       cancelListener)
                    .setVisible(true);
        });
        buttonPanel.add(colorButton);
        return buttonPanel;
    }

    private JPanel createSettingsPanel() {
        JPanel settingsPanel = new JPanel();
        settingsPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED, null, null),
                                                 SwingLocalizedMessage.getLocalString(strings[12]),
                                                 TitledBorder.LEADING,
                                                 TitledBorder.TOP,
                                                 null,
                                                 null));
        settingsPanel.setLayout(new MigLayout("", strings[7], strings[16]));
        JLabel presetsLabel = new JLabel(SwingLocalizedMessage.getLocalString(strings[8]));
        presetsLabel.setHorizontalAlignment(SwingConstants.LEFT);
        settingsPanel.add(presetsLabel, strings[11]);
        presetComboBox = new JComboBox<>(new DefaultComboBoxModel<>(new Vector<>(presets)));
        settingsPanel.add(presetComboBox, strings[13]);
        // initial preset derived from the controller's current values
        Preset preset = new PresetState(controller.getRadius(),
                                        (int) (controller.getIntensity() * 100),
                                        controller.isOptionEnabled()).toPreset();
        // Example: a controller intensity of 0.42 becomes 42 here through the cast, which
        // truncates toward zero.
        presetHolder.setState(preset);
        presetComboBox.setSelectedItem(preset);
        // The listener is added only after the initial selection, so that selection does not run
        // applyPreset and push values back to the controller.
        presetComboBox.addActionListener(this::onPresetChanged);
        JLabel intensityLabel = new JLabel(SwingLocalizedMessage.getLocalString(strings[2]));
        intensityLabel.setToolTipText(SwingLocalizedMessage.getLocalString(strings[17]));
        intensityLabel.setHorizontalAlignment(SwingConstants.LEFT);
        settingsPanel.add(intensityLabel, strings[9]);
        // Slider units are hundredths: setIntensity divides by 100, so the range -100 to 100 maps
        // to -1.0 to 1.0.
        intensitySlider = new JSlider(-100, 100);
        intensitySlider.setValue(0);
        SettingsPanels.installSliderFormatter(intensitySlider, (obj) -> String.format(strings[3], obj));
        intensitySlider.addChangeListener(ev -> {
            setIntensity(intensitySlider.getValue(), true);
        });
        settingsPanel.add(intensitySlider, strings[0]);
        settingsPanel.add(new JLabel(SwingLocalizedMessage.getLocalString(strings[25])), strings[29]);
        sizeSlider = new JSlider(2, MAX_SIZE);
        SettingsPanels.installSliderFormatter(sizeSlider, (obj) -> String.format(strings[22], obj));
        sizeSlider.addChangeListener(ev -> setSize(sizeSlider.getValue(), true));
        sizeSlider.setToolTipText(SwingLocalizedMessage.getLocalString(strings[23]));
        settingsPanel.add(sizeSlider, strings[20]);
        // The checkbox starts from the controller's flag, before loadSettings runs.
        optionCheckBox = new JCheckBox(SwingLocalizedMessage.getLocalString(strings[1]), controller.isOptionEnabled());
        optionCheckBox.addActionListener(ev -> {
            setOption(optionCheckBox.isSelected());
        });
        settingsPanel.add(optionCheckBox, strings[5]);
        return settingsPanel;
    }

    /**
     * Looks up the selected entry by index and replays it; during a setter's own combo update
     * applyPreset returns at once.
     */
    private void onPresetChanged(ActionEvent ev) {
        int index = presetComboBox.getSelectedIndex();
        Preset selectedPreset = presetComboBox.getItemAt(index);
        applyPreset(selectedPreset);
    }

    /**
     * Each setter clears updating before returning, so the three calls run in turn: option, then
     * intensity, then size, each reselecting the preset built from the updated state.
     */
    private void applyPreset(final Preset preset) {
        if (updating)
            return;
        setOption(preset.isOption());
        setIntensity(preset.getIntensity(), true);
        setSize(preset.getSize(), true);
    }

    /**
     * Example: value 35 stores 35 in state and slider and sends 0.35 to the controller; the
     * slider's change listener re-enters here and returns at the guard.
     */
    private void setIntensity(int value, boolean showPreview) {
        if (updating)
            return;
        updating = true;
        float realValue = value / 100f;
        state.setIntensity(value);
        intensitySlider.setValue(value);
        // JComboBox selects only an item that equals an entry of its list; that choice fires
        // onPresetChanged, which is ignored while updating is true.
        if (showPreview)
            presetComboBox.setSelectedItem(state.toPreset());
        controller.setIntensity(realValue, showPreview);
        updating = false;
    }

    private void setScale(double value, boolean showPreview) {
        if (updating)
            return;
        updating = true;
        controller.setScale(value * SCALE_FACTOR, showPreview);
        updating = false;
    }

    /**
     * The button background changes even while updating is true; only the controller call is
     * guarded.
     */
    private void setColor(Color color, boolean showPreview) {
        colorButton.setBackground(color);
        if (updating)
            return;
        updating = true;
        controller.setColor(color, showPreview);
        updating = false;
    }

    /**
     * State and slider take the truncated value (12.9 gives 12), while the controller receives the
     * unrounded radius.
     */
    private void setSize(double value, boolean showPreview) {
        if (updating)
            return;
        updating = true;
        state.setSize((int) value);
        sizeSlider.setValue((int) value);
        if (showPreview)
            presetComboBox.setSelectedItem(state.toPreset());
        controller.setRadius(value, showPreview);
        updating = false;
    }

    /**
     * Unlike the other setters, this always reselects the preset and always passes false for
     * preview, sending the flag to the controller as 1 or 0.
     */
    private void setOption(boolean value) {
        if (updating)
            return;
        updating = true;
        state.setOption(value);
        optionCheckBox.setSelected(value);
        presetComboBox.setSelectedItem(state.toPreset());
        controller.setOption(value ? 1 : 0, false);
        updating = false;
    }

    public void loadSettings() {
        try {
            updating = true;
            // A missing or non-Double setting throws on the cast or unboxing, which the catch
            // below logs at debug level.
            double scale = (Double) controller.getSettings().get(strings[27]);
            controller.setScale(scale, false);
            // updating is already true here, so setSize and setOption return at their guard and
            // only setColor's background change takes effect; refreshControls below syncs the
            // remaining controls.
            setColor(controller.getColor(), false);
            setSize(controller.getRadius(), false);
            setOption(controller.isOptionEnabled());
        } catch (Exception ex) {
            Log.logger.debug(Log.stackTrace(ex));
        } finally {
            updating = false;
        }
        // Runs after the finally block has cleared the flag, so the controls are refreshed even
        // when loading threw.
        refreshControls();
    }

    /**
     * Pulling data from controller to update slider positions, and other stuff
     */
    private void refreshControls() {
        if (updating)
            return;
        updating = true;
        try {
            // Skips the refresh until createSettingsPanel has built the controls.
            if (intensitySlider != null) {
                // Example: 0.355 times 100 gives 35.5, and the cast truncates it to 35.
                int value = (int) (controller.getIntensity() * 100.0);
                intensitySlider.setValue(value);
                Color color = controller.getColor();
                colorButton.setBackground(color);
                // Rounded rather than truncated: a radius of 12.6 puts the slider at 13.
                int size = (int) Math.round(controller.getRadius());
                sizeSlider.setValue(size);
                boolean select = controller.isOptionEnabled();
                optionCheckBox.setSelected(select);
            }
        } finally {
            updating = false;
        }
    }

    /**
     * Converts a one-based tick to a fraction of the range; in legacy mode the fraction is squared.
     */
    private double indexToFraction(int size, int tick) {
        if (SurfaceSampler.defaultMode() == Mode.LEGACY) {
            double tmp = (tick - 1) / (double) (size - 1);
            double offset = 0;
            return offset + tmp * tmp * (1 - offset);
        } else {
            return (tick - 1) / (double) (size - 1);
        }
    }

    /**
     * Converts a fraction of total count to an index. E.g. 0.1 => 1 (for size = 10)
     */
    private int fractionToIndex(int totalCount, double fraction) {
        if (SurfaceSampler.defaultMode() == Mode.LEGACY) {
            double offset = 0;
            // clamp 1-100
            return 1 + (int) CollectionUtil.clamp(Math.sqrt((fraction - offset) / (1 - offset)) * totalCount,
                                                  0,
                                                  99);
        } else {
            int value = (int) (1.0 + fraction * (totalCount - 1));
            if (value < 1)
                value = 1;
            if (value > totalCount)
                value = totalCount;
            return value;
        }
    }

    public static boolean isValid(String[] strings) {
        return false;
    }

    /**
     * Filled once by the static block below; entries serve as localization keys, MigLayout
     * constraints, format patterns and a settings key.
     */
    private final static String[] strings;

    static {
        // Builds the 30-entry table by reading chunks of the input, where each chunk's length is
        // given by the char just before it. Each char in a chunk is XORed with the current key
        // combined with one of seven masks, chosen by its position modulo 7.
        String[] out = new String[30];
        int count = 0;
        String in = "";
        int inLength = "".length();
        char chunkLength = '\r';
        int pos = -1;
        outer:
        while (true) {
            // Key for the first pass; the inner loop switches it to 93 for the second pass.
            int key = 55;
            pos++;
            String chunk = in.substring(pos, pos + chunkLength);
            int stage = -1;
            while (true) {
                char[] charArray = chunk.toCharArray();
                int length = charArray.length;
                int i3 = 0;
                // the first character is always decoded, then the rest while in bounds
                do {
                    int mask;
                    // The mask cycles with period seven over the chunk's positions.
                    switch (i3 % 7) {
                        case 0:
                            mask = 122;
                            break;
                        case 1:
                            mask = 62;
                            break;
                        case 2:
                            mask = 66;
                            break;
                        case 3:
                            mask = 20;
                            break;
                        case 4:
                            mask = 123;
                            break;
                        case 5:
                            mask = 117;
                            break;
                        default:
                            mask = 126;
                            break;
                    }
                    charArray[i3] = (char) (charArray[i3] ^ (key ^ mask));
                    i3++;
                } while (i3 < length);
                String str3 = new String(charArray).intern();
                // Stage 0 marks the second pass; when its input runs out, the filled table is
                // published and the outer loop ends.
                if (stage == 0) {
                    out[count++] = str3;
                    if ((pos += chunkLength) < inLength) {
                        chunkLength = in.charAt(pos);
                    } else {
                        strings = out;
                        break outer;
                    }
                } else {
                    // First-pass result; when that input runs out, the loop resets position and
                    // chunk length for a second source and continues with stage 0.
                    out[count++] = str3;
                    if ((pos += chunkLength) < inLength) {
                        chunkLength = in.charAt(pos);
                        continue outer;
                    }
                    in = "";
                    inLength = "".length();
                    chunkLength = '\u001e';
                    pos = -1;
                }
                key = 93;
                pos++;
                chunk = in.substring(pos, pos + chunkLength);
                stage = 0;
            }
        }
    }
}
