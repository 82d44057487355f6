package unnamed;

/**
 * The property a lone value field edits: a value kept in a store of its own, under a key named and typed as the
 * binding that reads and writes it, shown with a label and laid out by a layout spec. The field's components are
 * shown with the settings.
 */
public class ExtendedSpec implements Property {

    public final LocalizedMessage label;
    public final EditableValueProperty<Context3, ?> binding;
    public final Context3 store;
    public final LayoutSpecBase layout;
    /** The settings the field's components are shown with. */
    public final Check3 settings;
    /** The key action record the field's spinner is driven with. */
    private final KeyAction keyAction = new KeyAction();
    private final BindingKey key;

    public ExtendedSpec(LocalizedMessage label, EditableValueProperty<Context3, ?> binding, Context3 store,
            LayoutSpecBase layout) {
        this(label, binding, store, layout, new Check3(ComponentState2.ENABLED));
    }

    public ExtendedSpec(LocalizedMessage label, EditableValueProperty<Context3, ?> binding, Context3 store,
            LayoutSpecBase layout, Check3 settings) {
        this.label = label;
        this.binding = binding;
        this.store = store;
        this.layout = layout;
        // A null settings argument is replaced by an enabled one, so settings is never null.
        this.settings = settings != null ? settings : new Check3(ComponentState2.ENABLED);
        // Built once, so getKey and getPropertyKey always return the same object.
        this.key = new BindingKey(binding);
    }

    @Override
    public Context3 getStore() {
        return store;
    }

    @Override
    public PropertyKey getKey() {
        return key;
    }

    /** The state the binding gives the stored value. */
    @Override
    public ComponentState2 getState() {
        // Read from the binding on each call, never cached.
        return binding.getState(store);
    }

    @Override
    public LocalizedMessage getLabel() {
        return label;
    }

    /** No tooltip of its own: the key's name is shown. */
    @Override
    public LocalizedMessage getTooltip() {
        return null;
    }

    @Override
    public PropertyType getType() {
        return binding.getType();
    }

    @Override
    public LayoutSpecBase getFlags() {
        // Returns the layout spec under the name the interface requires.
        return layout;
    }

    /** The unit group the value is read in: the one of its kind. */
    public KeyGroup getKeyGroup() {
        PropertyType type = getType();
        // Null when the binding gives no type.
        return type != null ? type.getKeyGroup() : null;
    }

    /** The key of the value, as {@link #getKey()}, with the name it is shown under. */
    public BindingKey getPropertyKey() {
        return key;
    }

    public KeyAction getKeyAction() {
        return keyAction;
    }

    /** The key of the value: the binding's name and kind. */
    public static final class BindingKey implements PropertyKey {

        private final EditableValueProperty<Context3, ?> binding;

        /**
         * Package-private: keys are only created by their spec.
         */
        BindingKey(EditableValueProperty<Context3, ?> binding) {
            this.binding = binding;
        }

        @Override
        public String name() {
            return binding.name();
        }

        @Override
        public PropertyType getType() {
            return binding.getType();
        }

        /** The name the value is shown under: the binding's name. */
        public String getDisplayName() {
            return name();
        }

        @Override
        public String toString() {
            // Prints as the binding's name.
            return name();
        }
    }
}
