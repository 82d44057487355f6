package unnamed;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import bibliothek.gui.dock.action.DefaultDockActionSource;
import bibliothek.gui.dock.action.DockAction;
import bibliothek.gui.dock.action.LocationHint;

/**
 * A view of the main window's dock: a panel showing a model of the application, which is built when the panel is
 * shown ({@link #refresh()}) and released when it is taken off ({@link #load()}). The dock's manager, set by whoever
 * docks the view, is told which views are loaded.
 */
public abstract class BaseDockable extends AbstractDockable {

    /** The dock the views are kept in: it holds the settings dialog and is told which views are loaded. */
    public interface Manager {

        /**
         * The dialog is shared by the views of the dock.
         */
        SettingsDialog2 getSettingsDialog();

        /**
         * Called with true when the view is activated and false when it is deactivated.
         */
        void setLoaded(BaseDockable view, boolean loaded);
    }

    private final AppContext5 context;
    private final bibliothek.util.Path id;
    private final List<DockAction> extraActions = new ArrayList<>();
    private Manager manager;

    protected BaseDockable(AppContext5 context, bibliothek.util.Path id) {
        super();
        this.context = context;
        this.id = id;
        // The id doubles as the view's placeholder.
        setPlaceholder(id);
    }

    /** The application whose model the view shows. */
    public AppContext5 getContext() {
        return context;
    }

    public Manager getManager() {
        return manager;
    }

    public void setManager(Manager manager) {
        this.manager = manager;
    }

    public bibliothek.util.Path getId() {
        return id;
    }

    /** Registers the view with its application before it is built. */
    protected void prepare() {
        // Activation can happen many times, so the view is registered with its application only
        // once.
        if (context != null && !context.isRegistered(this)) {
            context.register(this);
        }
    }

    /** The actions of the view's title, on its right. */
    protected DefaultDockActionSource createActionSource() {
        return new DefaultDockActionSource(new LocationHint(LocationHint.DOCKABLE, LocationHint.RIGHT));
    }

    /** Adds an action that {@link #addExtraActions(DefaultDockActionSource)} puts in the title. */
    public void addExtraAction(DockAction action) {
        extraActions.add(action);
    }

    /** Puts the actions added with {@link #addExtraAction(DockAction)} into the source. */
    protected void addExtraActions(DefaultDockActionSource source) {
        for (DockAction action : extraActions) {
            source.add(action);
        }
    }

    /** The view is shown in the dock: its manager hears that it is loaded, and its content is laid out. */
    public void activate() {
        // Registers the view before the manager hears it is loaded, so the application knows a
        // view the manager reports.
        prepare();
        if (manager != null) {
            manager.setLoaded(this, true);
        }
        updateContent();
    }

    /** The view is taken off the dock: its manager hears that it is no longer loaded. */
    public void deactivate() {
        // Only the manager is told. The content stays until load releases it.
        if (manager != null) {
            manager.setLoaded(this, false);
        }
    }

    /** The file the view keeps its state in: by default its data path (see {@link #getDataPath()}). */
    protected Path getFilePath() {
        return getDataPath();
    }

    /** The model that defines the view: by default the model it shows (see {@link #getViewModel()}). */
    public AppContext getDefinition() {
        return getViewModel();
    }

    /** Releases the view's content. */
    public void load() {
        // The content is dropped and the emptied pane is laid out and repainted.
        getContentPane().removeAll();
        updateContent();
    }

    /** Shows the view's content again. */
    public void refresh() {
        updateContent();
    }

    /** Lays the content pane out again and repaints it. */
    protected void updateContent() {
        getContentPane().revalidate();
        getContentPane().repaint();
    }

    public String getDescription() {
        return getTitleText();
    }

    /** Whether the view can show its content now. */
    protected boolean canShow() {
        // Needs both an application and a model to show.
        return context != null && isAvailable();
    }

    /** Whether the view has something to show. */
    protected boolean isAvailable() {
        return getViewModel() != null;
    }

    /** Why the view shows nothing: null when it can show its content. */
    protected String getDisabledReason() {
        // The title text doubles as the reason.
        return canShow() ? null : getTitleText();
    }

    /** The folder, relative to the application's settings, where the view keeps its state: named after its id. */
    protected Path getDataPath() {
        // A null id gives an empty path, which is the settings folder itself. The id a/b/c gives
        // the path a/b/c.
        String[] segments = new String[id == null ? 0 : id.getSegmentCount()];
        for (int i = 0; i < segments.length; i++) {
            segments[i] = id.getSegment(i);
        }
        // Paths.get takes the first segment apart from the rest, hence the split.
        return segments.length == 0 ? Paths.get("") : Paths.get(segments[0], Arrays.copyOfRange(segments, 1, segments.length));
    }

    /** The model the view shows: its display component when that is one, else null. */
    public AppContext getViewModel() {
        Component view = getDisplayComponent();
        // Null when the display component is not an AppContext.
        return view instanceof AppContext ? (AppContext) view : null;
    }

    /** The component showing the model. */
    public Component getDisplayComponent() {
        return getComponent();
    }

    /** Saves a picture of the view, in a PNG file the user chooses. */
    protected void onExport(ActionEvent event) {
        Component view = getDisplayComponent();
        // A view not laid out yet has no size, and BufferedImage refuses a width or height of 0.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return;
        }
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new FileNameExtensionFilter("PNG", "png"));
        // A cancelled or failed dialog saves nothing.
        if (chooser.showSaveDialog(SwingUtilities.getWindowAncestor(view)) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = chooser.getSelectedFile();
        // Appends ".png" unless the name already ends in it, in any case: "plot" becomes
        // "plot.png", while "plot.PNG" is kept.
        if (!file.getName().toLowerCase().endsWith(".png")) {
            file = new File(file.getParentFile(), file.getName() + ".png");
        }
        // No alpha channel: pixels the view leaves unpainted stay black.
        BufferedImage image = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        try {
            view.paint(g);
        } finally {
            g.dispose();
        }
        try {
            ImageIO.write(image, "png", file);
        } catch (IOException e) {
            // A write failure is only logged; the user sees no message.
            Log.logger.error("Cannot write " + file + ": " + e.getMessage());
        }
    }
}
