/*
 * A Swing panel that edits a color, an intensity, a radius, a scale and an on/off option kept in
 * an application settings object, with a preset combo box alongside. Each widget listener calls a
 * setter that updates the shared PaletteState, moves the other widgets to match, reselects the
 * combo item and pushes the value into settings. The `updating` flag is shared by all setters so
 * that listeners fired by those widget moves return at once instead of looping. The constructor
 * builds both sub-panels and then calls loadSettings, which pulls stored values and finally copies
 * them into the widgets through refreshControls.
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
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class ColorSettingsPanel extends JPanel {
	private static final long serialVersionUID = -6616527905946889856L;
	private AppContext4 settings;
	/**
	 * Collects intensity, radius and option as the user edits; toPreset() turns it into the item
	 * the combo box shows, and the same object is the first entry of presets.
	 */
	private PaletteState paletteState = new PaletteState();
	private StyledElement selection = new StyledElement();

	private JButton colorButton;
	private JSlider brightnessSlider;
	private JSlider radiusSlider;
	private JCheckBox enabledCheckBox;
	private JComboBox<Preset> presetComboBox;
	private JColorChooser colorChooser;
	/**
	 * Re-entrancy guard: each setter sets it before calling setValue, setSelected or
	 * setSelectedItem, so the change listeners those calls fire see true and return.
	 */
	private boolean updating = false;

	public static final int MAX_RADIUS = 50;
	/**
	 * Multiplier used by applyScale; for example a preset scale of 3.0 is stored in settings as
	 * 0.6.
	 */
	public static final double SCALE_FACTOR = 0.2;
	private List<Preset> presets = CollectionUtil.listOf(new Preset[]{
			paletteState,
			Strength.SMALL,
			Strength.MEDIUM,
			Strength.POWERFUL});

	public static boolean isSupported(String[] args) {
		return false;
	}

	public ColorSettingsPanel(AppContext5 appContext) {
		this.settings = appContext;
		// Sub-panels must exist before loadSettings, because refreshControls writes into the
		// sliders, button and check box that they create.
		setLayout(new MigLayoutConfig().setLayoutSpec(strings[8]).setColumnSpec(strings[24]).setRowSpec(strings[23]).createLayout());
		add(createColorPanel());
		add(createSettingsPanel());
		loadSettings();
	}

	private JPanel createColorPanel() {
		// OK handler of the chooser dialog; a null color is ignored, otherwise it is applied and
		// settings are told to fire.
		ActionListener listener = (e) -> {
			Color color = colorChooser.getColor();
			if (color != null)
				setColor(color, true);
		};
		// Cancel handler only logs, so the current color stays as it was.
		ActionListener listener2 = (e) -> Logs.logger.info(strings[19]);
		JPanel colorPanel = new JPanel();
		colorPanel.setLayout(new MigLayoutConfig().setLayoutSpec(strings[21]).setColumnSpec(strings[4]).setRowSpec(strings[11]).createLayout());
		JLabel label = new JLabel(Messages2.getMessage(strings[13]));
		label.setToolTipText(Messages2.getMessage(strings[16]));
		colorPanel.add(label);
		// One chooser is reused for every dialog, so it reopens on the last color picked.
		colorChooser = SettingsDialog2.createColorChooser();
		colorButton = new JButton();
		colorButton.setPreferredSize(new Dimension(60, 25));
		colorButton.setToolTipText(Messages2.getMessage(strings[1]));
		colorButton.setVisible(true);
		colorButton.setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, Color.BLACK));
		colorButton.setMargin(new Insets(0, 0, 0, 0));
		colorButton.setFocusPainted(false);
		colorButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		colorButton.addActionListener((e) -> {
			// The dialog is modal, so setVisible blocks until OK or Cancel is pressed.
			JDialog dialog = JColorChooser.createDialog(this, Messages2.getMessage(strings[28]), true, colorChooser, listener, listener2);
			dialog.setVisible(true);
		});
		colorPanel.add(colorButton);
		return colorPanel;
	}

	private JPanel createSettingsPanel() {
		JPanel settingsPanel = new JPanel();
		settingsPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED, null, null),
				Messages2.getMessage(strings[5]), TitledBorder.LEADING, TitledBorder.TOP, null, null));
		settingsPanel.setLayout(new MigLayout("", strings[6], strings[27]));
		JLabel label = new JLabel(Messages2.getMessage(strings[3]));
		label.setHorizontalAlignment(SwingConstants.LEFT);
		settingsPanel.add(label, strings[15]);
		presetComboBox = new JComboBox<>(new DefaultComboBoxModel<>(new Vector<>(presets)));
		settingsPanel.add(presetComboBox, strings[7]);
		// Intensity is a fraction in settings and a percent here, e.g. 0.35 becomes 35; the item
		// is selected before the listener is added, so this selection does not run applyPreset.
		Preset preset = new PaletteState(settings.getRadius(), (int)(settings.getIntensity() * 100), settings.isOptionEnabled()).toPreset();
		selection.setStyle(preset);
		presetComboBox.setSelectedItem(preset);
		presetComboBox.addActionListener(this::onPresetChanged);

		JLabel lblBrightness = new JLabel(Messages2.getMessage(strings[29]));
		lblBrightness.setToolTipText(Messages2.getMessage(strings[25]));
		lblBrightness.setHorizontalAlignment(SwingConstants.LEFT);
		settingsPanel.add(lblBrightness, strings[26]);
		// The range -100..100 matches intensity times 100.
		this.brightnessSlider = new JSlider(-100, 100);
		this.brightnessSlider.setValue(0);
		ComponentBinder.installLabeledSliderUi(this.brightnessSlider, (value) -> {
			return String.format(strings[14], value);
		});
		// Dragging the slider calls setIntensity; the setValue inside it fires this listener
		// again, and the updating flag stops that echo.
		this.brightnessSlider.addChangeListener((it) -> setIntensity(this.brightnessSlider.getValue(), true));
		settingsPanel.add(this.brightnessSlider, strings[10]);

		JLabel lblRadius = new JLabel(Messages2.getMessage(strings[17]));
		settingsPanel.add(lblRadius, strings[12]);
		// Lower bound 2 is fixed; the upper bound comes from MAX_RADIUS.
		radiusSlider = new JSlider(2, MAX_RADIUS);
		ComponentBinder.installLabeledSliderUi(radiusSlider, (x) -> String.format(strings[20], x));
		radiusSlider.addChangeListener(e -> setRadius(radiusSlider.getValue(), true));

		radiusSlider.setToolTipText(Messages2.getMessage(strings[18]));
		settingsPanel.add(radiusSlider, strings[9]);

		this.enabledCheckBox = new JCheckBox(Messages2.getMessage(strings[22]), settings.isOptionEnabled());
		this.enabledCheckBox.addActionListener(e -> setOption(enabledCheckBox.isSelected()));
		settingsPanel.add(this.enabledCheckBox, strings[0]);
		return settingsPanel;
	}

	private void onPresetChanged(ActionEvent evt) {
		applyPreset(presetComboBox.getItemAt(presetComboBox.getSelectedIndex()));
	}

	/**
	 * Option, scale and radius are applied in that order; each setter sets and clears the flag
	 * itself, so all three run, and only a call made while another setter holds the flag is
	 * skipped.
	 */
	private void applyPreset(Preset preset) {
		if (updating)
			return;

		setOption(preset.isOptionEnabled());
		applyScale(preset.getScale(), true);
		setRadius(preset.getRadius(), true);
	}

	private void setIntensity(int intensity, boolean updateStyle) {
		if (updating)
			return;
		updating = true;
		// e.g. 35 becomes 0.35f for settings, while PaletteState keeps the int.
		float floatValue = intensity / 100f;
		paletteState.setIntensity(intensity);
		brightnessSlider.setValue(intensity);
		if (updateStyle)
			presetComboBox.setSelectedItem(this.paletteState.toPreset());
		settings.setIntensity(floatValue, updateStyle);
		updating = false;
	}

	private void applyScale(double scale, boolean apply) {
		if (updating)
			return;
		updating = true;
		settings.setScale(scale * SCALE_FACTOR, apply);
		updating = false;
	}

	private void setColor(Color color, boolean fire) {
		// The background is set before the guard, so the button changes color even while
		// loadSettings holds the flag.
		colorButton.setBackground(color);
		if (this.updating)
			return;
		this.updating = true;
		settings.setColor(color, fire);
		this.updating = false;
	}

	private void setRadius(double radius, boolean updateStyle) {
		if (updating)
			return;
		updating = true;
		this.paletteState.setRadius((int)radius);
		radiusSlider.setValue((int)radius);
		if (updateStyle)
			presetComboBox.setSelectedItem(paletteState.toPreset());
		// The radius stays a double for settings; only PaletteState and the slider get the
		// truncated int.
		settings.setRadius(radius, updateStyle);
		updating = false;
	}

	private void setOption(boolean enabled) {
		if (updating)
			return;
		updating = true;
		this.paletteState.setOption(enabled);
		enabledCheckBox.setSelected(enabled);
		presetComboBox.setSelectedItem(paletteState.toPreset());
		// Settings take the option as 1 or 0, and no change is fired from here.
		this.settings.setOption(enabled ? 1 : 0, false);
		updating = false;
	}

	public void loadSettings() {
		try {
			// With the flag held, setRadius and setOption return at once and setColor only paints
			// the button; refreshControls does the widget sync afterwards.
			updating = true;
			// Any exception here, such as a missing key or a value that is not a Double, is logged
			// at debug level, and the panel still refreshes from settings.
			double d = (Double)this.settings.getSettings().getValue((Object)strings[2]);
			settings.setScale(d, false);
			setColor(settings.getColor(), false);
			setRadius(settings.getRadius(), false);
			setOption(settings.isOptionEnabled());
		}
		catch (Exception exception) {
			Logs.logger.debug(Logs.stackTraceOf(exception));
		}
		finally {
			// Cleared here so that the refreshControls call below is not skipped by its own guard.
			updating = false;
		}
		refreshControls();
	}

	private void refreshControls() {
		if (updating)
			return;
		updating = true;
		try {
			// The null check lets this run before the settings panel exists, in which case nothing
			// is copied.
			if (brightnessSlider != null) {
				// e.g. 0.357 becomes 35, because the cast truncates.
				int intensity = (int)(settings.getIntensity() * 100.0D);
				brightnessSlider.setValue(intensity);
				Color color = settings.getColor();
				colorButton.setBackground(color);
				// Rounded rather than truncated, e.g. 12.6 becomes 13.
				int radius = (int)Math.round(settings.getRadius());
				radiusSlider.setValue(radius);
				boolean enabled = settings.isOptionEnabled();
				enabledCheckBox.setSelected(enabled);
			}
		}
		finally {
			this.updating = false;
		}
	}

	/**
	 * Maps a 1-based position value among i steps to 0..1, e.g. i=11, value=6 gives 0.5; in LEGACY
	 * mode the result is squared, giving 0.25.
	 */
	private double indexToFraction(int i, int value) {
		if (Pickable.defaultMode() == BoundingMode.LEGACY) {
			double d2 = (value - 1) / (double)(i - 1);
			double b = 0.0D;
			return b + d2 * d2 * (1.0D - b);
		}
		return (value - 1.0D) / (i - 1.0D);
	}

	/**
	 * Inverse of indexToFraction: e.g. length 11 and 0.5 give 6, clamped to 1..length; in LEGACY
	 * mode 0.25 gives 1 + (int)(0.5 * 11) = 6, with the product clamped to 0..99.
	 */
	private int fractionToIndex(int length, double b2) {
		if (Pickable.defaultMode() == BoundingMode.LEGACY) {
			double b1 = 0.0D;
			return 1 + (int)CollectionUtil.clamp(Math.sqrt((b2 - b1) / (1.0D - b1)) * length, 0.0D, 99.0D);
		}

		int index = (int)(1.0D + b2 * (length - 1));
		if (index < 1)
			index = 1;
		if (index > length)
			index = length;
		return index;
	}

	/**
	 * Holds 30 entries, used by index throughout for layout specs, message keys and format
	 * patterns.
	 */
	private static final String[] strings;
	static {
		String[] strs = new String[30];
		assign(strs, "");
		strings = strs;
	}

	// Decodes the string table: each chunk is prefixed by its length and XOR-masked with a key and a 7-entry table.
	private static void assign(String[] strings, String encrypted) {
		int i = 0;
		int length = encrypted.length();
		// The first chunk has a fixed length of 30; each later length is read from the char that
		// follows the previous chunk.
		char modeChar = 30;
		int index = -1;
		while (true) {
			int seed = 46;
			index++;
			String chunk = encrypted.substring(index, index + modeChar);
			int mode = -1;
			while (true) {
				char[] buffer = chunk.toCharArray();
				int j = 0;
				do {
					int m = j % 7;
					// The mask is picked by position modulo 7 and combined with the current seed.
					int mask = m == 0 ? 1 : m == 1 ? 9 : m == 2 ? 58 : m == 3 ? 95 : m == 4 ? 70 : m == 5 ? 107 : 90;
					buffer[j] = (char)(buffer[j] ^ (seed ^ mask));
					j++;
				} while (j < buffer.length);
				// Interned, so equal entries share one instance.
				String decoded = new String(buffer).intern();
				if (mode == 0) {
					strings[i++] = decoded;
					index += modeChar;
					if (index >= length)
						return;
					modeChar = encrypted.charAt(index);
				} else {
					strings[i++] = decoded;
					index += modeChar;
					if (index < length) {
						modeChar = encrypted.charAt(index);
						break;
					}
					encrypted = "";
					length = encrypted.length();
					modeChar = 30;
					index = -1;
				}
				// Every chunk after the first in a pass uses this second seed value.
				seed = 93;
				index++;
				chunk = encrypted.substring(index, index + modeChar);
				mode = 0;
			}
		}
	}
}
