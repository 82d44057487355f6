package unnamed;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The planning session of the main frame: a {@link Project} that also owns the
 * session's trees and models, the views attached to it and the current calendar.
 */
public class PlanningSession extends Project {

    /**
     * May be null; getLayers then answers an empty list, and the lazily made trees and models are
     * built with null.
     */
    private final AppContext4 context;
    private final List<SequenceListener> sequenceListeners = new ArrayList<>();
    private final List<Object> views = new ArrayList<>();
    private SegmentList segmentList;
    private Schedule schedule;
    private ProjectModel projectModel;
    private ElementTree elementTree;
    private DocumentModel documentModel;
    private TreeModelSupport treeModelSupport;
    private FilterTree filterTree;
    private Calendar currentCalendar = Calendar.getInstance();
    private String filterText = "";
    private int[] layoutMetrics = new int[0];

    public PlanningSession(AppContext4 context) {
        super(asFrameContext(context), 0, "");
        this.context = context;
    }

    /**
     * The base project needs a frame context: the session's own context when it is one, else the
     * shared instance.
     */
    private static AppContext5 asFrameContext(AppContext4 context) {
        return context instanceof AppContext5 ? (AppContext5) context : AppContext5.getInstance();
    }

    /** Adds a listener to the session's sequence events, once. */
    public void attach(SequenceListener listener) {
        // Null and repeated listeners are not added. The listener is still passed on as a view,
        // and attachView skips null and repeats itself.
        if (listener != null && !sequenceListeners.contains(listener)) {
            sequenceListeners.add(listener);
        }
        attachView(listener);
    }

    /** Attaches a view of the session; a view that listens to sequences is also added as listener. */
    public void attach(Object view) {
        // A listening view goes through attach(SequenceListener), so it ends up in both the
        // listener list and the view list.
        if (view instanceof SequenceListener listener) {
            attach(listener);
        } else {
            attachView(view);
        }
    }

    private void attachView(Object view) {
        if (view != null && !views.contains(view)) {
            views.add(view);
        }
    }

    private ItemTreeController nodeTree;

    private final List<java.nio.file.Path> archives = new ArrayList<>();

    /** Adds the archive file at the path to the session's archives, once. */
    public void addArchive(String path) {
        // The path is made absolute (against the working directory) and normalized before the
        // duplicate check. So "x/../a.zip" and "a.zip" count as one archive.
        java.nio.file.Path archive = java.nio.file.Paths.get(path).toAbsolutePath().normalize();
        if (!archives.contains(archive)) {
            archives.add(archive);
        }
    }

    /** The archive files added to the session, in the order they were added. */
    public List<java.nio.file.Path> getArchives() {
        // Returns a copy, so callers cannot change the session's list; the other list getters do
        // the same.
        return new ArrayList<>(archives);
    }

    /** The controller of the tree of the session's items, made over the session's items when first asked for. */
    public ItemTreeController getNodeTree() {
        // The items are loaded only when the controller is first made. Items added later are not
        // loaded again by this getter.
        if (nodeTree == null) {
            nodeTree = new ItemTreeController(context);
            nodeTree.loadItems(getItems());
        }
        return nodeTree;
    }

    private NodeTree2 recordTree;

    /** The tree of the session's records, made when first asked for. */
    public NodeTree2 getRecordTree() {
        if (recordTree == null) {
            recordTree = new NodeTree2(context);
        }
        return recordTree;
    }

    /** The layers open in the session's application, in opening order; none without an application. */
    public List<AppConfig> getLayers() {
        return context != null ? context.getLayers() : new ArrayList<>();
    }

    public List<SequenceListener> getSequenceListeners() {
        return new ArrayList<>(sequenceListeners);
    }

    public List<Object> getViews() {
        return new ArrayList<>(views);
    }

    public SegmentList getSegmentList() {
        if (segmentList == null) {
            segmentList = new SegmentList(context);
        }
        return segmentList;
    }

    public Schedule getSchedule() {
        if (schedule == null) {
            schedule = new Schedule(context);
        }
        return schedule;
    }

