package unnamed;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * The editor of a boolean property: a check box with the property's name; a click stores the new value.
 */
class BooleanEditor extends BasePropertyEditor<Boolean> {

    private JCheckBox checkBox;

    BooleanEditor(PropertySpec spec) {
        super(spec);
    }

    @Override
    protected JComponent createComponent() {
        // The box text is the value as text when the box is made.
        checkBox = new JCheckBox(getValue().toString());
        checkBox.addActionListener(e -> applyCurrent());
        attachListener(checkBox);
        return checkBox;
    }

    @Override
    protected void apply(Boolean value) {
        ((JCheckBox) getComponent()).setSelected(Boolean.TRUE.equals(value));
    }

    @Override
    protected Boolean readValue() {
        Object stored = readStored();
        // A stored value that is not a Boolean, null included, reads as false.
        return stored instanceof Boolean ? (Boolean) stored : Boolean.FALSE;
    }

    @Override
    public Boolean currentValue() {
        // Taken from the box itself, not from the stored value.
        return ((JCheckBox) getComponent()).isSelected();
    }
}
