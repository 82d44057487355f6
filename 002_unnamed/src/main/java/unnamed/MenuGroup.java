package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Icon;

public class MenuGroup {

	@NonNull
	private final List<MenuItem> items = new ArrayList<>();
	private boolean enabled = false;
	private boolean selected;

	// return a copy of the items to prevent modification
	public List<MenuItem> getItems() {
		return new ArrayList<>(items);
	}


	/**
	 * @return True if all items have the same owner
	 */
	public boolean hasSingleOwner() {
		Context3 owner = null;
		for (var item : items) {
			if (owner == null) {
				owner = item.getData();
				continue;
			}
			// found owners does not match
			if (owner != item.getData()) {
				return false;
			}
		}
		return true;
	}
	
	private static final String label;

	static {
		// decode the label text
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 92;
				break;
			case 1:
				mask = 11;
				break;
			case 2:
				mask = 55;
				break;
			case 3:
				mask = 105;
				break;
			case 4:
				mask = 45;
				break;
			case 5:
				mask = 26;
				break;
			default:
				mask = 101;
				break;
			}
			chars[i] = (char) (chars[i] ^ (23 ^ mask));
		}
		label = new String(chars).intern();
	}
	
	@Override
	public String toString() {
		return label + items;
	}

	public MenuGroup setEnabled(boolean val) {
		this.enabled = val;
		return this;
	}

	public boolean isEnabled() {
		return enabled;
	}
	
	public void setSelected(boolean b) {
		this.selected = b;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Adds a text item for the given data and label
	 */
	public void addItem(@Nullable2 Context3 data, @Nullable2 LocalizedMessage label) {		 
		createComponent(data, label, null);
	}

	/**
	 * Creates new component from given information and adds it
	 */
	public TextMenuItem createComponent(@Nullable2 Context3 data, @Nullable2 LocalizedMessage label, @Nullable2 Icon icon) {
		var item = new TextMenuItem(label, false, icon, null);
		item.setData(data);
		addItem(item);
		return item;
	}

	public boolean addItem(@Nullable2 MenuItem item) {
		if (item == null) {
			return false;
		}
		items.add(item);
		return true;
	}

	public void addItems(@NonNull Collection<MenuItem> items) {
		if (items != null) {
			this.items.addAll(items);
		}
	}

	public boolean hasItems() {
		return !items.isEmpty();
	}
	
	/**
	 * @return True if owners match, false otherwise
	 */
	public boolean matchesOwners(@Nullable2 List<Item5> names) {
		if (names == null) {
			return false;
		}
		List<Context3> groupNames = getOwners();
		if (names.size() != groupNames.size() || (!groupNames.containsAll(names))) {
			return false;
		}
		return true;
	}

	@Nullable2
	private Object findOwner() {
		for (var item : items) {
			if (item.getData() != null) {
				return item.getData();
			}
		}
		return null;
	}

	/**
	 * Collects the distinct non-null owners of the items in this group
	 */
	@NonNull
	public List<Context3> getOwners() {
		List<Context3> found = new ArrayList<>();
		for (var item : items) {
			if (item.getData() != null && !found.contains(item.getData())) {
				found.add(item.getData());
			}
		}
		return found;
	}

}
