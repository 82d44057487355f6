package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides the tool items shown for a bound object. The items added here are offered for every object; subclasses
 * add the items of their own kind to those.
 */
public class ItemProvider {

    private final List<ToolContext2> commonItems = new ArrayList<>();

    public ItemProvider() {
    }

    /** adds an item offered for every object */
    public void addItem(ToolContext2 item) {
        commonItems.add(item);
    }

    public void removeItem(ToolContext2 item) {
        // Removes only the first equal entry; addItem does not stop the same item from being added
        // twice.
        commonItems.remove(item);
    }

    /** the items offered for the object */
    public List<ToolContext2> getItems(Bindable target) {
        // Returns a fresh copy, so callers may change it. The target is not used here.
        return new ArrayList<>(commonItems);
    }
}
