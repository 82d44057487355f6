package unnamed;

import java.awt.BorderLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.NumberFormat;
import java.text.ParsePosition;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The editor of a property typed as text: a number (a length, an angle, a count, a scale...), shown in the unit
 * chosen for its quantity, a path, or a text. The value is stored when the user presses Enter or leaves the field;
 * a text that is no value of the property's type leaves the stored value as it is.
 */
class ValueTextEditor extends BasePropertyEditor<Object> {

    private JTextField field;

    ValueTextEditor(PropertySpec spec) {
        super(spec);
    }

    @Override
    protected JComponent createComponent() {
        JPanel panel = new JPanel(new BorderLayout());
        field = new JTextField();
        // Enter and focus loss both store the typed value.
        field.addActionListener(e -> applyCurrent());
        field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                applyCurrent();
            }
        });
        attachListener(field);
        panel.add(field, BorderLayout.CENTER);
        ListItem unit = unit();
        // The unit label appears only when non-empty, after a space.
        if (unit != null && unit.getLabel() != null && !unit.getLabel().isEmpty()) {
            panel.add(new JLabel(" " + unit.getLabel()), BorderLayout.EAST);
        }
        return panel;
    }

    /** The unit numbers of the property are shown in; null for properties whose quantity has none. */
    private ListItem unit() {
        Link link = getSettings().getLink();
        return link == null ? null : link.getUnit();
    }

    private boolean isNumber() {
        return Number.class.isAssignableFrom(getSettings().getValueClass());
    }

    @Override
    protected void apply(Object value) {
        // field is set only in createComponent, which has to have run before the text can be set.
        getComponent();
        field.setText(toText(value));
    }

    private String toText(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Number && isNumber()) {
            ListItem unit = unit();
            // Stored values are divided by the unit factor: 2.5 stored with factor 0.001 shows as
            // 2500.
            double shown = ((Number) value).doubleValue() / (unit != null ? unit.getFactor() : 1.0);
            Link link = getSettings().getLink();
            // The link's value gives the number of fraction digits; without one, 6.
            int digits = link != null && link.getValue() != null ? link.getValue() : 6;
            NumberFormat format = NumberFormat.getNumberInstance();
            // No grouping, so 12345.6 shows without thousands separators.
            format.setGroupingUsed(false);
            format.setMaximumFractionDigits(digits);
            return format.format(shown);
        }
        // Non-numbers, and numbers of a property whose class is not numeric, are shown through
        // toString.
        return value.toString();
    }

    @Override
    protected Object readValue() {
        return readStored();
    }

    /** The value typed in the field, in the property's type; the stored value when the text is none. */
    @Override
    public Object currentValue() {
        // Before the field exists the text counts as empty.
        String text = field == null ? "" : field.getText().trim();
        Class<?> type = getSettings().getValueClass();
        if (isNumber()) {
            Double number = parseNumber(text);
            // Empty or unreadable text keeps the stored value.
            if (number == null) {
                return readValue();
            }
            ListItem unit = unit();
            // Back to storage units: 2500 typed with factor 0.001 stores 2.5.
            double stored = number * (unit != null ? unit.getFactor() : 1.0);
            // Integer properties round: 2.5 becomes 3. Every other numeric type gets a Double.
            return type == Integer.class ? (Object) (int) Math.round(stored) : (Object) stored;
        }
        if (Path.class.isAssignableFrom(type)) {
            try {
                // An empty path field clears the value to null, unlike a number field; an invalid
                // path keeps the stored value.
                return text.isEmpty() ? null : Paths.get(text);
            } catch (InvalidPathException e) {
                return readValue();
            }
        }
        // Any other type gets the trimmed text, empty included.
        return text;
    }

    private static Double parseNumber(String text) {
        if (text.isEmpty()) {
            return null;
        }
        ParsePosition position = new ParsePosition(0);
        Number number = NumberFormat.getNumberInstance().parse(text, position);
        // The locale parse counts only when it uses the whole text; "12 mm" stops before the space
        // and also fails Double.valueOf, giving null.
        if (number != null && position.getIndex() == text.length()) {
            return number.doubleValue();
        }
        try {
            return Double.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
