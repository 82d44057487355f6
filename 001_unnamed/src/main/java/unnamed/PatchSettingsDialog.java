/*
 * Modal Swing dialog that edits a ShapeStyle for one EffectMode: the constructor builds labeled
 * controls in a MigLayout, loads the saved style for that mode into them, and fills a status text
 * area. On apply, control values are copied back into the ShapeStyle held in current, the user
 * confirms, the style is saved through AppState, and result is set to 0 before the dialog hides.
 * showModal blocks until the dialog hides and then returns result. showPatchDialog wraps this flow
 * and commits and saves again when the user applied. All visible text, format patterns and layout
 * constraints are looked up by index in a table the static initializer builds once.
 */
package unnamed;

import app.effect.AppState;
import app.effect.EffectMode;
import app.effect.ShapeStyle;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class PatchSettingsDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	// ── State ────────────────────────────────────────────────────────────────

	private ShapeStyle current = null;

	// ── UI references ────────────────────────────────────────────────────────

	private JColorChooser colorChooser;
	private JButton primaryColorButton;
	private JButton secondaryColorButton;
	/**
	 * Set by whichever color button opened the chooser; the single callback both buttons share
	 * reads it to decide which color to write.
	 */
	private int colorTarget; // 0 = primary, 1 = secondary
	private final ButtonGroup modeGroup = new ButtonGroup();
	/**
	 * Stays 2 unless the apply button succeeds and sets it to 0, so closing or discarding leaves
	 * 2; showPatchDialog treats only 0 as applied.
	 */
	private int result = 2;
	/**
	 * Replaced in the constructor; it picks the title, the saved settings to load, and which
	 * status and enable rules apply.
	 */
	private EffectMode mode = EffectMode.VIRTUAL;

	private JSlider amountSlider;
	private JRadioButton disabledRadio;
	private JRadioButton patchRadio;
	private JRadioButton virtualRadio;
	private JRadioButton hqRadio;
	private JTextField gainField;
	private JLabel gainLabel;
	private JTextField ratioField;
	private JLabel ratioLabel;
	private DoubleSlider balanceSlider;
	private DoubleSlider lowSlider;
	private DoubleSlider highSlider;
	private JSlider levelSlider;

	private JTextArea statusArea;
	private JLabel amountLabel;

	/**
	 * Gates enabling in refreshEnabledState: 0 enables editing and the default button, 1 disables
	 * apply, 2 disables discard; the discard handler also tests 1 in DEMO_HQ_FLATTEN mode.
	 */
	private int state = 0;

	private JButton applyButton;
	private JButton discardButton;
	private JButton defaultButton;

	private String applyText;
	private String discardText;
	private AppState appState;

	/**
	 * Filled once by the static initializer; each index is one piece of text, a format pattern or
	 * a layout constraint.
	 */
	private static final String[] strings;

	// ── Constructor ──────────────────────────────────────────────────────────

	public PatchSettingsDialog(Window parent, EffectMode mode) {
		// title is static because it has to run inside the super call, before the instance exists.
		super(parent, title(mode), Dialog.ModalityType.APPLICATION_MODAL);
		this.mode = mode;
		appState = AppState.getInstance();

		applyText = LocalizedString.format(strings[70], new Object[0]);
		discardText = LocalizedString.format(strings[65], new Object[0]);

		colorChooser = new JColorChooser();
		colorChooser.setPreviewPanel(new JPanel());

		getContentPane().setLayout(new MigLayout("", strings[34], strings[0]));

		// Every control must exist before loadSettings and refreshEnabledState below, because both
		// write to the controls and enable them.
		initStatusArea();
		initAmountControls();
		initGainFields();
		initModeRadios();
		initColorButtons();
		initLowSlider();
		initHighSlider();
		initLevelSlider();
		initBalanceSlider();
		initActionButtons();

		// The dialog is sized first so that setLocationRelativeTo centers it using its final size.
		pack();
		setLocationRelativeTo(parent);
		// For demo modes loadSettings writes a match count into the status area, and updateStatus
		// then replaces that text whenever AppState can describe the scale.
		loadSettings(new ShapeStyle(Settings.getInstance().getModeSettings(this.mode)));
		updateStatus();
		refreshEnabledState();
	}

	private static String title(EffectMode mode) {
		return mode.getLabel() + LocalizedString.format(strings[38], new Object[0]);
	}

	private void initAmountControls() {
		String tip = LocalizedString.format(strings[31], new Object[0]);
		amountLabel = new JLabel(
				new StringBuilder(String.valueOf(LocalizedString.format(strings[18], new Object[0]))).append("")
						.toString());
		getContentPane().add(amountLabel, strings[45]);
		amountLabel.setToolTipText(tip);
		// The range is 1 to 128, so the slider model clamps setValue(0) to 1; the slider holds 1
		// until loadSettings sets the saved step limit.
		amountSlider = new JSlider(1, 128);
		amountSlider.setToolTipText(tip);
		amountSlider.setValue(0);
		getContentPane().add(amountSlider, strings[2]);
		ComponentBinder.installLabeledSliderUi(amountSlider,
				v -> new StringBuilder().append(v).append(strings[27]).toString());
		amountSlider.addChangeListener(new PanelChangeListener(this));
	}

	private void initGainFields() {
		String tip = LocalizedString.format(strings[81], new Object[0]);
		gainLabel = new JLabel(new StringBuilder(
				String.valueOf(LocalizedString.format(strings[41], new Object[0]))).append(strings[62]).toString());
		getContentPane().add(gainLabel, strings[76]);
		gainLabel.setToolTipText(tip);
		gainField = new JTextField();
		gainField.setToolTipText(tip);
		gainField.setColumns(10);
		getContentPane().add(gainField, strings[80]);
		String tip2 = LocalizedString.format(strings[69], new Object[0]);
		ratioLabel = new JLabel(new StringBuilder(
				String.valueOf(LocalizedString.format(strings[29], new Object[0]))).append(strings[42]).toString());
		ratioLabel.setToolTipText(tip2);
		getContentPane().add(ratioLabel, strings[5]);
		ratioField = new JTextField();
		ratioField.setToolTipText(tip2);
		ratioField.setColumns(10);
		getContentPane().add(ratioField, strings[11]);
	}

	private void initModeRadios() {
		JLabel modeLabel = new JLabel(
				new StringBuilder(String.valueOf(LocalizedString.format(strings[20], new Object[0]))).append("")
						.toString());
		getContentPane().add(modeLabel, strings[21]);
		disabledRadio = new JRadioButton(LocalizedString.format(strings[79], new Object[0]));
		disabledRadio.setToolTipText(LocalizedString.format(strings[28], new Object[0]));
		modeGroup.add(disabledRadio);
		// Each mode radio re-runs updateControlStates so that the gain and ratio fields follow the
		// selection immediately.
		disabledRadio.addActionListener(e -> updateControlStates());
		getContentPane().add(disabledRadio, strings[58]);
		patchRadio = new JRadioButton(LocalizedString.format(strings[64], new Object[0]));
		patchRadio.setToolTipText(LocalizedString.format(strings[61], new Object[0]));
		modeGroup.add(patchRadio);
		patchRadio.addActionListener(e -> updateControlStates());
		getContentPane().add(patchRadio, strings[74]);
		virtualRadio = new JRadioButton(LocalizedString.format(strings[49], new Object[0]));
		virtualRadio.setToolTipText(LocalizedString.format(strings[36], new Object[0]));
		modeGroup.add(virtualRadio);
		virtualRadio.addActionListener(e -> updateControlStates());
		getContentPane().add(virtualRadio, strings[12]);
		hqRadio = new JRadioButton(LocalizedString.format(strings[1], new Object[0]));
		hqRadio.setToolTipText(LocalizedString.format(strings[48], new Object[0]));
		modeGroup.add(hqRadio);
		hqRadio.addActionListener(e -> updateControlStates());
		getContentPane().add(hqRadio, strings[12]);
	}

	private void initColorButtons() {
		JLabel primaryLabel = new JLabel(new StringBuilder(
				String.valueOf(LocalizedString.format(strings[7], new Object[0]))).append("").toString());
		getContentPane().add(primaryLabel, strings[9]);
		// Runs when OK is pressed in the chooser; a null color leaves the style unchanged.
		ActionListener colorCallback = e -> {
			String[] strs = SettingsDialog2.getSharedStrings();
			Color selected = colorChooser.getColor();
			if (selected == null) {
				return;
			}
			// Alpha is raised to at least 1, so a picked color with alpha 0 is stored with alpha 1
			// and its red, green and blue unchanged.
			int alpha = Math.max(1, ColorConverter.getAlpha(selected));
			selected = new Color(selected.getRed(), selected.getGreen(), selected.getBlue(), alpha);
			// When strs is null the primary branch does not return, so the stroke color and the
			// secondary button also take the same color.
			if (colorTarget == 0) {
				current.setFillColor(selected);
				primaryColorButton.setBackground(selected);
				if (strs != null) {
					return;
				}
			}
			current.setStrokeColor(selected);
			secondaryColorButton.setBackground(selected);
		};
		primaryColorButton = new JButton(LocalizedString.format(strings[4], new Object[0]));
		primaryColorButton.setToolTipText(LocalizedString.format(strings[33], new Object[0]));
		primaryColorButton.addActionListener(e -> {
			// colorTarget must be set before the modal chooser opens, because the callback reads
			// it later when OK is pressed.
			colorTarget = 0;
			JColorChooser.createDialog(PatchSettingsDialog.this,
					strings[15],
					true, colorChooser, colorCallback, null)
					.setVisible(true);
		});
		getContentPane().add(primaryColorButton, strings[60]);
		secondaryColorButton = new JButton(LocalizedString.format(strings[54], new Object[0]));
		secondaryColorButton.setToolTipText(LocalizedString.format(strings[10], new Object[0]));
		secondaryColorButton.addActionListener(e -> {
			colorTarget = 1;
			JColorChooser.createDialog(PatchSettingsDialog.this,
					strings[52], true,
					colorChooser, colorCallback, null).setVisible(true);
		});
		getContentPane().add(secondaryColorButton, strings[25]);
		SwingStyles.resetDefaultForeground();
	}

	private void initLowSlider() {
		String tip = LocalizedString.format(strings[3], new Object[0]);
		JLabel label = new JLabel(new StringBuilder(
				String.valueOf(LocalizedString.format(strings[55], new Object[0]))).append("").toString());
		label.setToolTipText(tip);
		getContentPane().add(label, strings[82]);
		// Covers 0.1 to 4.1 in steps of 0.1; the thumb label is the slider's value mapper followed
		// by a format pattern.
		lowSlider = new DoubleSlider(0.1f, 4.1f, 0.1f);
		lowSlider.setToolTipText(tip);
		getContentPane().add(lowSlider, strings[56]);
		ComponentBinder.installLabeledSliderUi(lowSlider,
				lowSlider.getValueMapper().andThen(d -> String.format(strings[40], d)));
	}

	private void initHighSlider() {
		String tip = LocalizedString.format(strings[17], new Object[0]);
		JLabel label = new JLabel(new StringBuilder(
				String.valueOf(LocalizedString.format(strings[26], new Object[0]))).append("").toString());
		label.setToolTipText(tip);
		getContentPane().add(label, strings[73]);
		// Same scheme as the low slider but with a wider range, 0.1 to 6.1.
		highSlider = new DoubleSlider(0.1f, 6.1f, 0.1f);
		highSlider.setToolTipText(tip);
		getContentPane().add(highSlider, strings[35]);
		ComponentBinder.installLabeledSliderUi(highSlider,
				highSlider.getValueMapper().andThen(d -> String.format(strings[13], d)));
	}

	private void initLevelSlider() {
		String tip = LocalizedString.format(strings[6], new Object[0]);
		JLabel label = new JLabel(new StringBuilder(
				String.valueOf(LocalizedString.format(strings[8], new Object[0]))).append("").toString());
		label.setToolTipText(tip);
		getContentPane().add(label, strings[47]);
		// Only two positions, 1 and 2; applyChanges stores the value as the step count.
		levelSlider = new JSlider(1, 2);
		levelSlider.setToolTipText(tip);
		levelSlider.setValue(1);
		getContentPane().add(levelSlider, strings[24]);
		ComponentBinder.installLabeledSliderUi(levelSlider,
				v -> new StringBuilder(String.valueOf(v)).toString());
	}

	private void initBalanceSlider() {
		String tip = LocalizedString.format(strings[37], new Object[0]);
		JLabel label = new JLabel(new StringBuilder(
				String.valueOf(LocalizedString.format(strings[59], new Object[0]))).append("").toString());
		label.setToolTipText(tip);
		getContentPane().add(label, strings[75]);
		balanceSlider = new DoubleSlider(-1.0, 1.0, 0.1);
		balanceSlider.setToolTipText(tip);
		// The keys are integer positions of the underlying slider; 0 and 20 match the 20 steps of
		// 0.1 across -1.0 to 1.0, so the labels sit at the two ends.
		Hashtable<Integer, JLabel> labels = new Hashtable();
		labels.put(0, new JLabel(LocalizedString.format(strings[22], new Object[0])));
		labels.put(20, new JLabel(LocalizedString.format(strings[32], new Object[0])));
		balanceSlider.setLabelTable(labels);
		balanceSlider.setPaintLabels(true);
		getContentPane().add(balanceSlider, strings[57]);
		ComponentBinder.installLabeledSliderUi(balanceSlider,
				balanceSlider.getValueMapper().andThen(d -> String.format(strings[44], d)));
	}

	private void initStatusArea() {
		statusArea = new JTextArea();
		statusArea.setWrapStyleWord(true);
		statusArea.setLineWrap(true);
		statusArea.setEditable(false);
		getContentPane().add(statusArea, strings[43]);
	}

	private void initActionButtons() {
		defaultButton = new JButton(LocalizedString.format(strings[14], new Object[0]));
		defaultButton.addActionListener(e -> resetSettings());
		getContentPane().add(defaultButton, strings[23]);
		applyButton = new JButton(applyText);
		applyButton.setIcon(IconLoader.loadIcon(strings[78],
				strings[72], 12));
		// Nothing is saved or hidden if parsing fails or the user answers No, so the dialog stays
		// open for another try.
		applyButton.addActionListener(e -> {
			if (!applyChanges())
				return;
			// The save and stamp refresh run before the dialog hides, so showModal returns 0 only
			// after the settings are stored.
			saveSettings(current, appState.shouldKeepSettings());
			refreshEnabledState();
			result = 0;
			setVisible(false);
		});
		getContentPane().add(applyButton, strings[63]);
		discardButton = new JButton(discardText);
		discardButton.setIcon(IconLoader.loadIcon(strings[30],
				strings[77], 12));
		discardButton.addActionListener(e -> {
			// The button is disabled at once so a second press cannot repeat the reset.
			String[] strs = SettingsDialog2.getSharedStrings();
			discardButton.setText(LocalizedString.format(strings[71], new Object[0]));
			discardButton.setEnabled(false);
			// The dialog hides unless it is in DEMO_HQ_FLATTEN mode with state 1. AppState is
			// reset in that case, and also after hiding when strs is null.
			if (mode != EffectMode.DEMO_HQ_FLATTEN || state != 1) {
				setVisible(false);
				if (strs != null) {
					return;
				}
			}
			AppState.getInstance().reset();
		});
		getContentPane().add(discardButton, strings[83]);
	}

	private void updateStatus() {
		ImageScale scale = appState.getScale();
		// A missing scale only shows a warning; the code carries on and passes null to describe.
		if (scale == null) {
			JOptionPane.showMessageDialog(null, LocalizedString.format(strings[19], new Object[0]), "",
					JOptionPane.WARNING_MESSAGE);
		}
		String status = AppState.describe(scale);
		// If describe returns null, the status area keeps whatever text it had before.
		if (status == null) {
			return;
		}
		// Only an unscaled image in DEMO_PATCH mode gets the three extra localized sentences
		// appended.
		if (scale == ImageScale.ORIG && mode == EffectMode.DEMO_PATCH) {
			status = new StringBuilder(String.valueOf(status)).append(LocalizedString.format(strings[16], new Object[0])).append(LocalizedString.format(strings[39], new Object[0]))
					.append(LocalizedString.format(strings[50], new Object[0])).toString();
		}
		statusArea.setText(status);
		SwingStyles.setForegroundByState(statusArea, 2);
	}

	private void refreshEnabledState() {
		// The recursive enable sets a baseline for every component; the lines after it override
		// individual controls.
		boolean editing = (state == 0);
		SwingStyles.setEnabledRecursive(this, editing);
		applyButton.setEnabled((state != 1));
		defaultButton.setEnabled(editing);
		discardButton.setEnabled((!AppState.getInstance().isLocked() && state != 2));
		if (editing) {
			updateControlStates();
		}
		// The amount controls follow mode, not state, so they stay disabled in VIRTUAL mode even
		// while editing; balance follows the global read-only flag.
		boolean canPatch = (mode != EffectMode.VIRTUAL);
		amountLabel.setEnabled(canPatch);
		amountSlider.setEnabled(canPatch);
		balanceSlider.setEnabled(!AppState.readOnly);
	}

	private void resetSettings() {
		// Passing null makes loadSettings build a fresh ShapeStyle for the mode, discarding the
		// edits held in current.
		loadSettings(null);
	}

	private void loadSettings(ShapeStyle style) {
		String[] strs = SettingsDialog2.getSharedStrings();
		current = (style != null) ? style : new ShapeStyle(mode);
		// Clearing first means a layer outside 0 to 3 leaves no radio selected.
		modeGroup.clearSelection();
		// When strs is non-null only the radio matching the layer is selected. Otherwise each case
		// falls through, and because the group keeps one selection the last radio set wins: layer
		// 0 ends on hqRadio.
		switch (current.getLayer()) {
		case 0:
			disabledRadio.setSelected(true);
			if (strs != null) {
				break;
			}
		case 1:
			patchRadio.setSelected(true);
			if (strs != null) {
				break;
			}
		case 2:
			virtualRadio.setSelected(true);
			if (strs != null) {
				break;
			}
		case 3:
			hqRadio.setSelected(true);
			break;
		}
		// Called explicitly because setSelected does not fire the radios' action listeners.
		updateControlStates();
		primaryColorButton.setBackground(current.getFillColor());
		secondaryColorButton.setBackground(current.getStrokeColor());
		// The float fields are written with format patterns so that applyChanges can parse them
		// back.
		gainField.setText(String.format(strings[51],
				current.getBlurRadius()));
		ratioField.setText(String.format(strings[53],
				current.getShadowOffset()));
		balanceSlider.setDoubleValue(current.getScale());
		lowSlider.setDoubleValue(current.getSizeX());
		highSlider.setDoubleValue(current.getSizeY());
		levelSlider.setValue(current.getStepCount());
		amountSlider.setValue(current.getStepLimit());
		updateSizeStatus();
	}

	/**
	 * Only the two demo modes show a match count; every other mode returns without touching the
	 * status area.
	 */
	final void updateSizeStatus() {
		String[] strs = SettingsDialog2.getSharedStrings();
		if (mode != EffectMode.DEMO_PATCH && mode != EffectMode.DEMO_HQ_FLATTEN) {
			return;
		}
		float pct = amountSlider.getValue();
		// The amount slider value is passed as the threshold, and the size of the returned
		// collection is the count shown.
		int count = appState.findMatches(null, pct).size();
		int colorState = 0;
		// With no matches the foreground state is 2 in DEMO_PATCH and 3 in DEMO_HQ_FLATTEN; when
		// strs is null it is reset to 0. A count of 5 keeps state 0.
		if (count <= 0) {
			colorState = (mode == EffectMode.DEMO_PATCH) ? 2 : 3;
			if (strs == null) {
				colorState = 0;
			}
		}
		SwingStyles.setForegroundByState(amountLabel, colorState);
		SwingStyles.setForegroundByState(statusArea, colorState);
		statusArea.setText(new StringBuilder(String.valueOf(count))
				.append(LocalizedString.format(strings[68], new Object[0])).toString());
	}

	private void updateControlStates() {
		// Secondary color and gain are enabled for every layer except disabled; the ratio field is
		// enabled only for the patch layer.
		secondaryColorButton.setEnabled(!disabledRadio.isSelected());
		gainField.setEnabled(!disabledRadio.isSelected());
		gainLabel.setEnabled(!disabledRadio.isSelected());
		ratioField.setEnabled(patchRadio.isSelected());
		ratioLabel.setEnabled(patchRadio.isSelected());
	}

	public boolean applyChanges() {
		String[] strs = SettingsDialog2.getSharedStrings();
		// With strs non-null the first selected radio sets the layer and leaves the block; with no
		// radio selected the layer keeps its previous value.
		layers: {
			if (disabledRadio.isSelected()) {
				current.setLayer((byte) 0);
				if (strs != null) {
					break layers;
				}
			}
			if (patchRadio.isSelected()) {
				current.setLayer((byte) 1);
				if (strs != null) {
					break layers;
				}
			}
			if (virtualRadio.isSelected()) {
				current.setLayer((byte) 2);
				if (strs != null) {
					break layers;
				}
			}
			if (hqRadio.isSelected()) {
				current.setLayer((byte) 3);
			}
		}
		try {
			// Gain must parse within 0 to 100 and ratio within 0 to 1. Any exception beeps, logs
			// and returns false before the sliders are copied, but the layer has already been
			// written to current.
			current.setBlurRadius(NumberParser.parseBounded(gainField.getText(), 0.0D, 100.0D).floatValue());
			current.setShadowOffset(NumberParser.parseBounded(ratioField.getText(), 0.0D, 1.0D).floatValue());
		} catch (Exception ex) {
			Toolkit.getDefaultToolkit().beep();
			Log.Logs.error(Log.formatError(ex));
			return false;
		}
		current.setScale((float) balanceSlider.getDoubleValue());
		current.setSizeX((float) lowSlider.getDoubleValue());
		current.setSizeY((float) highSlider.getDoubleValue());
		// The byte casts keep level values 1 and 2 intact, but an amount of 128 casts to -128.
		current.setStepCount((byte) levelSlider.getValue());
		current.setStepLimit((byte) amountSlider.getValue());
		AppState.getInstance();
		Window parent = SwingUtilities.getWindowAncestor(this);
		// Answering No returns false with the values already in current; closing the prompt gives
		// CLOSED_OPTION, which is not NO_OPTION, so it counts as yes.
		int choice = JOptionPane.showConfirmDialog(parent,
				LocalizedString.format(strings[67], new Object[0]),
				LocalizedString.format(strings[66], new Object[0]),
				JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
		if (choice == JOptionPane.NO_OPTION) {
			return false;
		} // 1 = No
		return true;
	}

	/**
	 * Returns the same object the controls were written into, not a snapshot.
	 */
	public ShapeStyle getSettings() {
		return current;
	}

	/**
	 * Blocks because the dialog is application-modal, and returns once apply, discard or the
	 * window close hides it.
	 */
	public int showModal() {
		setVisible(true);
		return result;
	}

	public static boolean showPatchDialog(Window parent, EffectMode mode, boolean keepSettings) {
		String[] strs = SettingsDialog2.getSharedStrings();
		// The three listed modes continue only when strs is non-null; any other mode, or a null
		// strs, logs the mode name and returns false without opening a dialog.
		switch (mode) {
		case VIRTUAL:
		case DEMO_PATCH:
		case DEMO_HQ_FLATTEN:
			if (strs != null) {
				break;
			}
		default:
			Log.Logs.error(new StringBuilder(strings[46])
					.append(mode).toString());
			return false;
		}
		PatchSettingsDialog dlg = new PatchSettingsDialog(parent, mode);
		// After a successful apply the style has already been saved once with the keep flag; here
		// AppState is committed and the style is saved again with false.
		if (dlg.showModal() == 0) {
			ShapeStyle result = dlg.getSettings();
			AppState.getInstance().commit();
			saveSettings(result, false);
			return true;
		}
		return false;
	}

	/**
	 * The stamp settings are refreshed after every save so that they pick up the newly stored
	 * style.
	 */
	private static void saveSettings(ShapeStyle settings, boolean keepSettings) {
		AppState.getInstance().saveStyle(settings, keepSettings);
		AppContext4.getContext().getStamp().getSettings().refresh();
	}

	// The string table is stored in two encoded parts; each chunk is XOR-decoded
	// with its part's key and a repeating 7-step mask.
	static {
		// Chunks are decoded in order into consecutive slots. Each part starts with its own chunk
		// length and key, and the character after each chunk gives the next chunk's length.
		// Incrementing offset at the top of the loop steps past that length character.
		String[] decoded = new String[84];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int chunkLength = 41;
		int key = 93;
		boolean secondPart = false;
		int offset = -1;
		while (true) {
			offset++;
			decoded[count++] = decode(data.substring(offset, offset + chunkLength), key);
			offset += chunkLength;
			if (offset < dataLength) {
				chunkLength = data.charAt(offset);
				continue;
			}
			if (secondPart) {
				break;
			}
			// Once the first part is used up, the loop switches to the second part's data, length
			// and key; it ends when that part is also used up.
			data = "";
			dataLength = "".length();
			chunkLength = 21;
			key = 28;
			secondPart = true;
			offset = -1;
		}
		strings = decoded;
	}

	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			int mask;
			// The mask cycles through seven values by position, so characters 0 and 7 share a
			// mask.
			switch (index % 7) {
			case 0:
				mask = 75;
				break;
			case 1:
				mask = 108;
				break;
			case 2:
				mask = 4;
				break;
			case 3:
				mask = 8;
				break;
			case 4:
				mask = 106;
				break;
			case 5:
				mask = 100;
				break;
			default:
				mask = 68;
				break;
			}
			// Each character is XORed with key ^ mask; applying the same step to the result gives
			// back the input.
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		// The decoded text is interned, so equal strings share one instance.
		return new String(chars).intern();
	}
}
