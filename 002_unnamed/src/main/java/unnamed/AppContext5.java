package unnamed;

import java.util.Map;

/**
 * The desktop application with its display mode: the settings dialogs switch the mode, and the
 * selection and diagnostics the views share are kept here.
 */
public class AppContext5 extends AppContext4 implements FrameContext {

    /**
     * These are static, so all AppContext5 instances share one value. Each stays null until its
     * setter is called.
     */
    private static Diagnostics[] diagnostics;
    private static Diagnostics[] selected;
    private static int[] flagIndices;

    private int mode;

    /**
     * The field initializers below, such as the view state, overlay flags and layout values, run
     * only after super() returns. Until then they hold 0, false or null, so overlayVisible is
     * still false at that point.
     */
    public AppContext5() {
        super();
    }

    /**
     * Gives null, not an exception, when the running application is not an AppContext5.
     */
    public static AppContext5 getInstance() {
        AppContext2 app = AppContext2.getInstance();
        return app instanceof AppContext5 ? (AppContext5) app : null;
    }

    public static AppContext5 current() {
        return getInstance();
    }

    public static AppContext5 getCurrent() {
        return getInstance();
    }

    public static AppContext5 getDefault() {
        return getInstance();
    }

    /** The diagnostics collected so far, or {@code null} before any. */
    public static Diagnostics[] getDiagnostics() {
        return diagnostics;
    }

    public static void setDiagnostics(Diagnostics[] values) {
        diagnostics = values;
    }

    /** The diagnostics selected in the views, or {@code null} without a selection. */
    public static Diagnostics[] getSelected() {
        return selected;
    }

    public static void setSelected(Diagnostics[] values) {
        selected = values;
    }

    /** The indices of the recognised flags in the arguments, or {@code null} before they are read. */
    public static int[] getFlagIndices() {
        return flagIndices;
    }

    public static void setFlagIndices(int[] indices) {
        flagIndices = indices;
    }

    public int getMode() {
        return mode;
    }

    /** The view state the settings dialog edits: mode, option, flag, style and level of the views. */
    public int viewMode = Settings.getViewMode();
    public int viewOption = Settings.getViewOption();
    public boolean viewFlag = Settings.getViewFlag();
    public int viewStyle = Settings.getViewStyle();
    public int viewLevel = Settings.getViewLevel();

    /** Shows the main window again in the current look and feel. */
    public void refreshTheme() {
        java.awt.Component root = getRootComponent();
        if (root != null) {
            javax.swing.SwingUtilities.updateComponentTreeUI(root);
        }
    }

    /** Refreshes the views and the main frame. */
    public void refreshAll() {
        refreshViews();
        refresh();
    }

    /** Takes the saved view state into this context. */
    public void applyState() {
        viewMode = Settings.getViewMode();
        viewOption = Settings.getViewOption();
        viewFlag = Settings.getViewFlag();
        viewStyle = Settings.getViewStyle();
        viewLevel = Settings.getViewLevel();
    }

    /** Ends the editing of the view state: the saved state is shown again. */
    public void commit() {
        // The saved state is taken back first, so edits made to the view fields since the last
        // persistState() are dropped before the refresh.
        applyState();
        refreshAll();
    }

    private boolean overlayVisible = true;
    private boolean overlayEnabled = true;

    /** Shows or hides the overlay of the views (the standard units' scale); refreshes the views. */
    public void setOverlayVisible(boolean visible) {
        // Every call refreshes, even when the value is unchanged.
        this.overlayVisible = visible;
        refreshAll();
    }

    public boolean isOverlayVisible() {
        return overlayVisible;
    }

    /** Lets the overlay of the views take input or not; refreshes the views. */
    public void setOverlayEnabled(boolean enabled) {
        this.overlayEnabled = enabled;
        refreshAll();
    }

    public boolean isOverlayEnabled() {
        return overlayEnabled;
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Only the frame is refreshed here. Unlike refreshAll(), the views are not.
        refresh();
    }

