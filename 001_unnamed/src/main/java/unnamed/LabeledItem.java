package unnamed;

/**
 * Something shown with a label, a hint and a description.
 */
public interface LabeledItem extends ClickHandler {

    String getLabel();

    String getHint();

    String getDescription();

    /** Its menu names it: one entry with its label, the hint as the entry's tooltip, that runs nothing. */
    @Override
    default java.util.Collection<MenuItem> collectItems(InputContext context) {
        // A new list on each call, so callers may change it.
        java.util.List<MenuItem> items = new java.util.ArrayList<>();
        items.add(new MenuItem(new LocalizedMessage(getLabel()), false, getHint(), null));
        return items;
    }
}
