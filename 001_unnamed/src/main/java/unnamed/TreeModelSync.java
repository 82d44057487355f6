package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Keeps a tree of TreeNode11 wrappers in step with the view's FileNode index and relays tree
 * changes to the application's CacheListener list. collectNodes rebuilds the tree under the shared
 * rootNode. It keeps only index entries with a direct child that reports an excluded type id, then
 * hangs each kept wrapper under its parent's wrapper or under the root. Model callbacks, and
 * onEvent cases whose projector is the view's own geometry, rebuild the tree and then call
 * notifyChanged. onChange turns settings changes into per-item notifications, finding nodes
 * through findNodeById.
 */
public class TreeModelSync implements ModelListener, ChangeEventHandler, NodeListener2 {
	/**
	 * Type ids that mark a FileNode as relevant. The static block puts one id in it; collectNodes
	 * passes it to collectExcluded and the GROUP_ADDED case matches item type ids against it.
	 */
	public static final List<Integer> excludedIds;
	private PropertyBag nodeRegistry = new PropertyBag();
	private TreeNode11 rootNode;
	protected AppContext3 model;
	public CellRef view = null;
	/**
	 * Filled once by the static block with ten slots. Entries serve as log messages and as
	 * parameter keys in CacheEvent maps.
	 */
	private static final String[] strings;

	static {
		// Runs before decoding, so checks start enabled and isEnabled reports false.
		setChecksEnabled(true);
		String[] decoded = new String[10];
		int count = 0;
		// each block packs XOR-encoded strings; after every chunk one char gives the next chunk's length
		String[] blocks = { "", "" };
		char[] firstChunkLengths = { 'N', '/' };
		int[] blockKeys = { 115, 85 };
		int[] mask = { 95, 61, 54, 76, 81, 40, 119 };
		for (int block = 0; block < blocks.length; block++) {
			String source = blocks[block];
			int length = source.length();
			char chunkLength = firstChunkLengths[block];
			// Starts at -1 so the increment at the top of the loop lands on index 0 for the first
			// chunk; later increments step past the length character.
			int pos = -1;
			while (true) {
				pos++;
				char[] chars = source.substring(pos, pos + chunkLength).toCharArray();
				for (int j = 0; j < chars.length; j++) {
					// Each character's key is the block key XOR a mask entry; j restarts at zero
					// for every chunk, so the mask cycles every seven characters within a chunk.
					chars[j] = (char) (chars[j] ^ (blockKeys[block] ^ mask[j % 7]));
				}
				decoded[count++] = new String(chars).intern();
				// Leaves pos on the character that holds the next chunk's length; the block ends
				// when no character is left.
				pos += chunkLength;
				if (pos >= length) {
					break;
				}
				chunkLength = source.charAt(pos);
			}
		}
		strings = decoded;
		excludedIds = new ArrayList<>();
		excludedIds.add(Integer.valueOf(3425));
	}

	public PropertyBag getNodeRegistry() {
		return nodeRegistry;
	}

	public TreeNode11 getRootNode() {
		return rootNode;
	}

	public AppContext3 getModel() {
		return model;
	}
	
	/**
	 * The root wraps a null FileNode and exists before any collectNodes call, so lookups and
	 * notifications always have a root to fall back on.
	 */
	public TreeModelSync(AppContext3 model, CellRef view) {
		super();
		this.model = model;
		this.rootNode = new TreeNode11(this, null);
		this.view = view;
	}
	
	public CellRef getView() {
		return view;
	}

	public TreeNode2 findSelection() {
		TreeNode2 result = rootNode.createMenu(true);
		return result;
	}
		
