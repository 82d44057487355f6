/*
 * Wraps one ObjectProperty for an ItemModel, exposing its target and its resolved attributes to
 * bindings and building its context menu. collectItems starts the menu with a clash-toggle entry
 * and a select entry, then appends those of the target's own menu items whose text equals one of
 * five allowed labels, each unchecked. A null entry gives an empty menu, null attributes and an
 * empty lookup result. ItemModel matches nodes to event targets through getType.
 */
package unnamed;

import annotations.Bindable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Bindable
public class ItemNode3 implements ClickHandler, Evaluator, PropertyLookup, ExpandableNode {

	private ItemModel owner;
	private ObjectProperty entry;

	public ItemNode3(ItemModel model, ObjectProperty entry) {
		this.owner = model;
		this.entry = entry;
	}

	public boolean isExpandable() {
		return true;
	}

	/**
	 * The wrapped entry's target, compared by identity in ItemModel; null when there is no entry.
	 */
	public ActiveTarget getType() {
		return entry != null ? entry.getTarget() : null;
	}

	@Bindable
	public Object getAttribute(String name) {
		if (entry == null) return null;
		return Attributes2.resolve(name, entry);
	}

	/**
	 * Returns "" rather than null when the attribute is missing, so bound text never shows a null.
	 */
	public Object getAttributeText(String name) {
		Object obj = getAttribute(name);
		if (obj == null) return "";
		return obj.toString();
	}

	public Object getTypeProperty(String propName) {
		return entry != null && entry.getTarget() != null ? entry.getTarget().lookup(propName) : null;
	}

	public String getTypeText(String propName) {
		return entry != null && entry.getTarget() != null ? java.util.Objects.toString(entry.getTarget().lookup(propName), "") : "";
	}

	/**
	 * Expects a non-null entry, which collectItems checks first. Only Analysis2 and Item5 targets
	 * supply menu items, with the context bound to that target as provider; any other target type
	 * is logged with its class and gives an empty list.
	 */
	protected List<MenuItem> collectChildren(InputContext ctx) {
		ActiveTarget item = entry.getTarget();
		if (item instanceof Analysis2) {
			var a = (Analysis2)item;
			return a.getMenuItems(ctx.withProvider(a));
		} else if (item instanceof Item5) {
			var r = (Item5)item;
			return r.getMenuItems(ctx.withProvider(r));
		}
		Log.logger.error(STRINGS[12], item.getClass());
		return Collections.emptyList();
	}

	protected void addExtraActions(List<MenuItem> mi, InputContext ctx) {
		// The callback calls getType when clicked, not when the menu is built, so it selects the
		// entry's target at that moment.
		mi.add(new TextMenuItem(new LocalizedMessage(STRINGS[4]), STRINGS[3],
				() -> {
					AppContext2 appContext = AppContext2.getInstance();
					appContext.select(getType());
				}));
	}

	protected void addRemoveAction(List<MenuItem> mi) {
		// Label and second argument are chosen from the clash mode at build time; the callback
		// toggles that mode, so the next menu built shows the other pair.
		boolean isClash = entry.getClashMode() == NodeState.CLASH;
		String label = isClash ? STRINGS[7] : STRINGS[0];
		String tov = isClash ? STRINGS[5] : STRINGS[10];
		Runnable cb = () -> entry.toggleClash();
		mi.add(new TextMenuItem(new LocalizedMessage(label), tov, cb));
	}

	@Override
	public List<MenuItem> collectItems(InputContext ctx) {
		// Fixed order: the clash toggle, then the select entry, then the filtered items from the
		// target.
		List<MenuItem> items = new ArrayList<>();
		if (entry == null) return items;

		addRemoveAction(items);
		addExtraActions(items, ctx);

		List<MenuItem> menu = collectChildren(ctx);
		//do filter here
		List<Object> allowedActions = new ArrayList<>();
		allowedActions.add(LocalizedMessage.format(STRINGS[11]));
		allowedActions.add(LocalizedMessage.format(STRINGS[2]));
		allowedActions.add(LocalizedMessage.format(STRINGS[8]));
		allowedActions.add(LocalizedMessage.format(STRINGS[6]));
		allowedActions.add(LocalizedMessage.format(STRINGS[1]));
		List<MenuItem> filtArr = new ArrayList<>();
		// Null entries are logged with their index and skipped. For example, with four items where
		// one is null and one has a text not in the allowed list, two are kept and appended.
		for(int i=0; i < menu.size(); ++i) {
			MenuItem mi = menu.get(i);
			if(mi == null) {
				Log.logger.warn(STRINGS[9], i);
				continue;
			}
			String text = mi.getText();
			if(allowedActions.contains(text)) {
				filtArr.add(mi.setChecked(false));
			}
		}
		items.addAll(filtArr);

		return items;
	}

	@Override
	public Object lookup(String methodName, String... args) {
		// Gives "" without an entry, unlike getAttribute, which gives null.
		return entry != null ? entry.getProperty(methodName, args) : "";
	}

	/**
	 * Equal to an ObjectProperty only when it is the very entry wrapped; any other argument falls
	 * back to the inherited equals.
	 */
	public boolean equals(Object other) {
		if (other instanceof ObjectProperty) {
			ObjectProperty sp = (ObjectProperty)other;
			if (sp == entry) return true;
			return false;
		}

		return super.equals(other);
	}

	public ObjectProperty getEntry() {
		return entry;
	}

	private static final String[] STRINGS;

	// Decodes the class's string table: two blocks of length-prefixed segments, each XOR-encoded with its own key.
	static {
		String[] strings = new String[13];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int segmentLength = '"';
		int keyBase = 91;
		boolean secondPart = false;
		int pos = -1;
		while (true) {
			pos++;
			strings[count++] = decode(data.substring(pos, pos + segmentLength), keyBase);
			pos += segmentLength;
			// The length of the next segment is read from the character that follows the current
			// one.
			if (pos < dataLength) {
				segmentLength = data.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			secondPart = true;
			// The second block uses its own first length and key base and ends the loop once it is
			// used up.
			data = "";
			dataLength = data.length();
			segmentLength = ')';
			keyBase = 121;
			pos = -1;
		}
		STRINGS = strings;
	}

	/**
	 * Each character is XORed with keyBase combined with a key chosen by its position modulo 7, so
	 * each block decodes with its own key base.
	 */
	private static String decode(String part, int keyBase) {
		char[] chars = part.toCharArray();
		int i = 0;
		do {
			int key;
			switch (i % 7) {
				case 0:
					key = 44;
					break;
				case 1:
					key = 57;
					break;
				case 2:
					key = 13;
					break;
				case 3:
					key = 75;
					break;
				case 4:
					key = 50;
					break;
				case 5:
					key = 72;
					break;
				default:
					key = 43;
					break;
			}
			chars[i] = (char) (chars[i] ^ (keyBase ^ key));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

}
