package unnamed;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.prefs.Preferences;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;

/**
 * The running application: the process-wide registry of the application instance, its windows,
 * dialogs, key filters and action handlers, the shared display switches, and the start sequence
 * (configure, initialize, load the material named by the arguments, run it).
 * <p>
 * Front ends (GUI, console, headless) extend it and supply {@link #buildFromParams} and
 * {@link #performAction}, the two steps that read the arguments and run the application.
 */
public abstract class AppContext2 {

    // ---------------------------------------------------------------------------------------------
    // the application instance

    private static final List<AppContext2> instances = new CopyOnWriteArrayList<>();
    private static volatile AppContext2 current;

    protected boolean initialized;
    private boolean configured;
    private boolean ready;

    protected AppContext2() {
        // Every new application joins the registry and becomes current before subclass
        // constructors run, so the static accessors can return a half-built instance.
        instances.add(this);
        current = this;
    }

    public static AppContext2 getInstance() {
        // This is null until the first application is made, and null again after the last one is
        // disposed.
        return current;
    }

    public static AppContext2 instance() {
        return current;
    }

    public static AppContext2 get() {
        return current;
    }

    public static AppContext2 current() {
        return current;
    }

    public static AppContext2 getCurrent() {
        return current;
    }

    public static AppContext2 getContext() {
        return current;
    }

    public static AppContext2 getDefault() {
        return current;
    }

    private final List<PredicateImageDrawable> overlayItems = new CopyOnWriteArrayList<>();

    /** Shows the drawable over the views (once); the one added last is the current one. */
    public void addItem(PredicateImageDrawable item) {
        // Adding a drawable already present leaves it in its place, so it does not become the
        // current one again.
        if (item != null && !overlayItems.contains(item)) {
            overlayItems.add(item);
        }
    }

    public void removeItem(PredicateImageDrawable item) {
        overlayItems.remove(item);
    }

    private final List<Item5> madeItems = new CopyOnWriteArrayList<>();

    /** Keeps an item made in the views (once), in the order the items were made. */
    public void addItem(Item5 item) {
        // Duplicates are ignored, so an item keeps the position of its first addition.
        if (item != null && !madeItems.contains(item)) {
            madeItems.add(item);
        }
    }

    public void removeItem(Item5 item) {
        madeItems.remove(item);
    }

    /** The items made in the views, in the order they were made. */
    public List<Item5> getMadeItems() {
        // This is a read-only view, not a copy: it reflects later additions and removals.
        return java.util.Collections.unmodifiableList(madeItems);
    }

    /** The axis handles the views show on the selected object to move or turn it; made on first use. */
    private Gizmo gizmo;

    public Gizmo getGizmo() {
        if (gizmo == null) {
            gizmo = new AxisHandles();
        }
        return gizmo;
    }

    /** The name of the user the session works for: the system's user name until one is set. */
    private String currentUser = System.getProperty("user.name");

    public String getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(String currentUser) {
        this.currentUser = currentUser;
    }

    /** The drawable shown last over the views, or null when none is shown. */
    public PredicateImageDrawable getCurrentItem() {
        // The last element is the most recent addition; removing it makes the one added before it
        // current again.
        return overlayItems.isEmpty() ? null : overlayItems.get(overlayItems.size() - 1);
    }

    public static Optional<AppContext2> findInstance() {
        return Optional.ofNullable(current);
    }

    public static Optional<AppContext2> getOptional() {
        return Optional.ofNullable(current);
    }

    /** Makes the application the current one (the one the static accessors return). */
    public static void setCurrent(AppContext2 app) {
        // A null app leaves the registry as it is but clears current, so the accessors return
        // null.
        if (app != null && !instances.contains(app)) {
            instances.add(app);
        }
        current = app;
    }

    /** Removes the application from the registry; the latest one left becomes current. */
    public static void dispose(AppContext2 app) {
        instances.remove(app);
        if (current == app) {
            // This falls back to the most recently registered application left: with A, B and C
            // registered, disposing C makes B current. Disposing one that isn't current leaves
            // current untouched.
            current = instances.isEmpty() ? null : instances.get(instances.size() - 1);
        }
    }

    /** Removes this application from the registry, see {@link #dispose(AppContext2)}. */
    public void release() {
        dispose(this);
    }

    /**
     * Runs the action on each registered application that the action accepts; an application of
     * another kind than the action's parameter is skipped.
     */
    @SuppressWarnings("unchecked")
    public static <C extends AppContext2> void forEachContext(Consumer<C> action) {
        // The loop walks a copy-on-write snapshot, so applications registered by the action are
        // not visited in this pass.
        for (AppContext2 app : instances) {
            try {
                // The cast is erased here. The check happens when the action receives its
                // parameter, so an application of another kind surfaces as this exception. Any
                // other ClassCastException thrown inside the action is swallowed the same way.
                action.accept((C) app);
            } catch (ClassCastException notThisKind) {
                // the action is for another kind of application
            }
        }
    }

    public static <C extends AppContext2> void forEachInstance(Consumer<C> action) {
        forEachContext(action);
    }

    /**
     * The value the function reads from the current application, or the fallback without one
     * (or when the current application is of another kind than the function reads).
     */
    @SuppressWarnings("unchecked")
    public static <C extends AppContext2, T> T query(Function<C, T> reader, T fallback) {
        AppContext2 app = current;
        if (app == null) {
            return fallback;
        }
        try {
            // This is the same erasure as in forEachContext: a reader of another application type
            // fails inside apply and yields the fallback.
            return reader.apply((C) app);
        } catch (ClassCastException otherKind) {
            return fallback;
        }
    }

    public static <C extends AppContext2, T> T getOr(Function<C, T> reader, T fallback) {
        return query(reader, fallback);
    }

    public static <C extends AppContext2, T> T getOrDefault(Function<C, T> reader, T fallback) {
        return query(reader, fallback);
    }

    public static <C extends AppContext2, T> T readValue(Function<C, T> reader, T fallback) {
        return query(reader, fallback);
    }

    // ---------------------------------------------------------------------------------------------
    // switches shared by the views

