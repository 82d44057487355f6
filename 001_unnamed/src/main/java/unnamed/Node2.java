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

}
