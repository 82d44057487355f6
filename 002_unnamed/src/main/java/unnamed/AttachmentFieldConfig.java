package unnamed;

import java.util.Objects;

/**
 * A property whose editor shows a second editor, the attachment, beside its own (a unit chooser next to a value,
 * for instance). The property's label and tooltip are its key's name.
 */
public class AttachmentFieldConfig implements Property {

    private final Context3 store;
    private final PropertyKey key;
    private final ComponentState2 state;
    /** The editor shown beside the property's editor; null for none. */
    public final PropertyEditor<?> attachment;

    public AttachmentFieldConfig(Context3 store, PropertyKey key, ComponentState2 state, PropertyEditor<?> attachment) {
        this.store = store;
        // A null key fails here with NullPointerException.
        this.key = Objects.requireNonNull(key);
        this.state = state;
        // Store and state are kept as given, and may be null.
        this.attachment = attachment;
    }

    /**
     * Same object as the public field; null when there is no attachment.
     */
    public PropertyEditor<?> getAttachment() {
        return attachment;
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

    /** None of its own: the key's name is shown. */
    @Override
    public LocalizedMessage getLabel() {
        return null;
    }

    /** None of its own: the key's name is shown. */
    @Override
    public LocalizedMessage getTooltip() {
        return null;
    }
}
