package unnamed;

import geometry.Transform;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A scene of the session: a named group of shots (cells) with its placement, its camera mode, the date it is
 * scheduled for and the timed entries booked on it.
 */
public class EntryStore2 implements ExpandableNode, ClickHandler, DocumentListener2 {

    /** What the menu of a scene offers for a click; the application sets it, none until then. */
    private static java.util.function.Function<InputContext, List<MenuItem>> menuProvider =
            ClickHandler.defaultColumnProvider();

    public static void setMenuProvider(java.util.function.Function<InputContext, List<MenuItem>> provider) {
        // Null restores the default provider, so menuProvider is never null.
        menuProvider = provider == null ? ClickHandler.defaultColumnProvider() : provider;
    }

    /** The scene's menu: the items the menu provider gives for the click. */
    @Override
    public java.util.Collection<MenuItem> collectItems(InputContext context) {
        return menuProvider.apply(context);
    }

    private final Object parent;
    private String name;
    private String description;
    /**
     * The calendar uses the default time zone and locale. The constructor overwrites its time.
     */
    private final Calendar calendar = Calendar.getInstance();
    private Transform transform = new Transform();
    private CameraMode cameraMode;
    private final List<ColumnCell> cells = new ArrayList<>();
    private final List<CellValue> cellValues = new ArrayList<>();
    private final List<TimedEntry> entries = new ArrayList<>();
    private ColumnCell node;
    private Object value;
    private EntryItem attached;
    private int revision;

    public EntryStore2(Object parent) {
        // The scene gets no name, an empty description, the current time and a fresh Transform.
        this(parent, null, "", System.currentTimeMillis(), new Transform());
    }

    /**
     * @param parent the node the scene belongs to
     * @param name its name
     * @param description its description
     * @param time the time it is scheduled for, in milliseconds
     * @param transform its placement
     */
    public EntryStore2(Object parent, String name, String description, long time, Transform transform) {
        this.parent = parent;
        this.name = name;
        this.description = description;
        this.calendar.setTimeInMillis(time);
        // This replaces the field's initial Transform with the argument, which may be null.
        this.transform = transform;
    }

    public Object getParent() {
        return parent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public Transform getTransform() {
        return transform;
    }

    public void setTransform(Transform transform) {
        this.transform = transform;
    }

    public CameraMode getCameraMode() {
        return cameraMode;
    }

    public void setCameraMode(CameraMode cameraMode) {
        this.cameraMode = cameraMode;
    }

    /** the shots of the scene */
    public List<ColumnCell> getShotList() {
        // This is the same live list as getCells. Changes made through either show in both.
        return cells;
    }

    public List<ColumnCell> getCells() {
        return cells;
    }

    /** the shot of the scene with the given name, or null */
    public ColumnCell findByName(String name) {
        for (ColumnCell cell : cells) {
            // A null name finds nothing. When several shots share a name, the first one wins.
            if (name != null && name.equals(cell.getName())) {
                return cell;
            }
        }
        return null;
    }

    public void addShots(List<ColumnCell> shots) {
        for (ColumnCell shot : shots) {
            // Shots already present by equals are skipped, and so are repeats within the argument.
            if (!cells.contains(shot)) {
                cells.add(shot);
            }
        }
    }

    public List<CellValue> getCellValues() {
        return cellValues;
    }

    /** the cell that stands for this scene in its parent's table */
    public ColumnCell getNode() {
        return node;
    }

    public void setNode(ColumnCell node) {
        this.node = node;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public TimedEntry getFirstEntry() {
        return entries.isEmpty() ? null : entries.get(0);
    }

    public List<TimedEntry> getEntries() {
        // This is the live list. Adding to it directly, unlike save, leaves the revision
        // unchanged.
        return entries;
    }

    /** stores the entry: adds it when it is new */
    public void save(TimedEntry entry) {
        // Only a new entry is added, but the revision always increases, so re-saving a known entry
        // still marks a change.
        if (!entries.contains(entry)) {
            entries.add(entry);
        }
        revision++;
    }

    /** drops the values computed from the cells, so that they are built again */
    public void refresh() {
        cellValues.clear();
        // The revision increases so readers holding it can tell the cell values are stale.
        revision++;
    }

    public int getRevision() {
        return revision;
    }

    /** the item this scene is being edited in */
    public EntryItem getAttached() {
        return attached;
    }

    public void attach(EntryItem item) {
        this.attached = item;
    }

    public void detach() {
        this.attached = null;
    }

    @Override
    public String toString() {
        return name;
    }
}
