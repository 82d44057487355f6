package unnamed;

/**
 * The property a choice control (a combo box) is made for: besides the property itself, the
 * values to choose from and the text each value is shown with.
 *
 * @param <T> the type of the values
 */
public interface ChoiceSpec<T> extends Property {

    /** The values the user can choose from, in the order they are shown. */
    Object[] getChoices();

    /** The text the value is shown with; its string form unless the property names it otherwise. */
    default String getDisplayText(T value) {
        // Null shows as empty text, not as "null".
        return value == null ? "" : String.valueOf(value);
    }
}
