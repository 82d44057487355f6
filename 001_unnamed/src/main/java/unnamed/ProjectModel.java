/*
 * Keeps a tree of DataNode3 nodes built from ColumnView items and reacts to sequence events by
 * changing that tree and passing notices on to ModelListener3 listeners. The constructor and the
 * list events go through setItems, which replaces rootNode outright, while the single-view events
 * add or remove one node under the current root. Each outgoing notice is a new EventPayload that
 * carries this model and the project under entries of EVENT_KEYS. The handlers read and write
 * event properties by their index into that array.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.EventListenerList;

public class ProjectModel implements SequenceListener {

	private PropertyBag registry = new PropertyBag();
	public PropertyBag getRegistry() {
		return registry;
	}

	/**
	 * Holds the ModelListener3 registrations. addListener keeps each instance in it at most once.
	 */
	private final EventListenerList listenerList = new EventListenerList();
	/**
	 * Stays null only until the constructor calls setItems, so getView and the node events can
	 * rely on a root existing.
	 */
	protected DataNode3 rootNode = null;
	protected AppContext3 context;
	public AppContext3 getContext() {
		return context;
	}

	protected Project owner = null;

	/**
	 * Creates a project model
	 * @param proj The {@link Project} this model belongs to
	 * @param context The {@link AppContext3}
	 * @param sequence An optional list of sequences
	 */
	public ProjectModel(final Project proj, AppContext3 context, 
			final List<ColumnView> sequence) {
		owner = proj;
		this.context = context;
		setItems(sequence);
	}

	public Project getOwner() {
		return owner;
	}

	/**
	 * Adds a listener to this model
	 * @param l A {@link ModelListener3}
	 */
	public void addListener(ModelListener3 l) {
		// Duplicates are found by identity (==), so one listener added twice is notified once. Two
		// distinct objects that are equal are both kept.
		ModelListener3[] listeners = 
				listenerList.getListeners(ModelListener3.class);
		for (int i = 0; i < listeners.length; i++) {
			if (listeners[i] == l) return;
		}
		listenerList.add(ModelListener3.class, l);
	}

	/**
	 * Removes a listener from this model
	 * @param l A {@link ModelListener3}
	 */
	public void removeListener(ModelListener3 l) {
		// Removing a listener that was never added leaves the list unchanged.
		listenerList.remove(ModelListener3.class, l);
	}

	/**
	 * EventListenerList builds a new array on each call, so a dispatch loop runs over a snapshot.
	 * A listener added during dispatch is not notified in that round.
	 */
	public ModelListener3[] getListeners() {
		return listenerList.getListeners(ModelListener3.class);
	}

	/**
	 * Get the tree representing the project model
	 * @return A {@link TreeNode2}
	 */
	public TreeNode2 getView() {
		return rootNode.createMenu(true);
	}

	/**
	 * Rebuilds the node tree from the given items
	 * @param items A list of {@link ColumnView}s, may be null
	 */
	public void setItems(List<ColumnView> items) {
		// Old nodes are dropped rather than merged. The root carries null data and gets one child
		// per item, added in list order, so three views give a root with three children. A null
		// list leaves an empty root.
		rootNode = new DataNode3(this);
		rootNode.setData((ColumnView)null);

		if (items != null) {
			for (ColumnView item : items) {

				DataNode3 node = new DataNode3(this);
				node.setData(item);

				rootNode.addChild(node);
			}
		}
	}

	@Override
	public void onEvent1(TreeEvent event) {
		// Reads the project from key 3 and the new item list from key 5. The list must be an
		// ArrayList or the cast throws. A null list returns with the tree and the listeners left
		// untouched.
		Project proj = (Project)event.getProperty(EVENT_KEYS[3]);
		@SuppressWarnings("unchecked")
		ArrayList<ColumnView> items = 
		(ArrayList<ColumnView>)event.getProperty(EVENT_KEYS[5]);

		if(items == null) {
			return;
		}
		setItems(items);

		if(getListeners() != null && getListeners().length > 0) {
			// A single payload, holding the model under key 7 and the project under key 3, is
			// passed to every listener through onNodeAdded.
			EventPayload event2 = new EventPayload();
			event2.setProperty(EVENT_KEYS[7],this);
			event2.setProperty(EVENT_KEYS[3],proj);
			for(ModelListener3 l : getListeners()) {
				l.onNodeAdded(event2);
			}
		}
	}

	@Override
	public void onEvent2(TreeEvent event) {
		// Works the same way as onEvent1, except that the item list comes from key 6.
		Project proj = (Project)event.getProperty(EVENT_KEYS[3]);
		@SuppressWarnings("unchecked")
		ArrayList<ColumnView> items = 
		(ArrayList<ColumnView>)event.getProperty(EVENT_KEYS[6]);

		if(items == null) {
			return;
		}
		setItems(items);

		if(getListeners() != null && getListeners().length > 0) {
			EventPayload event2 = new EventPayload();
			event2.setProperty(EVENT_KEYS[7],this);
			event2.setProperty(EVENT_KEYS[3],proj);
			for(ModelListener3 l : getListeners()) {
				l.onNodeAdded(event2);
			}
		}
	}

	@Override
	public void onEvent3(TreeEvent event) {
		Project proj = (Project)event.getProperty(EVENT_KEYS[3]);
	}

	@Override
	public void onEvent4(TreeEvent event) {
		Project proj = (Project)event.getProperty(EVENT_KEYS[3]);
	}

	@Override
	public void onEvent22(TreeEvent event) {
		// Sends the onNodeAdded notice without changing the tree.
		Project proj = (Project)event.getProperty(EVENT_KEYS[3]);
		if(getListeners() != null && getListeners().length > 0) {
			EventPayload event2 = new EventPayload();
			event2.setProperty(EVENT_KEYS[7],this);
			event2.setProperty(EVENT_KEYS[3],proj);
			for(ModelListener3 l : getListeners()) {
				l.onNodeAdded(event2);
			}
		}
	}

	@Override
	public void onEvent23(TreeEvent event) {
		// Reads the project from key 2 and puts the model under key 0, not the keys 3 and 7 used
		// by the other handlers, then calls onNodeRenamed.
		Project proj = (Project)event.getProperty(EVENT_KEYS[2]);

		if(getListeners() != null && getListeners().length > 0) {
			EventPayload event2 = new EventPayload();
			event2.setProperty(EVENT_KEYS[0],this);
			event2.setProperty(EVENT_KEYS[3],proj);
			for(ModelListener3 l : getListeners()) {
				l.onNodeRenamed(event2);
			}
		}
	}

	@Override
	public void onEvent5(TreeEvent event) {
	}

	@Override
	public void onEvent6(TreeEvent event) {
	}

	@Override
	public void onEvent7(TreeEvent event) {
	}

	@Override
	public void onEvent8(TreeEvent event) {
	}

	@Override
	public void onEvent9(TreeEvent event) {
	}

	@Override
	public void onEvent10(TreeEvent event) {
	}

	@Override
	public void onEvent11(TreeEvent event) {
	}

	@Override
	public void onEvent12(TreeEvent event) {
	}

	@Override
	public void onEvent13(TreeEvent event) {
		// The view from key 4 is added under the current root. A null view returns before the tree
		// changes or any listener is notified.
		Project proj = (Project)event.getProperty(EVENT_KEYS[3]);
		final ColumnView cv = (ColumnView)event.getProperty(EVENT_KEYS[4]);

		if(cv == null) {
			return;
		}
		rootNode.addNode(cv);

		if(getListeners() != null && getListeners().length > 0) {
			EventPayload event2 = new EventPayload();
			event2.setProperty(EVENT_KEYS[7],this);
			event2.setProperty(EVENT_KEYS[3],proj);
			// The value under key 4 is copied unchanged so that listeners receive the same view
			// that was added.
			event2.setProperty(EVENT_KEYS[4],event.getProperty(EVENT_KEYS[4]));
			for(ModelListener3 l : getListeners()) {
				l.onNodeUpdated(event2);
			}
		}
	}

	@Override
	public void onEvent14(TreeEvent event) {
		// Passes a removal notice, with the key 4 value, to listeners without changing the tree.
		Project proj = (Project)event.getProperty(EVENT_KEYS[3]);
		if(getListeners() != null && getListeners().length > 0) {
			EventPayload event2 = new EventPayload();
			event2.setProperty(EVENT_KEYS[7],this);
			event2.setProperty(EVENT_KEYS[3],proj);
			event2.setProperty(EVENT_KEYS[4],event.getProperty(EVENT_KEYS[4]));
			for(ModelListener3 l : getListeners()) {
				l.onNodeRemoved(event2);
			}
		}
	}

	@Override
	public void onEvent15(TreeEvent event) {
		Project proj = (Project)event.getProperty(EVENT_KEYS[3]);
		// The view to remove is read from key 1, but the onNodeMoved notice below carries the key
		// 4 value of the event.
		final ColumnView cv = (ColumnView)event.getProperty(EVENT_KEYS[1]);
		if(cv == null) {
			return;
		}
		rootNode.removeNode(cv);
		if(getListeners() != null && getListeners().length > 0) {
			EventPayload event2 = new EventPayload();
			event2.setProperty(EVENT_KEYS[7],this);
			event2.setProperty(EVENT_KEYS[3],proj);
			event2.setProperty(EVENT_KEYS[4],event.getProperty(EVENT_KEYS[4]));
			for(ModelListener3 l : getListeners()) {
				l.onNodeMoved(event2);
			}
		}
	}

	@Override
	public void onEvent16(TreeEvent event) {
	}

	@Override
	public void onEvent17(TreeEvent event) {
	}

	@Override
	public void onEvent18(final TreeEvent event) {
	}

	@Override
	public void onEvent19(TreeEvent event) {
	}

	@Override
	public void onEvent20(TreeEvent event) {
	}

	@Override
	public void onEvent21(TreeEvent event) {
	}

	/**
	 * Eight keys in a fixed order. Every handler addresses them by position, so reordering them
	 * changes which property each handler reads or writes.
	 */
	private static final String[] EVENT_KEYS;
	static {
		String[] keys = new String[8];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		int chunkLength = 9;
		int index = -1;
		// Each character is XORed with a value picked by its position mod 7 and combined with
		// mask, so position 8 uses case 1. A first block is read with mask 51 and a second one
		// with mask 125.
		int mask = 51;
		// Each block is a series of length-prefixed chunks; the second block uses another mask
		while (true) {
			// The increment steps over the length character in front of each chunk. Starting at -1
			// makes the first chunk begin at index 0, and its length comes from chunkLength.
			index++;
			char[] chars = encoded.substring(index, index + chunkLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				switch (i % 7) {
				case 0 : chars[i] ^= mask ^ 5; break;
				case 1 : chars[i] ^= mask ^ 42; break;
				case 2 : chars[i] ^= mask ^ 44; break;
				case 3 : chars[i] ^= mask ^ 60; break;
				case 4 : chars[i] ^= mask ^ 107; break;
				case 5 : chars[i] ^= mask ^ 32; break;
				default: chars[i] ^= mask ^ 91; break;
				}
			}
			// Keys are stored in the order they are decoded, and count fills slots 0 to 7.
			keys[count++] = new String(chars).intern();
			// If characters remain after the chunk, the character at index gives the length of the
			// next chunk.
			if ((index += chunkLength) < length) {
				chunkLength = encoded.charAt(index);
				continue;
			}
			// The loop stops after the second block, which is recognised by its mask.
			if (mask == 125) {
				break;
			}
			encoded = "";
			length = encoded.length();
			chunkLength = 10;
			index = -1;
			mask = 125;
		}
		EVENT_KEYS = keys;
	}

}
