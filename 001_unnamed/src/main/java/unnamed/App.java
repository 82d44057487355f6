package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The open work of the application: its projectors (the scenes shown, one of them selected), the
 * services registered with it (the project, its geometry, its profile, the windows that show it),
 * the cache listeners and the active application context.
 */
public class App {

    /**
     * Null until setInstance, init or run assigns it; getInstance, getCurrent, instance,
     * getContext and getController all return this one field.
     */
    private static volatile App instance;

    private final AppConfig config;
    /**
     * Copy-on-write lists: a loop over one of them sees a snapshot and does not fail when an item
     * is added or removed meanwhile.
     */
    private final List<Projector3> projectors = new CopyOnWriteArrayList<>();
    private final List<Object> services = new CopyOnWriteArrayList<>();
    private final List<CacheListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Set by addProjector to the first projector added, and moved by removeProjector to the first
     * one left, or null once none is left.
     */
    private Projector3 selected;
    private AppContext5 activeContext;

    public App(AppConfig config) {
        this.config = config;
    }

    public static App getInstance() {
        return instance;
    }

    public static App getCurrent() {
        return instance;
    }

    public static App instance() {
        return instance;
    }

    public static App getContext() {
        return instance;
    }

    /** Makes the given work the open one. */
    public static void setInstance(App app) {
        instance = app;
    }

    /** The open work; a work with the default configuration is opened first when none is open. */
    public static synchronized App init() {
        // Synchronized, so two first calls create only one work; setInstance and run assign the
        // field without this lock.
        if (instance == null) {
            instance = new App(AppConfig.createDefault());
        }
        return instance;
    }

    /**
     * Opens the work read from the launcher's arguments: it becomes the open work with the read
     * geometry and the catalog as its first services. Returns the survey profile among them, or
     * {@code null} if the read work has none.
     */
    public static Object run(Geometry2 created, AppConfig config, ModelCatalog catalog) {
        App app = new App(config);
        app.register(created);
        app.register(catalog);
        // The work is published only after both services are registered, so a reader of the
        // volatile field never sees it without them.
        instance = app;
        // getService searches from the last registered service, so the catalog wins over the
        // geometry when both are profiles.
        return app.findService(SurveyProfile.class);
    }

    public AppConfig getConfig() {
        return config;
    }

    /** The settings of the open work: its configuration. */
    public AppConfig getSettings() {
        return config;
    }

    /** The first project of the type among the projectors, else the first service of the type; null if none. */
    public <T> T findFirst(Class<T> type) {
        // Projectors are checked before the services, so a matching projector wins over any
        // service of the type.
        for (Projector3 projector : projectors) {
            if (type.isInstance(projector)) {
                return type.cast(projector);
            }
        }
        List<T> all = getAll(type);
        return all.isEmpty() ? null : all.get(0);
    }

    /**
     * The document an object belongs to: the object itself if it is one, the context of a tree node, the document of
     * a scene item or file node, the document whose locator navigates a view element; null if none is known.
     */
    public static Geometry2 getDocumentOf(Object object) {
        // A document is checked first, so it is its own document even if it is also one of the
        // later types.
        if (object instanceof Geometry2) {
            return (Geometry2) object;
        }
        if (object instanceof PathNode) {
            return ((PathNode) object).getContext();
        }
        if (object instanceof Entity2) {
            return ((Entity2) object).getDocument();
        }
        if (object instanceof FileNode) {
            return ((FileNode) object).getDocument();
        }
        App app = instance;
        // A text element is matched by the identity of the locators, and only when there is an
        // open work.
        if (object instanceof TextElement && app != null) {
            Locator2 navigator = ((TextElement) object).getNavigator();
            for (Projector3 projector : app.projectors) {
                if (projector instanceof Geometry2 && navigator != null
                        && ((Geometry2) projector).getLocator() == navigator) {
                    return (Geometry2) projector;
                }
            }
        }
        return null;
    }

    /** {@code true} if the structure belongs to the project (a document). */
    public static boolean containsNode(Projector3 projector, ExportSource structure) {
        return projector instanceof Geometry2 && ownsStructure((Geometry2) projector, structure);
    }

    /** The project an object belongs to: its document if it has one, else the selected project. */
    public static Projector3 findProjector(Object object) {
        Geometry2 document = getDocumentOf(object);
        return document != null ? document : projectorOf(object);
    }

    /** The running application, which keeps the projects and finds their structures; null when none runs. */
    public static App getController() {
        return instance;
    }

