package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ItemFilter {
	List<ItemNode3> items = new ArrayList<>();
	boolean enabled = false;

	public ItemFilter(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public ItemFilter setItems(List<ItemNode3> items) {
		this.items = items;
		return this;
	}

	public List<ItemNode3> getItems() {
		return items;
	}
}
