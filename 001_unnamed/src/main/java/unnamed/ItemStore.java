/*
 * Pairs a list of geometry.Point4Ext items with a key-value ConfigMap. The map is created only on
 * the first put, so get returns null for every key until then.
 */
package unnamed;

import java.util.ArrayList;

public class ItemStore {

	private ArrayList<geometry.Point4Ext> items = null;
	private ConfigMap map = null;

	public void put(final Object key, final Object value) {
		if (map == null) {
			map = new ConfigMap();
		}
		map.put(key, value);
	}

	public Object get(final Object key) {
		return map != null ? map.get(key) : null;
	}

	public ArrayList<geometry.Point4Ext> getItems() {
		return items;
	}


	public ItemStore() {

		super();
		items = new ArrayList<>();
	}

	/**
	 * Stores the given list itself, so later add and clear calls act on the caller's list.
	 */
	public void setItems(final ArrayList<geometry.Point4Ext> items1) {
		this.items = items1;
	}

	public void add(final geometry.Point4Ext p) {
		items.add(p);
	}

	public geometry.Point4Ext getItem(final int i) {
		return items.get(i);
	}

	public int size() {
		return items.size();
	}

	public void clear() {
		items.clear();
	}

}
