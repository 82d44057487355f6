package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.Level;

/**
 * The desktop application: the front end that the launchers start by default. It asks the user
 * through dialogs, keeps the open views, overlays and shutdown hooks, and runs the steps of the
 * start: {@link #createGeometry} reads the arguments, {@link #runOperation} opens the work.
 * <p>
 * The main window comes from the factory set with {@link #setControllerFactory}; console and
 * headless front ends override {@link #createController} instead.
 */
public class AppContext3 extends AppContext2 {

    /** The output mode the updaters use when none is asked for. */
    public static final int DEFAULT_MODE = 0;

    /**
     * These switches are static and are shared by every application in the process.
     */
    public static boolean verbose;
    public static boolean advancedMode;
    public static boolean extendedMode;

    /** The entity types shown; {@code null} shows all types. */
    public static Set<Integer> enabledTypes;

    /**
     * The getters below hand out these arrays themselves, so a change made through one is seen by
     * every caller.
     */
    private static int[] flowState;
    private static int[] flags;

    public static int[] getFlowState() {
        return flowState;
    }

    public static int[] getFlags() {
        return flags;
    }

    public AppContext3() {
        super();
    }

    // ---------------------------------------------------------------------------------------------
    // the current desktop application

    public static AppContext3 getInstance() {
        AppContext2 app = AppContext2.getInstance();
        // The answer is null when there is no current application, or when the current one is not
        // a desktop application. The static accessors below all answer the same object.
        return app instanceof AppContext3 ? (AppContext3) app : null;
    }

    public static AppContext3 instance() {
        return getInstance();
    }

    public static AppContext3 current() {
        return getInstance();
    }

    public static AppContext3 getCurrent() {
        return getInstance();
    }

    public static AppContext3 getContext() {
        return getInstance();
    }

    public static AppContext3 getDefault() {
        return getInstance();
    }

    public static AppContext3 currentContext() {
        return getInstance();
    }

    /** The application that keeps the panels shown in the main window. */
    public static AppContext3 getWindowContext() {
        return getInstance();
    }

    /** The application that passes events to the registered listeners. */
    public static AppContext3 getEventBus() {
        return getInstance();
    }

    public static AppContext3 getRegistry() {
        return getInstance();
    }

    private FileTreeModel treeNotifier;

    /** The model of the application's file tree; its listeners hear of the nodes added to the tree. */
    public synchronized FileTreeModel getTreeNotifier() {
        if (treeNotifier == null) {
            treeNotifier = new FileTreeModel(this);
        }
        return treeNotifier;
    }

    private final HoverManager hoverManager = new HoverManager();

    /** Keeps which result panel of the application is under the mouse. */
    public HoverManager getHoverManager() {
        return hoverManager;
    }

    public static Optional<AppContext3> findCurrent() {
        return Optional.ofNullable(getInstance());
    }

    public static Optional<AppContext3> getActiveContext() {
        AppContext3 app = getInstance();
        // The answer is empty both when there is no desktop application and when it is not active.
        return app != null && app.isActive() ? Optional.of(app) : Optional.empty();
    }

    /** Runs the action on the current desktop application, if there is one. */
    public static void runWith(Consumer<AppContext3> action) {
        AppContext3 app = getInstance();
        if (app != null) {
            action.accept(app);
        }
    }

    public static void withContext(Consumer<AppContext3> action) {
        runWith(action);
    }

    public static void withInstance(Consumer<AppContext3> action) {
        runWith(action);
    }

    // ---------------------------------------------------------------------------------------------
    // logging and hooks

    public static void setLevel(Level level) {
        // Verbose turns on for DEBUG and any finer level. A later call with a coarser level never
        // turns it off again.
        verbose = verbose || level.isLessSpecificThan(Level.DEBUG);
        setLogLevel(level);
    }

    /** Runs the hook when the process ends. */
    public static void addHook(Consumer<AppContext3> hook, PlainString name) {
        // The hook runs on its own thread when the JVM shuts down. It reads the application at
        // that moment, not when it is added, so it gets null if the current application then is
        // not an AppContext3. A null name gives the thread the name "null".
        Thread thread = new Thread(() -> hook.accept(getInstance()), String.valueOf(name));
        Runtime.getRuntime().addShutdownHook(thread);
    }

    private static final List<Consumer<AppContext3>> settingsSubscribers = new CopyOnWriteArrayList<>();

    /** Calls the subscriber on the current application now and each time the settings change. */
    public static void subscribe(Consumer<AppContext3> subscriber, PlainString name) {
        // The subscriber is kept before the first call. It is called at once only when a desktop
        // application exists; otherwise it waits for the next settingsChanged.
        settingsSubscribers.add(subscriber);
        runWith(subscriber);
    }

