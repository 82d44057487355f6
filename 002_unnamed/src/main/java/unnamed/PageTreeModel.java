/*
 * Keeps a one-level tree of pages in step with a Session and passes its changes on to registered
 * PageTreeListeners. The root ContentNode holds no item and gets one child node for each page.
 * loadPages rebuilds the tree from scratch when a document is opened or reloaded, while page-added
 * and page-removed events change it in place through addPage and removeNode. Each Session callback
 * reads its payload from the event under keys in the strings table, updates the tree if needed,
 * and then sends a new DataEvent holding this model and the Session to every listener. Many of the
 * callbacks do nothing.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.EventListenerList;

public class PageTreeModel implements SessionEventListener {
	
	
	/**
	 * Created empty along with the model and returned as is by the getter; no other code here
	 * reads or changes it.
	 */
	private PropertyMap undoHistory = new PropertyMap();
	public PropertyMap getUndoHistory() {
		return undoHistory;
	}

	/*
	 * Supplies the data of the page tree and modifies its structure.
	 *
	 * The root node holds no page; it has a child node for each page.
	 */


	private final EventListenerList listeners = new EventListenerList();

	/**
	 * Replaced on every loadPages call, so a node reference kept from before an open or reload no
	 * longer belongs to the current tree.
	 */
	protected ContentNode rootNode = null;

	protected AppContext5 workspace;
	
	public AppContext5 getWorkspace() {
		return workspace;
	}

	protected Session document = null;

	public Session getDocument() {
		return document;
	}
	
	/**
	 * Builds the tree at once, so a null page list leaves a root with no children.
	 */
	public PageTreeModel(Session document, AppContext5 workspace, List<ItemShape> pages) {

		this.document = document;
		this.workspace = workspace;
		
		loadPages(pages);
	}

	/**
	 * Compares by identity with the current listeners first, so adding the same listener twice
	 * registers it only once and it gets one notice per event.
	 */
	public void addListener(PageTreeListener l) {
		PageTreeListener[]  ls = listeners.getListeners(PageTreeListener.class);
		for(int i = 0; i < ls.length; i++) {
			if(ls[i] == l) return;
		}
		listeners.add(PageTreeListener.class, l);
	}

	public void removeListener(PageTreeListener l) {
		listeners.remove(PageTreeListener.class, l);
	}

	/**
	 * Returns the list of listeners.
	 * @return listener list
	 */
	public PageTreeListener[] getListeners() {
		return listeners.getListeners(PageTreeListener.class);
	}

	public TreeNode3 getOutline() {	
		return rootNode.createMenu(true);
	}

	public void loadPages(List<ItemShape> pages) {
		//Loads the model from the given pages.

		// root node holds no page

		rootNode = new ContentNode(this);
		rootNode.setItem(null);

		// adds the pages if not null
		if (pages == null) return;

		for(Iterator<ItemShape> pi = pages.iterator();
				pi.hasNext();) {
			ItemShape page = pi.next();

			// creates a node for the page and adds it under the root
			ContentNode node = new ContentNode(this);
			node.setItem(page);
			// Children keep the order of the given list; for example, pages [a, b] give root
			// children a, then b.
			rootNode.addChild(node);
		}
	}


	@Override
	public void documentOpened(CalendarEvent event) {
		// The page list is cast without a type check to ArrayList<ItemShape>; an event without one
		// leaves both the tree and the listeners untouched.
		Session dataDoc = (Session)event.get(strings[3]);
		ArrayList<ItemShape> pages = (ArrayList<ItemShape>)event.get(strings[4]);
		if (pages == null) return;

		loadPages(pages);

		// Builds no event when nobody is listening.
		if (getListeners() == null || getListeners().length == 0) {
			return;
		}

		DataEvent evt = new DataEvent();
		evt.put(strings[5], this);
		evt.put(strings[3], dataDoc);
		// Listeners are called in the order in which they were added.
		for(PageTreeListener ml:getListeners()) {
			ml.onTreeRefreshed(evt);
		}
	}

	@Override
	public void documentSaved(CalendarEvent event) {
		// Reads the session and stops there; saving and closing leave the tree as it is.
		Session dataDoc = (Session)event.get(strings[3]);
	}

	@Override
	public void documentClosed(CalendarEvent event) {
		Session dataDoc = (Session)event.get(strings[3]);
	}
	
	/**
	 * Required by SessionEventListener, but this event does not change the page tree.
	 */
	@Override
	public void typeAdded(CalendarEvent event) {
	}

	@Override
	public void typeRemoved(CalendarEvent event) {
	}

	@Override
	public void selectionChanged(CalendarEvent event) {
	}

	@Override
	public void itemRemoved(CalendarEvent event) {
	}

	@Override
	public void itemChanged(CalendarEvent event) { 
	}

	@Override
	public void itemMoved(CalendarEvent event) {
	}

	@Override
	public void pageAdded(CalendarEvent event) {

		Session dataDoc = (Session)event.get(strings[3]);
		ItemShape newPage = (ItemShape)event.get(strings[2]);
		if (newPage == null) return;

		// Adds only the new page to the existing root, where open and reload rebuild everything.
		rootNode.addPage(newPage);

		if (getListeners() == null || getListeners().length == 0) {
			return;
		}

		DataEvent evt = new DataEvent();

		evt.put(strings[5], this);
		evt.put(strings[3], dataDoc);
		evt.put(strings[2], event.get(strings[2]));
		for(PageTreeListener ml:getListeners()) {
			ml.onPageRemoved(evt);
		}
	}
	
	/**
	 * The tree is not touched; listeners are told, and get the changed page copied from the
	 * incoming event.
	 */
	@Override
	public void pageChanged(CalendarEvent event) {

		Session dataDoc = (Session)event.get(strings[3]);
		

		if (getListeners() == null || getListeners().length == 0) {
			return;
		}

		DataEvent evt = new DataEvent();

		evt.put(strings[5], this);
		evt.put(strings[3], dataDoc);
		evt.put(strings[2], event.get(strings[2]));
		for(PageTreeListener ml:getListeners()) {
			ml.onPageInserted(evt);
		}
	}
	
	@Override
	public void pageRemoved(CalendarEvent event) {

		Session dataDoc = (Session)event.get(strings[3]);
		ItemShape newPage = (ItemShape)event.get(strings[1]);
		if (newPage == null) return;

		// The page's node is dropped before listeners are told, so they see the tree as it is
		// after the removal.
		rootNode.removeNode(newPage);

		if (getListeners() == null || getListeners().length == 0) {
			return;
		}

		DataEvent evt = new DataEvent();

		evt.put(strings[5], this);
		evt.put(strings[3], dataDoc);
		evt.put(strings[2], event.get(strings[2]));
		for(PageTreeListener ml:getListeners()) {
			ml.onPageMoved(evt);
		}
		
	}
	
	
	/**
	 * Rebuilds the tree from the reloaded page list and then asks every listener to refresh; if
	 * the event has no list, nothing happens.
	 */
	@Override
	public void documentReloaded(CalendarEvent event) {
		Session dataDoc = (Session)event.get(strings[6]);
		ArrayList<ItemShape> newPages = (ArrayList<ItemShape>)event.get(strings[0]);
		if (newPages == null) return;

		loadPages(newPages);

		if (getListeners() == null || getListeners().length == 0) {
			return;
		}

		DataEvent evt = new DataEvent();
		evt.put(strings[7], this);
		evt.put(strings[3], dataDoc);
		for(PageTreeListener ml:getListeners()) {
			ml.onTreeRefreshed(evt);
		}
	}
	
	@Override
	public void typeChanged(CalendarEvent event) {
	}

	@Override
	public void itemAdded(CalendarEvent event) {
		
	}

	@Override
	public void symbolAdded(CalendarEvent event) {
		
	}
	
	@Override
	public void symbolRemoved(CalendarEvent event) {
		
	}

	@Override
	public void symbolChanged(CalendarEvent event) {
		
	}

	@Override
	public void settingsChanged(CalendarEvent event) {
	}

	@Override
	public void undoPerformed(CalendarEvent event) {
		
	}

	@Override
	public void redoPerformed(CalendarEvent event) {
	}
	
	/**
	 * Asks listeners to refresh without rebuilding the tree, so its nodes stay as they are.
	 */
	@Override
	public void documentRefreshed(CalendarEvent event) {
		Session dataDoc = (Session)event.get(strings[3]);
		

		if (getListeners() == null || getListeners().length == 0) {
			return;
		}

		DataEvent evt = new DataEvent();

		evt.put(strings[5], this);
		evt.put(strings[3], dataDoc);
		for(PageTreeListener ml:getListeners()) {
			ml.onTreeRefreshed(evt);
		}
	}

	/**
	 * Reports a change to every listener while leaving the nodes as they are.
	 */
	@Override
	public void documentModified(CalendarEvent event) {
		Session dataDoc = (Session)event.get(strings[3]);
		

		if (getListeners() == null || getListeners().length == 0) {
			return;
		}

		DataEvent evt = new DataEvent();

		evt.put(strings[5], this);
		evt.put(strings[3], dataDoc);
		for(PageTreeListener ml:getListeners()) {
			ml.onTreeChanged(evt);
		}
	}

	/**
	 * Event keys, looked up by index and shared by the callbacks above; the static block below
	 * fills the array once.
	 */
	private static final String[] strings;
	// decodes the obfuscated string table; the second part uses another mask
	static {
		String[] decoded = new String[8];
		int count = 0;
		String source = "";
		int sourceLength = source.length();
		int partLength = 10;
		int position = -1;
		int mask = 96;
		boolean lastSource = false;
		for(;;) {
			// Each part starts one char past the previous length char and covers partLength chars.
			char[] chars = source.substring(++position, position + partLength).toCharArray();
			int index = 0;
			do {
				int key;
				switch(index % 7) {
				case 0:
					key = 89;
					break;
				case 1:
					key = 84;
					break;
				case 2:
					key = 71;
					break;
				case 3:
					key = 46;
					break;
				case 4:
					key = 71;
					break;
				case 5:
					key = 10;
					break;
				default:
					key = 96;
					break;
				}
				// The key cycles with index modulo 7 and is combined with the current mask before
				// the XOR.
				chars[index] = (char)(chars[index] ^ (mask ^ key));
			} while(++index < chars.length);
			decoded[count++] = new String(chars).intern();
			// The char right after a part gives the length of the next part in the same source.
			if((position += partLength) < sourceLength) {
				partLength = source.charAt(position);
				continue;
			}
			if(lastSource) {
				break;
			}
			// The second source gets its own part length and mask, and lastSource stops the loop
			// after that source runs out.
			source = "";
			sourceLength = source.length();
			partLength = 8;
			position = -1;
			mask = 104;
			lastSource = true;
		}
		strings = decoded;
	}

}
