package unnamed;

import java.awt.GraphicsEnvironment;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/**
 * The desktop application as the desktop launcher starts it: the desktop front end plus what the
 * launcher hands over once the work is open (the handler of remote calls), the layers opened, and
 * the test whether this front end can run here.
 */
public class AppContext4 extends AppContext3 {

    /**
     * This is null until the launcher sets it once the work is open.
     */
    private RemoteCallHandler stamp;
    private final List<AppConfig> layers = new ArrayList<>();

    public AppContext4() {
        super();
    }

    public static AppContext4 getInstance() {
        AppContext2 app = AppContext2.getInstance();
        // This is null when the running application is not a desktop launcher's. Every static
        // helper here that uses it must allow for that.
        return app instanceof AppContext4 ? (AppContext4) app : null;
    }

    public static AppContext4 instance() {
        return getInstance();
    }

    public static AppContext4 current() {
        return getInstance();
    }

    public static AppContext4 getCurrent() {
        return getInstance();
    }

    public static AppContext4 getContext() {
        return getInstance();
    }

    public static AppContext4 getCurrentContext() {
        return getInstance();
    }

    /** Runs the action on the current application if it is a desktop launcher's one. */
    public static void forEachComponent(Consumer<AppContext4> action) {
        AppContext4 app = getInstance();
        if (app != null) {
            // On an application that is not a desktop launcher's, the action is not run at all.
            action.accept(app);
        }
    }

    /** {@code true} if this front end can run on this machine: the desktop one needs a screen. */
    public boolean isSupported() {
        // A headless environment has no display, keyboard or mouse, so the desktop front end
        // cannot run.
        return !GraphicsEnvironment.isHeadless();
    }

    /** The handler that answers the remote calls of other instances, set once the work is open. */
    public RemoteCallHandler getStamp() {
        return stamp;
    }

    public void setStamp(RemoteCallHandler stamp) {
        this.stamp = stamp;
    }

    /** Reveals an assignment (a resource booked on activities) in the views of the application. */
    public interface AssignmentHandler {
        void handle(AppContext4 context, Assignment assignment);
    }

    /** Until a view that lists the assignments sets its own, an assignment is revealed by selecting it. */
    private static final AssignmentHandler SELECT_ASSIGNMENT =
            (context, assignment) -> Registry2.get().select((Object) assignment);

    /**
     * The handler is never null, since setHandler puts the default back for null.
     */
    private AssignmentHandler handler = SELECT_ASSIGNMENT;

    /** The handler that reveals an assignment when the user asks for it from the assignment's menu. */
    public AssignmentHandler getHandler() {
        return handler;
    }

    /** Sets the handler that reveals assignments; null puts back the default one (it selects the assignment). */
    public void setHandler(AssignmentHandler handler) {
        this.handler = handler != null ? handler : SELECT_ASSIGNMENT;
    }

    /** The layers open in the application, in opening order. */
    public List<AppConfig> getLayers() {
        // This is a read-only view of the live list, so it follows later opens and closes.
        return Collections.unmodifiableList(layers);
    }

    /** The configurations of the open layers, in opening order. */
    public Set<AppConfig> getConfigs() {
        // This is a fresh copy. Its order is the opening order, and equal configurations count
        // once.
        return new LinkedHashSet<>(layers);
    }

    /** The open layer of the current application named by the source's key, null if no open layer has it. */
    public static AppConfig key(Identifiable source) {
        AppContext4 app = getInstance();
        if (app == null || source == null) {
            return null;
        }
        for (AppConfig layer : app.layers) {
            // A source without a key matches no layer. When names repeat, the layer opened first
            // wins.
            if (source.getKey() != null && source.getKey().equals(layer.getName())) {
                return layer;
            }
        }
        return null;
    }

    /**
     * The open layer an object stands for: the object itself when it is an open layer, else the open layer named
     * by its key (see {@link #key(Identifiable)}); null otherwise.
     */
    public static AppConfig key(Object source) {
        AppContext4 app = getInstance();
        // Membership uses equals, not identity.
        if (app != null && source instanceof AppConfig && app.layers.contains(source)) {
            return (AppConfig) source;
        }
        return source instanceof Identifiable ? key((Identifiable) source) : null;
    }

