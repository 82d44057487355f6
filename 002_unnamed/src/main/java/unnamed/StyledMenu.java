package unnamed;

/**
 * A menu entry whose label can be emphasised (drawn in bold), such as the submenu of the entry a menu offers first.
 */
public interface StyledMenu {

    void setBold(boolean bold);

    boolean isBold();
}
