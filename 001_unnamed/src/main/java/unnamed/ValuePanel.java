/*
 * Labelled slider paired with either a combo box of named choices or a numeric spinner, with the
 * two kept in step. The slider holds the stored value. Its change listener copies the position to
 * the other editor and, unless a programmatic set is in progress, records the new value and
 * notifies registered listeners. Two flags stop feedback loops: updating marks a push from slider
 * to editor or from spinner to slider, and settingValue marks a move that must not be recorded or
 * reported.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class ValuePanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private JSlider slider;
	private JSpinner spinner;
	private JLabel label;
	private boolean updating;
	private boolean settingValue;
	private int value;
	private JComboBox<String> combo;
	private JComponent editor;
	private final List<ActionListener> listeners = new ArrayList<>();
	private static final String[] labels;
	static {
		// decodes the obfuscated string table
		String[] decoded = new String[8];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int partLength = 8;
		int pos = -1;
		int key = 10;
		boolean secondPass = false;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + partLength).toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
					case 0 : mask = 11; break;
					case 1 : mask = 34; break;
					case 2 : mask = 111; break;
					case 3 : mask = 105; break;
					case 4 : mask = 79; break;
					case 5 : mask = 124; break;
					default : mask = 11;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
				k++;
			} while (k < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += partLength;
			if (pos < dataLength) {
				partLength = data.charAt(pos);
				continue;
			}
			if (secondPass) {
				labels = decoded;
				break;
			}
			data = "";
			dataLength = "".length();
			partLength = 5;
			pos = -1;
			key = 89;
			secondPass = true;
		}
	}

	public ValuePanel(String label, String[] items, int value) {
		super();
		this.initSlider(label, 0, items.length - 1, value);
		this.combo = new JComboBox<>(items);
		this.combo.setSelectedIndex(value);
		this.combo.addActionListener(e -> {
			int selected = this.combo.getSelectedIndex();
			// Ignores selections echoed from the slider listener and indices out of range. A user
			// choice moves the slider with settingValue set, so the slider listener mirrors it but
			// neither records it nor notifies.
			if (selected < items.length && selected >= 0 && !this.updating) {
				this.settingValue = true;
				this.slider.setValue(selected);
				this.settingValue = false;
			}
		});
		String largest = "";
		// Picks the longest item as the width prototype. On a tie the first item wins because the
		// test is strictly greater; for example, {"ab","cd","e"} gives "ab".
		for (String item : items) {
			if (item.length() > largest.length())
				largest = item;
		}
		this.combo.setPrototypeDisplayValue(new StringBuilder(String.valueOf(largest)).append(labels[4]).toString());
		this.spinner = null;
		this.add(this.combo, labels[0]);
		this.editor = this.combo;
	}

	public ValuePanel(String label, int min, int max, int value) {
		super();
		this.initSlider(label, min, max, value);
		SpinnerNumberModel model = new SpinnerNumberModel(this.value, min, max, 1);
		this.spinner = new JSpinner(model);
		this.spinner.addChangeListener(e -> {
			int spinnerValue = ((Integer) this.spinner.getValue()).intValue();
			// A spinner edit sets updating, so the slider listener does not write back into the
			// spinner. The slider listener still records the value and notifies listeners when it
			// differs from the stored one.
			if (spinnerValue <= max && spinnerValue >= min && !this.settingValue) {
				this.updating = true;
				this.slider.setValue(spinnerValue);
				this.updating = false;
			}
		});
		this.spinner.setAlignmentY(0.5f);
		this.combo = null;
		this.add(this.spinner, labels[5]);
		this.editor = this.spinner;
	}

	private void initSlider(String label, int min, int max, int value) {
		// Clamps the start value into the range; for example, min 0, max 10 and value 15 give 10.
		// The clamped value seeds both the slider and the stored value.
		if (value > max)
			value = max;
		if (value < min)
			value = min;
		this.value = value;
		this.slider = new JSlider(min, max, value);
		this.slider.addChangeListener(e -> {
			int slidervalue = this.slider.getValue();
			if (!this.updating) {
				this.updating = true;
				if (this.spinner != null)
					this.spinner.setValue(slidervalue);
				if (this.combo != null)
					this.combo.setSelectedIndex(slidervalue);
				this.updating = false;
			}
			// Reports only real changes: if the stored value is 4, a move to 4 fires nothing.
			if (!this.settingValue && slidervalue != this.value) {
				this.value = slidervalue;
				if (this.listeners.size() > 0) {
					// The new position travels in the event's modifiers field, with event id 0.
					ActionEvent ev = new ActionEvent(this, 0, labels[7], slidervalue);
					for (ActionListener l : this.listeners)
						l.actionPerformed(ev);
				}
			}
		});
		this.label = new JLabel(label);
		this.setLayout(new MigLayoutConfig(labels[6], labels[3], labels[1]).createLayout());
		this.add(this.label);
		this.add(this.slider, labels[2]);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		this.editor.setEnabled(enabled);
		this.slider.setEnabled(enabled);
		this.label.setEnabled(enabled);
	}

	public Integer getMaximum() {
		return Integer.valueOf(this.slider.getMaximum());
	}

	public Integer getMinimum() {
		return Integer.valueOf(this.slider.getMinimum());
	}

	public Integer getValue() {
		return Integer.valueOf(this.value);
	}

	/**
	 * Moves every control while settingValue is held. During that time the slider listener skips
	 * both recording the value and notifying listeners.
	 */
	public void setValue(int n) {
		this.settingValue = true;
		if (this.spinner != null)
			this.spinner.setValue(n);
		if (this.combo != null)
			this.combo.setSelectedIndex(n);
		this.slider.setValue(n);
		this.settingValue = false;
	}

	/**
	 * Unlike setValue, this goes through the normal slider listener, so the new position is
	 * recorded, and listeners are notified when it differs.
	 */
	public void setSliderValue(int n) {
		this.slider.setValue(n);
	}

	public void setMaximum(int maximum) {
		this.slider.setMaximum(maximum);
	}

	public void setMinimum(int minimum) {
		this.slider.setMinimum(minimum);
	}

	public void addListener(ActionListener l) {
		// Adding a listener that is already registered has no effect, so each listener is called
		// once per change.
		if (!this.listeners.contains(l))
			this.listeners.add(l);
	}

	public void removeListener(ActionListener l) {
		this.listeners.remove(l);
	}
}