	/**
	 * Returns null and leaves the tree as it is when the view or its file index is missing.
	 * Otherwise it returns the new wrappers in index order, already attached to the tree.
	 */
	public List<TreeNode11> collectNodes(boolean syncView) {
		FileIndex index = CollectionUtil.safeGet(this.view, x -> x.getFileIndex(), (FileIndex) null);
		if (index == null) {
			return null;
		}
		if (this.rootNode == null) {
			this.rootNode = new TreeNode11(this, null);
		} else {
			// Reuses the existing root. It is invalidated and its children pruned so that wrappers
			// from an earlier build do not stay attached.
			this.rootNode.invalidate();
			this.rootNode.pruneChildren(true, true);
		}
		ConfigMap excluded = new ConfigMap();
		List<FileNode> chld = new ArrayList<>();
		Map<Integer, TreeNode11> nestedMap = new HashMap<>();
		// First pass: excluded works as a set of the index entries whose collectExcluded result
		// for excludedIds is non-empty.
		this.view.getFileIndex().forEach(x -> {
			List<Integer> lst = x.collectExcluded(excludedIds);
			if (!CollectionUtil.isEmpty(lst)) {
				chld.add(x);
				excluded.put(x, true);
			}
		});
		List<TreeNode11> result = new ArrayList<>();
		// Second pass keeps an entry only if one of its direct children was marked; found stops
		// checking further children. If folder A holds B and B holds an excluded item, B is
		// marked, so A is kept; B is kept only if one of its own children is marked.
		index.forEach(x -> {
			BoolFlag found = new BoolFlag(false);
			x.forEachChild((Consumer<FileNode>) y -> {
				if (found.get()) {
					return;
				}
				Object rec = excluded.get(y);
				if (rec != null) {
					found.set(true);
				}
			});
			if (found.get()) {
				TreeNode11 tn = new TreeNode11(this, x);
				result.add(tn);
				nestedMap.put((int)tn.getId(), tn);
			}
		});
		for (TreeNode11 it : result) {
			FileNode node = it.getNode();
			// With syncView, excluded nodes skip parent linking here and are attached to the root
			// by the loop below.
			if (node == null || syncView && node.isExcluded()) {
				continue;
			}
			FileNode parentNode = node.getParentNode();
			TreeNode11 parent = null;
			if (parentNode != null) {
				parent = nestedMap.get((int) parentNode.getId());
			} else {
				parent = this.getRootNode();
			}
			// A parent that was not kept has no entry in nestedMap, so its child is attached to
			// the root instead.
			if (parent == null) {
				parent = this.getRootNode();
			}
			// Appends at the end, so siblings keep the order of result.
			int idx = parent.getChildren() != null ? parent.getChildren().size() : 0;
			parent.addChildAt(idx, it);
		}
		if (syncView) {
			for (TreeNode11 it : result) {
				FileNode node = it.getNode();
				if (node == null && syncView) {
					continue;
				}
				if (node.isExcluded()) {
					this.rootNode.addChild(it);
				}
			}
		}
		// Invalidated again once every wrapper has been attached.
		this.rootNode.invalidate();
		return result;
	}
	
	/**
	 * Returns the index of the first element whose absolute id exceeds the target's, or -1.
	 * Example: target id -5 with ids 2, 4, 7 gives index 2.
	 */
	private static int indexOfClosest(TreeNode11 target, List<TreeNode11> list) {
		if (CollectionUtil.isEmpty(list)) {
			return -1;
		}
		int result = -1;
		for (int i = 0, sz = list.size(); i < sz; ++i) {
			TreeNode11 it = list.get(i);
			long ai = Math.abs(target.getId());
			long bi = Math.abs(it.getId());
			if (ai < bi) {
				result = i;
				break;
			}
		}
		return result;
	}
	
	public TreeNode11 findNode(FileNode node) {
		TreeNode11 result = this.rootNode.findByNode(node);
		return result;
	}
	
	/**
	 * Falls back to the root when the search finds no match, so callers get the root rather than
	 * null while rootNode is set.
	 */
	public TreeNode11 findNodeById(long id) {
		Log.logs.debug(strings[8]);
		TreeNode11 result = this.rootNode.findById(id);
		if (result == null) {
			result = this.rootNode;
		}
		return result; 
	}

	/**
	 * Does nothing when no listeners are registered. The event stores p as passed under its key
	 * and goes to each listener's onUpdate.
	 */
	public void notifyChanged(TreeNode11 p) {
		List<CacheListener> listeners = App.getInstance().getListeners();
		if (CollectionUtil.isEmpty(listeners)) {
			return;
		}
		TreeNode11 p2 = p != null ? p : this.getRootNode();
		ConfigMap params = new ConfigMap();
		params.put(strings[6], p);
		CacheEvent cacheEvent = new CacheEvent(params);
		for (CacheListener listener : listeners) {
			listener.onUpdate(cacheEvent);
		}
	}

