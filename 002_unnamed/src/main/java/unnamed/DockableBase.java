package unnamed;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bibliothek.gui.dock.action.DefaultDockActionSource;
import bibliothek.gui.dock.action.DockAction;
import bibliothek.gui.dock.action.LocationHint;

/**
 * A panel of the main window's dock that belongs to an application session: it keeps the session, its identifier
 * (the placeholder under which the layout remembers it) and the actions it offers in its title. Subclasses fill its
 * content pane. The static switches are the dock's shared filter and flow settings.
 */
public abstract class DockableBase extends AbstractDockable {

    /** On by default: the list filter then checks its bounds before each item. */
    private static volatile boolean filterActive = true;
    /**
     * The switches are volatile, so a change made on one thread is seen by panels on others.
     */
    private static volatile boolean filterInverted;
    private static volatile boolean alternateFlow;
    /** On by default: the project panel then returns once done and checks the step lists before reading them. */
    private static volatile boolean shortcutFlow = true;

    /** {@code true} while the lists of the dock panels are filtered. */
    public static boolean isFilterActive() {
        return filterActive;
    }

    public static void setFilterActive(boolean value) {
        filterActive = value;
    }

    /** {@code true} if the filter keeps the items that don't match instead of those that do. */
    public static boolean isFilterInverted() {
        return filterInverted;
    }

    public static void setFilterInverted(boolean value) {
        filterInverted = value;
    }

    /** {@code true} if the panels follow the alternate order of steps. */
    public static boolean isAlternateFlow() {
        return alternateFlow;
    }

    public static void setAlternateFlow(boolean value) {
        alternateFlow = value;
    }

    /** {@code true} if the panels skip the confirmation steps. */
    public static boolean isShortcutFlow() {
        return shortcutFlow;
    }

    public static void setShortcutFlow(boolean value) {
        shortcutFlow = value;
    }

    private final AppContext5 session;
    private final bibliothek.util.Path identifier;
    /**
     * Actions are kept in the order they are added, which is the order they show in the title.
     */
    private final List<DockAction> actions = new ArrayList<>();

    protected DockableBase(AppContext5 session, bibliothek.util.Path identifier) {
        super();
        this.session = session;
        this.identifier = identifier;
        // The identifier is also the layout's placeholder, so the layout can find the panel again
        // by it.
        setPlaceholder(identifier);
    }

    /** The session the panel belongs to. */
    public AppContext5 getSession() {
        return session;
    }

    public bibliothek.util.Path getIdentifier() {
        return identifier;
    }

    /** The actions of the panel's title, on its left. */
    protected DefaultDockActionSource createActionSource() {
        return new DefaultDockActionSource(new LocationHint(LocationHint.DOCKABLE, LocationHint.LEFT));
    }

    /** Adds an action that {@link #addActions(DefaultDockActionSource)} puts in the title. */
    public void addAction(DockAction action) {
        actions.add(action);
    }

    /** Puts the actions added to the panel into the source. */
    protected void addActions(DefaultDockActionSource source) {
        // Each call adds all actions again, so fill a given source only once.
        for (DockAction action : actions) {
            source.add(action);
        }
    }

    /** Registers the panel with its session; {@link AddResult#SKIP} if it already is. */
    public AddResult initialize() {
        // Without a session there is nothing to register with.
        if (session == null) {
            return AddResult.FAIL;
        }
        // This check comes first so a second call never registers the panel twice.
        if (session.isRegistered(this)) {
            return AddResult.SKIP;
        }
        session.register(this);
        return AddResult.SUCCESS;
    }

    /** The folder, relative to the session's settings, where the panel keeps its state: named after its id. */
    protected Path resolvePath() {
        // A null identifier gives no segments and so the empty path.
        String[] segments = new String[identifier == null ? 0 : identifier.getSegmentCount()];
        for (int i = 0; i < segments.length; i++) {
            segments[i] = identifier.getSegment(i);
        }
        // Paths.get takes the first segment apart from the rest; for example, segments a, b, c
        // give a/b/c.
        return segments.length == 0 ? Paths.get("") : Paths.get(segments[0], Arrays.copyOfRange(segments, 1, segments.length));
    }

    /** Where the panel keeps its state, null if it keeps none; see {@link #resolvePath()}. */
    protected Path getPath() {
        return resolvePath();
    }
}
