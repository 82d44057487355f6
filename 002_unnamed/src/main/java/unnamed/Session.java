package unnamed;

import geometry.Point3;
import geometry.Point3dExt;
import geometry.Vector3Ext;

import java.awt.Component;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Predicate;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * One working session, in two roles.
 * <p>
 * As a profile job it carries the seed, the scene elements, the options and the log of one profile detection run
 * (built by {@link ProfileBuilder} and {@link BatchTask}). As the controller of the main frame it owns the document's
 * data (pages, scenes, views, assignments, items) and the views bound to it, and it is the current session.
 */
public class Session extends TileBase {

    public static final Logger logger = LogManager.getLogger(Session.class);

    /**
     * Volatile so every thread sees the latest controller; each controller constructed replaces
     * the previous one.
     */
    private static volatile Session current = null;
    private static int[] flags = null;

    // ---- profile job ----

    public WorkItem workItem = null;
    public WorkItem eventSink = null;
    public final ScanSettings settings = new ScanSettings();
    /**
     * Same instance as settings under a second name; configuring either changes both.
     */
    public final ScanSettings handler = settings;
    /** The job's log, the {@link TileBase#log} of the unit. */
    public final StringListStore stringStore = log;
    public StringListStore perfLog = null;

    public Path projectPath = null;
    public Entity3 editTarget = null;
    public Entity2 reference = null;
    public boolean started = false;
    public boolean interactive = true;
    public boolean tiled = false;
    public boolean fillHoles = false;
    public boolean extendEnds = false;
    public boolean buildCover = false;

    public Vector3Ext direction = null;
    public Geometry2 directionSpace = null;
    public Point3dExt startHint = null;
    public Geometry2 startHintSpace = null;
    public Point3dExt endHint = null;
    public Geometry2 endHintSpace = null;

    private final List<SceneElement> elements = new ArrayList<>();

    // ---- frame controller ----

    private AppContext2 appContext = null;
    private String name = "";
    private boolean active = false;
    private String textFilter = "";
    private ViewState viewState = null;
    private final Calendar currentCalendar = Calendar.getInstance();

    /**
     * Copy-on-write lists, so a view or listener added while refreshActions iterates doesn't break
     * the loop, which works on a snapshot.
     */
    private final List<CalendarEventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<Object> views = new CopyOnWriteArrayList<>();
    private final List<ItemShape> missions = new ArrayList<>();
    private final List<EntryStore2> scenes = new ArrayList<>();
    private final List<EntryStore2> viewGroups = new ArrayList<>();
    /**
     * Raw list: update adds ActivityEntry objects to it, and remove also takes EntryStore2 objects
     * out of it.
     */
    private final List items = new ArrayList();
    private final List<EntryStore2> entries = new ArrayList<>();
    private final List<Assignment> assignments = new ArrayList<>();
    private final List<ColumnCell> cells = new ArrayList<>();
    private final List<Item3> objects = new ArrayList<>();
    private final List<ActiveTarget> layers = new ArrayList<>();
    private ActiveTarget activeLayer = null;
    private ColumnCell currentCell = null;
    private final ItemView itemView = new ItemView();
    private final EntryStore2 sceneRoot = new EntryStore2(null);

    private SpanCollection spanCollection = null;
    private RecordGroup recordGroup = null;
    private TreeModel recentModel = null;
    private TreeModel2 panelModel = null;
    private TreeModel3 mirrorModel = null;
    private PageTreeModel pageTreeModel = null;

    /** A profile job for the given work item (null for a job that is fed by hand). */
    public Session(WorkItem workItem, boolean attachTangent, double gridSpacing, double gridTolerance) {
        super(workItem);
        this.workItem = workItem;
        // Events go to the work item itself until eventSink is reassigned; both may be null.
        this.eventSink = workItem;
        this.settings.configure(attachTangent, gridSpacing, gridTolerance);
    }

    /** Takes the attachment, grid spacing and grid tolerance of the given settings as the job's. */
    public void configure(ScanSettings defaults) {
        // Null defaults leave the current settings as they are.
        if (defaults != null) {
            settings.configure(defaults.isAttachTangent(), defaults.getGridSpacing(), defaults.getGridTolerance());
        }
    }

    /** The controller of a frame over the given application context; it becomes the current session. */
    public Session(AppContext2 context) {
        this.appContext = context;
        // Only this constructor sets the current session; the job constructor leaves it alone.
        current = this;
    }

    // ---- statics ----

    public static Session getCurrent() {
        return current;
    }

