package unnamed;

public interface EditableProperty<T, U> {

    /** The state of the property's editor for the object. */
    ComponentState2 getState(T object);

    /** Whether the value of the object may be changed: when its editor is enabled. */
    default boolean isEditable(T object, U currentValue, boolean forItem) {
        // The current value and forItem are ignored; only the editor state counts.
        return getState(object) == ComponentState2.ENABLED;
    }
}
