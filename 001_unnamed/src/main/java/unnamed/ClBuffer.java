package unnamed;

import java.awt.Component;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import bibliothek.gui.dock.action.DefaultDockActionSource;
import bibliothek.gui.dock.action.DockAction;
import bibliothek.gui.dock.action.LocationHint;

/**
 * A panel of the main window's dock that belongs to the application's document: it keeps the application, its
 * identifier (the placeholder under which the layout remembers it), the actions it offers in its title, and whether it
 * is shown. Subclasses fill its content pane.
 */
public abstract class ClBuffer extends AbstractDockable {

    /**
     * Shared by all panels; volatile so a change on one thread is seen on others, though a read
     * followed by a set is not one atomic step.
     */
    private static volatile boolean ready;
    private static volatile boolean busy;
    private static volatile boolean enabled = true;

    /** {@code true} once the dock panels are built. */
    public static boolean isReady() {
        return ready;
    }

    public static void setReady(boolean value) {
        ready = value;
    }

    /** {@code true} while a dock panel is loading its content. */
    public static boolean isBusy() {
        return busy;
    }

    public static void setBusy(boolean value) {
        busy = value;
    }

    /** {@code true} while the dock panels take input. */
    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    private final AppContext5 document;
    private final bibliothek.util.Path id;
    private final List<DockAction> actions = new ArrayList<>();
    private boolean shown;

    protected ClBuffer(AppContext5 document, bibliothek.util.Path id) {
        super();
        this.document = document;
        this.id = id;
        // The id is also the layout's placeholder, set once, as the id field can't change.
        setPlaceholder(id);
    }

    /** The application whose document the panel shows. */
    public AppContext5 getDocument() {
        return document;
    }

    public bibliothek.util.Path getId() {
        return id;
    }

    /** The actions of the panel's title, on its left. */
    protected DefaultDockActionSource createActionSource() {
        return new DefaultDockActionSource(new LocationHint(LocationHint.DOCKABLE, LocationHint.LEFT));
    }

    /** Adds an action that {@link #installActions(DefaultDockActionSource)} puts in the title. */
    public void addAction(DockAction action) {
        // Added actions reach a title only through installActions; one added later is not in a
        // source filled before.
        actions.add(action);
    }

    /** Puts the actions added to the panel into the source. */
    protected void installActions(DefaultDockActionSource source) {
        // Each call adds every action again; this loop doesn't skip actions the source already
        // holds.
        for (DockAction action : actions) {
            source.add(action);
        }
    }

    /** Registers the panel with its application; {@link AddResult#SKIP} if it already is. */
    public AddResult initialize() {
        // Without an application the panel can't be registered: FAIL rather than an exception.
        if (document == null) {
            return AddResult.FAIL;
        }
        // Tested first so that a second call doesn't register the panel twice.
        if (document.isRegistered(this)) {
            return AddResult.SKIP;
        }
        document.register(this);
        return AddResult.SUCCESS;
    }

    public void onShow() {
        shown = true;
    }

    public void onHide() {
        shown = false;
    }

    public boolean isShown() {
        return shown;
    }

    /** The folder, relative to the application's settings, where the panel keeps its state: named after its id. */
    protected Path getDefaultPath() {
        // A null id gives no segments and so an empty relative path. Example: segments a, b, c
        // give the path a/b/c.
        String[] segments = new String[id == null ? 0 : id.getSegmentCount()];
        for (int i = 0; i < segments.length; i++) {
            segments[i] = id.getSegment(i);
        }
        // Paths.get takes the first segment apart from the rest.
        return segments.length == 0 ? Paths.get("") : Paths.get(segments[0], java.util.Arrays.copyOfRange(segments, 1, segments.length));
    }

    /** The component the panel shows its content in. */
    public Component getMainComponent() {
        return getContentPane();
    }
}