    // the interface mode the mode bars choose (what a click in the views does), by its code; -1 while none is chosen

    private int interfaceMode = -1;
    private String interfaceModeParam;

    /** The code of the interface mode chosen last; -1 while none is. */
    public int getInterfaceMode() {
        return interfaceMode;
    }

    /** The parameter the interface mode was chosen with; null for none. */
    public String getInterfaceModeParam() {
        return interfaceModeParam;
    }

    /**
     * Asks to go to the interface mode of the code, with its parameter (null for none). Refused (false) while the view
     * is locked (see {@link #isLocked()}) or when a handler of {@link ActionType#SET_ITEM_CREATE_MODE_CLASS} answers
     * no; else the mode is taken and the views are refreshed.
     */
    public boolean requestMode(int mode, String param) {
        // The lock is checked first, so no handler is asked while locked. Only an explicit
        // Boolean.FALSE refuses; a null or any other answer lets the request through.
        if (isLocked() || Boolean.FALSE.equals(fire(ActionType.SET_ITEM_CREATE_MODE_CLASS, param))) {
            return false;
        }
        // These assignments come after the event. If the handler below got a null param and
        // cleared the mode, the requested mode is still taken.
        interfaceMode = mode;
        interfaceModeParam = param;
        refresh();
        return true;
    }

    /** The panels clear the interface mode by asking for no item class: the mode is cleared. */
    @Override
    protected void addActionHandlers() {
        // The inherited handlers are registered before this one.
        super.addActionHandlers();
        addHandler(ActionType.SET_ITEM_CREATE_MODE_CLASS, (type, itemClass) -> {
            // Only a null class clears the mode. The handler answers null, which requestMode never
            // counts as a refusal.
            if (itemClass == null) {
                interfaceMode = -1;
                interfaceModeParam = null;
            }
            return null;
        });
    }

    /** The tool window the application shows beside the main frame, null while none is open. */
    java.awt.Window window;

    public java.awt.Window getToolWindow() {
        return window;
    }

    public void setToolWindow(java.awt.Window window) {
        this.window = window;
        // The window must not be null. Every call adds a new listener.
        window.addWindowListener(new ClosedNotifyListener(this));
    }

    /** The tool window was closed: the application no longer keeps it. */
    public void onWindowClosed() {
        window = null;
    }

    /** The desktop application's main window. */
    @Override
    protected FrontEnd createController(AppEnvironment env, String abortLabelName, ProjectFolder topLevelFolder) {
        setCursor3D(new Cursor3D(this));
        addOverlay(new PaintDelegate(this));
        return new DesktopWindow(this);
    }

    /**
     * The work the desktop launcher opens: the survey project named by the arguments, else the one
     * the user chooses; {@code null} if the user gave up.
     */
    @Override
    public Geometry2 createGeometry(Map<String, String> args, AppConfig config, ModelCatalog catalog) {
        java.nio.file.Path folder = projectPath(args.get(AppMain.PROJECT_PATH_KEY), config);
        return folder == null ? null : SurveyProfile.open(folder, true);
    }

    /**
     * The project folder the launcher opens: the one named by the options, else the one the user
     * chooses; {@code null} if the user gave up.
     */
    @Override
    public Material3 buildFromParams(Map<String, String> params, AppContext appContext, Marker marker) {
        // No config is passed, so the choice goes through the file chooser, never the project
        // picker.
        java.nio.file.Path folder = projectPath(params.get(Launcher2.projectPathKey), null);
        return folder == null ? null : ProjectFolder.open(folder, true);
    }

