package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import e.Bindable;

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

	/** A node of the synchronised tree: an element of the view (moved in from the second part's copy of the class). */
	public static class TreeNode implements PropertyLookup, Evaluator, ClickHandler, ExpandableNode
	{
		private long nodeId = -1;
		private Analysis2 data = null;
		private final static String EMPTY = "";
		private static final String[] STRINGS;

		static
		{
			String[] decoded = new String[27];
			int count = 0;
			String source = "";
			int sourceLength = ""
					.length();
			char partLength = '\b';
			int offset = -1;
			outer: while (true)
			{
				int key = 93;
				offset++;
				String part = source.substring(offset, offset + partLength);
				int stage = -1;
				while (true)
				{
					int currentStage = stage;
					int unusedStage = stage;
					char[] chars = part.toCharArray();
					int charCount = chars.length;
					int index = 0;
					int limit = charCount;
					char[] buffer = chars;
					int keyValue = key;
					int pending;
					if (charCount <= 1)
					{
						pending = 0;
					}
					else
					{
						pending = 1;
					}
					while (true)
					{
						if (pending != 0)
						{
							int limitCopy = limit;
							char[] bufferCopy = buffer;
							int keyCopy = keyValue;
							limit = limitCopy;
							if (limitCopy <= index)
							{
								String value = new String(buffer).intern();
								int limitAtEnd = limit;
								switch (currentStage)
								{
									case 0:
										decoded[count++] = value;
										if ((offset += partLength) < sourceLength)
										{
											partLength = source.charAt(offset);
											break;
										}
										STRINGS = decoded;
										break outer;
									default:
										decoded[count++] = value;
										if ((offset += partLength) < sourceLength)
										{
											partLength = source.charAt(offset);
											continue outer;
										}
										source = "";
										sourceLength = "".length();
										partLength = '\r';
										offset = -1;
										break;
								}
								key = 46;
								offset++;
								part = source.substring(offset, offset + partLength);
								stage = 0;
								break;
							}
							pending = 0;
							continue;
						}
						int mixKey = keyValue;
						char[] target = buffer;
						int position = index;
						while (true)
						{
							char[] targetCopy = target;
							int positionCopy = position;
							int mixKeyCopy = mixKey;
							char encodedChar = target[position];
							int salt;
							switch (index % 7)
							{
								case 0:
									salt = 121;
									break;
								case 1:
									salt = 126;
									break;
								case 2:
									salt = 92;
									break;
								case 3:
									salt = 2;
									break;
								case 4:
									salt = 106;
									break;
								case 5:
									salt = 92;
									break;
								default:
									salt = 87;
									break;
							}
							targetCopy[positionCopy] = (char) (encodedChar ^ (mixKeyCopy ^ salt));
							index++;
							if (keyValue != 0)
							{
								pending = 1;
								break;
							}
							mixKey = keyValue;
							target = buffer;
							position = keyValue;
						}
					}
				}
			}
		}

		public void invalidate()
		{
			data = null;
		}
		private ModelTreeSync document;
		public ModelTreeSync getDocument()
		{
			return document;
		}
	

		public List<Item5> getDataItems()
		{
			if (data == null)
				return null;
			return data.getItems(ModelTreeSync.filterIds);
		}
		@Bindable
		public String getDisplayName()
		{
			return getKind();
		}
		@Bindable
		public String getText()
		{
			Analysis2 data = getData();
			if (data == null)
				return "";
			return data.getText();
		}
		public String getLabel()
		{
			Analysis2 data = getData();
			if (data == null)
				return "";
			return data.getLabel();
		}
		public Object getProperty(String name)
		{
			Analysis2 data = getData();
			if (data == null)
				return null;
			return Attributes2.lookup(name, data);
		}
		public Object getPropertyString(String name)
		{
			Object o = getProperty(name);
			if (o == null)
				return new String("");
			return o.toString();
		}
		public String getName()
		{
			return getNodeName();
		}
		public String getKind()
		{
			return STRINGS[21];
		}
		public String getLocalName()
		{
			Analysis2 data = getData();
			String name = EMPTY;
			if (data != null)
				name = data.getName();
			return name;
		}
		public String getFullName()
		{
			Analysis2 data = getData();
			String name = EMPTY;
			if (data != null)
				name = data.getName();
			if (parent == null)
				return name;
			else
				name = parent.getFullName()+EMPTY+name;
			return name;
		}
		public String getPathTo(TreeNode to)
		{
			Analysis2 data = getData();
			String name = EMPTY;
			if (data != null)
				name = data.getName();
			if (this == to)
				return name;
			else
			{
				if (parent == null)
					return name;
				return parent.getPathTo(to)+EMPTY+name;
			}
		}
	
		public List<String> getPathNames(TreeNode to)
		{
			Analysis2 data = getData();
			String name = EMPTY;
			if (data != null)
				name = data.getName();
			List<String> or;
		
			if (this == to || parent == null)
			{
				or = new ArrayList<String>();
				or.add(name);
			}
			else 
			{
				List<String> pre = parent.getPathNames(to);
				List<String> lst = new ArrayList<String>();
				lst.addAll(pre);
				lst.add(name);
				or = lst;
			}
			return or;
		}
		public String getPrefix()
		{
			Analysis2 data = getData();
			String name = EMPTY;
			if (data != null)
				name = data.getName();
			if (parent == document.getRoot() || parent == null)
				return name;
			return parent.getPrefix()+EMPTY+name;
		}
		public String getIndexPath()
		{
			String name = EMPTY+(int)nodeId;
			if (parent ==  null)
				return name;
			return parent.getIndexPath()+EMPTY+name;
		}
		// Evaluator interface ---------------------------
		@Override
		public Object lookup(String id, String... arguments)
		{
			// keys are matched by hash first, then by value
			switch (id.hashCode())
			{
				case -2096130943:
					if (id.equals(STRINGS[24]))
						return "";
					break;
				case -2079298467:
					if (id.equals(STRINGS[25]))
						return "";
					break;
				case -1521972450:
					if (id.equals(STRINGS[5]))
						return getAttributeText(arguments.length>0?arguments[0]:STRINGS[10]);
					break;
				case -1480039529:
					if (id.equals(STRINGS[18]) && arguments.length > 0)
						return getPropertyPath(arguments);
					break;
				case -1299867273:
					if (id.equals(STRINGS[8]))
						return "";
					break;
				case -602415628:
					if (id.equals(STRINGS[13]))
						return getDescription();
					break;
				case -266666762:
					if (id.equals(STRINGS[4]))
						return getName();
					break;
				case 3355:
					if (id.equals(STRINGS[6]))
						return getId();
					break;
				case 3373707:
					if (id.equals(STRINGS[26]))
						return getNodeName();
					break;
				case 3480550:
					if (id.equals(STRINGS[2]) && arguments.length > 0)
						return getPropertyPath(arguments);
					break;
				case 3575610:
					if (id.equals(STRINGS[17]))
						return getKind();
					break;
				case 224519530:
					if (id.equals(STRINGS[20]))
						return getDisplayName();
					break;
				case 253493437:
					if (id.equals(STRINGS[23]))
						return getLabel();
					break;
				case 287884146:
					if (id.equals(STRINGS[22]))
						return data.getValue();
					break;
				case 586046253:
					if (id.equals(STRINGS[1]))
						return getText();
					break;
				case 697796753:
					if (id.equals(STRINGS[16]))
						return "";
					break;
				case 812306622:
					if (id.equals(STRINGS[11]))
						return getAttributeValue(arguments.length>0?arguments[0]:STRINGS[7]);
					break;
				case 2010697224:
					if (id.equals(STRINGS[15]))
						return "";
					break;
				default:
					break;
			}
			if (DebugMode.isEnabled())
			{
				Log.logger.warn(STRINGS[12]+id+STRINGS[9]);
				return STRINGS[14]+id+STRINGS[0];
			}
			return "";
		}
		public String getAttributeText(String name)
		{
			Analysis2 data = getData();
			if (data == null)
				return "";
			return data.getAttributeText(name);
		}
		public String getAttributeValue(String name)
		{
			Analysis2 data = getData();
			if (data == null)
				return "";
			return data.getAttributeValue(name);
		}
		public String getDescription()
		{
			Analysis2 data = getData();
			if (data != null)
				return data.getDescription();
			return "";
		}
		public String getNodeName()
		{
			Analysis2 data = getData();
			if (data != null)
				return data.getName();
			return "";
		}
		public Object getExtra(String name)
		{
			Analysis2 data = getData();
			if (data == null)
				return null;
			return data.getExtras().get(name);
		}
		public String getExtraText(String name)
		{
			Analysis2 data = getData();
			if (data == null)
				return "";
			return data.getExtras().getString(name);
		}
	
		private final List<TreeNode> children = new CopyOnWriteArrayList<TreeNode>();
		private TreeNode parent = null;
		public boolean isLeaf() 
		{
			return children != null && children.size()>0 ? false : true;
		}
		public long getId()
		{
			return nodeId;
		}
		public TreeNode getParent() { return parent; }
	
		public ActionRunner getContext()
		{
			return document.getView();
		}
	
		public List<TreeNode> getChildren()
		{
			return children;
		}
	
		public void setParent(TreeNode parent)
		{
			this.parent = parent;
		}

		public Analysis2 getData()
		{
			if (data == null)
			{
				AppConfig cfg = AppContext4.getConfig(this);
				data = cfg!=null?cfg.getStore().find(nodeId):null;
			}
			return data;
		}
		public TreeNode(ModelTreeSync doc, Analysis2 data)
		{
			this.document = doc;
			this.data = data;
			nodeId = data != null ? data.getId() : -1;
		}
		public void removeChild(TreeNode child)
		{
			if (child == null)
				return;
			if (children == null)
				return;
			children.remove(child);
		}
		public void removeAndDestroy(TreeNode child)
		{
			removeChild(child);
			child.dispose(true,true);
		}
	
		@Deprecated public void dispose(boolean saveInvisible, boolean saveUnknown)
		{
			if (CollectionUtil.isEmpty(children))
				return;
			List<TreeNode> ltd = new ArrayList<TreeNode>();
			for (TreeNode child: children)
			{
				Analysis2 cData = child.getData();
				if (saveInvisible)
				{
					if (saveUnknown)
					{
						ltd.add(child);
					}
					else
					{
						if (cData != null)
						{
							if (cData.isPersistent() || cData.isTrailing())
							{
								// keep it
							}
							else
							{
								ltd.add(child);
							}
						}
						else
						{
							ltd.add(child);
						}
					}
					child.dispose(saveInvisible, saveUnknown);
				}
				else
				{
					boolean allow = cData.hasFlag(3);
					if (allow)
					{
						ltd.add(child);
						// also clear children
						child.dispose(saveInvisible, saveUnknown); 
					}
				}
			}
			for (TreeNode ltdr: ltd)
				children.remove(ltdr);
		}
		public void addChild(TreeNode child)
		{
			children.add(child);
			child.setParent(this);
		}

		public void dispatchEvent(ItemNode2 e, boolean autoCreateNew)
		{
			if (this == document.getRoot() && children != null)
			{
				TreeNode for_item = document.findNodeById(e.getNodeId());
				if (for_item != null && for_item != this)
					for_item.dispatchEvent(e,autoCreateNew);
			}
			else
			{
				if (autoCreateNew)
					document.notifyItemRemoved(this, e);
			}
		}
	
		public void insertChild(int i, TreeNode child)
		{
			children.add(i, child);
			child.setParent(this);
		}
		public TreeNode findById(long id)
		{
			if (CollectionUtil.isEmpty(children))
				return null;
			for (TreeNode child: children)
			{
				if (child.getId() == id)
					return child;
				TreeNode fin = child.findById(id);
				if (fin != null)
					return fin;
			}
			return null;
		}
		public TreeNode findByData(Analysis2 dataItem)
		{
			if (dataItem == null)
				return null;
			if (CollectionUtil.isEmpty(children))
				return null;
			for (TreeNode child: children)
			{
				if (child.getData() == dataItem)
					return child;
				TreeNode fin = child.findByData(dataItem);
				if (fin != null)
					return fin;
			}
			return null;
		}
		@Override
		public ArrayList<MenuItem> collectItems(InputContext context)
		{
			return new ArrayList<MenuItem>();
		}
		@Override
		public TreeNode3 createMenu(boolean root)
		{
			TreeNode3 mi = new TreeNode3();
			NodeTransferable mitd = new NodeTransferable(this);
			mi.setElement(mitd);
			Analysis2 data = getData();
		
			List<Item5> theData = data!=null ? data.getItems(ModelTreeSync.filterIds) : null;
			if (theData != null && nodeId != -1)
			{
				for (Item5 dataItem: theData)
				{
					try
					{
						TreeNode3 pa = dataItem.createMenu(false);
						mi.addChild(pa);
					}
					catch (Exception e)
					{
						Log.logger.error(STRINGS[19]);
						Log.logger.error(Log.format(e));
					}
				}
			}
			if (children != null)
			{
				// children flagged as trailing are placed after the others
				List<TreeNode> removeChildren = new ArrayList<TreeNode>();
				List<TreeNode> removeChildren2 = new ArrayList<TreeNode>();
				for (TreeNode child: children)
				{
					Analysis2 dc = child.getData();
					if (dc == null || !dc.isTrailing())
						removeChildren.add(child);
					else
						removeChildren2.add(child);
				}
			
				List<TreeNode> removeC = new ArrayList<TreeNode>();
				removeC.addAll(removeChildren);
				removeC.addAll(removeChildren2);
			
			
				for (TreeNode rem : removeC)
				{
					try
					{
						TreeNode3 so = rem.createMenu(false);
						mi.addChild(so);
					}
					catch (Exception e)
					{
						Log.logger.error(STRINGS[3]);
						Log.logger.error(Log.format(e));
					}
				}
			}
			if (root)
			{
				mi.getNodeCount();
			}
			return mi;
		}
		@Override
		public boolean canAccept(ExpandableNode object)
		{
			if (object instanceof Layer2 || object instanceof ItemNode2)
				return true;
			return false;
		}
		@Override
		public boolean canDropOn(ExpandableNode object)
		{
			if (object instanceof Layer2 || object instanceof ItemNode2)
				return true;
			return false;
		}
	}
}