    /** {@code true} when the application runs with its debug switches on. */
    public static boolean isDebugMode() {
        return DebugFlags.isDebug();
    }

    /**
     * The open layer an object belongs to: for a node of a page tree the layer (material) that places it, else the
     * layer the object stands for (see {@link #key(Object)}); null when it belongs to none.
     */
    public static AppConfig getConfigFor(Object source) {
        // The layer that places a node takes precedence over the node's own key.
        if (source instanceof ChangeNotice) {
            AppConfig layer = ((ChangeNotice) source).getTransform();
            if (layer != null) {
                return layer;
            }
        }
        return key(source);
    }

    /** {@code true} when the layer belongs to the material: it is the layer's material or shares its context. */
    public static boolean isCompatible(Layer2 layer, Material3 material) {
        if (layer == null || material == null) {
            return false;
        }
        Material3 own = layer.getMaterial();
        // These are identity comparisons. Two materials that both lack a context do not count as
        // sharing one.
        return own == material || (own != null && own.getContext() != null && own.getContext() == material.getContext());
    }

    /** What of the given type the layer stands for: the layer itself, its material, its context or its scene; null when none is. */
    public static <T> T locate(Layer2 layer, Class<T> type) {
        if (layer == null) {
            return null;
        }
        // The order decides which candidate wins when several are of the type: the layer, then its
        // material, its context and its scene. A null candidate is never an instance.
        for (Object candidate : new Object[] { layer, layer.getMaterial(), layer.getContext(), layer.getScene() }) {
            if (type.isInstance(candidate)) {
                return type.cast(candidate);
            }
        }
        return null;
    }

    /** {@code true} when the node belongs to the configuration's page tree or is placed by the configuration. */
    public static boolean isCompatible(AppConfig config, ChangeNotice target) {
        if (config == null || target == null) {
            return false;
        }
        // A configuration without a context matches only the nodes it places, even nodes whose
        // context is null.
        return target.getTransform() == config
                || (config.getContext() != null && target.getContext() == config.getContext());
    }

    /** The tree of the structure of the given kind: the current material's node for it and the nodes below; null without a material. */
    public TreeNode3 getStructure(StructureKind kind) {
        Material3 material = Registry2.getCurrent();
        if (material == null) {
            return null;
        }
        ExpandableNode node = material.resolveNode(kind);
        // A TrackTree builds its tree; any other node makes its tree as a menu.
        return node instanceof TrackTree ? ((TrackTree) node).build(true) : node.createMenu(true);
    }

    /** The layer worked on: the layer opened last; null while none is open. */
    public AppConfig getCurrentConfig() {
        // Closing the last layer makes the one opened before it current.
        return layers.isEmpty() ? null : layers.get(layers.size() - 1);
    }

    private static final String NODE_ELEMENT = "node";
    private static final String NODE_ID = "id";
    private static final String NODE_LAYER = "layer";

    /** Writes a reference to the node (its id and the name of its layer) under the element; nothing for no node. */
    public void writeNode(org.w3c.dom.Element parent, ChangeNotice node) {
        // A node without an id is not written, because readNode finds nodes only by id.
        if (parent == null || node == null || node.getId() == null) {
            return;
        }
        org.w3c.dom.Element ref = parent.getOwnerDocument().createElement(NODE_ELEMENT);
        ref.setAttribute(NODE_ID, node.getId());
        AppConfig layer = getConfigFor(node);
        // Without a named layer the layer attribute is left out, and reading then searches all
        // open layers.
        if (layer != null && layer.getName() != null) {
            ref.setAttribute(NODE_LAYER, layer.getName());
        }
        parent.appendChild(ref);
    }