    /**
     * The project path given, else the one the user chooses on a screen (in the project picker when the
     * launcher's configuration is there), else {@code null}.
     */
    private java.nio.file.Path projectPath(String given, AppConfig config) {
        // A blank or empty path counts as not given.
        if (given != null && !given.isBlank()) {
            return java.nio.file.Paths.get(given);
        }
        // Without a screen, nothing is asked and the result is null.
        if (!isGraphical()) {
            return null;
        }
        if (config != null) {
            // An App is made from this config only if none exists; an existing one is kept as it
            // is.
            if (App.getInstance() == null) {
                App.setInstance(new App(config));
            }
            ProjectNode picked = new ProjectPickerDialog(getFrame(), this, config, new ResourceLocator2(), null)
                    .initialize().showDialog();
            // The picked node's path is resolved against the config's base folder.
            return picked == null ? null : config.getBasePath(this).resolve(picked.getFullPath());
        }
        javax.swing.JFileChooser chooser = new javax.swing.JFileChooser();
        chooser.setFileSelectionMode(javax.swing.JFileChooser.FILES_AND_DIRECTORIES);
        if (chooser.showOpenDialog(getFrame()) != javax.swing.JFileChooser.APPROVE_OPTION) {
            return null;
        }
        return chooser.getSelectedFile().toPath();
    }

    /** The running desktop application that applies the settings edited here; this one if none runs. */
    public AppContext4 getEngine() {
        AppContext4 app = AppContext4.getInstance();
        return app != null ? app : this;
    }

    public java.awt.Component getWindow() {
        return getMainWindow();
    }

    public java.awt.Component getRootComponent() {
        return getMainWindow();
    }

    /** The main window's frame, once it is built. */
    @Override
    public CommandFrame getCommandFrame() {
        // Null while the frame is missing or is not a CommandFrame.
        return getFrame() instanceof CommandFrame ? (CommandFrame) getFrame() : null;
    }

    /**
     * Runs the action that a button or menu item of the command frame names by its command, the
     * name of an {@link ActionType}; an unknown command does nothing and answers {@code null}.
     */
    public Object dispatch(String command) {
        // The match is exact and case-sensitive against the enum constant names. The first match's
        // result is returned.
        for (ActionType type : ActionType.values()) {
            if (type.name().equals(command)) {
                return dispatch(type, null);
            }
        }
        Log.Logs.warn("unknown command: " + command);
        return null;
    }

    /** Takes over the options of a later start of the program: the main window handles them. */
    public boolean handle(Map<String, String> args) {
        RemoteCallHandler target = getStamp();
        // False when there is no stamp, without asking anything else.
        return target != null && target.handle(args);
    }

    // ---------------------------------------------------------------------------------------------
    // parts of the application that its windows set and read

    private ToolDockable activeDockable;

    /** The dockable of the tool in use, or null. */
    public ToolDockable getActiveDockable() {
        return activeDockable;
    }

    public void setActiveDockable(ToolDockable activeDockable) {
        this.activeDockable = activeDockable;
    }

    /**
     * Shows the station in the point-of-view window made active last: the window moves to it, and opens and takes
     * the focus when asked. False when no window is there to show it.
     */
    public boolean showEntry(Entity entity, boolean open, boolean focus) {
        PovWindow window = PovWindow.findActive();
        // A null entity gives false before the window is touched.
        if (window == null || entity == null) {
            return false;
        }
        // The locator is set before opening and focusing, so the view opens already on the
        // station.
        window.setCurrentLocator(entity);
        if (open) {
            window.openView();
        }
        if (focus) {
            window.requestFocusInWindow();
        }
        return true;
    }

    private ReportPanel reportPanel;
    private String[] title = new String[0];
    private String[] model = new String[0];

    /** The report panel the tool dockable shows, made on first use. */
    public synchronized ReportPanel getReportPanel() {
        // Synchronized, so concurrent first calls still make a single panel.
        if (reportPanel == null) {
            reportPanel = new ReportPanel();
        }
        return reportPanel;
    }

    /** The option specifications of the tool view's filter panel. */
    public String[] getTitle() {
        return title;
    }

