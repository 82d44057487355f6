package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The root node of a view that lists the items of a manager: it keeps the items attached to it
 * (through its handler), one view per item made by {@link #createView(Object)}, and tells its
 * result listeners when the list changes.
 */
public abstract class ItemListNode {

    /** The key under which a change bundle holds the changed items. */
    public static final String ITEMS = "items";

    /** The key under which a change bundle holds the kind of change ({@link ListChange}). */
    public static final String CHANGE = "change";

    /** Keeps the items attached to the node, in the order they came. */
    public static class Handler {

        /**
         * Copy-on-write, so getItems and loops see a fixed snapshot while items are attached or
         * detached.
         */
        private final List<Object> items = new CopyOnWriteArrayList<>();

        /** Attaches the item once; false if it was attached already. */
        public boolean attach(Object item) {
            // Null and duplicates are refused, so each item is attached at most once.
            if (item == null || items.contains(item)) {
                return false;
            }
            items.add(item);
            return true;
        }

        public boolean detach(Object item) {
            return items.remove(item);
        }

        public boolean isAttached(Object item) {
            return items.contains(item);
        }

        public List<Object> getItems() {
            return new ArrayList<>(items);
        }

        public void clear() {
            items.clear();
        }
    }

    protected Handler handler;

    /**
     * Insertion ordered; keys are attached items, and a value may be null when createView can't
     * show the item.
     */
    private final Map<Object, Object> views = new LinkedHashMap<>();
    private final List<ResultListener> resultListeners = new CopyOnWriteArrayList<>();

    protected ItemListNode() {
    }

    protected Handler createHandler() {
        return new Handler();
    }

    /** Makes the views of the attached items that have none yet. */
    protected void init() {
        // The handler is made by whichever of init, addChildren or refresh runs first; subclasses
        // pick its type through createHandler.
        if (handler == null) {
            handler = createHandler();
        }
        for (Object item : handler.getItems()) {
            // Existing views are kept, so calling init again only fills gaps.
            if (!views.containsKey(item)) {
                views.put(item, createView(item));
            }
        }
    }

    /** The view that shows the item in the list, or null if the item can't be shown. */
    protected abstract Object createView(Object item);

    public abstract String getTitle();

    public abstract String getName();

    public abstract String getLabel();

    /** The view made for the item, or null. */
    public Object getView(Object item) {
        return views.get(item);
    }

    public boolean isRegistered(Object item) {
        return handler != null && handler.isAttached(item);
    }

    /** Attaches the items not attached yet, makes their views and tells the listeners. */
    public void addChildren(List<?> items) {
        if (items == null) {
            return;
        }
        if (handler == null) {
            handler = createHandler();
        }
        List<Object> added = new ArrayList<>();
        for (Object item : items) {
            // Only newly attached items get a view and go into the event; items already attached
            // are skipped silently.
            if (handler.attach(item)) {
                views.put(item, createView(item));
                added.add(item);
            }
        }
        if (!added.isEmpty()) {
            fireChange(added, ListChange.ADD);
        }
    }

    /** Detaches the items, drops their views and tells the listeners. */
    public void removeChildren(List<?> items) {
        // Nothing can be attached before a handler exists, so there is nothing to remove.
        if (items == null || handler == null) {
            return;
        }
        List<Object> removed = new ArrayList<>();
        for (Object item : items) {
            if (handler.detach(item)) {
                views.remove(item);
                removed.add(item);
            }
        }
        if (!removed.isEmpty()) {
            fireChange(removed, ListChange.REMOVE);
        }
    }

    /**
     * Makes the views again after a change: those of the items the bundle names (all attached
     * items when it names none), and tells the listeners.
     */
    public void refresh(Bundle bundle) {
        if (handler == null) {
            handler = createHandler();
        }
        Object named = bundle != null ? bundle.get(ITEMS) : null;
        // A list under ITEMS limits the refresh; anything else, or no bundle, refreshes every
        // attached item. Named items that aren't attached are skipped.
        List<Object> items = named instanceof List<?> list ? new ArrayList<>(list) : handler.getItems();
        List<Object> refreshed = new ArrayList<>();
        for (Object item : items) {
            if (handler.isAttached(item)) {
                views.put(item, createView(item));
                refreshed.add(item);
            }
        }
        // Fires even when nothing was refreshed, unlike add and remove, which stay silent then.
        fireChange(refreshed, ListChange.MODIFY);
    }

    public void addResultListener(ResultListener listener) {
        // Null and repeated listeners are ignored.
        if (listener != null && !resultListeners.contains(listener)) {
            resultListeners.add(listener);
        }
    }

    public void removeResultListener(ResultListener listener) {
        resultListeners.remove(listener);
    }

    public ResultListener[] getResultListeners() {
        return resultListeners.toArray(new ResultListener[0]);
    }

    /** Tells the result listeners of the change, the items and the kind of change in the bundle. */
    protected void fireChange(List<?> items, ListChange change) {
        Bundle bundle = new Bundle();
        bundle.getValues().put(ITEMS, items);
        bundle.getValues().put(CHANGE, change);
        // Loops over a copy, so a listener may add or remove listeners while being told; all
        // listeners get the same bundle.
        for (ResultListener listener : getResultListeners()) {
            listener.onComplete(bundle);
        }
    }
}
