/*
 * Wraps a list of AppContext2.Face elements and passes indexed reads, appends, size and clearing
 * through to it; the no-argument constructor starts it with an empty ArrayList.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ItemList {

	private List<AppContext2.Face> items = null;

	public ItemList() {
		super();
		items = new ArrayList<>();
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so changes made through either reference
	 * show in both.
	 */
	public ItemList(final List<AppContext2.Face> items) {
		super();
		this.items = items;
	}

	public void setItems(final List<AppContext2.Face> items) {
		this.items = items;
	}

	public void add(final AppContext2.Face element) {
		items.add(element);
	}

	public AppContext2.Face get(final int index) {
		return items.get(index);
	}

	public List<AppContext2.Face> getItems() {
		return items;
	}

	public int size() {
		return items.size();
	}

	public void clear() {
		items.clear();
	}
}