    /**
     * current, flags, getFlags and getMarks all return the same array, not a copy; it starts null.
     */
    public static int[] current() {
        return flags;
    }

    public static int[] flags() {
        return flags;
    }

    public static int[] getFlags() {
        return flags;
    }

    public static int[] getMarks() {
        return flags;
    }

    public static String describe(Throwable e) {
        return Log.format(e);
    }

    // ---- profile job ----

    public void setSeed(Point3dExt seed, Geometry2 geometry) {
        setOrigin(seed, geometry);
    }

    public void setSeed(Point3 seed, Geometry2 geometry) {
        // A 2D seed is lifted to z = 0, e.g. (3, 4) becomes (3, 4, 0).
        setOrigin(seed == null ? null : new Point3dExt(seed.x, seed.y, 0.0), geometry);
    }

    public void setElements(List<SceneElement> elements) {
        // Clears first, then copies; passing the list from getElements would empty it before the
        // copy.
        this.elements.clear();
        if (elements != null) {
            this.elements.addAll(elements);
        }
    }

    public List<SceneElement> getElements() {
        return elements;
    }

    /** The stores whose points the job works on. */
    public List<AbstractStore> getNodes() {
        return getGeometry();
    }

    /** The geometry the job grows on: the seed's host geometry. */
    public Geometry2 getTarget() {
        return context;
    }

    /** Where a profile starts on the given geometry: the seed point. */
    public Point3dExt getStartPoint(Geometry2 geometry) {
        // A copy, so a caller can change it without moving the seed; null while origin is null.
        return origin == null ? null : new Point3dExt(origin);
    }

    /** The start limit given by the options, if both limits were given. */
    public Point3dExt getStartLimit(Geometry2 geometry) {
        return startHint == null ? null : new Point3dExt(startHint);
    }

    /** The end limit given by the options, if both limits were given. */
    public Point3dExt getEndLimit(Geometry2 geometry) {
        return endHint == null ? null : new Point3dExt(endHint);
    }

    // ---- frame controller ----

    public AppContext2 getContext() {
        return appContext;
    }

