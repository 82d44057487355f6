package unnamed;

import java.awt.Cursor;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.swing.DropMode;
import javax.swing.ImageIcon;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.treetable.TreeTableNode;

@SuppressWarnings({"serial", "unused"})
public abstract class DraggableTreeTable extends JXTreeTable implements
		KeyListener, MouseListener, TreeSelectionListener, DragGestureListener,
		DropTargetListener, DragSourceListener, Autoscroll {
	@Override
	public Object getValueAt(int row, int column) {
		try {
			if (AppContext5.getCurrent() != null) {
				if (!(AppContext5.getCurrent()).isReady())
					return null;
			}
			return super.getValueAt(row, column);
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (Exception ex) {
			Log.logger.error(Log.stackTrace(ex));
		}
		return null;
	}

	protected MeasureItem context = null;
	protected OptionFilterPanel handler = null;

	public void setHandler(OptionFilterPanel optionFilterPanel) {
		this.handler = optionFilterPanel;
	}

	// index of the column whose cells are matched/highlighted: by default the tree (name) column
	public int getMatchIndex() {
		return getHierarchicalColumn();
	}

	public void start() {
		if (this.handler != null) {
			this.handler.enableEditing();
		}
	}

	public void stop() {
		if (this.handler != null) {
			this.handler.disableEditing();
		}
	}

	private TreeCellRenderer cellRenderer = null;
	private PropertyMap properties = new PropertyMap();

	public PropertyMap getProperties() {
		return this.properties;
	}

	private boolean suppressEvents = false;

	public void setSuppressEvents(boolean value) {
		this.suppressEvents = value;
	}

	public boolean isSuppressEvents() {
		return this.suppressEvents;
	}

	protected TreePath selectedPath = null;

	public TreePath getSelectedPath() {
		return this.selectedPath;
	}

	protected EntryNode selectedNode = null;

	public TreeModelView getTreeModel() {
		return (TreeModelView) super.getTreeTableModel();
	}

	public void refresh() {
		try {
			if (isSuppressEvents())
				return;
		} catch (Exception e) {
			throw wrapException(e);
		}
		TreeNode3 rootNode = getDataModel();
		try {
			loadData(rootNode, true, true, getReloadCallback());
		} catch (Exception ex) {
			Log.logger.debug(Log.stackTrace(ex));
		}
	}

	protected TreeNode3 getDataModel() {
		return getTreeModel().getFilterModel();
	}

	protected abstract Runnable getReloadCallback();

	private PropertyMap columnWidths;

	public PropertyMap getColumnWidths() {
		return this.columnWidths;
	}

	public void setDragGestureEnabled(boolean dragEnabled) {
		this.dragEnabled = dragEnabled;
	}

	@Override
	public void setColumnModel(TableColumnModel model) {
		super.setColumnModel(model);
	}

	public int indexOfColumn(String value) {
		TreeModelView treeModel = getTreeModel();
		String[] keys = treeModel.getColumnKeys();
		for (int j = 0; j < keys.length; j++) {
			if (keys[j].equals(value))
				return j;
		}
		return -1;
	}

	public DraggableTreeTable(MeasureItem measureItem,
			PropertyMap settings, PropertyMap iconPaths,
			String key) {
		int modeOffset = getModeOffset();
		this.dragEnabled = true;
		this.autoscroller = new AutoscrollSupport(this, new Insets(25, 0, 25, 0));
		setAutoscrolls(false);
		this.context = measureItem;
		TreeNode3 rootNode = measureItem.createMenu(true);
		String[] columnKeys = TabbedPanelHelper.getStringArray(settings, key);
		boolean sortable = TabbedPanelHelper.isEnabled(settings, key);
		int rowHeight = TabbedPanelHelper.getSize(settings, key);
		TabbedPanelHelper.getTitle(settings, key);
		PropertyMap columnTypes = ConfigParser.parseConfigMap(columnKeys);
		PropertyMap widths = ConfigParser.parseConfig(columnKeys);
		List panels = TabbedPanelHelper.getPanelList(settings, key);
		PropertyMap columnSettings = TabbedPanelHelper.getSettings(settings, key);
		TreeModelView ql = new TreeModelView(rootNode, columnKeys);
		try {
			ql.addTreeModelListener(new TreeModelWatcher());
		} catch (IllegalArgumentException e) {
			throw wrapException(e);
		}
		setTreeTableModel(ql);
		configure(iconPaths, sortable, rowHeight, columnTypes, widths, panels, columnSettings);
		if (Counter3.getCount() == 0) {
			modeOffset++;
			setMode(modeOffset);
		}
	}

	public DraggableTreeTable(TreeModelView treeModel1, PropertyMap iconPaths,
			boolean sortable, int rowHeight, PropertyMap columnTypes,
			PropertyMap widths, List<PropertyMap> panels,
			PropertyMap columnSettings) {
		super(treeModel1);
		this.dragEnabled = true;
		this.autoscroller = new AutoscrollSupport(this, new Insets(25, 0, 25, 0));
		setAutoscrolls(false);
		configure(iconPaths, sortable, rowHeight, columnTypes, widths, panels, columnSettings);
	}

	protected void configure(PropertyMap iconPaths, boolean sortable,
			int rowHeight, PropertyMap columnTypes, PropertyMap widths,
			List<PropertyMap> panels, PropertyMap columnSettings) {
		setAutoscrolls(false);
		this.columnWidths = widths;
		this.cellRenderer = null;
		if ((columnTypes != null) && (panels != null)) {
			String keyName = null;
			String typeKey = null;
			for (int i = 0; i < columnTypes.size(); i++) {
				if (typeKey != null)
					break;
				String column = (String) columnTypes.keyAt(i);
				String type = (String) columnTypes.get(column);
				keyName = column;
				if (type.toLowerCase().startsWith(strings[21]))
					typeKey = type;
			}
			if ((keyName != null) && (typeKey != null)) {
				PropertyMap iconMap = new PropertyMap();
				List<String> propertyNames = new ArrayList<>();
				for (PropertyMap panel : panels) {
					String name = (String) panel.get(
							strings[12]);
					PropertyMap icons = (PropertyMap) panel.get(
							strings[10]);
					if (icons != null) {
						PropertyMap panelIcons = new PropertyMap();
						for (int j = 0; j < icons.size(); j++) {
							String value = (String) icons.keyAt(j);
							String iconKey = (String) icons.get(value);
							String iconPath = iconPaths != null ? (String) iconPaths.get(iconKey) : null;
							if (iconPath == null) {
								Log.logger.error(strings[17]
								+ value
								+ strings[16]
								+ value);
								continue;
							}
							try {
								panelIcons.put(value, ImageIcons
								.loadIcon("", iconPath, 16));
							} catch (Exception e) {
								throw wrapException(e);
							}
						}
						iconMap.put(name, panelIcons);
						propertyNames.add(name);
					}
				}
				this.cellRenderer = createCellRenderer(iconMap, iconPaths, typeKey, keyName,
				propertyNames);
			}
		}
		try {
			if (this.cellRenderer != null)
				setTreeCellRenderer(this.cellRenderer);
		} catch (Exception e) {
			throw wrapException(e);
		}
		adjustTableRowHeight(rowHeight);
		addTreeExpansionListener(new TreeExpansionHandler());
		setSelectionMode(0);
		this.dragEnabled = true;
		setDropMode(DropMode.INSERT_ROWS);
		setShowGrid(true, false);
		setGridColor(ColorPalette.darken(getBackground(), 20));
		setSelectionBackground(ColorPalette.paleYellow);
		setColumnControlVisible(true);
		packAll();
		addTreeSelectionListener(this);
		addMouseListener(this);
		addKeyListener(this);
		this.dragSource = DragSource.getDefaultDragSource();
		DragGestureRecognizer recognizer = this.dragSource
		.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE,
		this);
		recognizer
		.setSourceActions(recognizer.getSourceActions() & 0xFFFFFFFB);

		new DropTarget(this, this);
		setSortable(sortable);
		if (this.columnWidths != null) {
			for (int i = 0; i < this.columnWidths.size(); i++) {
				String column = (String) this.columnWidths.keyAt(i);
				int width = ((Integer) this.columnWidths.get(column)).intValue();
				try {
					getColumnModel().getColumn(indexOfColumn(column))
					.setPreferredWidth(width);
				} catch (Exception e) {
					Log.logger.error(Log.stackTrace(e));
				}
			}
		}
		this.properties = new PropertyMap();
		if ((columnSettings != null) && (columnTypes != null)) {
			for (int i = 0; i < columnTypes.size(); i++) {
				String column = (String) columnTypes.keyAt(i);
				String type = (String) columnTypes.get(column);
				try {
					if ((type.equalsIgnoreCase(strings[21])) ||
					(type.equalsIgnoreCase(strings[11])))
						continue;
					PropertyMap typeSettings = (PropertyMap) columnSettings.get(type);
					if (typeSettings == null)
						continue;
					String rendererType = (String) typeSettings.get(strings[9]);
					PropertyMap icons = (PropertyMap) typeSettings.get(strings[13]);
					if ((!strings[22].equals(rendererType)) || (icons == null)) continue;
					PropertyMap valueIcons = new PropertyMap();
					for (int j = 0; j < icons.size(); j++) {
						String value = (String) icons.keyAt(j);
						String iconKey = (String) icons.get(value);
						String iconPath = iconPaths != null ? (String) iconPaths.get(iconKey) : null;
							ImageIcon icon = null;
							try {
								icon = iconPath != null ? ImageIcons
								.loadIcon("",
								iconPath, 16) : null;
								} catch (Exception e) {
								throw wrapException(e);
								}
								valueIcons.put(value, icon);
					}
					IconRenderer iconRenderer = new IconRenderer(valueIcons);
					this.properties.putWithAnnotation(
					Integer.valueOf(indexOfColumn(column)),
					iconRenderer, column);
				} catch (Exception e) {
					Log.logger.error(strings[20]);
					Log.logger.error(Log.stackTrace(e));
				}
			}
		}
		setHorizontalScrollEnabled(true);
		for (Map.Entry<Integer, DefaultTableCellRenderer> entry :
			(Iterable<Map.Entry<Integer, DefaultTableCellRenderer>>) (Iterable<?>) this.properties.getEntries()) {
			int column = entry.getKey().intValue();
			DefaultTableCellRenderer renderer = entry.getValue();
			if (renderer != null) {
				try {
					getColumnModel().getColumn(column)
					.setCellRenderer(renderer);
				} catch (Exception e) {
					Log.logger.error(strings[1]
					+ (String) this.properties.getAnnotation(Integer.valueOf(column)));
				}
			}
		}
	}

	protected ColumnTreeCellRenderer createCellRenderer(PropertyMap iconMap,
			PropertyMap infoMap, String typeKey, String keyName,
			List<String> propertyNames) {
		ColumnTreeCellRenderer cellRenderer = null;
		if (strings[14].equalsIgnoreCase(typeKey)) {
			cellRenderer = new PanelTreeCellRenderer(this, iconMap,
					propertyNames, keyName, 500);
		} else {
			cellRenderer = new ColumnTreeCellRenderer(this, iconMap,
					propertyNames, keyName, 500);
		}
		return cellRenderer;
	}

	public DraggableTreeTable(TreeModelView treeModel,
			TreeCellRenderer renderer, int rowHeight) {
		super(treeModel);
		int modeOffset = getModeOffset();
		this.dragEnabled = true;
		this.autoscroller = new AutoscrollSupport(this, new Insets(25, 0, 25, 0));
		setAutoscrolls(false);
		addTreeExpansionListener(new TreeExpansionHandler());
		try {
			if (null != renderer)
				setTreeCellRenderer(renderer);
		} catch (IllegalArgumentException e) {
			throw wrapException(e);
		}
		adjustTableRowHeight(rowHeight);
		setSelectionMode(0);
		this.dragEnabled = true;
		setDropMode(DropMode.INSERT_ROWS);
		setShowGrid(true, false);
		setGridColor(ColorPalette.darken(getBackground(), 20));
		setSelectionBackground(ColorPalette.paleYellow);
		expandAll();
		setColumnControlVisible(true);
		packAll();
		addTreeSelectionListener(this);
		addMouseListener(this);
		addKeyListener(this);
		this.dragSource = DragSource.getDefaultDragSource();
		DragGestureRecognizer recognizer = this.dragSource
		.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE,
		this);
		recognizer
		.setSourceActions(recognizer.getSourceActions() & 0xFFFFFFFB);

		new DropTarget(this, this);
		if (modeOffset != 0) {
			int count = Counter3.getCount();
			count++;
			Counter3.setCount(count);
		}
	}

	public void applyModel(TreeModelView treeModel,
			TreeNode3 root, boolean expand,
			boolean select) {
		super.setTreeTableModel(treeModel);
		loadData(root, expand, select);
	}

	public void selectNode(EntryNode node) {
		setSuppressEvents(true);
		TreeModelView ql = getTreeModel();
		TreeSelectionModel selectionModel = getTreeSelectionModel();
		TreeTableNode[] pathToRoot = ql
		.getPathToRoot(node);
		TreePath path = new TreePath(pathToRoot);
		selectionModel.addSelectionPath(path);
		setSuppressEvents(false);
	}

	@Deprecated
	public void loadData(TreeNode3 root, boolean expand,
			boolean select) {
		loadData(root, expand, select, null);
	}

	public void loadData(TreeNode3 node, boolean expand, boolean select,
			Runnable runnable) {
		TreeModelView m = getTreeModel();
		Predicate<ExpandableNode> initModel = null;
		m.updateFrom(node);
		if (m.isLoading()) {
			initModel = m.getReference();
		}
		m.loadWithCallback(initModel, this, expand, select, runnable);
	}

	public EntryNode getSelectedNode() {
		return this.selectedNode;
	}

	@Override
	public void dragEnter(DragSourceDragEvent event) {
	}

	@Override
	public void dragOver(DragSourceDragEvent event) {
	}

	@Override
	public void dropActionChanged(DragSourceDragEvent event) {
	}

	@Override
	public void dragExit(DragSourceEvent event) {
	}

	@Override
	public void dragDropEnd(DragSourceDropEvent event) {
	}

	@Override
	public void dragEnter(DropTargetDragEvent event) {
	}

	@Override
	public void dragOver(DropTargetDragEvent event) {
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent event) {
	}

	@Override
	public void dragExit(DropTargetEvent event) {
	}

	@Override
	public void drop(DropTargetDropEvent event) {
		try {
			EntryNode selected = getSelectedNode();
			if (!acceptDrop(event, selected)) {
				return;
			}
			finishDrop(event, selected);
		} catch (Exception e) {
			event.rejectDrop();
			Log.logger.error(Log.stackTrace(e));
		}
	}

	protected boolean acceptDrop(DropTargetDropEvent event, EntryNode selNode)
	throws UnsupportedFlavorException, IOException {
		if (!isFlavorSupported(event))
			return false;
		Point location = event.getLocation();
		TreePath targetPath = getPathForLocation(location.x, location.y);
		if (!checkDropPath(event, targetPath))
			return false;
		if (!checkTransferable(event))
			return false;
		TreePath dropTarget = findDropTarget(event, targetPath);
		if (dropTarget == null)
			return false;
		if (!acceptDropOnPath(event, dropTarget, selNode)) {
			return false;
		}
		moveNode(event, dropTarget, selNode);
		return true;
	}

	protected boolean acceptDropOnPath(DropTargetDropEvent event,
			TreePath parentPath, EntryNode node) {
		event.rejectDrop();
		return false;
	}

	protected boolean isFlavorSupported(DropTargetDropEvent event) {
		Transferable transferable = event.getTransferable();
		try {
			if (!transferable
			.isDataFlavorSupported(NodeTransferable.FLAVOR)) {
				event.rejectDrop();
				return false;
			}
		} catch (IllegalArgumentException e) {
			throw wrapException(e);
		}
		return true;
	}

	protected boolean checkDropPath(DropTargetDropEvent event,
			TreePath targetPath) {
		String error = getDropError(targetPath, this.selectedPath);
		if (error != null) {
			event.rejectDrop();
			return false;
		}
		return true;
	}

	protected boolean checkTransferable(DropTargetDropEvent event)
	throws UnsupportedFlavorException, IOException {
		NodeTransferable t = (NodeTransferable) event.getTransferable()
		.getTransferData(NodeTransferable.FLAVOR);
		if (!t.isNodeReady()) {
			event.rejectDrop();
			return false;
		}
		return true;
	}

	protected TreePath findDropTarget(DropTargetDropEvent event,
			TreePath targetPath) {
		EntryNode selPathNode = getSelectedNode();
		NodeTransferable t1 = (NodeTransferable) selPathNode.getUserObject();
		EntryNode targetNode = (EntryNode) targetPath.getLastPathComponent();
		NodeTransferable t2 = (NodeTransferable) targetNode.getUserObject();
		if (t2 == null) {
			Log.logger.debug(strings[5]);
			event.rejectDrop();
			return null;
		}
		try {
			if (t2.includesNode(t1)) {
				return targetPath;
			}
		} catch (IllegalArgumentException e1) {
			throw wrapException(e1);
		}
		try {
			if (t2.overlapsNode(t1)) {
				event.rejectDrop();
				return null;
			}
		} catch (IllegalArgumentException e2) {
			throw wrapException(e2);
		}
		TreePath parentPath = targetPath.getParentPath();
		EntryNode parentNode = (EntryNode) parentPath
		.getLastPathComponent();
		NodeTransferable parentTransferable = (NodeTransferable) parentNode
		.getUserObject();
		try {
			if (parentTransferable.includesNode(t1)) {
				return parentPath;
			}
		} catch (IllegalArgumentException e5) {
			throw wrapException(e5);
		}
		event.rejectDrop();
		return null;
	}

	protected void moveNode(DropTargetDropEvent event, TreePath targetPath,
			EntryNode selectedNode) throws UnsupportedFlavorException,
			IOException {
		NodeTransferable t = (NodeTransferable) event.getTransferable()
		.getTransferData(NodeTransferable.FLAVOR);
		EntryNode destNode = (EntryNode) targetPath
		.getLastPathComponent();
		NodeTransferable destTransferable = (NodeTransferable) destNode
		.getUserObject();
		TreeModelView model = getTreeModel();
		NodeTransferable selectedTransferable = (NodeTransferable) selectedNode
		.getUserObject();
		TreeNode3 destConcept = model.getFilterModel()
		.findNodeByKey(destTransferable.getNode());
		TreeNode3 oldConcept = model.getFilterModel().findNodeByValue(
				selectedTransferable.getNode());
		oldConcept.removeItem(selectedTransferable);
		destConcept.addItem(selectedTransferable);
		model.removeNodeFromParent(selectedNode);
		EntryNode movedNode = new EntryNode(t,
				model.getColumnKeys());
		model.insertNodeInto(movedNode, destNode, 0);
	}

	protected void finishDrop(DropTargetDropEvent event, EntryNode selNode) {
		NodeTransferable destTransferable = (NodeTransferable) selNode
		.getUserObject();
		TreeModelView m = getTreeModel();
		EntryNode foundNode = m.findNode(
				destTransferable.getNode(), null);
		TreeTableNode[] pathToRoot = m.getPathToRoot(foundNode);
		TreePath newPath = new TreePath(pathToRoot);
		EntryNode parent = (EntryNode) foundNode.getParent();
		if (parent != null) {
			TreeTableNode[] parentPath = m
					.getPathToRoot(parent);
			expandPath(new TreePath(parentPath));
		}
		getTreeSelectionModel().addSelectionPath(newPath);
		event.getDropTargetContext().dropComplete(true);
	}

	public boolean canDrag() {
		EntryNode sel = getSelectedNode();
		if (sel == null)
			return false;
		return sel.getEntry().isDraggable();
	}

	private DragSource dragSource = null;

	private boolean dragEnabled;

	@Override
	public void dragGestureRecognized(DragGestureEvent event) {
		if (!this.dragEnabled)
			return;
		try {
			if (!canDrag()) {
				return;
			}
		} catch (IllegalArgumentException e) {
			throw wrapException(e);
		}
		Transferable t = (Transferable) getSelectedNode().getUserObject();
		Cursor cursor = DragSource.DefaultCopyNoDrop;
		if (event.getDragAction() == DnDConstants.ACTION_MOVE) {
			cursor = DragSource.DefaultCopyDrop;
		}
		this.dragSource.startDrag(event, cursor, t, this);
	}

	public void applyIcons(PropertyMap labelMap) {
		ImageIcon expandIcon = ImageIcons.loadIcon("", labelMap
				.getString(strings[6],
						strings[0]), 16);
		ImageIcon collapseIcon = ImageIcons.loadIcon("", labelMap
				.getString(strings[4],
						strings[15]), 16);
		setExpandedIcon(expandIcon);
		setCollapsedIcon(collapseIcon);
	}

	@Override
	public void valueChanged(TreeSelectionEvent event) {
	}

	public String getDropError(TreePath dropPath, TreePath draggedPath) {
		if (dropPath == null) {
			return strings[18];
		}
		if (draggedPath == null) {
			return strings[19];
		}
		if (dropPath == null) {
			return strings[3];
		}
		if (dropPath.equals(draggedPath)) {
			return strings[23];
		}
		if (draggedPath.isDescendant(dropPath)) {
			return strings[2];
		}
		TreePath parent = draggedPath.getParentPath();
		if (parent.equals(dropPath)) {
			return strings[7];
		}
		return null;
	}

	@Override
	public void mouseClicked(MouseEvent event) {
	}

	@Override
	public void mouseEntered(MouseEvent event) {
	}

	@Override
	public void mouseExited(MouseEvent event) {
	}

	@Override
	public void mousePressed(MouseEvent event) {
		TreePath path = getPathForLocation(event.getX(), event.getY());
		if (path == null) {
			return;
		}
		this.selectedNode = ((EntryNode) path.getLastPathComponent());
		this.selectedPath = path;
		NodeTransferable nodeTransferable = (NodeTransferable) this.selectedNode
		.getUserObject();
		try {
			if ((event.getClickCount() > 1) && (nodeTransferable != null)) {
				ExpandableNode node = nodeTransferable.getNode();
				if ((node instanceof ClickHandler)) {
					ClickHandler clickHandler = (ClickHandler) node;
					InputContext inputContext = new InputContext(
							clickHandler, event, this);
					((ClickHandler) nodeTransferable.getNode()).handleDoubleClick(inputContext);
				}
			}
		} catch (IllegalArgumentException e) {
			throw wrapException(e);
		}
		try {
			if ((!SwingUtilities.isRightMouseButton(event)) ||
			(nodeTransferable == null)) {
				return;
			}
		} catch (IllegalArgumentException e) {
			throw wrapException(e);
		}
		selectNode(this.selectedNode);
		int k = rowAtPoint(event.getPoint());
		int n = columnAtPoint(event.getPoint());
		changeSelection(k, n, false, false);
		ExpandableNode node = nodeTransferable.getNode();
		if ((node instanceof ClickHandler)) {
			ClickHandler clickHandler = (ClickHandler) node;
			clickHandler.handleRightClick(event);
		}
	}

	@Override
	public void mouseReleased(MouseEvent event) {
	}

	@Override
	public void keyPressed(KeyEvent event) {
	}

	@Override
	public void keyReleased(KeyEvent event) {
	}

	@Override
	public void keyTyped(KeyEvent event) {
	}

	public void scrollCellToVisible2(int row, int column) {
		try {
			if (!(getParent() instanceof JViewport))
				return;
		} catch (IllegalArgumentException e) {
			throw wrapException(e);
		}
		JViewport viewport = (JViewport) getParent();

		Rectangle cellRect = getCellRect(row, column, true);

		Rectangle viewRect = viewport.getViewRect();
		cellRect.setLocation(cellRect.x - viewRect.x,
		cellRect.y - viewRect.y);
		int i = (viewRect.width - cellRect.width) / 2;
		int j = (viewRect.height - cellRect.height) / 2;
		if (cellRect.x < i) {
			i = -i;
		}
		if (cellRect.y < j) {
			j = -j;
		}
		cellRect.translate(i, j);
		viewport.scrollRectToVisible(cellRect);
	}

	AutoscrollSupport autoscroller;

	@Override
	public Insets getAutoscrollInsets() {
		return this.autoscroller.getAutoscrollInsets();
	}

	@Override
	public void autoscroll(Point point) {
		this.autoscroller.autoscroll(point);
	}

	@Override
	public void setEnabled(boolean enabled) {
		int m = getMode();
		super.setEnabled(enabled);
		Cursor cursor;
		if (!enabled) {
			cursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);

			if (m == 0)
				cursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
		} else {
			cursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
		}
		getParent().setCursor(cursor);
	}

	@Override
	public void changeSelection(int rowIndex, int columnIndex,
			boolean toggle, boolean extend) {
		super.changeSelection(rowIndex, columnIndex, toggle, extend);
	}

	@Override
	public void scrollRectToVisible(Rectangle rect) {
		super.scrollRectToVisible(rect);
	}

	public void selectItems(List<ExpandableNode> items,
			String attribute) {
		if (isSuppressEvents())
			return;
		TreeSelectionModel selection = getTreeSelectionModel();
		if (selection == null)
			return;
		try {
			selection.clearSelection();
			if (CollectionUtil.isEmpty(items))
				return;
		} catch (IllegalArgumentException e) {
			throw wrapException(e);
		}
		TreeModelView model = getTreeModel();
		setSuppressEvents(true);
		EntryNode node = null;
		for (Iterator iterator = items.iterator(); iterator.hasNext();) {
			ExpandableNode value = (ExpandableNode) iterator.next();
			if (attribute != null) {
				Object keyValue = Attributes2.getValue(attribute, value);
				if (keyValue == null)
					continue;
				node = model.findNodeByValue(attribute, keyValue, null);
			} else {
				node = model.findNode(value, null);
			}
			if (node == null) {
				continue;
			}
			TreeTableNode[] pathToRoot = model.getPathToRoot(node);
			if (pathToRoot == null) {
				continue;
			}
			TreePath path = new TreePath(pathToRoot);
			selection.addSelectionPath(path);
		}
		setSuppressEvents(false);
	}

	public void scrollToSelection() {
		int row = getSelectedRow();
		int column = getSelectedColumn();
		scrollCellToVisible2(row, column);
	}

	protected abstract void beforeUpdate();

	public void selectFromEvent(SelectionEvent event) {
		if (isSuppressEvents())
			return;
		@SuppressWarnings("unchecked")
		Predicate<ExpandableNode> filter = (Predicate<ExpandableNode>) event.getData().get(strings[8]);
		TreeModelView m = getTreeModel();
		if (filter == null) {
			m.reapply(this, true);
			return;
		}
		beforeUpdate();
		m.load(filter, this, true, true);
	}

	public void resetSelection(SelectionEvent selectionEvent) {
		if (isSuppressEvents())
			return;
		beforeUpdate();
		TreeModelView m = getTreeModel();
		m.reapply(this, true);
	}
	private static int mode;

	public static void setMode(int m) {
		mode = m;
	}

	public static int getMode() {
		return mode;
	}

	/** The display mode; non-zero when rows are shown compact. */
	public static int isCompact() {
		return getMode();
	}

	public static int getModeOffset() {
		int modeOffset = getMode() == 0 ? 46
		: 0;
		return modeOffset;
	}
	private static final String[] strings;

	// Rethrows the given exception unchanged, checked or not.
	@SuppressWarnings("unchecked")
	private static <T extends Exception> RuntimeException wrapException(Exception e) throws T {
		throw (T) e;
	}

	// Decodes the string table: two packed blocks of length-prefixed, XOR-masked parts.
	static {
		String[] decoded = new String[24];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\u0014';
		setMode(77);
		int position = -1;
		int blockKey = 111;
		boolean lastBlock = false;
		while (true) {
			String part = packed.substring(++position, position + partLength);
			char[] chars = part.toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 67;
					break;
				case 1:
					mask = 84;
					break;
				case 2:
					mask = 39;
					break;
				case 3:
					mask = 43;
					break;
				case 4:
					mask = 71;
					break;
				case 5:
					mask = 80;
					break;
				default:
					mask = 3;
					break;
				}
				chars[index] = (char) (chars[index] ^ (blockKey ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += partLength) < packedLength) {
				partLength = packed.charAt(position);
				continue;
			}
			if (lastBlock) {
				strings = decoded;
				break;
			}
			packed = "";
			packedLength = "".length();
			partLength = '\u0004';
			position = -1;
			blockKey = 7;
			lastBlock = true;
		}
	}
}
