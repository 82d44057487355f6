/*
 * Builds and runs the application's main window. The constructor reads the survey profile and
 * project from the App services, shows a splash while it works, makes the CommandFrame and a
 * DockController with one SplitDockStation, lays the pages, view and tool dockables out on a grid,
 * adds the toolbars and menu bar, registers itself and a view-window handler on the context, and
 * only then shows the frame. Menu items are lambdas wired through addItem, and most of them build
 * a new dialog or task on each click. Dockables that get this window as their manager report
 * through setLoaded, which keeps the context's active view current. The settings dialog is made
 * once and shared, and handle answers hand-over calls by raising the frame.
 */
package unnamed;

import bibliothek.gui.DockController;
import bibliothek.gui.dock.SplitDockStation;
import bibliothek.gui.dock.station.split.SplitDockGrid;
import bibliothek.gui.dock.station.support.PlaceholderStrategy;
import bibliothek.util.Path;

import app.calib.FisheyeBatchCalibrator;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * The main window of the desktop application: the {@link CommandFrame} with the project toolbar
 * on top and a docking station holding the 3D view, the pages tree and the report tool. It is the
 * application's front end and answers the calls that later starts of the program hand over.
 */
public class DesktopWindow implements FrontEnd, RemoteCallHandler, BaseDockable.Manager {

    /** Ids of the dockables, under which the station keeps their places. */
    private static final String VIEW_ID = "view";
    private static final String PAGES_ID = "pages";
    private static final String TOOL_ID = "tool";

    /** Size of the icons of the project toolbar's buttons. */
    private static final int TOOLBAR_ICON_SIZE = 24;
    /** The 3D view keeps the size the station gives it. */
    private static final int VIEW_DEFAULT_SIZE = 0;
    /**
     * Pixel size the frame gets before it is centred on the screen.
     */
    private static final Dimension INITIAL_SIZE = new Dimension(1280, 800);

    /**
     * The shared application context: the constructor stores the frame, site panel, stamp, handler
     * and active view on it, and every dockable, toolbar and dialog here is built from it.
     */
    private final AppContext5 context;
    private final CommandFrame frame;
    private final DockController dockController;
    private final SplitDockStation station;
    private final ViewDockable view;
    private final PagesDockable pages;
    private final ToolDockable tool;
    /** The survey project the start opened, {@code null} without one. */
    private final Geometry2 project;
    /** The settings dialog the views of the dock open on their settings tab, made on first use. */
    private SettingsDialog2 settingsDialog;

