/*
 * A Swing tree table that keeps its selection in step with a shared selection and a cache, and
 * offers a typed search filter on the selected settings entity. Cache callbacks reload the tree
 * from the model's current selection and reselect nodes through selectPath, while valueChanged
 * pushes user selections out to SelectionManager. The updating flag is set around that outbound
 * push, and every cache callback returns early while it is set. Search mode is toggled by mouse or
 * Enter. While it is on, the table registers itself as a key filter and a self-rescheduling task
 * blinks the selection colour. Context menus list an owner entry, one entry per child entity and
 * one entry per configured page name.
 */
package unnamed;

import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jdesktop.swingx.treetable.TreeTableNode;

public class SearchableTreeTable extends DndTreeTable implements CacheListener, Refreshable,
	KeyFilter, SearchResultListener {

    private static final String[] TEXTS;

    static {
	// Filled in two passes, one per block, each with its own seed and first chunk length. After
	// each chunk, one character holds the length of the next chunk, and the pos++ at the top of
	// the loop skips it.
	String[] texts = new String[17];
	int count = 0;
	String data = "";
	int dataLength = data.length();
	int chunkLength = 21;
	int pos = -1;
	int seed = 96;
	boolean secondPart = false;
	while (true) {
	    pos++;
	    texts[count++] = decode(data.substring(pos, pos + chunkLength), seed);
	    pos += chunkLength;
	    if (pos < dataLength) {
		chunkLength = data.charAt(pos);
		continue;
	    }
	    if (secondPart) {
		break;
	    }
	    // the remaining entries come from a second block with its own seed
	    secondPart = true;
	    data = "";
	    dataLength = data.length();
	    chunkLength = 35;
	    pos = -1;
	    seed = 29;
	}
	TEXTS = texts;
    }

    /**
     * Each character is XORed with the seed combined with a key that cycles every seven positions,
     * so index 7 reuses the key of index 0. Results are interned so that equal strings share one
     * instance.
     */
    private static String decode(String chunk, int seed) {
	char[] chars = chunk.toCharArray();
	int index = 0;
	do {
	    int key;
	    switch (index % 7) {
	    case 0:
		key = 9;
		break;
	    case 1:
		key = 58;
		break;
	    case 2:
		key = 43;
		break;
	    case 3:
		key = 64;
		break;
	    case 4:
		key = 28;
		break;
	    case 5:
		key = 7;
		break;
	    default:
		key = 96;
		break;
	    }
	    chars[index] = (char) (chars[index] ^ (seed ^ key));
	    index++;
	} while (index < chars.length);
	return new String(chars).intern();
    }

    private TreeModelSync model = null;
    /**
     * While true, the cache callbacks return without acting; valueChanged sets it around its call
     * to SelectionManager.
     */
    private boolean updating = false;
    /**
     * Model index of the column whose key equals TEXT_I; the last match wins, and it stays -1 when
     * none matches.
     */
    private int keyColumn = -1;
    private boolean searchActive;
    private StringBuilder searchText;
    Runnable blinkTask = () -> {
	blink();
    };

    /** Sets the updating flag. */
    @Override
    public void setUpdating(boolean updating) {
	this.updating = updating;
    }

    @Override
    public boolean isUpdating() {
	return updating;
    }

    public int getKeyColumn() {
	return keyColumn;
    }

    public SearchableTreeTable(TreeModelSync model, FilteredTreeTableModel tm,
	    ConfigMap rm, boolean md, int ts, ConfigMap scols, ConfigMap acols, java.util.List<ConfigMap> tables,
	    ConfigMap c) {
	super(tm, rm, md, ts, scols, acols, tables, c);
	// Only the key column gets PageCellRenderer. A failure to install it is logged and leaves the
	// table usable.
	String[] s = tm.getColumnKeys();
	if (s != null) {
	    for (int i = 0; i < s.length; i++) {
		if (s[i].equals(TEXT_I)) {
		    keyColumn = i;
		}
	    }
	}
	this.model = model;
	int col = getKeyColumn();
	if (col != -1) {
	    PageCellRenderer r = new PageCellRenderer(this);
	    try {
		getColumnModel().getColumn(col).setCellRenderer(r);
	    } catch (Exception e) {
		Log.Logs.error(TEXT_H + e.toString());
	    }
	}
    }

    @Override
    public boolean canDragSelected() {
	return false;
    }

    /**
     * Reloading first rebuilds the nodes, so a node looked up after the reload is the one whose
     * path is added. Clearing removes every current selection path before the new one is added.
     */
    private void selectPath(boolean refresh, boolean clear, ItemTableNode node) {
	if (refresh) {
	    AppSettings root = model.findSelection();
	    loadData(root, true, true);
	}
	TreeSelectionModel tsm = getTreeSelectionModel();
	if (clear) {
	    tsm.removeSelectionPaths(tsm.getSelectionPaths());
	}
	if (node != null) {
	    TreeTableNode[] path1 = getDndModel().getPathToRoot(node);
	    tsm.addSelectionPath(new TreePath(path1));
	}
    }

    @Override
    protected void processFocusEvent(FocusEvent evt) {
	super.processFocusEvent(evt);
	// Losing focus ends any active search and unregisters the key filter, so keystrokes meant for
	// other components are not consumed.
	if (evt.getID() == FocusEvent.FOCUS_LOST) {
	    if (searchActive) {
		toggleSearch();
	    }
	    AppContext3.getInstance().removeKeyFilter(this);
	}
    }

    @Override
    public void onUpdate(CacheEvent n) {
	if (isUpdating()) {
	    return;
	}
	selectPath(true, true, null);
    }

    @Override
    public void onClear(CacheEvent n) {
	if (isUpdating()) {
	    return;
	}
	repaint();
    }

    @Override
    public void onCreate(CacheEvent n) {
	if (isUpdating()) {
	    return;
	}
	// findNode may return null; selectPath then only reloads and clears the selection.
	AppSettings root = (AppSettings) n.getConfig().get(TEXT_E);
	if (root == null) {
	    return;
	}
	FilteredTreeTableModel tm = (FilteredTreeTableModel) getTreeTableModel();
	ItemTableNode child1 = tm.findNode(root, null);
	selectPath(true, true, child1);
    }

    @Override
    public void onDestroy(CacheEvent n) {
	if (isUpdating()) {
	    return;
	}
	AppSettings root = (AppSettings) n.getConfig().get(TEXT_F);
	if (root == null) {
	    return;
	}
	selectPath(true, true, null);
    }

    @Override
    public void onLoad(CacheEvent n) {
	if (isUpdating()) {
	    return;
	}
	repaint();
    }

    @Override
    public void onUnload(CacheEvent n) {
	if (isUpdating()) {
	    return;
	}
	// Unlike onCreate, the existing selection is not cleared. The parent is expanded so that the
	// reselected child is visible.
	AppSettings node = (AppSettings) n.getConfig().get(TEXT_F);
	FilteredTreeTableModel tm = getDndModel();
	TreeSelectionModel tsm = getTreeSelectionModel();
	AppSettings root = model.findSelection();
	loadData(root, true, true);
	ItemTableNode child = tm.findNode(node, null);
	if (child != null) {
	    TreeTableNode[] path1 = tm.getPathToRoot(child);
	    TreePath tpath = new TreePath(path1);
	    TreeTableNode[] path11 = tm.getPathToRoot((ItemTableNode) child.getParent());
	    TreePath tpath1 = new TreePath(path11);
	    expandPath(tpath1);
	    tsm.addSelectionPath(tpath);
	}
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
	pressedPath = e.getNewLeadSelectionPath();
	if (pressedPath == null) {
	    selectedNode = null;
	    return;
	}
	selectedNode = (ItemTableNode) pressedPath.getLastPathComponent();
	TreeItem entity = selectedNode.getEntry().getTreeItem();
	if (entity == null) {
	    return;
	}
	// A selected item that is not AppSettings sends null to selectItem. The flag is reset only
	// after selectItem returns.
	setUpdating(true);
	AppSettings root = null;
	if (entity instanceof AppSettings s) {
	    root = s;
	}
	SelectionManager.getInstance().selectItem(root);
	setUpdating(false);
    }

    @Override
    public boolean matchesKey(KeyEvent e) {
	if (searchText == null) {
	    Log.Logs.error(TEXT_J);
	    return false;
	}
	if (!searchActive) {
	    return false;
	}
	// Only KEY_PRESSED events are consumed while searching. After every edit the whole text is
	// reapplied, so "ab" followed by Backspace filters with "a".
	if (e.getID() == KeyEvent.KEY_PRESSED) {
	    char key = e.getKeyChar();
	    int code = e.getKeyCode();
	    if (code == KeyEvent.VK_ENTER) {
		toggleSearch();
		return true;
	    } else if (code == KeyEvent.VK_BACK_SPACE) {
		int size = searchText.length();
		if (size > 0) {
		    searchText.deleteCharAt(size - 1);
		}
	    } else if (Character.isDefined(key)) {
		searchText.append(key);
	    }
	    Entity2 entity = currentEntity();
	    if (entity != null) {
		entity.applyFilter(searchText.toString(), true, true);
	    }
	    return true;
	}

	return false;
    }

    @Override
    protected void onDetach() {
	if (SelectionManager.getInstance() != null) {
	    SelectionManager.getInstance().clearSelection();
	}
    }

    /**
     * Double clicks on the key columns toggle the search state or expand the
     * current entity; a single click ends an active search.
     */
    @Override
    public void mousePressed(MouseEvent e) {
	int col = columnIndexOf(e);
	if (e.getClickCount() > 1) {
	    String[] s = getDndModel().getColumnKeys();
	    // Column keys are matched case-insensitively. Both double-click branches return before
	    // super.mousePressed, so default press handling is skipped for them.
	    if (TEXT_K.equalsIgnoreCase(s[col])) {
		toggleSearch();
		return;
	    }
	    if (TEXT_B.equalsIgnoreCase(s[col])) {
		expandCurrent();
		return;
	    }
	} else {
	    if (searchActive) {
		toggleSearch();
	    }
	}
	super.mousePressed(e);
    }

    private void expandCurrent() {
	Entity2 n = currentEntity();
	if (n instanceof AppSettings s) {
	    // Depth 0 is set directly on the settings, and revalidate and repaint show the new layout.
	    s.setDepth(0);
	    revalidate();
	    repaint();
	}
    }

    private void toggleSearch() {
	// The search text is reset on every toggle. When search turns on, it is seeded with the
	// entity's label, so typed characters extend that label.
	searchText = new StringBuilder();
	searchActive = !searchActive;
	if (searchActive) {
	    Entity2 entity = currentEntity();
	    if (entity == null) {
		return;
	    }
	    // If no entity is selected, searchActive stays true but no key filter, colour or blink is
	    // installed.
	    AppContext3.getInstance().addKeyFilter(this);
	    setSelectionBackground(Theme.SEARCH_SELECTION);
	    blinkTask.run();
	    searchText.append(entity.getLabelText());
	} else {
	    setSelectionBackground(Theme.SELECTION);
	    AppContext3.getInstance().removeKeyFilter(this);
	}
    }

    private void blink() {
	// Alternates between the two selection colours on each run and reschedules itself only while
	// searching. The first run after the search ends restores the normal colour and stops the
	// cycle.
	if (getSelectionBackground().equals(Theme.SELECTION)) {
	    setSelectionBackground(Theme.SELECTION_BLINK);
	} else {
	    setSelectionBackground(Theme.SELECTION);
	}
	if (searchActive) {
	    PickDispatcher.addRepeatingTask(blinkTask, 200000000L, 0L);
	} else {
	    setSelectionBackground(Theme.SELECTION);
	}
    }

    private Entity2 currentEntity() {
	// Only AppSettings counts as a searchable entity; every other kind of tree item yields null.
	TreeItem entity = selectedNode.getEntry().getTreeItem();
	if (entity == null) {
	    return null;
	} else if (entity instanceof AppSettings o) {
	    return o;
	} else if (entity instanceof TreeNode11 n) {
	    return null;
	}
	return null;
    }

    private int columnIndexOf(MouseEvent e) {
	Point p = new Point(e.getX(), e.getY());
	int col = columnAtPoint(p);
	// Converting to the model index keeps getColumnKeys lookups correct after the user reorders
	// columns.
	return convertColumnIndexToModel(col);
    }

    public java.util.List<MenuEntry2> buildMenu(MouseTarget hit) {
	java.util.List<MenuEntry2> menu = new java.util.ArrayList<MenuEntry2>();
	MenuProvider entity = hit.getProvider();
	if (entity instanceof AppSettings root) {
	    AppContext3 desktop = root.getContext();
	    java.util.List<String> hidden = root.getHiddenKeys();
	    java.util.List<Entity> children = root.getEntities();
	    // True only when there is at least one child and every child's name is in the hidden list.
	    boolean hasHidden = false;
	    // set only when every child is hidden
	    for (Entity child : children) {
		if (!hidden.contains(child.getName())) {
		    hasHidden = false;
		    break;
		}
		hasHidden = true;
	    }
	    if (!("".equals(root.getPrimaryKey()))) {
		if (!hasHidden) {
		    Locator2 index = root.getLocator();
		    if (index != null) {
			Entity loc = index.findEntity(root.getPrimaryKey());
			if (loc != null) {
			    Entity owner = loc.getOwner();
			    // After the first action is added, hasHidden is forced true, so only that first
			    // item gets a true second argument. Later items get false.
			    menu.add(new ActionItem2(new LocalizedString(TEXT_G), !hasHidden, TEXT_A,
				    () -> desktop.open(root, owner, null)));
			    menu.add(new SeparatorEntry());
			    hasHidden = true;
			}
		    }
		}
	    }
	    menu.add(new SeparatorEntry());
	    for (Entity child : root.getEntities()) {
		String templatePath = " " + child.getName();
		ActionItem2 option = new ActionItem2(new LocalizedString(TEXT_L, templatePath), !hasHidden, TEXT_N,
			() -> desktop.open(root, child, null));
		hasHidden = true;
		menu.add(option);
	    }
	    menu.add(new SeparatorEntry());
	    for (ActionItem2 o : createEntries(root)) {
		menu.add(o);
	    }
	}
	return menu;
    }

    private static java.util.List<ActionItem2> createEntries(AppSettings root) {
	if (root == null) {
	    return null;
	}
	String[] sorted = CacheConfig.pageNames;
	if (sorted == null) {
	    return null;
	}
	ActionItem2 o;
	java.util.List<ActionItem2> entries = new java.util.ArrayList<ActionItem2>(sorted.length);
	for (String key : sorted) {
	    // The empty check runs before trim, so a whitespace-only name still yields an entry. Its
	    // trimmed empty keyName can never take the highlighted icon.
	    if (!key.equals("")) {
		final String keyName = key.trim();
		String pagePath = TEXT_M + keyName;
		String iconUri = TEXT_O;
		// The page matching the root's current key name gets icon TEXT_D; all others get TEXT_O.
		if (keyName.equals(root.getKeyName()) && !keyName.equals("")) {
		    iconUri = TEXT_D;
		}
		o = new ActionItem2(pagePath, iconUri, () -> root.applyKey(keyName));
		o.setIcon(root.getIcon((byte) 2));
		entries.add(o);
	    }
	}
	return entries;
    }

    @Override
    public void onSearchResult(SearchResults results) {
	ResultStatus status = results.getStatus();
	// Only SELECTION_CHANGED results are forwarded; every other status is ignored.
	switch (status) {
	    case SELECTION_CHANGED:
		StructureTreePanel.fireSelection(results, this, null, null);
		break;
	    default:
		break;
	}
    }

    @Override
    protected Runnable createRefreshTask() {
	// The refresh task does nothing.
	return () -> {
	};
    }

    /**
     * These fields are declared after the static block, so TEXTS is already filled when they are
     * initialised.
     */
    private static final String TEXT_A = TEXTS[5];
    private static final String TEXT_B = TEXTS[14];
    private static final String TEXT_D = TEXTS[1];
    private static final String TEXT_E = TEXTS[2];
    private static final String TEXT_F = TEXTS[8];
    private static final String TEXT_G = TEXTS[11];
    private static final String TEXT_H = TEXTS[13];
    private static final String TEXT_I = TEXTS[7];
    private static final String TEXT_J = TEXTS[0];
    private static final String TEXT_K = TEXTS[10];
    private static final String TEXT_L = TEXTS[12];
    private static final String TEXT_M = TEXTS[6];
    private static final String TEXT_N = TEXTS[9];
    private static final String TEXT_O = TEXTS[15];
    private static final String TEXT_P = TEXTS[16];
    private static final String TEXT_Q = TEXTS[4];
    private static final String TEXT_R = TEXTS[3];
}