    public ProjectModel getProjectModel() {
        if (projectModel == null) {
            // Built over the column views as they are on the first call.
            projectModel = new ProjectModel(this, context, getColumnViews());
        }
        return projectModel;
    }

    public ElementTree getElementTree() {
        if (elementTree == null) {
            elementTree = new ElementTree(this, context, new ArrayList<>());
        }
        return elementTree;
    }

    /** The activity of the session's element tree that stands for the given entity, or null when none does. */
    public ActivityElement findElement(Entity2 item) {
        ElementNode root = getElementTree().getRoot();
        return root == null ? null : findElement(root, item);
    }

    /**
     * Depth-first, parent before children; the first activity whose store equals the item wins.
     */
    private static ActivityElement findElement(ElementNode node, Entity2 item) {
        ActivityElement content = node.getContent();
        if (content != null && content.getStore() != null && content.getStore().equals(item)) {
            return content;
        }
        if (node.getChildren() != null) {
            for (ElementNode child : node.getChildren()) {
                ActivityElement found = findElement(child, item);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public DocumentModel getDocumentModel() {
        if (documentModel == null) {
            documentModel = new DocumentModel(this, context, getBonds());
        }
        return documentModel;
    }

    public TreeModelSupport getTreeModelSupport() {
        if (treeModelSupport == null) {
            treeModelSupport = new TreeModelSupport(this, context, new ArrayList<>());
        }
        return treeModelSupport;
    }

    public FilterTree getFilterTree() {
        if (filterTree == null) {
            filterTree = new FilterTree(this, context, new ArrayList<>());
        }
        return filterTree;
    }

    /** The session's current calendar position (a copy). */
    public Calendar getCurrentCalendar() {
        // Cloned both ways, so moving a returned calendar never moves the session's one.
        return (Calendar) currentCalendar.clone();
    }

    public void setCurrentCalendar(Calendar calendar) {
        // A null calendar is ignored and keeps the current position.
        if (calendar != null) {
            currentCalendar = (Calendar) calendar.clone();
        }
    }

    /** Sets the filter text; true when it differs from the one in force. */
    public boolean applyFilter(String text) {
        // Null counts as empty and the text is trimmed, so " a " after "a" is no change and
        // returns false.
        String next = text == null ? "" : text.trim();
        if (next.equals(filterText)) {
            return false;
        }
        filterText = next;
        return true;
    }

    public String getFilterText() {
        return filterText;
    }

    /**
     * Takes the calendar layout the filters are drawn with (header height, grid top, header width,
     * event spacing, event height, event font size) and redraws the attached views.
     */
    public void refreshFilters(int headerHeight, int gridTop, int headerWidth, int eventSpacing,
            int eventHeight, int eventFontSize) {
        // The order of this array is the order getLayoutMetrics reports: index 0 is the header
        // height, index 5 the event font size.
        layoutMetrics = new int[] {headerHeight, gridTop, headerWidth, eventSpacing, eventHeight, eventFontSize};
        for (Object view : getViews()) {
            if (view instanceof java.awt.Component component) {
                component.revalidate();
                component.repaint();
            }
        }
    }

    public int[] getLayoutMetrics() {
        return layoutMetrics.clone();
    }

    /** The options of the project the planning was loaded for; empty before a load. */
    private java.util.Map<String, Object> projectOptions = new java.util.LinkedHashMap<>();

    public java.util.Map<String, Object> getProjectOptions() {
        return new java.util.LinkedHashMap<>(projectOptions);
    }

    /**
     * Replaces the session's sequences with those of the planning file (read as {@link #importFile} reads them) and
     * keeps the project's options. False when the file can't be read to its end.
     */
    public boolean load(java.io.DataInputStream in, java.util.function.Consumer<Bond> onRead,
            java.util.Map<String, Object> options) {
        // Walks a copy so removeBond cannot disturb the loop, whatever getBonds returns.
        for (Bond bond : new ArrayList<>(getBonds())) {
            removeBond(bond);
        }
        // Options are copied; null gives an empty map.
        projectOptions = options == null ? new java.util.LinkedHashMap<>() : new java.util.LinkedHashMap<>(options);
        // If the read fails, the old sequences are already gone and the ones read before the
        // failure stay.
        return importFile(in, onRead);
    }

    /**
     * Adds the sequences of an exported file (as {@link Bond#writeTo} writes them, one after the other) to the
     * session; each sequence read is passed to onRead when given. False when the file can't be read to its end.
     */
    public boolean importFile(java.io.DataInputStream in, java.util.function.Consumer<Bond> onRead) {
        try {
            // The end of the file is taken as the point where available() reports no more bytes. A
            // sequence cut short raises an IOException after the earlier ones were added.
            while (in.available() > 0) {
                Bond bond = Bond.readFrom(in, this);
                addBond(bond);
                if (onRead != null) {
                    onRead.accept(bond);
                }
            }
            return true;
        } catch (java.io.IOException e) {
            // The error is logged, not rethrown; callers only see false.
            Log.logger.error(Log.format(e));
            return false;
        }
    }

    /** Brings the frame up to date with the session: its title, its actions and its views. */
    public void apply(MainFrame frame) {
        // Title and actions are updated before the views and the frame are redrawn.
        updateTitle();
        refreshActions();
        for (Object view : getViews()) {
            if (view instanceof java.awt.Component component) {
                component.revalidate();
                component.repaint();
            }
        }
        if (frame != null) {
            frame.revalidate();
            frame.repaint();
        }
    }

    /** The header of the session's files: the session's document tag. */
    public String getHeader() {
        String tag = getDocumentTag();
        return tag != null ? tag : "";
    }

    /** The session's timeline tasks by their key, in the session's order. */
    public java.util.Map<String, RootNode2> getEntries() {
        java.util.Map<String, RootNode2> entries = new java.util.LinkedHashMap<>();
        // Null tasks are skipped. A later task with an existing key replaces the value but keeps
        // the first one's place in the order.
        for (TimelineTask task : getTasks()) {
            if (task != null) {
                entries.put(task.getKey(), task);
            }
        }
        return entries;
    }

    /**
     * Writes a report of the session: the title and heading (as UTF strings), then each task that
     * passes the filter (all when null) and, unless all is set, overlaps the period from start to
     * end (open at a null end): its key, then the task's own data. True when a task wrote data.
     */
    public boolean writeReport(java.io.DataOutputStream out, String title, String heading, Calendar start,
            boolean all, Calendar end, java.util.function.Predicate<RootNode2> filter) throws java.io.IOException {
        // writeUTF cannot take null, and fails on strings over 65535 encoded bytes.
        out.writeUTF(title != null ? title : "");
        out.writeUTF(heading != null ? heading : "");
        boolean written = false;
        for (java.util.Map.Entry<String, RootNode2> entry : getEntries().entrySet()) {
            RootNode2 node = entry.getValue();
            if (filter != null && !filter.test(node)) {
                continue;
            }
            // A task is dropped only when it ends before start or starts after end. A task ending
            // exactly at start still counts as overlapping.
            if (!all && ((start != null && node.getEnd().before(start)) || (end != null && node.getStart().after(end)))) {
                continue;
            }
            out.writeUTF(entry.getKey() != null ? entry.getKey() : "");
            // Uses |= rather than ||, so every passing task is written even after one has reported
            // data.
            written |= node.writeTo(out);
        }
        out.flush();
        return written;
    }

    /**
     * Opens a planning file: the session's sequences become those of the file (read as {@link #load} reads them,
     * keeping the project's options), each passed to onRead when given, and the document model, when given, is
     * rebuilt over them. False when the file can't be read to its end.
     */
    public boolean open(java.io.DataInputStream in, java.util.function.Consumer<Bond> onRead, DocumentModel model) {
        // Reloads with the session's own options, so opening keeps them; load copies the map it is
        // given.
        boolean read = load(in, onRead, projectOptions);
        if (model != null) {
            // The model is rebuilt even when the read failed, over whatever was read.
            model.rebuild(getBonds());
        }
        return read;
    }
}
