package unnamed;

import annotations.NonNull;
import annotations.Nullable;

import input.keys.ModifierSet;

import java.awt.Color;
import java.util.Objects;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Panel for editing a modifier set: a mode combo box and four check boxes.
 *
 * @see ModifierSet
 */
public class OptionsPanel extends JPanel {

	private static final long serialVersionUID = -6351478280801270029L;
	private static final int GAP = 6;
	/** Label for panel title */
	private JLabel label;
	/** Modifier set being edited */
	protected final ModifierSet options;
	/** Check box for the ctrl flag */
	protected JCheckBox firstBox;
	/** Check box for the shift flag */
	protected JCheckBox secondBox;
	/** Check box for the alt flag */
	protected JCheckBox thirdBox;
	/** Check box for the meta flag */
	protected JCheckBox fourthBox;
	/** Combo box for mode selection */
	protected JComboBox<String> modeCombo;
	/** Callback for change notifications */
	@NonNull
	protected final Runnable onChange;

	/**
	 * Returns the modifier set being edited.
	 *
	 * @return The options
	 */
	@NonNull
	public ModifierSet getOptions() {
		return options;
	}

	/**
	 * Constructs options panel.
	 *
	 * @param options Modifier set to edit
	 * @param panelLabel Label text
	 * @param onChange Callback for changes (may be null)
	 */
	OptionsPanel(@NonNull ModifierSet options, @NonNull String panelLabel, @Nullable Runnable onChange) {
		super(new MigLayout(strings[13], strings[3], strings[5]));
		this.options = Objects.requireNonNull(options);
		this.onChange = onChange;
		this.buildUi(panelLabel);
	}

	/**
	 * Builds UI with all controls.
	 */
	protected final void buildUi(String panelLabel) {
		this.label = new JLabel(panelLabel);
		this.add(label, strings[2]);

		this.add(createModeCombo());
		this.firstBox = new JCheckBox(strings[7]);
		this.firstBox.addActionListener(e -> notifyChanged());
		this.add(this.firstBox);
		this.secondBox = new JCheckBox(strings[4]);
		this.secondBox.addActionListener(e -> notifyChanged());
		this.add(this.secondBox);

		this.thirdBox = new JCheckBox(strings[1]);
		this.thirdBox.addActionListener(e -> notifyChanged());
		this.add(this.thirdBox);

		this.fourthBox = new JCheckBox(strings[10]);
		this.fourthBox.addActionListener(e -> notifyChanged());
		this.add(this.fourthBox);

		loadOptions();
	}

	/**
	 * Loads current options into UI controls.
	 *
	 * @return Always true
	 */
	public final boolean loadOptions() {
		modeCombo.setSelectedIndex(options.firstSetButton());
		firstBox.setSelected(options.isCtrl());
		secondBox.setSelected(options.isShift());
		thirdBox.setSelected(options.isAltGraph());
		fourthBox.setSelected(options.isMeta());

		return true;
	}

	/**
	 * Saves UI control values to options.
	 *
	 * @return Always true
	 */
	public final boolean saveOptions() {
		options.setButton(modeCombo.getSelectedIndex(), true, true);
		options.setCtrl(firstBox.isSelected());
		options.setShift(secondBox.isSelected());
		options.setAlt(thirdBox.isSelected());
		options.setMeta(fourthBox.isSelected());

		return true;
	}

	/**
	 * Notifies change callback.
	 */
	protected void notifyChanged() {
		if (onChange != null) {
			onChange.run();
		}
	}

	/**
	 * Creates the mode selection combo box.
	 */
	private JComboBox<String> createModeCombo() {
		modeCombo = new JComboBox<String>();
		modeCombo.addItem(LocalizedMessage.format(strings[12]));
		modeCombo.addItem(LocalizedMessage.format(strings[8]));
		modeCombo.addItem(LocalizedMessage.format(strings[0]));
		DisplaySettingsDialog.getTheme();
		modeCombo.addItem(LocalizedMessage.format(strings[9]));

		var base = LocalizedMessage.format(strings[11]);
		for (var i = 4; i <= 6; i++) {
			modeCombo.addItem(String.format(strings[6], base, Integer.valueOf(i)));
		}

		modeCombo.addActionListener(e -> notifyChanged());

		return modeCombo;
	}

	boolean sameOptionsAs(@Nullable OptionsPanel other) {
		if (Objects.equals(this, other)) {
			return true;
		}

		if (this.modeCombo.getSelectedIndex() != other.modeCombo.getSelectedIndex()
				|| this.firstBox.isSelected() != other.firstBox.isSelected()
				|| this.secondBox.isSelected() != other.secondBox.isSelected()
				|| this.thirdBox.isSelected() != other.thirdBox.isSelected()
				|| this.fourthBox.isSelected() != other.fourthBox.isSelected()) {
			return false;
		}

		return true;
	}

	/**
	 * Sets panel highlighted appearance.
	 *
	 * @param highlighted Whether to show the label in red
	 */
	public void setHighlighted(boolean highlighted) {
		this.label.setForeground(highlighted ? Color.RED : this.getForeground());
	}

	private static final String[] strings;

	static {
		var decoded = new String[14];
		var count = decodeEntries("", '\u0019', 33, decoded, 0);
		decodeEntries("", '\u0017', 39, decoded, count);
		strings = decoded;
	}

	/**
	 * Decodes length-prefixed entries of an encoded string into the target array.
	 *
	 * @return The next free index in the target array
	 */
	private static int decodeEntries(String encoded, int firstLength, int key, String[] target, int index) {
		var length = firstLength;
		var offset = 0;
		while (true) {
			var chars = encoded.substring(offset, offset + length).toCharArray();
			var k = 0;
			do {
				int mask;
				switch (k % 7) {
					case 0:
						mask = 69;
						break;
					case 1:
						mask = 26;
						break;
					case 2:
						mask = 49;
						break;
					case 3:
						mask = 7;
						break;
					case 4:
						mask = 67;
						break;
					case 5:
						mask = 99;
						break;
					default:
						mask = 11;
						break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
				k++;
			} while (k < chars.length);
			target[index++] = new String(chars).intern();
			offset += length;
			if (offset >= encoded.length()) {
				return index;
			}
			length = encoded.charAt(offset);
			offset++;
		}
	}
}