    public void setTitle(String[] title) {
        // Null is stored as an empty array, so getTitle() never gives null. The caller's array is
        // kept, not copied.
        this.title = title != null ? title : new String[0];
    }

    private CacheLevel cacheLevel;

    /**
     * How much memory the views may use for caching: as set, else by the memory the program may take
     * (under 1 GB very low, under 2 GB low, under 4 GB medium, else high).
     */
    public synchronized CacheLevel getCacheLevel() {
        // Computed once and cached. setCacheLevel(null) makes the next call compute it again.
        if (cacheLevel == null) {
            // With no heap limit, maxMemory() is Long.MAX_VALUE, giving HIGH. Example: a maximum
            // of 3072 MB gives MEDIUM; exactly 1024 MB gives LOW.
            long maxMb = Runtime.getRuntime().maxMemory() / (1024 * 1024);
            cacheLevel = maxMb < 1024 ? CacheLevel.VERY_LOW
                    : maxMb < 2048 ? CacheLevel.LOW
                    : maxMb < 4096 ? CacheLevel.MEDIUM
                    : CacheLevel.HIGH;
        }
        return cacheLevel;
    }

    public synchronized void setCacheLevel(CacheLevel cacheLevel) {
        this.cacheLevel = cacheLevel;
    }

    /** The filter specifications of the pages view's search panel. */
    public String[] getModel() {
        return model;
    }

    public void setModel(String[] model) {
        this.model = model != null ? model : new String[0];
    }

    /** Shows the station's node in the top view of the current application; false when that can't be done. */
    public boolean openDocument(Element2 document, boolean select, boolean activate) {
        AppContext2 app = AppContext2.current();
        // The null check on document comes before getNode() is called on it.
        return document != null && app != null && app.openNode(document.getNode(), select, activate);
    }

    /** The world point in the local coordinates of the scene (the world when null). */
    public static geometry.Point3dExt toLocal(geometry.Point3dExt worldPoint, Projector3 scene) {
        // The transform works on a new point, so the argument is left as it was.
        geometry.Point3dExt local = new geometry.Point3dExt(worldPoint);
        if (scene != null) {
            // The transform is taken from the world to the scene. toWorld asks for it the other
            // way round.
            App.relativeTransform(null, scene).transform(local);
        }
        return local;
    }

    /** The point given in the local coordinates of the scene (the world when null) in world coordinates. */
    public static geometry.Point3dExt toWorld(org.jogamp.vecmath.Tuple3f localPoint, Projector3 scene) {
        // The float components are widened to double before the transform.
        geometry.Point3dExt world = new geometry.Point3dExt(localPoint.x, localPoint.y, localPoint.z);
        if (scene != null) {
            App.relativeTransform(scene, null).transform(world);
        }
        return world;
    }

    // the render modes of the views' option bar: one of the default, third and fourth modes (by getMode()), and
    // the second mode, a switch that applies to a selection of several items

    public static final int DEFAULT_MODE = 0;
    public static final int THIRD_MODE = 2;
    public static final int FOURTH_MODE = 3;

    private boolean secondMode;
    private boolean compact;

    public boolean isDefaultMode() {
        return getMode() == DEFAULT_MODE;
    }

    public boolean isThirdMode() {
        return getMode() == THIRD_MODE;
    }

    public boolean isFourthMode() {
        return getMode() == FOURTH_MODE;
    }

    public boolean isSecondMode() {
        return secondMode;
    }

    /** Switches the second mode and shows the views again. */
    public void applyState(boolean second) {
        // Unlike applyState(), this overload changes only the second mode; the saved view state is
        // not read.
        secondMode = second;
        refreshAll();
    }

    /** Whether the main window is laid out compactly: the option bar then leaves out its settings and transforms. */
    public boolean isCompact() {
        return compact;
    }

    public void setCompact(boolean compact) {
        // Unlike the layout setters above, this does not refresh.
        this.compact = compact;
    }

