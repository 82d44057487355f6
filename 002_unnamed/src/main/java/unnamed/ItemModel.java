/*
 * Keeps a list of item nodes, each wrapping an ObjectProperty, and keeps it in step with item
 * events: setItems replaces the list, nodeChanged adds nodes for targets not yet present, and
 * nodeMoved drops the node matching each target. After nodeChanged, nodeMoved or nodeRemoved,
 * every registered handler receives a disabled ItemFilter that shares the live list, so it
 * reflects later changes too. nodeSelected does not touch the list and does not notify; it adds or
 * removes targets in the Application instance. buildTree turns the list into a root node with one
 * child per item.
 */
package unnamed;

import annotations.NonNull;
import lombok.Getter;

import java.util.ArrayList;
import java.util.List;

public class ItemModel implements ItemsListener {
	@Getter
	private PropertyStore state = new PropertyStore();
	@Getter
	protected final List<ItemNode3> items = new ArrayList<>();
	/**
	 * Handlers in registration order; addListener skips one already present by equals, so each is
	 * notified at most once per event.
	 */
	List<EventHandler3> listeners = new ArrayList<>();

	public ItemModel() {
	}

	public ItemModel(List<ObjectProperty> objectProperties) {
		this();
		setItems(objectProperties);
	}

	/**
	 * The root always wraps a null element; with three items it gets three children in list order,
	 * and with none it is returned childless.
	 */
	public TreeNode3 buildTree() {
		TreeNode3 tn = new TreeNode3();
		tn.setElement(new NodeTransferable(null));
		if (CollectionUtil.isEmpty(items)) {
			return tn;
		}
		for (ItemNode3 item : items) {
			TreeNode3 child = new TreeNode3();
			tn.addChild(child);
			child.setElement(new NodeTransferable(item));
		}

		return tn;
	}

	/**
	 * Compares each node's target by identity with the given target and returns the first match,
	 * or null when nothing matches.
	 */
	public ItemNode3 findItem(@NonNull Item target) {
		if (items == null) return null;
		for (ItemNode3 item : items) {
			if (item.getType() == target) {
				return item;
			}
		}
		return null;
	}

	public void setItems(List<ObjectProperty> objectProperties) {
		// Clearing first means null or empty input leaves the model empty rather than keeping the
		// old nodes.
		items.clear();
		if (CollectionUtil.isEmpty(objectProperties)) return;
		for (ObjectProperty so : objectProperties) {
			items.add(new ItemNode3(this, so));
		}
	}

	public void addListener(@NonNull EventHandler3 handler) {
		if (!listeners.contains(handler)) {
			listeners.add(handler);
		}
	}

	public void removeListener(@NonNull EventHandler3 handler) {
		listeners.remove(handler);
	}

	@Override
	public void nodeAdded(ItemsEvent itemsEvent) {
		Log.logger.error(STRINGS[0]);
	}

	@Override
	public void nodeChanged(ItemsEvent itemsEvent) {
		// Each event item is checked against the list as it stands, so if one event holds two
		// items with the same target, the second finds the node added for the first and only one
		// node is added.
		itemsEvent.getItems().forEach(item -> {
			boolean exists = false;
			for (ItemNode3 existing : getItems()) {
				if (existing.getType() == item.getTarget()) {
					exists = true;
					break;
				}
			}
			if (!exists) items.add(new ItemNode3(this, item));
		});
		notifyListeners();
	}

	@Override
	public void nodeMoved(ItemsEvent itemsEvent) {
		itemsEvent.getItems().forEach(item -> {
			ItemNode3 it = null;
			for (ItemNode3 existing : getItems()) {
				if (existing.getType() == item.getTarget()) {
					it = existing;
					break;
				}
			}
			// When no node matches, the list is unchanged, because this class only ever adds
			// constructed nodes and so holds no null for remove(null) to take out.
			items.remove(it);
		});
		notifyListeners();
	}

	@Override
	public void nodeSelected(ItemsEvent itemsEvent) {
		itemsEvent.getItems().forEach(item -> {
			// The clash flag decides whether the target is added to or removed from the
			// application instance.
			if (item.isClash()) {
				Application.getInstance().add(item.getTarget());
			} else {
				Application.getInstance().remove(item.getTarget());
			}
		});
	}

	@Override
	public void nodeRemoved(ItemsEvent itemsEvent) {
		Log.logger.error(STRINGS[1]);
		notifyListeners();
	}

	void notifyListeners() {
		ItemFilter fltr = new ItemFilter(false).setItems(items);
		listeners.forEach(l -> l.onEvent(fltr));
	}

	private static final String[] STRINGS;

	// Decodes the class's string table: length-prefixed segments, each XOR-encoded.
	static {
		String[] strings = new String[2];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int segmentLength = '\u0014';
		int pos = -1;
		while (true) {
			pos++;
			strings[count++] = decode(data.substring(pos, pos + segmentLength));
			pos += segmentLength;
			if (pos >= dataLength) {
				break;
			}
			segmentLength = data.charAt(pos);
		}
		STRINGS = strings;
	}

	/**
	 * Each character is XORed with 116 combined with a key chosen by its position modulo 7, so the
	 * key pattern repeats every seven characters.
	 */
	private static String decode(String part) {
		char[] chars = part.toCharArray();
		int i = 0;
		do {
			int key;
			switch (i % 7) {
				case 0:
					key = 18;
					break;
				case 1:
					key = 24;
					break;
				case 2:
					key = 48;
					break;
				case 3:
					key = 69;
					break;
				case 4:
					key = 63;
					break;
				case 5:
					key = 55;
					break;
				default:
					key = 55;
					break;
			}
			chars[i] = (char) (chars[i] ^ (116 ^ key));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

}
