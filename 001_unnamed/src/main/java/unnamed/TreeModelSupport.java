/*
 * Rebuilds an ItemNode5 tree from a RootNode2 list and relays some tree events to
 * ItemChangeListeners as EventPayload3 objects. setChildren, run by the constructor and by
 * onEvent1 and onEvent2, replaces the whole tree with a root holding a null item and one child per
 * list entry, in list order. onEvent1, 2, 3, 4, 22 and 23 each pack this object and the event's
 * chart into a fresh payload for the registered listeners, and the other handlers do nothing.
 * createSnapshot lets the current root fill a new TreeNode2.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.EventListenerList;

// Keeps the RootNode2 items as an ItemNode5 tree and forwards tree events to
// the registered ItemChangeListeners.

public class TreeModelSupport implements SequenceListener {

	/**
	 * Created with the object and handed out by reference through getState.
	 */
	private PropertyBag state = new PropertyBag();

	public PropertyBag getState() {
		return state;
	}

	/**
	 * Listeners are stored under the ItemChangeListener class key; getListeners returns a new
	 * array on each call, so each handler loops over the array it fetched.
	 */
	private final EventListenerList listeners = new EventListenerList();
	/**
	 * Replaced on every setChildren call; createSnapshot still checks it for null.
	 */
	protected ItemNode5 rootNode = null;
	protected AppContext3 context;

	public AppContext3 getContext() {
		return context;
	}

	/**
	 * The chart given to the constructor; the handlers forward the chart carried by each event,
	 * not this field.
	 */
	protected Project model = null;
	public Project getModel() {
		return this.model;
	}

	public TreeModelSupport(final Project chart, AppContext3 context, List<RootNode2> chartItems) {
		super();
		this.model = chart;
		this.context = context;
		setChildren(chartItems);

	}

	/**
	 * A listener already registered, compared with ==, is not added again, so one removeListener
	 * call takes it out.
	 */
	public void addListener(ItemChangeListener listener) {
		boolean soft = RootNode2.isPrimaryFlag();

		ItemChangeListener[] listeners = this.listeners.getListeners(ItemChangeListener.class);
		// the first entry is checked without a bounds check when the primary flag is not set
		for (int i = 0; !soft || i < listeners.length; i++, soft = true) {
			if (listeners[i] == listener) {
				return;
			}
		}

		this.listeners.add(ItemChangeListener.class, listener);
	}

	public void removeListener(ItemChangeListener listener) {
		listeners.remove(ItemChangeListener.class, listener);
	}

	public ItemChangeListener[] getListeners() {
		return this.listeners.getListeners(ItemChangeListener.class);
	}

	/**
	 * The returned TreeNode2 always wraps a new TransferableNode built with null; the root adds
	 * its extras only when a tree exists.
	 */
	public TreeNode2 createSnapshot() {
		TreeNode2 transferableTree = new TreeNode2();
		TransferableNode transfer = new TransferableNode(null);
		transferableTree.setNode(transfer);
		if (rootNode != null) {
			rootNode.getExtras(transferableTree);
		}

		return transferableTree;
	}

	/**
	 * Each call builds fresh ItemNode5 objects and drops the previous tree; a null list leaves a
	 * root with no children.
	 */
	public void setChildren(List<RootNode2> children) {
		boolean soft = RootNode2.isPrimaryFlag();

		rootNode = new ItemNode5(this);
		rootNode.setItem((RootNode2) null);

		if (children != null) {
			for (Iterator<RootNode2> iterator = children.iterator(); !soft || iterator.hasNext(); soft = true) {
				RootNode2 item = iterator.next();
				ItemNode5 childItemNode = new ItemNode5(this);
				childItemNode.setItem(item);

				rootNode.addChildNode(childItemNode);
			}
		}
	}

	/**
	 * Event and payload keys; the handlers read all 10 slots.
	 */
	private static final String[] texts;

	// Decodes the XOR-encoded string table in two passes.
	static {
		String[] decoded = new String[10];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int partLength = 8;
		int position = -1;
		int seed = 108;
		boolean secondPass = false;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 53;
					break;
				case 1:
					mask = 105;
					break;
				case 2:
					mask = 114;
					break;
				case 3:
					mask = 43;
					break;
				case 4:
					mask = 57;
					break;
				case 5:
					mask = 78;
					break;
				default:
					mask = 107;
					break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += partLength;
			if (position < dataLength) {
				partLength = data.charAt(position);
				continue;
			}
			if (secondPass) {
				break;
			}
			secondPass = true;
			data = "";
			dataLength = data.length();
			partLength = 10;
			position = -1;
			seed = 9;
		}
		texts = decoded;
	}

	/**
	 * Returns before touching the tree or listeners when the event has no list under texts[9];
	 * otherwise it rebuilds the tree and then notifies, so listeners see the new children.
	 */
	@Override
	public void onEvent1(TreeEvent e) {
		Project chart = (Project) e.get(texts[2]);

		ArrayList<RootNode2> newChildren = (ArrayList<RootNode2>) e.get(texts[9]);
		boolean soft = RootNode2.isPrimaryFlag();

		if (newChildren == null) {

			return;
		}

		setChildren(newChildren);

		// The payload is built only when at least one listener is registered and holds this model
		// under texts[4] and the chart under texts[2].
		if (getListeners() != null && getListeners().length > 0) {
			EventPayload3 e2 = new EventPayload3();
			e2.put(texts[4], this);
			e2.put(texts[2], chart);

			ItemChangeListener[] listeners = getListeners();

			for (int i = 0; !soft || i < listeners.length; i++, soft = true) {

				listeners[i].onItemSelected(e2);
			}
		}
	}

	/**
	 * This handler and the empty ones after it, through onEvent21, ignore their events and change
	 * neither the tree nor the listeners.
	 */
	@Override
	public void onEvent9(TreeEvent e) {

	}

	@Override
	public void onEvent10(TreeEvent e) {

	}

	@Override
	public void onEvent12(TreeEvent e) {

	}

	@Override
	public void onEvent6(TreeEvent e) {

	}

	@Override
	public void onEvent7(TreeEvent e) {

	}

	@Override
	public void onEvent8(TreeEvent e) {

	}

	@Override
	public void onEvent13(TreeEvent e) {

	}

	@Override
	public void onEvent14(TreeEvent e) {

	}

	@Override
	public void onEvent15(TreeEvent e) {

	}

	@Override
	public void onEvent11(TreeEvent e) {

	}

	@Override
	public void onEvent5(TreeEvent e) {

	}

	@Override
	public void onEvent16(TreeEvent e) {

	}

	@Override
	public void onEvent17(TreeEvent e) {

	}

	@Override
	public void onEvent18(TreeEvent e) {

	}

	@Override
	public void onEvent19(TreeEvent e) {

	}

	@Override
	public void onEvent20(TreeEvent e) {

	}

	@Override
	public void onEvent21(TreeEvent e) {

	}

	/**
	 * Sends removals through onItemRemoved without changing the tree; besides the model and chart,
	 * the payload carries the event's texts[0] value under texts[3].
	 */
	@Override
	public void onEvent3(TreeEvent e) {
		boolean hard = RootNode2.isSecondaryFlag();

		Project chart = (Project) e.get(texts[2]);

		if (getListeners() != null && getListeners().length > 0) {
			EventPayload3 e2 = new EventPayload3();
			e2.put(texts[4], this);
			e2.put(texts[2], chart);
			e2.put(texts[3], e.get(texts[0]));
			ItemChangeListener[] listeners = getListeners();
			for (int i = 0; hard || i < listeners.length; i++, hard = false) {
				listeners[i].onItemRemoved(e2);
			}
		}

	}

	/**
	 * Unlike the other handlers, it reads the chart from texts[7], stores this model under
	 * texts[1] and copies the event's texts[8] value to texts[5] before calling onItemSelected.
	 */
	@Override
	public void onEvent4(TreeEvent e) {
		boolean hard = RootNode2.isSecondaryFlag();

		Project chart = (Project) e.get(texts[7]);

		if (getListeners() != null && getListeners().length > 0) {
			EventPayload3 e2 = new EventPayload3();
			e2.put(texts[1], this);
			e2.put(texts[2], chart);
			e2.put(texts[5], e.get(texts[8]));
			ItemChangeListener[] listeners = getListeners();
			for (int i = 0; hard || i < listeners.length; i++, hard = false) {
				listeners[i].onItemSelected(e2);
			}
		}

	}

	/**
	 * Sends onItemSelected with just the model and chart and leaves the tree as it is.
	 */
	@Override
	public void onEvent22(TreeEvent e) {
		boolean hard = RootNode2.isSecondaryFlag();

		Project chart = (Project) e.get(texts[2]);

		if (getListeners() != null && getListeners().length > 0) {
			EventPayload3 e2 = new EventPayload3();
			e2.put(texts[4], this);
			e2.put(texts[2], chart);
			ItemChangeListener[] listeners = getListeners();

			for (int i = 0; hard || i < listeners.length; i++, hard = false) {

				listeners[i].onItemSelected(e2);
			}
		}

	}

	/**
	 * Same payload as onEvent22, but delivered through onItemCleared.
	 */
	@Override
	public void onEvent23(TreeEvent e) {
		boolean soft = RootNode2.isPrimaryFlag();

		Project chart = (Project) e.get(texts[2]);

		if (getListeners() != null && getListeners().length > 0) {
			EventPayload3 e2 = new EventPayload3();
			e2.put(texts[4], this);
			e2.put(texts[2], chart);
			ItemChangeListener[] listeners = getListeners();
			for (int i = 0; !soft || i < listeners.length; i++, soft = true) {
				listeners[i].onItemCleared(e2);
			}
		}

	}

	/**
	 * Unlike onEvent1, it rebuilds even when texts[6] is missing, so a null list leaves an empty
	 * root before listeners get onItemSelected.
	 */
	@Override
	public void onEvent2(TreeEvent e) {
		boolean hard = RootNode2.isSecondaryFlag();

		Project chart = (Project) e.get(texts[2]);
		ArrayList<RootNode2> newChildren = (ArrayList<RootNode2>) e.get(texts[6]);
		setChildren(newChildren);

		if (getListeners() != null && getListeners().length > 0) {
			EventPayload3 e2 = new EventPayload3();
			e2.put(texts[4], this);
			e2.put(texts[2], chart);
			ItemChangeListener[] listeners = getListeners();
			for (int i = 0; hard || i < listeners.length; i++, hard = false) {
				listeners[i].onItemSelected(e2);
			}
		}
	}
}