    /** Builds the main window of the application and shows it. */
    public DesktopWindow(AppContext5 context) {
        // With no App instance there is no profile and no project, so no splash or project toolbar
        // is shown and the project-based menu items receive null.
        this.context = context;
        App app = App.getInstance();
        SurveyProfile profile = app == null ? null : app.getService(SurveyProfile.class);
        project = app == null ? null : app.getService(Geometry2.class);
        String title = context.getProductName();

        SplashWindow splash = null;
        // The splash needs both the profile and the configuration; without either of them the
        // window is built without one.
        if (profile != null && context.getConfig() != null) {
            splash = new SplashWindow(context.getConfig(), title, profile);
            splash.setVisible(true);
        }

        // The frame goes to the context before any dockable, toolbar or panel built from that
        // context is made.
        frame = new CommandFrame(context, title);
        context.setFrame(frame);

        dockController = new DockController();
        dockController.setRootWindow(frame);
        // The placeholder strategy and the title factory are set on the controller before the
        // station is added to it.
        dockController.getProperties().set(PlaceholderStrategy.PLACEHOLDER_STRATEGY, new DockablePlaceholderStrategy());
        dockController.getDockTitleManager().registerClient(SplitDockStation.TITLE_ID, new DefaultTitleFactory());
        // A vetoable relocator listener gets the chance to refuse a drag of a dockable before the
        // move happens.
        dockController.getRelocator().addVetoableDockRelocatorListener(new TouchDragVetoListener(context));
        station = new SplitDockStation();
        dockController.add(station);
        // windowClosed fires only after the frame is disposed, not on a close request; killing the
        // controller then releases the docking framework's hold on the window.
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                dockController.kill();
            }
        });

        // The view gets VIEW_ID both as its id and as its last argument, and a size of 0;
        // setManager makes its load and release calls reach setLoaded.
        view = new ViewDockable(context, VIEW_ID, title, VIEW_DEFAULT_SIZE, VIEW_ID);
        view.setManager(this);
        // The pages and tool dockables take their ids wrapped in a docking Path, unlike the view,
        // which takes plain strings.
        pages = new PagesDockable(context, new Path(PAGES_ID));
        tool = new ToolDockable(context, new Path(TOOL_ID));
        // The site panel is installed on the context with no page (null) to show.
        context.setSitePanel(new HtmlPageView(null, context));

        // the pages tree on the left, the 3D view right of it, the report tool below the view
        SplitDockGrid grid = new SplitDockGrid();
        // Arguments are x, y, width and height on the grid. The pages take column 0 over all three
        // rows. The view takes rows 0 and 1 of columns 1 to 3, and the tool takes row 2. So the
        // pages tree gets about a quarter of the width, and the view two thirds of the height on
        // the right.
        grid.addDockable(0, 0, 1, 3, pages);
        grid.addDockable(1, 0, 3, 2, view);
        grid.addDockable(1, 2, 3, 1, tool);
        // The grid's tree replaces whatever layout the new station held.
        station.dropTree(grid.toTree());

        frame.getContentPane().setLayout(new BorderLayout());
        // The project toolbar is shown only when a project was opened at start.
        if (project != null) {
            frame.getContentPane().add(new ProjectToolbar(context, TOOLBAR_ICON_SIZE, project), BorderLayout.NORTH);
        }
        frame.getContentPane().add(station.getComponent(), BorderLayout.CENTER);
        frame.getContentPane().add(new SplitPaneToolbar(context, javax.swing.SwingConstants.VERTICAL),
                BorderLayout.WEST);
        frame.getContentPane().add(new MainPanel(context), BorderLayout.SOUTH);
        frame.setJMenuBar(createMenuBar());
        frame.setSize(INITIAL_SIZE);
        frame.setLocationRelativeTo(null);

        // The handler returns a new view window standing at the item when the item is an Entity,
        // and null for any other item.
        context.setStamp(this);
        context.addHandler(ActionType.CREATE_POV_WINDOW,
                (type, item) -> item instanceof Entity locator ? openViewWindow(locator) : null);
        // The splash is hidden and disposed before the frame appears, so the two are never shown
        // together.
        if (splash != null) {
            splash.hideWindow();
            splash.dispose();
        }
        frame.setVisible(true);
    }

    /** The menu bar: one menu per area, each item opening its window or starting its job. */
    private JMenuBar createMenuBar() {
        JMenuBar bar = new JMenuBar();
        bar.add(createProjectMenu());
        bar.add(createViewMenu());
        bar.add(createToolsMenu());
        bar.add(createPlanningMenu());
        bar.add(createReportsMenu());
        bar.add(createImagesMenu());
        bar.add(createSettingsMenu());
        bar.add(createWindowMenu());
        bar.add(createHelpMenu());
        return bar;
    }

    /** Adds an item that runs the action when it is chosen. */
    private static void addItem(JMenu menu, String label, Runnable action) {
        JMenuItem item = new JMenuItem(label);
        // The action runs in the item's action listener, on the event thread, at each choice.
        item.addActionListener(e -> action.run());
        menu.add(item);
    }

    /** Starts a tool task as its own menu item does: the registry records it with its current event. */
    private static void startTask(AbstractSelectionTask task) {
        // The task is handed to the registry together with its current event; nothing else starts
        // it here.
        Registry2.instance().record(task, task.currentEvent());
    }

    /** Projects, files, imports and the licence. */
    private JMenu createProjectMenu() {
        JMenu menu = new JMenu("Project");
        // Without a file selector in the environment, a new EntryStore made from the environment's
        // base name and fingerprint key is used.
        addItem(menu, "New project", () -> {
            AppEnvironment env = AppEnvironment.getInstance();
            EntryStore entries = env.getFileSelector();
            new ProjectCreateDialog(env,
                    entries != null ? entries : new EntryStore(env.getBaseName(), env.getFingerprintKey()));
        });
        addItem(menu, "Workspace",
                () -> new WorkspaceDialog(context.getConfig(), App.getInstance().getService(ModelCatalog.class)));
        addItem(menu, "Import files", () -> ImportFilesDialog.open(frame, context, AppEnvironment.getInstance()));
        addItem(menu, "Import model", () -> ImportDialog2.show(frame, context, context.getConfig()));
        addItem(menu, "Downloads", () -> ImportDialog.show(context));
        addItem(menu, "Import records", () -> new RecordImporter(project, null).show(frame));
        addItem(menu, "Import settings",
                () -> station.drop(new ActionDockable(context, new Path("import"), context.getProperties())));
        addItem(menu, "Publish", () -> {
            // Publishing happens only when the layer registry's current project is a layer
            // Project; otherwise the item does nothing.
            Object current = app.layer.ActionRegistry.getInstance().getCurrentProject();
            if (current instanceof app.layer.Project layerProject) {
                new PublishDialog(frame, layerProject).showModal();
            }
        });
        // The pair dialog opens for the first selected entity that has a file node; with none,
        // nothing opens.
        addItem(menu, "Item pair", () -> context.getSelection().stream().map(Entity2::getFileNode)
                .filter(java.util.Objects::nonNull).findFirst()
                .ifPresent(node -> new ItemPickerDialog(node, frame).setVisible(true)));
        addItem(menu, "Log file", () -> {
            AppEnvironment env = AppEnvironment.getInstance();
            LogFileViewer.showFile(LogFileViewer.findLogFile(env), env);
        });
        addItem(menu, "Activate licence",
                () -> new LicenseManager(ProductType.MYSURVEYAPPLICATION).activate(context.getConfig(), true));
        addItem(menu, "Licence", () -> {
            LicenseManager3 licence = AppEnvironment.getInstance().getSettings();
            // Every LicenseField name is listed as a feature; the list shows only when settings
            // and their licence both exist.
            if (licence != null && licence.getLicense4j() != null) {
                java.util.List<String> features = new java.util.ArrayList<>();
                for (LicenseField field : LicenseField.values()) {
                    features.add(field.name());
                }
                new ItemListDialog(frame, licence.getLicense4j(), features).setVisible(true);
            }
        });
        return menu;
    }

    /** The 3D view, navigation, selection and filters. */
    private JMenu createViewMenu() {
        JMenu menu = new JMenu("View");
        addItem(menu, "Display settings", () -> new DisplaySettingsDialog(frame, view.getView()).setVisible(true));
        addItem(menu, "Scene viewer", () -> new SceneViewerDialog(frame, context, AppEnvironment.getInstance(),
                new ResourceLocator()).setVisible(true));
        addItem(menu, "New view window", () -> openViewWindow(null));
        addItem(menu, "Page view", () -> {
            DockablePanel page = new DockablePanel(context, new Path("page"));
            view.getView().setDockablePanel(page);
            station.drop(page);
        });
        SelectionFilterMenu filterMenu = new SelectionFilterMenu("Filter selection", new app.effect.SelectionFilter());
        // Each time the View menu is opened, the filter submenu is pointed at the first ChildGroup
        // in the selection, or at null when there is none.
        menu.addChangeListener(e -> {
            if (menu.isSelected()) {
                ChildGroup group = (ChildGroup) context.getSelection().stream().filter(ChildGroup.class::isInstance)
                        .findFirst().orElse(null);
                filterMenu.setItem(group, "Isolate", "Exclude", "Clear filter");
            }
        });
        menu.add(filterMenu);
        return menu;
    }

    /** Measure, build, shape and transform tools. */
    private JMenu createToolsMenu() {
        JMenu menu = new JMenu("Tools");
        addItem(menu, "Move handles", () -> context.setEditTool(MeasureTool.primaryMeasurer));
        addItem(menu, "Rotate handles", () -> context.setEditTool(MeasureTool.secondaryMeasurer));
        addItem(menu, "Move tool", () -> Tool.forType(TransformMode.TRANSLATE).attach(view.getViewModel()));
        addItem(menu, "Reference frames", () -> new ImageChooserDialog(frame, "Reference frames", true).showDialog());
        addItem(menu, "Transform", () -> new TransformDialog(frame, null, project, Mode2.FREE).setVisible(true));
        addItem(menu, "Transforms of the selection", () -> TransformListDialog.showFor(Registry2.getActiveTarget()));
        // Each click builds a fresh task with no menu items and hands it to startTask.
        addItem(menu, "Arc mesh", () -> startTask(new ArcMeshTool((java.util.List<MenuItem>) null, 20)));
        addItem(menu, "Segment mesh", () -> startTask(new SegmentMeshTool((java.util.List<MenuItem>) null, 20)));
        addItem(menu, "Find route", () -> startTask(new RouteFinder((java.util.List<MenuItem>) null, 20)));
        addItem(menu, "Trace from a picked point", () -> {
            // The first selected point is read when the item is chosen; the pick callback later
            // treats each pick as a PickResult2 and reports success.
            FileNode node = SelectionManager.getFirstSelectedPoint();
            SelectionManager.getInstance().startAction(new StartPointAction(), node, pick -> {
                TraceBuilder.startOperation(((PickResult2) pick).getShape(), node, context.getProgressPanel());
                return ActionResult.SUCCESS;
            });
        });
        addItem(menu, "Wall boundaries", () -> {
            // Needs an open project; the task runs on the document's root node and the active
            // node.
            if (project != null) {
                new WallBoundaryTask(context.getProgressPanel(),
                        project.getDocument().getRootNode(), project, SelectionManager.getActiveNode()).execute();
            }
        });
        // Runs on every registered ItemActionHandler; with none registered the item does nothing.
        addItem(menu, "Recognise parts",
                () -> context.getRegistered(ItemActionHandler.class).forEach(ItemActionHandler::clusterItems));
        addItem(menu, "Search items",
                () -> context.getRegistered(ItemActionHandler.class).forEach(h -> h.launchSearchTask(false)));
        addItem(menu, "Pair items",
                () -> context.getRegistered(ItemActionHandler.class).forEach(h -> h.launchPairTask(false)));
        addItem(menu, "Item notifications", () -> AlertButton.getInstance().showPopup());

        return menu;
    }

    /** 4D planning. */
    private JMenu createPlanningMenu() {
        JMenu menu = new JMenu("Planning");
        addItem(menu, "4D planning", () -> {
            // An existing planning window is reused; a new one is made only when getInstance
            // returns null.
            MainFrame4 planning = MainFrame4.getInstance();
            (planning != null ? planning : new MainFrame4(context, context.getProperties())).setVisible(true);
        });
        addItem(menu, "Planning calendar", () -> {
            MainFrame calendar = MainFrame.getInstance();
            (calendar != null ? calendar : new MainFrame(context, context.getSettings())).setVisible(true);
        });
        // These actions get a supplier instead of the project itself, so they can read the
        // planning project later than when the menu is built.
        menu.add(new ClashesAction(context::getPlanningProject, "Clashes"));
        menu.add(new ApplyOptionsAction(context::getPlanningProject, "Apply event options"));
        menu.add(new EnableOptionAction(context::getPlanningProject, "Enable events"));
        menu.add(new ShowClashesAction(() -> context, "Clashes layer"));
        addItem(menu, "Mission placement", () -> new PlacementFrame(Session.getCurrent(), null).setVisible(true));

        return menu;
    }

    /** Checks, reports, tables and exports. */
    private JMenu createReportsMenu() {
        JMenu menu = new JMenu("Reports");
        addItem(menu, "Duplicate names", () -> new DuplicateReport(project, null).show(frame));
        addItem(menu, "Survey report", () -> new ReportGenerator(Registry2.getCurrent()).generateReport());
        addItem(menu, "Table export", () -> new TableExportFrame().setVisible(true));
        addItem(menu, "Column view table", () -> {
            if (Project.getCurrent() != null) {
                new LayerPanel(Project.getCurrent(), null).setVisible(true);
            }
        });

        return menu;
    }

    /** Capture, images, calibration, point clouds and rendering. */
    private JMenu createImagesMenu() {
        JMenu menu = new JMenu("Images");
        addItem(menu, "Screenshot", () -> {
            try {
                new CaptureDialog(frame, view.getViewModel(), context).setVisible(true);
            } catch (AWTException e) {
                Log.Logs.error("no screenshot: " + e.getMessage());
            }
        });
        addItem(menu, "Record video", () -> new RecordingDialog(frame));
        addItem(menu, "Image list", () -> new ImageListDialog(frame).setVisible(true));
        // The scan is imported as the VIRTUAL kind, labelled with that kind's description, at the
        // view's camera transform.
        addItem(menu, "Import scan", () -> new ScanImportDialog(frame,
                view.getViewModel().getContext().getCameraTransform(), Describable.VIRTUAL,
                Describable.VIRTUAL.getDescription()));
        addItem(menu, "Calibrate fisheye frames", () -> FisheyeBatchCalibrator.calibrateAll());
        addItem(menu, "Section images",
                () -> startTask(new SectionImageExporter((java.util.List<MenuItem>) null, 20)));
        addItem(menu, "Export tiles", () -> {
            // Tiles are made only for an active entity, and the work goes to the shared task queue
            // instead of running in the menu's action.
            Entity scan = view.getViewModel().getActiveEntity();
            if (scan != null) {
                AppContext4.getTaskQueue()
                        .submit(() -> new TileExporter(scan, null).generateTiles(new BackgroundTask()));
            }
        });

        return menu;
    }

    /** The settings dialogs. */
    private JMenu createSettingsMenu() {
        JMenu menu = new JMenu("Settings");
        addItem(menu, "Settings", () -> new SettingsDialog(frame, context).present());
        addItem(menu, "Preferences", () -> getSettingsDialog().setVisible(true));
        addItem(menu, "Patch settings",
                () -> PatchSettingsDialog.showPatchDialog(frame, app.effect.EffectMode.DEMO_PATCH, true));
        addItem(menu, "Units and coordinates",
                () -> new UnitConversionDialog(frame, null, Registry2.getCurrent(), DialogMode.FREE).setVisible(true));
        addItem(menu, "Render options", () -> new OptionsDialog(frame).setVisible(true));

        return menu;
    }

    /** The program's other main windows. */
    private JMenu createWindowMenu() {
        JMenu menu = new JMenu("Window");
        addItem(menu, "Pages window", () -> {
            // The pages window is made once and kept on the context, so later choices show the
            // same window. The local name hides the pages field.
            java.awt.Window pages = context.getToolWindow();
            if (pages == null) {
                pages = new MainFrame2(context, context.getSettings(), context.getProductName(), context.getSettings());
                context.setToolWindow(pages);
            }
            pages.setVisible(true);
        });
        // Each choice makes a new detection window.
        addItem(menu, "Detection window", () -> new MainWindow(context, context.getSettings(), context.getProductName(),
                context.getSettings()).showWindow(true));

        return menu;
    }

    /** About the program. */
    private JMenu createHelpMenu() {
        JMenu menu = new JMenu("Help");
        addItem(menu, "About", () -> new AboutDialog(context, frame, context.getConfig()).setVisible(true));

        return menu;
    }

    /** Drops a new view window on the station, standing at the locator when one is given. */
    private ViewDockable2 openViewWindow(Entity locator) {
        // The number is the count of view windows registered before this one, plus 1: with two
        // registered, the new one is window 3. It must be read before register adds this window.
        ViewDockable2 window = new ViewDockable2(context, context.getRegistered(ViewDockable2.class).size() + 1,
                context.getProductName());
        window.setManager(this);
        context.register(window);
        station.drop(window);
        // The view is moved only when a locator was given and the window has a view.
        if (locator != null && window.getView() != null) {
            window.getView().moveTo(locator);
        }
        return window;
    }

    @Override
    public SettingsDialog2 getSettingsDialog() {
        // Made on first use and kept, so the Preferences item and the views all share one dialog.
        if (settingsDialog == null) {
            settingsDialog = new SettingsDialog2(frame, context);
        }
        return settingsDialog;
    }

    /** A view of the dock was built or released: the view built last is the one the bars and keys act on. */
    @Override
    public void setLoaded(BaseDockable dockable, boolean loaded) {
        // Only the two view dockable types give a view; any other dockable gives null, so loading
        // one clears the active view.
        AppContext shown = dockable instanceof ViewDockable v ? v.getView()
                : dockable instanceof ViewDockable2 w ? w.getView() : null;
        if (loaded) {
            context.setActiveView(shown);
        } else if (context.getActiveView() == shown) {
            context.setActiveView(null);
        }
    }

    public CommandFrame getFrame() {
        return frame;
    }

    public DockController getDockController() {
        return dockController;
    }

    public ViewDockable getView() {
        return view;
    }

    public PagesDockable getPages() {
        return pages;
    }

    public ToolDockable getTool() {
        return tool;
    }

    @Override
    public void refresh() {
        // The views are refreshed first; the frame is then laid out again and repainted.
        context.refreshViews();
        frame.revalidate();
        frame.repaint();
    }

    /** Brings the window to the front, restored if it was iconified. */
    @Override
    public CommandFrame openWindow() {
        Runnable raise = () -> {
            // Only the ICONIFIED bit is cleared, so other state bits, such as maximised, stay as
            // they were.
            if ((frame.getExtendedState() & Frame.ICONIFIED) != 0) {
                frame.setExtendedState(frame.getExtendedState() & ~Frame.ICONIFIED);
            }
            frame.setVisible(true);
            frame.toFront();
        };
        // Off the event thread the raise is queued, so the frame can be returned before it has
        // come to the front.
        if (SwingUtilities.isEventDispatchThread()) {
            raise.run();
        } else {
            SwingUtilities.invokeLater(raise);
        }
        return frame;
    }

    /**
     * A later start of the program handed its options over: this window takes the start over and
     * comes to the front. Returns {@code false} once the window is closed.
     */
    @Override
    public boolean handle(Map<String, String> args) {
        // A disposed frame is no longer displayable, so once the window is closed later starts are
        // refused; the options are only logged, not applied.
        if (!frame.isDisplayable()) {
            return false;
        }
        Log.Logs.info("options handed over by another start: " + args);
        openWindow();
        return true;
    }
}
