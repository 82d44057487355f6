/*
 * Keeps a tree of entries under a root TreeNode11 and turns incoming calendar events into tree
 * events for the registered listeners. Three handlers change the tree before notifying: onEventB
 * rebuilds all root children from a list, onEventI adds one entry under the root and onEventL
 * removes a matching entry found anywhere below it. Every notifying handler builds a TreeEvent
 * holding this model and the event's session under keys from the strings table, plus any
 * handler-specific payload, and calls one callback on each listener. createSnapshot copies the
 * current tree into a fresh TreeNode3 hierarchy.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.EventListenerList;

public class TreeModel implements CalendarEventListener {
	public PropertyStore getProps() {
		return props;
	}

	private PropertyStore props = new PropertyStore();
	public AppContext2 getModel() {
		return model;
	}

	/**
	 * Holds only TreeEventListener entries; getListeners returns a new array on each call, so a
	 * handler that calls getTreeListeners several times gets a separate array each time.
	 */
	private final EventListenerList listeners = new EventListenerList();
	/**
	 * Set by setNodes, which the constructor calls, so it is non-null once construction ends; its
	 * own value is null and only its children carry entries.
	 */
	protected TreeNode11 rootNode = null;
	protected AppContext2 model;
	protected Session session = null;

	public Session getSession() {
		return session;
	}

	/**
	 * The session and context are stored before setNodes runs, so the root and its children are
	 * created against a fully set model; a null list gives a root with no children.
	 */
	public TreeModel(final Session session, final AppContext2 model, final List<EntryStore2> children) {
		super();
		this.session = session;
		this.model = model;
		setNodes(children);
	}

	/**
	 * Duplicates are found by identity (==), not equals, so a listener registered twice by
	 * reference stays registered once.
	 */
	public void addTreeListener(final TreeEventListener listener) {
		final int[] flags = CellValue.getFlags();
		final TreeEventListener[] current = listeners.getListeners(TreeEventListener.class);
		// with flags set, the first entry is checked before the length is
		int i = 0;
		boolean checkBound = flags == null;
		while (!checkBound || i < current.length) {
			checkBound = true;
			if (current[i] == listener) {
				return;
			}
			i++;
		}
		// Reached only when the scan found no entry identical to the listener.
		listeners.add(TreeEventListener.class, listener);
	}

	/**
	 * EventListenerList ignores a listener that was never added, so this is harmless for unknown
	 * listeners.
	 */
	public void removeTreeListener(final TreeEventListener listener) {
		listeners.remove(TreeEventListener.class, listener);
	}

	public TreeEventListener[] getTreeListeners() {
		return listeners.getListeners(TreeEventListener.class);
	}

	/**
	 * The snapshot root wraps a null element; rootNode.writeTo then appends, under it, one
	 * TreeNode3 per root child and beneath each child its cell values and deeper children. For two
	 * entries with one cell value each the result is root, two child nodes, and one item node
	 * under each.
	 */
	public TreeNode3 createSnapshot() {
		TreeNode3 rt = new TreeNode3();
		final TreeNode3 node = rt;
		node.setElement(new NodeTransferable(null));
		if (rootNode != null)
			rootNode.writeTo(rt);
		return rt;
	}

	/**
	 * Discards the previous tree and puts each list element, in list order, as a direct child of a
	 * new root; equal or repeated entries become separate nodes, and a null list leaves the root
	 * childless.
	 */
	public void setNodes(final List<EntryStore2> children) {
		rootNode = new TreeNode11(this);
		final int[] flags = CellValue.getFlags();
		// With a null value the root's getItems returns null, so writeTo emits no item nodes for
		// the root itself.
		rootNode.setValue(null);
		if (children != null) {
			final Iterator<EntryStore2> childIterator = children.iterator();
			// with flags set, the first element is taken before hasNext is checked
			boolean checkNext = flags == null;
			for (;;) {
				if (checkNext && !childIterator.hasNext())
					break;
				checkNext = true;
				final EntryStore2 child = childIterator.next();
				final TreeNode11 childNode = new TreeNode11(this);
				childNode.setValue(child);
				rootNode.addChild(childNode);
			}
		}
	}

	@Override
	public void onEventA(final CalendarEvent event) {
		final int[] flags = CellValue.getFlags();
		// The session is read under strings[4] and written back under the same key in the tree
		// event.
		final Session session = (Session) event.get(TreeModel.strings[4]);
		if (getTreeListeners() != null && getTreeListeners().length > 0) {
			final TreeEvent treeEvent = new TreeEvent();
			treeEvent.put(TreeModel.strings[8], this);
			treeEvent.put(TreeModel.strings[4], session);
			for (final TreeEventListener treeListener : getTreeListeners()) {
				treeListener.nodeExpanded(treeEvent);
			}
		}
	}

	@Override
	public void onEventC(final CalendarEvent event) {
		final int[] flags = CellValue.getFlags();
		final Session session = (Session) event.get(TreeModel.strings[4]);
		if (getTreeListeners() != null && getTreeListeners().length > 0) {
			final TreeEvent treeEvent = new TreeEvent();
			treeEvent.put(TreeModel.strings[8], this);
			treeEvent.put(TreeModel.strings[4], session);
			treeEvent.put(TreeModel.strings[2], event
				.get(TreeModel.strings[6]));
			for (final TreeEventListener treeListener : getTreeListeners()) {
				treeListener.nodeExpanded(treeEvent);
			}
		}
	}

	@Override
	public void onEventD(final CalendarEvent event) {
		final int[] flags = CellValue.getFlags();
		final Session session = (Session) event.get(TreeModel.strings[4]);
		if (getTreeListeners() != null && getTreeListeners().length > 0) {
			final TreeEvent treeEvent = new TreeEvent();
			treeEvent.put(TreeModel.strings[8], this);
			treeEvent.put(TreeModel.strings[4], session);
			treeEvent.put(TreeModel.strings[10], event.get(TreeModel.strings[1]));
			for (final TreeEventListener treeListener : getTreeListeners()) {
				treeListener.nodeExpanded(treeEvent);
			}
		}
	}

	/**
	 * This handler and the other empty ones below ignore their event: the tree is not changed and
	 * no listener is called.
	 */
	@Override
	public void onEventE(final CalendarEvent event) {
	}

	@Override
	public void onEventF(final CalendarEvent event) {
	}

	@Override
	public void onEventG(final CalendarEvent event) {
	}

	@Override
	public void onEventH(final CalendarEvent event) {
	}

	@Override
	public void onEventI(final CalendarEvent event) {
		final Session session = (Session) event.get(TreeModel.strings[4]);
		final EntryStore2 childEntry = (EntryStore2) event.get(TreeModel.strings[5]);
		final int[] flags = CellValue.getFlags();
		// A missing entry ends the handler before the tree changes or any listener is notified.
		if (childEntry == null)
			return;
		// The node is added before notifying, so listeners already see it under the root when
		// nodeAdded runs.
		rootNode.addChild(childEntry);
		if (getTreeListeners() != null && getTreeListeners().length > 0) {
			final TreeEvent treeEvent = new TreeEvent();
			treeEvent.put(TreeModel.strings[8], this);
			treeEvent.put(TreeModel.strings[4], session);
			treeEvent.put(TreeModel.strings[7], event
				.get(TreeModel.strings[7]));
			for (final TreeEventListener treeListener : getTreeListeners()) {
				treeListener.nodeAdded(treeEvent);
			}
		}
	}

	@Override
	public void onEventJ(final CalendarEvent event) {
		final int[] flags = CellValue.getFlags();
		final Session session = (Session) event.get(TreeModel.strings[4]);
		if (getTreeListeners() != null && getTreeListeners().length > 0) {
			final TreeEvent treeEvent = new TreeEvent();
			treeEvent.put(TreeModel.strings[8], this);
			treeEvent.put(TreeModel.strings[4], session);
			treeEvent.put(TreeModel.strings[7], event
				.get(TreeModel.strings[7]));
			for (final TreeEventListener treeListener : getTreeListeners()) {
				treeListener.nodeChanged(treeEvent);
			}
		}
	}

	@Override
	public void onEventK(final CalendarEvent event) {
		final Session session = (Session) event.get(TreeModel.strings[4]);
		final EntryStore2 selected = (EntryStore2) event
			.get(TreeModel.strings[7]);
		final int[] flags = CellValue.getFlags();
		if (getTreeListeners() != null && getTreeListeners().length > 0) {
			final TreeEvent treeEvent = new TreeEvent();
			treeEvent.put(TreeModel.strings[8], this);
			treeEvent.put(TreeModel.strings[4], session);
			treeEvent.put(TreeModel.strings[3], selected);
			for (final TreeEventListener treeListener : getTreeListeners()) {
				treeListener.nodeChanged(treeEvent);
			}
		}
	}

	@Override
	public void onEventL(final CalendarEvent event) {
		final Session session = (Session) event.get(TreeModel.strings[4]);
		final int[] flags = CellValue.getFlags();
		final EntryStore2 treeNode = (EntryStore2) event
			.get(TreeModel.strings[7]);
		if (treeNode == null)
			return;
		// removeChild searches the whole tree by identity and drops the first match from its
		// parent; with no match the tree stays as it is but listeners are still told of a removal.
		rootNode.removeChild(treeNode);
		if (getTreeListeners() != null && getTreeListeners().length > 0) {
			final TreeEvent treeEvent = new TreeEvent();
			treeEvent.put(TreeModel.strings[8], this);
			treeEvent.put(TreeModel.strings[4], session);
			treeEvent.put(TreeModel.strings[7], event
				.get(TreeModel.strings[7]));
			for (final TreeEventListener treeListener : getTreeListeners()) {
				treeListener.nodeRemoved(treeEvent);
			}
		}
	}

	@Override
	public void onEventM(final CalendarEvent event) {
	}

	@Override
	public void onEventN(final CalendarEvent event) {
	}

	@Override
	public void onEventO(final CalendarEvent event) {
	}

	@Override
	public void onEventP(final CalendarEvent event) {
	}

	@Override
	public void onEventQ(final CalendarEvent event) {
	}

	@Override
	public void onEventR(final CalendarEvent event) {
	}

	@Override
	public void onEventT(final CalendarEvent event) {
	}

	@Override
	public void onEventS(final CalendarEvent event) {
	}

	@Override
	public void onEventU(final CalendarEvent event) {
	}

	@Override
	public void onEventV(final CalendarEvent event) {
		final int[] flags = CellValue.getFlags();
		final Session session = (Session) event.get(TreeModel.strings[11]);
		if (getTreeListeners() != null && getTreeListeners().length > 0) {
			final TreeEvent treeEvent = new TreeEvent();
			treeEvent.put(TreeModel.strings[9], this);
			treeEvent.put(TreeModel.strings[4], session);
			for (final TreeEventListener treeListener : getTreeListeners()) {
				treeListener.nodeExpanded(treeEvent);
			}
		}
	}

	@Override
	public void onEventW(final CalendarEvent event) {
		final int[] flags = CellValue.getFlags();
		final Session session = (Session) event.get(TreeModel.strings[4]);
		if (getTreeListeners() != null && getTreeListeners().length > 0) {
			final TreeEvent treeEvent = new TreeEvent();
			treeEvent.put(TreeModel.strings[8], this);
			treeEvent.put(TreeModel.strings[4], session);
			for (final TreeEventListener treeListener : getTreeListeners()) {
				treeListener.nodeCollapsed(treeEvent);
			}
		}
	}

	@Override
	public void onEventB(final CalendarEvent event) {
		final int[] flags = CellValue.getFlags();
		final Session session = (Session) event.get(TreeModel.strings[4]);
		// The cast is to ArrayList, so a list of another implementation throws ClassCastException
		// here.
		final List<EntryStore2> data = (ArrayList<EntryStore2>) event
			.get(TreeModel.strings[0]);
		setNodes(data);
		if (getTreeListeners() != null && getTreeListeners().length > 0) {
			final TreeEvent treeEvent = new TreeEvent();
			treeEvent.put(TreeModel.strings[8], this);
			treeEvent.put(TreeModel.strings[4], session);
			for (final TreeEventListener treeListener : getTreeListeners()) {
				treeListener.nodeExpanded(treeEvent);
			}
		}
	}

	/**
	 * Keys used to read from calendar events and to write into tree events; the handlers address
	 * them by index, so the order of this table must match those indices.
	 */
	private static final String[] strings;
	static {
		// two packed texts of length-prefixed parts, each XOR-ed with a 7-value cycle
		// and a per-text key (68 for the first, 23 for the second)
		final String[] decoded = new String[12];
		int i = 0;
		String string = "";
		int length = string.length();
		char c = '\t';
		int chgindex = -1;
		int key = 68;
		boolean lastPart = false;
		for (;;) {
			chgindex++;
			final char[] converted = string.substring(chgindex, chgindex + c).toCharArray();
			int off = 0;
			do {
				int mask;
				switch (off % 7) {
				case 0:
					mask = 118;
					break;
				case 1:
					mask = 102;
					break;
				case 2:
					mask = 13;
					break;
				case 3:
					mask = 100;
					break;
				case 4:
					mask = 36;
					break;
				case 5:
					mask = 1;
					break;
				default:
					mask = 70;
				}
				converted[off] = (char) (converted[off] ^ (key ^ mask));
				off++;
			} while (off < converted.length);
			// Interning makes every equal key the same String instance.
			decoded[i++] = new String(converted).intern();
			// The character after each part gives the length of the next one; the loop continues
			// while the position is inside the current text.
			if ((chgindex += c) < length) {
				c = string.charAt(chgindex);
				continue;
			}
			// After the first text is used up, the loop switches once to the second text, its
			// starting length and key 23; lastPart then ends the loop when that text is used up
			// too.
			if (lastPart) {
				break;
			}
			string = "";
			length = string.length();
			c = '\n';
			chgindex = -1;
			key = 23;
			lastPart = true;
		}
		strings = decoded;
	}
}
