package unnamed;

import java.awt.Component;

/**
 * A panel of the main window's dock that shows a view of the application: it is opened, shown and closed by the dock,
 * can be unavailable for a while (it then shows why) and gives the view it shows and the component that holds it.
 */
public abstract class DockableBase2 extends DockableBase {

    /**
     * The view stays null until a subclass sets one.
     */
    private Listenable view;
    private boolean opened;
    private boolean shown;

    protected DockableBase2(AppContext5 session, bibliothek.util.Path identifier) {
        super(session, identifier);
    }

    /** The application the panel belongs to. */
    public AppContext5 getContext() {
        return getSession();
    }

    /** The view the panel shows; null until one is set. */
    public Listenable getModel() {
        return view;
    }

    protected void setView(Listenable view) {
        this.view = view;
    }

    /** The view the panel acts on: the one it shows. */
    public Listenable getTarget() {
        return getModel();
    }

    /** The component that holds the panel's view. */
    public abstract Component getViewComponent();

    /** The panel's title: its title text. */
    public String getTitle() {
        return getTitleText();
    }

    /** Opens the panel and shows it. */
    public void open() {
        // Opening always ends shown, while show alone leaves the opened flag as it was.
        opened = true;
        show();
    }

    /** Called when the dock shows the panel. */
    public void show() {
        shown = true;
    }

    /** Called when the dock closes the panel. */
    public void onClose() {
        // Closing clears both flags, so a closed panel is neither opened nor shown.
        shown = false;
        opened = false;
    }

    public boolean isOpened() {
        return opened;
    }

    public boolean isShown() {
        return shown;
    }

    /** Whether the panel can show its view now; a plain panel always can. */
    protected boolean isAvailable() {
        // By default a panel is available exactly when it is supported, that is, when it has a
        // session.
        return isSupported();
    }

    /** Whether the panel's view can be shown at all with this application; a plain panel's always can. */
    protected boolean isSupported() {
        return getSession() != null;
    }

    /** Why the panel cannot show its view, or null when it can. */
    protected String getDisabledMessage() {
        // The title serves as the message, so an unavailable panel says which one it is.
        return isAvailable() ? null : getTitle();
    }

    /** The dock the panels are kept in: it holds the display settings dialog and is told which panels are shown. */
    public interface DockManager {

        DisplaySettingsDialog getDisplaySettingsDialog();

        void setDockableShown(DockableBase2 dockable, boolean shown);
    }

    /**
     * The dock manager is null until the dock sets it.
     */
    private DockManager dockManager;

    public DockManager getDockManager() {
        return dockManager;
    }

    public void setDockManager(DockManager dockManager) {
        this.dockManager = dockManager;
    }
}
