/*
 * Shows the project's group structure as a Swing tree table and keeps it in step with project and
 * model events by refreshing or repainting. Its own row selection is pushed to the registry. A
 * single busy flag, set through setSuppressEvents, makes every handler reached from
 * onProjectChanged return at once while the table is itself causing a change, such as a drop, a
 * selection push or a reload. canDrag checks locks and permissions, acceptDropOnPath resolves the
 * target group through the filter model, and performDrop issues the move. Deletion and item
 * creation go through the dispatcher and ActionRunner, and UI strings come from a label table
 * built in the static initializer.
 */
package unnamed;

import annotations.NonNull;

import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class ItemTreeTable extends DraggableTreeTable
	implements ProjectListener, DragAware, ActionListener, ModelEventListener, ChangeObserver
{
	/**
	 * While true, onProjectChanged's handlers ignore events, so changes this table starts are not
	 * echoed back as refreshes; the ChangeObserver callbacks further down do not check it.
	 */
	private boolean busy = false;
	
	@Override
	public void setSuppressEvents(boolean On)
	{
		this.busy = On;
	}
	
	@Override
	public boolean isSuppressEvents()
	{
		return this.busy;
	}
	
	public ItemTreeTable(AppContext2 dispatchService, TreeModelView treeModel,
		PropertyMap theme, boolean selectableModel, int dragAction,
		PropertyMap labelColumn, PropertyMap foregroundColumn,
		ArrayList<PropertyMap> iconColumn, PropertyMap expandableColumn)
	{
		super(treeModel, theme, selectableModel, dragAction, labelColumn,
			foregroundColumn, iconColumn, expandableColumn);
		
		this.dispatcher = dispatchService;
		// Selecting a row does not expand it; selectActiveObject expands explicitly through
		// expandToPath.
		setExpandsSelectedPaths(false);
	}

	@Override
	public boolean canDrag()
	{
		// An Item5 may be dragged only when unlocked, and a Layer2 only when its analysis is
		// writable and grants permission 1; any other node type cannot be dragged.
		if (!super.canDrag())
		{
			return false;
		}
		
		boolean dragAllowed = false;
		
		EntryNode node = getSelectedNode();
		ExpandableNode nodeStore = node.getEntry().getNode();
		
		if (nodeStore instanceof Item5)
		{
			dragAllowed = !((Item5)nodeStore).isLocked();
			return dragAllowed;
		}
		
		if (nodeStore instanceof Layer2)
		{
			Layer2 analysis = (Layer2)nodeStore;
			Analysis2 layerAnalysis = analysis.getAnalysis();
			
			if (!(layerAnalysis.isReadOnly())
				&& layerAnalysis.hasPermission(1)
			)
			{
				dragAllowed = true;
			}
		}
		
		return dragAllowed; 
	}
	
	@Override
	protected boolean acceptDropOnPath(DropTargetDropEvent event, TreePath path,
		EntryNode dragNode)
	{
		// The target row's user object must be a NodeTransferable, and its node, looked up in the
		// filter model, must resolve to a Layer2, which becomes the destination group.
		EntryNode targetNode = (EntryNode)path.getLastPathComponent();
		NodeTransferable targetTransfer = (NodeTransferable)targetNode.getUserObject();
		
		TreeNode3 treeNode = getTreeModel().getFilterModel().findNodeByKey(
			targetTransfer.getNode());
		
		NodeTransferable dragTransfer = (NodeTransferable)dragNode.getUserObject();
		// The dragged node's type decides which move performDrop runs.
		return performDrop(event, targetTransfer, dragTransfer.getNode(),
			(Layer2)treeNode.getElement().getNode());
	}
	
	@Override
	protected void moveNode(DropTargetDropEvent event, TreePath path,
		EntryNode dragNode) throws UnsupportedFlavorException, IOException
	{
		// The move itself is issued from performDrop; this step only rebuilds the view.
		refresh();
	}
	
	protected boolean performDrop(DropTargetDropEvent event,
		NodeTransferable dragTransfer, ExpandableNode dropTarget,
		Layer2 targetGroup)
	{
		// An Item5 is moved into the target group, and a Layer2 is moved relative to it; any other
		// node type falls through and counts as accepted.
		if (dropTarget instanceof Item5)
		{
			if (!dropOntoGroup(event, (Item5)dropTarget, targetGroup))
			{
				return false;
			}
		}
		else if (dropTarget instanceof Layer2)
		{
			if (!dropOntoItem(event, (Layer2)dropTarget, targetGroup))
			{
				return false;
			}
		}
		
		// Both move paths raise the busy flag before calling ActionRunner so the resulting project
		// events are skipped; clearing it here on success resumes normal event handling.
		setSuppressEvents(false);
		return true;
	}
	
	protected boolean dropOntoGroup(DropTargetDropEvent event, Item5 group, Layer2 targetGroup)
	{
		Analysis2 analysis = targetGroup.getAnalysis();
		
		// A group with no analysis accepts the drop; otherwise permission 8 is required, and a
		// refusal rejects the drop event before returning false.
		if (analysis != null
			&& !analysis.hasPermission(8)
		)
		{
			event.rejectDrop();
			return false;
		}
		
		setSuppressEvents(true);
		ActionRunner.moveToGroup(group, targetGroup);
		
		return true;
	}
	
	protected boolean dropOntoItem(DropTargetDropEvent event, Layer2 item, Layer2 targetItem)
	{
		setSuppressEvents(true);
		
		// Layers under different parents are moved by ActionRunner; under the same parent only the
		// mover's canMove check runs, and a false result rejects the drop.
		if (item.getParent() != targetItem.getParent())
		{
			ActionRunner.moveItems(item, targetItem, true, null, true, null);
			return true;
		}
		
		if (!targetItem.getMover().canMove(item, targetItem, false))
		{
			event.rejectDrop();
			return false;
		}
		
		return true;
	}
	
	@Override
	public void onProjectChanged(ElementSpec event)
	{
		try
		{
			// Structural kinds rebuild the tree through refresh, light modifications only queue a
			// repaint, and a colour change revalidates and repaints in place.
			switch (event.getKind())
			{
				case GROUP_MODIFIED:
					onGroupChanged(event);
					break;
							
				case GROUP_ACTIVE_MODIFIED:
				case GROUP_REMOVED:
				case STRUCTURE_MODIFIED:
				case STRUCTURE_RESET:
					updateSelection(event);	
					break;
					
				case GROUP_ADDED:
					onItemChanged(event);
					break;
					
				case GROUPS_REMOVED:
					onListsChanged(event);
					break;
					
				case METADATA_SET_MODIFIED:
				case ITEM_MODIFIED:
				case GROUP_MODIFIED_LIGHT:
					scheduleRepaint();
					break;
					
				case ITEM_MOVED:
				case ITEM_ADDED:
				case ITEM_REMOVED:
					onPathChanged(event);
					break;
							
				case GROUP_COLOR_MODIFIED:
					refreshView();
					break;
							
				default:
					break;
			}
		}
		catch (Exception e)
		{
			// Any exception from a handler is logged here rather than passed back to whoever sent
			// the event.
			Log.logger.error(labels[7]);
			Log.logger.error(Log.format(e));
		}
	}
	
	protected void refreshView()
	{
		if (isSuppressEvents())
		{
			return;
		}
		
		revalidate();
    	repaint();
	}
	
	protected void updateSelection(ElementSpec event)
	{
		if (isSuppressEvents())
		{
			return;
		}
		
		// Events without a secondary group carry nothing to rebuild, so they are ignored.
		Layer2 group = event.getSecondary();
		
		if (group == null)
		{
			return;
		}
		
		refresh();
	}
	
	protected void onGroupChanged(ElementSpec event)
	{
		if (isSuppressEvents())
		{
			return;
		}
		
		Layer2 group = event.getSecondary();
		
		if (group == null)
		{
			return;
		}
		
		// Shared group changes only queue a repaint on the event dispatch thread; other changes
		// rebuild the tree.
		if (event.isShared())
		{
			SwingUtilities.invokeLater(this::repaint);
		}
		else
		{
			refresh();
		}
	}
	
	protected void onListsChanged(ElementSpec event)
	{
		if (isSuppressEvents())
		{
			return;
		}
		
		List entries = event.getEntries();
		List labels = event.getLabels();
		
		// The refresh is skipped only when both the entries and the labels are empty; either one
		// alone is enough to trigger it.
		if (CollectionUtil.isEmpty(entries) && CollectionUtil.isEmpty(labels))
		{
			return;
		}
		
		refresh();
	}
	
	protected void onItemChanged(ElementSpec event)
	{
		if (isSuppressEvents())
		{
			return;
		}
		
		Layer2 group = event.getSecondary();
		
		if (group == null)
		{
			return;
		}
		
		// A failed refresh here is logged at debug level, so it never reaches the error log in
		// onProjectChanged.
		try
		{
			refresh();
		}
		catch (Exception e)
		{
			Log.logger.debug(Log.format(e));
		}
	}
	
	protected void scheduleRepaint()
	{
		if (isSuppressEvents())
		{
			return;
		}
		
		// invokeLater runs the repaint on the event dispatch thread, whichever thread delivered
		// the event.
		SwingUtilities.invokeLater(this::repaint);
	}
	
	protected void onPathChanged(ElementSpec event)
	{
		if (isSuppressEvents())
		{
			return;
		}
		
		// Only events that carry a primary item lead to a refresh.
		Item5 removedItem = event.getPrimary();
		
		if (removedItem == null)
		{
			return;
		}
		
		refresh();
	}
	
	public void revealItem(Layer2 item)
	{
		TreeModelView model = getTreeModel();
		
		EntryNode node =
			model.findNode(item, null);
		
		// Descendants are handled first, so this item's own collapse and scroll happen last and it
		// is the final scroll target.
		revealChildren(item);
		
		if (node != null)
		{
			TreePath path = new TreePath(model.getPathToRoot(node));
			
			collapsePath(path);
			scrollPathToVisible(path);
			
			// This scrolls to the currently selected row, not to the row of the revealed item.
			scrollCellToVisible(getSelectedRow(), 0);
		}
	}
	
	public void revealChildren(Layer2 item)
	{
		if (item.getChildren() == null)
		{
			return;
		}
		
		// Depth-first: each child is handled after its own descendants, and every child must be a
		// Layer2 or the cast fails.
		for (Object child : item.getChildren())
		{
			Layer2 kid = (Layer2)child;
			
			revealChildren(kid);
			
			TreeModelView model = getTreeModel();
			EntryNode node = model.findNode(kid, null);
			
			if (node != null)
			{
				TreePath path = new TreePath(model.getPathToRoot(node));
				
				collapsePath(path);
				scrollPathToVisible(path);
				scrollCellToVisible(getSelectedRow(), 0);
			}
		}
	}
	
	@Override
	public void valueChanged(TreeSelectionEvent event)
	{
		// A null lead path clears the selected node; a row whose entry has no node keeps the new
		// selectedNode but is not pushed to the registry.
		selectedPath = event.getNewLeadSelectionPath();
		
		if (selectedPath == null)
		{
			selectedNode = null;
		}
		else
		{
			selectedNode = (EntryNode)selectedPath.getLastPathComponent();
			ExpandableNode node = selectedNode.getEntry().getNode();
			
			if (node == null)
			{
				return;
			}
			
			// The busy flag wraps the registry call so the selection events it causes do not
			// refresh this table mid-selection.
			setSuppressEvents(true);
			
			Registry2 registry = Registry2.getInstance();
			registry.select(node);
			
			setSuppressEvents(false);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent event)
	{
		String actionCommand = event.getActionCommand();
		
		if (labels[2].equals(actionCommand))
		{
			int size = ActionRunner.of(Registry2.getConfig()).getCount();
			int w = 100;
			int x = 0;
			// The default name is a label prefix followed by the item count plus one; for example,
			// with 4 items the suffix is "5".
			String y = labels[11] + String.valueOf(size + 1);
			int cols = 20;
			int rows = 300;
			int actionType = 20;
			
			boolean createSibling = true;
			
			NameDialog popup = new NameDialog(this, null,
				labels[0], w, x, y, cols, rows, actionType,
				createSibling);

			popup.setVisible(true);
		}
	}
	
	public void createNamedItem(String name, AppConfig appContext)
	{
		int size = ActionRunner.of(appContext).getCount();
		// The count plus one is appended to the given name; for example, name "A" with 2 existing
		// items becomes "A3".
		name += String.valueOf(size + 1);
		
		Analysis2 rootEntry = ActionRunner.of(appContext).getRootNode();
		Analysis2 entry = rootEntry;
		
		// a selected group with create permission becomes the parent of the new item
		if (selectedPath != null)
		{
			EntryNode node = (EntryNode) selectedPath.getLastPathComponent();
			ExpandableNode element = node.getEntry().getNode();
			
			if (element instanceof Layer2)
			{
				Analysis2 analysis = ((Layer2) element).getAnalysis();
				
				if (analysis != null && analysis.hasPermission(4))
				{
					entry = ((Layer2) element).getAnalysis();
				}
			}
		}
	
		// Without a qualifying selection the new entry goes under the root analysis; a null entry
		// passes parent id 0L.
		rootEntry.getSource().addEntry(name,
			0,
			entry != null ? entry.getId() : 0L, null);
	}
	
	public void deleteSelection()
	{
		if (selectedPath == null)
		{
			return;
		}
		
		// Nothing is deleted while the dispatcher reports it is busy.
		if (dispatcher.isBusy())
		{
			return;
		}
		
		EntryNode node = (EntryNode)selectedPath.getLastPathComponent();
		ExpandableNode entry = node.getEntry().getNode();
		
		if (entry == null)
		{
			return;
		}
		
		if (entry instanceof Item5)
		{
			List<Item5> items = new ArrayList<Item5>();
			items.add((Item5)entry);
			
			// The variant starts as labels[17]. Items with a pick index other than -1 switch to
			// labels[21] when they have one link or are linked, and to labels[9] otherwise.
			String variant = labels[17];
			
			if (items.size() == 1)
			{
				Item5 dataItem = items.get(0);
				
				if (dataItem.getPickIndex() != -1)
				{
					variant = dataItem.getLinkCount() == 1?
						labels[21] :
						
						(dataItem.isLinked()? labels[21]: labels[9]);
				}
			}
			
			// A variant equal to labels[16] deletes the single item through the vertex actions;
			// every other variant uses the item-list actions.
			if (variant.equals(labels[16]))
			{
				// Each BEFORE_ action returns a Boolean veto; false cancels the delete before the
				// real action is fired.
				if (!((Boolean)dispatcher.fire(ActionType.BEFORE_DELETE_VERTEX,
					items.get(0))))
				{
					return;
				}
				
				dispatcher.fire(ActionType.DELETE_VERTEX, items.get(0));
			}
			else
			{	
				if (!((Boolean)dispatcher.fire(ActionType.BEFORE_DELETE_ITEMS, items)))
				{
					return;
				}
				
				dispatcher.fire(ActionType.DELETE_ITEMS, items);
			}
			
			return;
		}
		
		if (entry instanceof Layer2)
		{
			Log.logger.debug(labels[24]);
			
			if (!(entry instanceof Layer2))
			{
				return;
			}
			
			Layer2 group = (Layer2)entry;
			
			// The group and a false flag are passed under label keys, and the group is deleted
			// only when the BEFORE_ action approves.
			PropertyMap args = new PropertyMap();
			args.put(labels[5], group);
			args.put(labels[18], false);
			
			if (((Boolean)dispatcher.fire(
				ActionType.BEFORE_DELETE_ITEM_GROUP, args)))
			{
				dispatcher.fire(ActionType.DELETE_ITEM_GROUP, args);
			}
		}
	}
	
	@Override
	public void beforeUpdate()
	{
		// Before the table updates, the current registry, if any, is refreshed.
		if (Registry2.getCurrent() != null)
		{
			Registry2.getCurrent().refresh();
		}
	}
	
	@Override
	protected ColumnTreeCellRenderer createCellRenderer(PropertyMap theme,
		PropertyMap iconColumn, String iconBundle, String iconContext,
		List<String> iconMapping)
	{
		// When iconBundle matches labels[1] ignoring case, an IconItemNode renderer gets a
		// 16-pixel icon read from iconColumn (labels[19], default labels[12]), or no icon when
		// iconColumn is null.
		if (labels[1].equalsIgnoreCase(iconBundle))
		{
			ImageIcon icon = (iconColumn != null)? ImageIcons.loadIcon("",
					iconColumn.getString(labels[19], labels[12]), 16) : null;
			
			return new IconItemNode(this, theme, iconMapping, iconContext,
				icon, 500);
		}
		
		return new ColumnTreeCellRenderer(this,
			theme, iconMapping, iconContext, 500);
	}
	
	@Override
	protected TreeNode3 getDataModel()
	{
		AppContext4 appContext4 = AppContext4.current();
		
		// Without a current application context the table has no data model and null is returned.
		if (appContext4 == null)
		{
			return null;
		}
		
		return appContext4.getStructure(StructureKind.GROUP_STRUCTURE);
	}
	
	@Override
	protected Runnable getReloadCallback()
	{
		// After a reload, the registry's active object is selected again with events suppressed;
		// the finally block clears the flag even if the selection throws.
		return () -> {
			TreeSelectionModel selectionModel = getTreeSelectionModel();
			
			if (selectionModel == null)
			{
				return;
			}
			
			setSuppressEvents(true);
			
			try
			{
				selectActiveObject();
			}
			finally
			{
				setSuppressEvents(false);
			}
		};
	}
	
	public boolean selectActiveObject()
	{
		TreeSelectionModel selectionModel = getTreeSelectionModel();
		TreeModelView model = getTreeModel();
		
		Item5 item = Registry2.getSelectedItem();
		Analysis2 analysis = Registry2.getSelectedAnalysis();
		
		EntryNode node = null;
		
		// The analysis's layer is the fallback target.
		if (analysis != null)
		{
			node = model.findNode(analysis.getLayer(), null);
		}
		
		// the selected item's container takes precedence over the selected analysis
		if (item != null)
		{
			Object group = item.getGroup();
			ExpandableNode object = null;
			
			// A group that is neither an Analysis2 nor an Item5 leaves object null, and that null
			// is what findNode receives.
			if (group instanceof Analysis2)
			{
				object = (((Analysis2)group).getLayer());
			}
			else if (group instanceof Item5)
			{
				object = (Item5)group;
			}
			
			node = model.findNode(object, null);
		}
		
		// When nothing matches, the selection is cleared and false reports that no row was
		// selected.
		if (node == null)
		{
			selectionModel.clearSelection();
			return false;
		}
		
		TreePath path = new TreePath(model.getPathToRoot(node));
		
		try
		{
			// Selection comes first, then expansion, then scrolling, so the scroll lands on a row
			// that is already visible; any failure is logged and reported as false.
			selectionModel.setSelectionPath(path);
			expandToPath(path);
			scrollToSelection();
			return true;
		}
		catch (Exception e)
		{
			Log.logger.error(Log.format(e));
			return false;
		}
	}
	
	protected void expandToPath(@NonNull TreePath treePath)
	{
		// A leaf cannot be expanded, so its parent is expanded instead; for example, root/A/leaf
		// expands root/A.
		if (getTreeModel().isLeaf(treePath.getLastPathComponent()))
		{
			treePath = treePath.getParentPath();
		}
		
		expandPath(treePath);
	}
	
	/**
	 * Set in the constructor; used to check whether the application is busy and to fire the delete
	 * actions.
	 */
	private AppContext2 dispatcher = null;
	
	/**
	 * These public key arrays, together with nameKey and titleKey, are filled from the label table
	 * at the end of the static initializer.
	 */
	public static final String[] labelKeys;
	
	public static final String[] kindKeys;
	
	public static final String[] flavorKeys;
	
	public static final String nameKey;
	public static final String titleKey;
	
	/**
	 * Error, node-removal and document-close notifications leave the table unchanged.
	 */
	@Override
	public void onError(ErrorEvent element)
	{
	}

	public void onNodeRemoved(ErrorEvent element)
	{
	}

	public void onDocumentClosed(Bundle context) {}

	/**
	 * These ChangeObserver callbacks refresh or repaint without checking the busy flag.
	 */
	@Override
	public void onChanged(ChangeEvent2 context)
	{
		refresh();
	}

	@Override
	public void onItemRemoved(ChangeEvent2 context)
	{
		refresh();
	}

	@Override
	public void onErrorCleared(ChangeEvent2 context)
	{
		repaint();
	}

	@Override
	public void onItemSelected(Bundle context)
	{
		 revalidate();
		 repaint();
	}

	@Override
	public void onItemAdded(Bundle context)
	{
		refresh();
	}

	@Override
	public void onViewEvent(ViewEvent event)
	{
		// Only selection changes are forwarded, with no type filter and no code key, so every item
		// in the event is selected.
		switch (event.getType())
		{
			case SELECTION_CHANGED:
				dispatchChanges(event, this, null, null);
				break;
				
			default:
				break;
		}
	}
	
	/**
	 * Selects the analyses and items of the event in the table; when type ids
	 * are given, only items of those types are selected.
	 */
	public static void dispatchChanges(ViewEvent event, DraggableTreeTable table,
		List<Integer> distinctTypeIds, String codeKey)
	{
		// Empty analyses are fine; if both collections are empty, selectable stays null and that
		// null is passed to selectItems. For example, items of types 3 and 5 with ids [3] select
		// only the first item.
		if (table == null || event == null)
		{
			return;
		}
		
		Collection<Item5> items = event.getItems();
		Collection<Analysis2> containers = event.getAnalyses();
		List selectable = null;
		
		if (!(CollectionUtil.isEmpty(containers)))
		{
			if (selectable == null)
			{
				selectable = new ArrayList<Object>();
			}
			
			for (Analysis2 container : containers)
			{
				// Analyses are selected through their layer rows and are listed before any items.
				selectable.add(container.getLayer());
			}
		}
		
		if (!(CollectionUtil.isEmpty((Collection)items)))
		{
			if (selectable == null)
			{
				selectable = new ArrayList<Object>();
			}
			
			if (CollectionUtil.isEmpty((Collection)distinctTypeIds))
			{
				selectable.addAll(items);
				table.selectItems(
					selectable, codeKey);
				return;
			}
			
			for (Item5 item : items)
			{
				if (distinctTypeIds.contains((item.getTypeId())))
				{
					selectable.add(item);
				}
			}
		}
		
		table.selectItems(selectable, codeKey);
	}
	
	private static final String[] labels;
	static
	{
		// Every entry's position in labels follows the chunk order across both blocks, and the
		// lookups later in the class depend on it.
		String[] labelTable = new String[26];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = '\u0017';
		int pos = -1;
		int mask = 127;
		boolean lastBlock = false;
		
		// two packed blocks of length-prefixed chunks, each char xored with a rotating key
		while (true)
		{
			pos++;
			// pos starts one before the chunk, because the char just before each chunk holds that
			// chunk's length.
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int k = 0;
			
			do
			{
				int key;
				
				switch (k % 7)
				{
				case 0:
					key = 49;
					break;
				case 1:
					key = 80;
					break;
				case 2:
					key = 48;
					break;
				case 3:
					key = 2;
					break;
				case 4:
					key = 55;
					break;
				case 5:
					key = 53;
					break;
				default:
					key = 25;
					break;
				}
				
				// Each char is xored with the block's mask combined with a key that cycles through
				// seven values by position within the chunk.
				chars[k] = (char)(chars[k] ^ (mask ^ key));
				k++;
			}
			while (k < chars.length);
			
			labelTable[count++] = new String(chars).intern();
			pos += chunkLength;
			
			// A char remaining after a chunk is read as the next chunk's length.
			if (pos < packedLength)
			{
				chunkLength = packed.charAt(pos);
				continue;
			}
			
			if (lastBlock)
			{
				break;
			}
			
			// Once the first block runs out, decoding moves to the second block with its own
			// starting length and mask; lastBlock makes the loop stop after that block.
			packed = "";
			packedLength = packed.length();
			chunkLength = '>';
			pos = -1;
			mask = 109;
			lastBlock = true;
		}
		
		labels = labelTable;
		// The derived keys are assigned only after the table is complete, because they index into
		// it.
		nameKey = ItemTreeTable.labels[3];
		titleKey = ItemTreeTable.labels[15];
		labelKeys = new String[]
		{  ItemTreeTable.labels[22],  ItemTreeTable.labels[13],  ItemTreeTable.labels[6],  ItemTreeTable.labels[14]};  kindKeys = new String[]
		{  ItemTreeTable.labels[25],  ItemTreeTable.labels[23],  ItemTreeTable.labels[8],  ItemTreeTable.labels[20]};  flavorKeys = new String[]
		{  ItemTreeTable.labels[10],  ItemTreeTable.labels[4]};
	}

	@Override
	public void keyPressed(KeyEvent e)
	{
		int key = e.getKeyCode();
		// The event source is cast to ItemTreeTable, so this listener works only on tables of this
		// class.
		ItemTreeTable table = (ItemTreeTable) e.getSource();	
		
		if (table.getSelectedNode() != null)
		{
			// Left collapses and Right expands the selected row, and only while a node is
			// selected.
			if (key == KeyEvent.VK_LEFT)
			{
				table.collapsePath(getPathForRow(getSelectedRow()));
			}
			
			if (key == KeyEvent.VK_RIGHT)
			{
				table.expandPath(getPathForRow(getSelectedRow()));
			}
		}
	}
}