    /**
     * {@code true} when what is read under the context may go into the document: the context's geometry (else its
     * node's document) is the document or shares its scene context.
     */
    public static boolean canImport(Context3 context, Geometry2 document) {
        if (context == null || document == null) {
            return false;
        }
        // The context's own geometry wins; its node's document is used only when it has no
        // geometry.
        Geometry2 own = context.getGeometry() != null ? context.getGeometry()
                : context.getNode() != null ? context.getNode().getDocument() : null;
        // Two documents share a context only when it is non-null; two documents without a context
        // do not match.
        return own == document || (own != null && own.getContext() != null && own.getContext() == document.getContext());
    }

    /** {@code true} if the structure belongs to the document. */
    public static boolean ownsStructure(Geometry2 document, ExportSource structure) {
        return document != null && structure != null && getDocumentOf(structure) == document;
    }

    /** The tree of the structure of the given kind, built from the documents of the application's structure model. */
    public TreeNode2 getStructure(StructureKind kind) {
        AppContext3 context = AppContext3.getInstance();
        return context == null ? null : context.getStructureModel().buildTree(kind);
    }

    // ---------------------------------------------------------------------------------------------
    // frames: the local one and the user-defined ones registered with the work

    private FormatOption localRoot;

    /** The local frame, the one used when no other is chosen. */
    public synchronized FormatOption getLocalRoot() {
        // Created on first use under the lock, so every caller gets the same frame.
        if (localRoot == null) {
            localRoot = new AttributedItem(null, Folder.LOCAL);
        }
        return localRoot;
    }

    /**
     * The user-defined frames registered with the work: all of them, or only those of the selected projector and
     * those that belong to no projector.
     */
    public List<FormatOption> getFileSystems(boolean all) {
        List<FormatOption> frames = new ArrayList<>();
        for (FormatOption frame : getAll(FormatOption.class)) {
            // Reads the field directly: until getLocalRoot has created it, it is null and no frame
            // is skipped here.
            if (frame == localRoot) {
                continue;
            }
            // A frame without an owner belongs to no projector and is always listed.
            if (all || frame.getOwner() == null || frame.getOwner() == selected) {
                frames.add(frame);
            }
        }
        return frames;
    }

    // ---------------------------------------------------------------------------------------------
    // projectors

    /** The stores of all the documents among the projectors, in their order. */
    public static List<AbstractStore> getAllContexts() {
        List<AbstractStore> all = new ArrayList<>();
        App app = getInstance();
        // Without an open work the result is an empty list, not null.
        if (app == null) {
            return all;
        }
        for (Projector3 projector : app.getProjectors()) {
            if (projector instanceof Geometry2 document) {
                all.addAll(document.getStores());
            }
        }
        return all;
    }

    public List<Projector3> getProjectors() {
        // A read-only view of the live list: it shows later additions and removals.
        return Collections.unmodifiableList(projectors);
    }

    public void addProjector(Projector3 projector) {
        // Null and an already listed projector are ignored; the first one added becomes the
        // selection.
        if (projector != null && !projectors.contains(projector)) {
            projectors.add(projector);
            if (selected == null) {
                selected = projector;
            }
        }
    }

    public void removeProjector(Projector3 projector) {
        projectors.remove(projector);
        if (selected == projector) {
            // Removing a projector that is not listed changes nothing, and the selection stays as
            // it is.
            selected = projectors.isEmpty() ? null : projectors.get(0);
        }
    }

    /** The selected projector. */
    public Projector3 getProjector() {
        return selected;
    }

    /** The projector at the index, or {@code null} outside the list. */
    public Projector3 getProjector(int index) {
        // Any index outside 0 to size - 1, negative ones included, gives null rather than an
        // exception.
        return index >= 0 && index < projectors.size() ? projectors.get(index) : null;
    }

    public int getProjectorIndex(Projector3 projector) {
        return projectors.indexOf(projector);
    }

    public Projector3 getSelectedProjector() {
        return selected;
    }

    public Projector3 getCurrentProjector() {
        return selected;
    }

    private static final String STRUCTURE_ELEMENT = "structure";
    private static final String STRUCTURE_PATH = "path";
    private static final String STRUCTURE_PROJECT = "project";

