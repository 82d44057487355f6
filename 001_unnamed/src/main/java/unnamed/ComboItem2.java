package unnamed;

/** An item of a combo box that stands for a root object; the editor shows the root. */
public interface ComboItem2 {

    /**
     * The object this item stands for; the editor shows it rather than the item.
     */
    Object getRoot2();
}
