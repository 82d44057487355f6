package unnamed;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The planning session of the main frame: a {@link Project} that also owns the
 * session's trees and models, the views attached to it and the current calendar.
 */
public class PlanningSession extends Project {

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

    private static AppContext5 asFrameContext(AppContext4 context) {
        return context instanceof AppContext5 ? (AppContext5) context : AppContext5.getInstance();
    }

    /** Adds a listener to the session's sequence events, once. */
    public void attach(SequenceListener listener) {
        if (listener != null && !sequenceListeners.contains(listener)) {
            sequenceListeners.add(listener);
        }
        attachView(listener);
    }

    /** Attaches a view of the session; a view that listens to sequences is also added as listener. */
    public void attach(Object view) {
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
        java.nio.file.Path archive = java.nio.file.Paths.get(path).toAbsolutePath().normalize();
        if (!archives.contains(archive)) {
            archives.add(archive);
        }
    }

    /** The archive files added to the session, in the order they were added. */
    public List<java.nio.file.Path> getArchives() {
        return new ArrayList<>(archives);
    }

    /** The controller of the tree of the session's items, made over the session's items when first asked for. */
    public ItemTreeController getNodeTree() {
        if (nodeTree == null) {
            nodeTree = new ItemTreeController(context);
            nodeTree.loadItems(getItems());
        }
        return nodeTree;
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
        return (Calendar) currentCalendar.clone();
    }

    public void setCurrentCalendar(Calendar calendar) {
        if (calendar != null) {
            currentCalendar = (Calendar) calendar.clone();
        }
    }

    /** Sets the filter text; true when it differs from the one in force. */
    public boolean applyFilter(String text) {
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
}
