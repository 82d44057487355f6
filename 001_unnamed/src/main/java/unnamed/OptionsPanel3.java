/*
 * Edits one ModifierSet through a combo that picks the button index and four checkboxes for Ctrl,
 * Shift, Alt and Meta. Editing a widget only runs the optional change listener. The model changes
 * only when saveSettings copies widget state into it, and loadSettings copies the other way.
 * buildUi creates every widget and then calls loadSettings, so the widgets must exist before any
 * load or save. sameSettings compares two panels by their widget state, not by their models. Texts
 * and layout constraints come from a strings table decoded at class load.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable;

import input.modifiers.ModifierSet;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Panel that allows easier editing of any modifier settings.
 * @see ModifierSet
 */
public class OptionsPanel3 extends JPanel {
	//
	// Constants
	private static final long   serialVersionUID = -6351478280801270029L;
	/**
	 * Inclusive upper bound for the numbered combo entries. Starting at 4, the entries are 4, 5
	 * and 6, so the combo holds 7 items, indices 0–6.
	 */
	private static final int    DEFAULT_LIMIT    = 6;
	
	//
	// Fields
	protected final ModifierSet settings;
	private         JLabel      label;
	protected       JCheckBox   firstCheckBox;
	protected       JCheckBox   secondCheckBox;
	protected       JCheckBox   thirdCheckBox;
	protected       JCheckBox   fourthCheckBox;
	protected       JComboBox<String> modeCombo;
	/**
	 * Holds null when no listener was passed, and fireChanged checks for that before running it.
	 */
	@NonNull
	protected final Runnable    changeListener;
	
	@NonNull
	public ModifierSet getSettings() {
		return this.settings;
	}
	
	//
	// Constructor
	OptionsPanel3(@NonNull final ModifierSet model, @NonNull final String modeName, @Nullable final Runnable changeListener) {
		super(new MigLayout(OptionsPanel3.strings[10], OptionsPanel3.strings[11], OptionsPanel3.strings[7]));
		
		this.settings       = Objects.requireNonNull(model);
		this.changeListener = changeListener;
		
		// buildUi assigns all widget fields, including modeCombo, before loadSettings dereferences
		// them.
		buildUi(modeName);
	}
	
