/*
 * Keeps a list of ItemActions for the usable, visible entities of one item index, sorted by
 * absolute id, and tells registered ElementChangeListener objects when that list or its items
 * change. reload rebuilds entries and changedItems, and buildTree wraps the current entries in a
 * root TreeNode2 with one child per entry. onChange and onModelChanged turn per-item change types
 * into elementAdded or elementRemoved calls. onEvent picks an item index from the event's layer,
 * node, document or first item, reloads from it and sends elementsReset. Both handlers switch on
 * case numbers from changeTypeSwitchMap and branch on whether MainFrame2.getNsCache() returned
 * null.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.EventListenerList;

public class ChangeDispatcher implements ChangeEventListener, ChangeEventHandler, NodeListener2 {
    private static final String[] TEXTS;

    private PropertyBag store = new PropertyBag();
    /**
     * Null until the first reload; after that it is a fresh list holding one ItemActions per
     * entity accepted by addEntryIfUsable, sorted by absolute id.
     */
    protected List<ItemActions> entries = null;
    protected AppContext3 context;

    private MainFrame2 session = null;

    /**
     * Entities for which an ItemActions was built during the last reload, in item-index order
     * rather than sorted; onChange sends elementRemoved only for items found here.
     */
    protected List<Entity2> changedItems = new ArrayList<>();

    /**
     * Holds only ElementChangeListener entries; getListeners returns a new array, so adding or
     * removing a listener during a delivery does not change that delivery.
     */
    private final EventListenerList listenerList = new EventListenerList();

    /**
     * Filled once by changeTypeSwitchMap; being volatile, a thread that reads a non-null reference
     * also sees the array fully filled.
     */
    private static volatile int[] cachedSwitchMap;

    public PropertyBag getStore() {
        return this.store;
    }

    /**
     * Null before the first reload, an empty list after reload(null).
     */
    public List<ItemActions> getEntries() {
        return this.entries;
    }

    public AppContext3 getContext() {
        return this.context;
    }

    public MainFrame2 getSession() {
        return this.session;
    }

    /**
     * Returns the live list, not a copy, so each reload empties and refills what callers hold.
     */
    public List<Entity2> getChangedItems() {
        return this.changedItems;
    }

    public void addElementChangeListener(ElementChangeListener elementChangeListener) {
        this.listenerList.add(ElementChangeListener.class, elementChangeListener);
    }

    public void removeElementChangeListener(ElementChangeListener elementChangeListener) {
        this.listenerList.remove(ElementChangeListener.class, elementChangeListener);
    }

    public ElementChangeListener[] getElementChangeListeners() {
        return this.listenerList.getListeners(ElementChangeListener.class);
    }

    /**
     * entries stays null until reload runs, so until then buildTree yields a bare root.
     */
    public ChangeDispatcher(AppContext3 ac, MainFrame2 se) {
        this.context = ac;
        this.session = se;
    }

    /**
     * The root wraps a null node, and children follow the sorted order of entries; each child is
     * attached to the root before its node is set.
     */
    public TreeNode2 buildTree() {
        Diagnostics[] ns = MainFrame2.getNsCache();
        TreeNode2 ct = new TreeNode2();
        ct.setNode(new TransferableNode(null));
        // Before any reload there is nothing to list, so only the root is returned.
        if (this.entries == null) {
            return ct;
        }
        Iterator<ItemActions> iterator = this.entries.iterator();
        // without the cache the first entry is taken without checking
        if (ns == null || iterator.hasNext()) {
            do {
                ItemActions pr = iterator.next();
                TreeNode2 cn = new TreeNode2();
                ct.addChild(cn);
                cn.setNode(new TransferableNode(pr));
            } while (iterator.hasNext());
        }
        return ct;
    }

    /**
     * A null ii still leaves entries as an empty list rather than null, and changedItems empty.
     */
    public void reload(ItemIndex ii) {
        // Emptying the old list before replacing it means a caller that kept it from getEntries
        // sees it empty rather than stale.
        if (this.entries != null) {
            this.entries.clear();
        }
        this.changedItems.clear();
        this.entries = new ArrayList<>();
        if (ii == null) {
            return;
        }
        ii.getItems().forEach(this::addEntryIfUsable);
        // Sorts by absolute id ascending, e.g. ids -5, 3 and 1 give 1, 3, -5; since List.sort is
        // stable, 2 and -2 keep their insertion order.
        this.entries.sort((ItemActions a, ItemActions b) -> {
            Entity2 qa = a.getItem();
            Entity2 qb = b.getItem();
            return Long.compare(Math.abs(qa.getId()), Math.abs(qb.getId()));
        });
    }

    /**
     * Wraps q in a ConfigMap under the key TEXTS[2] and reports it through elementAdded, not
     * elementUpdated, passing one event object to each listener in the snapshot.
     */
    public void fireElementChanged(Entity2 q) {
        ConfigMap map = new ConfigMap();
        Diagnostics[] ns = MainFrame2.getNsCache();
        map.put(TEXTS[2], q);
        ElementChangeEvent elementChangeEvent = new ElementChangeEvent(map);
        ElementChangeListener[] elementChangeListenerArr = getElementChangeListeners();
        int length = elementChangeListenerArr.length;
        int i = 0;
        if (ns == null || i < length) {
            do {
                elementChangeListenerArr[i].elementAdded(elementChangeEvent);
                i++;
            } while (i < length);
        }
    }

    /**
     * Model changes are handled exactly as onChange handles them.
     */
    @Override
    public void onModelChanged(ChangeEvent2 e) {
        onChange(e);
    }

    /**
     * Cases 1 to 29 listed here report the item as added, case 19 reports it as removed if it is
     * tracked, and every other number, including 0 for a constant the table could not map, is
     * ignored.
     */
    @Override
    public void onChange(ChangeEvent2 e) {
        Diagnostics[] ns = MainFrame2.getNsCache();
        // For example NAME_MODIFIED maps to 9 and reaches fireElementChanged, while
        // APPEARANCE_MODIFIED maps to 17, which is not listed, and returns at default.
        switch (changeTypeSwitchMap()[e.getType().ordinal()]) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 14:
            case 15:
            case 16:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 28:
            case 29:
                // A change with no item is dropped before any listener is told.
                if (e.getItem() == null) {
                    return;
                }
                fireElementChanged(e.getItem());
                // With a non-null ns the handler ends after the added notice; with a null ns it
                // breaks out and also runs the removed check below for the same item.
                if (ns != null) {
                    return;
                }
                break;
            case 19: // ITEM_DELETED
                // Deletion sends no added notice and goes straight to the tracked-item check.
                break;
            default:
                return;
        }
        if (e.getItem() == null) {
            return;
        }
        // Only items accepted in the last reload produce elementRemoved; neither changedItems nor
        // entries is edited here, so the item stays listed until the next reload.
        if (e.getItem() != null && this.changedItems.contains(e.getItem())) {
            Log.Logs.debug(TEXTS[1]);
            Entity2 item = e.getItem();
            ConfigMap it = new ConfigMap();
            // The removed event carries the item under the key at TEXTS[4], whereas
            // fireElementChanged uses TEXTS[2].
            it.put(TEXTS[4], item);
            ElementChangeEvent elementChangeEvent = new ElementChangeEvent(it);
            ElementChangeListener[] elementChangeListenerArr = getElementChangeListeners();
            int length = elementChangeListenerArr.length;
            int i = 0;
            if (ns == null || i < length) {
                do {
                    elementChangeListenerArr[i].elementRemoved(elementChangeEvent);
                    i++;
                } while (i < length);
            }
            Log.Logs.debug(TEXTS[3]);
        }
    }

    /**
     * Notices are ignored.
     */
    @Override
    public void onNotice(ChangeNotice cn) {
    }

    /**
     * Each route reloads entries and then sends elementsReset with a null event; any Exception
     * thrown along the way is logged and not passed to the caller.
     */
    @Override
    public void onEvent(EventContext2 ev) {
        Diagnostics[] ns = MainFrame2.getNsCache();
        try {
            groupsRemoved: {
                structureChanged: {
                    // Kinds map to case numbers through the ChangeType table: 15, 38 and 46
                    // (STRUCTURE_MODIFIED, GROUP_REMOVED, STRUCTURE_RESET) reload from the event
                    // node, 33 and 34 (ITEM_ADDED, ITEM_REMOVED) from the layer, 37 (GROUP_ADDED)
                    // from the node's document and 45 (GROUPS_REMOVED) from the first item or
                    // layer; others such as ITEM_MOVED (35) return.
                    switch (changeTypeSwitchMap()[ev.getKind().ordinal()]) {
                        case 15:
                        case 38:
                        case 46:
                            break structureChanged;
                        case 33:
                        case 34: {
                            Entity2 lyr = ev.getLayer();
                            // An item event without a layer changes nothing and notifies nobody.
                            if (lyr == null) {
                                return;
                            }
                            // The item index comes from the layer's geometry; a null geometry
                            // would throw and be logged by the catch below.
                            reload(lyr.getGeometry().getItemIndex());
                            ElementChangeListener[] elementChangeListenerArr = getElementChangeListeners();
                            int length = elementChangeListenerArr.length;
                            int i = 0;
                            if (ns == null || i < length) {
                                do {
                                    // The reset carries no payload; listeners learn the new state
                                    // from the dispatcher's entries.
                                    elementChangeListenerArr[i].elementsReset(null);
                                    i++;
                                } while (i < length);
                            }
                            // With a null ns the break below leaves only the switch, so control
                            // runs on into the group-added block and then the node reload, each
                            // reloading again.
                            if (ns != null) {
                                return;
                            }
                            break;
                        }
                        case 37:
                            break;
                        case 45:
                            break groupsRemoved;
                        default:
                            return;
                    }
                    // group added: reload from the first usable entity of the document
                    AppState g = ev.getNode();
                    // A missing node or document ends handling without touching entries.
                    Document2 doc = g != null ? g.getDocument() : null;
                    if (doc == null) {
                        return;
                    }
                    // One-element arrays carry results out of the lambda, which may only capture
                    // effectively final locals; once usable[0] is set, the remaining entities are
                    // skipped.
                    boolean[] usable = {false};
                    ItemIndex[] ii2 = {null};
                    doc.forEachEntity(entity -> {
                        if (usable[0]) {
                            return;
                        }
                        if (entity.isUsable()) {
                            usable[0] = true;
                            ii2[0] = entity.getGeometry().getItemIndex();
                        }
                    });
                    boolean found = usable[0];
                    ItemIndex index = ii2[0];
                    // Only the first usable entity counts: if its item index is null the method
                    // returns even when a later usable entity has one.
                    if (!found || index == null) {
                        return;
                    }
                    reload(index);
                    ElementChangeListener[] elementChangeListenerArr = getElementChangeListeners();
                    int length = elementChangeListenerArr.length;
                    int i = 0;
                    if (ns == null || i < length) {
                        do {
                            elementChangeListenerArr[i].elementsReset(null);
                            i++;
                        } while (i < length);
                    }
                    if (ns != null) {
                        return;
                    }
                }
                // A null node or index passes null to reload, which leaves empty lists, and
                // listeners are still reset.
                AppState state = ev.getNode();
                ItemIndex ii = state != null ? state.getItemIndex() : null;
                reload(ii);
                ElementChangeListener[] elementChangeListenerArr = getElementChangeListeners();
                int length = elementChangeListenerArr.length;
                int i = 0;
                if (ns == null || i < length) {
                    do {
                        elementChangeListenerArr[i].elementsReset(null);
                        i++;
                    } while (i < length);
                }
                // A non-null ns stops here, while a null ns continues into the items and layers
                // lookup below.
                if (ns != null) {
                    return;
                }
            }
            // Items are preferred and layers are used only when items is empty, e.g. items [A, B]
            // gives A and no items with layers [L] gives L.
            List items = ev.getItems();
            List lyrs = ev.getLayers();
            boolean itemsEmpty = CollectionUtil.isEmpty(items);
            boolean layersEmpty = CollectionUtil.isEmpty(lyrs);
            if (itemsEmpty && layersEmpty) {
                return;
            }
            Object gg = (!itemsEmpty ? items : lyrs).get(0);
            if (gg == null) {
                return;
            }
            // App.lookup resolves the first element to a Projector3; without one the event is
            // ignored and nothing is reloaded.
            Projector3 q = App.lookup(gg, Projector3.class);
            if (q == null) {
                return;
            }
            reload(q.getItemIndex());
            ElementChangeListener[] elementChangeListenerArr = getElementChangeListeners();
            int length = elementChangeListenerArr.length;
            int i = 0;
            if (ns == null || i < length) {
                do {
                    elementChangeListenerArr[i].elementsReset(null);
                    i++;
                } while (i < length);
            }
        } catch (Exception ex) {
            // The fixed message is logged first, then the exception's description.
            Log.Logs.error(TEXTS[0]);
            Log.Logs.error(Log.describe(ex));
        }
    }

    /**
     * Turns a ChangeType ordinal into a fixed case number for both handlers' switches, so the
     * cases do not depend on the enum's order; the table is built on the first call and reused
     * afterwards.
     */
    static int[] changeTypeSwitchMap() {
        int[] cached = cachedSwitchMap;
        if (cached != null) {
            return cached;
        }
        // Constants not assigned below keep 0, which no case lists, so they take the default
        // branch.
        int[] map = new int[ChangeType.values().length];
        try {
            // Each assignment has its own guard, so a constant absent from the enum at run time
            // throws NoSuchFieldError, stays 0, and the rest of the table is still filled.
            map[ChangeType.APPEARANCE_MODIFIED.ordinal()] = 17;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[ChangeType.ATTACHED_FILE_MODIFIED.ordinal()] = 23;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[ChangeType.COMMENTS_MODIFIED.ordinal()] = 11;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[ChangeType.CONSTITUANT_MODIFIED.ordinal()] = 14;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[ChangeType.CREATE_MODE_TERMINATED.ordinal()] = 22;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[ChangeType.CREATOR_ID_MODIFIED.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[ChangeType.DATE_LAST_MODIFIED.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[ChangeType.DISPLAY_DISTANCE_THRESHOLD_MODIFIED.ordinal()] = 25;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[ChangeType.DISPLAY_OVERLAY_COMMENTS_MODIFIED.ordinal()] = 27;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[ChangeType.DISPLAY_OVERLAY_NAME_MODIFIED.ordinal()] = 26;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[ChangeType.DRAWN_ON_3D_MODIFIED.ordinal()] = 24;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[ChangeType.DRAWN_ON_POV_MODIFIED.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[ChangeType.DRAWN_ON_TOP_VIEW_MODIFIED.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[ChangeType.GROUPS_REMOVED.ordinal()] = 45;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[ChangeType.GROUP_ACTIVE_MODIFIED.ordinal()] = 41;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[ChangeType.GROUP_ADDED.ordinal()] = 37;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[ChangeType.GROUP_COLOR_MODIFIED.ordinal()] = 42;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[ChangeType.GROUP_DRAWN_MODIFIED.ordinal()] = 43;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[ChangeType.GROUP_MODIFIED.ordinal()] = 39;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[ChangeType.GROUP_MODIFIED_LIGHT.ordinal()] = 44;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[ChangeType.GROUP_REMOVED.ordinal()] = 38;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[ChangeType.GROUP_SELECTION_MODIFIED.ordinal()] = 40;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[ChangeType.HYPERLINK_MODIFIED.ordinal()] = 12;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[ChangeType.IS_PICKING_CONTRIBUTOR_MODIFIED.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[ChangeType.ITEM_ADDED.ordinal()] = 33;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[ChangeType.ITEM_DELETED.ordinal()] = 19;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[ChangeType.ITEM_GROUP_MODIFIED.ordinal()] = 10;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[ChangeType.ITEM_MODIFIED.ordinal()] = 36;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[ChangeType.ITEM_MOVED.ordinal()] = 35;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[ChangeType.ITEM_REMOVED.ordinal()] = 34;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[ChangeType.MATRIX_MODIFIED.ordinal()] = 28;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[ChangeType.METADATA_SET_MODIFIED.ordinal()] = 29;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[ChangeType.NAME_MODIFIED.ordinal()] = 9;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[ChangeType.PICKING_CONTRIBUTOR_MODIFIED.ordinal()] = 16;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[ChangeType.RECALCULATE_OVERLAY_SHAPE.ordinal()] = 31;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[ChangeType.RECALCULATE_SHAPE.ordinal()] = 30;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[ChangeType.SELECTED_VERTEX_INDEX_MODIFIED.ordinal()] = 13;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[ChangeType.SITE_STRUCTURE_NODE_PATH_MODIFIED.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[ChangeType.SPECIFIC_DATA_MODIFIED.ordinal()] = 32;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[ChangeType.SRC_LOCATOR_ACQUISITION_KEY_MODIFIED.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[ChangeType.SRC_LOCATOR_NAME_MODIFIED.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[ChangeType.STRUCTURE_MODIFIED.ordinal()] = 15;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[ChangeType.STRUCTURE_RESET.ordinal()] = 46;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[ChangeType.TRANSPARENCY_MODIFIED.ordinal()] = 18;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[ChangeType.UNDEFINED.ordinal()] = 47;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[ChangeType.VERTEX_INSERTED.ordinal()] = 20;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[ChangeType.VERTEX_REMOVED.ordinal()] = 21;
        } catch (NoSuchFieldError ignored) {
        }
        // Two threads racing on the first call may each build a table, but the tables are
        // identical, so either write gives the same result.
        cachedSwitchMap = map;
        return map;
    }

    /**
     * Skips unusable or hidden entities; if the ItemActions constructor throws, the entity is
     * logged and left out of both lists, so entries and changedItems stay in step.
     */
    private void addEntryIfUsable(Entity2 q) {
        if (!q.isUsable() || q.isHidden()) {
            return;
        }
        try {
            ItemActions i = new ItemActions(this, q);
            this.entries.add(i);
            this.changedItems.add(q);
        } catch (Exception ex) {
            Log.Logs.error(TEXTS[5]);
            Log.Logs.error(Log.describe(ex));
        }
    }

    static {
        // decodes the packed text table: length-prefixed parts, XOR-masked per position
        String[] strA = new String[6];
        int count = 0;
        String str = "";
        int length = "".length();
        // The first part's length is fixed at 21 and its key at 83; each later part's length is
        // the character just after the previous part, which the increment at the top of the loop
        // then skips.
        int partLength = 21;
        int position = -1;
        int key = 83;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] charArray = str.substring(position, position + partLength).toCharArray();
            int i3 = 0;
            do {
                int mask;
                // The mask cycles through seven values by index within the part, and each
                // character is XORed with key XOR mask.
                switch (i3 % 7) {
                    case 0:
                        mask = 104;
                        break;
                    case 1:
                        mask = 126;
                        break;
                    case 2:
                        mask = 23;
                        break;
                    case 3:
                        mask = 40;
                        break;
                    case 4:
                        mask = 42;
                        break;
                    case 5:
                        mask = 79;
                        break;
                    default:
                        mask = 11;
                        break;
                }
                charArray[i3] = (char) (charArray[i3] ^ (key ^ mask));
                i3++;
            } while (i3 < charArray.length);
            // Parts fill TEXTS in the order they are read and are interned.
            strA[count++] = new String(charArray).intern();
            position += partLength;
            if (position < length) {
                partLength = str.charAt(position);
                continue;
            }
            // When the first string runs out the loop switches once to the second, with part
            // length 4 and key 59, and stops when that one runs out too.
            if (secondPart) {
                break;
            }
            str = "";
            length = "".length();
            partLength = 4;
            position = -1;
            key = 59;
            secondPart = true;
        }
        TEXTS = strA;
    }
}
