package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModelTreeSync implements NotificationListener, ChangeListener2, ProjectListener
{
	private PropertyStore tracker = new PropertyStore();
	
	private TreeNode rootNode;
	
	protected AppContext2 document;
	
	public PropertyStore getTracker() { return tracker; }
	
	public TreeNode getRoot() {
		return rootNode;
	}
	
	public AppContext2 getDocument() {
		return document;
	}
	
	public ActionRunner view = null;
	
	public ActionRunner getView() {
		return view;
	}
	
	public ModelTreeSync(AppContext2 document, ActionRunner view) {
		this.document = document;
		this.rootNode = new TreeNode(this, null);
		this.view = view;
	}

	public TreeNode3 getSelection() {
		TreeNode3 m = getRoot().createMenu(true);
		
		return m;
	}
	
	/** Dispose the tree structure and rebuild it from the elements of the view.
		When ignoreVisibility is set, hidden elements are attached to the root only. */
	public List<TreeNode> collectNodes(boolean ignoreVisibility) {

		Attachment tracker = CollectionUtil.mapOut(view, (ActionRunner a) -> a.getAttachment(), null);
		if (tracker == null) {
			return null;
		}
		
		if (rootNode == null) {
			rootNode = new TreeNode(this, null);
		} else {
			rootNode.invalidate();
			rootNode.dispose(true, true);
		}
		PropertyMap whitelist = new PropertyMap();
		// build a white list of all elements of interest
		final ArrayList<Analysis2> itemsOfInterest = new ArrayList<Analysis2>();
		Map<Integer, TreeNode> idToNode = new HashMap<Integer, TreeNode>();
		
		view.getAttachment().forEach(a -> {
			
			if (CollectionUtil.isEmpty(a.getByIds(filterIds))) {
				return;
			}
			itemsOfInterest.add(a);
			whitelist.put(a, Boolean.TRUE);
			
		});
		
		final ArrayList<TreeNode> nodes = new ArrayList<TreeNode>();
		
		tracker.forEach(a -> {
			
			// an item is of interest if at least one of its subitems is.
			final BooleanHolder somethingIsOfInterest = new BooleanHolder(false);
			
			a.forEachNode((Analysis2 child) -> {
				
				if (somethingIsOfInterest.get()) {
					return;
				}
				if (whitelist.get(child) != null) {
					somethingIsOfInterest.set(true);
				}
			});
			
			if (!somethingIsOfInterest.get()) {
				return;
			}
			
			final TreeNode node = new TreeNode(this, a);

			nodes.add(node);
			idToNode.put((int) node.getId(), node);
			
		});

		// link every node to its parent node, or to the root when none is found
		for(TreeNode n : nodes) {
			
			final Analysis2 v = n.getData();
			
			if (v != null) {
				
				if (ignoreVisibility && v.isHidden()) {
					continue;
				}
				
				Analysis2 parent = v.getParentAnalysis();
				TreeNode parentNode = null;
				if (parent != null) {
					parentNode = idToNode.get((int) parent.getId());
				} else {
					parentNode = this.getRoot();
				}
				if (parentNode == null) {
					parentNode = this.getRoot();
				}
				int insertPosition = 0;
				if (parentNode.getChildren() != null) {
					insertPosition = parentNode.getChildren().size();
				}
				parentNode.insertChild(insertPosition, n);

			}
			
		}
		
		// attach the hidden nodes directly to the root node.
		if (ignoreVisibility) {
			for (TreeNode n : nodes) {
				Analysis2 v = n.getData();
				if (v != null) {
					if (v.isHidden()) {
						rootNode.addChild(n);
					}
				}
			}
		}
		
		this.rootNode.invalidate();
		
		return nodes;
		
	}
	
	// type ids of the items that make an element relevant to the tree
	public static final List<Integer> filterIds = new ArrayList<Integer>();
	static {
		filterIds.add(3425);
	}
	
	private static int indexOfClosest(TreeNode node, List<TreeNode> nodes) {

		if (CollectionUtil.isEmpty(nodes)) {
			return -1;
		}

		// find the first node whose absolute id is greater than the one of this node
		int foundIndex = -1;
		int size = nodes.size();

		for(int i = 0; i < size; i++) {

			TreeNode item = nodes.get(i);
			if (Math.abs(node.getId()) < Math.abs(item.getId())) {
				foundIndex = i;
				break;
			}
		}

		return foundIndex;

	}

	
	/// quickly retrieve a given element in the tree
	public TreeNode findNode(Analysis2 item) {
		
		return rootNode.findByData(item);
		
	}

	/** Find a node from its id, or the root if there is none. */
	public TreeNode findNodeById(long id) {
		
		Log.logger.debug(lookupStrings[7]);
		TreeNode node = rootNode.findById(id);
		if (node == null) {
			node = rootNode;
		}
		return node;
		
	}


	/** Send node events associated to this instance. */
	public void notifyNode(TreeNode node) {
		
		List<LifecycleListener> listeners = AppContext4.getEvents().getListeners();
		if (CollectionUtil.isEmpty( listeners)) {
			return;
		}

		TreeNode eventNode = node != null ? node : this.getRoot();
		PropertyMap customProperties = new PropertyMap();
		customProperties.put(lookupStrings[0], node);

		// post the event to every listener.
		ConfigEvent evt = new ConfigEvent(customProperties);
		
		for(LifecycleListener l : listeners) {
			
			l.onSave(evt);
			
		}
		
	}

	/** Send node events associated to this instance. */
	public void notifyItemAdded(TreeNode node, ItemNode2 item) {
		
		List<LifecycleListener> listeners = AppContext4.getEvents().getListeners();
		if (CollectionUtil.isEmpty( listeners)) {
			return;
		}

		TreeNode eventNode = node != null ? node : this.getRoot();
		PropertyMap customProperties = new PropertyMap();
		customProperties.put(lookupStrings[0], node);
		customProperties.put(lookupStrings[4], item);

		// post the event to every listener.
		ConfigEvent evt = new ConfigEvent(customProperties);
		
		for(LifecycleListener l : listeners) {
			
			l.onStart(evt);
			
		}
		
	}

	/** Send node events associated to this instance. */
	public void notifyItemRemoved(TreeNode node, ItemNode2 item) {
		
		List<LifecycleListener> listeners = AppContext4.getEvents().getListeners();
		if (CollectionUtil.isEmpty( listeners)) {
			return;
		}

		TreeNode eventNode = node != null ? node : this.getRoot();
		PropertyMap customProperties = new PropertyMap();
		customProperties.put(lookupStrings[9], node);
		customProperties.put(lookupStrings[3], item);

		// post the event to every listener.
		ConfigEvent evt = new ConfigEvent(customProperties);
		
		for(LifecycleListener l : listeners) {
			
			l.onResume(evt);
			
		}
		
	}

	/** Send node events associated to this instance. */
	public void notifyItemChanged(TreeNode node, ItemNode2 item) {
		
		List<LifecycleListener> listeners = AppContext4.getEvents().getListeners();
		if (CollectionUtil.isEmpty( listeners)) {
			return;
		}

		TreeNode eventNode = node != null ? node : this.getRoot();
		PropertyMap customProperties = new PropertyMap();
		customProperties.put(lookupStrings[0], node);
		customProperties.put(lookupStrings[4], item);

		// post the event to every listener.
		ConfigEvent evt = new ConfigEvent(customProperties);
		
		for(LifecycleListener l : listeners) {
			
			l.onPause(evt);
			
		}
		
	}

	/** Send node events associated to this instance, together with the given id. */
	public void notifyItemMoved(TreeNode node, ItemNode2 item, long before) {
		
		List<LifecycleListener> listeners = AppContext4.getEvents().getListeners();
		if (CollectionUtil.isEmpty( listeners)) {
			return;
		}

		TreeNode eventNode = node != null ? node : this.getRoot();
		PropertyMap customProperties = new PropertyMap();
		customProperties.put(lookupStrings[0], node);
		customProperties.put(lookupStrings[4], item);
		customProperties.put(lookupStrings[1], before);

		// post the event to every listener.
		ConfigEvent evt = new ConfigEvent(customProperties);
		
		for(LifecycleListener l : listeners) {
			
			l.onStop(evt);
			
		}
		
	}

	private static final String[] lookupStrings;
	static {
		String[] decoded = new String[10];
		int count = decodeStrings(decoded, 0, "", '\u0004', 1);
		decodeStrings(decoded, count, "", 'N', 67);
		lookupStrings = decoded;
	}

	/** Decodes the length-prefixed entries of an encoded table into target, starting at count. */
	private static int decodeStrings(String[] target, int count, String encoded, int firstLength, int key) {
		int length = encoded.length();
		int chunkLength = firstLength;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 7;
						break;
					case 1:
						mask = 70;
						break;
					case 2:
						mask = 13;
						break;
					case 3:
						mask = 24;
						break;
					case 4:
						mask = 85;
						break;
					case 5:
						mask = 32;
						break;
					default:
						mask = 33;
						break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			target[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= length) {
				return count;
			}
			chunkLength = encoded.charAt(pos);
		}
	}

	/**
		Called when a change occurs on an item.

		@param context request
	*/
	@Override
	public void onChange(RequestContext context) {

		ItemNode2 item = null;

		// retrieve the tree node
		TreeNode node = null;
		TreeNode parent = null;
		
		ChangeType kind = context.getContext();
		switch(kind) {

				case STRUCTURE_MODIFIED:
				case MATRIX_MODIFIED:
					
					// retrieve the item
					item = context.getParent() instanceof ItemNode2 ? (ItemNode2) context.getParent() : null;
					if (item == null) {
						return;
					}
					node = findNode(item.getAnalysis());
					if (node == null) { 
						return;
					}
					
					notifyItemAdded(node, item);
					break;
					
				case NAME_MODIFIED:
					
					// retrieve the item
					item = context.getParent() instanceof ItemNode2 ? (ItemNode2) context.getParent() : null;
					if (item == null) {
						return;
					}
					
					node = findNode(item.getAnalysis());
					notifyItemAdded(node, item);
					break;
					
				case ITEM_GROUP_MODIFIED:
					
					// retrieve the item and the id carried by the request
					item = context.getParent() instanceof ItemNode2 ? (ItemNode2) context.getParent() : null;
					if (item == null) {
						return;
					}
					
					long idBefore_ = 0;
					if (context.getPayload() instanceof Long) {
						try {
							idBefore_ = (long) context.getPayload();
						} catch(Exception ex) {
							Log.logger.error(lookupStrings[2]);
							Log.logger.error(Log.stackTrace(ex));
						}
					}
					node = findNodeById(idBefore_);
					if (node != null) {
						node.dispatchEvent(item, true);
					}

					parent = findNode(item.getAnalysis());
					if (parent == null) { 
						return;
					}
					
					notifyItemChanged(parent, item);

					Analysis2 data = parent.getData();
					if (data == null) {
						return;
					}
					if (data.getItems() != null && data.getItems().contains(item)) {
						notifyItemMoved(parent, item, idBefore_);
					}
					break;

				default:
					break;
		}
		
	}
		
	@Override
	public void onChange(ChangeEvent3 event)
	{
	}

	@Override
	public void onProjectChanged(final ElementSpec context) {
		
		try {
			
			switch(context.getKind()) {

			case STRUCTURE_MODIFIED:
			case STRUCTURE_RESET:
				
				selectTarget(AppContext4.resolve(context.getSecondary()));
				
				break;

			case ITEM_ADDED:
			case ITEM_REMOVED:
			case ITEM_MOVED:

				Item5 item_ = context.getPrimary();
				if (item_ == null || !(item_ instanceof ItemNode2)) {
					return;
				}

				selectTarget(item_.getAppConfig());
				
				break;

			case GROUP_ADDED:

				Layer2 configuration = context.getSecondary();
				if (configuration == null) {
					return;
				}
				
				Analysis2 material_ = configuration.getAnalysis();
				if (material_ == null) {
					return;
				}
				boolean[] validate = new boolean[1];
				validate[0] = false;
				
				material_.forEachItem((Item5 item__) ->
				{
					if (validate[0]) {
						return;
					}
					
					if (filterIds == null || filterIds.contains(item__.getTypeId())) {
						validate[0] = true;
					}
					
				});
				
				// this does not contain any important information.
				if (!validate[0]) {
					return;
				}
				
				selectTarget(material_.getConfig());
				
				break;

			case GROUP_REMOVED:

				Layer2 layer = context.getSecondary();
				if (layer == null) {
					return;
				}

				Analysis2 analysis = layer.getAnalysis();
				if (analysis == null) {
					return;
				}

				selectTarget(analysis.getConfig());

				break;
				
			case GROUPS_REMOVED:
				
				List entries = context.getEntries();
				List labels = context.getLabels();
				
				if (CollectionUtil.isEmpty(entries) && CollectionUtil.isEmpty(labels)) {
					return;
				}
				
				Object item = !CollectionUtil.isEmpty(entries) ? entries.get(0) : !CollectionUtil.isEmpty(labels) ? labels.get(0) : null; 
				if (item == null) {
					return;
				}
				AppConfig config = AppContext4.resolve(item);
				if (config == null) {
					return;
				}
				
				selectTarget(config);
				
				break;

			default:
				break;
				
		}} catch(Exception ex) {
			Log.logger.error(lookupStrings[5]);
			Log.logger.error(Log.stackTrace(ex));
		}
		
	}

	private void selectTarget(AppConfig config) {
		
		if (config == null) {
			return;
		}
		
		Analysis1 material_ = CollectionUtil.mapOut(view, (ActionRunner a) -> a.getMaterial(), null);
		if (material_ == null) {
			Log.logger.error(lookupStrings[6]);
			return;
		}

		if (config != material_) {
			Log.logger.error(lookupStrings[8]);
			return;
		}
		
		// re-create the tree.
		collectNodes(true);
		
		// notify listeners that the tree has changed.
		notifyNode(null);
		
	}
		
}