    public static boolean debugEnabled;
    /**
     * These switches are static: every registered application reads and writes the same values.
     */
    public static boolean debugLogging;
    public static boolean allowOverride;
    public static boolean scanEnabled = true;
    public static boolean cullBackfaces;
    public static boolean flipNormals;
    public static boolean invertAxis;

    /** The axis chosen first in the axis choosers: W, the axis that points up in the views. */
    public static Axis defaultAxis() {
        return Axis.W;
    }

    public static boolean mirrorX;
    public static boolean mirrorY;
    public static boolean showAxes = true;
    public static boolean showBounds;
    public static boolean showEdges = true;
    public static boolean showFaces = true;
    public static boolean showGrid = true;
    public static boolean showHidden;

    /** Whether what is marked hidden stays out of the views: it does unless they show hidden objects. */
    public boolean isHidingEnabled() {
        return !showHidden;
    }

    public static boolean showLabels = true;
    public static boolean showLegend;
    public static boolean showMarkers = true;
    public static boolean showNormals;
    public static boolean showOrigin;
    public static boolean uhdEnabled;
    public static boolean wireframe;
    public static boolean smoothShading = true;
    public static boolean snapToGrid;
    public static boolean showShadows;
    public static boolean showTexture = true;
    /** The item types the scene loads; null loads every type. */
    public static java.util.Set<String> typeFilter;

    /** True while the views draw the models as wireframes. */
    public boolean isWireframe() {
        return wireframe;
    }

    private static Level logLevel = Level.INFO;

    /** Sets the level of the root logger. */
    public static void setLogLevel(Level level) {
        logLevel = level;
        // DEBUG, TRACE and ALL turn the debug switch on; INFO and stricter levels turn it off. A
        // null level fails here after logLevel has already been set.
        debugEnabled = level.isLessSpecificThan(Level.DEBUG);
        Configurator.setRootLevel(level);
    }

    public static Level getLogLevel() {
        return logLevel;
    }

    private static final List<String> startupFlags = new ArrayList<>();

    public static String[] getStartupFlags() {
        // This returns a copy, so callers can't change the stored flags.
        return startupFlags.toArray(new String[0]);
    }

    public static void setStartupFlags(String[] flags) {
        // The list is cleared first. A null array leaves no flags, and a null element makes
        // List.of throw after the clear, which also leaves none.
        startupFlags.clear();
        if (flags != null) {
            startupFlags.addAll(List.of(flags));
        }
    }

    /** Runs the hook on the current application when the process ends. */
    public static void registerShutdownHook(Consumer<? super AppContext2> hook, PlainMessage name) {
        // The hook gets whatever application is current at exit, not the one current now, and may
        // get null. String.valueOf names the thread "null" for a null name, since a thread name
        // can't be null.
        Thread thread = new Thread(() -> hook.accept(current), String.valueOf(name));
        Runtime.getRuntime().addShutdownHook(thread);
    }

    // ---------------------------------------------------------------------------------------------
    // windows, dialogs, views and key filters registered with the application

    private final List<Object> registered = new CopyOnWriteArrayList<>();
    private final List<KeyFilter> keyFilters = new CopyOnWriteArrayList<>();
    private final List<Object> listeners = new CopyOnWriteArrayList<>();

    /** The application that keeps the open windows. */
    public static AppContext2 getWindowManager() {
        return current;
    }

    /** The application that keeps the open dialogs. */
    public static AppContext2 getDialogTracker() {
        return current;
    }

    /** The application that keeps the key filters. */
    public static AppContext2 keyFilters() {
        return current;
    }

    /** The key filters of the current application (an empty list without one). */
    public static List<KeyFilter> getKeyFilters() {
        AppContext2 app = current;
        // With an application this is its live list, so changes reach it. Without one, the fresh
        // list is detached and changes to it are lost.
        return app == null ? new ArrayList<>() : app.keyFilters;
    }

    public void register(Object item) {
        if (item != null && !registered.contains(item)) {
            registered.add(item);
        }
    }

    public void unregister(Object item) {
        registered.remove(item);
    }

    /** Opens the editor of the setting (its button) in a dialog of its own, titled with the setting's label. */
    public void editItem(EditableItem item) {
        // JOptionPane throws HeadlessException without a screen, so the editor is skipped there.
        if (item == null || GraphicsEnvironment.isHeadless()) {
            return;
        }
        Object label = item.getLabel();
        // The dialog is modal and has no owner, so the call returns once the user closes it.
        // Without a label, the title falls back to the item's name.
        JOptionPane.showMessageDialog(null, item.getComponent(), label != null ? label.toString() : item.getName(),
                JOptionPane.PLAIN_MESSAGE);
    }

    public boolean isRegistered(Object item) {
        return registered.contains(item);
    }

    /** Runs the action on each registered view; with all on hidden views too, else on the shown ones only. */
    public void broadcast(Consumer<Listenable> action, boolean all) {
        // getRegistered gives a snapshot, so views that the action registers are not visited in
        // this pass.
        for (Listenable view : getRegistered(Listenable.class)) {
            if (all || view.isShowing()) {
                action.accept(view);
            }
        }
    }

    /** The registered items of the given type, in registration order. */
    public <T> List<T> getRegistered(Class<T> type) {
        // This makes a new list on each call, in registration order; a type that matches nothing
        // gives an empty list.
        List<T> result = new ArrayList<>();
        for (Object o : registered) {
            if (type.isInstance(o)) {
                result.add(type.cast(o));
            }
        }
        return result;
    }

