/*
 * Keeps one shared registry, created on first request, that holds a list of items; addItem ignores
 * null and items already present, so each item appears once, in the order first added.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ItemRegistry {

  private static ItemRegistry instance;

  public List<Scope2> getItems() {
    return items;
  }

  public void addItem(Lifecycle item) {

    if (item == null) {
      return;
    }

    if (items == null) {
      items = new ArrayList<>();
    }

    if (!items.contains(item)) {
      items.add(item);
    }
  }

  private List<Scope2> items = new ArrayList<>();

  public static ItemRegistry getInstance() {

    if (instance == null) {
      instance = new ItemRegistry();
    }

    return instance;
  }
}
