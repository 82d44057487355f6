package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.event.EventListenerList;

public class ModelTracker implements ChangeEventListener, ItemChangeHandler, ModelNotifier, NodeListener2 {
    private Predicate<BaseOverlay> filter;
    private DocumentTreeTable context;
    private PropertyBag registry = new PropertyBag();
    protected List<ContextMenuBuilder2> nodes = null;
    protected AppContext3 model;
    private MainWindow view = null;
    protected List<BaseOverlay> matches = new ArrayList<>();
    private final EventListenerList listenerList = new EventListenerList();

    public PropertyBag getRegistry() {
        return registry;
    }

    public List<ContextMenuBuilder2> getNodes() {
        return nodes;
    }

    public AppContext3 getModel() {
        return model;
    }

    public MainWindow getView() {
        return view;
    }

    public List<BaseOverlay> getMatches() {
        return matches;
    }

    public void addModelListener(ModelListener2 listener) {
        listenerList.add(ModelListener2.class, listener);
    }

    public void removeModelListener(ModelListener2 listener) {
        listenerList.remove(ModelListener2.class, listener);
    }

    public ModelListener2[] getModelListeners() {
        return listenerList.getListeners(ModelListener2.class);
    }

    public ModelTracker(AppContext3 model, MainWindow view, Predicate<BaseOverlay> filter) {
        this.model = model;
        this.view = view;
        this.filter = filter;
    }

    public void forEachMatch(Consumer<BaseOverlay> consumer) {
        if (!CollectionUtil.isEmpty(this.matches) && consumer != null) {
            for (BaseOverlay node : this.matches) {
                consumer.accept(node);
            }
        }
    }

    public TreeNode2 buildTree() {
        TreeNode2 root = new TreeNode2();
        root.setNode(new TransferableNode(null));
        if (this.nodes != null) {
            for (ContextMenuBuilder2 it : this.nodes) {
                TreeNode2 child = new TreeNode2();
                root.addChild(child);
                child.setNode(new TransferableNode(it));
            }
        }
        return root;
    }

    public void rebuild(ItemIndex k) {
        if (this.nodes != null) {
            this.nodes.clear();
        }
        this.matches.clear();
        this.nodes = new ArrayList<>();
        if (k == null) {
            return;
        }
        k.getEntries().forEach(element -> {
            if (element instanceof BaseOverlay) {
                BaseOverlay shape = (BaseOverlay) element;
                if (this.filter != null) {
                    try {
                        if (this.filter.test(shape)) {
                            ContextMenuBuilder2 contextMenuBuilder = new ContextMenuBuilder2(this, shape);
                            this.nodes.add(contextMenuBuilder);
                            this.matches.add(shape);
                        }
                    } catch (Exception error) {
                        Log.Logs.error(messages[2]);
                        Log.Logs.error(Log.stackTraceOf(error));
                    }
                }
            }
        });
        this.nodes.sort((a, b) -> {
            BaseOverlay left = a.getNode();
            BaseOverlay right = b.getNode();
            long lKeyValue = Math.abs(left.getModelKey());
            long rKeyValue = Math.abs(right.getModelKey());
            return Long.compare(lKeyValue, rKeyValue);
        });
        Settings6.markDirty();
    }

    public void fireNodeChanged(BaseOverlay shape) {
        PropertyMap props = new PropertyMap();
        props.put(messages[1], shape);
        ModelEvent event = null;
        for (ModelListener2 listener : getModelListeners()) {
            if (event == null) {
                event = new ModelEvent(props);
            }
            listener.onItemAdded(event);
        }
    }

    /** A change of the model reaches the tracker as the change of the item it is about. */
    @Override
    public void onModelChanged(ChangeEvent2 event) {
        handleChange(new ItemChangeEvent(event.getChangeType(), event.getItem()));
    }

    @Override
    public void handleChange(ItemChangeEvent event) {
        switch (event.getChangeType()) {
            case DRAWN_ON_TOP_VIEW_MODIFIED:
            case DRAWN_ON_POV_MODIFIED:
            case IS_PICKING_CONTRIBUTOR_MODIFIED:
            case SRC_LOCATOR_NAME_MODIFIED:
            case SITE_STRUCTURE_NODE_PATH_MODIFIED:
            case CREATOR_ID_MODIFIED:
            case DATE_LAST_MODIFIED:
            case NAME_MODIFIED:
            case ITEM_GROUP_MODIFIED:
            case COMMENTS_MODIFIED:
            case HYPERLINK_MODIFIED:
            case CONSTITUANT_MODIFIED:
            case STRUCTURE_MODIFIED:
            case PICKING_CONTRIBUTOR_MODIFIED:
            case VERTEX_INSERTED:
            case VERTEX_REMOVED:
            case CREATE_MODE_TERMINATED:
            case ATTACHED_FILE_MODIFIED:
            case DRAWN_ON_3D_MODIFIED:
            case MATRIX_MODIFIED:
            case METADATA_SET_MODIFIED:
                if (event.getTarget() != null && this.matches.contains(event.getTarget())) {
                    fireNodeChanged((BaseOverlay) event.getTarget());
                }
                return;
            case ITEM_DELETED:
                break;
            default:
                return;
        }
        if (event.getTarget() == null) {
            return;
        }
        if (event.getTarget() != null) {
            if (this.matches.contains(event.getTarget())) {
                String str = messages[5];
                Log.Logs.debug(str);
                BaseOverlay shape = (BaseOverlay) event.getTarget();
                PropertyMap props = new PropertyMap();
                props.put(messages[0], shape);
                ModelEvent event2 = null;
                for (ModelListener2 listener : getModelListeners()) {
                    if (event2 == null) {
                        event2 = new ModelEvent(props);
                    }
                    listener.onItemChanged(event2);
                }
                Log.Logs.debug(messages[3]);
            }
        }
    }