    /** The items selected in the views. */
    public java.util.List<Entity2> getSelection() {
        return SelectionManager.getInstance().getSelectedItems();
    }

    // the split layout of the main window and its option bar

    private boolean optionsShown;
    private boolean splitLayout;
    private boolean docked = true;
    private AppContext activeView;

    /** What the actions of the bars belong to: the main window. */
    public Object getActionTarget() {
        return getWindow();
    }

    /** The view the bars act on first: the first 3D view, else the first view; null without views. */
    public AppContext getDefaultView() {
        java.util.List<AppContext> views = getViews(ViewType.VIEW3D);
        // With no 3D view, the first view of any type is used.
        if (views.isEmpty()) {
            views = getViews();
        }
        return views.isEmpty() ? null : views.get(0);
    }

    public AppContext getActiveView() {
        return activeView;
    }

    public void setActiveView(AppContext view) {
        activeView = view;
    }

    public boolean isOptionsShown() {
        return optionsShown;
    }

    /** Shows or hides the options panel of the main window. */
    public void toggleOptions() {
        optionsShown = !optionsShown;
        refreshAll();
    }

    public boolean isSplitLayout() {
        return splitLayout;
    }

    /** Splits the main window between two views, or shows one. */
    public void setSplitLayout(boolean split) {
        splitLayout = split;
        refreshAll();
    }

    /** Whether the 3D view is docked in the main window (not floating). */
    public boolean getDockState() {
        return docked;
    }

    public void setDockState(boolean docked) {
        // No refresh is done here.
        this.docked = docked;
    }

    // the layout values the settings dialog edits before they go to the views (see AppContext's setters)

    public int leftMargin = AppContext.getLeftMargin();
    public int rightMargin = AppContext.getRightMargin();
    public double depth = AppContext.getDepth();
    public double spacing = AppContext.getSpacing();

    /** What holds the application's settings and tells their listeners: the application itself. */
    public AppContext2 getSettingsHolder() {
        return this;
    }

    /** Empties the caches of images and textures, so that they are loaded again. */
    public void clearCaches() {
        app.graphics.ManagedCache.imageCache.evictAll();
    }

    /** Saves the view state of this context for the next start (see applyState()). */
    public void persistState() {
        // applyState() reads these five values back, but not the mode saved below.
        Settings.setViewMode(viewMode);
        Settings.setViewOption(viewOption);
        Settings.setViewFlag(viewFlag);
        Settings.setViewStyle(viewStyle);
        Settings.setViewLevel(viewLevel);
        Settings.setMode(getMode());
    }

    /**
     * The primary action of the scene views' bar: opens the point-of-view window made active last and gives it
     * the focus. False when no such window is there.
     */
    public boolean performPrimaryAction() {
        PovWindow window = PovWindow.findActive();
        if (window == null) {
            return false;
        }
        window.openView();
        window.requestFocusInWindow();
        return true;
    }

    // locating items, meshes and groups in the views

    private ItemTreeTable browser;

    /** The tree table of the items; null until one is set. */
    public ItemTreeTable getBrowser() {
        return browser;
    }

    public void setBrowser(ItemTreeTable browser) {
        this.browser = browser;
    }

    /** The item's position placed by its transform. */
    private static geometry.Point3dExt placedPosition(Item item) {
        return Transformer2.apply(item.getPosition(), item.getTransform());
    }

    /** The centre of the box around the points; null without points. */
    private static geometry.Point3dExt centreOf(java.util.Collection<?> points) {
        BoundingBox2 box = new BoundingBox2();
        for (Object point : points) {
            // Points that are neither Tuple3f nor Tuple3d are skipped.
            if (point instanceof org.jogamp.vecmath.Tuple3f p) {
                box.include(p.x, p.y, p.z);
            } else if (point instanceof org.jogamp.vecmath.Tuple3d p) {
                box.include(p.x, p.y, p.z);
            }
        }
        // The centre is that of the box, not the mean. For example, (0,0,0), (0,0,0) and (4,0,0)
        // give (2,0,0), not (1.33,0,0). With no usable points the result is null.
        return BoundingBox2.isValid(box) ? box.getCenter() : null;
    }

