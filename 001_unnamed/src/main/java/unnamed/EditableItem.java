package unnamed;

import javax.swing.JComponent;

/**
 * A setting edited with a button: a labelled property of an owner object, whose editor is the button that
 * the given button factory makes (bound to the setting by a ButtonBinder).
 */
public class EditableItem extends BooleanSetting {

    /** Makes the setting's button. */
    public final ButtonFactory buttonFactory;

    public EditableItem(LocalizedString label, PropertyKey key, Bindable parent, ButtonFactory buttonFactory,
            ConfigBase view) {
        super(label, key, parent, view);
        this.buttonFactory = buttonFactory;
    }

    /** The action the setting's button runs; null without one. */
    public javax.swing.Action getOptions() {
        // With no factory there is no action, so callers must handle null.
        return buttonFactory != null ? buttonFactory.getAction() : null;
    }

    @Override
    public JComponent getComponent() {
        // Each call builds a new ButtonBinder for this setting.
        return new ButtonBinder(this).getComponent();
    }
}