	/**
	 * Same pattern as notifyChanged, adding the settings under a second key and calling onLoad.
	 */
	public void notifyItemModified(TreeNode11 p, AppSettings s) {
		List<CacheListener> listeners = App.getInstance().getListeners();
		if (CollectionUtil.isEmpty(listeners)) {
			return;
		}
		TreeNode11 p2 = p != null ? p : this.getRootNode();
		ConfigMap params = new ConfigMap();
		params.put(strings[6], p);
		params.put(strings[3], s);
		CacheEvent cacheEvent = new CacheEvent(params);
		for (CacheListener listener : listeners) {
			listener.onLoad(cacheEvent);
		}
	}

	/**
	 * Same pattern, dispatched to onDestroy.
	 */
	public void notifyItemDeleted(TreeNode11 p, AppSettings s) {
		List<CacheListener> listeners = App.getInstance().getListeners();
		if (CollectionUtil.isEmpty(listeners)) {
			return;
		}
		TreeNode11 p2 = p != null ? p : this.getRootNode();
		ConfigMap params = new ConfigMap();
		params.put(strings[6], p);
		params.put(strings[3], s);
		CacheEvent cacheEvent = new CacheEvent(params);
		for (CacheListener listener : listeners) {
			listener.onDestroy(cacheEvent);
		}
	}

	/**
	 * Same pattern, dispatched to onCreate.
	 */
	public void notifyItemInserted(TreeNode11 p, AppSettings s) {
		List<CacheListener> listeners = App.getInstance().getListeners();
		if (CollectionUtil.isEmpty(listeners)) {
			return;
		}
		TreeNode11 p2 = p != null ? p : this.getRootNode();
		ConfigMap params = new ConfigMap();
		params.put(strings[6], p);
		params.put(strings[3], s);
		CacheEvent cacheEvent = new CacheEvent(params);
		for (CacheListener listener : listeners) {
			listener.onCreate(cacheEvent);
		}
	}

	/**
	 * Uses its own keys and adds srcNodeId boxed as a Long before calling onUnload.
	 */
	public void notifyItemMoved(TreeNode11 p, AppSettings s, long srcNodeId) {
		List<CacheListener> listeners = App.getInstance().getListeners();
		if (CollectionUtil.isEmpty(listeners)) {
			return;
		}
		TreeNode11 p2 = p != null ? p : this.getRootNode();
		ConfigMap params = new ConfigMap();
		params.put(strings[1], p);
		params.put(strings[4], s);
		params.put(strings[5], Long.valueOf(srcNodeId));
		CacheEvent cacheEvent = new CacheEvent(params);
		for (CacheListener listener : listeners) {
			listener.onUnload(cacheEvent);
		}
	}

