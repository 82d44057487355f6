package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The application's registry of live objects: the views, meshes, layers and observers that take
 * part in the open work register here, and refresh() runs the registered refresh actions. It also
 * keeps the selection (the selected object, the active target and the selection made for a
 * requesting target), the current document context and the application configuration.
 */
public class Registry2 {

    /**
     * Created lazily under the class lock. It is volatile so open(false) can read it without the
     * lock.
     */
    private static volatile Registry2 instance;

    private final List<Object> registered = new CopyOnWriteArrayList<>();
    /**
     * Weak keys: once a target is otherwise unreferenced, its recorded selection can disappear.
     */
    private final Map<Object, Object> selections = new WeakHashMap<>();
    private volatile Object selected;
    private volatile ActiveTarget active;
    private volatile Material3 current;
    private volatile AppConfig config;
    private volatile Environment environment;
    private volatile FileFormat defaultFormat;
    private volatile int revision;
    private volatile java.util.Locale locale = java.util.Locale.getDefault();

    /** The locale values are shown in; the default locale unless set. */
    public java.util.Locale getLocale() {
        return locale;
    }

    public void setLocale(java.util.Locale locale) {
        // Null resets the locale to the default rather than storing null.
        this.locale = locale != null ? locale : java.util.Locale.getDefault();
    }

    public static synchronized Registry2 getInstance() {
        if (instance == null) {
            instance = new Registry2();
        }
        return instance;
    }

    public static Registry2 instance() {
        return getInstance();
    }

    public static Registry2 get() {
        return getInstance();
    }

    public static Registry2 getRegistry() {
        return getInstance();
    }

    /** The application context of the session; null before one is made. */
    public AppContext2 getAppContext() {
        return AppContext2.getInstance();
    }

    private final Map<Object, Material2> frames = new WeakHashMap<>();

    /**
     * The frame (origin and axes) kept for the configuration, made along the world axes on first use; callers move
     * it in place.
     */
    public static Material2 materialFor(AppConfig config) {
        Registry2 registry = getInstance();
        // WeakHashMap is not thread-safe, hence the lock. Configurations are matched by equals,
        // and a frame can go with its configuration.
        synchronized (registry.frames) {
            return registry.frames.computeIfAbsent(config, c -> new Material2());
        }
    }

    /** The registered page node whose id is key, or null. */
    public ChangeNotice find(String key) {
        // Scans in registration order, and the first node with the id wins. A null key never
        // matches.
        for (ChangeNotice node : getRegistered(ChangeNotice.class)) {
            if (key != null && key.equals(node.getId())) {
                return node;
            }
        }
        return null;
    }

    // Registration

    /** Registers o (once); registered Runnables run on every refresh. */
    public void register(Object o) {
        // Registering twice is a no-op, and null is ignored.
        if (o != null && !registered.contains(o)) {
            registered.add(o);
        }
    }

    public void track(Object o) {
        register(o);
    }

    public void unregister(Object o) {
        registered.remove(o);
    }

    public boolean isRegistered(Object o) {
        return registered.contains(o);
    }