    /** The node a reference written by {@link #writeNode} names, looked up in the open layers; null if none has it. */
    public ChangeNotice readNode(org.w3c.dom.Element parent) {
        if (parent == null) {
            return null;
        }
        // getElementsByTagName searches all descendants, not only children, and only the first
        // reference in document order is read.
        org.w3c.dom.NodeList refs = parent.getElementsByTagName(NODE_ELEMENT);
        if (refs.getLength() == 0) {
            return null;
        }
        org.w3c.dom.Element ref = (org.w3c.dom.Element) refs.item(0);
        // A missing attribute reads as an empty string under DOM. An empty layer name is not used
        // as a filter, so every open layer is searched for the id.
        String id = ref.getAttribute(NODE_ID);
        String layerName = ref.getAttribute(NODE_LAYER);
        for (AppConfig layer : layers) {
            if (!layerName.isEmpty() && !layerName.equals(layer.getName())) {
                continue;
            }
            Context2 context = layer.getContext();
            ChangeNotice root = context != null ? context.getNode() : null;
            if (root == null) {
                continue;
            }
            // The root is compared on its own before its nodes are visited.
            if (id.equals(root.getId())) {
                return root;
            }
            // A one-element array lets the lambda store the match. The visitor answers false once
            // the node is found and true to go on.
            ChangeNotice[] found = { null };
            root.visitAll(node -> {
                if (id.equals(node.getId())) {
                    found[0] = node;
                    return false;
                }
                return true;
            });
            if (found[0] != null) {
                return found[0];
            }
        }
        return null;
    }

    /** The root of the open work: the current application; null when none runs. */
    public static AppContext4 getRoot() {
        return getInstance();
    }

    /** The loader of the map tree the project picker shows; made on first use. */
    private MapLoader mapLoader;

    /**
     * synchronized makes sure two threads asking at once do not make two loaders.
     */
    public synchronized MapLoader getMapLoader() {
        if (mapLoader == null) {
            mapLoader = new MapLoader(this);
        }
        return mapLoader;
    }

    /** Loads the map tree from the folder; answers the path of the main file found there. */
    public String load(java.nio.file.Path path) {
        getMapLoader().load(path);
        // mainPath is a static field of MapLoader, read right after the load that sets it.
        return MapLoader.mainPath;
    }

    /** The open layers of the given kind, in opening order. */
    public <T> List<T> getItems(Class<T> type) {
        List<T> items = new ArrayList<>();
        for (AppConfig layer : layers) {
            if (type.isInstance(layer)) {
                items.add(type.cast(layer));
            }
        }
        return items;
    }

    /**
     * A copy of the world point or direction in the local coordinates of a layer placed by the local-to-world
     * transform (a direction is only turned); the copy unchanged without a transform. The configuration, when
     * given, is applied after the transform (see {@link AppConfig#configurePoint}).
     */
    /**
     * The transform from the local coordinates of one layer to those of another: to world by the first layer's
     * placement, then into the second's; a missing placement counts as none.
     */
    public geometry.Matrix4dExt transformBetween(AppConfig from, AppConfig to) {
        // mul multiplies on the right, so in result = toLocal × toWorld the placement of from acts
        // first on a point and the one into to acts second. If from sits at x = 10 and to at x =
        // 3, the local point (1, 0, 0) goes to world (11, 0, 0) and then to (8, 0, 0).
        geometry.Matrix4dExt result = new geometry.Matrix4dExt();
        result.setIdentity();
        geometry.Matrix4dExt toLocal = to != null ? to.getMatrix(true) : null;
        geometry.Matrix4dExt toWorld = from != null ? from.getMatrix(false) : null;
        // A layer without a matrix adds no factor, so two layers with no placement give the
        // identity.
        if (toLocal != null) {
            result.mul(toLocal);
        }
        if (toWorld != null) {
            result.mul(toWorld);
        }
        return result;
    }

    /**
     * The caller's tuple and transform are never changed; the work is done on copies. The inverse
     * of transform takes a world value into local coordinates, and the configuration's matrix is
     * applied after it.
     */
    public static <T extends org.jogamp.vecmath.Tuple3d> T localize(T p, AppConfig config, geometry.Matrix4dExt transform) {
        if (p == null) {
            return null;
        }
        // clone keeps the runtime type, so the cast back to T holds.
        @SuppressWarnings("unchecked")
        T copy = (T) p.clone();
        if (transform != null) {
            // The transform is copied before invert so the caller's matrix stays as it was.
            geometry.Matrix4dExt inverse = new geometry.Matrix4dExt(transform);
            inverse.invert();
            // Vectors and points go through separate transform calls. Any other kind of Tuple3d is
            // returned as an unchanged copy.
            if (copy instanceof org.jogamp.vecmath.Vector3d) {
                inverse.transform((org.jogamp.vecmath.Vector3d) copy);
            } else if (copy instanceof org.jogamp.vecmath.Point3d) {
                inverse.transform((org.jogamp.vecmath.Point3d) copy);
            }
        }
        if (config != null && config.getMatrix(true) != null) {
            geometry.Matrix4dExt m = config.getMatrix(true);
            if (copy instanceof org.jogamp.vecmath.Vector3d) {
                m.transform((org.jogamp.vecmath.Vector3d) copy);
            } else if (copy instanceof org.jogamp.vecmath.Point3d) {
                m.transform((org.jogamp.vecmath.Point3d) copy);
            }
        }
        return copy;
    }

