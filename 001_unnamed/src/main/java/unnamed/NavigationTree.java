/*
 * Tree table over a FilteredTreeTableModel that links an ItemTree presenter with the shared
 * SelectionManager. It registers with the presenter on construction. onResult rebuilds the tree
 * from presenter.buildTree and reselects. Search results with SELECTION_CHANGED are mapped to tree
 * items through presenter.findItem and selected. The loading flag wraps every SelectionManager
 * call made from valueChanged, and while it is raised selectNode does nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jdesktop.swingx.treetable.TreeTableNode;

public class NavigationTree extends DndTreeTable implements ResultCallback, Refreshable, ActionListener, SearchResultListener{
	private static final String[] messages;
	private ItemTree presenter = null;
	private boolean loading = false;

	static{
		// The two unpack calls fill the five slots in turn: the first returns how many it wrote,
		// and the second starts at that index.
		final String[] decoded = new String[5];
		int count = 0;
		// two packed strings; every piece after the first one of each is preceded by its length
		count = unpack("", 43, 22, decoded, count);
		unpack("", 28, 69, decoded, count);
		messages = decoded;
		heading = messages[4];
	}

	/**
	 * Splits packed into chunks, decoding each into target from index count onward, and returns
	 * the next free index. The first chunk's length is passed in, and each later chunk is preceded
	 * by one char holding its length. For example, "abc" + (char)2 + "de" with length 3 gives
	 * "abc", then reads 2 and gives "de", ending at position 6.
	 */
	private static int unpack(final String packed, int chunkLength, final int seed, final String[] target, int count){
		int pos = 0;
		while(true){
			target[count++] = decode(packed.substring(pos, pos + chunkLength), seed);
			pos += chunkLength;
			if(pos >= packed.length())
				return count;
			chunkLength = packed.charAt(pos++);
		}
	}

	// each character is XOR-ed with the seed and a key cycling over seven values
	private static String decode(final String chunk, final int seed){
		final char[] chars = chunk.toCharArray();
		int i = 0;
		do{
			final int key;
			switch(i % 7){
			case 0: key = 109; break;
			case 1: key = 22; break;
			case 2: key = 23; break;
			case 3: key = 13; break;
			case 4: key = 83; break;
			case 5: key = 124; break;
			default: key = 97; break;
			}
			// Character i is XOR-ed with seed ^ key, where key is chosen by i % 7, so index 8 uses
			// the same key as index 1.
			chars[i] = (char)(chars[i] ^ (seed ^ key));
			i++;
		}while(i < chars.length);
		return new String(chars).intern();
	}

	@Override
	public void setUpdating(final boolean flag){ loading = flag; }
	
	@Override
	public boolean isUpdating(){ return loading; }

	public NavigationTree(final ItemTree itemTree, final FilteredTreeTableModel filteredModel, final ConfigMap configMap, final boolean b, final int i, final ConfigMap configMap2, final ConfigMap configMap3, final List<ConfigMap> listNodeSettings, final ConfigMap defaultNodeSettings){		
		super(filteredModel, configMap, b, i, configMap2, configMap3, listNodeSettings, defaultNodeSettings);

		presenter = itemTree;		
	
		presenter.addListener(this);	
	}

	protected void selectNode(final TreeItem nodeItem){
		
		// While loading is set, a call arriving here during valueChanged's SelectionManager calls
		// does not rebuild the tree.
		if(isUpdating())
			return;		
		
		// The model is reloaded before selecting, because findNode searches the freshly loaded
		// model.
		loadData(presenter.buildTree(), true, true, null);
		
		selectPath(nodeItem);
	}

	protected void selectPath(final TreeItem item){
		
	    final FilteredTreeTableModel pm = getDndModel();
	    
	    final TreeSelectionModel treeSelectionModel = getTreeSelectionModel();

		// Existing paths are removed first, so afterwards at most one path is selected, and none
		// if findNode finds nothing.
		treeSelectionModel.removeSelectionPaths(treeSelectionModel.getSelectionPaths());
		
	    final TreeNode5 pk = pm.findNode(item, null);
	    
	    if(pk != null){			
			final TreeTableNode[] array = pm.getPathToRoot(pk);
			
			treeSelectionModel.addSelectionPath(new TreePath(array));
	    }	    
	}
	
	@Override
	public void valueChanged(TreeSelectionEvent treeSelectionEvent){ 	
		
		String sharedKey = ThemeConfig.getSharedKey();	

		pressedPath = treeSelectionEvent.getNewLeadSelectionPath();
		
		if(pressedPath == null){
			
			selectedNode = null;
			
			return;			
		}else{
			selectedNode = (TreeNode5)pressedPath.getLastPathComponent();
		}		
		final TreeItem node = selectedNode.getData().getTreeItem();
		
		if(node == null){
			
			return;
		}		
		TreeItem node2 = node;
		
		if(node2 instanceof ItemNode3){
			
			node2 = (TreeItem)node;
			
			final ItemNode3 itemNode = (ItemNode3)node2;
			final ThemeConfig settings = itemNode.getItem();
			
			setUpdating(true);
			
			if(settings.getTarget() != null){			
				SelectionManager.getInstance().selectItem(settings.getTarget());
			}				
			setUpdating(false);		
			
			// With a shared key set, the target selection just made is kept; otherwise control
			// falls through and the shared selection is cleared, as for any other item.
			if(sharedKey != null)
				return;
		}
		setUpdating(true);
		
		SelectionManager.getInstance().clearSelection(); 
		
		setUpdating(false);		
	}	
	
	@Override
	public void actionPerformed(final ActionEvent e){
		
		Log.Logs.debug(messages[1]);
	}
	
	@Override
	protected void prepareChange(){
		
		if(SelectionManager.getInstance() != null){
			
			SelectionManager.getInstance().clearSelection();
		}		
	}	
	
	@Override
	protected Runnable createRefreshTask(){
		
		return () -> {
			Log.Logs.debug(messages[0]);
		};	
	}	
	
	@Override
	public void onResult(final ItemBatch load){
		
		selectNode((TreeItem)null);		
	}
	
	@Override
	public void onSearchResult(final SearchResults searchResult){
		
		ThemeConfig.getSharedKey();	
		
		final ResultStatus status = searchResult.getStatus();
		
		// Only SELECTION_CHANGED is handled; file entries are looked up before entities, and any
		// without a tree item are skipped before the combined list goes to selectItems.
		if(status == ResultStatus.SELECTION_CHANGED){
			
			final Collection<Entity> uniqueResults = searchResult.getUniqueResults();
			
			final Collection<FileNode> uniqueEntries = searchResult.getUniqueEntries();
			
			final List<TreeItem> selectedNodes = new ArrayList<>();
			
			TreeItem appNode;
			
			if(CollectionUtil.isEmpty(uniqueEntries) == false){				
				for(final FileNode selectedItem: uniqueEntries){
					
					appNode = presenter.findItem(selectedItem);
					if(appNode != null){						
						selectedNodes.add(appNode);
					}					
				}				
			}
			
			if(CollectionUtil.isEmpty(uniqueResults) == false){				
				for(final Entity selected: uniqueResults){
					
					appNode = presenter.findItem(selected);
					if(appNode != null){						
						selectedNodes.add(appNode);
					}					
				}				
			}	
			
			selectItems(selectedNodes, null);
		}
	}
	
	/**
	 * Title and summary format table entries 3 and 2 with no arguments.
	 */
	public String getTitle(){return LocalizedString.format(messages[3], new Object[0]);}

	public String getSummary(){ return LocalizedString.format(messages[2], new Object[0]);}		
	
	private static final String heading;
}
