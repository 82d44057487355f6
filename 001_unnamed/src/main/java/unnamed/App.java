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

    private static volatile App instance;

    private final AppConfig config;
    private final List<Projector3> projectors = new CopyOnWriteArrayList<>();
    private final List<Object> services = new CopyOnWriteArrayList<>();
    private final List<CacheListener> listeners = new CopyOnWriteArrayList<>();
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

    /**
     * Opens the work read from the launcher's arguments: it becomes the open work with the read
     * geometry and the catalog as its first services. Returns the survey profile among them, or
     * {@code null} if the read work has none.
     */
    public static Object run(Geometry2 created, AppConfig config, ModelCatalog catalog) {
        App app = new App(config);
        app.register(created);
        app.register(catalog);
        instance = app;
        return app.findService(SurveyProfile.class);
    }

    public AppConfig getConfig() {
        return config;
    }

    // ---------------------------------------------------------------------------------------------
    // projectors

    public List<Projector3> getProjectors() {
        return Collections.unmodifiableList(projectors);
    }

    public void addProjector(Projector3 projector) {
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
            selected = projectors.isEmpty() ? null : projectors.get(0);
        }
    }

    /** The selected projector. */
    public Projector3 getProjector() {
        return selected;
    }

    /** The projector at the index, or {@code null} outside the list. */
    public Projector3 getProjector(int index) {
        return index >= 0 && index < projectors.size() ? projectors.get(index) : null;
    }

    public int getProjectorIndex(Projector3 projector) {
        return projectors.indexOf(projector);
    }

    public Projector3 getSelectedProjector() {
        return selected;
    }

    public void setSelectedProjector(Projector3 projector) {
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
        document.saveSettings(folder.resolve(project.getFileName() + ".xml").toString());
        Log.info(context + ": saved " + project.getName());
        return true;
    }

    /** Closes the project: it leaves the open work, and the next one is selected. */
    public void closeProject(Geometry2 project) {
        removeProjector(project);
    }

    /** {@code true} while the open work holds more than one project. */
    public static boolean isMultiProject() {
        App app = instance;
        return app != null && app.projectors.size() > 1;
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
        if (service != null && !services.contains(service)) {
            services.add(service);
        }
    }

    public void unregister(Object service) {
        services.remove(service);
    }

    /** The service registered last among those of the type, or {@code null}. */
    public <T> T getService(Class<T> type) {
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
        if (type.isInstance(owner)) {
            return type.cast(owner);
        }
        App app = instance;
        return app == null ? null : app.getService(type);
    }

    // ---------------------------------------------------------------------------------------------
    // listeners and the active context

    public List<CacheListener> getListeners() {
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

    public AppContext5 getActiveContext() {
        return activeContext != null ? activeContext : AppContext5.getInstance();
    }

    public void setActiveContext(AppContext5 context) {
        this.activeContext = context;
    }
}
