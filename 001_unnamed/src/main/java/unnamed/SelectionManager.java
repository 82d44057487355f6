package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Observer;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import javafx.util.Pair;

import javax.swing.SwingUtilities;

public class SelectionManager implements NodeListener2, ProcessingStateListener, ProgressListener2, EventHandler2 {
	@NonNull
	private final List<SearchResultListener> listeners = new CopyOnWriteArrayList<>();

	public void addListener(SearchResultListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(SearchResultListener listener) {
		if (!listeners.contains(listener)) {
			return;
		}
		listeners.remove(listener);
	}

	@NonNull
	private final Set<Entity2> selectedItems;
	@NonNull
	private final Set<FileNode> selectedPoints;
	@NonNull
	private final Set<FileNode> highlightedPoints;

	private Entity2 hoveredItem = null;
	private FileNode hoveredPoint = null;
	private Action2 pendingAction = null;

	private ExportSource activeStructure;
	private TextElement activeView;
	private Geometry2 activeDocument;
	private ItemSelection activeSite;
	private MapLayer activeSubject;
	private KeyplanLayer activeDrawing;
	private Palette2 activeTool;
	private FilterSource activePalette;
	private FileSource activeGroup;
	private FileMerger activeLayer;

	private final AttributedItem pickObservable = new AttributedItem(null, Folder.LOCAL);
	@NonNull
	private final AttributedItem rootObservable = new AttributedItem(null, Folder.LOCAL);
	@NonNull
	private FormatOption currentRoot = getRootObservable();

	@Nullable2
	private PickResult2 activeMouseTarget = null;
	@Nullable2
	private PickResult2 pendingMouseTarget = null;
	private Geometry2 currentDocument;

	private static final int LEFT_INDEX = 0;
	private static final int RIGHT_INDEX = 1;

	private final EventNotifier[] modeHandlers = new EventNotifier[]{new EventNotifier(this), new EventNotifier(this)};

	private static final String[] STRINGS;

	// Decodes the string table used by the log and message calls
	static {
		String[] decoded = new String[17];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\f';
		int offset = -1;
		outer:
		while (true) {
			int key = 127;
			offset++;
			String chunk = packed.substring(offset, offset + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charIndex = 0;
				do {
					int mask;
					switch (charIndex % 7) {
						case 0:
							mask = 83;
							break;
						case 1:
							mask = 15;
							break;
						case 2:
							mask = 119;
							break;
						case 3:
							mask = 100;
							break;
						case 4:
							mask = 47;
							break;
						case 5:
							mask = 88;
							break;
						default:
							mask = 81;
							break;
					}
					chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
					charIndex++;
				} while (charIndex < chars.length);
				String value = new String(chars).intern();
				switch (stage) {
					case 0:
						decoded[count++] = value;
						if ((offset += chunkLength) < packedLength) {
							chunkLength = packed.charAt(offset);
							break;
						}
						STRINGS = decoded;
						break outer;
					default:
						decoded[count++] = value;
						if ((offset += chunkLength) < packedLength) {
							chunkLength = packed.charAt(offset);
							continue outer;
						}
						packed = "";
						packedLength = "".length();
						chunkLength = '\u0007';
						offset = -1;
						break;
				}
				key = 104;
				offset++;
				chunk = packed.substring(offset, offset + chunkLength);
				stage = 0;
			}
		}
	}

	private static class SingletonHolder {
		public static final SelectionManager instance = new SelectionManager();
	}

	@NonNull
	/** Size of the marker drawn at the selected vertex of a shape, in world units. */
	private double markerSize = 0.05;

	public double getMarkerSize() {
		return markerSize;
	}

	public void setMarkerSize(double markerSize) {
		this.markerSize = markerSize;
	}

	public static SelectionManager getInstance() {
		return SelectionManager.SingletonHolder.instance;
	}

	private BasePanel view;

	public void setView(BasePanel view) { this.view = view; }

	SelectionManager() {
		selectedItems = new HashSet<>();
		selectedPoints = new HashSet<>();
		currentDocument = null;
		highlightedPoints = new HashSet<>();
	}

	private AbstractGizmo selectedVertex;

	/** The gizmo last chosen in the structure tree; null if none is. */
	public static AbstractGizmo getSelectedVertex() {
		return getInstance().selectedVertex;
	}

	public void setSelectedVertex(AbstractGizmo vertex) {
		this.selectedVertex = vertex;
	}

	/** The document the structure tree works on: the current document of the structure model. */
	public static Document2 getSelectedDocument() {
		AppContext3 context = AppContext3.getInstance();
		return context != null ? context.getStructureModel().getCurrentDocument() : null;
	}

	/** Takes the changes of the selected items as saved, before the tree changes. */
	public void commitChanges() {
		List<Entity2> items;
		synchronized (selectedItems) {
			items = new ArrayList<>(selectedItems);
		}
		for (Entity2 item : items) {
			item.commitChanges();
		}
	}

	public Action2 getPendingAction() {
		return pendingAction;
	}

	public synchronized Geometry2 getActiveSession() {
		return activeDocument;
	}

	public synchronized TextElement getActiveView() {
		return activeView;
	}

	public synchronized ExportSource getActiveStructure() {
		return activeStructure;
	}

	private boolean notifyView(@Nullable2 Bindable target) {
		view.setTarget(target);
		view.update();
		return target != null;
	}

	public synchronized void setActiveStructure(ExportSource structure) {
		clearActiveItems();
		activeStructure = structure;
		notifyView(activeStructure);
	}

	public synchronized void setActiveTool(Palette2 tool) {
		clearActiveItems();
		activeTool = tool;
		notifyView(activeTool);
	}


	public synchronized void setActivePalette(FilterSource palette) {
		clearActiveItems();
		activePalette = palette;
		notifyView(activePalette);
	}

	public void clearActiveItems() {
		activeTool = null;
		activePalette = null;
		activeStructure = null;
		activeView = null;
		activeGroup = null;
		activeLayer = null;
		activeDocument = null;
		activeSite = null;
		activeSubject = null;
		activeDrawing = null;
	}

	public synchronized void setActiveGroup(FileSource group) {
		activeGroup = group;
		activeLayer = null;
		activeStructure = null;
		activeView = null;
		activeDocument = null;
		activeSite = null;
		activeSubject = null;
		activeDrawing = null;

		notifyView(activeGroup);
	}

	public synchronized void setActiveLayer(FileMerger layer) {
		activeLayer = layer;
		activeGroup = null;
		activeStructure = null;
		activeView = null;
		activeDocument = null;
		activeSite = null;
		activeSubject = null;
		activeDrawing = null;

		notifyView(activeLayer);
	}

	public synchronized void setActiveSite(ItemSelection site) {
		activeSite = site;
		activeLayer = null;
		activeGroup = null;
		activeStructure = null;
		activeView = null;
		activeDocument = null;
		activeSubject = null;
		activeDrawing = null;
		notifyView(activeSite);
	}

	public synchronized void setActiveSubject(MapLayer subject) {
		activeSite = null;
		activeSubject = subject;
		activeDrawing = null;
		activeLayer = null;
		activeGroup = null;
		activeStructure = null;
		activeView = null;
		activeDocument = null;
		notifyView(activeSubject);
	}

	public synchronized void setActiveDrawing(KeyplanLayer drawing) {
		activeSubject = null;
		activeSite = null;
		activeDrawing = drawing;
		activeLayer = null;
		activeGroup = null;
		activeStructure = null;
		activeView = null;
		activeDocument = null;
		notifyView(activeDrawing);
	}

	public synchronized void setActiveDocument(Geometry2 document) {
		activeLayer = null;
		activeSubject = null;
		activeDrawing = null;
		activeSite = null;
		activeGroup = null;
		activeStructure = null;
		activeView = null;
		activeDocument = document;
		notifyView(activeDocument);
	}

	public synchronized boolean setActiveView(@Nullable2 TextElement textElement) {
		activeView = textElement;
		applyCommand(activeView);
		activeStructure = null;
		activeDocument = null;
		activeSite = null;
		activeSubject = null;
		activeDrawing = null;
		if (textElement != null) {
			selectItem(textElement.getLinkedItem());
		}

		notifyView(textElement);
		return true;
	}

	public boolean applyCommand(Item2 command) {
		if (getPendingAction() == null) return false;
		try {
			if (getPendingAction().select(command)) {
				clearPendingAction();
				return true;
			}
		} catch (Exception ex) {
			Log.Logs.error(Log.describe(ex));
		}
		return false;
	}

	public synchronized boolean clearIfActiveView(TextElement textElement) {
		if (!Objects.equals(activeView, textElement))
			return false;

		return setActiveView(null);
	}

	public AttributedItem getPickObservable() {
		return pickObservable;
	}

	@NonNull
	public AttributedItem getRootObservable() {
		return rootObservable;
	}

	@NonNull
	public void resetCurrentRoot() {
		this.currentRoot = new AttributedItem(rootObservable);
	}

	public void applyCurrentRoot() { setCurrentRoot(this.currentRoot); }

	public void addRootObserver(Observer o) {
		rootObservable.addObserver(o);
	}

	public void removeRootObserver(Observer o) {
		rootObservable.deleteObserver(o);
	}

	public void setCurrentRoot(@Nullable2 FormatOption root) {
		App app = App.getInstance();
		FormatOption target = root;
		if (target == null) {
			target = app.getSettings().getDefaultRoot();
		}
		if (target == null) return;
		rootObservable.copyFrom(target);
		Entity2 s = getFirstSelectedItem();
		if (s != null) {
			if (s != root)
				s.resetAppearance();

			s.updateAppearance();
			s.fireChange(ChangeType.APPEARANCE_MODIFIED, false);
		}

		AppContext3 mp = AppContext3.getInstance();
		mp.refreshViews();
	}

	public static Projector createBinding(Projector3 source) {
		var root = Projector3.resolve(SelectionManager.getInstance().getRootObservable(),
				source, false);
		return new Projector(root);
	}

	public void setSource(Projector3 source) {
		if (source instanceof Geometry2) {
			currentDocument = (Geometry2) source;
			return;
		}
		if (source != null)
			Log.Logs.warn(STRINGS[9] +
					source.getClass().getSimpleName());
	}

	public static Geometry2 getActiveDocument() {
		return SelectionManager.getInstance().currentDocument;
	}

	public static Locator2 getActiveDocumentModel() {
		return getActiveDocument() != null ? getActiveDocument().getLocator() : null;
	}

	public static FileIndex getActiveDocumentData() {
		return getActiveDocument() != null ? getActiveDocument().getFileIndex() : null;
	}

	public static TreeModelSync getActiveDocumentEditor() {
		return getActiveDocument() instanceof Geometry2 ? getActiveDocument().getTreeModelSync() : null;
	}

	public static CellRef getActiveDocumentLayout() {
		return getActiveDocument() != null ? getActiveDocument().getCellRef() : null;
	}

	public static FileNode getActiveNode() {
		return getActiveDocumentLayout() != null ? getActiveDocumentLayout().getActivePoint(false) : null;
	}

	public static FileNode getDefaultNode() {
		return getActiveDocumentLayout() != null ? getActiveDocumentLayout().getDefaultPoint() : null;
	}

	public synchronized FileNode getHoveredPoint() {
		return hoveredPoint;
	}

	public synchronized Set<FileNode> getHighlightedPoints() {
		return highlightedPoints;
	}

	public synchronized boolean hasHighlightedPoints() {
		return !getHighlightedPoints().isEmpty();
	}

	private boolean isHighlighted(FileNode node) {
		return getHighlightedPoints().contains(node);
	}

	public static Entity2 getCurrentHovered() {
		return SelectionManager.getInstance().getHoveredItem();
	}

	public static FileNode getFirstSelectedPoint() {
		return SelectionManager.getInstance().findFirstSelectedPoint();
	}

	public static FileNode findActivePoint(boolean allowDefault) {
		FileNode activePoint = getActiveNode();
		if (activePoint != null) return activePoint;
		if (allowDefault)
			return getDefaultNode();
		return null;
	}

	public void ensureRootSelected() {
		boolean gone = true;
		for (FormatOption item : getRoots(true)) {
			if (rootObservable.equals(item)) {
				gone = false;
				break;
			}
		}
		if (gone) {
			setCurrentRoot((FormatOption) null);
		}
	}

	public static FormatOption[] getRoots(boolean all) {
		List<?> filesystems = App.getInstance().getFileSystems(all);
		SelectionManager sm = SelectionManager.getInstance();
		boolean hasPicks = sm.getPickObservable().getValue() != null;
		int extra = 1 + ((hasPicks) ? 1 : 0);

		FormatOption[] roots = new FormatOption[filesystems.size() + extra];
		roots[0] = App.getInstance().getLocalRoot();
		if (hasPicks)
			roots[1] = sm.getPickObservable();

		for (int i = 0; i < filesystems.size(); i++) {
			roots[i + extra] = (FormatOption) filesystems.get(i);
		}
		return roots;
	}

	public Entity2 getFirstSelectedItem() {
		Entity2 item = null;
		synchronized (selectedItems) {
			item = CollectionUtil.first(selectedItems);
		}
		return item;
	}

	public static Entity2 getCurrentSelectedItem() {
		return SelectionManager.getInstance().getFirstSelectedItem();
	}

	public static ActiveModel getCurrentSelection() {
		Entity2 item = getCurrentSelectedItem();
		if (item != null) return item;
		FileNode point = getFirstSelectedPoint();
		return point;
	}

	public static void deselectCurrent() {
		Entity2 item = getCurrentSelectedItem();
		if (item != null) {
			item.setSelected(false, true);
		}
	}

	private synchronized boolean isSelected(ActiveModel p) {
		if (p instanceof Entity2) {
			if (selectedItems == null || !selectedItems.contains(p))
				return false;
			return true;
		} else if (p instanceof FileNode) {
			if (selectedPoints == null || !selectedPoints.contains(p))
				return false;
			return true;
		}
		return false;
	}

	public static boolean isItemSelected(ActiveModel p) {
		SelectionManager instance = SelectionManager.getInstance();
		return instance != null ? instance.isSelected(p) : false;
	}

	private synchronized boolean isHovered(ActiveModel p) {
		if (p instanceof Entity2) {
			if (hoveredItem != p)
				return false;
			return true;
		} else if (p instanceof FileNode) {
			if (hoveredPoint != p)
				return false;
			return true;
		}
		return false;
	}

	public static boolean isItemHovered(ActiveModel p) {
		SelectionManager instance = SelectionManager.getInstance();
		return instance != null ? instance.isHovered(p) : false;
	}

	public Entity2 getHoveredItem() {
		if (hoveredItem == null) return null;
		synchronized (hoveredItem) {
			return hoveredItem;
		}
	}

	public PickResult2 getActiveMouseTarget() {
		return activeMouseTarget;
	}

	public Optional<PickResult2> getPendingMouseTarget() {
		return Optional.<PickResult2>ofNullable(pendingMouseTarget);
	}

	@Deprecated
	public void setMouseTarget(AppContext mp, PickResult2 target, MouseMode mode) {
		PickResult2 choice = null;
		if (target != null) {
			choice = new PickResult2(target, mode);
			choice.sceneRef = mp;
			if (mp instanceof PixelContext && target.getSource() == PickSource.PIXEL_SELECT) {
				choice.setTarget(target.getTarget(), target.getSource());
			}
		}

		switch (mode) {
			case MouseMode.MOUSE_HOVER -> {
				pendingMouseTarget = choice;
				modeHandlers[LEFT_INDEX].notifyEvent(pendingMouseTarget);
				return;
			}
			case MouseMode.MOUSE_CLICK -> {
				break;
			}
			default -> {
				return;
			}
		}
		applyMouseTarget(choice);
	}

	private void applyMouseTarget(PickResult2 choice) {
		activeMouseTarget = choice;
		modeHandlers[RIGHT_INDEX].notifyEvent(activeMouseTarget);
		pendingMouseTarget = null;
		modeHandlers[LEFT_INDEX].notifyEvent(null);
	}

	public boolean hasMouseTarget(MouseMode mode) {
		switch (mode) {
			case MouseMode.MOUSE_HOVER -> {
				return modeHandlers[LEFT_INDEX].hasObservers();
			}
			case MouseMode.MOUSE_CLICK -> {
				return modeHandlers[RIGHT_INDEX].hasObservers();
			}
			case MouseMode.MOUSE_ANY -> {
				return modeHandlers[RIGHT_INDEX].hasObservers() || modeHandlers[LEFT_INDEX].hasObservers();
			}
		}

		return false;
	}

	public void addMouseObserver(MouseMode mode, Observer observer) {
		switch (mode) {
			case MouseMode.MOUSE_HOVER, MouseMode.MOUSE_CLICK -> {
				modeHandlers[mode.ordinal()].addObserver(observer);
				break;
			}
			case MouseMode.MOUSE_ANY -> {
				modeHandlers[LEFT_INDEX].addObserver(observer);
				modeHandlers[RIGHT_INDEX].addObserver(observer);
				break;
			}
			default -> {
				return;
			}
		}
	}

	public void removeMouseObserver(MouseMode mode, Observer observer) {
		switch (mode) {
			case MouseMode.MOUSE_HOVER -> {
				modeHandlers[LEFT_INDEX].deleteObserver(observer);
				break;
			}
			case MouseMode.MOUSE_CLICK -> {
				modeHandlers[RIGHT_INDEX].deleteObserver(observer);
				break;
			}
			case MouseMode.MOUSE_ANY -> {
				modeHandlers[LEFT_INDEX].deleteObserver(observer);
				modeHandlers[RIGHT_INDEX].deleteObserver(observer);
				break;
			} default -> {
				return;
			}
		}
	}

	public FileNode findFirstSelectedPoint() {
		FileNode node = null;
		synchronized (selectedPoints) {
			if (!CollectionUtil.isEmpty(selectedPoints)) {
				node = selectedPoints.iterator().next();
			}
		}
		return node;
	}

	public List<FileNode> getSelectedPointsList() {
		List<FileNode> l = null;
		synchronized (selectedPoints) {
			l = new ArrayList<FileNode>(selectedPoints);
		}
		return l;
	}

	private synchronized void rebuildSelectionSets() {
		getHighlightedPoints().clear();

		for (Entity2 item : selectedItems) {
			Object n = item.getParentNode();
			if (n instanceof FileNode)
				getHighlightedPoints().add((FileNode) n);
		}
		for (FileNode point : selectedPoints) {
			Object n = point.getParentNode();
			if (n instanceof FileNode)
				getHighlightedPoints().add((FileNode) n);
		}
		Object hover = hoveredItem != null ? hoveredItem.getParentNode() : null;
		hoveredPoint = hover instanceof FileNode ? (FileNode) hover : null;
	}

	public synchronized void deselectItem(Entity2 item) {
		if (hoveredItem == item) {
			hoveredItem = null;
		}
		List<Entity2> deselections = new ArrayList<Entity2>();
		deselections.add(item);
		updateSelection(deselections, null, null, null, false);
	}

	public synchronized void removeCurrentRoot(FormatOption root) {
		if (rootObservable.equals(root)) {
			rootObservable.copyFrom(root);
		}
	}

	@NonNull
	private static Pair<List<Entity2>, List<FileNode>> computeSelectionDiff(Collection<Entity2> prevItems, Collection<FileNode> prevPoints,
																			 Collection<Entity2> nextItems, Collection<FileNode> nextPoints) {
		List<Entity2> deselections = null;
		if (!CollectionUtil.isEmpty(prevItems)) {
			deselections = new ArrayList<>();
			if (CollectionUtil.isEmpty(nextItems)) {
				deselections.addAll(prevItems);
			} else {
				for (Entity2 item : prevItems) {
					if (!nextItems.contains(item)) {
						deselections.add(item);
					}
				}
			}
		}

		List<FileNode> pointDeselections = null;
		if (!CollectionUtil.isEmpty(prevPoints)) {
			pointDeselections = new ArrayList<>();
			if (CollectionUtil.isEmpty(nextPoints)) {
				pointDeselections.addAll(prevPoints);
			} else {
				for (FileNode point : prevPoints) {
					if (!nextPoints.contains(point)) {
						pointDeselections.add(point);
					}
				}
			}
		}

		return new Pair<List<Entity2>, List<FileNode>>(deselections, pointDeselections);
	}

	public synchronized void applySelection(List<Entity2> itemsToAdd, List<FileNode> pointsToAdd,
										  boolean replace, boolean notify) {
		List<Entity2> itemsToRemove = null;
		List<FileNode> pointsToRemove = null;
		if (replace) {
			Pair<List<Entity2>, List<FileNode>> diff = computeSelectionDiff(selectedItems, selectedPoints, itemsToAdd, pointsToAdd);
			itemsToRemove = diff.getKey();
			pointsToRemove = diff.getValue();
		}
		updateSelection(itemsToRemove, itemsToAdd, pointsToRemove, pointsToAdd, notify);
	}

	public synchronized void selectItems(List<Entity2> items, List<FileNode> points) {
		applySelection(items, points, true, true);
	}

	public synchronized void selectItem(ActiveModel item) {
		Entity2 instance = (item instanceof Entity2) ? (Entity2) item : null;
		FileNode point = (item instanceof FileNode) ? (FileNode) item : null;

		if (instance == null && point == null) {
			setActiveView(null);
			applySelection(null, null, true, true);
		}

		List<Entity2> items = new ArrayList<Entity2>();
		if (instance != null)
			items.add(instance);

		List<FileNode> points = new ArrayList<FileNode>();
		if (point != null)
			points.add(point);

		selectItems(items, points);
	}

	public synchronized void selectObject(Object object) {
		final Entity2 instance = (object instanceof Entity2) ? (Entity2) object : null;
		final FileNode point = (object instanceof FileNode) ? (FileNode) object : null;
		if (instance == null && point == null) return;

		List<Entity2> items = new ArrayList<Entity2>();
		if (instance != null) items.add(instance);

		List<FileNode> points = new ArrayList<FileNode>();
		if (point != null) {
			points.add(point);
			point.forEachItem(p -> {
				items.add(p);
			});
		}

		replaceSelection(items, points, true);
	}

	public synchronized void replaceSelection(List<Entity2> items, List<FileNode> points, boolean notify) {
		updateSelection(items, null, points, null, notify);
	}

	public synchronized void selectAllItems() {
		List<Entity2> addedItems = null;
		if (!CollectionUtil.isEmpty(selectedItems)) {
			addedItems = new ArrayList<>();
			addedItems.addAll(selectedItems);
		}
		updateSelection(addedItems, null, null, null, true);
	}

	public synchronized void selectAllPoints() {
		List<FileNode> addedPoints = null;
		if (selectedPoints.size() > 0) {
			addedPoints = new ArrayList<>();
			addedPoints.addAll(selectedPoints);
		}
		updateSelection(null, null, addedPoints, null, true);
	}

	public synchronized void clearSelection() {
		removeDocumentSelection((Geometry2) null);
	}

	public synchronized void removeDocumentSelection(Geometry2 document) {
		List<Entity2> deselections = null;
		if (!selectedItems.isEmpty()) {
			deselections = new ArrayList<>();
			if (document != null) {
				for (Entity2 instance : selectedItems) {
					if (instance.getDocument() == document) {
						deselections.add(instance);
					}
				}
			} else {
				deselections.addAll(selectedItems);
			}
		}

		List<FileNode> pointDeselections = null;
		if (!selectedPoints.isEmpty()) {
			pointDeselections = new ArrayList<>();
			if (document != null) {
				for (FileNode point : selectedPoints) {
					if (point.getDocument() == document) {
						pointDeselections.add(point);
					}
				}
			} else {
				pointDeselections.addAll(selectedPoints);
			}
		}

		if (activeDocument == document)
			activeDocument = null;

		updateSelection(deselections, null, pointDeselections, null, true);
	}

	private synchronized void updateSelection(List<Entity2> itemsToRemove, List<Entity2> itemsToAdd,
											  List<FileNode> pointsToRemove, List<FileNode> pointsToAdd, boolean notify) {
		List<Entity2> deselected = new ArrayList<>();
		List<Entity2> selected = new ArrayList<>();
		boolean changed = false;

		if (itemsToRemove != null) {
			deselected.addAll(itemsToRemove);
			for (Entity2 item : itemsToRemove) {
				item.markDeselected();
				if (selectedItems.remove(item)) {
					changed = true;
				}
			}
		}

		List<FileNode> deselectedPoints = new ArrayList<>();
		List<FileNode> selectedPoints = new ArrayList<>();
		if (pointsToRemove != null) {
			deselectedPoints.addAll(pointsToRemove);
			for (FileNode point : pointsToRemove) {
				if (this.selectedPoints.remove(point)) {
					changed = true;
				}
			}
		}

		if (itemsToAdd != null) {
			for (Entity2 item : itemsToAdd) {
				if (item instanceof PickGroup) {
					continue;
				}
				if (!item.isMarkedSelected()) {
					item.markSelected();
					selected.add(item);
				}
				if (selectedItems.add(item))
					changed = true;
			}
		}

		if (pointsToAdd != null) {

			selectedPoints.addAll(pointsToAdd);
			for (FileNode point : pointsToAdd) {
				if (this.selectedPoints.add(point))
					changed = true;
			}
		}

		if (!changed) return;

		rebuildSelectionSets();
		if (notify) {
			Set<Entity2> deselectedSet = null;
			if (!CollectionUtil.isEmpty(selectedItems)) {
				if (deselectedSet == null) {
					deselectedSet = new HashSet<>();
				}
				deselectedSet.addAll(selectedItems);
			}

			Set<FileNode> selectedPointSet = null;
			if (!CollectionUtil.isEmpty(this.selectedPoints)) {
				if (selectedPointSet == null) {
					selectedPointSet = new HashSet<>();
				}
				selectedPointSet.addAll(this.selectedPoints);
			}
			if (hasHighlightedPoints()) {
				if (selectedPointSet == null) {
					selectedPointSet = new HashSet<>();
				}
				selectedPointSet.addAll(getHighlightedPoints());
			}

			notifySelectionChanged(deselected, selected, deselectedSet, deselectedPoints, selectedPoints, selectedPointSet);

			Entity2 selectedItem = getFirstSelectedItem();
			if (selectedItem != null) {
				applyCommand(selectedItem);
			}

			if(view != null) {
				SwingUtilities.invokeLater(() -> {
					notifyView(getPrimarySelection());
				});
			}

			AppContext3 mp = AppContext3.getInstance();
			if (mp != null) {
				mp.fireAction(ActionTypes.PROPAGATE_ITEM_SELECTION_CHANGE, null);
			}
		}
	}

	private synchronized void setHoveredItem(@Nullable2 Entity2 item, boolean notify) {
		if (hoveredItem == item) return;
		if (AppContext.debugEnabled) {
			Log.Logs.debug(STRINGS[11]);
			if (item != null) {
				Log.Logs.debug(item instanceof PickGroup ? (
						STRINGS[7] + ((PickGroup) item).getPickSource().getTitle()) :
						STRINGS[0] + item.getDisplayName());
			} else {
				Log.Logs.debug(STRINGS[16]);
			}
		}

		Entity2 previous = hoveredItem;
		hoveredItem = item;
		Object hover = hoveredItem != null ? hoveredItem.getParentNode() : null;
		hoveredPoint = hover instanceof FileNode ? (FileNode) hover : null;
		if (notify) {
			notifyHoverChanged(previous, hoveredItem);
		}

		if (AppContext.debugEnabled) {
			Log.Logs.debug(STRINGS[8]);
			if (hoveredItem != null) {
				Log.Logs.debug(hoveredItem instanceof PickGroup ? (
						STRINGS[13] + ((PickGroup) hoveredItem).getPickSource().getTitle()) : STRINGS[10] +
						hoveredItem.getDisplayName());
			} else {
				Log.Logs.debug(STRINGS[4]);
			}
		}
	}

	public synchronized void hoverObject(Object object) {
			if (object != null && !(object instanceof Entity2)) return;
			setHoveredItem((Entity2) object, true);
	}

	private void notifySelectionChanged(List<Entity2> deselectedList, List<Entity2> selectedList, Set<Entity2> deselectedSet,
										List<FileNode> selectedPointList, List<FileNode> selectedSet, Set<FileNode> selectedPointSet) {
			if (listeners.isEmpty()) return;

			SearchResults result = new SearchResults(ResultStatus.SELECTION_CHANGED);
			result.setPrimaryResults(deselectedList);
			result.setSecondaryResults(selectedList);
			result.setUniqueResults(deselectedSet);
			result.setUniqueEntries(selectedPointSet);
			for (SearchResultListener listener : listeners) {
				listener.onSearchResult(result);
			}
	}

	private void notifyHoverChanged(Entity2 previousItem, Entity2 currentItem) {
			if (listeners.isEmpty()) return;

			SearchResults result = new SearchResults(ResultStatus.HOVER_CHANGED);
			result.addPrimary(previousItem);
			result.addSecondary(currentItem);
			for (SearchResultListener listener : listeners) {
				listener.onSearchResult(result);
			}
	}

	public void onChangeEvent(ChangeEvent2 evt) {
		switch (evt.getChangeType()) {
			case DRAWN_ON_TOP_VIEW_MODIFIED:
			case DRAWN_ON_POV_MODIFIED:
			case SRC_LOCATOR_NAME_MODIFIED:
			case SITE_STRUCTURE_NODE_PATH_MODIFIED:
			case DATE_LAST_MODIFIED:
			case NAME_MODIFIED:
			case ITEM_GROUP_MODIFIED:
			case COMMENTS_MODIFIED:
			case HYPERLINK_MODIFIED:
			case STRUCTURE_MODIFIED:
			case TRANSPARENCY_MODIFIED:
			case VERTEX_INSERTED:
			case VERTEX_REMOVED:
			case ATTACHED_FILE_MODIFIED:
			case DRAWN_ON_3D_MODIFIED:
			case DISPLAY_DISTANCE_THRESHOLD_MODIFIED:
			case DISPLAY_OVERLAY_NAME_MODIFIED:
			case DISPLAY_OVERLAY_COMMENTS_MODIFIED:
			case MATRIX_MODIFIED:
			case METADATA_SET_MODIFIED:
			case SPECIFIC_DATA_MODIFIED:
				if (view != null) {
					view.refreshOnChange(evt);
				}
				return;
			case SELECTED_VERTEX_INDEX_MODIFIED:
				if (view == null) return;
				view.invalidate();
				return;
			case ITEM_DELETED:
				selectObject(evt.getItem());
				return;
			case CREATE_MODE_TERMINATED:
				if (!(Boolean) evt.getValue()) {
					selectItem(evt.getItem());
					return;
				}
				selectObject(evt.getItem());
				return;
			default:
				return;
		}
	}

	@Override
	public void onEvent(EventContext2 cmd) {
		try {
			switch (cmd.getKind()) {
				case STRUCTURE_MODIFIED:
				case GROUP_ADDED:
				case GROUP_MODIFIED:
				case GROUP_ACTIVE_MODIFIED:
				case GROUP_COLOR_MODIFIED:
				case GROUP_DRAWN_MODIFIED:
				case GROUP_MODIFIED_LIGHT:
					if (view != null) {
						view.refreshOnSelection(cmd);
					}
					return;
				case GROUP_REMOVED:
					FileNode node = cmd.getGroup() != null ? cmd.getGroup().getNode() : null;
					selectObject(node);
					return;
				case GROUPS_REMOVED:
					replaceSelection(cmd.getLayers(), cmd.getItems(), true);
					return;
				default:
					return;
			}
		} catch (Exception ex) {
			Log.Logs.error(STRINGS[1]);
			Log.Logs.error(Log.describe(ex));
		}
	}

	public void refreshLater() {
		if (view != null) {
			SwingUtilities.invokeLater(() -> {
				view.invalidate();
			});
		}
	}

	public void markViewDirty() {
		if (view != null) {
			view.markDirty();
		}
	}

	@Override
	public void onOpened(Change evt) { }

	@Override
	public void onClosed(Change evt) { }

	@Override
	public void onAdded(DocumentBase document) { }

	@Override
	public void onChanged(ContextHolder holder) {
		if (!(holder.getContext() instanceof Geometry2)) {
			return;
		}

		final Geometry2 document = (Geometry2)holder.getContext();
		final Geometry2 newDocument = App.getInstance().findFirst(Geometry2.class);
		removeDocumentSelection(document);
		if (currentDocument == document) {
			currentDocument = newDocument;
		}
		if (activeStructure != null && App.getDocumentOf((Object) activeStructure) == document ||
				activeView != null && App.getDocumentOf(activeView) == document) {
			refreshStructure(newDocument);
		}
	}

	private void refreshStructure(Geometry2 document) {
		activeStructure = document.getLocator().getRootStructure();
		activeView = null;

		final AppContext3 mp = AppContext3.getInstance();
		if (mp.getSitePanel() != null) {
			if (activeStructure == null || App.ownsStructure(document, activeStructure)) {
				if (mp.getSitePanel().applyNodeInSiteView(activeStructure, null, null, true)) {
					document.getLocator().select((PathNode) activeStructure);
				}
			}
		}
	}

	@Override
	public void onRemoved(DocumentBase document) { }

	@Override
	public void onUpdated(DocumentBase document) { }

	public synchronized Bindable getPrimarySelection() {
		if (hasHighlightedPoints()) {
			return getHighlightedPoints().iterator().next();
		}

		Entity2 item = getFirstSelectedItem();
		if (item != null && !(item instanceof PickGroup)) {
			return item;
		}

		FileNode point = findFirstSelectedPoint();
		if (point != null) {
			return point;
		}

		if (activeStructure != null) return activeStructure;
		if (activeView != null) return activeView;
		if (activeTool != null) return activeTool;
		if (activePalette != null) return activePalette;
		if (activeGroup != null) return activeGroup;
		if (activeLayer != null) return activeLayer;
		if (activeDrawing != null) return activeDrawing;
		if (activeSubject != null) return activeSubject;
		if (activeSite != null) return activeSite;
		return activeDocument;
	}

	@Override
	public void onEventA(ProcessingState state) { }

	@Override
	public void onEventB(ProcessingState state) { }

	@Override
	public void onEventC(ProcessingState state) { }

	@Override
	public void onEventD(ProcessingState state) { }

	@Override
	public void onEventE(ProcessingState state) { }

	@Override
	public void onEventM(ProcessingState state) { }

	@Override
	public void onEventN(ProcessingState state) { }

	@Override
	public void onEventT(ProcessingState state) { }

	@Override
	public void onEventF(ProcessingState event) {
		if (view == null || !(event.getOwner() instanceof Bindable))
				return;

		view.refreshIfTarget((Bindable) event.getOwner());
	}

	@Override
	public void onEventG(ProcessingState event) {
		if (view == null || !(event.getOwner() instanceof Bindable))
			return;

		view.refreshIfTarget((Bindable) event.getOwner());
	}

	@Override
	public void onEventH(ProcessingState event) {
		if (view == null || !(event.getOwner() instanceof Bindable))
			return;

		view.refreshIfTarget((Bindable) event.getOwner());
	}

	@Override
	public void onEventI(ProcessingState event) {
		if (view == null || !(event.getOwner() instanceof Bindable))
			return;

		view.refreshIfTarget((Bindable) event.getOwner());
	}

	@Override
	public void onEventJ(ProcessingState event) {
		if (view == null || !(event.getOwner() instanceof Bindable))
			return;

		view.refreshIfTarget((Bindable) event.getOwner());
	}

	@Override
	public void onEventK(ProcessingState event) {
		if (view == null || !(event.getOwner() instanceof Bindable))
			return;

		view.refreshIfTarget((Bindable) event.getOwner());
	}

	@Override
	public void onEventL(ProcessingState event) {
		if (view == null || !(event.getOwner() instanceof Bindable))
			return;

		view.refreshIfTarget((Bindable) event.getOwner());
	}

	@Override
	public void onEventS(ProcessingState event) {
		if (view == null || !(event.getOwner() instanceof Bindable))
			return;

		view.refreshIfTarget((Bindable) event.getOwner());
	}

	@Override
	public void onEventO(ProcessingState state) {
		if (view == null || !(state.getTag() instanceof Bindable))
			return;

		view.refreshIfTarget((Bindable) state.getTag());
	}

	@Override
	public void onEventP(ProcessingState state) {
		if (view == null || !(state.getTag() instanceof Bindable))
			return;

		view.refreshIfTarget((Bindable) state.getTag());
	}

	@Override
	public void onEventQ(ProcessingState state) {
		if (view == null || !(state.getTag() instanceof Bindable))
			return;

		view.refreshIfTarget((Bindable) state.getTag());
	}

	@Override
	public void onEventR(ProcessingState state) {
		if (view == null || !(state.getTag() instanceof Bindable))
			return;

		view.refreshIfTarget((Bindable) state.getTag());
	}

	public boolean startAction(@NonNull Action2 action, @NonNull Object data,
							   @Nullable2 Function<Object, ActionResult> processor) {
		if (getPendingAction() != null && getPendingAction().isRunning()) {
			Log.Logs.warn(STRINGS[5] +
					getPendingAction().getClass().getSimpleName());
			if (!cancelAction(true)) return false;
		}

		pendingAction = action;
		try {
			getPendingAction().begin(data, processor == null ? null : processor.andThen(SelectionManager::toStatus));
		} catch (Exception ex) {
			Log.Logs.error(ex.toString());
			cancelAction(true);
			return false;
		}
		return true;
	}

	/** The status an action takes from its processor's result: failed, succeeded, or still running without one. */
	private static ActionStatus toStatus(ActionResult result) {
		if (result == null) return ActionStatus.NORMAL;
		return result == ActionResult.FAILED ? ActionStatus.FAILED : ActionStatus.SUCCESS;
	}

	public void startCommand(Action2 action, Item2 command) {
		startAction(action, command, null);
	}

	protected void clearPendingAction() {
		if (getPendingAction() == null || !getPendingAction().isFinished()) return;
		pendingAction = null;
	}

	public boolean cancelAction(boolean showMessages) {
		if (getPendingAction() != null) {
			if (!getPendingAction().finish(showMessages) && showMessages) {
				ComponentFactory2.createElement(STRINGS[3], STRINGS[2], null);
			}

			getPendingAction().setShowMessages(showMessages);
			pendingAction = null;
		}
		return true;
	}

	@Override
	public void handleEvent(EventContext he) { }

	public boolean pickPovPoint() {
		AppContext3 mp = AppContext3.getInstance();
		if (!FeatureFlags2.UHDMode.isEnabled() || !mp.hasPovViews()) {
			ComponentFactory2.createElement(STRINGS[12], STRINGS[6], null);
			return false;
		}

		for (AppContext mpx : mp.getContexts(ViewType.POV)) {
			if (mpx == null) continue;
			Entity m3d = mpx.getEntity();
			if (m3d == null || !m3d.isActive()) continue;
			startAction(new PovPointAction(), null, m -> {
				return m3d.applyPick(m) ? ActionResult.SUCCESS : ActionResult.FAILED;
			});
			return true;
		}
		ComponentFactory2.createElement(STRINGS[14], STRINGS[15], null);
		return false;
	}

	public void handleSelection(@NonNull TreeItem ci) {
		AppContext3 mp = AppContext3.getInstance();
		Object userObject = ci instanceof DelegatingNode ? ((DelegatingNode) ci).getNode() : ci;
		if (userObject instanceof Entity2) {
			selectItem((Entity2) userObject);
			return;
		}

		if (userObject instanceof AppState) {
			AppState state = (AppState) userObject;
			FileNode point = state.getPoint();
			if (point != null) {
				if (isHighlighted(point)) {
					return;
				}
				selectItem(state.getPoint());
			} else {
				selectObject(state.getSelectionTarget());
			}
			return;
		}

		if (userObject instanceof ExportSource) {
			setStructureSelection((ExportSource) userObject, true, false);
			return;
		}
		if (userObject instanceof TextElement) {
			setActiveView((TextElement) userObject);
			((TextElement) userObject).getNavigator().select((PathNode) userObject);
			return;
		}

		if (userObject instanceof Palette2) {
			setActiveTool((Palette2) userObject);
			((Palette2) userObject).getLayer().getLocator().select((Palette2) userObject);
			return;
		}
		if (userObject instanceof FilterSource) {
			setActivePalette((FilterSource) userObject);
			((FilterSource) userObject).getOwner().getLocator().select((FilterSource) userObject);
			return;
		}

		if (userObject instanceof FileMerger) {
			setActiveLayer((FileMerger) userObject);
			final Locator2 model = ((FileMerger) userObject).getOwner().getLocator();
			model.select((FileMerger) userObject);
			return;
		}

		if (userObject instanceof FileSource) {
			setActiveGroup((FileSource) userObject);
			final Locator2 model = ((FileSource) userObject).getOwner() != null ?
					((FileSource) userObject).getOwner().getLocator() : null;
			if (model == null) return;
			model.select((FileSource) userObject);
			return;
		}

		if (userObject instanceof ItemSelection) {
			setActiveSite((ItemSelection) userObject);
			if (mp == null || mp.getSitePanel() == null) return;
			LoadRequest request = new LoadRequest(mp.getSitePanel(), null, null, false, null, null);
			request.filePath = ((ItemSelection) userObject).getFullPath();
			mp.fireAction(ActionTypes.APPLY_EXTERNAL_HTML_IN_SITE_LEVEL_VIEW_PANEL, request);
			return;
		}

		if (userObject instanceof MapLayer) {
			setActiveSubject((MapLayer) userObject);
			if (userObject instanceof SubjectLayer) {
				setStructureSelection(((SubjectLayer) userObject).getStructure(), false, true);
			}
			return;
		}

		if (userObject instanceof KeyplanLayer) {
			setStructureSelection(((KeyplanLayer) userObject).getOwner(), true, false);
			return;
		}

		if (userObject instanceof FileIndex) {
			setActiveDocument(((FileIndex) userObject).getDocument());
			return;
		}

		if (userObject instanceof Geometry2) {
			setActiveDocument((Geometry2) userObject);
			return;
		}
		clearSelection();
	}

	private void setStructureSelection(ExportSource structure, boolean panelActivate, boolean def) {
			final AppContext3 mp = AppContext3.getInstance();
			if (panelActivate) {
				setActiveStructure(structure);
			}

			if (mp == null || mp.getSitePanel() == null) return;

			final boolean srbRefresh = mp.isStructureDefault();
			mp.setStructureDefault(def, false);
			if (mp.getSitePanel().applyNodeInSiteView(structure, null, null, false)) {
				if (panelActivate && structure != null) {
					structure.getNavigator().select((PathNode) structure);
				}
			}

			if (srbRefresh != def) {
				if (mp.getSitePanel().getCurrentComponent() != null) {
					mp.getSitePanel().reload();
				}
			}
	}

	public void startPointTool() {
		startCommand(new StartPointAction(), getFirstSelectedPoint());
	}

	/** The selected items, in no particular order. */
	public List<Entity2> getSelectedItems() {
		synchronized (selectedItems) {
			return new ArrayList<>(selectedItems);
		}
	}
}
