package unnamed;

import java.util.Objects;

/**
 * A property whose value is a button: the factory that builds it, kept in a store under a key. The button's text
 * and tooltip are the property's label and tooltip.
 */
public class ButtonProperty implements Property {

    private final Context3 store;
    private final PropertyKey key;
    private final ComponentState2 state;
    /** Builds the button the property shows. */
    public final ButtonFactory buttonFactory;

    public ButtonProperty(Context3 store, PropertyKey key, ButtonFactory buttonFactory, ComponentState2 state) {
        this.store = store;
        // Key and factory are required; store and state may be null.
        this.key = Objects.requireNonNull(key);
        this.buttonFactory = Objects.requireNonNull(buttonFactory);
        this.state = state;
    }

    @Override
    public Context3 getStore() {
        return store;
    }

    @Override
    public PropertyKey getKey() {
        return key;
    }

    @Override
    public ComponentState2 getState() {
        return state;
    }

    @Override
    public LocalizedMessage getLabel() {
        // A new message is built on each call; a null text gives a null label.
        return buttonFactory.text == null ? null : new LocalizedMessage(buttonFactory.text.toString());
    }

    @Override
    public LocalizedMessage getTooltip() {
        return buttonFactory.tooltip == null ? null : new LocalizedMessage(buttonFactory.tooltip.toString());
    }
}
