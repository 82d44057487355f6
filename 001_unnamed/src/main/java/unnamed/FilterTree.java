/*
 * Builds a FilterNode3 tree from a list of Component2 items: a root with no item and one direct
 * child per component. It keeps that tree in step with SequenceListener events. Events that carry
 * a full list rebuild the whole tree. Add and remove events change a single node, and another
 * event only reports an update. After each handled change, every registered TreeListener2 gets a
 * SelectionEvent2 that holds this tree and the event's Project, with keys taken from the string
 * table. buildResult turns the current tree into a TreeNode2 through createMenu(true). The static
 * flags value is set to zero in the static initializer and read once by each constructor.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.EventListenerList;

public class FilterTree implements SequenceListener {
	private PropertyBag helper = new PropertyBag();
	public PropertyBag getHelper() {
		return helper;
	}
	
	/**
	 * addListener keeps this list free of duplicate references.
	 */
	private final EventListenerList listeners = new EventListenerList();
	/**
	 * Replaced on every buildTree call. The constructor calls buildTree, so this is non-null once
	 * an instance exists.
	 */
	protected FilterNode3 rootNode = null;
	
	protected AppContext3 model;
	public AppContext3 getModel() {
		return model;
	}
	
	protected Project owner = null;

	private static int flags;
	private static final String[] strings;

	// decodes the string table
	static {
		String[] decoded = new String[8];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0010';
		int position = -1;
		setFlags(0);
		decoding:
		while (true) {
			int key = 53;
			position++;
			String chunk = data.substring(position, position + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int length = chars.length;
				int index = 0;
				do {
					int mask;
					switch (index % 7) {
						case 0:
							mask = 88;
							break;
						case 1:
							mask = 46;
							break;
						case 2:
							mask = 41;
							break;
						case 3:
							mask = 54;
							break;
						case 4:
							mask = 101;
							break;
						case 5:
							mask = 89;
							break;
						default:
							mask = 88;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				} while (index < length);
				decoded[count++] = new String(chars).intern();
				position += chunkLength;
				if (position < dataLength) {
					chunkLength = data.charAt(position);
					if (stage != 0)
						continue decoding;
				} else if (stage == 0) {
					break decoding;
				} else {
					data = "";
					dataLength = "".length();
					chunkLength = '\t';
					position = -1;
				}
				key = 18;
				position++;
				chunk = data.substring(position, position + chunkLength);
				stage = 0;
			}
		}
		strings = decoded;
	}

	public Project getOwner() {
		return owner;
	}
	
	public FilterTree(Project owner, AppContext3 model, List<Component2> initialNodes) {
		// flags is read before the tree is built and tested once building has finished.
		int startFlags = getFlags();
		this.owner = owner;
		this.model = model;
		
		buildTree(initialNodes);
		if (startFlags != 0) {
			Bootstrap.run(new String[4]);
		}
	}
	
	public void addListener(TreeListener2 l) {
		// EventListenerList itself accepts duplicates, so this identity scan makes adding the same
		// listener twice a no-op.
		TreeListener2[] listeners = this.listeners.getListeners(TreeListener2.class);
		for (int i = 0; i < listeners.length; i++) {
			if (listeners[i] == l) return;
		}
		
		this.listeners.add(TreeListener2.class, l);
	}
	
	public void removeListener(TreeListener2 l) {
		this.listeners.remove(TreeListener2.class, l);
	}
	
	public TreeListener2[] getListeners() {
		return this.listeners.getListeners(TreeListener2.class);
	}
	
	public TreeNode2 buildResult() {
		// Passing true makes createMenu compute sizes at the root only, after the whole subtree is
		// built.
		return this.rootNode.createMenu(true);
	}
	
	public void buildTree(List<Component2> initialNodes) {
		// The old tree is dropped completely. With a null list the root has no children.
		// Components always become direct children of the root, and duplicates are kept.
		this.rootNode = new FilterNode3(this);
		this.rootNode.setItem(null);
		
		if (initialNodes != null) {
			for (Component2 component2 : initialNodes) {
				FilterNode3 n = new FilterNode3(this);
				n.setItem(component2);
				
				this.rootNode.addChild(n);
			}
		}
	}
	
	@Override
	public void onEvent1(TreeEvent event) {
		// The project and the list are read from the event under keys taken from the string table.
		Project p = (Project) event.get(strings[1]);
		
		ArrayList<Component2> initialNodes = (ArrayList<Component2>) event.get(strings[0]);
		
		// If the event carries no list, the tree is left as it is and no listener is notified.
		if (initialNodes == null)
			return;
		
		this.buildTree(initialNodes);
		
		// Each getListeners call returns a new array, and the loop below iterates over its own
		// copy.
		if (this.getListeners() != null && this.getListeners().length > 0) {
			SelectionEvent2 selectionEvent = new SelectionEvent2();
			selectionEvent.put(strings[3], this);
			selectionEvent.put(strings[1], p);
			
			for (TreeListener2 listener : this.getListeners()) {
				listener.treeChanged(selectionEvent);
			}
		}
	}
	
	@Override
	public void onEvent3(TreeEvent event) {
		// Only the project is read here. The tree and the listeners are not touched; onEvent4
		// behaves the same way.
		Project p = (Project) event.get(strings[1]);
		
	}
	
	@Override
	public void onEvent4(TreeEvent event) {
		Project p = (Project) event.get(strings[1]);
		
	}
	
	@Override
	public void onEvent22(TreeEvent event) {
		Project p = (Project) event.get(strings[1]);
		
		// Listeners receive treeChanged even though the tree is not modified.
		if (this.getListeners() != null && this.getListeners().length > 0) {
			SelectionEvent2 selectionEvent = new SelectionEvent2();
			selectionEvent.put(strings[3], this);
			selectionEvent.put(strings[1], p);
			
			for (TreeListener2 listener : this.getListeners()) {
				listener.treeChanged(selectionEvent);
			}
		}
	}
	
	@Override
	public void onEvent23(TreeEvent event) {
		// Reads the project under a different key than the other handlers, stores the tree under
		// its own key, and calls treeRefreshed instead of treeChanged.
		Project p = (Project) event.get(strings[5]);
		
		if (this.getListeners() != null && this.getListeners().length > 0) {
			SelectionEvent2 selectionEvent = new SelectionEvent2();
			selectionEvent.put(strings[6], this);
			selectionEvent.put(strings[1], p);
			
			for (TreeListener2 listener : this.getListeners()) {
				listener.treeRefreshed(selectionEvent);
			}
		}
	}
	
	@Override
	public void onEvent2(TreeEvent event) {
		Project p = (Project) event.get(strings[1]);
		
		// Works the same way as onEvent1, but reads the list from another key in the string table.
		ArrayList<Component2> initialNodes = (ArrayList<Component2>) event.get(strings[7]);
		
		if (initialNodes == null)
			return;
		
		this.buildTree(initialNodes);
		
		if (this.getListeners() != null && this.getListeners().length > 0) {
			SelectionEvent2 selectionEvent = new SelectionEvent2();
			selectionEvent.put(strings[3], this);
			selectionEvent.put(strings[1], p);
			
			for (TreeListener2 listener : this.getListeners()) {
				listener.treeChanged(selectionEvent);
			}
		}
	}

	/**
	 * These events are accepted and ignored, as are onEvent19 to onEvent21 below.
	 */
	@Override
	public void onEvent9(TreeEvent event) {
	}
	@Override
	public void onEvent10(TreeEvent event) {
	}
	@Override
	public void onEvent12(TreeEvent event) {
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
	public void onEvent13(TreeEvent event) {
	}
	@Override
	public void onEvent14(TreeEvent event) {
	}
	@Override
	public void onEvent15(TreeEvent event) {
	}
	@Override
	public void onEvent11(TreeEvent event) {
	}
	@Override
	public void onEvent5(TreeEvent event) {
	}
	
	@Override
	public void onEvent16(TreeEvent event) {
		Project p = (Project) event.get(strings[1]);
		
		Component2 node = (Component2) event.get(strings[2]);
		if (node == null)
			return;
		
		// The component is added under the root and not under any nested node.
		this.rootNode.addItem(node);
		
		if (this.getListeners() != null && this.getListeners().length > 0) {
			SelectionEvent2 selectionEvent = new SelectionEvent2();
			selectionEvent.put(strings[3], this);
			selectionEvent.put(strings[1], p);
			// The component is taken from the incoming event again and passed on under the same
			// key.
			selectionEvent.put(strings[2], event.get(strings[2]));
			
			for (TreeListener2 listener : this.getListeners()) {
				listener.nodeAdded(selectionEvent);
			}
		}
	}
	
	@Override
	public void onEvent17(TreeEvent event) {
		Project p = (Project) event.get(strings[1]);
		
		if (this.getListeners() != null && this.getListeners().length > 0) {
			SelectionEvent2 selectionEvent = new SelectionEvent2();
			selectionEvent.put(strings[3], this);
			selectionEvent.put(strings[1], p);
			// The tree is unchanged; the component is forwarded under a different key than the one
			// it arrived under.
			selectionEvent.put(strings[4], event.get(strings[2]));
			
			for (TreeListener2 listener : this.getListeners()) {
				listener.nodeUpdated(selectionEvent);
			}
		}
	}
	
	@Override
	public void onEvent18(TreeEvent event) {
		Project p = (Project) event.get(strings[1]);
		
		Component2 node = (Component2) event.get(strings[2]);
		if (node == null)
			return;
		
		// Listeners get nodeRemoved even if no node held this component.
		this.rootNode.removeItem(node);
		
		if (this.getListeners() != null && this.getListeners().length > 0) {
			SelectionEvent2 selectionEvent = new SelectionEvent2();
			selectionEvent.put(strings[3], this);
			selectionEvent.put(strings[1], p);
			selectionEvent.put(strings[2], event.get(strings[2]));
			
			for (TreeListener2 listener : this.getListeners()) {
				listener.nodeRemoved(selectionEvent);
			}
		}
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
	
	public static void setFlags(int flags) {
		FilterTree.flags = flags;
	}
	
	public static int getFlags() {
		return flags;
	}
	
	public static int getMask() {
		// Returns 41 when flags is zero and 0 otherwise.
		return (getFlags() == 0 ? 41 : 0);
	}
}
