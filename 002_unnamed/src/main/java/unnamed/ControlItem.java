package unnamed;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import annotations.Nullable2;

/**
 * A property of a settings object shown by a button made by a {@link ButtonFactory} (a check box, a toggle or a
 * push button) instead of the editor of its type. A button of a boolean property shows the stored value and
 * writes it back when it is switched.
 */
public class ControlItem extends AxisBinding {

    private final ButtonFactory button;
    @Nullable2
    private final MigLayoutSpec buttonLayout;
    private JComponent component;

    public ControlItem(LocalizedMessage label, PropertyKey key, Context3 store, ButtonFactory button,
            @Nullable2 MigLayoutSpec layout) {
        super(label, key, store, layout);
        this.button = button;
        this.buttonLayout = layout;
    }

    public ButtonFactory getButton() {
        return button;
    }

    @Override
    public ComponentState2 getState() {
        // The button's own state, when it has one, overrides the binding's.
        return button != null && button.state != null ? button.state : super.getState();
    }

    @Override
    public JComponent getComponent() {
        // The component is built on the first call and kept. Selection and enabled state are read
        // at that point and are not refreshed on later calls.
        if (component == null) {
            AbstractButton b = button.build();
            Context3 store = getStore();
            if (getKey().getType() == PropertyType.BOOLEAN && store != null) {
                // Only a stored TRUE selects the button; a null or a non-boolean value shows it
                // unselected.
                b.setSelected(Boolean.TRUE.equals(store.getValue(getKey())));
                b.addActionListener(e -> store.setValue(getKey(), b.isSelected(), true));
            }
            b.setEnabled(getState() != ComponentState2.READ_ONLY && getState() != ComponentState2.DISABLED);
            JComponent c = b;
            // With a layout the button is wrapped in a panel, and the panel is returned instead of
            // the button.
            if (buttonLayout != null) {
                JPanel panel = new JPanel(buttonLayout.createLayout());
                panel.add(b);
                c = panel;
            }
            component = c;
        }
        return component;
    }
}
