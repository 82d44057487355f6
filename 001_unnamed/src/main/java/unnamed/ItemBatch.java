/*
 * Carries a list of ItemNode3 items and an enabled flag to result callbacks. setItems stores the
 * given list by reference and returns this for chaining.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ItemBatch {
    List<ItemNode3> items = new ArrayList<ItemNode3>();
    boolean enabled = false;

    public ItemBatch(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    public ItemBatch setItems(List<ItemNode3> list) {
        this.items = list;
        return this;
    }

    public List<ItemNode3> getItems() {
        return this.items;
    }
}