    @Override
    public void handleEmpty(ChangeNotice event) {
    }

    /** A structure change of the application's nodes reaches the tracker as a structure event. */
    @Override
    public void onEvent(EventContext2 event) {
        handleEvent(new StructureEvent(event, event.getKind(), event.getLayer(), event.getNode(), null,
                event.getItems(), event.getLayers(), null, null, false));
    }

    @Override
    public void handleEvent(StructureEvent event) {
        try {
            switch (event.getKind()) {
                case ITEM_ADDED:
                case ITEM_REMOVED:
                case ITEM_MOVED: {
                    Object layer = event.getLayer();
                    if (layer == null || !(layer instanceof BaseOverlay)) {
                        return;
                    }
                    BaseOverlay handle = (BaseOverlay) layer;
                    rebuild(handle.getIndex());
                    ModelListener2[] listeners = getModelListeners();
                    int listener = 0;
                    while (listener < listeners.length) {
                        ModelListener2 current = listeners[listener];
                        current.onItemMoved(null);
                        listener++;
                    }
                    return;
                }
                case GROUPS_REMOVED: {
                    List groups = event.getItems();
                    List layers = event.getLayers();
                    boolean isItemsEmpty = CollectionUtil.isEmpty(groups);
                    boolean isLayersEmpty = CollectionUtil.isEmpty(layers);
                    if (isItemsEmpty && isLayersEmpty) {
                        return;
                    }
                    Object eventHandler = isItemsEmpty ? layers.get(0) : groups.get(0);
                    if (eventHandler == null) {
                        return;
                    }
                    Projector3 holder = App.projectorOf(eventHandler);
                    if (holder == null) {
                        return;
                    }
                    ItemIndex handle = holder.getItemIndex();
                    rebuild(handle);
                    ModelListener2[] listeners = getModelListeners();
                    int item = 0;
                    while (item < listeners.length) {
                        ModelListener2 instance = listeners[item];
                        instance.onItemMoved(null);
                        item++;
                    }
                    return;
                }
                case GROUP_ADDED: {
                    AppState nextNode = event.getGroup();
                    if (nextNode == null) {
                        return;
                    }
                    Document2 doc = nextNode.getDocument();
                    if (doc == null) {
                        return;
                    }
                    final boolean[] isSet = {false};
                    final ItemIndex[] indexOfModel = {null};
                    // Keeps the index of the first element accepted by the filter
                    doc.forEachElement((provided) -> {
                        if (isSet[0]) {
                            return;
                        }
                        if (provided instanceof BaseOverlay) {
                            BaseOverlay element = (BaseOverlay) provided;
                            if (this.filter != null && this.filter.test(element)) {
                                isSet[0] = true;
                                indexOfModel[0] = element.getIndex();
                            }
                        }
                    });
                    if (!isSet[0] || indexOfModel[0] == null) {
                        return;
                    }
                    rebuild(indexOfModel[0]);
                    ModelListener2[] listeners = getModelListeners();
                    int element = 0;
                    while (element < listeners.length) {
                        ModelListener2 listener = listeners[element];
                        listener.onItemMoved(null);
                        element++;
                    }
                    return;
                }
                case STRUCTURE_MODIFIED:
                case GROUP_REMOVED:
                case STRUCTURE_RESET: {
                    AppState group = event.getGroup();
                    ItemIndex index = group != null ? group.getItemIndex() : null;
                    rebuild(index);
                    ModelListener2[] listeners = getModelListeners();
                    int position = 0;
                    while (position < listeners.length) {
                        ModelListener2 listener = listeners[position];
                        listener.onItemMoved(null);
                        position++;
                    }
                    return;
                }
                default:
                    return;
            }
        } catch (Exception error) {
            Log.Logs.error(messages[4]);
            Log.Logs.error(Log.stackTraceOf(error));
        }
    }

    private static final String[] messages;

    // Decodes the message table from its two encoded parts
    static {
        String[] decoded = new String[6];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u0004';
        int position = -1;
        int key = 63;
        boolean lastPart = false;
        while (true) {
            position++;
            String chunk = data.substring(position, position + chunkLength);
            char[] chars = chunk.toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 27;
                        break;
                    case 1:
                        mask = 25;
                        break;
                    case 2:
                        mask = 59;
                        break;
                    case 3:
                        mask = 114;
                        break;
                    case 4:
                        mask = 111;
                        break;
                    case 5:
                        mask = 12;
                        break;
                    default:
                        mask = 37;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = '\u0015';
            position = -1;
            key = 48;
            lastPart = true;
        }
        messages = decoded;
    }
}