    /**
     * Writes a reference to the structure (its file path and the name of its project) under the element; nothing
     * for no structure.
     */
    public void writeNode(org.w3c.dom.Element parent, ExportSource node) {
        // A structure without a path writes nothing, so readNode cannot look it up.
        if (parent == null || node == null || node.getPath(false) == null) {
            return;
        }
        org.w3c.dom.Element ref = parent.getOwnerDocument().createElement(STRUCTURE_ELEMENT);
        ref.setAttribute(STRUCTURE_PATH, node.getPath(false));
        Projector3 projector = findProjector(node);
        // Without a project name the attribute is left out; readNode then reads it as empty and
        // searches every project.
        if (projector != null && projector.getName() != null) {
            ref.setAttribute(STRUCTURE_PROJECT, projector.getName());
        }
        parent.appendChild(ref);
    }

    /** The structure a reference written by {@link #writeNode} names, looked up in the projects; null if none has it. */
    public ExportSource readNode(org.w3c.dom.Element parent) {
        if (parent == null) {
            return null;
        }
        org.w3c.dom.NodeList refs = parent.getElementsByTagName(STRUCTURE_ELEMENT);
        // getElementsByTagName searches all descendants, not only children; only the first
        // reference found is used.
        if (refs.getLength() == 0) {
            return null;
        }
        org.w3c.dom.Element ref = (org.w3c.dom.Element) refs.item(0);
        String path = ref.getAttribute(STRUCTURE_PATH);
        String projectName = ref.getAttribute(STRUCTURE_PROJECT);
        // Projects are searched in list order, and the first one holding the path wins.
        for (Projector3 projector : projectors) {
            if (!projectName.isEmpty() && !projectName.equals(projector.getName())) {
                continue;
            }
            Locator2 tree = projector.getLocator();
            ExportSource root = tree != null ? tree.getRoot() : null;
            if (root == null) {
                continue;
            }
            // The one-element array lets the lambda hand the match out, since a lambda cannot
            // assign a local variable.
            ExportSource[] found = { null };
            root.processEach(node -> {
                if (path.equals(node.getPath(false))) {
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

    public void setSelectedProjector(Projector3 projector) {
        // The projector is added first so that the selection is always a listed one; with null the
        // add is skipped and the selection cleared.
        addProjector(projector);
        this.selected = projector;
    }

    /**
     * Saves the project through its document: the document's settings go to the project's folder, named after the
     * project's file. The context names the action that asked for it; nothing is saved without document or folder.
     */
    public boolean saveProject(Geometry2 project, LocalizedString context) {
        ModelDocument document = project.getDocument();
        java.nio.file.Path folder = project.getFolder(false);
        if (document == null || folder == null) {
            Log.warning(context + ": nothing to save for " + project.getName());
            return false;
        }
        // The file name gets the extension: a project file named "survey" is saved as survey.xml
        // in the project's folder.
        document.saveSettings(folder.resolve(project.getFileName() + ".xml").toString());
        Log.info(context + ": saved " + project.getName());
        return true;
    }

    /** Closes the project: it leaves the open work, and the next one is selected. */
    public void closeProject(Geometry2 project) {
        // Only the projector list changes; services registered for the project stay registered.
        removeProjector(project);
    }

    /**
     * Shared by every work, since it is static; setting another work does not clear it.
     */
    private static final EntityHistory history = new EntityHistory();

    /** The stations the point-of-view windows stood at, the latest first. */
    public static EntityHistory getHistory() {
        return history;
    }

    /** The document whose locator holds the station; null when no open document holds it. */
    public static Geometry2 getProject(Entity entity) {
        App app = instance;
        if (app == null || entity == null) {
            return null;
        }
        for (Projector3 projector : app.projectors) {
            if (projector instanceof Geometry2) {
                Locator2 locator = ((Geometry2) projector).getLocator();
                if (locator != null && locator.getEntities().contains(entity)) {
                    return (Geometry2) projector;
                }
            }
        }
        return null;
    }

    /** {@code true} while the open work holds more than one project. */
    public static boolean isMultiProject() {
        App app = instance;
        return app != null && app.projectors.size() > 1;
    }

    /**
     * The transform from the local coordinates of scene from to those of scene to; a null scene is the world
     * frame.
     */
    public static geometry.Matrix4dExt relativeTransform(Projector3 from, Projector3 to) {
        // The order of the two factors matters: swapping them gives a different transform in
        // general.
        geometry.Matrix4dExt m = Projector3.resolve(null, to, true);
        m.mul(Projector3.resolve(null, from, false));
        return m;
    }

    /** A copy of the point p, moved from the local coordinates of scene from to those of scene to. */
    public static geometry.Point3dExt transform(geometry.Point3dExt p, Projector3 from, Projector3 to) {
        // The transform is applied to a copy, so p itself is left unchanged.
        geometry.Point3dExt result = new geometry.Point3dExt(p);
        relativeTransform(from, to).transform(result);
        return result;
    }

    /** A copy of the point p, moved from the coordinates of scene from (null: the world) to those of scene to. */
    public static geometry.Point3dExt toLocal(geometry.Point3dExt p, Projector3 from, Projector3 to) {
        return transform(p, from, to);
    }

    /** A copy of the point p, turned from the coordinates of the geometry back to those of scene to: the reverse of toLocal. */
    public static geometry.Point3dExt toGlobal(geometry.Point3dExt p, Geometry2 geometry, Projector3 to) {
        // The geometry is passed as the source scene, so this is transform(p, geometry, to).
        return transform(p, geometry, to);
    }

    /**
     * A copy of the point p, moved from the coordinates of scene from (null: the world) to the local frame of a shape
     * whose transform (from its local frame to the world) is given; null stands for no transform.
     */
    public static geometry.Point3 toLocal(geometry.Point3 p, Projector3 from, geometry.Transform local) {
        geometry.Point3dExt world = transform(new geometry.Point3dExt(p.x, p.y, p.z), from, null);
        // Narrowing to float keeps about 7 significant digits: 1234567.89 becomes 1234567.875.
        org.jogamp.vecmath.Point3f q = new org.jogamp.vecmath.Point3f((float) world.x, (float) world.y, (float) world.z);
        if (local != null) {
            // The inverse is built on a new matrix, so the given transform is left unchanged; a
            // singular one makes invert throw.
            org.jogamp.vecmath.Matrix4f inverse = new org.jogamp.vecmath.Matrix4f(local);
            inverse.invert();
            inverse.transform(q);
        }
        return new geometry.Point3(q.x, q.y, q.z);
    }

    /** The default scan settings that a profile session starts from. */
    public static ScanSettings getDefaults() {
        // Always the same instance, so a change made through one caller is seen by every later
        // caller.
        return DEFAULT_SCAN_SETTINGS;
    }

    private static final ScanSettings DEFAULT_SCAN_SETTINGS = new ScanSettings();

    /** A copy of the direction v, turned from the coordinates of scene from (null: the world) to those of scene to. */
    public static geometry.Vector3Ext toLocal(geometry.Vector3Ext v, Projector3 from, Projector3 to) {
        geometry.Vector3Ext result = new geometry.Vector3Ext(v);
        relativeTransform(from, to).transform(result);
        return result;
    }

    /** The transform from the coordinates of scene from to those of scene to: see {@link #relativeTransform}. */
    public geometry.Matrix4dExt transformBetween(Projector3 from, Projector3 to) {
        return relativeTransform(from, to);
    }

    /** The transform from the coordinates of scene from to those of scene to: see {@link #relativeTransform}. */
    public static geometry.Matrix4dExt transformOf(Projector3 from, Projector3 to) {
        return relativeTransform(from, to);
    }

    /**
     * The project an object belongs to: the object itself if it is a project, else the selected project of the
     * open work ({@code null} without open work).
     */
    public static Projector3 projectorOf(Object object) {
        if (object instanceof Projector3) {
            return (Projector3) object;
        }
        App app = instance;
        return app == null ? null : app.getSelectedProjector();
    }

    // ---------------------------------------------------------------------------------------------
    // services

    /** Registers an object the work provides (project, geometry, profile, window...). */
    public void register(Object service) {
        // Null and an already registered object (by equals) are ignored, so each service is kept
        // once.
        if (service != null && !services.contains(service)) {
            services.add(service);
        }
    }

    public void unregister(Object service) {
        services.remove(service);
    }

    /** The service registered last among those of the type, or {@code null}. */
    public <T> T getService(Class<T> type) {
        // Searches backwards, so the service registered last wins.
        for (int i = services.size() - 1; i >= 0; i--) {
            Object s = services.get(i);
            if (type.isInstance(s)) {
                return type.cast(s);
            }
        }
        return null;
    }

    public <T> T findService(Class<T> type) {
        return getService(type);
    }

    /** All services of the type, in registration order. */
    public <T> List<T> getAll(Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Object s : services) {
            if (type.isInstance(s)) {
                result.add(type.cast(s));
            }
        }
        return result;
    }

    /** The service of the type that the open work provides, or {@code null} without open work. */
    public static <T> T lookup(Object owner, Class<T> type) {
        // An owner of the type is returned itself; a null owner is of no type and falls through to
        // the open work.
        if (type.isInstance(owner)) {
            return type.cast(owner);
        }
        App app = instance;
        return app == null ? null : app.getService(type);
    }

    // ---------------------------------------------------------------------------------------------
    // listeners and the active context

    public List<CacheListener> getListeners() {
        // The live list, not a copy: callers may add to or remove from it directly.
        return listeners;
    }

    public void addListener(CacheListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(CacheListener listener) {
        listeners.remove(listener);
    }

    private final List<NodeListener2> nodeListeners = new CopyOnWriteArrayList<>();

    /** Adds a listener that hears of the node events the application fires. */
    public void addNodeListener(NodeListener2 listener) {
        if (listener != null && !nodeListeners.contains(listener)) {
            nodeListeners.add(listener);
        }
    }

    public void removeNodeListener(NodeListener2 listener) {
        nodeListeners.remove(listener);
    }

    /** Passes the node event to every node listener. */
    public void fireNodeEvent(EventContext2 event) {
        // An exception thrown by a listener ends the loop, and later listeners do not hear the
        // event.
        for (NodeListener2 listener : nodeListeners) {
            listener.onEvent(event);
        }
    }

    public AppContext5 getActiveContext() {
        // Without a context set here, the shared application context is used.
        return activeContext != null ? activeContext : AppContext5.getInstance();
    }

    public void setActiveContext(AppContext5 context) {
        this.activeContext = context;
    }

    /** True when there is an active application context to work in and it is active. */
    public boolean isReadyToProceed() {
        AppContext5 context = getActiveContext();
        return context != null && context.isActive();
    }

    /** The registered stations; complementary (non-primary) ones only when asked for. A new set each call. */
    public java.util.Set<Entity> getEntities(boolean includeComplementary) {
        // A linked set keeps registration order and drops stations that are equal.
        java.util.Set<Entity> entities = new java.util.LinkedHashSet<>();
        for (Entity entity : getAll(Entity.class)) {
            if (includeComplementary || entity.isPrimary()) {
                entities.add(entity);
            }
        }
        return entities;
    }

    private static final ContextManager contextManager = new ContextManager();

    /** Opens the documents of the open work with progress tasks. */
    public static ContextManager contextManager() {
        return contextManager;
    }

    /** Whether the program runs with debugging on: the tools still in development are shown then. */
    public static boolean isDevelopment() {
        return AppContext.debugLevel() > 0;
    }

    /** Whether the application's main window is on screen. */
    public boolean isShown() {
        // Reads the field rather than getActiveContext, so the shared fallback context is not
        // consulted here.
        java.awt.Component root = activeContext != null ? activeContext.getRootComponent() : null;
        return root != null && root.isShowing();
    }

    /** The point-cloud data sets of the open work: those of its path registries, in their order. */
    public List<Constants<Palette2>> getNodes() {
        List<Constants<Palette2>> nodes = new java.util.ArrayList<>();
        for (AbstractStore store : getAllContexts()) {
            // Registries without data sets are skipped rather than added as null.
            if (store instanceof PathRegistry registry && registry.getPalettes() != null) {
                nodes.add(registry.getPalettes());
            }
        }
        return nodes;
    }

    /**
     * The materials of the point render: the items of the current project, each with {@code 33} mask values (its
     * view and world transforms and its scale) a projector, as the item renderers upload them.
     */
    public List<SceneElement> getMaterials() {
        return app.effect.AppState.getInstance().getItems();
    }

    /** The loaded data sets, in their order. */
    public List<Palette2> getPalettes() {
        List<Palette2> palettes = new java.util.ArrayList<>();
        for (Constants<Palette2> node : getNodes()) {
            // Data sets without a palette are skipped, so the list may be shorter than getNodes().
            if (node.getPalette() != null) {
                palettes.add(node.getPalette());
            }
        }
        return palettes;
    }

    /** The filter sources of the loaded data sets, in their order. */
    public List<FilterSource> getFilterSources() {
        List<FilterSource> sources = new java.util.ArrayList<>();
        for (Palette2 palette : getPalettes()) {
            if (palette.getFilterSource() != null) {
                sources.add(palette.getFilterSource());
            }
        }
        return sources;
    }
}
