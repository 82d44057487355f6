package unnamed;

import java.text.DecimalFormatSymbols;
import java.util.function.Supplier;

import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The text field that edits the value of a {@link ModelSpinner}. The digit under the caret is the active digit: the
 * arrow keys and the mouse wheel step the value by one unit of that digit. While the field has the focus, the wheel
 * and the application's key filter are routed to it.
 */
public class SpinnerEditor extends JTextField implements ChangeListener {

    private static final long serialVersionUID = 1L;

    /** The editing state of a spinner, shared by the editor's key, wheel and focus handlers. */
    public static final class Model {

        private final ModelSpinner owner;
        /** Whether the editor has the focus. */
        boolean focused = false;
        /** Where the shown value comes from. */
        final Supplier<Measure<KeyStroke2>> valueSupplier;

        Model(ModelSpinner owner) {
            this.owner = owner;
            this.valueSupplier = owner.valueSupplier;
        }

        /** Shows and hands on a value: a measure, or a number in the unit of the current value. */
        public void setValue(Object value) {
            // A bare number takes the unit of the current value. With no current value it is
            // dropped and nothing is handed on.
            if (value instanceof Number number && !(value instanceof Measure)) {
                Measure<KeyStroke2> current = owner.getCurrentValue();
                if (current == null) {
                    return;
                }
                value = new Measure<KeyStroke2>(current.getUnit(), number.doubleValue());
            }
            owner.setValue(value);
        }

        /** Steps the value by the given number of units of the active digit. */
        public void increment(double steps) {
            owner.applyValue(steps);
        }

        /** The value committed before the current edit. */
        public Measure<KeyStroke2> getOriginal() {
            StepValueSpinnerModel model = owner.getNumberModel();
            Measure<KeyStroke2> committed = model != null ? model.getCommittedValue() : null;
            // This falls back to the current value when there is no number model or nothing has
            // been committed.
            return committed != null ? committed : owner.getCurrentValue();
        }
    }

    final JSpinner spinner;
    private final Model model;
    final SpinnerWheelHandler wheelHandler;
    final SpinnerKeyFilter keyFilter;
    private int activeDigit = 0;

    /**
     * @param spinner the spinner whose editor this is
     * @param owner   the spinner that gives and takes the values
     */
    public SpinnerEditor(JSpinner spinner, ModelSpinner owner) {
        this.spinner = spinner;
        this.model = new Model(owner);
        this.wheelHandler = new SpinnerWheelHandler(this);
        this.keyFilter = new SpinnerKeyFilter(this);
        addKeyListener(new SpinnerKeyHandler(this));
        addFocusListener(new SpinnerFocusHandler(this));
        // Every caret move, including one caused by setText, overwrites the active digit.
        addCaretListener(event -> activeDigit = digitAt(event.getDot()));
        spinner.addChangeListener(this);
    }

    public static Model getModel(SpinnerEditor editor) {
        return editor.model;
    }

    @Override
    public void stateChanged(ChangeEvent event) {
        refreshText();
    }

    /** The active digit: 0 for units, 1 for tens, -1 for tenths... */
    public int getActiveDigit() {
        return activeDigit;
    }

    /** Shows the spinner's current value, keeping the active digit. */
    public void refreshText() {
        Object value = spinner.getValue();
        String text = value == null ? "" : value.toString();
        // The text is set only when it changes, so repeated change events leave the caret and
        // selection alone.
        if (!text.equals(getText())) {
            // setText moves the caret, whose listener would change the active digit, so the digit
            // is saved and restored.
            int digit = activeDigit;
            setText(text);
            selectDigit(digit, 0);
            activeDigit = digit;
        }
    }

    /** Makes the digit active and selects the given number of characters from it. */
    public void selectDigit(int digit, int length) {
        activeDigit = digit;
        String text = getText();
        int decimal = indexOfDecimal(text);
        // In "12.34 m" the separator is at 2. Digit 1 (tens) gives position 0, digit 0 gives 1,
        // digit -1 gives 3, and digit -2 gives 4.
        int position = digit >= 0 ? decimal - 1 - digit : decimal - digit;
        // Digits beyond those shown are clamped to the ends of the text.
        position = Math.max(0, Math.min(text.length(), position));
        int end = Math.max(position, Math.min(text.length(), position + Math.max(0, length)));
        select(position, end);
    }

    /** Back to the units digit and the current value. */
    public void reset() {
        activeDigit = 0;
        refreshText();
    }

    /** The digit at a caret position: the character right of the caret, units for none. */
    private int digitAt(int position) {
        String text = getText();
        int decimal = indexOfDecimal(text);
        // This is the inverse of selectDigit. In "12.34", caret 0 gives 1 (tens), caret 2 gives 0
        // (units), and caret 3 gives -1 (tenths).
        if (position < decimal) {
            return decimal - 1 - position;
        }
        return position == decimal ? 0 : decimal - position;
    }

    private static int indexOfDecimal(String text) {
        // The separator comes from the display locale, so it must match the locale the value was
        // formatted in.
        char separator = DecimalFormatSymbols.getInstance(PreferenceRegistry.getDisplayLocale()).getDecimalSeparator();
        int n = text.indexOf(separator);
        if (n == -1) {
            // the number ends before the unit
            n = 0;
            while (n < text.length() && (Character.isDigit(text.charAt(n)) || text.charAt(n) == '-')) {
                n++;
            }
        }
        return n;
    }
}