    /** Tells the subscribers that the settings changed. */
    public void settingsChanged() {
        // The copy-on-write list is walked as it was when the loop began. A subscriber added
        // during a notification is not called in that pass, and adding one does not break the
        // loop.
        for (Consumer<AppContext3> s : settingsSubscribers) {
            s.accept(this);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // settings and the model being worked on

    private final ConfigMap settings = new ConfigMap();
    private ActiveModel activeModel;
    private boolean embedded;

    /** The application's settings. */
    public ConfigMap getSettings() {
        return settings;
    }

    public ActiveModel getActiveModel() {
        return activeModel;
    }

    public void setActiveModel(ActiveModel model) {
        this.activeModel = model;
    }

    /** True once a model is open (there is an active model). */
    public boolean isModelLoaded() {
        return activeModel != null;
    }

    /** True while the extended mode (the {@link #extendedMode} switch) is on. */
    public boolean isExtendedMode() {
        return extendedMode;
    }

    private final ViewModel viewModel = new ViewModel();

    /** The layers the application's views show, with their listeners. */
    public ViewModel getViewModel() {
        return viewModel;
    }

    public String getProductName() {
        return getDisplayName();
    }

    /** The version of the application, from its jar's manifest; empty when it runs from classes. */
    public String getVersion() {
        Package pkg = getClass().getPackage();
        String version = pkg != null ? pkg.getImplementationVersion() : null;
        // The answer is empty when the package has no Implementation-Version, as when the
        // application runs from classes.
        return version != null ? version : "";
    }

    /** The component the application shows itself in: its main window. */
    public Component getComponent() {
        return getMainWindow();
    }

    /** {@code true} if the application runs inside another application's window. */
    public boolean isEmbedded() {
        return embedded;
    }

    public void setEmbedded(boolean embedded) {
        this.embedded = embedded;
    }

    // ---------------------------------------------------------------------------------------------
    // actions named the desktop views' way

    public Object dispatch(ActionTypes type, Object params) {
        return dispatch(type.toActionType(), params);
    }

    public Object fire(ActionTypes type, Object params) {
        return fire(type.toActionType(), params);
    }

    /** Runs the action; the answer is dropped. */
    public void fireAction(ActionTypes type, Object params) {
        post(type.toActionType(), params);
    }

    public void notifyAction(ActionTypes type, Object params) {
        notifyValue(type.toActionType(), params);
    }

    public void record(ActionTypes type, Object params) {
        record(type.toActionType(), params);
    }

    public void register(ActionTypes type, Object params) {
        register(type.toActionType(), params);
    }

    public Object perform(ActionTypes type, Object params) {
        return dispatch(type.toActionType(), params);
    }

    /** Runs the action and answers its result. */
    public Object evaluate(ActionTypes type, Object params) {
        return dispatch(type.toActionType(), params);
    }

    private final IconResources resources = new IconResources();

    /** The icons of the application. */
    public IconResources getResources() {
        return resources;
    }

    public Object runAction(ActionTypes type, Object params) {
        return dispatch(type.toActionType(), params);
    }

    public Object perform(ActionType type, Object params) {
        return dispatch(type, params);
    }

    public Object execute(ActionType type, Object params) {
        return dispatch(type, params);
    }

    /**
     * The answers to the actions the views and tasks dispatch, each from the class that does the work. The BEFORE_
     * questions that callers read from {@link #dispatch} have no veto: they are answered yes.
     */
    protected void addActionHandlers() {
        // Each of these questions is always answered TRUE, so nothing registered here vetoes a
        // close, a delete or a removal.
        for (ActionType question : new ActionType[] {ActionType.BEFORE_CLOSE_POV_WINDOW,
                ActionType.BEFORE_SET_POV_PANEL, ActionType.BEFORE_DELETE_ITEMS, ActionType.BEFORE_DELETE_VERTEX,
                ActionType.BEFORE_DELETE_ITEM_GROUP, ActionType.BEFORE_REMOVE_WINDOW}) {
            addHandler(question, (t, p) -> Boolean.TRUE);
        }
        addHandler(ActionType.UPDATE_3DVIEW, (t, p) -> { refreshViews(); return null; });
        addHandler(ActionType.PROPAGATE_CURSOR3D_CHANGE, (t, p) -> { refreshViews(); return null; });
        addHandler(ActionType.PROPAGATE_ITEM_SELECTION_CHANGE, (t, p) -> { notifyValue(t, p); return null; });
        addHandler(ActionType.REMOVE_WINDOW, (t, p) -> {
            // A window also gives up its key filter. Any other value is only unregistered.
            if (p instanceof java.awt.Window w) {
                removeWindow(w);
            } else {
                unregister(p);
            }
            return Boolean.TRUE;
        });
        addHandler(ActionType.RELEASE_MANIPULATOR, (t, p) -> {
            Manipulator.getInstance().reset();
            return Boolean.TRUE;
        });
        // A LoadRequest is tried before a SceneLoadRequest. Any other parameter gives no answer.
        addHandler(ActionType.APPLY_NODE_IN_SITE_LEVEL_VIEW_PANEL, (t, p) -> p instanceof LoadRequest r ? showNode(r)
                : p instanceof SceneLoadRequest s ? showNodePage(s) : null);
        // The page is only opened when the request has both an input and a file path. Otherwise
        // there is no answer.
        addHandler(ActionType.APPLY_EXTERNAL_HTML_IN_SITE_LEVEL_VIEW_PANEL, (t, p) -> p instanceof LoadRequest r
                && r.input != null && r.filePath != null ? r.input.openPath(r.filePath) : null);
        addHandler(ActionType.APPLY_NODE_IN_SITE_LEVEL_COMPONENT, (t, p) -> showNodeInComponent(p));
        addHandler(ActionType.SHOW_POV_WINDOW, (t, p) -> {
            if (p instanceof ViewDockable2 d) {
                addView(d.getView());
            } else if (p instanceof Project d) {
                register(d.getModel());
            }
            return null;
        });
        addHandler(ActionType.CLOSE_POV_WINDOW, (t, p) -> {
            // The answer is the panel that was closed, or null when the parameters hold no
            // PovPanel.
            PovPanel panel = valueOf(p, PovPanel.class);
            if (panel != null) {
                panel.setOpenState(false);
            }
            return panel;
        });
        addHandler(ActionType.SET_POV_PANEL, (t, p) -> setPovLocator(p));
        addHandler(ActionType.DELETE_ITEMS, (t, p) -> deleteItems(p));
    }

    /** The parameter itself when it is of the type, else the first value of that type in its map; null for none. */
    static <T> T valueOf(Object params, Class<T> type) {
        // A value that is itself of the type wins over anything inside it. Inside a ConfigMap or
        // PropertyMap, the first match in the map's own iteration order is taken. Any other value,
        // null included, gives null.
        if (type.isInstance(params)) {
            return type.cast(params);
        }
        java.util.Collection<Object> values = params instanceof ConfigMap m ? m.values()
                : params instanceof PropertyMap m ? m.getValues() : List.of();
        for (Object value : values) {
            if (type.isInstance(value)) {
                return type.cast(value);
            }
        }
        return null;
    }

    /** Shows the node of the request in its site view (see {@link HtmlPageView#showNode}). */
    private Object showNode(LoadRequest request) {
        request.input.showNode(request.options, request.output, request.startPoint);
        return Boolean.TRUE;
    }

    /** Shows the node of the request in its page viewer (see {@link PageViewer#showNodePage}). */
    private Object showNodePage(SceneLoadRequest request) {
        request.kind.showNodePage(request.transform, request.source, request.bounds);
        return Boolean.TRUE;
    }

    /**
     * Shows the node in the component that asked: a map view ({@link MapView#showNode}) or a content view
     * ({@link ContentController#showNode}); the question with the bare node has no answer (it is applied at once).
     */
    private Object showNodeInComponent(Object params) {
        MapView map = valueOf(params, MapView.class);
        // The export source is only looked up when a map view is present. A map view with a source
        // wins over a content view that the same map may also hold.
        ExportSource source = map != null ? valueOf(params, ExportSource.class) : null;
        if (source != null) {
            map.showNode(source);
            return Boolean.TRUE;
        }
        ContentController content = valueOf(params, ContentController.class);
        ChangeNotice notice = content != null ? valueOf(params, ChangeNotice.class) : null;
        if (notice != null) {
            content.showNode(notice, null, null);
            return Boolean.TRUE;
        }
        return null;
    }

    /** Sets the point of view of the panel to the locator asked for (see {@link PovPanel#setLocator}). */
    private Object setPovLocator(Object params) {
        PovPanel panel = valueOf(params, PovPanel.class);
        Element2 locator = valueOf(params, Element2.class);
        // Both the panel and the locator are needed. The Double is optional and is passed on as
        // null when the map has none.
        if (panel == null || locator == null) {
            return null;
        }
        panel.setLocator(locator, null, null, false, valueOf(params, Double.class), null, null, false);
        return panel;
    }

    /** Deletes the handles ({@link AbstractGizmo#delete}) and made items ({@link #removeItem(Item5)}) of the list. */
    private Object deleteItems(Object params) {
        // Only a collection found in the parameters is worked on. Other items in it are skipped,
        // and the views are refreshed even when it is empty.
        java.util.Collection<?> items = valueOf(params, java.util.Collection.class);
        if (items == null) {
            return null;
        }
        for (Object item : items) {
            if (item instanceof AbstractGizmo gizmo) {
                gizmo.delete(true);
            } else if (item instanceof Item5 made) {
                removeItem(made);
            }
        }
        refreshViews();
        return Boolean.TRUE;
    }

    // ---------------------------------------------------------------------------------------------
    // overlays drawn over the views

    /** A stack of painters: the one added last is the current one. */
    public static final class OverlayStack {
        private final List<Painter> painters = new CopyOnWriteArrayList<>();

        public void add(Painter painter) {
            // Adding a painter that is already there moves it to the top instead of keeping two
            // copies. Painters are matched with equals.
            painters.remove(painter);
            painters.add(painter);
        }

        public boolean remove(Painter painter) {
            return painters.remove(painter);
        }

        public Painter getCurrent() {
            // With no painters there is no current one, and the answer is null.
            return painters.isEmpty() ? null : painters.get(painters.size() - 1);
        }

        public List<Painter> getAll() {
            // This is a read-only view over the live list, so it shows later additions and
            // removals.
            return Collections.unmodifiableList(painters);
        }
    }

    /**
     * The stack is static and shared by every application in the process, but updateOverlays
     * repaints only this application's views.
     */
    private static final OverlayStack overlays = new OverlayStack();

    public static OverlayStack getOverlays() {
        return overlays;
    }

    public void addOverlay(Painter painter) {
        overlays.add(painter);
        updateOverlays();
    }

    public void removeOverlay(Painter painter) {
        overlays.remove(painter);
        updateOverlays();
    }

    /** Repaints the views so that the overlays show their state. */
    public void updateOverlays() {
        for (AppContext view : getViews()) {
            view.repaint();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // views

    private final List<AppContext> views = new CopyOnWriteArrayList<>();
    private boolean active = true;

    public void addView(AppContext view) {
        // Null is ignored, and a view already kept is not added twice.
        if (view != null && !views.contains(view)) {
            views.add(view);
        }
    }

    public void removeView(AppContext view) {
        views.remove(view);
    }

    public List<AppContext> getViews() {
        // This is the live list itself, not a copy. Changes made through it change the views kept
        // here.
        return views;
    }

    public List<AppContext> getContexts() {
        return views;
    }

    /**
     * The result is a new list with the matching views in the order they were added.
     */
    public List<AppContext> getViews(ViewType type) {
        List<AppContext> result = new ArrayList<>();
        for (AppContext view : views) {
            if (view.getViewType() == type) {
                result.add(view);
            }
        }
        return result;
    }

    public List<AppContext> getContexts(ViewType type) {
        return getViews(type);
    }

    /**
     * Shows the station in a point-of-view window: the given one, else the first one open. The settings are those of
     * the table the request comes from. False if no point-of-view window is open.
     */
    public boolean open(AppSettings settings, Entity station, AppContext view) {
        AppContext target = view;
        if (target == null) {
            List<AppContext> povs = getViews(ViewType.POV);
            // With no view given, the first point-of-view window in the order the views were added
            // is used.
            target = povs.isEmpty() ? null : povs.get(0);
        }
        if (target == null || station == null) {
            return false;
        }
        target.setEntity(station);
        target.refresh();
        return true;
    }

    public boolean hasPovViews() {
        return !getViews(ViewType.POV).isEmpty();
    }

    public void refreshViews() {
        for (AppContext view : views) {
            view.refresh();
        }
    }

    private final List<Renderer> renderers = new CopyOnWriteArrayList<>();
    private final List<NotificationListener> notificationListeners = new CopyOnWriteArrayList<>();

    /** Adds a renderer that paints over the views. */
    public void registerRenderer(Renderer renderer) {
        // Null is ignored, and a renderer is kept only once.
        if (renderer != null && !renderers.contains(renderer)) {
            renderers.add(renderer);
        }
    }

    public void unregisterRenderer(Renderer renderer) {
        renderers.remove(renderer);
    }

    public List<Renderer> getRenderers() {
        return Collections.unmodifiableList(renderers);
    }

    /** Adds a listener told of each change request ({@link #notifyChange(RequestContext)}). */
    public void registerNotifications(NotificationListener listener) {
        // Null is ignored, and a listener is kept only once.
        if (listener != null && !notificationListeners.contains(listener)) {
            notificationListeners.add(listener);
        }
    }

    @Override
    public void addNotificationListener(NotificationListener listener) {
        registerNotifications(listener);
    }

    public void unregisterNotifications(NotificationListener listener) {
        notificationListeners.remove(listener);
    }

    public void notifyChange(RequestContext request) {
        for (NotificationListener listener : notificationListeners) {
            listener.onChange(request);
        }
    }

    public void refreshView(AppContext view) {
        if (view != null) {
            view.refresh();
        }
    }

    /** Runs the action on each view; with {@code all} false only on the active ones. */
    public void forEachView(Consumer<AppContext> action, boolean all) {
        for (AppContext view : views) {
            // With all false, views that are not active are skipped.
            if (all || view.isActive()) {
                action.accept(view);
            }
        }
    }

    public boolean isActive() {
        return active;
    }

    /** True when scans of ultra-high resolution may be imported (the UHD mode is on). */
    public boolean isUhdSupported() {
        return FeatureFlags2.UHDMode.isEnabled();
    }

    /** Adds the source to the active document's export tree (when not in it already) and makes it the active one. */
    public void addToScene(ExportSource source) {
        Locator2 model = SelectionManager.getActiveDocumentModel();
        ExportSource root = model != null ? model.getRoot() : null;
        // The source must not be null. The root is compared by identity. Without an active
        // document, or when the source is already under this root, the source is only activated.
        if (root != null && source.getRoot() != root) {
            root.addChild(source);
        }
        source.activate();
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void refresh() {
        super.refresh();
        refreshViews();
    }

    /** Refreshes after a change that the source (a filter panel, a dialog; null if none) made. */
    public void refresh(Object source) {
        refresh();
    }

    /** Escape left a search field: the keyboard goes back to the main window. */
    public void onEscape() {
        Component main = getComponent();
        if (main != null) {
            main.requestFocusInWindow();
        }
    }

    /** Shows the panel in the main window and brings the window to front. */
    public void show(Component panel) {
        JFrame frame = getFrame();
        if (panel == null) {
            return;
        }
        panel.setVisible(true);
        if (frame != null) {
            Container content = frame.getContentPane();
            // The layout is redone only when the panel sits inside the frame's content pane. The
            // window is brought to front either way.
            if (SwingUtilities.isDescendingFrom(panel, content)) {
                content.revalidate();
            }
            frame.toFront();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // the start: messages in the terms of the desktop launcher

    public void showDialog(LocalizedString title, LocalizedString text, Severity kind, Icon icon) {
        showMessage(title, text, kind, icon);
    }

    public void showMessage(LocalizedString title, LocalizedString text, Severity kind, Icon icon) {
        // A null title or text is shown as empty. Without a screen, the line reads "caption:
        // text", or the text alone when there is no caption.
        String message = text == null ? "" : text.toString();
        String caption = title == null ? "" : title.toString();
        if (isGraphical()) {
            JOptionPane.showMessageDialog(getFrame(), message, caption, messageType(kind), icon);
        } else {
            System.err.println(caption.isEmpty() ? message : caption + ": " + message);
        }
    }

    private Painter messageOverlay;

    /**
     * Shows a status line over the views in place of the one shown before: the token (when given) and the text,
     * drawn in color over a shadow (white over black when not given). A level below 0 only takes the line away.
     */
    public synchronized void showMessage(LocalizedString text, int level, LocalizedString token, java.awt.Color color,
                                         java.awt.Color shadow) {
        // Any earlier status line is always taken down first, so at most one is shown at a time.
        // The method is synchronized so that two callers can't both add a line and leave one of
        // them behind. A level below 0 or a null text stops after this step, which only clears the
        // line.
        if (messageOverlay != null) {
            removeOverlay(messageOverlay);
            messageOverlay = null;
        }
        if (level < 0 || text == null) {
            return;
        }
        // With a token the line reads as the token, a space and then the text. For example, the
        // token "3/7" and the text "loading" give "3/7 loading".
        final String line = token == null ? text.toString() : token + " " + text;
        final java.awt.Color fill = color != null ? color : java.awt.Color.WHITE;
        final java.awt.Color back = shadow != null ? shadow : java.awt.Color.BLACK;
        messageOverlay = new Painter() {
            @Override
            public boolean paintTo(java.awt.Graphics2D g2d, ViewType type, AppContext c) {
                g2d.setColor(back);
                // The shadow is drawn first, one pixel right of and below the text. The text then
                // goes over it at (10, 20), so the shadow shows only as an edge along its lower
                // right side.
                g2d.drawString(line, 11, 21);
                g2d.setColor(fill);
                g2d.drawString(line, 10, 20);
                return true;
            }

            @Override
            public boolean isVisibleFor(AppContext c) {
                return true;
            }
        };
        addOverlay(messageOverlay);
    }

    /** Asks a yes/no question; without a screen the answer is no. */
    public boolean askYesNo(LocalizedString question, LocalizedString info, Severity kind) {
        // Without a screen the answer is no and nothing is asked, so the caller can't tell a
        // refusal from there being no one to ask.
        if (!isGraphical()) {
            return false;
        }
        String caption = info == null ? "" : info.toString();
        // Closing the dialog without choosing counts as no. A null question is shown as "null".
        return JOptionPane.showConfirmDialog(getFrame(), String.valueOf(question), caption,
                JOptionPane.YES_NO_OPTION, messageType(kind)) == JOptionPane.YES_OPTION;
    }

    /**
     * A null severity, or one not named here, is shown as information.
     */
    private static int messageType(Severity kind) {
        if (kind == Severity.ERROR) {
            return JOptionPane.ERROR_MESSAGE;
        }
        if (kind == Severity.WARNING) {
            return JOptionPane.WARNING_MESSAGE;
        }
        if (kind == Severity.QUESTION) {
            return JOptionPane.QUESTION_MESSAGE;
        }
        return JOptionPane.INFORMATION_MESSAGE;
    }

    private final List<String> blockedFeatures = new ArrayList<>();

    public void blockFeature(String feature) {
        blockedFeatures.add(feature);
    }

    /** {@code true} if the work to open asks for a feature the licence doesn't allow. */
    public boolean hasBlockedFeature() {
        // Once a feature is blocked this stays true. The list is private, and nothing in this
        // class removes from it.
        return !blockedFeatures.isEmpty();
    }

    // ---------------------------------------------------------------------------------------------
    // the start: reading the arguments and opening the work

    /**
     * Builds the desktop application's main window and opens the work in it. The desktop front
     * end has no window of its own: the main window's code sets one with {@link #setMainWindowFactory}.
     */
    public interface MainWindowFactory {
        /** The main window's controller. */
        FrontEnd createController(AppContext3 app, AppEnvironment env, ProjectFolder topLevelFolder);

        /** The material named by the arguments, or {@code null} if the user gave up. */
        Material3 load(AppContext3 app, Map<String, String> params, AppContext env);

        /** The work named by the desktop launcher's arguments. */
        Geometry2 read(AppContext3 app, Map<String, String> args, AppConfig config, ModelCatalog catalog);
    }

    private static MainWindowFactory mainWindowFactory;

    public static void setMainWindowFactory(MainWindowFactory factory) {
        mainWindowFactory = factory;
    }

    private static MainWindowFactory mainWindowFactory() {
        // Every step of the start that needs the main window goes through here.
        // setMainWindowFactory must be called before createController, buildFromParams or
        // createGeometry, or they throw IllegalStateException.
        if (mainWindowFactory == null) {
            throw new IllegalStateException("no main window set for the desktop application");
        }
        return mainWindowFactory;
    }

    private FrontEnd controller;
    private AppConfig config;

    public FrontEnd getController() {
        return controller;
    }

    public AppConfig getConfig() {
        return config;
    }

    /** Builds the main window of the application. */
    protected FrontEnd createController(AppEnvironment env, String abortLabelName, ProjectFolder topLevelFolder) {
        return mainWindowFactory().createController(this, env, topLevelFolder);
    }

    /** Lets the user choose the project folder to open, starting at the current one. */
    protected ProjectFolder chooseFile(AppEnvironment env, EntryStore entries, ProjectFolder currentProjectFolder) {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (currentProjectFolder != null && currentProjectFolder.getDirectory() != null) {
            chooser.setCurrentDirectory(currentProjectFolder.getDirectory());
        }
        // Cancelling the dialog, or an error in it, gives null.
        if (chooser.showOpenDialog(getFrame()) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        return new ProjectFolder(chooser.getSelectedFile().toPath());
    }

    @Override
    public Material3 buildFromParams(Map<String, String> params, AppContext appContext, Marker marker) {
        return mainWindowFactory().load(this, params, appContext);
    }

    /** Builds the main window for the material and registers it. */
    @Override
    public ExitCode performAction(AppContext appContext, Material3 material, Map<String, String> params) {
        // A null material means the user gave up. Nothing is built or registered, and the
        // application is not marked ready.
        if (material == null) {
            return ExitCode.USER_ABORT;
        }
        // The controller gets a null environment when the context passed in is not an
        // AppEnvironment.
        AppEnvironment env = appContext instanceof AppEnvironment ? (AppEnvironment) appContext : null;
        // The order matters. The action handlers exist before the controller is built, the
        // controller is registered before the material, and setReady comes last. The application
        // therefore only counts as ready once every part is registered.
        addActionHandlers();
        controller = createController(env, null, null);
        register(controller);
        register(new ItemActionHandler(this));
        TypeEditorFactory.register();
        registerRenderer(new DelegatingHandler(this));
        register(material);
        setReady(true);
        return ExitCode.SUCCESS;
    }

    /** Reads what to open from the arguments of the desktop launcher. */
    public Geometry2 createGeometry(Map<String, String> args, AppConfig config, ModelCatalog catalog) {
        // The configuration is stored before the factory reads the arguments, so the factory can
        // already use getConfig and getOutputPath.
        this.config = config;
        return mainWindowFactory().read(this, args, config, catalog);
    }

    /** Opens the work read by {@link #createGeometry} in the main window. */
    public ExitCode runOperation(AppConfig config, Geometry2 created, Map<String, String> args) {
        // The configuration is stored even when the start is given up. Everything after the null
        // check follows the same order as performAction.
        this.config = config;
        if (created == null) {
            return ExitCode.USER_ABORT;
        }
        addActionHandlers();
        controller = createController(null, null, null);
        register(controller);
        register(new ItemActionHandler(this));
        TypeEditorFactory.register();
        registerRenderer(new DelegatingHandler(this));
        register(created);
        setReady(true);
        return ExitCode.SUCCESS;
    }

    /** {@code true} once the main window is built. */
    public boolean checkReady() {
        // This depends only on whether a controller was built. It is separate from the ready flag
        // that start, stop and the start steps set.
        return controller != null;
    }

    private BackgroundTask loadTask;

    /** Keeps the task that loads the work; the application counts as running from now on. */
    public void start(BackgroundTask loadTask) {
        this.loadTask = loadTask;
        // The application counts as ready from here on, whether or not the task has finished.
        setReady(true);
    }

    public BackgroundTask getLoadTask() {
        return loadTask;
    }

    /** Drops the loading task and closes the main window. */
    public void stop() {
        // The task is dropped and the window disposed before the application stops counting as
        // ready.
        loadTask = null;
        JFrame frame = getFrame();
        if (frame != null) {
            frame.dispose();
        }
        setReady(false);
    }

    public Path getOutputPath() {
        // The answer is null until a configuration has been stored by createGeometry or
        // runOperation.
        return config == null ? null : config.getOutputPath();
    }

    /** The application that answers the calls of later starts: the desktop one, if this is it. */
    public AppContext5 getRemoteTarget() {
        return this instanceof AppContext5 ? (AppContext5) this : null;
    }

    // ---------------------------------------------------------------------------------------------
    // parts of the application that its windows set and read

    private ComponentFactory2 componentFactory;

    /** The factory of the application's components. */
    public ComponentFactory2 getComponentFactory() {
        return componentFactory;
    }

    public ComponentFactory2 factory() {
        return componentFactory;
    }

    public void setComponentFactory(ComponentFactory2 componentFactory) {
        this.componentFactory = componentFactory;
    }

    /** A text field of the application gained the focus: keys go to it rather than to the key shortcuts. */
    public void onFocusGained() {
        onFieldFocusGained();
    }

    /** A text field of the application lost the focus. */
    public void onFocusLost() {
        onFieldFocusLost();
    }

    /** A window with key handling gained the focus: its key filter takes the keys. */
    public void handleGainedFocus(KeyFilter window) {
        addKeyFilter(window);
    }

    /** A window with key handling lost the focus: its key filter stops taking the keys. */
    public void handleLostFocus(KeyFilter window) {
        removeKeyFilter(window);
    }

    private CursorRegistry cursorRegistry;

    /** The application's named cursors, built on first use from the cursor definitions. */
    public synchronized CursorRegistry getCursorRegistry() {
        if (cursorRegistry == null) {
            cursorRegistry = new CursorRegistry(this);
        }
        return cursorRegistry;
    }

    /** The image of the cursor named {@code name}: the application resource of that name (null if missing). */
    public java.net.URL createCursor(String name) {
        return ResourceLocator2.getBasedResourceUrl(name);
    }

    /** The presenter of the component cards (shared items, messages): the component factory. */
    public ComponentFactory2 getPresenter() {
        return componentFactory;
    }

    /** The factory of the action panel's elements: the application's element factory. */
    public ElementFactory getActionPanel() {
        return getElements();
    }

    private final List<ModelListener> modelListeners = new CopyOnWriteArrayList<>();

    /** Adds a listener told when bundles of the model are added, removed or changed. */
    public void addModelListener(ModelListener listener) {
        // Null is ignored, and a listener is kept only once. The fire methods call the listeners
        // in the order they were added.
        if (listener != null && !modelListeners.contains(listener)) {
            modelListeners.add(listener);
        }
    }

    public void removeModelListener(ModelListener listener) {
        modelListeners.remove(listener);
    }

    public void fireModelAdded(Bundle bundle) {
        for (ModelListener listener : modelListeners) {
            listener.onAdded(bundle);
        }
    }

    public void fireModelRemoved(Bundle bundle) {
        for (ModelListener listener : modelListeners) {
            listener.onRemoved(bundle);
        }
    }

    public void fireModelChanged(Bundle bundle) {
        for (ModelListener listener : modelListeners) {
            listener.onChanged(bundle);
        }
    }

    /** A tool window was opened: it is registered, and its key filter (if it has one) takes the keys. */
    public void addWindow(java.awt.Window window) {
        // The window is registered first. Its key filter, if it has one, then starts taking the
        // keys.
        register(window);
        if (window instanceof KeyFilter filter) {
            addKeyFilter(filter);
        }
    }

    /** A tool window was closed: it is no longer registered nor takes the keys. */
    public void removeWindow(java.awt.Window window) {
        // This undoes addWindow: the window is unregistered and its key filter, if any, is
        // removed.
        unregister(window);
        if (window instanceof KeyFilter filter) {
            removeKeyFilter(filter);
        }
    }

    private boolean foreignStationsShown = true;

    /** {@code true} if the views show the stations of other projects too. */
    public boolean isForeignStationsShown() {
        return foreignStationsShown;
    }

    /** Shows or hides the stations of other projects; with {@code refresh} the views are redrawn. */
    public void setForeignStationsShown(boolean shown, boolean refresh) {
        foreignStationsShown = shown;
        // The views are redrawn only when asked. Otherwise the change shows at their next refresh.
        if (refresh) {
            refreshViews();
        }
    }

    private double zoom = 1.0;

    /** The zoom factor of the views, 1 for no zoom. */
    public double getZoom() {
        return zoom;
    }

    /** Sets the zoom factor of the views; with {@code refresh} the views are redrawn. */
    public void setZoom(double zoom, boolean refresh) {
        this.zoom = zoom;
        // The zoom is stored as it is given, and the views are redrawn only when asked.
        if (refresh) {
            refreshViews();
        }
    }

    /** {@code true} if a 3D view is open. */
    public boolean has3DView() {
        return !getViews(ViewType.VIEW3D).isEmpty();
    }

    /** Same as {@link #has3DView()}. */
    public boolean isView3dEnabled() {
        return has3DView();
    }

    private final StructureModel structureModel = new StructureModel();

    /** The documents shown in the structure tree. */
    public StructureModel getStructureModel() {
        return structureModel;
    }

    /** {@code true} while the task that loads the work is running. */
    public boolean isBusy() {
        // This is false when no load task was kept.
        return loadTask != null && loadTask.isBusy();
    }

    private boolean sharingEnabled;
    private boolean sharingSecond;

    /** Whether the engine shares its data in the sharing folder. */
    public boolean isSharingEnabled() {
        return sharingEnabled;
    }

    public void setSharingEnabled(boolean sharingEnabled) {
        this.sharingEnabled = sharingEnabled;
    }

    /** Whether the engine also shares its data in the second sharing place. */
    public boolean isSharingSecond() {
        return sharingSecond;
    }

    public void setSharingSecond(boolean sharingSecond) {
        this.sharingSecond = sharingSecond;
    }

    private boolean structureDefault;

    /** Whether the site panel shows a selected structure as the default one (a subject's structure). */
    public boolean isStructureDefault() {
        return structureDefault;
    }

    /** Sets whether structures are shown as the default one; with notify, the views are refreshed on a change. */
    public void setStructureDefault(boolean structureDefault, boolean notify) {
        // The views are redrawn only when the value really changed and notify is set.
        boolean changed = this.structureDefault != structureDefault;
        this.structureDefault = structureDefault;
        if (changed && notify) {
            refreshViews();
        }
    }

    private HtmlPageView sitePanel;

    /** The panel that shows the site's pages and structures, null before the window sets it. */
    public HtmlPageView getSitePanel() {
        return sitePanel;
    }

    public void setSitePanel(HtmlPageView sitePanel) {
        this.sitePanel = sitePanel;
    }

    private Cursor3D cursor3D;

    /** The 3D cursor of the views. */
    public Cursor3D getCursor3D() {
        return cursor3D;
    }

    public Cursor3D getCursor() {
        return cursor3D;
    }

    public void setCursor3D(Cursor3D cursor3D) {
        this.cursor3D = cursor3D;
    }

    private AbstractEditTool editTool;

    /** The edit tool in use, or null. */
    public AbstractEditTool getEditTool() {
        return editTool;
    }

    public void setEditTool(AbstractEditTool editTool) {
        this.editTool = editTool;
    }

    private FileWatchValidator fileWatchValidator;

    /** The validator of the watched files. */
    public FileWatchValidator getFileWatchValidator() {
        return fileWatchValidator;
    }

    public void setFileWatchValidator(FileWatchValidator fileWatchValidator) {
        this.fileWatchValidator = fileWatchValidator;
    }

    private ItemStore2 itemStore;

    /** The store of the items. */
    public ItemStore2 getItemStore() {
        return itemStore;
    }

    public void setItemStore(ItemStore2 itemStore) {
        this.itemStore = itemStore;
    }

    private EventJournal journal;

    /** The journal of the events. */
    public EventJournal getJournal() {
        return journal;
    }

    public void setJournal(EventJournal journal) {
        this.journal = journal;
    }

    /** The journal the controllers add their records to; made on first use when none was set. */
    public synchronized EventJournal getRecords() {
        // A journal set through setJournal is answered as it is. Only when none was set is one
        // made here, once.
        if (journal == null) {
            journal = new EventJournal();
        }
        return journal;
    }

    private MenuProvider menuProvider;

    /** The provider of the context menus. */
    public MenuProvider getMenuProvider() {
        return menuProvider;
    }

    public void setMenuProvider(MenuProvider menuProvider) {
        // The superclass is told first, then the provider is kept here for getMenuProvider.
        super.setMenuProvider(menuProvider);
        this.menuProvider = menuProvider;
    }

    private ProgressPanel progressPanel;

    /** The panel that shows the progress of tasks. */
    public ProgressPanel getProgressPanel() {
        return progressPanel;
    }

    public void setProgressPanel(ProgressPanel progressPanel) {
        this.progressPanel = progressPanel;
    }

    private WalkView walkView;

    /** The walk-through view, or null if none is open. */
    public WalkView getWalkView() {
        return walkView;
    }

    public void setWalkView(WalkView walkView) {
        this.walkView = walkView;
    }

    private StructureTreePanel structureTreePanel;

    /** The panel of the structure tree, made on first use with the columns of the application's configuration. */
    public synchronized StructureTreePanel structureTreePanel() {
        if (structureTreePanel == null) {
            // The same configured names give both the tree table's columns and the parsed options
            // and settings.
            String[] names = AppConfig2.getNames();
            FilteredTreeTableModel model = new FilteredTreeTableModel(
                    structureModel.buildTree(StructureKind.GROUP_STRUCTURE), names);
            structureTreePanel = new StructureTreePanel(this, model, getSettings(), AppConfig2.isActive(),
                    AppConfig2.getPort(), ConfigParser.parseOptions(names), ConfigParser.parseSettings(names),
                    AppConfig2.getItems(), AppConfig2.getConfig());
            // The new panel is added to the selection listeners only when it is made here. A panel
            // given through setStructureTreePanel is not added.
            SelectionManager.getInstance().addListener(structureTreePanel);
        }
        return structureTreePanel;
    }

    public void setStructureTreePanel(StructureTreePanel structureTreePanel) {
        this.structureTreePanel = structureTreePanel;
    }

    /** Size in pixels of the points the views draw. */
    private float pointSize = 1.0f;

    public float getPointSize() {
        return pointSize;
    }

    public void setPointSize(float pointSize) {
        this.pointSize = pointSize;
    }

    // the controller session of the main frame over this context
    private Session attachedSession;

    public void attachSession(Session session) {
        this.attachedSession = session;
    }

    public Session getAttachedSession() {
        return attachedSession;
    }

    // the entities made in the views during the session

    private final List<Entity2> entities = new CopyOnWriteArrayList<>();

    /** Keeps the entity made in the views (once). */
    public void addEntity(Entity2 entity) {
        // Null is ignored, and an entity already kept is not added twice. The order of adding is
        // kept.
        if (entity != null && !entities.contains(entity)) {
            entities.add(entity);
        }
    }

    public void removeEntity(Entity2 entity) {
        entities.remove(entity);
    }

    /** The entities made in the views, in the order they were made. */
    public List<Entity2> getEntities() {
        return Collections.unmodifiableList(entities);
    }

    /** Adds a listener told of each change of the model (same as {@link #addModelListener}). */
    public void addChangeListener(ModelListener listener) {
        addModelListener(listener);
    }

    /** Whether the walk-through view is open and in walk mode. */
    public boolean isWalkMode() {
        WalkView view = getWalkView();
        return view != null && view.isWalkMode();
    }

    /** Turns the camera of the view to look at the item. */
    public void orientItem(Entity2 item, WalkView view, Object viewpoint) {
        if (item == null || view == null || view.getRenderer() == null) {
            return;
        }
        view.getRenderer().focusOn(item, viewpoint, true, CameraAction.LOOKAT);
    }

    /**
     * Shows the item: selects it and, unless the mode is UNSET (leave the view as it is), turns the walk-through
     * view, when open, to it.
     */
    public void showItem(Entity2 item, Object viewpoint, boolean animate, SettingsManager mode) {
        if (item == null) {
            return;
        }
        SelectionManager.getInstance().selectItem(item);
        WalkView view = getWalkView();
        // The item is always selected. The camera turns only when the mode is not UNSET and the
        // walk-through view has a renderer.
        if (mode != SettingsManager.UNSET && view != null && view.getRenderer() != null) {
            view.getRenderer().focusOn(item, viewpoint, animate, CameraAction.LOOKAT);
        }
    }

    /** Turns the camera of the view to the object: an entity as {@link #orientItem} does, another to its box. */
    public void gotoElement(ActiveModel model, WalkView view, Object viewpoint) {
        if (model instanceof Entity2 item) {
            orientItem(item, view, viewpoint);
        } else if (model != null) {
            gotoElements(view, List.of(model));
        }
    }

    /** Turns the camera of the view to look at the centre of the box around the objects' entities. */
    public void gotoElements(WalkView view, List<? extends ActiveModel> models) {
        if (models == null || view == null || view.getRenderer() == null) {
            return;
        }
        BoundingBox2 box = new BoundingBox2();
        for (ActiveModel model : models) {
            // A node counts through each of its entities. A model with none adds nothing to the
            // box.
            for (Entity2 item : FileNode.getEntities(model)) {
                box.include(item.getBounds());
            }
        }
        // A box that takes in no entity is not valid, and the camera is then left alone. Otherwise
        // the camera keeps its position and only changes where it looks.
        if (BoundingBox2.isValid(box)) {
            Context renderer = view.getRenderer();
            // The camera's current position is passed back in, so only the point it looks at
            // moves.
            renderer.setLookAt(renderer.getPosition(), null, box.getCenter(), null, true, true);
        }
    }

    /** Shows the object as {@link #showItem} does: an entity itself, a node through each of its entities. */
    public void locate(ActiveModel model, Object viewpoint, boolean animate, SettingsManager mode) {
        for (Entity2 item : FileNode.getEntities(model)) {
            showItem(item, viewpoint, animate, mode);
        }
    }

    /** Brings the whole of the node (the box around its entities) into the walk-through view. */
    public void processNode(FileNode node, WalkView view) {
        if (node == null || view == null || view.getRenderer() == null) {
            return;
        }
        BoundingBox2 box = new BoundingBox2();
        // The box holds only the node's entities.
        for (Entity2 item : FileNode.getEntities(node)) {
            box.include(item.getBounds());
        }
        view.getRenderer().fitToBounds(box, null, true);
    }

    /**
     * Brings the objects into the walk-through view: the box around their extents, placed by the transform (none:
     * as they are).
     */
    public void zoomTo(List<? extends ActiveModel> models, geometry.Transform placement) {
        WalkView view = getWalkView();
        if (models == null || view == null || view.getRenderer() == null) {
            return;
        }
        BoundingBox2 box = new BoundingBox2();
        for (ActiveModel model : models) {
            box.include(model.getBounds());
        }
        // Without a placement, the box is passed as it is, transformed by null.
        view.getRenderer().fitToBounds(box.transformBy(placement != null ? placement.toMatrix() : null), null, true);
    }

    /** The icon file names of the kinds of entities, by the kind's display name. */
    private final Map<String, String> iconNames = new java.util.concurrent.ConcurrentHashMap<>();

    public Map<String, String> getCache() {
        return iconNames;
    }

    /** Shows or hides the point cloud in the views of that kind. */
    public void setViewShown(boolean shown, ViewType type) {
        for (AppContext view : getViews(type)) {
            view.setPointCloudShown(shown);
        }
    }

    /**
     * Shows the entity in the map (top) views: with select it becomes their active entity, with center they
     * come to show it.
     */
    public void showOnMap(Entity entity, boolean select, boolean center) {
        if (entity == null) {
            return;
        }
        for (AppContext view : getViews(ViewType.TOP_VIEW)) {
            // Selecting and centring are independent. Only centring changes what the view shows,
            // and it refreshes each top view it changes.
            if (select) {
                view.setActiveEntity(entity);
            }
            if (center) {
                view.setEntity(entity);
                refreshView(view);
            }
        }
    }

    // ---------------------------------------------------------------- catalog of shared files and its watcher

    private Catalog actions;
    private ValidationWatcher settingsWatcher;

    /** The catalog of the shared and subscribed files the application acts on; made when first asked for. */
    public synchronized Catalog getActions() {
        if (actions == null) {
            actions = new Catalog(this, Settings.getInstance());
        }
        return actions;
    }

    /**
     * The watcher of the shared folders, which validates the files that come in; made when first asked for. Null
     * when the folders can't be watched.
     */
    public synchronized ValidationWatcher getSettingsWatcher() {
        if (settingsWatcher == null) {
            // When the folders can't be watched, the error is logged and null is answered. The
            // field stays null, so the next call tries again.
            try {
                settingsWatcher = new ValidationWatcher(this);
            } catch (java.io.IOException e) {
                Log.logger.error("Could not watch the shared folders: " + e);
            }
        }
        return settingsWatcher;
    }

    /** Applies the status of every pending record of the catalog: the files waiting to be loaded are loaded. */
    public void runPending() {
        Catalog catalog = getActions();
        // The pending records are gathered first and applied afterwards, so applyStatus never
        // changes the catalog while forEachItem is walking it.
        java.util.List<FileRecord> pending = new java.util.ArrayList<>();
        catalog.forEachItem(item -> {
            if (item.isPending()) {
                pending.add(item);
            }
        });
        for (FileRecord item : pending) {
            catalog.applyStatus(item, item.getStatus());
        }
    }

    /** The selection model of the application: the items and points the user selected. */
    public SelectionManager getSelectionModel() {
        return SelectionManager.getInstance();
    }

    /** Takes in a file that waits for validation: it is loaded into its group in the background. */
    public java.util.concurrent.CompletableFuture<Boolean> processItem(FileRecord item) {
        return ItemUtils.processItemAsync(ItemUtils.getGroupForItem(item), item, this);
    }

    /** The document open in the structure tree, or null. */
    public Document2 getDocument() {
        return structureModel.getCurrentDocument();
    }

    private DirectoryWatcher exporter;

    /** The watcher that keeps the bindings folder of the document in sync; null while none runs. */
    public DirectoryWatcher getExporter() {
        return exporter;
    }

    public void setExporter(DirectoryWatcher exporter) {
        this.exporter = exporter;
    }

    private Listenable sceneViewer;

    /** The 3D view of the scene viewer dialog, registered with the application while the dialog shows it. */
    public Listenable getSceneViewer() {
        return sceneViewer;
    }

    public void setViewer(Listenable viewer) {
        // The old viewer is unregistered only when a different one replaces it. Passing null just
        // lets the old one go.
        if (sceneViewer != null && sceneViewer != viewer) {
            unregister(sceneViewer);
        }
        sceneViewer = viewer;
        if (viewer != null) {
            register(viewer);
        }
    }

    /** The scene viewer dialog closed: its view is let go. */
    public void onViewerClosed() {
        setViewer(null);
    }

    private DataTable layerTable;
    /**
     * The array is never null: a null passed to the setter is stored as an empty array.
     */
    private String[] filterGroups = new String[0];

    /** The table the scene viewer dialog lists the layers in, made on first use. */
    public synchronized DataTable getTable() {
        if (layerTable == null) {
            layerTable = new DataTable();
        }
        return layerTable;
    }

    /** A table of the view model's layers: one row a layer, with its name and the path of its file. */
    public javax.swing.table.DefaultTableModel getTableModel() {
        // A new table is built on each call from the layers the view model has now.
        javax.swing.table.DefaultTableModel model =
                new javax.swing.table.DefaultTableModel(new Object[] { "Name", "Path" }, 0);
        for (Object layer : getViewModel().getLayers()) {
            if (layer instanceof Layer3 named) {
                model.addRow(new Object[] { named.getName3(), named.getPath() });
            } else {
                // A layer that is not a Layer3 is listed by its string form, with no path.
                model.addRow(new Object[] { String.valueOf(layer), null });
            }
        }
        return model;
    }

    /** The option specifications of the scene viewer's filter panel. */
    public String[] getFilterGroups() {
        return filterGroups;
    }

    public void setFilterGroups(String[] filterGroups) {
        this.filterGroups = filterGroups != null ? filterGroups : new String[0];
    }

    private FileTreeModel treeModel;
    private FileDropTree fileTree;
    /**
     * The setter treats null the same way as with filterGroups, so this getter never answers null
     * either.
     */
    private String[] filterNames = new String[0];
    private AppContext designViewer;

    /** The tree of design nodes the scene dialog shows, made on first use. */
    public synchronized FileTreeModel getTreeModel() {
        if (treeModel == null) {
            treeModel = new FileTreeModel(this);
        }
        return treeModel;
    }

    /** A model of the design nodes of the tree model, for the scene dialog's tree table. */
    public FilteredTreeTableModel getSceneModel() {
        // A new model is built from the tree model on each call.
        return new FilteredTreeTableModel(getTreeModel().buildResult(), new String[] { "Name" });
    }

    /** The tree table the scene dialog lists the design nodes in, made on first use; it follows the tree model. */
    public synchronized FileDropTree getFileTree() {
        if (fileTree == null) {
            fileTree = new FileDropTree(this, getSceneModel(), null, 20);
            // The tree table hears of changes to the tree model from the moment it is made.
            getTreeModel().addListener(fileTree);
        }
        return fileTree;
    }

    /** The option specifications of the scene dialog's filter panel. */
    public String[] getFilterNames() {
        return filterNames;
    }

    public void setFilterNames(String[] filterNames) {
        this.filterNames = filterNames != null ? filterNames : new String[0];
    }

    /** The 3D view of the scene dialog, registered with the application while the dialog shows it. */
    public AppContext getDesignViewer() {
        return designViewer;
    }

    public void setDesignViewer(AppContext viewer) {
        // This follows the same rule as setViewer. A different viewer replaces the old
        // registration, and null only lets the old one go.
        if (designViewer != null && designViewer != viewer) {
            unregister(designViewer);
        }
        designViewer = viewer;
        if (viewer != null) {
            register(viewer);
        }
    }
}
