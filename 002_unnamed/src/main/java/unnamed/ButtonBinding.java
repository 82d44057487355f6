/*
 * Binds a button made by the property's ButtonFactory: pressing it commits that factory back to
 * the store, and a state refresh re-reads the property and lets the stored factory update the
 * button.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;

public class ButtonBinding extends ValueBinding<ButtonFactory> {
    private AbstractButton button;
    private ButtonFactory item;

    protected ButtonBinding(final ButtonProperty state) {
        super(state);
        item = state.buttonFactory;
    }

    @Override
    protected AbstractButton createComponent() {
        // createComponent must run before applyValue, which updates the button field; the base
        // getComponent does this by creating the editor before its updateState call.
        button = item.createButton();
        button.addActionListener(this::onAction);
        final var pv = context.getState();
        button.setEnabled(pv == ComponentState2.ENABLED);
        return button;
    }

    @Override
    public AbstractButton getComponent() {
        return (AbstractButton) super.getComponent();
    }

    @Override
    protected void applyValue(final ButtonFactory value) {
        if(value != null)
            value.update(button);
    }

    @Override
    protected ButtonFactory fetchValue() {
        final var value = readProperty();
        if(value instanceof ButtonFactory)
            return (ButtonFactory) value;
        return null;
    }

    @Override
    @Deprecated
    protected void updateState(Binding4 newState) {
        super.updateState(newState);
        this.setValue(this.fetchValue());
    }

    @Override
    public ButtonFactory currentValue() {
        return item;
    }

    private void onAction(final ActionEvent e) {
        // Events from any other source are ignored; commitCurrent sends the factory taken in the
        // constructor, and commitValue skips the write when it equals the stored value.
        if(e.getSource() == button)
            commitCurrent();
    }

    @Override
    protected String getTooltipText() {
        if(item != null && !Checks.isAbsent(item.tooltip))
            return item.tooltip.toString();
        return super.getTooltipText();
    }
}