    public void addLayer(AppConfig layer) {
        // Duplicates are refused, so each layer appears once in the position of its first opening.
        if (layer != null && !layers.contains(layer)) {
            layers.add(layer);
        }
    }

    public boolean removeLayer(AppConfig layer) {
        // This is false when the layer was not open.
        return layers.remove(layer);
    }

    // the style of the views: scale, colour, radius, brightness and the option, as the colour settings set them

    private double scale = 1.0;
    private Color color = Color.WHITE;
    private double radius = 1.0;
    private float intensity = 1.0f;
    private int option;

    /** Sets the scale of the views; repaints them when {@code apply} is set. */
    public void setScale(double scale, boolean apply) {
        this.scale = scale;
        if (apply) {
            refresh();
        }
    }

    public double getScale() {
        return scale;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color, boolean apply) {
        this.color = color;
        if (apply) {
            refresh();
        }
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius, boolean apply) {
        this.radius = radius;
        if (apply) {
            refresh();
        }
    }

    /** Brightness from 0 to 1. */
    public float getIntensity() {
        return intensity;
    }

    public void setIntensity(float intensity, boolean apply) {
        this.intensity = intensity;
        if (apply) {
            refresh();
        }
    }

    private Priority renderQuality = Priority.HIGH;

    /** The quality the views render in. */
    public Priority getRenderQuality() {
        return renderQuality;
    }

    public void setRenderQuality(Priority renderQuality) {
        // Null falls back to HIGH, so the quality is never null.
        this.renderQuality = renderQuality != null ? renderQuality : Priority.HIGH;
    }

    // the values of the display sliders of the settings dialog

    private double metricValue;
    private double scaleMetricValue;
    private double auxMetricValue;
    private double ratioValue;

    /** Sets the first ratio of the views (0 to 1); repaints them when {@code apply} is set. */
    public void setMetricValue(double value, boolean apply) {
        this.metricValue = value;
        if (apply) {
            refresh();
        }
    }

    public double getMetricValue() {
        return metricValue;
    }

    /** Sets the second ratio of the views (0 to 1); repaints them when {@code apply} is set. */
    public void setScaleMetricValue(double value, boolean apply) {
        this.scaleMetricValue = value;
        if (apply) {
            refresh();
        }
    }

    public double getScaleMetricValue() {
        return scaleMetricValue;
    }

    /** Sets the first range of the views in metres; repaints them when {@code apply} is set. */
    public void setAuxMetricValue(double value, boolean apply) {
        this.auxMetricValue = value;
        if (apply) {
            refresh();
        }
    }

    public double getAuxMetricValue() {
        return auxMetricValue;
    }

    /** Sets the second range of the views in metres; repaints them when {@code apply} is set. */
    public void setRatioValue(double value, boolean apply) {
        this.ratioValue = value;
        if (apply) {
            refresh();
        }
    }

    public double getRatioValue() {
        return ratioValue;
    }

    public boolean isOptionEnabled() {
        // Any value other than zero counts as on.
        return option != 0;
    }

    public void setOption(int option, boolean apply) {
        this.option = option;
        if (apply) {
            refresh();
        }
    }

    // navigation options, as the options panel sets them

    public int sideValue;
    public int manualValue;
    public boolean sideEnabled;
    public boolean lockEnabled;
    /** The threshold set in the options (see OptionsPanel2). */
    public float threshold;

    public void setSideValue(int sideValue) {
        this.sideValue = sideValue;
    }

    public void setManualValue(int manualValue) {
        this.manualValue = manualValue;
    }

    public void setSideEnabled(boolean sideEnabled) {
        this.sideEnabled = sideEnabled;
    }

