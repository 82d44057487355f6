/*
 * Describes one pick: the picked item, a mode, a creation time in milliseconds, and optional
 * payload, focus info, viewer, secondary object and projection-corner holder. New contexts are
 * usually derived from an existing one by constructors that replace either the mode or the item
 * and copy every other field except the kind. Other constructors start from an item, a click
 * event, a sample hit or projection corners, and leave the remaining fields null. The world
 * position is read from the picked item. A static helper reorders a list of contexts by distance
 * to a point. toString builds its text from a string table filled once by the static initializer.
 */
package unnamed;

import geometry.ClickEvent;
import geometry.Point3dExt;

import annotations.Nullable2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PickContext implements Event3 {
	public ProjectionCorners getHolder() {
		return holder;
	}

	@Nullable2
	public Item getEntity() {
		return entity;
	}

	/**
	 * Payload and focus info are set together so that the focus info always describes the current
	 * payload.
	 */
	public void setPayload(Object payload, FocusInfo focusInfo) {
		this.focusInfo = focusInfo;
		this.payload = payload;
	}

	public Object getPayload() {
		return payload;
	}

	private PickKind kind;

	/** The pick is of the given kind on the station: the station becomes its payload. */
	public void attach(Element2 station, PickKind kind) {
		// Unlike setPayload, this leaves the focus info as it was.
		this.payload = station;
		this.kind = kind;
	}

	public PickKind getKind() {
		return kind;
	}

	@SuppressWarnings("unused")
	public FocusInfo getFocusInfo() {
		return focusInfo;
	}

	@Nullable2
	public Point3dExt getWorld() {
		// Returns null when no item was picked, because there is then nothing to read a position
		// from.
		Item holder = this.getEntity();
		if (getEntity() == null)
			return null;
		return holder.getPosition();
	}

	/** The picked position in the world: that of the picked entity, null when none was picked. */
	@Nullable2
	public Point3dExt getPosition() {
		return getWorld();
	}

	/**
	 * Final, so a context never changes its item; a different item needs a new context built by a
	 * constructor.
	 */
	@Nullable2
	final private Item entity;
	public EventType3 mode;
	final public long createdAt;
	@SuppressWarnings("unused")
	public Listenable viewer;
	private FocusInfo focusInfo;
	@SuppressWarnings("unused")
	private Object payload;
	@SuppressWarnings("unused")
	public Object secondary;
	/**
	 * Copies everything from the current context except the mode and the kind, and stamps a new
	 * creation time, so the copy is ordered after its source.
	 */
	public PickContext(PickContext current, EventType3 mode) {
		super();
		this.mode = mode;
		this.entity = current.getEntity();
		this.payload = current.payload;
		this.viewer = current.viewer;
		this.focusInfo = current.focusInfo;
		this.secondary = current.secondary;
		this.holder = current.holder;
		this.createdAt = System.currentTimeMillis();
	}
	public PickContext(PickContext current, Item object) {
		super();
		this.mode = current.mode;
		this.entity = object;
		this.payload = current.payload;
		this.viewer = current.viewer;
		this.focusInfo = current.focusInfo;
		this.secondary = current.secondary;
		this.holder = current.holder;
		this.createdAt = System.currentTimeMillis();
	}
	public PickContext(PickContext current) {
		this(current, current.getEntity());
	}
	/** The pick current, standing for the best hit: its item, or the current one's when the hit has none. */
	public PickContext(PickContext current, SampleWrapper best) {
		// A null hit, or a hit without an item, keeps the current context's item.
		this(current, best != null && best.getItem() != null ? best.getItem() : current.getEntity());
	}
	/** A pick of the best hit: its item, or an item placed at the point hit when the hit has none. */
	public PickContext(SampleWrapper best) {
		// The hit must not be null here, because it is read before any check.
		this(best.getItem() != null ? best.getItem() : itemAt(best.getPoint()), EventType3.DEFAULT);
	}
	public PickContext(Item eventCandidate) {
		this(eventCandidate, EventType3.DEFAULT);
	}
	public PickContext(ClickEvent type, EventType3 mode) {
		this(itemAt(type), mode);
	}
	/** An item standing for the picked point, placed there. */
	private static Item itemAt(ClickEvent point) {
		// The new item is built from the event and then placed at the event's x, y and z
		// coordinates.
		Item item = new Item(point);
		item.setPosition(point.getXd(), point.getYd(), point.getZd());
		return item;
	}
	/**
	 * Base constructor: every field besides item, mode and creation time starts null.
	 */
	public PickContext(Item object, EventType3 mode) {
		super();
		this.entity = object;
		createdAt = System.currentTimeMillis();
		this.mode = mode;
	}
	public PickContext(ProjectionCorners holder, EventType3 mode) {
		this((Item) null, mode);
		this.holder = holder;
	}
	@Override
	public String toString() {
		// Each part is appended only when its source field is set, so an empty pick prints only
		// the leading table entry.
		String result = strings[6];
		if (entity != null && entity.getPosition() != null) {
			String string = GeometryUtil.format(entity.getPosition(), null, null);
			result += string + strings[3] + entity.getLabel();
		}
		if (secondary instanceof ActiveTarget) {
			result += strings[2] + ((ActiveTarget) secondary).getLabel() + strings[8]
					+ secondary.getClass().getSimpleName();
		}
		if (this.payload != null) {
			result += strings[7] + focusInfo.toString() + strings[1] + payload.getClass().getSimpleName();
			if (this.payload instanceof ActiveTarget) {
				result += strings[5] + ((ActiveTarget) payload).getLabel() + strings[0]
						+ ((ActiveTarget) payload).getSlot();
			}
		}
		if (this.viewer != null) {
			result += strings[4] + viewer.getName() + strings[1] + viewer.getClass().getSimpleName();
		}
		return result;
	}
	@Nullable2
	public Item5 getPayloadNode() {
		if (this.payload instanceof Item5) {
			Item5 payload2 = ((Item5) payload);
			return payload2;
		}
		return null;
	}
	/** Reorders the selection by ascending distance of each entry's world position to the target. */
	public static boolean sortByDistance(@Nullable2 List<PickContext> selection, Point3dExt target) {
		// Returns false and leaves the list as it is when it is null or empty or when the target
		// is null; returns true once it has been reordered.
		if (CollectionUtil.isNullOrEmpty(selection)) {
			return false;
		}
		if (target == null) {
			return false;
		}
		List<Double> distance = new ArrayList<>();
		List<PickContext> holder = new ArrayList<>();

		for (Iterator iterator = selection.iterator(); iterator.hasNext();) {
			PickContext object = (PickContext) iterator.next();
			double computed = Geometry2.distance((ClickEvent) object.getWorld(), (ClickEvent) target);
			int idx = -1;
			// Insertion sort: the entry goes before the first stored distance that is strictly
			// larger. Equal distances therefore keep their input order. For example, distances 3,
			// 1, 2 give [3], then [1, 3], then [1, 2, 3].
			for (int i = 0; i < distance.size(); i++) {
				if (computed < distance.get(i)) {
					idx = i;
					break;
				}
			}
			if (idx != -1) {
				holder.add(idx, object);
				distance.add(idx, computed);
			} else {
				holder.add(object);
				distance.add(computed);
			}
		}
		// The list is changed in place, so callers holding it see the new order.
		selection.clear();
		selection.addAll(holder);
		return true;
	}

	public static void setRegistry(Counter2[] registry) {
		PickContext.registry = registry;
	}


	public static Counter2[] getRegistry() {
		return registry;
	}

	private static Counter2[] registry;
	@Nullable2
	private ProjectionCorners holder;
	private static final String[] strings;

	static {
		String[] decoded = new String[9];
		int count = 0;
		// The registry starts out null each time the class is loaded, until setRegistry is called.
		setRegistry(null);
		// the table is stored as length-prefixed entries in two parts
		String encoded = "";
		int length = encoded.length();
		int chunkLength = 5;
		int position = -1;
		int key = 49;
		boolean lastPart = false;
		while (true) {
			position++;
			decoded[count++] = decode(encoded.substring(position, position + chunkLength), key);
			position += chunkLength;
			if (position < length) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			encoded = "";
			length = encoded.length();
			chunkLength = 20;
			position = -1;
			key = 106;
			lastPart = true;
		}
		strings = decoded;
	}

	/** Undoes the XOR masking of one entry of the string table. */
	private static String decode(String entry, int key) {
		// Each character is XORed with the key combined with one of seven masks chosen by the
		// character's index modulo 7. The result is interned.
		char[] chars = entry.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 96;
				break;
			case 1:
				mask = 29;
				break;
			case 2:
				mask = 57;
				break;
			case 3:
				mask = 24;
				break;
			case 4:
				mask = 7;
				break;
			case 5:
				mask = 126;
				break;
			default:
				mask = 4;
				break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

}