    public String getName() {
        return name;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public Calendar getCurrentCalendar() {
        // A clone, so callers can move their calendar without shifting the session's.
        return (Calendar) currentCalendar.clone();
    }

    /** Sets the text the views filter by; true when it changed. */
    public boolean setTextFilter(String filter) {
        // Null counts as empty and surrounding blanks are dropped, so " a " after "a" is no change
        // and repaints nothing.
        String value = filter == null ? "" : filter.trim();
        if (value.equals(textFilter)) {
            return false;
        }
        textFilter = value;
        refreshActions();
        return true;
    }

    public void setViewState(ViewState viewState) {
        this.viewState = viewState;
    }

    public void addListener(CalendarEventListener listener) {
        // Each listener is kept once, by equals; null is ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Which of the session's windows has the focus. */
    private final FocusRegistry focusManager = new FocusRegistry();

    public FocusRegistry getFocusManager() {
        return focusManager;
    }

    /** Binds a view (table, tree or model) to this session: it is repainted when the session refreshes. */
    public void bindView(Object view) {
        if (view != null && !views.contains(view)) {
            views.add(view);
        }
    }

    public void refreshActions() {
        for (Object view : views) {
            // Only bound Components are repainted; models bound here are kept but skipped.
            if (view instanceof Component component) {
                component.repaint();
            }
        }
    }

    /** The calendar metrics the views were last laid out with. */
    private final int[] layoutMetrics = new int[6];

    /** Lays the bound views out again with the calendar metrics (header height, grid top, header width, event
     *  spacing, event height, event font size). */
    public void refreshLayout(int headerHeight, int gridTop, int headerWidth, int eventSpacing, int eventHeight,
            int eventFontSize) {
        int[] metrics = {headerHeight, gridTop, headerWidth, eventSpacing, eventHeight, eventFontSize};
        // Stored in argument order, from header height at index 0 to event font size at index 5.
        System.arraycopy(metrics, 0, layoutMetrics, 0, metrics.length);
        for (Object view : views) {
            if (view instanceof Component component) {
                // Views are revalidated first, then repainted through refreshActions.
                component.revalidate();
            }
        }
        refreshActions();
    }

    public int[] getLayoutMetrics() {
        return layoutMetrics.clone();
    }

    public SpanCollection getSpanCollection() {
        // Made on first call and kept; later calls return the same collection.
        if (spanCollection == null) {
            spanCollection = new SpanCollection(appContext);
        }
        return spanCollection;
    }

    /** The session's node group (the query over its notes), made on first use. */
    private Query2 nodeGroup = null;

    public Query2 getNodeGroup() {
        if (nodeGroup == null) {
            nodeGroup = new Query2(appContext);
        }
        return nodeGroup;
    }

    public RecordGroup getRecordGroup() {
        if (recordGroup == null) {
            recordGroup = new RecordGroup(appContext);
        }
        return recordGroup;
    }

    public TreeModel getRecentModel() {
        if (recentModel == null) {
            // Given the session's own entries list, the one saveEntry adds to.
            recentModel = new TreeModel(this, appContext, entries);
        }
        return recentModel;
    }

    public TreeModel2 getPanelModel() {
        if (panelModel == null) {
            // Unlike the other models, this one starts from a new empty list, not a session list.
            panelModel = new TreeModel2(this, appContext, new ArrayList<>());
        }
        return panelModel;
    }

    public TreeModel3 getMirrorModel() {
        if (mirrorModel == null) {
            mirrorModel = new TreeModel3(this, appContext, cells);
        }
        return mirrorModel;
    }

    public PageTreeModel getPageTreeModel() {
        if (pageTreeModel == null) {
            // Uses the AppContext5 instance, not this session's context.
            pageTreeModel = new PageTreeModel(this, AppContext5.getInstance(), missions);
        }
        return pageTreeModel;
    }

    /**
     * Built during field initialization with this: fields declared below, such as tasks, are still
     * null when this constructor call runs.
     */
    private final TargetDispatcher dispatcher = new TargetDispatcher(this);

    /** Opens what the session's windows pick: mesh items in the top view, analyses as the current results. */
    public TargetDispatcher getDispatcher() {
        return dispatcher;
    }

    /** The job's tasks, in the order they are queued. */
    private final List<Task> tasks = new ArrayList<>();
    private TaskOutline projectTree = null;

    public List<Task> getTasks() {
        return tasks;
    }

    /** The outline of the job's tasks that the queue table shows; made on first use. */
    public TaskOutline getProjectTree() {
        if (projectTree == null) {
            // The supplier always returns this same list, so tasks queued later are reachable
            // through it.
            projectTree = new TaskOutline(this::getTasks);
        }
        return projectTree;
    }

    /** The job's tasks by their id, in the order they are queued. */
    public java.util.Map<String, Task> getTaskEntries() {
        // LinkedHashMap keeps queue order; null tasks are skipped, and a repeated id keeps its
        // first position but holds the later task.
        java.util.Map<String, Task> byId = new java.util.LinkedHashMap<>();
        for (Task task : tasks) {
            if (task != null) {
                byId.put(task.getId(), task);
            }
        }
        return byId;
    }

    /**
     * Writes a report of the job: the title and heading (as UTF strings), then each task that passes the filter (all
     * when null) and, unless all is set, overlaps the period from start to end (open at a null end): its id, then the
     * task's own data. True when a task wrote data.
     */
    public boolean exportData(java.io.DataOutputStream out, String title, String heading, Calendar start, boolean all,
            Calendar end, Predicate<Task> filter) throws java.io.IOException {
        // writeUTF throws on null, so missing titles are written as empty strings; text over 65535
        // encoded bytes still fails.
        out.writeUTF(title != null ? title : "");
        out.writeUTF(heading != null ? heading : "");
        boolean written = false;
        for (java.util.Map.Entry<String, Task> entry : getTaskEntries().entrySet()) {
            Task task = entry.getValue();
            if (filter != null && !filter.test(task)) {
                continue;
            }
            // A task is skipped only when it ends before start or begins after end; a missing date
            // counts as overlapping, e.g. days 1–3 against period 4–9 is skipped.
            if (!all && ((start != null && task.getEnd() != null && task.getEnd().before(start))
                    || (end != null && task.getStart() != null && task.getStart().after(end)))) {
                continue;
            }
            out.writeUTF(entry.getKey() != null ? entry.getKey() : "");
            // |= does not short-circuit, so every remaining task is still written after one
            // reports data.
            written |= task.write(out);
        }
        // Flushed but not closed; the caller owns the stream.
        out.flush();
        return written;
    }

    // pages (missions)

    public List<ItemShape> getMissions() {
        return missions;
    }

    public ItemShape newMission() {
        ItemShape mission = new ItemShape();
        // Named by count plus one but not added, so two calls before addMission give the same
        // name, e.g. both "3" with two pages.
        mission.setName(String.valueOf(missions.size() + 1));
        return mission;
    }

    public void addMission(ItemShape mission) {
        if (mission != null && !missions.contains(mission)) {
            missions.add(mission);
            // Refreshes only when the page was added; updateMission refreshes always.
            refreshActions();
        }
    }

    public void updateMission(ItemShape mission) {
        if (mission != null && !missions.contains(mission)) {
            missions.add(mission);
        }
        refreshActions();
    }

    public int indexOf(ItemShape page) {
        return missions.indexOf(page);
    }

    public void removeAt(int index, boolean refresh) {
        // Out-of-range indexes, including -1 from indexOf, are ignored, so deleting an absent page
        // does nothing.
        if (index >= 0 && index < missions.size()) {
            missions.remove(index);
            if (refresh) {
                refreshActions();
            }
        }
    }

    public void deletePage(ItemShape page) {
        removeAt(indexOf(page), true);
    }

    /** The other pages that share tracks (if asked) or path segments (if asked) with the given page. */
    public List<ItemShape> findReferences(ItemShape page, boolean tracks, boolean segments) {
        List<ItemShape> found = new ArrayList<>();
        if (page == null) {
            return found;
        }
        for (ItemShape other : missions) {
            // The page itself is skipped by identity; shared tracks and segments are found by
            // equals.
            if (other == page) {
                continue;
            }
            boolean shared = false;
            if (tracks) {
                for (Track track : page.getTracks()) {
                    if (other.getTracks().contains(track)) {
                        shared = true;
                        break;
                    }
                }
            }
            // Segments are compared only when no track was shared.
            if (!shared && segments) {
                for (Object segment : page.getSegments()) {
                    if (other.getSegments().contains(segment)) {
                        shared = true;
                        break;
                    }
                }
            }
            if (shared) {
                found.add(other);
            }
        }
        return found;
    }

    // scenes and views

    public EntryStore2 getSceneRoot() {
        return sceneRoot;
    }

    public List<EntryStore2> getScenes() {
        return scenes;
    }

    public void addScene(EntryStore2 scene) {
        if (scene != null && !scenes.contains(scene)) {
            scenes.add(scene);
        }
    }

    public void updateScene(EntryStore2 scene) {
        addScene(scene);
        refreshActions();
    }

    public void addView(EntryStore2 group) {
        if (group != null && !viewGroups.contains(group)) {
            viewGroups.add(group);
            refreshActions();
        }
    }

    public void remove(EntryStore2 entry) {
        // Single | so the entry is removed from all four lists, not just the first that holds it.
        boolean removed = viewGroups.remove(entry) | scenes.remove(entry) | entries.remove(entry) | items.remove(entry);
        if (removed) {
            refreshActions();
        }
    }

    /** The view groups that the test accepts. */
    public List<EntryStore2> filter(Predicate<EntryStore2> test) {
        List<EntryStore2> found = new ArrayList<>();
        for (EntryStore2 group : viewGroups) {
            if (test.test(group)) {
                found.add(group);
            }
        }
        return found;
    }

    /** Every track of every page, in page order. */
    public List<Track> getTracks() {
        List<Track> tracks = new ArrayList<>();
        for (ItemShape mission : missions) {
            tracks.addAll(mission.getTracks());
        }
        return tracks;
    }

    /** The earliest track time, 0 without tracks. */
    public long getMinTime() {
        // Long.MAX_VALUE marks no tracks, so a track timed exactly there also reads as 0.
        long min = Long.MAX_VALUE;
        for (Track track : getTracks()) {
            min = Math.min(min, track.getTimeMillis());
        }
        return min == Long.MAX_VALUE ? 0L : min;
    }

    /** The latest track time, 0 without tracks. */
    public long getMaxTime() {
        long max = Long.MIN_VALUE;
        for (Track track : getTracks()) {
            max = Math.max(max, track.getTimeMillis());
        }
        return max == Long.MIN_VALUE ? 0L : max;
    }

    public long getStart() {
        return getMinTime();
    }

    public long getEnd() {
        return getMaxTime();
    }

    public void setActiveLayer(ActiveTarget layer) {
        if (layer != null && !layers.contains(layer)) {
            layers.add(layer);
        }
        // Null clears the active layer but leaves the list; a layer is added once and keeps its
        // place.
        activeLayer = layer;
    }

    public void detach(ActiveTarget layer) {
        layers.remove(layer);
        // Compared by identity, while the list removal uses equals.
        if (activeLayer == layer) {
            activeLayer = null;
        }
    }

    /** The layers set active in the session (see {@link #setActiveLayer}), in the order they were first set. */
    public List<ActiveTarget> getLayers() {
        return layers;
    }

    /** Brings the frame up to date with the session: the bound views are drawn again, then the frame. */
    public void apply(Component frame) {
        refreshActions();
        if (frame != null) {
            frame.revalidate();
            frame.repaint();
        }
    }

    // entries, items and cells

    public List<EntryStore2> getEntries() {
        return entries;
    }

    public List getItems() {
        return items;
    }

    public void saveEntry(EntryStore2 entry) {
        if (entry != null && !entries.contains(entry)) {
            // Added once, but views repaint on every call.
            entries.add(entry);
        }
        refreshActions();
    }

    public void entryChanged(EntryStore2 entry) {
        saveEntry(entry);
    }

    public void entryChanged(ActivityEntry entry) {
        // The overload is picked by static type: ActivityEntry goes to items, EntryStore2 to
        // entries.
        update(entry);
    }

    public void update(ActivityEntry entry) {
        if (entry != null && !items.contains(entry)) {
            items.add(entry);
        }
        refreshActions();
    }

    public List<Assignment> getAssignments() {
        return assignments;
    }

    public Assignment createAssignment(Item5 owner) {
        // Every call adds a new assignment, even for an owner that already has one.
        Assignment assignment = new Assignment(null, owner);
        assignments.add(assignment);
        return assignment;
    }

    /**
     * Replaces the job's assignments with those of the data file, read one after the other as
     * {@link Assignment#load} reads them; each one read is passed to onRead when given. False when the file
     * can't be read to its end.
     */
    public boolean load(java.io.DataInputStream in, java.util.function.Consumer<Assignment> onRead) {
        // Cleared before reading, so a failed load leaves only the assignments read so far.
        assignments.clear();
        try {
            // Reads while available() reports bytes; each round must lower it, as checked below.
            int left = in.available();
            while (left > 0) {
                Assignment assignment = new Assignment();
                assignment.load(in, null, null, null);
                assignments.add(assignment);
                if (onRead != null) {
                    onRead.accept(assignment);
                }
                int now = in.available();
                if (now >= left) {
                    // nothing was read: the rest of the file is not an assignment
                    return false;
                }
                left = now;
            }
        } catch (java.io.IOException e) {
            // An IOException, including one in a partly read assignment, is logged and ends the
            // load with false; the ones read stay.
            logger.error(describe(e));
            return false;
        } finally {
            // Runs on every exit, so views repaint after a failed load too.
            refreshActions();
        }
        return true;
    }

    /** Loads the data file at the path as {@link #load} reads one; false when it can't be opened or read. */
    public boolean openFile(String path) {
        // try-with-resources closes the file whether load succeeds, fails or throws.
        try (java.io.DataInputStream in = new java.io.DataInputStream(
                new java.io.BufferedInputStream(new java.io.FileInputStream(path)))) {
            return load(in, null);
        } catch (java.io.IOException e) {
            logger.error(describe(e));
            return false;
        }
    }

    public List<Item3> getObjects() {
        return objects;
    }

    public Item3 findObject(String name) {
        if (name == null) {
            return null;
        }
        for (Item3 object : objects) {
            // The first object with that name wins; objects without a name never match.
            if (name.equals(object.getName())) {
                return object;
            }
        }
        return null;
    }

    public ItemShape findShape(String name) {
        if (name == null) {
            return null;
        }
        for (ItemShape shape : missions) {
            if (name.equals(shape.getName())) {
                return shape;
            }
        }
        return null;
    }

    public List<ItemShape> getShapes() {
        // Same list as getMissions, not a copy.
        return missions;
    }

    /** The properties stored under a property id (its "key=value" text); empty for no id. */
    public PropertyMap loadProperties(String propertyId) {
        // Null gives an empty map rather than null.
        return propertyId == null ? new PropertyMap() : new PropertyMap(propertyId);
    }

    public List<ColumnCell> getCells() {
        return cells;
    }

    /** The cell (structure) that shows the item; null when none does. */
    public ColumnCell findStructure(Item3 item) {
        for (ColumnCell cell : cells) {
            // Matched by identity, not equals; the first such cell wins.
            if (cell.getItem() == item) {
                return cell;
            }
        }
        return null;
    }

    public ItemView getItemView() {
        return itemView;
    }

    public void setCurrentCell(ColumnCell cell) {
        this.currentCell = cell;
    }
}