    /** The registered objects of the given type, in registration order. */
    public <T> List<T> getRegistered(Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Object o : registered) {
            if (type.isInstance(o)) {
                result.add(type.cast(o));
            }
        }
        return result;
    }

    /** Counts a new revision and runs the registered refresh actions. */
    public void refresh() {
        // The revision advances on every refresh, even when no action is registered.
        revision++;
        // getRegistered returns a snapshot. Actions registered or removed while it runs take
        // effect on the next refresh.
        for (Runnable r : getRegistered(Runnable.class)) {
            r.run();
        }
    }

    /** As refresh(); with force false nothing runs when nothing is registered. */
    public void refresh(boolean force) {
        // With force true it refreshes even when empty, so only the revision advances.
        if (force || !registered.isEmpty()) {
            refresh();
        }
    }

    public int getRevision() {
        return revision;
    }

    /** Tells the registered refresh actions that o changed, when o is registered or selected. */
    public void notifyChanged(Object o) {
        // The selection is matched by identity; registered objects are matched through contains,
        // by equals.
        if (o != null && (o == selected || registered.contains(o))) {
            refresh();
        }
    }

    // Selection

    public void select(Object o) {
        selected = o;
        // Selecting an ActiveTarget also activates it, and a FileFormat also becomes the default
        // format. Other objects only change the selection.
        if (o instanceof ActiveTarget t) {
            activate(t);
        }
        if (o instanceof FileFormat f) {
            defaultFormat = f;
        }
    }

    /** Records selection as the one made for target (null clears it). */
    public void select(Object target, Object selection) {
        // The selection is recorded for target and then made the global selection. Null clears
        // both.
        if (selection == null) {
            selections.remove(target);
        } else {
            selections.put(target, selection);
        }
        select(selection);
    }

    /** Whether the object is the one last selected (see {@link #select(Object)}). */
    public boolean isSelected(Object o) {
        return o != null && o.equals(selected);
    }

    public Object getSelection(Object target) {
        return selections.get(target);
    }

    public void activate(ActiveTarget target) {
        // Only a different previous target is deactivated. Activating the same target again calls
        // setActive(true) with no false before it.
        if (active != null && active != target) {
            active.setActive(false);
        }
        active = target;
        if (target != null) {
            target.setActive(true);
        }
    }

    public static Object getSelectedObject() {
        return getInstance().selected;
    }

    public static Item5 getSelectedItem() {
        return getInstance().selected instanceof Item5 i ? i : null;
    }

    public static Item5 selected() {
        return getSelectedItem();
    }

    public static ActiveTarget getActiveTarget() {
        return getInstance().active;
    }

    public static Item5 getActive() {
        return getInstance().active instanceof Item5 i ? i : null;
    }

    public static Analysis2 getSelectedAnalysis() {
        return getInstance().selected instanceof Analysis2 a ? a : null;
    }

    public static Analysis2 getActiveAnalysis() {
        return getInstance().active instanceof Analysis2 a ? a : null;
    }

    public static Analysis2 getAnalysis() {
        // The active analysis takes precedence over the selected one.
        Analysis2 a = getActiveAnalysis();
        return a != null ? a : getSelectedAnalysis();
    }

    // Document context and configuration

    /** The context of the active document, or null when none is current. */
    public static Context2 currentContext() {
        return Context2.current().orElse(null);
    }

    public static Material3 getCurrent() {
        return getInstance().current;
    }

    public void setCurrent(Material3 current) {
        this.current = current;
    }

    public static Material3 getMaterial() {
        return getCurrent();
    }

    public static Material3 getDefaultMaterial() {
        return getCurrent();
    }

    public static Material3 getDefault() {
        return getCurrent();
    }

    public static AppConfig getConfig() {
        return getInstance().config;
    }

    public void setConfig(AppConfig config) {
        this.config = config;
    }

    public static Environment getEnvironment() {
        return getInstance().environment;
    }

    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }

    // File formats

    /** The registered file formats; with all false only those the default format is among. */
    public static FileFormat[] getFormats(boolean all) {
        List<FileFormat> formats = getInstance().getRegistered(FileFormat.class);
        FileFormat def = getInstance().defaultFormat;
        // With a default chosen and all false, only the default is returned, even if it was never
        // registered.
        if (!all && def != null) {
            return new FileFormat[] { def };
        }
        return formats.toArray(new FileFormat[0]);
    }

    public static FileFormat[] getItems(boolean all) {
        return getFormats(all);
    }

    /** The chosen format, else the first registered one. */
    public FileFormat getDefaultFormat() {
        if (defaultFormat != null) {
            return defaultFormat;
        }
        List<FileFormat> formats = getRegistered(FileFormat.class);
        return formats.isEmpty() ? null : formats.get(0);
    }

    private volatile Layer2 activeGroup;

    /** The registry; with create false null while none was made yet. */
    public static Registry2 open(boolean create) {
        // With create false, the registry is never made, so this may return null.
        return create ? getInstance() : instance;
    }

    /** The group new content goes into: the one set, else the selected group, else the last registered one. */
    public Layer2 getActiveGroup() {
        if (activeGroup != null) {
            return activeGroup;
        }
        if (selected instanceof Layer2 group) {
            return group;
        }
        List<Layer2> groups = getRegistered(Layer2.class);
        // Falls back to the group registered last, or null when there is none.
        return groups.isEmpty() ? null : groups.get(groups.size() - 1);
    }

    public void setActiveGroup(Layer2 group) {
        this.activeGroup = group;
    }

    // Input events and selection tasks

    /** Observers of the input events, by kind of event; those of MOUSE_ANY are told of every event. */
    private final Map<EventType3, java.util.Observable> eventObservers = new java.util.EnumMap<>(EventType3.class);
    private volatile Event3 currentEvent;
    private volatile AbstractSelectionTask activeTask;

    /**
     * One Observable per kind, made on first use, under the map lock because EnumMap is not
     * thread-safe.
     */
    private java.util.Observable observersOf(EventType3 type) {
        synchronized (eventObservers) {
            return eventObservers.computeIfAbsent(type, t -> new java.util.Observable() {
                @Override
                public void notifyObservers(Object arg) {
                    // java.util.Observable notifies only after setChanged, so every call here
                    // reaches the observers.
                    setChanged();
                    super.notifyObservers(arg);
                }
            });
        }
    }

    /** Tells the observer of each input event of the kind (of every kind for MOUSE_ANY). */
    public void addObserver(EventType3 type, java.util.Observer observer) {
        observersOf(type).addObserver(observer);
    }

    /**
     * Kept apart from activeTask: startInteraction and record each track their own task.
     */
    private AbstractSelectionTask currentInteraction;

    /** The selection task the user works through now; null when none runs. */
    public synchronized AbstractSelectionTask getCurrentInteraction() {
        return currentInteraction;
    }

    /**
     * Starts the selection task: the one running is stopped first; the task then selects from the data (when
     * given) and hands its result to the callback.
     */
    public synchronized void startInteraction(AbstractSelectionTask task,
            Object data, java.util.function.Function<Object, Result> callback) {
        // The running task is stopped and cancelled first, so two tasks never follow the mouse at
        // once.
        stopInteraction(true);
        currentInteraction = task;
        task.reselect(data, callback);
    }

    /**
     * Ends the running selection task: it stops following the mouse and, with {@code cancel}, drops its pending
     * selection; none runs afterwards.
     */
    public synchronized void stopInteraction(boolean cancel) {
        // The field is cleared before the task is cancelled, so a cancel that calls back here
        // finds no task.
        AbstractSelectionTask task = currentInteraction;
        currentInteraction = null;
        if (task == null) {
            return;
        }
        // The mouse observer is removed even without cancel. Stopping with false keeps the task's
        // pending selection.
        removeObserver(EventType3.MOUSE_ANY, task.eventObserver);
        if (cancel) {
            task.cancel();
        }
    }

    public void removeObserver(EventType3 type, java.util.Observer observer) {
        observersOf(type).deleteObserver(observer);
    }

    /**
     * Makes the event the current one and tells the observers of its kind, then those of every event.
     *
     * @param type the kind of the event
     */
    public void fireEvent(EventType3 type, Event3 event) {
        // The event becomes current before any observer runs, so observers reading currentEvent
        // see it.
        currentEvent = event;
        // MOUSE_ANY observers hear each event once; for a MOUSE_ANY event only the last call
        // notifies.
        if (type != null && type != EventType3.MOUSE_ANY) {
            observersOf(type).notifyObservers(event);
        }
        observersOf(EventType3.MOUSE_ANY).notifyObservers(event);
    }

    /** The last input event; null before the first. */
    public Event3 currentEvent() {
        return currentEvent;
    }

    public Event3 getCurrentEvent() {
        return currentEvent();
    }

    /** Makes the task the active selection task and starts it over on the event (a new selection when null). */
    public void record(AbstractSelectionTask task, Event3 event) {
        // The previous task is cancelled only when a different task takes its place.
        if (activeTask != null && activeTask != task) {
            activeTask.cancel();
        }
        activeTask = task;
        if (task != null) {
            task.reselect(event, null);
        }
    }

    /** The selection task started last by {@link #record}; null when none was. */
    public AbstractSelectionTask getActiveTask() {
        return activeTask;
    }

    /** Forgets the selected object, the active target and the selections made for targets. */
    public void clearSelection() {
        selected = null;
        // activate(null) deactivates the active target.
        activate(null);
        selections.clear();
    }

    /** Registers the mesh and selects it. */
    public void addMesh(Mesh mesh) {
        register(mesh);
        select(mesh);
    }

    /** Closes the item and forgets it. */
    public void closeItem(CloseableItem item) {
        if (item == null) {
            return;
        }
        // The item is closed before it is unregistered. The selection is cleared only when it is
        // this very item.
        item.close();
        unregister(item);
        if (selected == item) {
            selected = null;
        }
    }

    /** Carries out the command. */
    public void runCommand(CommandTargetTwo command) {
        if (command != null) {
            command.execute();
        }
    }

    // ---------------------------------------------------------------- interaction and picks

    private volatile PickRequest pendingPick;
    private volatile java.util.function.Function<Object, Result> pickCallback;

    /**
     * Fires the event of the type from the source (see {@link #fireEvent(EventType3, Event3)}); a click on a pick
     * completes the pick asked for (see {@link #requestPick}).
     */
    public void fireEvent(Object source, Event3 event, EventType3 type) {
        fireEvent(type, event);
        // Request and callback are read up front and cleared before the callback runs, so a
        // callback that asks for a new pick keeps it.
        PickRequest request = pendingPick;
        java.util.function.Function<Object, Result> callback = pickCallback;
        // Only a click that is a PickContext completes the pick. Other events leave it pending.
        if (type == EventType3.MOUSE_CLICK && request != null && event instanceof PickContext pick) {
            pendingPick = null;
            pickCallback = null;
            request.addPick(pick);
            if (callback != null) {
                callback.apply(request);
            }
        }
    }

    /** The selection task the mouse works for: the active task (see {@link #record}); null when none. */
    public AbstractSelectionTask getInteraction() {
        return activeTask;
    }

    /** Makes the task the active one, without starting it over. */
    public void setInteraction(AbstractSelectionTask interaction) {
        // Unlike record, the previous task is not cancelled and the new one is not started over.
        this.activeTask = interaction;
    }

    /** Ends the work of the mouse for the active selection task and drops a pick asked for. */
    public void clearInteraction() {
        activeTask = null;
        pendingPick = null;
        pickCallback = null;
    }

    /**
     * Asks for a pick: the next click fired on a pick is added to the request, then the callback gets the request. A
     * pick asked for before is dropped.
     */
    public void requestPick(PickRequest request, Object source, java.util.function.Function<Object, Result> callback) {
        // The source is not kept. A new request replaces the previous one without calling its
        // callback.
        pendingPick = request;
        pickCallback = callback;
    }
}
