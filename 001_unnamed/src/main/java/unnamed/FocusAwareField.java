package unnamed;

import java.awt.event.MouseWheelListener;
import java.text.DecimalFormatSymbols;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JTextField;

/**
 * The text field editing a {@link NumberSpinner}: while it has the focus, the mouse wheel and the arrow keys step
 * the digit at the caret; leaving the field returns to the value saved when editing began.
 */
public class FocusAwareField extends JTextField {

    private static final long serialVersionUID = 1L;

    /** the editing state of a field, shared with its listeners */
    public static final class State {
        /**
         * The back reference lets the listeners reach the spinner through the state alone.
         */
        private final FocusAwareField field;
        /** whether the field has the focus */
        boolean focused;
        /** the value the spinner had when editing began */
        final AtomicReference<Object> savedValue = new AtomicReference<>();

        State(FocusAwareField field) {
            this.field = field;
        }

        public void setValue(Object value) {
            // A null value is ignored and the spinner keeps what it shows, so restoring an empty
            // saved value changes nothing.
            if (value != null) {
                field.spinner.setValue(value);
            }
        }

        /** steps the value by amount times the value of the digit at the caret */
        public void adjust(double amount) {
            // The step is amount times the scale factor. For example, amount -1 with a factor of
            // 0.1 subtracts 0.1.
            field.spinner.applyDouble(amount * field.spinner.getScaleFactor());
        }

        public ValueSpinnerModel getModel() {
            return field.spinner.getNumberModel();
        }
    }

    private final NumberSpinner spinner;
    /**
     * Built in the initializer, so the state already exists when the listeners below are created
     * with this field.
     */
    private final State state = new State(this);
    final KeyFilter keyFilter = new KeyFocusFilter(this);
    final MouseWheelListener wheelListener = new WheelZoomListener(this);

    /**
     * @param spinner the spinner edited
     * @param owner the component the field's listeners belong to (the spinner itself)
     */
    public FocusAwareField(NumberSpinner spinner, NumberSpinner owner) {
        this.spinner = spinner;
        setHorizontalAlignment(RIGHT);
        addFocusListener(new FocusSyncListener(this));
        addKeyListener(new SpinnerKeyListener(this));
        // The saved value is taken from the owner. It is what leaving the field goes back to.
        state.savedValue.set(owner.getValue());
        // The field is not focused yet, so this also sets the saved value to the spinner's value
        // whenever that is not null.
        refreshText();
    }

    /**
     * model and getEditor return the same State object that the field keeps for its whole life.
     */
    public static State model(FocusAwareField field) {
        return field.state;
    }

    public static State getEditor(FocusAwareField field) {
        return field.state;
    }

    /**
     * Gives the index of the locale's decimal separator. Without one, it gives the end of the
     * leading run of digits and minus signs; for example "-120 m" gives 4.
     */
    private int separatorIndex() {
        String text = getText();
        char separator = DecimalFormatSymbols.getInstance(UnitRegistry.getFormatLocale()).getDecimalSeparator();
        int index = text.indexOf(separator);
        if (index >= 0) {
            return index;
        }
        int end = 0;
        // Stops at the first character that is neither a digit nor '-', so a unit after the number
        // is never counted.
        while (end < text.length() && (Character.isDigit(text.charAt(end)) || text.charAt(end) == '-')) {
            end++;
        }
        return end;
    }

    /**
     * The power of ten of the digit at the caret: 0 for the units digit, positive left of it, negative right of the
     * decimal separator.
     */
    public int getCaretExponent() {
        // Worked example for "12.34", where the separator is at 2: caret 0 gives 1, caret 1 and
        // caret 2 give 0, caret 3 gives -1, and caret 4 gives -2.
        int separator = separatorIndex();
        int caret = getCaretPosition();
        if (caret <= separator) {
            // A caret standing just before the separator is clamped to the units digit rather than
            // giving -1.
            return Math.max(0, separator - caret - 1);
        }
        return separator - caret;
    }

    /** selects length characters starting at the digit of the given power of ten */
    public void selectRange(int exponent, int length) {
        int separator = separatorIndex();
        // This is the inverse of getCaretExponent. In "12.34", exponent 1 starts at 0 and exponent
        // -1 starts at 3.
        int start = exponent >= 0 ? separator - exponent - 1 : separator - exponent;
        // The start is clamped to the text, so an exponent beyond the digits selects at one end
        // instead of throwing.
        start = Math.max(0, Math.min(start, getText().length()));
        int end = Math.min(getText().length(), start + length);
        select(start, end);
    }

    /** shows the spinner's value */
    public void refreshText() {
        Object value = spinner.getValue();
        if (value == null) {
            setText("");
            return;
        }
        Debug<ListItem> quantity = Debug.from(value);
        setText(spinner.format.format(quantity, true));
        // While the field is focused, the saved value stays the one from when editing began.
        if (!state.focused) {
            state.savedValue.set(value);
        }
    }

    /** reads the number typed in the field and gives it to the spinner, in the unit shown */
    public void applyText() {
        // Digits, one leading minus and the locale's decimal separator are kept, the separator as
        // '.'. Whitespace and grouping separators are skipped. For example, "1.234,5 m" in a
        // German locale gives "1234.5".
        String text = getText().trim();
        char separator = DecimalFormatSymbols.getInstance(UnitRegistry.getFormatLocale()).getDecimalSeparator();
        StringBuilder number = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A '-' after the first kept character falls through to the break, so "5-3" reads as
            // 5.
            if (Character.isDigit(c) || (c == '-' && number.length() == 0)) {
                number.append(c);
            } else if (c == separator) {
                number.append('.');
            } else if (!Character.isWhitespace(c) && c != DecimalFormatSymbols.getInstance(
                    UnitRegistry.getFormatLocale()).getGroupingSeparator()) {
                break;
            }
        }
        try {
            // Empty text, a lone "-" or two separators such as "1.2.3" throw here and are handled
            // below.
            double value = Double.parseDouble(number.toString());
            ListItem unit = spinner.format.getUnit() != null ? spinner.format.getUnit() : spinner.format.getItem();
            spinner.setValue(new Debug<>(unit, value));
            // The committed value becomes the saved value, so leaving the field keeps it.
            state.savedValue.set(spinner.getValue());
        } catch (NumberFormatException e) {
            // For unreadable text the spinner is left unchanged and its current value is shown
            // again.
            refreshText();
        }
    }
}
