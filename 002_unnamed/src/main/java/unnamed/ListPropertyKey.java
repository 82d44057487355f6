package unnamed;

/**
 * The key of a list property (a GENERIC_LIST) as the list editor reads it: the type of the list's elements, and the
 * key and state of each element.
 */
public interface ListPropertyKey extends PropertyKey {

    /** The type of the list's elements. */
    PropertyType getElementType();

    /** The name of the key of the element at the index. */
    String getElementKey(int index);

    /** The state the model gives to the element at the index (editable, read only...). */
    ComponentState2 getElementState(Context3 model, int index);
}
