package unnamed;

/**
 * Builds the editor of a bound property on its owner: the editor that {@link PropertyEditorFactory} chooses for the
 * property's type, with the given label and the access the owner gives to the property.
 */
public class PropertyBinding {

    private final LocalizedString label;
    private final BoundProperty<?, ?> property;
    private final Bindable owner;

    public PropertyBinding(LocalizedString label, BoundProperty<?, ?> property, Bindable owner) {
        this.label = label;
        this.property = property;
        this.owner = owner;
    }

    /** The editor of the property; null when no editor edits its type. */
    public BasePropertyEditor<?> build() {
        // The anonymous subclass asks the owner for this property's access each time
        // getAccessLevel is called, instead of using the setting's own.
        BooleanSetting setting = new BooleanSetting(label, property, owner) {
            @Override
            public AccessLevel getAccessLevel() {
                return owner.stateFor(property, null);
            }
        };
        return PropertyEditorFactory.createEditor(setting);
    }
}
