package unnamed;

/**
 * The key of a list property (a GENERIC_LIST): the type of its items, and the name and access of each item.
 */
public interface ListSpec extends PropertyKey {

    /** The type of the list's items. */
    PropertyType getItemType();

    /** The name of the key of the item at the index. */
    String keyAt(int index);

    /** The access the owner gives to the item at the index. */
    AccessLevel accessAt(Bindable owner, int index);
}
