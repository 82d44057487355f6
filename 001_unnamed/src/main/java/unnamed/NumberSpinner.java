package unnamed;

import annotations.NonNull;

import java.text.DecimalFormatSymbols;
import java.util.Observable;
import java.util.Observer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;

/**
 * Spinner over a supplied value that passes replaced values to a consumer.
 */
public class NumberSpinner extends JSpinner {
	boolean adjusting;
	Link format;

	Supplier<Debug<ListItem>> valueSupplier;
	private Consumer<Debug<ListItem>> valueConsumer;
	boolean updating;
	boolean committing = false;
	protected final Observer listener;


	public NumberSpinner(@NonNull Link c, ClipboardGuard canEdit, Supplier<Debug<ListItem>> valueSupplier,
			Consumer<Debug<ListItem>> onChange) {
		this.valueSupplier = valueSupplier;
		this.valueConsumer = onChange;
		this.format = c;
		this.listener = this::onModelChanged;
		setModel(new ValueSpinnerModel(this));
		this.setEnabled(canEdit.accessLevel != AccessLevel.READ_ONLY);
		canEdit.bindEditor(this.getEditor());

		this.refreshValue();
		this.addAncestorListener(new AncestorSyncListener(this));
	}

	public void refreshValue() {
		setValueAndNotify(valueSupplier.get(), false);
	}

	private void onModelChanged(Observable o, Object arg) {
		this.refreshValue();
	}

	@Override
	protected JComponent createEditor(SpinnerModel model) {
		return new FocusAwareField(this, this);
	}


	public JTextField getTextField2() {
		final var ed = getEditor();
		if ((Object) ed instanceof DefaultEditor f) {
			return f.getTextField();
		}
		if (ed instanceof FocusAwareField) {
			return ed;
		}
		return null;
	}

	/**
	 * Sets a value of the spinner's value type and passes it on; other values are logged as errors.
	 * @param value
	 */
	@Override
	public void setValue(Object value) {
		final int mode = FlowFlags.getMode();
		if (value instanceof Debug s) {
			setValueAndNotify(s, true);
			if (mode != 0) {
				return;
			}
		}
		Log.Logs.error(LOG_TAG, value);
	}

	/**
	 * Returns the current value of the model, or null if the model is not a {@link ValueSpinnerModel}.
	 */
	@SuppressWarnings("unchecked")
	public Debug<ListItem> getCurrentValue() {
		if (getModel() instanceof ValueSpinnerModel nw) {
			Measure<ListItem> v = nw.currentValue;
			return v == null || v instanceof Debug ? (Debug<ListItem>) v : new Debug<>(v.getFirst(), v.doubleValue());
		}
		return null;
	}


	/**
	 * Sets a new value. When {@code replace} is true and the value differs from the current one, it is passed to the
	 * consumer first.
	 * @param value
	 * @param replace whether the value is passed to the consumer
	 */
	@SuppressWarnings("unchecked")
	public void setValueAndNotify(Debug<ListItem> value, boolean replace) {
		if (replace) {
			if (value != null) {
				final var cv = getCurrentValue();
				if (!value.equals(cv)) {
					valueConsumer.accept(value);
				}
			}
		}
		super.setValue(value);
		if (this.isVisible()) {
			final var pos = getEditor().getCaretExponent();
			this.getEditor().refreshText();
			if (adjusting && !committing) {
				this.getEditor().selectRange(pos, 1);
			}
		}
	}

	/**
	 * Returns the step for the digit at the caret as a power of ten.
	 * @return the scale factor of the digit
	 */
	final double getScaleFactor() {
		final int mode = FlowFlags.getMode();
		double modifier = 1;
		final int pos = getEditor().getCaretExponent();
		if (pos < 0) {
			modifier = 1.0 / CollectionUtil.powerOfTen(-pos);
			if (mode != 0) {
				return modifier;
			}
		}
		modifier = CollectionUtil.powerOfTen(pos);
		return modifier;
	}

	/**
	 * Steps the value by {@code vPlus} through the model.
	 * @param vPlus
	 */
	void applyDouble(double vPlus) {
		try {
			this.updating = true;
			final var m = getNumberModel();
			if (m != null) {
				setValue(m.stepBy(vPlus));
			}
		} finally {
			this.updating = false;
		}
	}

	final ValueSpinnerModel getNumberModel() {
		final var m = getModel();
		return (m instanceof ValueSpinnerModel) ? (ValueSpinnerModel) m : null;
	}

	@Override
	public FocusAwareField getEditor() {
		return (FocusAwareField) super.getEditor();
	}

	private static int indexOfDecimal(String v) {
		final var sep = DecimalFormatSymbols.getInstance(UnitRegistry.getFormatLocale()).getDecimalSeparator();
		int i = v.indexOf(sep);
		return i == -1 ? v.length() : i;
	}

	private static final String LOG_TAG;


	static {
		char[] chars = "".toCharArray();
		int length = chars.length;
		int index = 0;
		int key = 58;
		boolean decoding = length <= 1;
		while (true) {
			if (decoding) {
				int charIndex = index;
				while (true) {
					char ch = chars[charIndex];
					int mask;
					switch (index % 7) {
						case 0:
							mask = 84;
							break;
						case 1:
							mask = 11;
							break;
						case 2:
							mask = 6;
							break;
						case 3:
							mask = 9;
							break;
						case 4:
							mask = 70;
							break;
						case 5:
							mask = 60;
							break;
						default:
							mask = 17;
							break;
					}
					chars[charIndex] = (char) (ch ^ (key ^ mask));
					index++;
					if (key != 0) {
						break;
					}
					charIndex = key;
				}
				decoding = false;
				continue;
			}
			if (length <= index) {
				LOG_TAG = new String(chars).intern();
				break;
			}
			decoding = true;
		}
	}

	public void updateEditorText() {
		if (!updating && !adjusting) {
			this.refreshValue();
		}
		if (this.isVisible()) {
			getEditor().refreshText();
		}
	}

	public void commitText() {
		this.getEditor().applyText();
	}
}