    /** The walk-through view opened last (views register themselves when made), or null when none is open. */
    public WalkFlyView getWalkFlyView() {
        List<WalkFlyView> views = getRegistered(WalkFlyView.class);
        // The last match is the most recently registered view, so opening another walk-through
        // view makes it the answer.
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    public void addKeyFilter(KeyFilter filter) {
        if (filter != null && !keyFilters.contains(filter)) {
            keyFilters.add(filter);
        }
    }

    public void removeKeyFilter(KeyFilter filter) {
        keyFilters.remove(filter);
    }

    public void addListener(Object listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Object listener) {
        listeners.remove(listener);
    }

    /** Lets the listener hear of the application's change requests. */
    public void addNotificationListener(NotificationListener listener) {
        addListener(listener);
    }

    /** Lets a view's listener hear of the actions the application registers (see {@link #notifyValue}). */
    public void addViewportListener(java.util.function.BiFunction<ActionType, Object, Object> listener) {
        addListener(listener);
    }

    public void removeViewportListener(java.util.function.BiFunction<ActionType, Object, Object> listener) {
        removeListener(listener);
    }

    private final List<String> openContents = new CopyOnWriteArrayList<>();
    private volatile String activeContent;

    /**
     * Opens the content (a page) at the path or URI: it is kept among the open contents and, when asked, made the
     * content shown.
     */
    public void openPath(String path, boolean activate) {
        if (path == null || path.isEmpty()) {
            return;
        }
        // A path that is already open keeps its place, but activate still makes it the shown
        // content.
        if (!openContents.contains(path)) {
            openContents.add(path);
        }
        if (activate) {
            activeContent = path;
        }
    }

    /** Opens the shared file of the entry for review and shows it; nothing without an entry. */
    public void review(Context4 entry) {
        if (entry == null) {
            return;
        }
        String file = entry.getFilePath();
        // The entry's file path comes first, then its path. With neither, openPath receives null
        // and does nothing.
        openPath(file != null ? file : (entry.getPath() != null ? entry.getPath().toString() : null), true);
    }

    /** The content shown: the path or URI opened last with activate; null when none was. */
    public String getActiveContent() {
        return activeContent;
    }

    public List<String> getOpenContents() {
        return java.util.Collections.unmodifiableList(openContents);
    }

    /** Lets the listener (a manager of items) hear of the application's changes. */
    public void attach(java.util.EventListener listener) {
        addListener(listener);
    }

    /** The registered items of the given type. */
    public <T> List<T> getAll(Class<T> type) {
        return getRegistered(type);
    }

    /** The registered views. */
    public List<Listenable> getComponents() {
        return getRegistered(Listenable.class);
    }

    /** The registered views of the given kind (3D, top, point of view). */
    public List<Listenable> getAttachments(Attachment2 kind) {
        List<Listenable> views = new ArrayList<>();
        for (Listenable view : getRegistered(Listenable.class)) {
            if (view.getAttachment() == kind) {
                views.add(view);
            }
        }
        return views;
    }

    public List<Object> getListeners() {
        // This is the live list, not a copy; changes made through it reach notifyValue.
        return listeners;
    }

    // ---------------------------------------------------------------------------------------------
    // actions: handlers answer an action type with a value; null means no handler answered

    private final Map<ActionType, List<BiFunction<ActionType, Object, Object>>> handlers =
            new java.util.concurrent.ConcurrentHashMap<>();

    public void addHandler(ActionType type, BiFunction<ActionType, Object, Object> handler) {
        // computeIfAbsent is atomic on ConcurrentHashMap, so two first handlers of a type can't
        // end up in separate lists. Handlers run in the order they were added.
        handlers.computeIfAbsent(type, t -> new CopyOnWriteArrayList<>()).add(handler);
    }

    public void removeHandler(ActionType type, BiFunction<ActionType, Object, Object> handler) {
        List<BiFunction<ActionType, Object, Object>> list = handlers.get(type);
        if (list != null) {
            list.remove(handler);
        }
    }

    /** Runs the handlers of the type in turn and returns the first non-null answer. */
    public Object dispatch(ActionType type, Object params) {
        List<BiFunction<ActionType, Object, Object>> list = handlers.get(type);
        if (list == null) {
            return null;
        }
        // The copy-on-write list lets handlers add or remove handlers while this loop runs; the
        // loop keeps the snapshot it started with.
        for (BiFunction<ActionType, Object, Object> handler : list) {
            Object answer = handler.apply(type, params);
            // The first non-null answer ends the loop, so later handlers of the type are not
            // asked.
            if (answer != null) {
                return answer;
            }
        }
        return null;
    }

    /** Asks the handlers whether the action may happen: true unless one answers false. */
    public Object fire(ActionType type, Object params) {
        List<BiFunction<ActionType, Object, Object>> list = handlers.get(type);
        if (list != null) {
            for (BiFunction<ActionType, Object, Object> handler : list) {
                // Only an explicit FALSE vetoes. Null, TRUE or any other answer counts as consent,
                // and with no handlers the answer is TRUE.
                if (Boolean.FALSE.equals(handler.apply(type, params))) {
                    return Boolean.FALSE;
                }
            }
        }
        return Boolean.TRUE;
    }

    public Object fireEvent(ActionType type, Object params) {
        return fire(type, params);
    }

    /** Registers that the action happened: tells the listeners and runs its handlers (see {@link #record}). */
    public void register(ActionType type, Object params) {
        // Unlike register(Object), this does not add anything to the registered items.
        record(type, params);
    }

    /** Dispatches the action, ignoring the answer. */
    public void post(ActionType type, Object params) {
        dispatch(type, params);
    }

    public void record(ActionType type, Object params) {
        // Listeners hear of the action before any handler runs, and their return values are
        // ignored.
        notifyValue(type, params);
        dispatch(type, params);
    }

    /** Tells the application an action happened; the base has nothing to update. */
    public void notifyValue(ActionType type, Object value) {
        listeners.forEach(l -> {
            // Only listeners that are BiFunctions are called. Those added through
            // addNotificationListener or attach are skipped unless they implement it too.
            if (l instanceof BiFunction) {
                @SuppressWarnings("unchecked")
                BiFunction<ActionType, Object, Object> f = (BiFunction<ActionType, Object, Object>) l;
                f.apply(type, value);
            }
        });
    }

    /** The answer to an action: the handlers' answer, accepted when none answers. */
    public Object acceptsValue(ActionType type, Object value) {
        Object answer = dispatch(type, value);
        // A null from dispatch counts as accepted, whether no handler exists or all of them
        // answered null.
        return answer != null ? answer : Boolean.TRUE;
    }

    // ---------------------------------------------------------------------------------------------
    // the start sequence

    /** Reads the process-wide settings before anything else runs. */
    public void configure() {
        // The flag is private, so an override must call this to have getState report CONFIGURED.
        configured = true;
    }

    public boolean isConfigured() {
        return configured;
    }

    /** Prepares the front end; {@code false} if it can't run. */
    public boolean initialize() {
        // An override must set initialized, or getState never reports INITIALIZED.
        initialized = true;
        return true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** The last step of the start sequence this application has gone through. */
    public ContextState getState() {
        // The steps are checked from the latest back: a ready application reports READY even if
        // initialize never ran.
        if (ready) {
            return ContextState.READY;
        }
        if (initialized) {
            return ContextState.INITIALIZED;
        }
        return configured ? ContextState.CONFIGURED : ContextState.CREATED;
    }

    public boolean isReady() {
        return ready;
    }

    /** True while the application can't take the user's actions: until it is ready (subclasses add their own work). */
    public boolean isBusy() {
        // The application is busy until start returns SUCCESS, and busy again after a later start
        // fails.
        return !ready;
    }

    protected void setReady(boolean ready) {
        this.ready = ready;
    }

    /** Builds the material to work on from the arguments, or {@code null} if the user gave up. */
    public abstract Material3 buildFromParams(Map<String, String> params, AppContext appContext, Marker marker);

    /** Runs the application on the material. */
    public abstract ExitCode performAction(AppContext appContext, Material3 material, Map<String, String> params);

    public Material3 loadMaterial(Map<String, String> options, AppEnvironment env, EntryStore entries) {
        // The environment goes in as the AppContext that buildFromParams reads; a null result
        // means the user gave up.
        return buildFromParams(options, env, null);
    }

    public ExitCode start(AppEnvironment env, Material3 material, Map<String, String> options) {
        ExitCode code = performAction(env, material, options);
        // Ready is set only on SUCCESS; any other code clears ready even if an earlier run had set
        // it.
        setReady(code == ExitCode.SUCCESS);
        return code;
    }

    /** {@code true} if the application runs without a screen. */
    public boolean isHeadlessMode() {
        return GraphicsEnvironment.isHeadless();
    }

    public boolean isGraphical() {
        return !isHeadlessMode();
    }

    /** {@code true} if the material asks for the message creator feature. */
    public boolean usesMessageCreator() {
        return false;
    }

    // ---------------------------------------------------------------------------------------------
    // messages to the user

    public void showMessage(LocalizedMessage message, LocalizedMessage reason, Severity severity, Icon icon) {
        printStatus(message, reason, severity, icon);
    }

    public void showDialog(LocalizedMessage message, LocalizedMessage reason, Severity severity, Icon icon) {
        printStatus(message, reason, severity, icon);
    }

    public boolean confirm(LocalizedMessage message, LocalizedMessage prompt, Severity severity) {
        return promptChoice(message, prompt, severity);
    }

    public boolean canSave(LocalizedMessage message, LocalizedMessage prompt, Severity severity) {
        return promptChoice(message, prompt, severity);
    }

    public void setWindowIcon(LocalizedMessage message, LocalizedMessage reason, Severity severity, Icon icon) {
        printStatus(message, reason, severity, icon);
    }

    /** Shows a message; on a screen in a dialog, else on the error stream. */
    public void printStatus(LocalizedMessage message, LocalizedMessage reason, Severity severity, Icon icon) {
        String text = message == null ? "" : message.toString();
        String title = reason == null ? "" : reason.toString();
        if (isGraphical()) {
            JOptionPane.showMessageDialog(getFrame(), text, title, optionType(severity), icon);
        } else {
            // Without a screen the title prefixes the text, as in "Save: disk full"; an empty
            // title prints the text alone.
            System.err.println(title.isEmpty() ? text : title + ": " + text);
        }
    }

    /** Shows a report over the main window: see {@link #showReport(java.awt.Window, Object, Object, String)}. */
    public void showReport(Object title, Object label, String text) {
        showReport(getFrame(), title, label, text);
    }

    /**
     * Shows a report: on a screen a dialog over the owner with the title, a label and the report's text, else the
     * three on the error stream.
     */
    public void showReport(java.awt.Window owner, Object title, Object label, String text) {
        String caption = title == null ? "" : title.toString();
        String heading = label == null ? "" : label.toString();
        String body = text == null ? "" : text;
        if (isGraphical()) {
            TextDisplayDialog dialog = new TextDisplayDialog(owner, caption, heading, body);
            dialog.setLocationRelativeTo(owner);
            dialog.setVisible(true);
        } else {
            // On the error stream this prints "caption: heading", a line break, then the body;
            // null parts become empty.
            System.err.println(caption + ": " + heading + System.lineSeparator() + body);
        }
    }

    /** Asks a yes/no question; without a screen the answer is no. */
    public boolean promptChoice(LocalizedMessage message, LocalizedMessage prompt, Severity severity) {
        if (!isGraphical()) {
            return false;
        }
        String text = message == null ? "" : message.toString();
        String title = prompt == null ? "" : prompt.toString();
        // Closing the dialog also counts as no, since only YES_OPTION returns true.
        return JOptionPane.showConfirmDialog(getFrame(), text, title, JOptionPane.YES_NO_OPTION,
                optionType(severity)) == JOptionPane.YES_OPTION;
    }

    private static int optionType(Severity severity) {
        if (severity == null) {
            return JOptionPane.PLAIN_MESSAGE;
        }
        // The match is by name, so any severity named ERROR, WARNING or QUESTION maps; every other
        // name gives the information icon.
        switch (severity.name()) {
            case "ERROR":
                return JOptionPane.ERROR_MESSAGE;
            case "WARNING":
                return JOptionPane.WARNING_MESSAGE;
            case "QUESTION":
                return JOptionPane.QUESTION_MESSAGE;
            default:
                return JOptionPane.INFORMATION_MESSAGE;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // windows

    private JFrame frame;
    private JDialog dialog;

    public JFrame getFrame() {
        return frame;
    }

    public void setFrame(JFrame frame) {
        this.frame = frame;
    }

    public JFrame getMainFrame() {
        return frame;
    }

    public Component getMainWindow() {
        return frame;
    }

    public JDialog getDialog() {
        return dialog;
    }

    public void setDialog(JDialog dialog) {
        this.dialog = dialog;
    }

    // the 3D cursor

    private Cursor3D cursor;

    private ClickHandler menuProvider;

    /** What offers the menus of the views' clicks, or null. */
    public ClickHandler getMenuProvider() {
        return menuProvider;
    }

    public void setMenuProvider(ClickHandler menuProvider) {
        this.menuProvider = menuProvider;
    }

    public Cursor3D getCursor() {
        return cursor;
    }

    public void setCursor(Cursor3D cursor) {
        this.cursor = cursor;
    }

    /** The application whose main frame is the main view, null before one is set. */
    public static AppContext2 getMainView() {
        return getInstance();
    }

    /** Lays out and repaints the main frame: same as {@link #refresh()}. */
    public void update() {
        refresh();
    }

    /** A dialog of the application was shown: it becomes the application's current dialog. */
    public void onShown(JDialog shown) {
        setDialog(shown);
    }

    private int focusedFields;

    /** A text field gained the focus: keys go to it rather than to the key shortcuts. */
    public synchronized void onFieldFocusGained() {
        focusedFields++;
    }

    /** A text field lost the focus. */
    public synchronized void onFieldFocusLost() {
        // The count never goes below zero: an unmatched loss is ignored, but an unmatched gain
        // keeps isEditingText true.
        if (focusedFields > 0) {
            focusedFields--;
        }
    }

    /** {@code true} while a text field of the application has the focus. */
    public synchronized boolean isEditingText() {
        return focusedFields > 0;
    }

    private CursorSet cursors;

    /** The application's cursors by name. */
    public synchronized CursorSet getCursors() {
        if (cursors == null) {
            // The method is synchronized, so concurrent first calls share one set.
            cursors = new CursorSet();
        }
        return cursors;
    }

    private long lastFieldKeyTime;

    /** A key was pressed in a search or filter field: notes the time of the user's last typing. */
    public synchronized void onKeyPressed() {
        lastFieldKeyTime = System.currentTimeMillis();
    }

    /** Same as {@link #onKeyPressed()}. */
    public void notifyKeyPressed() {
        onKeyPressed();
    }

    /** Milliseconds since a key was last pressed in a search or filter field, -1 if none was. */
    public synchronized long getMillisSinceKeyPressed() {
        // Zero marks that no key has been pressed yet, which gives -1.
        return lastFieldKeyTime == 0 ? -1 : System.currentTimeMillis() - lastFieldKeyTime;
    }

    /** Places the window over the main frame and registers it. */
    public void attachWindow(Window window, LocalizedMessage title, LocalizedMessage subtitle, String key) {
        if (window == null) {
            return;
        }
        // With no main frame yet, setLocationRelativeTo(null) centres the window on the screen.
        window.setLocationRelativeTo(frame);
        register(window);
    }

    public void refresh() {
        if (frame != null) {
            frame.revalidate();
            frame.repaint();
        }
    }

    private boolean licensed;

    /** Reads the licence state again (after the licence dialog changed it) and redraws the window. */
    public void updateLicenseState() {
        AppEnvironment env = AppEnvironment.getInstance();
        // Without an environment or its settings, the licence counts as invalid.
        LicenseManager3 manager = env != null ? env.getSettings() : null;
        licensed = manager != null && manager.isValid();
        refresh();
    }

    /** Whether the licence was valid when last read (see updateLicenseState). */
    public boolean isLicensed() {
        return licensed;
    }

    /** Refreshes after a change that the source (a filter panel, a dialog; null if none) made. */
    public void notifyChanged(Object source) {
        refresh();
    }

    /** The component the context draws into: its main window, null before there is one. */
    public Component getCanvas() {
        return getMainWindow();
    }

    public boolean canReadPath(Path path) {
        // A null path counts as unreadable rather than as an error.
        return path != null && path.toFile().canRead();
    }

    public String getDisplayName() {
        return getClass().getSimpleName();
    }

    public String getDescription() {
        return getDisplayName();
    }

    public String getTitleText() {
        // This falls back to the class's simple name until a frame is set.
        return frame != null ? frame.getTitle() : getDisplayName();
    }

    public String getSubtitle() {
        return "";
    }

    // lifecycle notifications; the base application has nothing to do on them

    public void onStart() {
    }

    public void onStop() {
    }

    public void onFrame() {
    }

    public void onUpdate() {
    }

    public void onAttach(Object item) {
        register(item);
    }

    public void onDetach(Object item) {
        unregister(item);
    }

    public void reset() {
        // This clears the registered items and key filters but keeps handlers and listeners.
        // clearState does the opposite, so a full reset needs both.
        registered.clear();
        keyFilters.clear();
    }

    public void clearState() {
        handlers.clear();
        listeners.clear();
    }

    public boolean supportsFullscreen() {
        return isGraphical();
    }

    public boolean isFxStarted() {
        return false;
    }

    private final PropertyMap properties = new PropertyMap();

    /** The application's settings, as its parts read them (colours, sizes of the 3D cursor...). */
    public PropertyMap getProperties() {
        return properties;
    }

    private final ConfigMap settings = new ConfigMap();

    /** The application's settings as the configuration map that the appearance and view code read. */
    public ConfigMap getSettings() {
        return settings;
    }

    public Preferences getPreferences() {
        // Every application and subclass gets the same preference node, since it is keyed by this
        // class's package.
        return Preferences.userNodeForPackage(AppContext2.class);
    }

    /** The preference under which {@link #applyChanges()} keeps the language of the user interface. */
    public static final String LANGUAGE_PREFERENCE = "language";

    /** Makes the language the one of the user interface, see {@link AppContext#setLanguage(String)}. */
    public static void saveLanguage(String language) {
        AppContext.setLanguage(language);
    }

    /** Writes the settings chosen in the dialogs (the language) to the user's preferences. */
    public void applyChanges() {
        String language = AppContext.getLanguage();
        // Without a language, nothing is written and nothing is flushed.
        if (language == null || language.isEmpty()) {
            return;
        }
        Preferences preferences = getPreferences();
        preferences.put(LANGUAGE_PREFERENCE, language);
        try {
            // flush writes to the backing store now. A failure is only logged, and the value stays
            // in the node.
            preferences.flush();
        } catch (java.util.prefs.BackingStoreException e) {
            Log.logger.warn("Cannot store the preferences: " + e.getMessage());
        }
    }

    // ---------------------------------------------------------------------------------------------
    // parts of the application that its windows set and read

    private ElementFactory elementFactory;

    /** The factory that creates the elements of the model. */
    public ElementFactory getElementFactory() {
        return elementFactory;
    }

    public ElementFactory getFactory() {
        return elementFactory;
    }

    public ElementFactory getElements() {
        return elementFactory;
    }

    public void setElementFactory(ElementFactory elementFactory) {
        this.elementFactory = elementFactory;
    }

    /** The registered stations; virtual ones only when asked for. A new set each call. */
    public java.util.Set<Element2> getElements(boolean includeVirtual) {
        java.util.Set<Element2> elements = new java.util.LinkedHashSet<>();
        for (Element2 element : getRegistered(Element2.class)) {
            // The set drops equal stations and keeps registration order.
            if (includeVirtual || !element.isVirtual()) {
                elements.add(element);
            }
        }
        return elements;
    }

    private final ResultStore store = new ResultStore();

    /** The results (task panels) the application keeps, found by title. */
    public ResultStore getStore() {
        return store;
    }

    private ProgressPanel progressPanel;

    /** The panel of the main window that shows the progress of the running work, or null without a window. */
    public ProgressPanel getProgressPanel() {
        return progressPanel;
    }

    public void setProgressPanel(ProgressPanel progressPanel) {
        this.progressPanel = progressPanel;
    }

    /** Marks what this session writes (archives, reports): made once, when the application starts. */
    private final String sessionTag = java.util.UUID.randomUUID().toString();

    public String getSessionTag() {
        // The tag is random per instance, so two applications in one process carry different tags.
        return sessionTag;
    }

    /** The current application, as the session whose parts (factory, entry table) the projects use. */
    public static AppContext2 getSession() {
        return current;
    }

    private EntryTable2 entryTable;

    /** The table of the tracked file entries, or null before it is set. */
    public EntryTable2 getEntryTable() {
        return entryTable;
    }

    /** The table of tracked entries that the user's choices about shared entries go to, as getEntryTable. */
    public EntryTable2 getEntryManager() {
        return getEntryTable();
    }

    public void setEntryTable(EntryTable2 entryTable) {
        this.entryTable = entryTable;
    }

    private final Document5 project = new Document5(null);

    /** The session's document: it holds the documents opened in the session. */
    public Document5 getProject() {
        return project;
    }

    private static final Services services = new Services();

    private final SharedEntries sharedEntries = new SharedEntries();

    /** The shared documents of this session. */
    public SharedEntries getEntries() {
        return sharedEntries;
    }

    /** The services of the sessions: the file validator, the entry actions and the callback dispatcher. */
    public static Services getServices() {
        return services;
    }

    /** Reads the tracked entries again and redraws the window. */
    public void reload() {
        if (entryTable != null) {
            // The table is read again before the redraw.
            entryTable.refreshAll(true);
        }
        refresh();
    }

    private boolean autoExpandEnabled = true;

    /** Whether the trees open the groups that are added to them. */
    public boolean isAutoExpandEnabled() {
        return autoExpandEnabled;
    }

    public void setAutoExpandEnabled(boolean autoExpandEnabled) {
        this.autoExpandEnabled = autoExpandEnabled;
    }

    private boolean editingEnabled;

    /** Whether the user may edit the projects (they are read-only otherwise). */
    public boolean isEditingEnabled() {
        return editingEnabled;
    }

    public void setEditingEnabled(boolean editingEnabled) {
        this.editingEnabled = editingEnabled;
    }

    private Selection rootObservable;

    /** The selection the views observe. */
    public Selection getRootObservable() {
        return rootObservable;
    }

    public void setRootObservable(Selection rootObservable) {
        this.rootObservable = rootObservable;
    }

    private ActiveTarget selectedTarget;

    /** Makes the target the selected one: it becomes active and the one selected before is no longer. */
    public void select(ActiveTarget target) {
        // Reselecting the current target does not deactivate it. A null target deactivates the old
        // one and leaves none selected.
        if (selectedTarget != null && selectedTarget != target) {
            selectedTarget.setActive(false);
        }
        selectedTarget = target;
        if (target != null) {
            target.setActive(true);
        }
    }

    /** The target selected last, or null. */
    public ActiveTarget getSelectedTarget() {
        return selectedTarget;
    }

    // ---------------------------------------------------------------------------------------------
    // parts of the application that its windows set and read

    private boolean alternateMode;

    /** Whether the application runs in its alternate mode. */
    public boolean isAlternateMode() {
        return alternateMode;
    }

    public void setAlternateMode(boolean alternateMode) {
        this.alternateMode = alternateMode;
    }

    /** Whether the logo and icons are the alternate ones: in the alternate mode. */
    public boolean useAlternateIcons() {
        return isAlternateMode();
    }

    // the stations shown by the point-of-view views, and the modes of their picks

    private final Map<Listenable, Element2> shownLocators = new java.util.concurrent.ConcurrentHashMap<>();
    private boolean locatorMode;
    private boolean placementMode;
    private boolean alwaysOn;

    /** The top view of the application: the first registered content view, or null. */
    public ContentController getView() {
        for (Listenable view : getComponents()) {
            if (view instanceof ContentController) {
                return (ContentController) view;
            }
        }
        return null;
    }

    /** The view now shows the new station instead of the old one (none for null). */
    public void swapLocator(Listenable view, Element2 oldLocator, Element2 newLocator) {
        if (view == null) {
            return;
        }
        if (newLocator == null) {
            // This removes the mapping only while the view still shows the old station, so a stale
            // swap can't clear a newer one. A null old station removes nothing, and
            // ConcurrentHashMap takes no null values, hence the separate branch.
            shownLocators.remove(view, oldLocator);
        } else {
            shownLocators.put(view, newLocator);
        }
    }

    /** The station the view shows, or null. */
    public Element2 getShownLocator(Listenable view) {
        // ConcurrentHashMap.get throws on a null key, so a null view is answered here.
        return view != null ? shownLocators.get(view) : null;
    }

    public boolean isLocatorMode() {
        return locatorMode;
    }

    public void setLocatorMode(boolean locatorMode) {
        this.locatorMode = locatorMode;
    }

    public boolean isPlacementMode() {
        return placementMode;
    }

    public void setPlacementMode(boolean placementMode) {
        this.placementMode = placementMode;
    }

    /** Whether the layers of a project stay shown while it is loaded. */
    public boolean isAlwaysOn() {
        return alwaysOn;
    }

    public void setAlwaysOn(boolean alwaysOn) {
        this.alwaysOn = alwaysOn;
    }

    /**
     * Opens the item: it becomes the selected one and is shown in the view (the walk-through view when none is given,
     * else the top view); with the mode {@link UserSettings#OPEN_MODE} the view also turns to it, with activate the
     * view is made the active one. False when there is no item or view.
     */
    public boolean open(Item5 item, Listenable view, boolean activate, int mode) {
        if (item == null) {
            return false;
        }
        // The item is selected before any view is found, so it stays selected even when this
        // returns false.
        select(item);
        // The given view comes first, then the walk-through view opened last, then the first
        // content view.
        Listenable target = view != null ? view : getWalkFlyView();
        if (target == null) {
            target = getView();
        }
        if (target == null) {
            return false;
        }
        target.apply(java.util.Collections.singletonList(item), true);
        if (mode == UserSettings.OPEN_MODE) {
            // This turns the camera to the item's centre; whether that succeeds does not change
            // the result.
            open(item, target, (geometry.Point3dExt) null);
        }
        if (activate) {
            target.setViewActive(true);
        }
        return true;
    }

    /** Turns the view to the item: the camera comes to look at the viewpoint when given, else at the item's centre. */
    public boolean open(Item5 item, Listenable view, geometry.Point3dExt viewpoint) {
        if (item == null || view == null) {
            return false;
        }
        geometry.Point3dExt point = viewpoint;
        if (point == null) {
            geometry.Point3fExt centre = item.getPoint();
            // The float centre widens to double; an item without a centre can't be turned to.
            point = centre == null ? null : new geometry.Point3dExt(centre.x, centre.y, centre.z);
        }
        if (point == null) {
            return false;
        }
        view.moveCameraTo(point, item, true);
        return true;
    }

    /** Shows the node's entry in the top view, selected when asked; false when there is no node or top view. */
    public boolean openNode(DataEvent2 node, boolean select, boolean activate) {
        ContentController view = getView();
        // A node without an entry counts as missing, the same as a null node.
        if (node == null || view == null || node.getEntry() == null) {
            return false;
        }
        view.showNode(node.getEntry(), null, null);
        if (select) {
            view.selectNode(node.getEntry());
        }
        if (activate) {
            view.setActive(true);
        }
        return true;
    }

    // the filter of the points that picks in the views take

    private RecordFilter recordFilter = app.core.Sampler.pickableFilterPointQuality;

    /** Which points of the point clouds picks in the views take: by default standard and foreign measurements. */
    public RecordFilter getRecordFilter() {
        return recordFilter;
    }

    public void setRecordFilter(RecordFilter recordFilter) {
        this.recordFilter = recordFilter;
    }

    /** The name of the project open in the application, or null when none is open. */
    public String getProjectName() {
        Document5 project = getProject();
        return project == null ? null : project.getName();
    }

    private final IconResources resourceLoader = new IconResources();

    /** The icons of the application, found by folder and name. */
    public IconResources getResourceLoader() {
        return resourceLoader;
    }

    private boolean foreignStationsVisible = true;

    /** Whether the views show the stations of other projects too. */
    public boolean isForeignStationsVisible() {
        return foreignStationsVisible;
    }

    /** Shows or hides the stations of other projects; with refresh the views are drawn again. */
    public void setForeignStationsVisible(boolean visible, boolean refresh) {
        foreignStationsVisible = visible;
        if (refresh) {
            broadcast(Listenable::refresh, true);
        }
    }

    /** Shows or hides the point cloud in the views of that kind. */
    public void setPointCloudVisible(boolean visible, Attachment2 kind) {
        // Only views whose attachment equals the kind change; a null kind matches views without
        // one.
        for (Listenable view : getAttachments(kind)) {
            view.setPointCloudVisible(visible);
        }
    }

    /**
     * Shows the station in the 2D (top) views: with select it becomes their selected station, with center their
     * camera goes to it.
     */
    public void localizeOn2D(Element2 station, boolean select, boolean center) {
        if (station == null) {
            return;
        }
        for (Listenable view : getAttachments(Attachment2.TOP_VIEW)) {
            if (select) {
                view.setSelected(station);
            }
            if (center) {
                view.applyView(station, null, null);
            }
        }
    }

    /**
     * Copies what the view shows on screen to the system clipboard as an image.
     *
     * @return whether the view could be captured
     */
    public boolean takeScreenshot(Component view) {
        // getLocationOnScreen needs a showing component, and an empty area or a missing screen
        // can't be captured, so these return false early.
        if (view == null || !view.isShowing() || view.getWidth() <= 0 || view.getHeight() <= 0
                || GraphicsEnvironment.isHeadless()) {
            return false;
        }
        try {
            java.awt.Rectangle area = new java.awt.Rectangle(view.getLocationOnScreen(), view.getSize());
            // This captures screen pixels, so any window overlapping the view is captured too.
            java.awt.image.BufferedImage image = new java.awt.Robot().createScreenCapture(area);
            java.awt.datatransfer.Transferable content = new java.awt.datatransfer.Transferable() {
                @Override
                public java.awt.datatransfer.DataFlavor[] getTransferDataFlavors() {
                    return new java.awt.datatransfer.DataFlavor[] { java.awt.datatransfer.DataFlavor.imageFlavor };
                }

                @Override
                public boolean isDataFlavorSupported(java.awt.datatransfer.DataFlavor flavor) {
                    return java.awt.datatransfer.DataFlavor.imageFlavor.equals(flavor);
                }

                @Override
                public Object getTransferData(java.awt.datatransfer.DataFlavor flavor)
                        throws java.awt.datatransfer.UnsupportedFlavorException {
                    if (!isDataFlavorSupported(flavor)) {
                        throw new java.awt.datatransfer.UnsupportedFlavorException(flavor);
                    }
                    // The same captured image is handed out on every request.
                    return image;
                }
            };
            // No clipboard owner is given, so nothing is told when other content replaces the
            // image.
            java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().setContents(content, null);
            return true;
        } catch (java.awt.AWTException | SecurityException | IllegalStateException e) {
            Log.logger.warn(e.getMessage());
            return false;
        }
    }

    private boolean extraActive;

    /** Whether the extra tools (the smart/creator tools) are shown. */
    public boolean isExtraActive() {
        return extraActive;
    }

    /** Shows or hides the extra tools. */
    public void toggleExtra() {
        extraActive = !extraActive;
        // Hidden views are redrawn too, so they show the new state when shown again.
        broadcast(Listenable::refresh, true);
    }

    /** Whether the session may use the creator tools. */
    public boolean isCreatorAllowed() {
        return FeatureFlags2.MSCREATOR.isEnabled();
    }

    /** The preference under which {@link #persist()} keeps whether actions ask for a confirmation. */
    public static final String CONFIRM_PREFERENCE = "confirm";
    /** The preference under which {@link #persist()} keeps whether results are verified. */
    public static final String VERIFY_PREFERENCE = "verify";

    private Boolean confirm;
    private Boolean verify;

    /** Whether actions ask for a confirmation; read from the user's preferences until set. */
    public boolean isConfirm() {
        if (confirm == null) {
            // The preference is read once and defaults to true; later changes to it made by
            // another application are not seen.
            confirm = getPreferences().getBoolean(CONFIRM_PREFERENCE, true);
        }
        return confirm;
    }

    public void setConfirm(boolean confirm) {
        this.confirm = confirm;
    }

    /** Whether results are verified; read from the user's preferences until set. */
    public boolean isVerify() {
        if (verify == null) {
            verify = getPreferences().getBoolean(VERIFY_PREFERENCE, false);
        }
        return verify;
    }

    public void setVerify(boolean verify) {
        this.verify = verify;
    }

    /** Writes the settings of the application to the user's preferences: language, confirmation, verification. */
    public void persist() {
        Preferences preferences = getPreferences();
        // The settings go into the node before applyChanges, whose flush then writes them too. The
        // flush below still writes them when applyChanges returns early without a language.
        preferences.putBoolean(CONFIRM_PREFERENCE, isConfirm());
        preferences.putBoolean(VERIFY_PREFERENCE, isVerify());
        applyChanges();
        try {
            preferences.flush();
        } catch (java.util.prefs.BackingStoreException e) {
            Log.logger.warn("Cannot store the preferences: " + e.getMessage());
        }
    }

    // ---------------------------------------------------------------------------------------------
    // steps of the keys that move and turn the selection: a coarse and a fine one for each

    /** The preferences under which the steps are kept. */
    public static final String COARSE_STEP_PREFERENCE = "coarseStep";
    public static final String COARSE_ANGLE_PREFERENCE = "coarseAngle";
    public static final String FINE_STEP_PREFERENCE = "fineStep";
    public static final String FINE_ANGLE_PREFERENCE = "fineAngle";

    private Double coarseStep;
    private Double coarseAngle;
    private Double fineStep;
    private Double fineAngle;

    /** The coarse move step (model units); read from the user's preferences until set. */
    public double getCoarseStep() {
        if (coarseStep == null) {
            // The value is read once and cached. The defaults are 10.0 for the coarse steps and
            // 0.1 for the fine ones.
            coarseStep = getPreferences().getDouble(COARSE_STEP_PREFERENCE, 10.0);
        }
        return coarseStep;
    }

    /** Sets the coarse move step; store also writes it to the user's preferences. */
    public void setCoarseStep(double step, boolean store) {
        coarseStep = step;
        if (store) {
            // putDouble changes the node; persist flushes it to the backing store.
            getPreferences().putDouble(COARSE_STEP_PREFERENCE, step);
        }
    }

    /** The coarse turn step (degrees); read from the user's preferences until set. */
    public double getCoarseAngle() {
        if (coarseAngle == null) {
            coarseAngle = getPreferences().getDouble(COARSE_ANGLE_PREFERENCE, 10.0);
        }
        return coarseAngle;
    }

    public void setCoarseAngle(double angle, boolean store) {
        coarseAngle = angle;
        if (store) {
            getPreferences().putDouble(COARSE_ANGLE_PREFERENCE, angle);
        }
    }

    /** The fine move step (model units); read from the user's preferences until set. */
    public double getFineStep() {
        if (fineStep == null) {
            fineStep = getPreferences().getDouble(FINE_STEP_PREFERENCE, 0.1);
        }
        return fineStep;
    }

    public void setFineStep(double step, boolean store) {
        fineStep = step;
        if (store) {
            getPreferences().putDouble(FINE_STEP_PREFERENCE, step);
        }
    }

    /** The fine turn step (degrees); read from the user's preferences until set. */
    public double getFineAngle() {
        if (fineAngle == null) {
            fineAngle = getPreferences().getDouble(FINE_ANGLE_PREFERENCE, 0.1);
        }
        return fineAngle;
    }

    public void setFineAngle(double angle, boolean store) {
        fineAngle = angle;
        if (store) {
            getPreferences().putDouble(FINE_ANGLE_PREFERENCE, angle);
        }
    }

    public void removeNotificationListener(NotificationListener listener) {
        removeListener(listener);
    }
}
