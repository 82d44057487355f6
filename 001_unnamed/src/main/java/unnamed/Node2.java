package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.util.List;

public interface Node2
{
    boolean isLiteral();
    default boolean isSet() { return !isUnset(); }
    boolean isUnset();
    @Nullable2 String getText();
    @Nullable2 List<Node2> getChildren();
    List<String> getTextParts();
    boolean setText(@NonNull String text);

    boolean setChildren(@NonNull List<Node2> children);

    boolean isEmpty();
    boolean isQuoted();
    void setQuoted(boolean yes);
    boolean checkWildcard();
    @Nullable2 ListNode asListNode();
    boolean isInvalid();

    /** @return whether the node holds nothing, see {@link #isEmpty()} */
    default boolean isEmptyNode() { return isEmpty(); }
    /** @return whether the node has no value: unset or without text */
    default boolean isEmptyValue() { return isUnset() || getTextParts().isEmpty(); }
    /** @return the text of the node, "" for none */
    default String asText() { String text = getText(); return text == null ? "" : text; }
    default String getName() { return asText(); }
    /** @return the text parts of the node */
    default List<String> asValues() { return getTextParts(); }
    /** @return the children of the node, an empty list for none */
    default List<Node2> asList() { List<Node2> children = getChildren(); return children == null ? List.of() : children; }
    /** @return the node as a function call: its name and its arguments as a list node */
    default @Nullable2 ListNode asFunction() { return asListNode(); }
    default boolean isError() { return isInvalid(); }
    /** @return whether the node holds one value at most */
    default boolean isSingle() { return getTextParts().size() <= 1; }

}