	@Override
	public void onChange(ChangeEvent2 event) {
		switch (event.getChangeType()) {
		case STRUCTURE_MODIFIED:
		case MATRIX_MODIFIED: {
			// Only events whose source is an AppSettings are handled; all others fall through to
			// break.
			boolean b = event.getSource() instanceof AppSettings;
			if (!b) {
				break;
			}
			AppSettings s = (AppSettings) event.getSource();
			TreeNode11 node = this.findNodeById(s.getNodeId());
			if (node == null) {
				break;
			}
			this.notifyItemModified(node, s);
			break;
		}
		case ITEM_GROUP_MODIFIED: {
			boolean b = event.getSource() instanceof AppSettings;
			if (!b) {
				break;
			}
			AppSettings s = (AppSettings) event.getSource();
			// Stays 0 when the event value is not a Long, and that id is then looked up like any
			// other.
			long nodeId2 = 0L;
			if (event.getValue() instanceof Long) {
				try {
					nodeId2 = (Long) event.getValue();
				} catch (Exception exc) {
					Log.logs.error(strings[2]);
					Log.logs.error(Log.describe(exc));
				}
			}
			TreeNode11 nested2 = this.findNodeById(nodeId2);
			if (nested2 != null) {
				// The node found for nodeId2, which is passed on as srcNodeId, is told about the
				// settings before the insert notice goes out.
				nested2.notifyChange(s, true);
			}
			TreeNode11 node = findNodeById(s.getNodeId());
			if (node == null) {
				break;
			}
			this.notifyItemInserted(node, s);
			FileNode f = node.getNode();
			// The move notice follows only when the node's FileNode entity list already contains
			// the settings.
			if (f != null && f.getEntityList() != null && f.getEntityList().contains(s)) {
				this.notifyItemMoved(node, s, nodeId2);
			}
			break;
		}
		case NAME_MODIFIED: {
			boolean b = event.getSource() instanceof AppSettings;
			if (!b) {
				break;
			}
			AppSettings s = (AppSettings) event.getSource();
			TreeNode11 node = this.findNodeById(s.getNodeId());
			// No null check is needed here, since findNodeById returns the root when nothing
			// matches.
			this.notifyItemModified(node, s);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onNotice(ChangeNotice notice) {

	}
	
	/** A bundle was added to the model: the tree is built again and the listeners told. */
	@Override
	public void onAdded(Bundle bundle) {
		rebuildTree();
	}

	/** A bundle was taken out of the model: the tree is built again and the listeners told. */
	@Override
	public void onRemoved(Bundle bundle) {
		rebuildTree();
	}

	/** A bundle of the model changed: the tree is built again and the listeners told. */
	@Override
	public void onChanged(Bundle bundle) {
		rebuildTree();
	}

	/**
	 * Rebuilds with syncView on, then notifies with a null node.
	 */
	private void rebuildTree() {
		this.collectNodes(true);
		this.notifyChanged(null);
	}

	private void applyHandle(Projector3 handle) {
		if (handle == null) {
			return;
		}
		Geometry2 handle2 = CollectionUtil.safeGet(this.view, x -> x.getGeometry(), (Geometry2) null);
		if (handle2 == null) {
			Log.logs.error(strings[7]);
			return;
		}
		// Reference comparison: a rebuild happens only when the handle is the very object the view
		// returns as its geometry; anything else is logged and ignored.
		if (handle != handle2) {
			Log.logs.error(strings[0]);
			return;
		}
		this.collectNodes(true);
		this.notifyChanged(null);
		return;
	}

	@Override
	public void onEvent(EventContext2 event) {
		// Any exception from the cases below is logged and swallowed, so event delivery to other
		// handlers goes on.
		try {
			switch (event.getKind()) {
			case STRUCTURE_MODIFIED:
			case STRUCTURE_RESET:
				Projector3 handle = App.projectorOf(event.getNode());
				this.applyHandle(handle);
				return;
			case ITEM_ADDED:
			case ITEM_REMOVED:
			case ITEM_MOVED:
				Entity2 entity = event.getLayer();
				if (entity != null && entity instanceof AppSettings) {
					Projector3 handle2 = entity.getProjector();
					this.applyHandle(handle2);
					return;
				}
				return;
			case GROUP_ADDED: {
				AppState state = event.getNode();
				if (state == null) {
					return;
				}
				FileNode document = state.getFileNode();
				if (document == null) {
					return;
				}
				// A one-element array serves as a mutable flag inside the lambda.
				boolean[] b = new boolean[] {false};
				document.forEachItem(it -> {
					if (b[0]) {
						return;
					}
					// A group qualifies if any item's type id is in excludedIds; a null list
					// counts as a match.
					if (excludedIds == null || excludedIds.contains(it.getTypeId())) {
						b[0] = true;
					}
				});
				if (!b[0]) {
					return;
				}
				Projector3 projector = document.getDocument();
				this.applyHandle(projector);
				return;
			}
			case GROUP_REMOVED: {
				AppState state = event.getNode();
				if (state == null) {
					return;
				}
				FileNode document = state.getFileNode();
				if (document == null) {
					return;
				}
				Projector3 projector2 = document.getDocument();
				this.applyHandle(projector2);
				return;
			}
			// Leaves the switch to use the first item, or else the first layer, to find the
			// projector.
			case GROUPS_REMOVED:
				break;
			default:
				return;
			}
			List<?> items = event.getItems();
			List<?> layers = event.getLayers();
			boolean b1 = CollectionUtil.isEmpty(items);
			boolean b2 = CollectionUtil.isEmpty(layers);
			if (b1 && b2) {
				return;
			}
			Object object = null;
			if (!b1) {
				object = items.get(0);
			} else if (!b2) {
				object = layers.get(0);
			}
			if (object == null) {
				return;
			}
			Projector3 p = App.projectorOf(object);
			if (p == null) {
				return;
			}
			this.applyHandle(p);
			return;		
		} catch (Exception exc) {
			Log.logs.error(strings[9]);
			Log.logs.error(Log.describe(exc));
		}
	}
	
    private static boolean checksEnabled;

    public static void setChecksEnabled(boolean value) {
        checksEnabled = value;
    }
    
    public static boolean isChecksEnabled() {
        return checksEnabled;
    }

    /**
     * Reports the inverse of checksEnabled.
     */
    public static boolean isEnabled() {
			return !isChecksEnabled();
	}

}