    /** Turns the 3D view to the centre of the items' placed positions. */
    public void locateAllIn3d(WalkFlyView view, java.util.List<Item> items) {
        // Empty lists return here, so centreOf always gets at least one point from this method.
        if (view == null || items == null || items.isEmpty()) {
            return;
        }
        java.util.List<geometry.Point3dExt> points = new java.util.ArrayList<>();
        for (Item item : items) {
            points.add(placedPosition(item));
        }
        view.moveCameraTo(centreOf(points), null, false);
    }

    /** Turns the 3D view to the point, or without one to the item's placed position. */
    public void locateIn3d(Item item, WalkFlyView view, geometry.NavPoint3d point) {
        if (view == null || item == null) {
            return;
        }
        view.moveCameraTo(point != null ? point : placedPosition(item), null, false);
    }

    /** Turns the 3D view to the point, or without one to the centre of the mesh's points. */
    public void locateMeshIn3d(Mesh mesh, WalkFlyView view, geometry.NavPoint3d point) {
        if (view == null || mesh == null) {
            return;
        }
        geometry.Point3dExt target = point;
        // With no point and no mesh points, a null target is passed to the camera.
        if (target == null && mesh.points != null) {
            target = centreOf(java.util.Arrays.asList(mesh.points));
        }
        view.moveCameraTo(target, null, false);
    }

    /** Turns the 3D view to the point, or without one to the centre of the group's path. */
    public void locateMeshIn3d(GroupSelectable group, WalkFlyView view, geometry.NavPoint3d point) {
        if (view == null || group == null) {
            return;
        }
        view.moveCameraTo(point != null ? point : centreOf(group.getPoints(false)), null, false);
    }

    /** Brings the items into the 3D view: the box around their positions, placed by the transform (none: as they are). */
    public void locateAll(java.util.List<Item> items, geometry.Transform placement) {
        WalkFlyView view = getWalkFlyView();
        // The render context is checked for null before fitToBounds uses it.
        if (items == null || view == null || view.renderContext() == null) {
            return;
        }
        BoundingBox2 box = new BoundingBox2();
        for (Item item : items) {
            geometry.Point3dExt p = Transformer2.apply(item.getPosition(), placement);
            box.include(p.x, p.y, p.z);
        }
        view.renderContext().fitToBounds(box, null, true);
    }

    /**
     * Shows the item: selects it and, unless the mode is UNSET (leave the view as it is), turns the 3D view, when
     * open, to the point, or without one to the item.
     */
    public void locate(Item item, geometry.NavPoint3d point, boolean animate, SettingsManager mode) {
        if (item == null) {
            return;
        }
        // The item is selected even when the mode is UNSET; only the camera move depends on it.
        item.select();
        if (mode != SettingsManager.UNSET) {
            locateIn3d(item, getWalkFlyView(), point);
        }
    }

    /** Shows the mesh: unless the mode is UNSET, the 3D view, when open, turns to the point or the mesh. */
    public void locate(Mesh mesh, geometry.NavPoint3d point, boolean animate, SettingsManager mode) {
        // A null mesh is handled inside locateMeshIn3d, which returns without moving.
        if (mode != SettingsManager.UNSET) {
            locateMeshIn3d(mesh, getWalkFlyView(), point);
        }
    }

    /** Shows the group: unless the mode is UNSET, the 3D view, when open, turns to the point or the group's path. */
    public void locate(GroupSelectable group, geometry.NavPoint3d point, boolean animate, SettingsManager mode) {
        if (mode != SettingsManager.UNSET) {
            locateMeshIn3d(group, getWalkFlyView(), point);
        }
    }
}
