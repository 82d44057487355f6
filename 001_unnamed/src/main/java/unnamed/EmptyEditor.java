package unnamed;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * The editor of a property without a value (an EMPTY property, such as a heading between groups of settings): it
 * shows the property's name and has nothing to change.
 */
public class EmptyEditor extends BasePropertyEditor<Object> {

    private JLabel label;

    public EmptyEditor(PropertySpec spec) {
        super(spec);
    }

    @Override
    protected JComponent createComponent() {
        // The shown text is getValue().toString(), so the value must not be null here.
        label = new JLabel(getValue().toString());
        // The listener is attached to the label, since the label is the whole editor.
        attachListener(label);
        return label;
    }

    /** The property has no value to show: the label shows the property's name again. */
    @Override
    protected void apply(Object value) {
        ((JLabel) getComponent()).setText(getValue().toString());
    }

    @Override
    protected Object readValue() {
        // The stored value comes back unchanged: this editor has nothing to change.
        return readStored();
    }

    @Override
    public Object currentValue() {
        return readValue();
    }
}
