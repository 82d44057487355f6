package unnamed;

/**
 * The view of one element in an element list: the element and the list node that shows it.
 */
public class ElementView {

    private final ItemListNode owner;
    private final Element2 element;

    public ElementView(ItemListNode owner, Element2 element) {
        this.owner = owner;
        this.element = element;
    }

    /** The list node the view belongs to. */
    public ItemListNode getOwner() {
        return owner;
    }

    /** The element shown. */
    public Element2 getElement() {
        return element;
    }

    @Override
    public String toString() {
        // With no element the text is empty. An element whose name is null shows as "null".
        return element == null ? "" : String.valueOf(element.getName());
    }
}
