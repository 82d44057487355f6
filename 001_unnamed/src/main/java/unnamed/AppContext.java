package unnamed;

import geometry.Point3dExt;
import geometry.Vector3Ext;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.jogamp.java3d.BranchGroup;

/**
 * Base of the application's views: a panel that shows the scene of the application context
 * for one view type, keeps the view's state (projection, stations, picking, overlays, listeners),
 * and the process-wide state that the views share: the popup menu on screen, the diagnostic flags,
 * the display settings and the environment singleton that resolves the application's folders.
 */
public class AppContext extends JPanel
        implements java.awt.event.MouseListener, java.awt.event.MouseMotionListener, java.awt.event.MouseWheelListener {

    // ---------------------------------------------------------------------------------------------
    // diagnostic flags shared by the views

    public static boolean debug = false;
    public static boolean debugEnabled = false;
    public static boolean verbose = false;
    public static String prefix = "";

    /** Non-zero by default: the pick dispatcher then returns once it has done its work (and never reschedules a task it did not find). */
    private static int debugFlag = 1;
    private static int debugLevel;
    private static int controlFlag;
    private static int guardFlag;
    private static int modeFlag;
    private static int stateFlag;
    /** Non-zero by default: the pan tool then checks hasNext before each key. */
    private static int branchFlag = 1;
    /** Non-zero by default: the render state checks hasNext before each attribute. */
    private static int flowKey = 1;
    private static int flowState;
    private static int viewIndex;
    /** Non-zero by default: a pressed key keeps its bit set. */
    private static int mode = 1;
    /** Non-zero by default: the help click and the projection toggle keep what they just set. */
    private static int flags = 1;
    /** Read by d0(): 0 by default, so the orthographic pair setup stops at its own case. */
    private static int state;
    /** Read by getState(): non-zero by default, so the table checks bounds before hiding each column. */
    private static int stateCode = 1;
    /** Read by dZ(): non-zero by default, so the scene graph text checks its bounds and keeps the names it read. */
    private static int depthFlag = 1;

    public static int debugFlag() {
        return debugFlag;
    }

    public static int debugLevel() {
        return debugLevel;
    }

    public static void setDebugLevel(int level) {
        debugLevel = level;
        // One level drives every flag: above 0 turns on debugFlag, debug and debugEnabled, and
        // only 2 or more turns on verbose. Until the first call, debugFlag keeps its default 1
        // while debugLevel is 0; any call brings them in line.
        debugFlag = level > 0 ? 1 : 0;
        debug = level > 0;
        debugEnabled = level > 0;
        verbose = level > 1;
    }

    public static int controlFlag() {
        return controlFlag;
    }

    public static int guardFlag() {
        return guardFlag;
    }

    public static int modeFlag() {
        return modeFlag;
    }

    public static int stateFlag() {
        return stateFlag;
    }

    public static int branchFlag() {
        return branchFlag;
    }

    public static int readFlag() {
        return flags;
    }

    public static int getFlags() {
        return flags;
    }

    public static int getFlowKey() {
        return flowKey;
    }

    public static int getFlowState() {
        return flowState;
    }

    public static int getViewIndex() {
        return viewIndex;
    }

    public static int mode() {
        return mode;
    }

    public static int getMode() {
        return mode;
    }

    public static int getState() {
        return stateCode;
    }

    public static int d0() {
        return state;
    }

    public static int dZ() {
        return depthFlag;
    }

    // ---------------------------------------------------------------------------------------------
    // the popup menu on screen

    private static ItemGroup currentMenu;
    private static JPopupMenu currentPopup;
    private static boolean popupAllowed = true;

    public static ItemGroup currentMenu() {
        return currentMenu;
    }

    public static ItemGroup getItemGroup() {
        return currentMenu;
    }

    public static boolean isPopupAllowed() {
        return popupAllowed;
    }

    public static void setPopupAllowed(boolean allowed) {
        popupAllowed = allowed;
    }

    /** Shows the items of the menu in a popup at (x, y) of the invoker, replacing the popup on screen. */
    public static void showMenu(ItemGroup menu, Component invoker, int x, int y) {
        // The menu on screen is closed first, so a call with a null or empty menu, or a null
        // invoker, just closes the current popup.
        dismissMenu(currentMenu);
        if (menu == null || !menu.hasItems() || invoker == null) {
            return;
        }
        // All menus share one popup whose items are replaced by setModel, so only one menu shows
        // at a time.
        ContextPopupMenu popup = SharedInstanceHolder.instance;
        popup.setModel(menu);
        currentMenu = menu;
        currentPopup = popup;
        popup.show(invoker, x, y);
    }

    /** Hides the popup if it shows the given menu. */
    public static void dismissMenu(ItemGroup menu) {
        // An identity check: a stale reference to an older menu cannot close the popup of a newer
        // one.
        if (menu == null || menu != currentMenu) {
            return;
        }
        if (currentPopup != null) {
            currentPopup.setVisible(false);
        }
        currentPopup = null;
        currentMenu = null;
    }

    /** {@code true} if the screen point lies on the popup on screen. */
    public static boolean isInside(int screenX, int screenY) {
        // The field is read once, so the null check and the calls below use the same popup even if
        // another call replaces it.
        JPopupMenu popup = currentPopup;
        if (popup == null || !popup.isShowing()) {
            return false;
        }
        // The isShowing check above is needed: getLocationOnScreen throws
        // IllegalComponentStateException for a component that is not on screen.
        Point origin = popup.getLocationOnScreen();
        // The right and bottom edges are outside: for origin (100,50) and width 200, x from 100 to
        // 299 is inside and 300 is not.
        return screenX >= origin.x && screenY >= origin.y
                && screenX < origin.x + popup.getWidth() && screenY < origin.y + popup.getHeight();
    }

    // ---------------------------------------------------------------------------------------------
    // display settings shared by the views

    private static int viewWidth;
    private static int viewHeight;
    private static int rotationSpeed;
    private static int leftMargin;
    private static int rightMargin;
    private static double scale = 1.0;
    private static double depth;
    private static double spacing;
    private static float snapDistance;
    private static String themeName;
    private static String language;
    private static final List<String> languages = new ArrayList<>();

    public static void setWidth(int width) {
        viewWidth = width;
    }

    public static int getViewWidth() {
        return viewWidth;
    }

    public static void setHeight(int height) {
        viewHeight = height;
    }

    public static int getViewHeight() {
        return viewHeight;
    }

    public static void setRotationSpeed(int speed) {
        rotationSpeed = speed;
    }

    public static int getRotationSpeed() {
        return rotationSpeed;
    }

    public static void setLeftMargin(int margin) {
        leftMargin = margin;
    }

    public static int getLeftMargin() {
        return leftMargin;
    }

    public static void setRightMargin(int margin) {
        rightMargin = margin;
    }

    public static int getRightMargin() {
        return rightMargin;
    }

    public static void setScale(double value) {
        scale = value;
    }

    public static double getScale() {
        return scale;
    }

    public static void setDepth(double value) {
        depth = value;
    }

    public static double getDepth() {
        return depth;
    }

    public static void setSpacing(double value) {
        spacing = value;
    }

    public static double getSpacing() {
        return spacing;
    }

    public static float getSnapDistance() {
        return snapDistance;
    }

    public static void setSnapDistance(float distance) {
        snapDistance = distance;
    }

    public static void setThemeName(String name) {
        themeName = name;
    }

    public static String getThemeName() {
        return themeName;
    }

    /** The languages chosen so far, the current one first. */
    public static List<String> getLanguages() {
        // A read-only view, not a copy: later setLanguage calls show through it.
        return Collections.unmodifiableList(languages);
    }

    public static void setLanguage(String key) {
        if (key == null) {
            return;
        }
        language = key;
        // Moves the key to the front without duplicates, e.g. [en, fr] with "fr" set becomes [fr,
        // en].
        languages.remove(key);
        languages.add(0, key);
        // Underscores become hyphens to form a language tag, e.g. "pt_BR" gives "pt-BR". The
        // default locale changes for the whole JVM.
        Locale.setDefault(Locale.forLanguageTag(key.replace('_', '-')));
    }

    public static String getLanguage() {
        return language;
    }

    public static DisplayMode parseMode(String name) {
        for (DisplayMode m : DisplayMode.values()) {
            // Matches the enum name or its text, ignoring case. A null or unknown name gives
            // DEFAULT.
            if (m.name().equalsIgnoreCase(name) || m.toString().equalsIgnoreCase(name)) {
                return m;
            }
        }
        return DisplayMode.DEFAULT;
    }

    /**
     * SimpleDateFormat keeps state while formatting and can't be shared between threads, so each
     * thread gets its own.
     */
    private static final ThreadLocal<DateFormat> DATE_FORMAT =
            ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));

    public static DateFormat dateFormat() {
        return DATE_FORMAT.get();
    }

    /** The time the file was last modified, or {@code null} if it doesn't exist. */
    public static Date fileDate(File file) {
        // Existence is checked first because lastModified returns 0 for a missing file, which
        // would read as the epoch.
        if (file == null || !file.exists()) {
            return null;
        }
        return new Date(file.lastModified());
    }

    /** The folder made absolute against the working folder (see {@link #resolvePath(String)}); null stays null. */
    public static Path resolvePath(Path path) {
        return path == null ? null : Paths.get(resolvePath(path.toString()));
    }

    /** A folder path made absolute against the working folder, with a leading ~ taken as the home folder. */
    public static String resolvePath(String path) {
        // Null and blank paths come back as given, untrimmed.
        if (path == null || path.isBlank()) {
            return path;
        }
        String p = path.trim();
        // Only "~" alone or followed by a separator is taken as the home folder, e.g. "~/maps"
        // becomes the home folder plus "/maps". "~name" is left as a relative path.
        if (p.equals("~") || p.startsWith("~/") || p.startsWith("~" + File.separator)) {
            p = System.getProperty("user.home") + p.substring(1);
        }
        // toAbsolutePath resolves against the JVM's working folder, not the workingPath field, so
        // setWorkingPath doesn't change the result. normalize drops "." and "..": "/a/b/../c"
        // becomes "/a/c".
        return Paths.get(p).toAbsolutePath().normalize().toString();
    }

    // ---------------------------------------------------------------------------------------------
    // the environment: the application's folders

    public static final EnvConfig LOCAL = new EnvConfig();

    private static AppContext environment;

    /** The environment of the running application (the AppEnvironment singleton once it is made). */
    public static AppContext getInstance() {
        // The AppEnvironment singleton wins whenever it exists; setInstance only matters before it
        // is made.
        if (AppEnvironment.getInstance() != null) {
            return AppEnvironment.getInstance();
        }
        return environment;
    }

    public static AppContext instance() {
        return getInstance();
    }

    public static void setInstance(AppContext context) {
        environment = context;
    }

    private Path home = Paths.get(System.getProperty("user.home"));
    private Path storage;
    private String installDir;
    private String userId = System.getProperty("user.name");
    private String defaultTag;
    private String preferredTag;
    private String baseUrl;
    private Path exportPath;
    private Path workingPath = Paths.get(System.getProperty("user.dir"));
    private AttributedItem rootObservable;

    public Path getHome() {
        return home;
    }

    public void setHome(Path home) {
        this.home = home;
    }

    public String getHomeDirectory() {
        return home.toString();
    }

    /** The folder that holds the application's own files (settings, cache, data). */
    public Path getStoragePath() {
        // Without a storage folder, the cache and data folders sit under the home folder.
        return storage != null ? storage : home;
    }

    public void setStoragePath(Path storage) {
        this.storage = storage;
    }

    public Path getRootPath() {
        return getStoragePath();
    }

    /** The folder path made absolute (see {@link #resolvePath(String)}); with create, the folder is made if missing. */
    public String resolvePath(String path, boolean create) {
        String resolved = resolvePath(path);
        // The path is returned whether or not mkdirs manages to create the folder.
        if (create && resolved != null && !resolved.isBlank()) {
            new File(resolved).mkdirs();
        }
        return resolved;
    }

    private final java.util.Map<String, List<String>> listSettings = new java.util.concurrent.ConcurrentHashMap<>();

    /** The values of a list setting (such as the folders to watch); empty when it is not set. */
    public List<String> getList(String key) {
        // The map is a ConcurrentHashMap, so a null key throws NullPointerException here and in
        // setList.
        return listSettings.getOrDefault(key, List.of());
    }

    public void setList(String key, List<String> values) {
        // The values are copied, so later changes to the caller's list don't show. List.copyOf
        // throws on null elements.
        listSettings.put(key, values == null ? List.of() : List.copyOf(values));
    }

    /** The folder of the configuration (its temporary one if asked): its full path, else the storage folder. */
    public Path resolvePath(AppConfig config, boolean temporary) {
        Path path = config != null ? config.getFullPath(temporary) : null;
        return path != null ? path : getStoragePath();
    }

    /** The folder the shared documents of the application are written to: its export folder. */
    public Path getDirectory() {
        return getExportPath();
    }

    private String profile;

    /** The name of the profile the application runs with: the one set, else the name of its storage folder. */
    public String getProfile() {
        if (profile != null) {
            return profile;
        }
        Path storagePath = getStoragePath();
        // A root path has no file name, so the profile is then null.
        return storagePath != null && storagePath.getFileName() != null ? storagePath.getFileName().toString() : null;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getDirectoryPath() {
        // The trailing separator lets a file name be appended directly.
        return getStoragePath().toString() + File.separator;
    }

    public Path getCacheDir() {
        return getStoragePath().resolve("cache");
    }

    public String getDataDirectory() {
        return getStoragePath().resolve("data").toString();
    }

    public String getDefaultDirectory() {
        return home.toString();
    }

    public Path getWorkingPath() {
        return workingPath;
    }

    public void setWorkingPath(Path path) {
        this.workingPath = path;
    }

    /** The folder the application runs from, where its shipped settings lie (see {@link #getInstallDir()}). */
    public String getBaseDir() {
        return getInstallDir();
    }

    /** The folder the application runs from: the folder of its jar, or the working folder. */
    public String getInstallDir() {
        if (installDir == null) {
            try {
                Path code = Paths.get(AppContext.class.getProtectionDomain().getCodeSource().getLocation().toURI());
                // A jar file gives its folder; a class folder is used as it is.
                installDir = (code.toFile().isFile() ? code.getParent() : code).toString();
            } catch (Exception e) {
                // Any failure, such as a missing code source or a location that is not a file,
                // falls back to the working folder. The result is cached, so a later
                // setWorkingPath does not change it.
                installDir = workingPath.toString();
            }
        }
        return installDir;
    }

    public String getAppDirectory() {
        return getInstallDir();
    }

    public String getLocationPath() {
        return getInstallDir();
    }

    public String getBaseUrl() {
        // Without a set URL, a file: URI of the install folder is used.
        return baseUrl != null ? baseUrl : Paths.get(getInstallDir()).toUri().toString();
    }

    public void setBaseUrl(String url) {
        this.baseUrl = url;
    }

    public Path getExportPath() {
        return exportPath != null ? exportPath : workingPath;
    }

    public void setExportPath(Path path) {
        this.exportPath = path;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String id) {
        this.userId = id;
    }

    public String getDefaultTag() {
        return defaultTag != null ? defaultTag : userId;
    }

    public void setDefaultTag(String tag) {
        this.defaultTag = tag;
    }

    public String getPreferredTag() {
        // Falls back from the preferred tag to the default tag and then to the user id.
        return preferredTag != null ? preferredTag : getDefaultTag();
    }

    public void setPreferredTag(String tag) {
        this.preferredTag = tag;
    }

    public boolean isDebug() {
        return debug;
    }

    public AttributedItem getRootObservable() {
        return rootObservable;
    }

    public void setRootObservable(AttributedItem item) {
        this.rootObservable = item;
    }

    // ---------------------------------------------------------------------------------------------
    // the view

    protected AppContext3 context;
    protected boolean animated;

    /** {@code true} while the mouse is over one of the view's controls. */
    boolean hovered;

    /** The component the view's controls set the cursor on. */
    java.awt.Component view = this;

    /** The named cursors of the view's controls, built from the application's cursor definitions. */
    CursorRegistry cursors = new CursorRegistry(null);
    protected SelectionMode selectionMode = SelectionMode.MANUAL;
    protected ItemGroup contextMenu;

    private final ViewType viewType;
    private boolean decorated;
    private boolean active;
    private boolean editable = true;
    private boolean ready;
    private boolean picking;
    private boolean debugMode;
    private boolean stationsShown;
    private boolean pointCloudShown;
    private boolean structureDefault;
    private boolean rotatable = true;
    private boolean pannable = true;
    private boolean smoothing;
    private boolean focusTracking;
    private boolean showAxes;
    private boolean waiting;
    private String viewTitle = "";
    private String tooltip;
    private Projection4 projection = Projection4.PERSPECTIVE;
    private RefreshMode refreshMode = RefreshMode.AUTOMATIC;
    private double fieldOfView = Math.toRadians(45.0);
    private Point3dExt fulcrum = new Point3dExt();
    private Entity entity;
    private Entity activeEntity;
    private int station = -1;
    /**
     * Copy-on-write lists let a listener or painter be added or removed while the list is being
     * iterated.
     */
    private final List<Painter> overlays = new CopyOnWriteArrayList<>();
    private final List<Object> listeners = new CopyOnWriteArrayList<>();
    /**
     * One daemon thread per view: its tasks run one at a time, in order, and it does not keep the
     * JVM alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "view-picker");
        t.setDaemon(true);
        return t;
    });

    /** The environment's constructor: no view. */
    protected AppContext() {
        this.viewType = ViewType.UNKNOWN;
        this.decorated = false;
        // The first environment constructed becomes the fallback instance; later ones don't
        // replace it.
        if (environment == null) {
            environment = this;
        }
    }

    public AppContext(AppContext3 context, boolean decorated, boolean active, ViewType viewType) {
        this.context = context;
        this.cursors = new CursorRegistry(context);
        this.decorated = decorated;
        this.active = active;
        this.viewType = viewType;
        addMouseListener(new PanelHoverListener(this));
        // Only 3D and POV views get a canvas, and only with a display. Every other view keeps a
        // null camera context, which is why the methods below check getContext() for null.
        if ((viewType == ViewType.VIEW3D || viewType == ViewType.POV) && !java.awt.GraphicsEnvironment.isHeadless()) {
            // The canvas is set before the scene manager and listeners, since those read it back
            // through getViewContext().
            setViewContext(new Context(org.jogamp.java3d.utils.universe.SimpleUniverse.getPreferredConfiguration()));
            new SceneManager(getViewContext());
            // Keys are listened for on both the canvas and the panel, so the navigation tool gets
            // them whichever of the two has the focus. The keys field is declared further down,
            // but field initializers run before this body, so it is already set.
            getViewContext().addKeyListener(keys);
            getViewContext().addFocusListener(FocusTracker.getInstance());
            addKeyListener(keys);
            // Stops the NullKeyBinding the field starts with and starts the tool for the current
            // projection.
            setNavigation(navigationFor(projection));
        }
    }

    public AppContext3 getAppContext() {
        return context;
    }

    /** The canvas that draws this view, which the dialogs of the view are placed over. */
    public Context getWindow() {
        return getViewContext();
    }

    /** The application that holds this view and the settings of its views. */
    public AppContext4 getController() {
        return context instanceof AppContext4 ? (AppContext4) context : AppContext4.getInstance();
    }

    private boolean standardUnits = true;

    /** Makes this view show its measures in the standard units (metric or imperial) or in custom ones. */
    public void applyStandardUnits(boolean standard) {
        this.standardUnits = standard;
    }

    public boolean isStandardUnits() {
        return standardUnits;
    }

    /** Sets the standard units on every view of the application and repaints them. */
    public void refreshStandardUnits(boolean standard) {
        applyStandardUnits(standard);
        if (context != null) {
            // applyStandardUnits only stores the flag, so repeating it for this view when the
            // context lists it changes nothing.
            for (AppContext view : context.getViews()) {
                view.applyStandardUnits(standard);
                view.refresh();
            }
        }
        refresh();
    }

    /** The actions of the application the view belongs to. */
    public AppContext3 getActions() {
        return context;
    }

    private String version = "";

    /** The version of the document shown. */
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        // Null is stored as an empty version.
        this.version = version != null ? version : "";
    }

    /** Zooms the view to the given percentages of its width and height: the smaller one is applied. */
    public void zoomTo(int widthPercent, int heightPercent) {
        Context viewContext = getViewContext();
        if (viewContext != null) {
            // The smaller percentage wins, e.g. 150 and 120 give a zoom of 1.2.
            viewContext.setZoom(Math.min(widthPercent, heightPercent) / 100f);
        }
        repaint();
    }

    /** Shows the cursor of the given name, as the cursor registry of the view knows it; the default one if unknown. */
    public void setCursor(String name) {
        CursorHolder holder = cursors.findCursor(name);
        // An unknown name passes null, which makes the component use its parent's cursor.
        setCursor(holder != null ? holder.getCursor() : null);
    }

    private ControlPanel controlPanel;

    /** The control panel that shows this view's map, or null. */
    public ControlPanel getControlPanel() {
        return controlPanel;
    }

    public void setControlPanel(ControlPanel controlPanel) {
        this.controlPanel = controlPanel;
    }

    public ViewType getViewType() {
        return viewType;
    }

    public boolean isDecorated() {
        return decorated;
    }

    public String getTitle() {
        return viewTitle;
    }

    public void setViewTitle(String title) {
        this.viewTitle = title;
    }

    public String getTypeName() {
        return viewType.toString();
    }

    public String getLabel() {
        return getTitle();
    }

    public void setTooltip(String text) {
        this.tooltip = text;
        setToolTipText(text);
    }

    public String getTooltip() {
        return tooltip;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isViewReady() {
        // Nothing here clears ready once it is set, so after the panel leaves its window only this
        // check turns false.
        return ready && isShowing();
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isWalking() {
        return false;
    }

    public void setPicking(boolean picking) {
        this.picking = picking;
    }

    public boolean isPicking() {
        return picking;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        repaint();
    }

    public void setRotatable(boolean rotatable) {
        this.rotatable = rotatable;
    }

    public boolean isRotatable() {
        return rotatable;
    }

    public void setPannable(boolean pannable) {
        this.pannable = pannable;
    }

    public boolean isPannable() {
        return pannable;
    }

    public void setSmoothing(boolean smoothing) {
        this.smoothing = smoothing;
    }

    public boolean isSmoothing() {
        return smoothing;
    }

    public void setFocusTracking(boolean focusTracking) {
        this.focusTracking = focusTracking;
    }

    public boolean isFocusTracking() {
        return focusTracking;
    }

    public void setShowAxes(boolean showAxes) {
        this.showAxes = showAxes;
        repaint();
    }

    public boolean isShowAxes() {
        return showAxes;
    }

    public void setWaiting(boolean waiting) {
        this.waiting = waiting;
        // Clearing the wait state also drops any named cursor set before.
        setCursor(waiting ? java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR) : null);
    }

    public boolean isWaiting() {
        return waiting;
    }

    public Projection4 getProjection() {
        return projection;
    }

    public void setProjection(Projection4 projection) {
        this.projection = projection;
        // Without a canvas the projection is still stored, but the key tool stays as it is.
        if (getContext() != null) {
            setNavigation(navigationFor(projection));
        }
        refresh();
    }

    public RefreshMode getRefreshMode() {
        return refreshMode;
    }

    public void setRefreshMode(RefreshMode refreshMode) {
        this.refreshMode = refreshMode;
    }

    public double getFieldOfView() {
        return fieldOfView;
    }

    public void setFieldOfView(double fieldOfView) {
        this.fieldOfView = fieldOfView;
    }

    public Point3dExt getFulcrum() {
        return fulcrum;
    }

    public void setFulcrum(Point3dExt fulcrum) {
        this.fulcrum = fulcrum;
    }

    public Entity getEntity() {
        return entity;
    }

    public void setEntity(Entity entity) {
        this.entity = entity;
    }

    public Entity getActiveEntity() {
        return activeEntity != null ? activeEntity : entity;
    }

    public void setActiveEntity(Entity entity) {
        this.activeEntity = entity;
    }

    public boolean isStationsShown() {
        return stationsShown;
    }

    public void setStationsShown(boolean shown, boolean refresh) {
        this.stationsShown = shown;
        if (refresh) {
            refresh();
        }
    }

    public boolean isPointCloudShown() {
        return pointCloudShown;
    }

    public void setPointCloudShown(boolean shown) {
        this.pointCloudShown = shown;
        refresh();
    }

    public int getStation() {
        return station;
    }

    public void setStation(int station) {
        this.station = station;
        refresh();
    }

    public void nextStation() {
        // There is no upper bound here. previousStation stops at 0, so from -1 it goes to 0.
        setStation(station + 1);
    }

    public void previousStation() {
        setStation(Math.max(0, station - 1));
    }

    public boolean isStructureDefault() {
        return structureDefault;
    }

    public void setStructureDefault(boolean structureDefault, boolean refresh) {
        this.structureDefault = structureDefault;
        if (refresh) {
            refresh();
        }
    }

    public Window getFrame() {
        return SwingUtilities.getWindowAncestor(this);
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    /** The painters drawn over the view, in drawing order. */
    public List<Painter> getOverlays() {
        return overlays;
    }

    public boolean acceptsView(AppContext view) {
        return view == this;
    }

    /** The branch this view contributes to the scene of the given view, or {@code null}. */
    public BranchGroup buildBranchGroup(AppContext view, BranchGroup branchGroup) {
        return null;
    }

    public BranchGroup buildBranch(AppContext viewer, BranchGroup oldBranch) {
        if (!acceptsView(viewer)) {
            return null;
        }
        return buildBranchGroup(viewer, oldBranch);
    }

    /** {@code true} if the other view shows the same scene as this one. */
    public boolean isRelatedTo(AppContext other) {
        // Two views with no context are related only when they are the same view.
        return other != null && (other == this || (context != null && context == other.context));
    }

    public void addListener(Object listener) {
        // A listener equal to one already added is ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Object listener) {
        listeners.remove(listener);
    }

    protected List<Object> getListeners() {
        return listeners;
    }

    public void refresh() {
        revalidate();
        repaint();
    }

    public void refreshLayout() {
        revalidate();
        repaint();
    }

    public void refreshViewer(boolean full) {
        if (full) {
            revalidate();
        }
        repaint();
    }

    public boolean isMouseOver() {
        // getMousePosition is null when the pointer is outside the panel or the panel is not
        // showing.
        return getMousePosition() != null;
    }

    // ---------------------------------------------------------------------------------------------
    // parts of the application that its windows set and read

    private DockablePanel dockablePanel;

    /** The dockable panel that shows this view. */
    public DockablePanel getDockablePanel() {
        return dockablePanel;
    }

    public void setDockablePanel(DockablePanel dockablePanel) {
        this.dockablePanel = dockablePanel;
    }

    private Path documentDirectory;

    /** The folder of the open document. */
    public Path getDocumentDirectory() {
        return documentDirectory;
    }

    public void setDocumentDirectory(Path documentDirectory) {
        this.documentDirectory = documentDirectory;
    }

    /** The name of the open project: the name of its document folder, else the document's identifier. */
    public String getProjectName() {
        if (documentDirectory != null && documentDirectory.getFileName() != null) {
            return documentDirectory.getFileName().toString();
        }
        return documentId;
    }

    /** The folder of the open project as text, see {@link #getDocumentDirectory()}; null when none is open. */
    public String getProjectPath() {
        return documentDirectory == null ? null : documentDirectory.toString();
    }

    private String documentId;

    /** The identifier of the open document. */
    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    private Path inputPath;

    /** The file the input was read from. */
    public Path getInputPath() {
        return inputPath;
    }

    public void setInputPath(Path inputPath) {
        this.inputPath = inputPath;
    }

    private Path outputPath;

    /** The folder the output is written to. */
    public Path getOutputPath() {
        return outputPath;
    }

    public void setOutputPath(Path outputPath) {
        this.outputPath = outputPath;
    }

    private Context viewContext;

    /** The view's camera context. */
    public Context getViewContext() {
        return viewContext;
    }

    /** The canvas the view renders into, for the views that extend this one; same as {@link #getCanvas()}. */
    protected Context canvas;

    public void setViewContext(Context viewContext) {
        this.viewContext = viewContext;
        // The camera context and the canvas field are always the same object, set together here.
        this.canvas = viewContext;
    }

    /** The view's camera context, as the view's tools and recorders use it. */
    public Context getContext() {
        return viewContext;
    }

    /** The canvas the view renders into: its camera context. */
    public Context getCanvas() {
        return viewContext;
    }

    // ---------------------------------------------------------------------------------------------
    // navigation of the 3D views: the walker, the camera options and the mouse

    /** Where the user stands and looks when walking or flying through the scene. */
    protected final WalkController walker = new WalkController();
    /** The control that switches the navigation mode, when the view shows one. */
    protected javax.swing.AbstractButton modeController;
    /** Whether the 3D cursor is drawn in the view. */
    protected boolean showCursor;
    /** What the last navigation step changed of the camera. */
    protected CameraChange cameraChange;
    /** The level (floor) the view shows. */
    protected int level;
    private boolean preferred;
    private boolean showGrid;
    private boolean showLabels;
    private boolean zoomable = true;
    private boolean snapping;
    private InteractionMode interactionMode;
    private ViewPreset viewPreset;
    private DragMode dragMode;
    private JComponent overlay;
    private Point dragStart;
    private final java.util.Map<String, Boolean> viewSettings = new java.util.concurrent.ConcurrentHashMap<>();

    public void setDecorated(boolean decorated) {
        this.decorated = decorated;
        repaint();
    }

    /** Whether the view is the preferred one of its kind. */
    public boolean isPreferred() {
        return preferred;
    }

    public void setFlag(Boolean preferred) {
        // A null flag counts as not preferred.
        this.preferred = preferred != null && preferred.booleanValue();
    }

    public boolean isShowGrid() {
        return showGrid;
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
        if (getContext() != null) {
            getContext().setGridVisible(showGrid);
        }
        repaint();
    }

    public boolean isShowLabels() {
        return showLabels;
    }

    public void setShowLabels(boolean showLabels) {
        this.showLabels = showLabels;
        repaint();
    }

    public boolean isZoomEnabled() {
        return zoomable;
    }

    /** Whether the mouse wheel zooms the view. */
    public void setZoomEnabled(boolean zoomable) {
        this.zoomable = zoomable;
    }

    public boolean isSnapEnabled() {
        return snapping;
    }

    /** Whether picks snap to the nearest point of the scene. */
    public void setSnapEnabled(boolean snapping) {
        this.snapping = snapping;
    }

    public InteractionMode getInteractionMode() {
        return interactionMode;
    }

    public void setInteractionMode(InteractionMode interactionMode) {
        this.interactionMode = interactionMode;
    }

    public CameraChange getCameraChange() {
        return cameraChange;
    }

    public void setCameraChange(CameraChange cameraChange) {
        this.cameraChange = cameraChange;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
        repaint();
    }

    public ViewPreset getViewPreset() {
        return viewPreset;
    }

    /** Puts the camera to the preset: for the bird's eye it looks straight down at the point it turns around. */
    public void setViewPreset(ViewPreset preset) {
        this.viewPreset = preset;
        Context c = getContext();
        if (c == null || preset == null) {
            return;
        }
        if (preset == ViewPreset.BIRDS_EYE) {
            Point3dExt target = c.getPivotPoint(null);
            // The distance is at least 1 so the eye never sits on the target. The eye goes
            // straight above the target along world y. World y would then be parallel to the view
            // direction, so -z is passed as the up direction.
            double distance = Math.max(c.getDistance(), 1.0);
            Point3dExt eye = new Point3dExt(target.x, target.y + distance, target.z);
            c.adjustRay(eye, null, target, null, new org.jogamp.vecmath.Vector3d(0.0, 0.0, -1.0), null, false, false);
        }
    }

    /** The canvas the view is drawn on, as the view's layout places it. */
    public Context getViewport() {
        return getContext();
    }

    /** The component drawn over the canvas (labels, rulers), or null. */
    public JComponent getOverlay() {
        return overlay;
    }

    public void setOverlay(JComponent overlay) {
        this.overlay = overlay;
    }

    /** The up direction of the view: the canvas camera's, or the world's y axis without a canvas. */
    public Vector3Ext getUpVector() {
        return getContext() != null ? getContext().getUpAxis() : new Vector3Ext(0.0, 1.0, 0.0);
    }

    /** The tools the view's toolbar offers; a plain view offers none. */
    protected List<ToolItem> getToolItems() {
        return Collections.emptyList();
    }

    /** Sets a setting of the view by name. */
    public void applySetting(String key, boolean value) {
        if (key != null) {
            // Null keys are skipped because the ConcurrentHashMap rejects them; an unset key reads
            // as false.
            viewSettings.put(key, value);
            repaint();
        }
    }

    /** Whether the setting of that name is on for the view. */
    public boolean hasSetting(String key) {
        return key != null && viewSettings.getOrDefault(key, Boolean.FALSE);
    }

    /** The menu entries for the place the mouse points at, from the application's menu provider. */
    public List<MenuEntry2> getPickedItems(MouseTarget target) {
        MenuProvider provider = context != null ? context.getMenuProvider() : null;
        // Returns null, not an empty list, without a provider or target.
        return provider == null || target == null ? null : provider.buildEntries(target);
    }

    /** Switches the walker to the navigation mode: walking keeps it on the ground, flying doesn't. */
    protected void applyMode(NavigationMode mode) {
        walker.setMode(mode);
        walker.setGravity(mode == NavigationMode.WALK);
    }

    /** Puts the canvas camera at the walker's eyes, looking where the walker looks. */
    public void refreshCamera() {
        Context c = getContext();
        if (c == null) {
            return;
        }
        Point3dExt eye = walker.getEyePosition(getUpVector());
        Point3dExt target = new Point3dExt(eye);
        // The target is one direction vector ahead of the eye; only its direction matters. A zero
        // direction would put the target on the eye.
        target.add(walker.getDirection());
        c.setLookAt(eye, null, target, null, true, false);
    }

    /**
     * Brings the point into view: the camera keeps its direction and distance and comes to look at origin. The
     * object the point belongs to, and the tilt, are for the views that place the camera by them.
     */
    protected void moveTo(Point3dExt origin, ActiveModel obj, boolean applyTilt) {
        Context c = getContext();
        if (c == null || origin == null) {
            return;
        }
        Point3dExt pivot = c.getPivotPoint(null);
        Point3dExt eye = c.getPosition();
        // The eye moves by origin minus pivot, so its offset from what it looks at is kept. E.g.
        // pivot (0,0,0), eye (0,5,10) and origin (3,0,0) give eye (3,5,10).
        eye.add(origin);
        eye.sub(pivot);
        c.setLookAt(eye, null, origin, null, true, false);
    }

    /** Whether the camera's moves are checked against the scene in the phase: while the walker walks. */
    protected boolean checkCollisions(Phase phase) {
        return walker.isActive() && walker.getMode() == NavigationMode.WALK;
    }

    /** Takes what is dropped on the view; a plain view takes nothing. */
    protected boolean handleDrop(java.awt.dnd.DropTargetDropEvent dtde) {
        // The drop is rejected explicitly so the drag source learns the transfer failed.
        dtde.rejectDrop();
        return false;
    }

    /** Tells the listeners of the view that an event of that kind happened on it. */
    public void fireEvent(EventType type) {
        EventContext event = new EventContext(null, type);
        for (Object listener : getListeners()) {
            // Only listeners of type EventHandler2 get the event; others added through addListener
            // are skipped.
            if (listener instanceof EventHandler2) {
                ((EventHandler2) listener).handleEvent(event);
            }
        }
    }

    /** A change of the model: the view is drawn again. */
    public void onModelChanged(ChangeEvent2 e) {
        repaint();
    }

    /** The view was put into a window: it is ready to draw. */
    protected void onAttached() {
        setReady(true);
    }

    @Override
    public void addNotify() {
        // super.addNotify runs first so the panel has its native peer before it is marked ready.
        super.addNotify();
        onAttached();
    }

    /** What dragging the mouse does in the view; null when dragging doesn't move the camera. */
    public DragMode getDragMode() {
        return dragMode;
    }

    public void setDragMode(DragMode dragMode) {
        this.dragMode = dragMode;
    }

    /** What a drag started by the key action does; by default the view's drag mode. */
    protected DragMode resolveDragMode(KeyAction action) {
        return getDragMode();
    }

    /**
     * The scene's point under the pixel (x, y): the closest hit of the ray through the pixel, or null. The filter,
     * fuzziness, virtual points, count and order are for the views that pick among point records.
     */
    public PickResult2 pick(int x, int y, RecordFilter filter, boolean fuzzy, boolean allowVirtual, int maxResults,
            boolean reverse) {
        Context c = getContext();
        if (c == null) {
            return null;
        }
        return c.pick(c.getPosition(), c.pickRay(x, y, null));
    }

    /** The tool that moves the camera from the keys and the mouse the view hands on (see {@link KeyBinding}). */
    private KeyBinding navigation = new NullKeyBinding(this);

    /** The keys of the view and its canvas go to its navigation tool. */
    private final java.awt.event.KeyListener keys = new java.awt.event.KeyAdapter() {
        @Override
        public void keyPressed(java.awt.event.KeyEvent e) {
            navigation.handleKey(e);
        }

        @Override
        public void keyReleased(java.awt.event.KeyEvent e) {
            navigation.handleKey(e);
        }
    };

    /** Makes the tool move this view's camera; the tool it replaces stops. */
    public void setNavigation(KeyBinding tool) {
        // The old tool is stopped before the new one starts, even when the same tool is passed
        // again.
        navigation.stop();
        navigation = tool;
        navigation.start();
    }

    /** The key tool of a 3D view for its projection: orthographic views keep to the ground unless a page key is held. */
    private KeyBinding navigationFor(Projection4 projection) {
        return projection == Projection4.ORTHOGRAPHIC ? new OrthoKeyBinding(this, isSmoothing())
                : new PerspectiveKeyBinding(this, isSmoothing());
    }

    private KeyAction actionOf(MouseEventType type, java.awt.event.MouseEvent e) {
        return new KeyAction(type, null, e.getX(), e.getY(), e.getModifiersEx());
    }

    @Override
    public void mouseClicked(java.awt.event.MouseEvent e) {
        // Clicking takes the focus so the key listener gets the keys.
        requestFocusInWindow();
    }

    @Override
    public void mousePressed(java.awt.event.MouseEvent e) {
        dragStart = e.getPoint();
        navigation.handlePress(actionOf(MouseEventType.MOUSE_PRESSED, e));
    }

    @Override
    public void mouseReleased(java.awt.event.MouseEvent e) {
        // Cleared so a drag with no press on this panel leaves the camera alone.
        dragStart = null;
        navigation.handleRelease(actionOf(MouseEventType.MOUSE_RELEASED, e));
    }

    @Override
    public void mouseEntered(java.awt.event.MouseEvent e) {
        hovered = true;
    }

    @Override
    public void mouseExited(java.awt.event.MouseEvent e) {
        hovered = false;
    }

    /** Dragging turns the camera around the point it looks at (rotatable views) or moves it sideways (pannable ones, with shift). */
    @Override
    public void mouseDragged(java.awt.event.MouseEvent e) {
        Context c = getContext();
        // The navigation tool gets the drag first. When it reports the event handled, the built-in
        // rotate and pan below do nothing.
        if (navigation.handleHold(actionOf(MouseEventType.MOUSE_DRAGGED, e))) {
            return;
        }
        if (c == null || dragStart == null || getDragMode() == null) {
            return;
        }
        int dx = e.getX() - dragStart.x;
        int dy = e.getY() - dragStart.y;
        // The start point moves on every event, so dx and dy are the change since the last drag
        // event, not since the press.
        dragStart = e.getPoint();
        // Reads as shift ? pannable : (!rotatable && pannable). With shift held, the drag pans
        // only on a pannable view; otherwise it falls through to rotation when rotatable. Without
        // shift, it pans only on a view that can pan but not rotate.
        if (e.isShiftDown() ? isPannable() : !isRotatable() && isPannable()) {
            // World units per pixel are the camera distance over the panel height, e.g. distance
            // 20 and height 400 give 0.05, so a 10 pixel drag moves 0.5. Math.max keeps a
            // zero-height panel from dividing by zero.
            double step = c.getDistance() / Math.max(1, getHeight());
            Vector3Ext up = c.getUpAxis();
            Vector3Ext right = new Vector3Ext();
            right.cross(c.getViewDirection(), up);
            Point3dExt eye = c.getPosition();
            // Negative dx moves the camera left when the mouse goes right, so the scene follows
            // the mouse. Screen y grows downward, so dy is added as is.
            eye.scaleAdd(-dx * step, right, eye);
            eye.scaleAdd(dy * step, up, eye);
            c.setPosition(eye, null);
        } else if (isRotatable()) {
            Point3dExt pivot = c.getPivotPoint(null);
            Vector3Ext offset = new Vector3Ext(c.getPosition());
            offset.sub(pivot);
            // Half a degree per pixel around the world y axis, not the camera's up: a 90 pixel
            // drag to the right turns the offset by -45 degrees.
            offset = ArrayUtil.rotate(offset, new Vector3Ext(0.0, 1.0, 0.0), -Math.toRadians(dx) / 2.0);
            Vector3Ext right = new Vector3Ext();
            // The tilt axis is taken from the already turned offset, so both turns keep the eye at
            // the same distance from the pivot.
            right.cross(offset, c.getUpAxis());
            offset = ArrayUtil.rotate(offset, right, Math.toRadians(dy) / 2.0);
            Point3dExt eye = new Point3dExt(pivot);
            eye.add(offset);
            c.setLookAt(eye, null, pivot, null, true, false);
        }
    }

    @Override
    public void mouseMoved(java.awt.event.MouseEvent e) {
        hovered = true;
    }

    /** The wheel zooms zoomable views in (away from the user) and out. */
    @Override
    public void mouseWheelMoved(java.awt.event.MouseWheelEvent e) {
        Context c = getContext();
        if (c == null || !isZoomEnabled()) {
            return;
        }
        // Each wheel notch scales the zoom by 1.1, e.g. 2.0 becomes 2.2 for one notch away from
        // the user and about 1.818 for one notch toward. The precise rotation lets fractional
        // notches from touchpads zoom by a fraction of that.
        c.setZoom((float) (c.getZoom() * Math.pow(1.1, -e.getPreciseWheelRotation())));
    }

    /** The state of the picks and edits in this view: the pick under way, what it chose and what it hovers. */
    private final RenderState renderState = new RenderState();

    public RenderState getRenderState() {
        return renderState;
    }

    /** The canvas that renders this view: its camera context (see {@link #getCanvas()}). */
    public Context getRenderer() {
        return viewContext;
    }

    private final java.util.Set<Entity2> shownObjects = new java.util.LinkedHashSet<>();
    private Geometry2 shownDocument;

    /**
     * Sets the objects of the document the view shows (an empty set: the whole document) and draws the view again;
     * with focus set, the camera turns to the first of them.
     */
    public void showObjects(java.util.Set<? extends Entity2> objects, Geometry2 document, boolean focus) {
        // Cleared first so a null or empty set means the whole document.
        shownObjects.clear();
        if (objects != null) {
            shownObjects.addAll(objects);
        }
        shownDocument = document;
        Context renderer = getRenderer();
        if (focus && renderer != null && !shownObjects.isEmpty()) {
            // The first object in the order of the set passed in, which the LinkedHashSet keeps.
            renderer.focusOn(shownObjects.iterator().next(), null, true, CameraAction.LOOKAT);
        }
        refresh();
    }

    /** The objects the view shows; empty when it shows its whole document. */
    public java.util.Set<Entity2> getShownObjects() {
        return java.util.Collections.unmodifiableSet(shownObjects);
    }

    public Geometry2 getShownDocument() {
        return shownDocument;
    }

    /** The design documents drawn into this view by {@link #render}, in the order they were drawn. */
    private final List<FileNode> renderedDesigns = new CopyOnWriteArrayList<>();

    /**
     * Draws a design document into this view: each of its objects is placed so that the design's point
     * {@code delta} comes to the origin, the design is scaled by {@code unitFactor} (its length unit in metres)
     * and, when {@code mirrored}, flipped by {@link FlipTransform}; the objects keep their own placement inside the
     * design. The document is locked and selectable as asked, joins the view's drawn designs and the view is drawn
     * again. Returns the document in its new place, or null for no document.
     */
    public FileNode render(FileNode document, boolean mirrored, double unitFactor, Point3dExt delta, boolean locked,
            boolean enabled) {
        if (document == null) {
            return null;
        }
        geometry.Matrix4dExt shift = new geometry.Matrix4dExt();
        shift.setIdentity();
        if (delta != null) {
            shift.setTranslation(new org.jogamp.vecmath.Vector3d(-delta.x, -delta.y, -delta.z));
        }
        geometry.Matrix4dExt scale = new geometry.Matrix4dExt();
        scale.setIdentity();
        scale.setScale(unitFactor);
        // Applied to a point, the shift runs first, then the flip, then the scale. E.g. delta
        // (100,50,0) and unitFactor 0.001 take the design point (1100,50,0) to (1000,0,0) and then
        // to (1,0,0).
        geometry.Matrix4dExt placement = ArrayUtil.multiply(new geometry.Matrix4dExt[] {
                scale, mirrored ? FlipTransform.getMatrix() : null, shift });
        document.forEachNode(node -> node.forEachEntity(entity -> {
            geometry.Matrix4dExt own = entity.getTransformMatrix();
            // A fresh copy for each entity, because mul overwrites the matrix it is called on. The
            // result is placement times own, so the entity's own transform applies first.
            geometry.Matrix4dExt moved = new geometry.Matrix4dExt(placement);
            moved.mul(own);
            entity.setPlacement(new geometry.Transform(moved), true, true);
        }));
        document.setLocked(locked);
        document.setSelectable(enabled);
        // Drawing the same document again updates its placement and flags but does not list it
        // twice.
        if (!renderedDesigns.contains(document)) {
            renderedDesigns.add(document);
        }
        refresh();
        return document;
    }

    /** The design documents drawn into this view, in the order they were drawn. */
    public List<FileNode> getRenderedDesigns() {
        return Collections.unmodifiableList(renderedDesigns);
    }

    /** Puts the camera back where it was when the scene was last set up for the view. */
    public void resetView() {
        Context c = getContext();
        // Nothing moves without a canvas or a stored reset view.
        geometry.Matrix4dExt home = c != null ? c.getResetView() : null;
        if (home != null) {
            c.setViewMatrix(home, null, true);
        }
    }

    /**
     * Turns the camera around the point it looks at, at the same distance, to look from that side of it; the
     * 45 degree turns go round the up axis from where the camera is.
     */
    public void execute(CommandAction action) {
        Context c = getContext();
        if (c == null || action == null) {
            return;
        }
        Point3dExt pivot = c.getPivotPoint(null);
        double distance = Math.max(c.getDistance(), 1e-6);
        org.jogamp.vecmath.Vector3d side;
        switch (action) {
            case FRONT -> side = new org.jogamp.vecmath.Vector3d(0, 0, 1);
            case BACK -> side = new org.jogamp.vecmath.Vector3d(0, 0, -1);
            case RIGHT -> side = new org.jogamp.vecmath.Vector3d(1, 0, 0);
            case LEFT -> side = new org.jogamp.vecmath.Vector3d(-1, 0, 0);
            case UP -> side = new org.jogamp.vecmath.Vector3d(0, 1, 0);
            case DOWN -> side = new org.jogamp.vecmath.Vector3d(0, -1, 0);
            default -> {
                Point3dExt eye = c.getPosition();
                double angle = Math.toRadians(action == CommandAction.LEFT_45 ? -45 : 45);
                double dx = eye.x - pivot.x;
                double dz = eye.z - pivot.z;
                // A plain 2D rotation of the eye's offset in the x-z plane, with its height kept.
                // E.g. offset (10, 2, 0) turned by +45 gives about (7.07, 2, 7.07). LEFT_45 turns
                // by -45; every other action reaching here turns by +45.
                side = new org.jogamp.vecmath.Vector3d(dx * Math.cos(angle) - dz * Math.sin(angle), eye.y - pivot.y,
                        dx * Math.sin(angle) + dz * Math.cos(angle));
            }
        }
        // Zero only when the eye already sits on the pivot, in the 45 degree case; then there is
        // no direction to normalize and the camera stays.
        if (side.lengthSquared() == 0) {
            return;
        }
        side.normalize();
        // After normalizing, the side is stretched back to the old distance, so every turn keeps
        // the camera's distance to the pivot. The floor of 1e-6 keeps a zero distance from putting
        // the eye onto the pivot.
        side.scale(distance);
        Point3dExt eye = new Point3dExt(pivot);
        eye.add(side);
        c.setLookAt(eye, null, pivot, null, action != CommandAction.UP && action != CommandAction.DOWN, true);
    }

    /**
     * Moves the camera, and the point it looks at, one step that way in the camera's frame: a tenth of its
     * distance to that point.
     */
    public void move(MoveDirection direction) {
        Context c = getContext();
        if (c == null || direction == null) {
            return;
        }
        // The step is a tenth of the distance, but never less than 0.1: distance 50 gives 5,
        // distance 0.2 gives 0.1.
        double step = Math.max(c.getDistance(), 1.0) / 10.0;
        org.jogamp.vecmath.Vector3d shift = new org.jogamp.vecmath.Vector3d(direction.getDx(), direction.getDy(),
                direction.getDz());
        // Turns the camera-frame direction into world coordinates before it is scaled by the step.
        c.getViewMatrix().transform(shift);
        shift.scale(step);
        Point3dExt eye = c.getPosition();
        eye.add(shift);
        c.setPosition(eye, null);
    }

    // undo: the view's edits that can be undone and redone (Ctrl with the focus key controller's keys)

    private final javax.swing.undo.UndoManager undoManager = new javax.swing.undo.UndoManager();

    /** The edits of this view that can be undone; an edit of the view is added to it. */
    public javax.swing.undo.UndoManager getUndoManager() {
        return undoManager;
    }

    /** Undoes the last edit of the view, if there is one, and draws the view again. */
    public void undo() {
        // Checked first because UndoManager.undo throws CannotUndoException when there is nothing
        // to undo.
        if (undoManager.canUndo()) {
            undoManager.undo();
            refresh();
        }
    }

    /** Redoes the last edit undone, if there is one, and draws the view again. */
    public void redo() {
        if (undoManager.canRedo()) {
            // Likewise, redo throws CannotRedoException when nothing is left to redo.
            undoManager.redo();
            refresh();
        }
    }

    /** Starts a section of a report: its title on a line of its own, in brackets. */
    public void writeHeader(LabelHeader section, java.io.PrintWriter writer) {
        // E.g. a section titled "Stations" starts with the line "[Stations]".
        writer.println("[" + section.getTitle() + "]");
    }

    /** Ends a section of a report with an empty line. */
    public void writeFooter(LabelHeader section, java.io.PrintWriter writer) {
        writer.println();
    }
}