    public void setLockEnabled(boolean lockEnabled) {
        this.lockEnabled = lockEnabled;
    }

    /** True while the view is locked against changes (the lock option is on). */
    public boolean isLocked() {
        return lockEnabled;
    }

    /**
     * volatile makes a pause set on one thread visible to the thread that reads isPaused.
     */
    private volatile boolean paused;

    /** Stops the engine's updates while the user is busy elsewhere (a file dialog); resume starts them again. */
    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    /** The licence the configuration names; null without configuration or licence. */
    public String getLicence() {
        AppConfig config = getConfig();
        String licence = config != null ? config.getLicenceLabel() : null;
        // An empty licence label counts as none.
        return licence == null || licence.isEmpty() ? null : licence;
    }

    private FileWatcher syncService;

    /** The watcher of the files the engine keeps in sync; null while none runs. */
    public FileWatcher getSyncService() {
        return syncService;
    }

    public void setSyncService(FileWatcher syncService) {
        this.syncService = syncService;
    }

    /**
     * A copy-on-write list lets a listener add or remove listeners during fireDataChanged. The
     * loop sees the list as it was when the loop started.
     */
    private final List<DataEventListener> observers = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Adds a listener told when the engine's data changes. */
    public void addObserver(DataEventListener observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(DataEventListener observer) {
        observers.remove(observer);
    }

    /** Tells the listeners that the engine's data changed. */
    public void fireDataChanged(DataEvent event) {
        // An exception from one listener reaches the caller, and the listeners after it are not
        // told.
        for (DataEventListener observer : observers) {
            observer.dataChanged(event);
        }
    }

    // the stations of the current project

    /** Whether the station is one of the tree entry's (or its children's) stations. */
    public boolean matches(ChangeNotice entry, Element2 station) {
        return entry != null && station != null && entry.contains(station);
    }

    /** The station of that name in the current project, or null. */
    public Element2 lookup(String name) {
        // A project that has no station of that name also gives null.
        return name == null ? null : Context2.current().map(project -> project.lookup(name)).orElse(null);
    }

    /** The name the station is saved under: its name, empty for none. */
    public String nameOf(Element2 station) {
        return station != null ? station.getName() : "";
    }

    /** The id of the station, or null for none. */
    public static Long idOf(Element2 station) {
        // The id is boxed so that no station can be told apart as null.
        return station != null ? Long.valueOf(station.getId()) : null;
    }

    /**
     * The first of the station, its layer, its parents and their layers that is of the type, nearest first; null
     * when none is.
     */
    public static <T> T findAncestor(Element2 station, Class<T> type) {
        // At each level the station itself is tested before its layer. The walk ends after the top
        // station, whose parent is null.
        for (Element2 s = station; s != null; s = s.getParent()) {
            if (type.isInstance(s)) {
                return type.cast(s);
            }
            if (type.isInstance(s.getLayer())) {
                return type.cast(s.getLayer());
            }
        }
        return null;
    }

    /** Whether the layers' names are shown with what they hold: while several layers are open. */
    public static boolean isEnabled() {
        AppContext4 app = getInstance();
        // This reads through the unmodifiable view; a single open layer gives false.
        return app != null && app.getLayers().size() > 1;
    }

    /** The label of the open layer the object belongs to (see getConfigFor); empty when it belongs to none. */
    public static String labelOf(Object source) {
        AppConfig config = getConfigFor(source);
        return config != null ? config.getLabel() : "";
    }

    /** The stations of the current project: its context, an empty one while no project is open. */
    public static Context2 getCollection() {
        // While no project is open, each call makes a new empty context. What is added to it is
        // not kept.
        return Context2.current().orElseGet(Context2::new);
    }

    private Project project;

    /** The planning session the main frame works on, null before it is open. */
    public Project getPlanningProject() {
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
    }

    /** A copy of the point, given in the local coordinates of one layer, in those of another. */
    public static geometry.Point3dExt transformPoint(geometry.Point3dExt p, AppConfig from, AppConfig to) {
        if (p == null) {
            return null;
        }
        geometry.Point3dExt copy = new geometry.Point3dExt(p);
        // This needs the current application to be an AppContext4, because getInstance() is
        // otherwise null.
        getInstance().transformBetween(from, to).transform(copy);
        return copy;
    }

    /**
     * The position the source stands for (a point, or an item's position), given in the local coordinates of one
     * layer, in those of another; null when it stands for no position.
     */
    public static geometry.Point3dExt transformPoint(Source source, AppConfig from, AppConfig to) {
        // Only a Tuple3d or an Item yields a position; anything else, or no source, gives null.
        Object resolved = source != null ? source.resolve(false) : null;
        if (resolved instanceof org.jogamp.vecmath.Tuple3d) {
            return transformPoint(new geometry.Point3dExt((org.jogamp.vecmath.Tuple3d) resolved), from, to);
        }
        if (resolved instanceof Item) {
            return transformPoint(((Item) resolved).getPosition(), from, to);
        }
        return null;
    }

    /** A copy of the direction, given in the local coordinates of one layer, in those of another (only turned). */
    public static geometry.Vector3dExt transformVector(geometry.Vector3dExt v, AppConfig from, AppConfig to) {
        if (v == null) {
            return null;
        }
        geometry.Vector3dExt copy = new geometry.Vector3dExt(v);
        // This has the same precondition as transformPoint: a current desktop application.
        getInstance().transformBetween(from, to).transform(copy);
        return copy;
    }

    /** The local point pos of transform's frame, in the local coordinates of model (through the world). */
    public static geometry.Point3dExt applyChain(geometry.Point3dExt pos, AppConfig transform, AppConfig model) {
        // The point goes to world through transform's placement, then into model's local
        // coordinates.
        return AppConfig.toLocal(AppConfig.toWorld(pos, transform), model);
    }

    /**
     * The point stores of the layers open in the current application, in opening order: the document of each open
     * material's scene project. Empty when no application is running.
     */
    public static List<AbstractSettingsStore> getLayerStores() {
        List<AbstractSettingsStore> stores = new ArrayList<>();
        AppContext4 app = getInstance();
        if (app == null) {
            return stores;
        }
        for (AppConfig layer : app.layers) {
            // Only materials whose scene project has a document contribute a store. Other layers
            // are skipped, which keeps the list's order but not a one-to-one match with the
            // layers.
            if (layer instanceof Material3 material && material.getProject() != null
                    && material.getProject().getDocument() != null) {
                stores.add(material.getProject().getDocument());
            }
        }
        return stores;
    }

    /** The jobs of the layers' task files: the job of each layer store that is the store of a task file. */
    public List<Job<BaseTask>> getJobs() {
        List<Job<BaseTask>> jobs = new ArrayList<>();
        for (AbstractSettingsStore store : getLayerStores()) {
            // Only stores that are JobDocuments with a job give a job.
            if (store instanceof JobDocument document && document.getJob() != null) {
                jobs.add(document.getJob());
            }
        }
        return jobs;
    }

    /** Whether stations of other projects can be shown: more than one project's configuration is loaded. */
    public static boolean hasForeignStations() {
        AppContext4 session = getInstance();
        // getConfigs counts equal configurations once, so two equal open layers do not make this
        // true.
        return session != null && session.getConfigs().size() > 1;
    }

    /**
     * Whether the view mode that works on the configuration's target can be used: the session runs with a screen
     * and, when strict, its configuration names a target.
     */
    public boolean isAvailable(boolean strict) {
        if (!isSupported()) {
            return false;
        }
        if (!strict) {
            return true;
        }
        AppConfig config = getConfig();
        return config != null && config.getTarget() != null;
    }

    /** Answers a request to switch the view mode: granted when the mode is available (see isAvailable). */
    public boolean process(boolean strict) {
        return isAvailable(strict);
    }

    /**
     * With one thread, tasks run one at a time in the order they are submitted. As a daemon thread
     * it does not keep the JVM running at exit, so queued tasks may never run then.
     */
    private static final java.util.concurrent.ExecutorService TASK_QUEUE =
            java.util.concurrent.Executors.newSingleThreadExecutor(runnable -> {
                Thread thread = new Thread(runnable, "session-tasks");
                thread.setDaemon(true);
                return thread;
            });

    /** The queue the session's background tasks run on, one after the other. */
    public static java.util.concurrent.ExecutorService getTaskQueue() {
        return TASK_QUEUE;
    }

    /** The first object of that type registered with the context, or null (also for no context). */
    public static <T> T lookup(AppContext4 context, Class<T> type) {
        return context == null ? null : context.lookup(type);
    }

    /** The first object of that type registered with the application, or null. */
    public <T> T lookup(Class<T> type) {
        List<T> found = getRegistered(type);
        // When several objects of the type are registered, the first one found is used.
        return found.isEmpty() ? null : found.get(0);
    }

    /** The listeners told of the steps of the application's life (start, pause, resume, save and stop). */
    public static final class Events {
        /**
         * The listeners may be added or removed while the list is being read, as with the data
         * listeners.
         */
        private final List<LifecycleListener> listeners = new java.util.concurrent.CopyOnWriteArrayList<>();

        public void addListener(LifecycleListener listener) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public void removeListener(LifecycleListener listener) {
            listeners.remove(listener);
        }

        /** The listeners, in the order they were added; the list may be read while listeners come and go. */
        public List<LifecycleListener> getListeners() {
            // The view is read-only but live: later adds and removals show through it.
            return Collections.unmodifiableList(listeners);
        }
    }

    /**
     * The open layer a model object belongs to: a layer itself, the layer of an analysis, of a layer node's analysis
     * or of an object; null for anything else or an object of no open layer.
     */
    public static AppConfig resolve(Object item) {
        if (item instanceof AppConfig config) {
            return config;
        }
        if (item instanceof Layer2 layer) {
            // A layer node without an analysis belongs to no layer.
            return layer.getAnalysis() != null ? layer.getAnalysis().getConfig() : null;
        }
        if (item instanceof Analysis2 analysis) {
            return analysis.getConfig();
        }
        if (item instanceof Item5 object) {
            return object.getConfig();
        }
        return null;
    }

    private static final Events EVENTS = new Events();

    /** The lifecycle listeners of the application. */
    public static Events getEvents() {
        return EVENTS;
    }

    private ViewState viewState;

    /** The state of the main view (camera placement and scale) the application shows, or null before one is set. */
    public ViewState getViewState() {
        return viewState;
    }

    public void setViewState(ViewState viewState) {
        this.viewState = viewState;
    }

    // bringing back deleted items and placing items in other nodes of the document tree

    /** The entity's flag bit that marks it as deleted (see {@link Entity2#hasState(byte)}). */
    public static final byte DELETED_BIT = 4;

    /** Brings back the deleted entities: clears their deleted bit and tells their listeners. */
    public void restoreEntities(List<Entity2> entities) {
        for (Entity2 entity : entities) {
            // Only entities that are marked deleted are changed and notified. The others get no
            // event.
            if (entity.hasState(DELETED_BIT)) {
                entity.setState(DELETED_BIT, false);
                entity.fireChanged();
            }
        }
    }

    /** Brings back the deleted node, with recursive its descendants too; notify tells its listeners. */
    public void restoreNode(FileNode node, boolean recursive, boolean notify) {
        if (node == null) {
            return;
        }
        if (recursive) {
            node.forEachNode(n -> n.setDeleted(false));
        } else {
            node.setDeleted(false);
        }
        if (notify) {
            node.fireChanged();
        }
    }

    /**
     * Puts the node under the target node, named name (recorded as a change with markModified); notify tells the
     * target's listeners. then, when given, runs once the node is in place.
     */
    public void insertNode(FileNode node, FileNode target, boolean notify, String name, boolean markModified,
            Runnable then) {
        // Putting a node under itself is ignored.
        if (node == null || target == null || node == target) {
            return;
        }
        // The name is set before insertion, so listeners told by insertNode already see it.
        node.setName(name, markModified);
        target.insertNode(node, notify);
        // This does not run when the call returned early.
        if (then != null) {
            then.run();
        }
    }

    /** Moves the entity from the node holding it into the target node, named name. */
    public void insertEntity(Entity2 entity, FileNode target, String name) {
        if (entity == null || target == null) {
            return;
        }
        // The entity leaves its former node first, so no two nodes hold it at once.
        FileNode former = entity.getParentNode();
        if (former != null) {
            former.removeEntity(entity);
        }
        entity.setName(name, true);
        target.add(entity, true);
        // The entity's own link to its node is updated after the target holds it.
        entity.setFileNode(target);
    }
}
