/*
 * Spinner editing a Measure through a supplier and a consumer: refresh pulls the current value
 * from the supplier and shows it without writing back, while setValue writes a changed value to
 * the consumer first. The StepValueSpinnerModel and SpinnerEditor created here both receive this
 * spinner, and the editor's active digit sets the step size. updatingFromModel is set while
 * applyValue runs, so refreshIfIdle does not reload meanwhile.
 */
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

public class ModelSpinner extends JSpinner {

	Supplier<Measure<KeyStroke2>> valueSupplier;
	private Consumer<Measure<KeyStroke2>> valueConsumer;
	boolean autoRefresh;
	KeyAction keyAction;
	boolean editorFocused = false;

	private static final String logTag;
	static {
		// the log message is stored XOR-encoded
		char[] chars = "".toCharArray();
		int j = 0;
		do {
			chars[j] = (char)(chars[j] ^ (124 ^ (((j % 7) == 0)?66:((j % 7) == 1)?118:((j % 7) == 2)?80:((j % 7) == 3)?54:((j % 7) == 4)?56:((j % 7) == 5)?108:74)));
			++j;
		} while (j < chars.length);
		logTag = new String(chars).intern();
	}
	boolean updatingFromModel;

	public ModelSpinner(@NonNull KeyAction keyAction, Check3 context, Supplier<Measure<KeyStroke2>> valueSupplier
			, Consumer<Measure<KeyStroke2>> valueConsumer) {
		super();
		this.valueSupplier = valueSupplier;
		this.valueConsumer = valueConsumer;
		this.keyAction = keyAction;
		Measure<KeyStroke2> initial = valueSupplier.get();
		// Falls back to NUMBER when the initial value or its unit is null.
		this.format = initial != null && initial.getUnit() != null ? initial.getUnit().getAction() : Preference.NUMBER;

		// Ignores the notification's arguments and reloads from the supplier.
		modelObserver = this::onModelChanged;

		// The model is installed before refresh, which writes the supplier's value into it.
		setModel(new StepValueSpinnerModel(this));                                     
        
        // A read-only context disables the spinner.
        setEnabled(context.state != ComponentState2.READ_ONLY);

        context.applyTo(getEditor());
        
        refresh();

        addAncestorListener(new SpinnerAncestorListener(this));
        addAncestorListener(new AncestorHandler(this));
	}

	protected final Observer modelObserver;

	/** The unit preference of the shown quantity: its changes are shown while the spinner is shown. */
	final Preference format;

	public void refresh() {
		setCurrentValue(valueSupplier.get(), false);
	}

	private void onModelChanged(Observable o, Object v) {
		refresh();
	}
	
	@Override
	protected JComponent createEditor(final SpinnerModel model) {
		return new SpinnerEditor(this, this);
	}
        
	public JTextField getTextField2() {
		SpinnerEditor editor = getEditor();
		// A SpinnerEditor is itself returned as the text field; any other editor type gives null.
		if ((Object)editor instanceof JSpinner.DefaultEditor)
			return ((JSpinner.DefaultEditor)(Object)editor).getTextField();
		else if (editor instanceof SpinnerEditor)
			return editor;
		else
			return null;
	}
	@Override
	public void setValue(Object value) {
		// Non-Measure values are logged and dropped, leaving the model unchanged.
		if (value instanceof Measure<?>)
			setCurrentValue((Measure<KeyStroke2>)value, true);
		else
			Log.logger.error(logTag, value);
	}
	
	public Measure<KeyStroke2> getCurrentValue() {
		if (getModel() instanceof StepValueSpinnerModel)
			return ((StepValueSpinnerModel)getModel()).pendingValue;
		else
			return null;
	}

	public void setCurrentValue(Measure<KeyStroke2> value, boolean propagate) {
		if (propagate)
			if (value != null && !value.equals(getCurrentValue()))
				valueConsumer.accept(value);
        			
		super.setValue(value);
        
        if (isVisible()) {
    		int digit = getEditor().getActiveDigit();
    		getEditor().refreshText();
    		// After the text changes, the previously active digit is reselected with width 1, but
    		// only when autoRefresh is on and the editor is not focused.
    		if (autoRefresh && !editorFocused) {
    			getEditor().selectDigit(digit, 1);
    		}
        }
	}

	final double getStep() {
		int digit = getEditor().getActiveDigit();
		// Negative digits use the reciprocal of powerOfTen(-digit), giving a fractional step.
		if (digit < 0)
			return 1.0D / CollectionUtil.powerOfTen(-digit);
		return CollectionUtil.powerOfTen(digit);
	}
		
	void applyValue(double value) {
		// The finally block clears the flag even if setValue throws.
		try{
			updatingFromModel = true;
			StepValueSpinnerModel model = getNumberModel();
			if (model != null) {
				// setValue passes through setCurrentValue with propagate true, so the stepped
				// value reaches the consumer when it changed.
				setValue(model.stepValue(value));
			}
		} finally {
			updatingFromModel = false;
		}
	}

	final StepValueSpinnerModel getNumberModel() {
		SpinnerModel m = getModel();
		if (m instanceof StepValueSpinnerModel)
			return (StepValueSpinnerModel)m;
		return null;
	}


	@Override
	public SpinnerEditor getEditor() {
		return (SpinnerEditor)super.getEditor();
	}


	private static int indexOfDecimal(String text) {
		// Returns the index of the display locale's decimal separator, or the text length when
		// none: with '.', "12.5" gives 2 and "125" gives 3.
		int n = text.indexOf(DecimalFormatSymbols.getInstance(PreferenceRegistry.getDisplayLocale()).getDecimalSeparator());
		if (n == -1) n = text.length();
		return n;
	}

	public void refreshIfIdle() {
	
		// The reload is skipped during applyValue or while autoRefresh is on; the text is still
		// redrawn whenever the spinner is visible.
		if (!updatingFromModel && !autoRefresh)
			refresh();
		if (isVisible())
			getEditor().refreshText();
	}

	public void resetEditor() {
		getEditor().reset();
	}

}
