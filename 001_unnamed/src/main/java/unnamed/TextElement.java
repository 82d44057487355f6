package unnamed;

/**
 * A view element of the structure tree (a text or label view placed in a structure): it can be the active view of
 * the selection, stands for the scene item it is linked to, and is selected in its document through the navigator.
 */
public interface TextElement extends Item2, Bindable, TreeItem {

    /** The scene item the element stands for; null if it isn't linked to one. */
    ActiveModel getLinkedItem();

    /** The locator of the document the element belongs to, which selects it in the document's tree. */
    Locator2 getNavigator();

    /** The element the element is placed under in the structure tree; null at the top. */
    TreeItem getParent();
}