	protected final void buildUi(final String modeName) {
		this.label = new JLabel(modeName);
		add(this.label, OptionsPanel3.strings[5]);
		
		add(createModeCombo());
		
		this.firstCheckBox = new JCheckBox(OptionsPanel3.strings[8]);
		// Checkbox clicks only notify; the model is untouched until saveSettings runs.
		this.firstCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent ae) {
				fireChanged();
			}
		});
		add(this.firstCheckBox);
		
		this.secondCheckBox = new JCheckBox(OptionsPanel3.strings[2]);
		this.secondCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent ae) {
				fireChanged();
			}
		});
		add(this.secondCheckBox);
		
		this.thirdCheckBox = new JCheckBox(OptionsPanel3.strings[13]);
		this.thirdCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent ae) {
				fireChanged();
			}
		});
		add(this.thirdCheckBox);
		
		this.fourthCheckBox = new JCheckBox(OptionsPanel3.strings[3]);
		this.fourthCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent ae) {
				fireChanged();
			}
		});
		add(this.fourthCheckBox);
		
		// Runs last because it reads every widget created above.
		loadSettings();
	}
	
	/**
	 * Updates the UI to reflect the settings.
	 * @return {@code true} if settings successfully loaded.
	 */
	public final boolean loadSettings() {
		// The button index is used directly as a combo index, so it must lie in 0–6 or be -1.
		// JComboBox throws IllegalArgumentException for other values.
		this.modeCombo.setSelectedIndex(this.settings.firstPressedButton());
		this.firstCheckBox.setSelected(this.settings.isCtrl());
		this.secondCheckBox.setSelected(this.settings.isShift());
		this.thirdCheckBox.setSelected(this.settings.isAlt());
		this.fourthCheckBox.setSelected(this.settings.isMeta());
		
		return true;
	}
	
	/**
	 * Updates the settings to reflect the user selections.
	 * @return {@code true} if settings successfully saved.
	 */
	public final boolean saveSettings() {
		this.settings.setButton(this.modeCombo.getSelectedIndex(), true, true);
		this.settings.setCtrl(this.firstCheckBox.isSelected());
		this.settings.setShift(this.secondCheckBox.isSelected());
		this.settings.setAlt(this.thirdCheckBox.isSelected());
		this.settings.setMeta(this.fourthCheckBox.isSelected());
		
		return true;
	}
	
	/**
	 * Runs the listener synchronously on the calling thread, which for widget events is the Swing
	 * event thread.
	 */
	protected void fireChanged() {
		
		if (this.changeListener != null) {
			this.changeListener.run();
		}
	}
	
	private JComboBox<String> createModeCombo () {
		this.modeCombo = new JComboBox<>();
		
		// Four fixed entries take indices 0–3; the loop below appends indices 4–6.
		this.modeCombo.addItem(LocalizedString.format(OptionsPanel3.strings[6]));
		this.modeCombo.addItem(LocalizedString.format(OptionsPanel3.strings[12]));
		this.modeCombo.addItem(LocalizedString.format(OptionsPanel3.strings[0]));
		this.modeCombo.addItem(LocalizedString.format(OptionsPanel3.strings[1]));
		
		final String altStringKey = LocalizedString.format(OptionsPanel3.strings[4]);
		int index = 4;
		
		// Trace: index 4, 5 and 6 each add one entry formatted with altStringKey and the number.
		// At 7 the check exceeds DEFAULT_LIMIT and stops.
		for (;;) {
			
			if (index > OptionsPanel3.DEFAULT_LIMIT) {
				break;
			}

			this.modeCombo.addItem(String.format(OptionsPanel3.strings[9], altStringKey, index));
			index++;
		}
		
		// Attached after the items are added. The first addItem into an empty combo selects it and
		// fires an action event, which would otherwise reach fireChanged.
		this.modeCombo.addActionListener(e -> fireChanged());
		
		return this.modeCombo;
	}
	
	boolean sameSettings (@Nullable final OptionsPanel3 other) {
		
		// Short-circuits when both references are the same panel; JPanel keeps Object's identity
		// equals.
		if (Objects.equals(this, other)) {
			return true;
		}
		
		if (this.modeCombo.getSelectedIndex() != other.modeCombo.getSelectedIndex()) {
			return false;
		}
		
		if (this.firstCheckBox.isSelected() != other.firstCheckBox.isSelected()) {
			return false;
		}
		
		if (this.secondCheckBox.isSelected() != other.secondCheckBox.isSelected()) {
			return false;
		}
		
		if (this.thirdCheckBox.isSelected() != other.thirdCheckBox.isSelected()) {
			return false;
		}
		
		if (this.fourthCheckBox.isSelected() != other.fourthCheckBox.isSelected()) {
			return false;
		}
		
		return true;
	}
	
	public void setHighlight(final boolean value) {
		// Passing false restores the label to this panel's own foreground colour.
		this.label.setForeground(value ? Color.RED : getForeground());
	}

	//
	// Constant backed array, decoded from two length-prefixed buffers.
	private static final String[] strings;
	static {
		// Same scheme as other tables: 14 entries, a first chunk of 25 chars with key 28, and
		// masks cycling by charIndex % 7.
		final String[] stringArray = new String[14];
		int bufferIndex = 0;
		String buffer = "";
		int maxIndexDiff = buffer.length();
		int indexDiff = 25;
		int stringIndex = -1;
		int key = 28;
		boolean secondBuffer = false;
		
		while (true) {
			stringIndex++;
			final char[] chars = buffer.substring(stringIndex, stringIndex + indexDiff).toCharArray();
			int charIndex = 0;
			
			do {
				final int mask;
				switch (charIndex % 7) {
					case 0:
						mask = 40;
						break;
					case 1:
						mask = 41;
						break;
					case 2:
						mask = 38;
						break;
					case 3:
						mask = 97;
						break;
					case 4:
						mask = 90;
						break;
					case 5:
						mask = 30;
						break;
					default:
						mask = 77;
						break;
				}
				
				chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
				charIndex++;
			} while (charIndex < chars.length);
			
			stringArray[bufferIndex++] = new String(chars).intern();
			
			// Moves to the char holding the next chunk's length; the next pass's increment skips
			// that char.
			if ((stringIndex += indexDiff) < maxIndexDiff) {
				indexDiff = buffer.charAt(stringIndex);
				continue;
			}
			
			if (secondBuffer) {
				break;
			}
			
			// The second buffer is decoded with another key.
			buffer       = "";
			maxIndexDiff = buffer.length();
			// The second buffer opens with a 23-char chunk and key 74.
			indexDiff    = 23;
			stringIndex  = -1;
			key          = 74;
			secondBuffer = true;
		}

		strings = stringArray;
	}
}
