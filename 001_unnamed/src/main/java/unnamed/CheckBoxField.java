/*
 * Boolean property editor shown as a toggle button. The ButtonFactory supplies the button when it
 * has items or a positive count; otherwise a JCheckBox labelled from the factory is used. User
 * clicks go through onAction to applyCurrent, apply pushes values into the button, and readValue
 * passes on a stored value only if it is a Boolean.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;

public class CheckBoxField extends BasePropertyEditor<Boolean> {

    /**
     * Set by createComponent; apply, currentValue and onAction dereference it, so they need
     * createComponent to have run first.
     */
    private AbstractButton checkBox;

    public ButtonFactory option;

    protected CheckBoxField(PropertySpec spec, ButtonFactory option) {
        super(spec);
        this.option = option;
    }

    @Override
    protected AbstractButton createComponent() {
        int state = ConfigBase.stateCode();
        creation: {
            // Factory items take precedence. With no items, a positive count still uses the
            // factory button, and only otherwise is a plain checkbox built.
            if (CollectionUtil.isEmpty((Collection) this.option.items)) {
                if (this.option.count.intValue() > 0) {
                    this.checkBox = this.option.createButton();
                    if (state == 0) {
                        break creation;
                    }
                }

                this.checkBox = new JCheckBox(this.option.label != null ? this.option.label.toString() : "");
                if (state != 0) {
                    this.checkBox = this.option.createButton();
                }
            } else {
                this.checkBox = this.option.createButton();
            }
        }

        this.checkBox.addActionListener(this::onAction);
        // The button is enabled only when the context's access level is ENABLED.
        this.checkBox.setEnabled(this.context.getAccessLevel() == AccessLevel.ENABLED);
        return this.checkBox;
    }

    @Override
    public AbstractButton getComponent() {
        return (AbstractButton) super.getComponent();
    }

    @Override
    public void apply(Boolean value) {
        // A null value shows as unchecked.
        this.checkBox.setSelected(value != null && value);
    }

    @Override
    protected Boolean readValue() {
        Object stored = this.readStored();
        // Any stored value that is not a Boolean, including null, reads as null.
        if (stored instanceof Boolean) {
            return (Boolean) stored;
        }

        return null;
    }

    @Override
    @Deprecated
    protected void applyState(ValuePair3 state) {
        super.applyState(state);
        // After the base class applies the state, the stored value is read again and pushed.
        Boolean value = this.readValue();
        this.push(value);
    }

    private void onAction(ActionEvent event) {
        if (event.getSource() == this.checkBox) {
            // Outside ENABLED access the button is forced to unchecked before applying, so such a
            // context always applies false.
            if (this.getContext().getAccessLevel() != AccessLevel.ENABLED) {
                this.checkBox.setSelected(false);
            }

            this.applyCurrent();
        }
    }

    @Override
    public Boolean currentValue() {
        return this.checkBox.isSelected();
    }

    @Override
    protected String getValueText() {
        // A non-empty factory tooltip replaces the base value text.
        if (this.option != null && !CollectionUtil.isEmpty(this.option.tooltip)) {
            return this.option.tooltip.toString();
        }

        return super.getValueText();
    }
}
