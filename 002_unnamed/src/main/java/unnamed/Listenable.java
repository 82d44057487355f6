package unnamed;

import geometry.StateFlag;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.undo.UndoManager;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.utils.universe.SimpleUniverse;

/**
 * Base of the views that others listen to: a panel that keeps its event handlers and attached scene
 * views, its projection, layout mode, zoom, cursor and undo history, and tells its handlers when the
 * data it shows changes. The static part keeps the diagnostic flags and counters shared by the views
 * and shows their context menus.
 */
public class Listenable extends JPanel implements EventListener, java.awt.event.MouseListener,
        java.awt.event.MouseMotionListener, java.awt.event.MouseWheelListener {

    private static final long serialVersionUID = 1L;

    // ---------------------------------------------------------------------------------------------
    // shared state

    public static boolean debug = false;
    public static boolean debugEnabled = false;

    /**
     * Shared by every view and handed out as they are: callers of counters, getCounters and
     * getStateFlags get the same arrays.
     */
    private static Counter[] counters;
    private static Counter2[] counters2;
    private static Counter counter;
    private static StateFlag[] stateFlags;
    private static MenuGroup currentMenu;
    private static JPopupMenu currentPopup;
    private static boolean menuBlocked;

    public static Counter[] counters() {
        return counters;
    }

    public static void setCounters(Counter[] values) {
        counters = values;
    }

    public static Counter2[] getCounters() {
        return counters2;
    }

    public static void setCounters2(Counter2[] values) {
        counters2 = values;
    }

    /** A copy of the shared Counter2 array, or null when there is none. */
    public static Counter2[] counterSnapshot() {
        // clone is shallow: the array is new, but the Counter2 objects in it are shared.
        return counters2 != null ? counters2.clone() : null;
    }

    public static Counter getCounter() {
        return counter;
    }

    public static void setCounter(Counter value) {
        counter = value;
    }

    public static StateFlag[] getStateFlags() {
        return stateFlags;
    }

    public static void setStateFlags(StateFlag[] flags) {
        stateFlags = flags;
    }

    /** The display mode of the given name, DEFAULT when the name is unknown. */
    public static DisplayMode parseMode(String name) {
        if (name != null) {
            for (DisplayMode mode : DisplayMode.values()) {
                // Case is ignored and the name trimmed; null and unknown names fall through to
                // DEFAULT.
                if (mode.name().equalsIgnoreCase(name.trim())) {
                    return mode;
                }
            }
        }
        return DisplayMode.DEFAULT;
    }

    // ---------------------------------------------------------------------------------------------
    // context menus

    /** The menu shown last, while it is open; else null. */
    public static MenuGroup currentOwner() {
        // A popup hidden some other way still leaves currentMenu set; the visibility check keeps
        // it from being reported.
        return currentPopup != null && currentPopup.isVisible() ? currentMenu : null;
    }

    public static boolean isMenuBlocked() {
        return menuBlocked;
    }

    public static void setMenuBlocked(boolean blocked) {
        menuBlocked = blocked;
    }

    /** Shows menu as a popup at (x, y) of invoker, unless menus are blocked or it has no items. */
    public static void showMenu(MenuGroup menu, Component invoker, int x, int y) {
        // When menus are blocked or this one is empty, nothing is shown and any open menu stays.
        if (menu == null || menuBlocked || menu.getItems() == null || menu.getItems().isEmpty()) {
            return;
        }
        // Hides and forgets the previous popup before the new one is recorded, so only one is
        // tracked at a time.
        dismissMenu();
        // Every call takes the popup from Defaults.defaultValue, so showing a new menu refills
        // that same object.
        ModelPopupMenu popup = Defaults.defaultValue;
        popup.setMenuModel(menu);
        currentMenu = menu;
        currentPopup = popup;
        popup.show(invoker, x, y);
    }

    /** Shows menu where the mouse is, over the component under it. */
    public static void showMenu(MenuGroup menu) {
        java.awt.PointerInfo pointer = java.awt.MouseInfo.getPointerInfo();
        if (pointer == null) {
            return;
        }
        // The pointer location is in screen coordinates, so no invoker is passed to translate
        // from.
        java.awt.Point p = pointer.getLocation();
        showMenu(menu, null, p.x, p.y);
    }

    public static void show(MenuGroup menu, Component invoker, int x, int y) {
        showMenu(menu, invoker, x, y);
    }

    public static void dismissMenu() {
        if (currentPopup != null) {
            currentPopup.setVisible(false);
        }
        // The fields are cleared even when no popup was set, so this can be called at any time.
        currentPopup = null;
        currentMenu = null;
    }

    // ---------------------------------------------------------------------------------------------
    // the view

    public JComponent component = this;
    /**
     * With no registry, setCursorName always falls back to the default cursor.
     */
    public CursorRegistry cursorRegistry;
    protected Context canvas;
    public boolean hovered;

    private AppContext2 context;
    private Attachment2 attachment;
    private boolean decorated;
    private boolean interactive;
    private final List<EventHandler2> handlers = new CopyOnWriteArrayList<>();
    private final List<SceneView> sceneViews = new CopyOnWriteArrayList<>();
    private final UndoManager undoManager = new UndoManager();
    private Projection4 projection = Projection4.PERSPECTIVE;
    private LayoutMode layoutMode;
    private Color borderColor = Color.GRAY;
    private String description;
    private String displayName;
    private String cursorName;
    private RenderItem renderItem;
    private ZoomPanel zoomPanel;
    private FaceDirection facing = FaceDirection.FRONT;
    private boolean modeActive;
    private boolean shown = true;
    private boolean toggled;
    private boolean commandsEnabled = true;
    private boolean modified;
    private boolean viewActive;
    private int stepX;
    private int stepY;
    private int stepZ;
    private int zoomX = 100;
    private int zoomY = 100;
    private int changes;
    private boolean busy;
    private boolean refreshing;
    private boolean open;
    private boolean locked;
    private boolean attached;

    /**
     * No context, attachment or canvas: renderContext stays null and the 3D methods return early.
     */
    public Listenable() {
    }

    public Listenable(AppContext2 context, boolean decorated, boolean interactive, Attachment2 attachment) {
        this.context = context;
        this.decorated = decorated;
        this.interactive = interactive;
        this.attachment = attachment;
        // Only 3D views get a canvas, and only with a screen: getPreferredConfiguration queries
        // the screen devices, which a headless environment lacks.
        if ((attachment == Attachment2.VIEW3D || attachment == Attachment2.POV) && !GraphicsEnvironment.isHeadless()) {
            canvas = new Context(SimpleUniverse.getPreferredConfiguration());
            // The scene's own view is attached first, so getPicker and render reach it before
            // views attached later.
            scene.setView(new SceneView(scene));
            attach(scene.getView());
        }
    }

    /** The 3D canvas of a 3D view (VIEW3D or POV) made by the constructor; null for other views and headless. */
    public Context renderContext() {
        return canvas;
    }

    public Context getRenderContext() {
        return canvas;
    }

    /** The camera of a 3D view: its canvas, which knows where the eye is; null for other views. */
    public Context getCamera() {
        return canvas;
    }

    public AppContext2 getContext() {
        return context;
    }

    public boolean isDecorated() {
        return decorated;
    }

    public boolean isInteractive() {
        return interactive;
    }

    public Attachment2 getAttachment() {
        return attachment;
    }

    public Attachment2 getViewType() {
        return attachment;
    }

    /** True when other is a view of the same kind. */
    public boolean accepts(Listenable other) {
        // Two views without an attachment also accept each other, since null == null.
        return other != null && other.attachment == attachment;
    }

    /** True when this view takes the given view's input: one of the same kind. */
    public boolean acceptsView(Listenable view) {
        return accepts(view);
    }

    public boolean isActive() {
        return viewActive;
    }

    /** The title of the view: its display name. */
    public String getTitle() {
        return displayName;
    }

    public String describe() {
        // A null attachment or name is left out: "Listenable[POV] Main" with both, "Listenable"
        // with neither.
        return getClass().getSimpleName() + (attachment != null ? "[" + attachment + "]" : "")
                + (displayName != null ? " " + displayName : "");
    }

    // handlers and scene views

    public void addHandler(EventHandler2 handler) {
        // Null and duplicates are ignored. The copy-on-write list lets fireEvent iterate while
        // handlers add or remove themselves.
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public void addListener(EventHandler2 handler) {
        addHandler(handler);
    }

    public void removeHandler(EventHandler2 handler) {
        handlers.remove(handler);
    }

    public List<EventHandler2> getHandlers() {
        // A copy; changing it does not change the handlers.
        return new ArrayList<>(handlers);
    }

    public void attach(SceneView view) {
        // Null and views already attached are ignored.
        if (view != null && !sceneViews.contains(view)) {
            sceneViews.add(view);
        }
    }

    public void detach(SceneView view) {
        sceneViews.remove(view);
    }

    /** What picks in this view are made with: the render context of the first 3D view showing it; null if none does. */
    public RenderContext getPicker() {
        // The first in attach order wins, which puts the scene's own view ahead in 3D views.
        for (SceneView view : sceneViews) {
            if (view.getProject() != null) {
                return view.getProject();
            }
        }
        return null;
    }

    public List<SceneView> getSceneViews() {
        return new ArrayList<>(sceneViews);
    }

    /** Puts the branch of this view under group (a new group when null) for the viewer and returns it. */
    public BranchGroup buildGroup(Listenable viewer, BranchGroup group) {
        BranchGroup target = group != null ? group : new BranchGroup();
        // Java 3D lets capabilities be set only before a group is live, so this must run before
        // the group is added to a live scene.
        target.setCapability(BranchGroup.ALLOW_DETACH);
        return target;
    }

    // data changes

    public void onAdded(Bundle data) {
        dataChanged();
    }

    public void onChanged(Bundle data) {
        dataChanged();
    }

    public void onRemoved(Bundle data) {
        dataChanged();
    }

    private void dataChanged() {
        // Counts every add, change and remove, whatever the data, before the refresh.
        changes++;
        refresh();
    }

    /** Number of data changes told to this view. */
    public int getChangeCount() {
        return changes;
    }

    public void refresh() {
        revalidate();
        repaint();
    }

    /** Shows the listed objects in this view again (undoing a hide in this view); refreshes the view when asked. */
    public void apply(List<?> items, boolean refresh) {
        if (items != null) {
            for (Object item : items) {
                // Anything that is not an Item5 is skipped; this only shows, never hides.
                if (item instanceof Item5) {
                    ((Item5) item).setVisibleTo(this, true);
                }
            }
        }
        if (refresh) {
            refresh();
        }
    }

    // undo

    public UndoManager getUndoManager() {
        return undoManager;
    }

    public void undo() {
        // Refreshes only when there was something to undo.
        if (undoManager.canUndo()) {
            undoManager.undo();
            refresh();
        }
    }

    public void redo() {
        if (undoManager.canRedo()) {
            undoManager.redo();
            refresh();
        }
    }

    // view state

    public Projection4 getProjection() {
        return projection;
    }

    public void setProjection(Projection4 projection) {
        this.projection = projection;
        refresh();
    }

    public LayoutMode getLayoutMode() {
        return layoutMode;
    }

    public void setLayoutMode(LayoutMode layoutMode) {
        // Unlike setProjection, no refresh follows.
        this.layoutMode = layoutMode;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public RenderItem getRenderItem() {
        return renderItem;
    }

    public void setRenderItem(RenderItem renderItem) {
        this.renderItem = renderItem;
    }

    public ZoomPanel getZoomPanel() {
        return zoomPanel;
    }

    public void setZoomPanel(ZoomPanel zoomPanel) {
        this.zoomPanel = zoomPanel;
    }

    /** Ends the hover state of the view (as when the pointer left it). */
    public void cancelHover() {
        hovered = false;
        repaint();
    }

    /** Sets the cursor of the view to the registered cursor of that name. */
    public void setCursorName(String name) {
        this.cursorName = name;
        // An unknown name or no registry gives the default cursor; the name is kept anyway, so
        // setBusy(false) tries it again.
        CursorHolder holder = cursorRegistry != null && name != null ? cursorRegistry.findCursor(name) : null;
        Cursor cursor = holder != null ? holder.getCursor() : null;
        // Called while busy, this replaces the wait cursor.
        component.setCursor(cursor != null ? cursor : Cursor.getDefaultCursor());
    }

    public String getCursorName() {
        return cursorName;
    }

    public FaceDirection getFacing() {
        return facing;
    }

    /** Looks at the model from the given side. */
    public void lookAt(FaceDirection direction) {
        facing = direction;
        refresh();
    }

    /** Turns the view a quarter round to the given side, seen from the current side. */
    public void turn(FaceDirection direction) {
        FaceDirection[] round = { FaceDirection.FRONT, FaceDirection.RIGHT, FaceDirection.BACK, FaceDirection.LEFT };
        int at = java.util.Arrays.asList(round).indexOf(facing);
        // UP and DOWN, or a current side off the ring (after looking up or down), are taken as
        // given. Turning FRONT keeps the side but still refreshes.
        if (at < 0 || direction == FaceDirection.UP || direction == FaceDirection.DOWN) {
            facing = direction;
        } else if (direction == FaceDirection.RIGHT) {
            // Ring order is FRONT, RIGHT, BACK, LEFT. Facing RIGHT (1) and turning LEFT gives (1 +
            // 3) % 4 = 0, FRONT; adding 3 stands for -1 without a negative index.
            facing = round[(at + 1) % 4];
        } else if (direction == FaceDirection.LEFT) {
            facing = round[(at + 3) % 4];
        } else if (direction == FaceDirection.BACK) {
            facing = round[(at + 2) % 4];
        }
        refresh();
    }

    /** Moves the view one step in that direction. */
    public void move(MoveDirection direction) {
        // Steps add up from the start; resetNavigation sets them back to 0.
        stepX += direction.getDx();
        stepY += direction.getDy();
        stepZ += direction.getDz();
        refresh();
    }

    /** How many steps the view was moved from its start, along x, y and z. */
    public int[] getSteps() {
        // A new array on each call, in the order x, y, z.
        return new int[] { stepX, stepY, stepZ };
    }

    /** Back to the front view at 100 %, not moved. */
    public void resetNavigation() {
        facing = FaceDirection.FRONT;
        stepX = 0;
        stepY = 0;
        stepZ = 0;
        // Zoom is in percent; 100 is the start.
        zoomX = 100;
        zoomY = 100;
        refresh();
    }

    public void setZoom(int x, int y) {
        zoomX = x;
        zoomY = y;
        refresh();
    }

    public int getZoomX() {
        return zoomX;
    }

    public int getZoomY() {
        return zoomY;
    }

    public boolean isModeActive() {
        return modeActive;
    }

    public void setModeActive(boolean modeActive) {
        this.modeActive = modeActive;
    }

    /** True while the view is to be shown (and drawn). */
    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public boolean isToggled() {
        return toggled;
    }

    public void setToggled(boolean toggled) {
        this.toggled = toggled;
    }

    public boolean isCommandsEnabled() {
        return commandsEnabled;
    }

    public void setCommandsEnabled(boolean commandsEnabled) {
        this.commandsEnabled = commandsEnabled;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public boolean isViewActive() {
        return viewActive;
    }

    public void setViewActive(boolean viewActive) {
        this.viewActive = viewActive;
    }

    // events

    /** Tells every handler that an event of that type happened on this view. */
    public void fireEvent(EventType2 type) {
        EventContext event = new EventContext(this, type);
        for (EventHandler2 handler : handlers) {
            // Handlers are called in the order they were added, on the caller's thread.
            handler.handleEvent(event);
        }
    }

    // work state

    public boolean isBusy() {
        return busy;
    }

    /** Marks the view busy (wait cursor) or idle (the cursor of its cursor name). */
    public void setBusy(boolean busy) {
        // Returns early when nothing changes, so repeated calls don't reset the cursor.
        if (this.busy == busy) {
            return;
        }
        this.busy = busy;
        if (busy) {
            component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        } else {
            // Leaving busy puts back the named cursor, or the default one.
            setCursorName(cursorName);
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Marks that the view is being redrawn; when that ends the view is drawn again. */
    public void setRefreshing(boolean refreshing) {
        // Only the change from refreshing to not refreshing draws again; other calls just set the
        // flag.
        boolean ended = this.refreshing && !refreshing;
        this.refreshing = refreshing;
        if (ended) {
            refresh();
        }
    }

    public boolean isOpen() {
        return open;
    }

    /** Opens or closes the view. */
    public void setOpenState(boolean open) {
        this.open = open;
        refresh();
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isAttached() {
        return attached;
    }

    /** Marks the view as attached to its renderer, busy while that is loading. */
    public void setAttached(boolean busy) {
        // Always sets attached, whatever the argument; this flag is apart from ViewState.attached,
        // which onDetach clears.
        this.attached = true;
        setBusy(busy);
    }

    // ---------------------------------------------------------------------------------------------
    // navigation of the 3D views: the walker (camera control), the view's options and its scene contribution

    /** Where the user stands and looks when walking or flying through the scene. */
    protected final WalkController cameraControl = new WalkController();
    /** The axes drawn in the view, when the view draws them as a component. */
    protected Component axes;
    /** Whether the 3D cursor is drawn in the view. */
    protected boolean cursorEnabled;
    /** What the last navigation step changed of the camera. */
    protected CameraChange pendingEvent;
    /** The number the view is saved under. */
    protected int viewId;
    private boolean ready;
    private boolean axesVisible;
    private boolean compassShown;
    private boolean preferredFlag;
    private boolean statusBarShown;
    private boolean toolbarVisible;
    private boolean overlayEnabled;
    private boolean gridVisible;
    private JComponent overlay;
    private final java.util.Map<String, Boolean> namedFlags = new java.util.concurrent.ConcurrentHashMap<>();

    /** Whether the view is set up and can draw. */
    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isAxesVisible() {
        return axesVisible;
    }

    public void setAxesVisible(boolean visible) {
        this.axesVisible = visible;
        // axes is null unless the view draws the axes as a component; the flag is kept either way.
        if (axes != null) {
            axes.setVisible(visible);
        }
        repaint();
    }

    public boolean isCompassShown() {
        return compassShown;
    }

    public void setCompass(boolean shown) {
        this.compassShown = shown;
        repaint();
    }

    /** Whether the view is the preferred one of its kind. */
    public boolean isPreferredFlag() {
        return preferredFlag;
    }

    public void setPreferredFlag(Boolean preferred) {
        // Null counts as false.
        this.preferredFlag = preferred != null && preferred.booleanValue();
    }

    public boolean isStatusBarShown() {
        return statusBarShown;
    }

    public void setStatusBar(boolean shown) {
        this.statusBarShown = shown;
        revalidate();
    }

    public boolean isToolbarVisible() {
        return toolbarVisible;
    }

    public void setToolbarVisible(boolean visible) {
        this.toolbarVisible = visible;
        revalidate();
    }

    public boolean isOverlayEnabled() {
        return overlayEnabled;
    }

    public void setOverlayEnabled(boolean enabled) {
        this.overlayEnabled = enabled;
        if (overlay != null) {
            overlay.setVisible(enabled);
        }
    }

    public boolean isGridVisible() {
        return gridVisible;
    }

    public void setGridVisible(boolean visible) {
        this.gridVisible = visible;
        // Passed to the canvas when there is one; without a canvas only the flag is kept.
        if (renderContext() != null) {
            renderContext().setGridVisible(visible);
        }
        repaint();
    }

    /** The component drawn over the canvas, or null. */
    public JComponent getOverlay() {
        return overlay;
    }

    public void setOverlay(JComponent overlay) {
        this.overlay = overlay;
    }

    /** Records what the navigation step changes of the camera. */
    public void dispatch(CameraChange change) {
        this.pendingEvent = change;
    }

    /** The up direction of the view: the canvas camera's, or the world's y axis without a canvas. */
    public geometry.Vector3dExt getUpVector() {
        return renderContext() != null ? new geometry.Vector3dExt(renderContext().getUpAxis())
                : new geometry.Vector3dExt(0.0, 1.0, 0.0);
    }

    /** The kind of view, as shown to the user: its class name. */
    public String getTypeName() {
        return getClass().getSimpleName();
    }

    /** The actions the view's toolbar offers; a plain view offers none. */
    protected List<ViewAction> getToolbarActions() {
        return java.util.Collections.emptyList();
    }

    /** Sets a named flag of the view. */
    public void setNamedFlag(String name, boolean value) {
        if (name != null) {
            // ConcurrentHashMap takes no null keys, hence the name check here and in hasSetting.
            namedFlags.put(name, value);
            repaint();
        }
    }

    /** Whether the named flag is on for the view. */
    public boolean hasSetting(String name) {
        // A name never set reads as false.
        return name != null && namedFlags.getOrDefault(name, Boolean.FALSE);
    }

    /** Whether the view takes input in the phase: while the walker walks. */
    protected boolean acceptsInput(Phase phase) {
        // True only while the walker is active and walking; flying gives false.
        return cameraControl.isActive() && cameraControl.getMode() == NavigationMode.WALK;
    }

    /** The menu items for the click: those of the application's click handler, if it has one. */
    public List<MenuItem> pickAt(InputContext context) {
        ClickHandler handler = getContext() != null ? getContext().getMenuProvider() : null;
        // Null when there is no click handler or no context; otherwise a copy of the handler's
        // items.
        return handler == null || context == null ? null : new ArrayList<>(handler.collectItems(context));
    }

    /** Switches the camera control to the navigation mode: walking keeps it on the ground, flying doesn't. */
    protected void applyNavigationMode(NavigationMode mode) {
        cameraControl.setMode(mode);
        cameraControl.setGravity(mode == NavigationMode.WALK);
    }

    /** Puts the canvas camera at the eyes of the camera control, looking where it looks. */
    public void refreshView() {
        Context c = renderContext();
        if (c == null) {
            return;
        }
        // The target is one direction vector ahead of the eye, so only the direction sets where
        // the camera looks.
        geometry.Point3dExt eye = cameraControl.getEyePosition(getUpVector());
        geometry.Point3dExt target = new geometry.Point3dExt(eye);
        target.add(cameraControl.getDirection());
        c.setLookAt(eye, null, target, null, true, false);
    }

    /**
     * Brings the point into view: the camera keeps its direction and distance and comes to look at the point. The
     * target and the tilt are for the views that place the camera by them.
     */
    protected void moveCameraTo(geometry.Point3dExt point, ActiveTarget target, boolean tilt) {
        Context c = renderContext();
        if (c == null || point == null) {
            return;
        }
        geometry.Point3dExt pivot = c.getPivotPoint(null);
        geometry.Point3dExt eye = c.getPosition();
        // eye + point - pivot keeps the eye's offset from the pivot: pivot (0, 0, 0), eye (0, -10,
        // 5) and point (3, 4, 0) give eye (3, -6, 5).
        eye.add(point);
        eye.sub(pivot);
        c.setLookAt(eye, null, point, null, true, false);
    }

    /** Takes what is dropped on the view; a plain view takes nothing. */
    protected boolean handleDrop(java.awt.dnd.DropTargetDropEvent event) {
        // A drop has to be answered; rejecting it ends the drag for its source.
        event.rejectDrop();
        return false;
    }

    // ---------------------------------------------------------------------------------------------
    // the point-of-view part of the 3D views: their scene, work state, layers, station and hooks

    /** Flags of a view's work: overlay shown, zooming, attached to its renderer, suspended, ready. */
    public static class ViewState {
        public boolean overlayVisible = true;
        public boolean zooming;
        public boolean attached;
        public boolean suspended;
        public boolean ready;
        private RenderContext2 overlay;

        /** Keeps the overlay the view shows, and whether it is visible. */
        public void attach(RenderContext2 overlay) {
            this.overlay = overlay;
            // A null overlay keeps the last visibility, so cleanup leaves overlayVisible as it
            // was.
            if (overlay != null) {
                overlayVisible = overlay.isVisible();
            }
        }

        public RenderContext2 getOverlay() {
            return overlay;
        }
    }

    /** Flags of the frame being drawn. */
    public static class RenderState {
        public boolean locatorChanged;
        public boolean rendering;
    }

    /** A point marked in the view, once it is set. */
    public static class PickMarker {
        private final geometry.Point3dExt position = new geometry.Point3dExt();
        private boolean set;

        public geometry.Point3dExt getPosition() {
            // A copy, so callers cannot move the marker.
            return new geometry.Point3dExt(position);
        }

        public boolean isSet() {
            return set;
        }

        public void set(geometry.Point3dExt point) {
            // A null point clears the flag but keeps the old coordinates, which getPosition still
            // returns.
            set = point != null;
            if (point != null) {
                position.set(point);
            }
        }

        public void clear() {
            set = false;
        }
    }

    /** What was picked last in the view: the marked point and the shape selected. */
    public static class PickState {
        public final PickMarker marker = new PickMarker();
        public Shape2 selectedShape;
    }

    /** How the view's layers are shown. */
    public static class LayerDisplay {
        public boolean visible = true;
    }

    /** The display settings of the view. */
    public static class DisplayConfig {
        public final LayerDisplay view = new LayerDisplay();
    }

    /**
     * One daemon thread shared by all views: their tasks run one at a time, in order, and don't
     * keep the JVM alive.
     */
    private static final java.util.concurrent.ExecutorService EXECUTOR =
            java.util.concurrent.Executors.newSingleThreadExecutor(r -> {
                Thread thread = new Thread(r, "view-refresh");
                thread.setDaemon(true);
                return thread;
            });

    /** The render context of the view's scene: its camera, role colours and scene root. */
    protected RenderContext scene = new RenderContext();
    protected ViewState state = new ViewState();
    protected PickState pickState = new PickState();
    protected DisplayMode viewMode = DisplayMode.DEFAULT;
    private final RenderState renderState = new RenderState();
    private final DisplayConfig displayConfig = new DisplayConfig();
    private final List<Material3> layers = new CopyOnWriteArrayList<>();
    private final java.util.Set<ScanType> scanTypes = java.util.EnumSet.noneOf(ScanType.class);
    private List<AppConfig> renderList = new ArrayList<>();
    private boolean multiRender;
    private ConvertRequest convertRequest;
    private ChangeNotice changeNotice;
    private ActiveTarget target;
    private Shape2 shape;
    private boolean docked;
    private boolean iconMode;
    private boolean antialias;
    private boolean depthTest;
    private boolean culling;
    private boolean blend;

    {
        // Runs after the field initializers above it, so scene is already made; moving this block
        // above scene would meet null.
        scene.setListenable(this);
        addComponentListener(new java.awt.event.ComponentAdapter() {
            @Override
            public void componentResized(java.awt.event.ComponentEvent e) {
                // Goes through the overridable componentResized, so a subclass's version runs on
                // resize.
                Listenable.this.componentResized(e);
            }
        });
    }

    public RenderState renderState() {
        return renderState;
    }

    public DisplayConfig config() {
        return displayConfig;
    }

    /** True when the view can be shown now: it is to be shown. */
    public boolean canShow() {
        return isShown();
    }

    public boolean isRendering() {
        return renderState.rendering;
    }

    /** The colour the view is marked with in other views: its border colour. */
    public Color getColor() {
        return getBorderColor();
    }

    public boolean isDocked() {
        return docked;
    }

    public void setDocked(boolean docked) {
        this.docked = docked;
    }

    /** Whether the view is the top view of a project. */
    public boolean isTopView() {
        return getViewType() == Attachment2.TOP_VIEW;
    }

    public ChangeNotice getChangeNotice() {
        return changeNotice;
    }

    public void setChangeNotice(ChangeNotice changeNotice) {
        this.changeNotice = changeNotice;
    }

    public ConvertRequest getConvertRequest() {
        return convertRequest;
    }

    /** Shows the images of the view as the request says; unless skipImage the view is drawn again. */
    public void setConvertRequest(ConvertRequest request, boolean force, boolean skipImage) {
        // Null is ignored, so the request cannot be cleared here; an equal request is skipped
        // unless force is set.
        if (request == null || (!force && request.equals(convertRequest))) {
            return;
        }
        convertRequest = request;
        if (!skipImage) {
            scheduleRedraw();
        }
    }

    public boolean isAntialias() {
        return antialias;
    }

    public void setAntialias2(boolean antialias) {
        this.antialias = antialias;
    }

    public boolean isDepthTest() {
        return depthTest;
    }

    public void setDepthTest(boolean depthTest) {
        this.depthTest = depthTest;
    }

    public boolean isCulling() {
        return culling;
    }

    public void setCulling(boolean culling) {
        this.culling = culling;
    }

    public boolean isBlend() {
        return blend;
    }

    public void setBlend(boolean blend) {
        this.blend = blend;
    }

    public Shape2 getShape() {
        return shape;
    }

    /** The shape the view is bound to; null for none. */
    public void setShape(Shape2 shape) {
        this.shape = shape;
    }

    public boolean isScanTypeEnabled(ScanType type) {
        return scanTypes.contains(type);
    }

    /** Shows the scans of that type or not; the view is drawn again when asked. */
    public void setScanType(ScanType type, boolean enabled, boolean redraw) {
        // An EnumSet, so adding a type twice or removing an absent one changes nothing.
        if (enabled) {
            scanTypes.add(type);
        } else {
            scanTypes.remove(type);
        }
        if (redraw) {
            scheduleRedraw();
        }
    }

    /** Called when a view's constructor is done: from now on it is ready to bind overlays. */
    protected void onCreated() {
        state.ready = true;
    }

    /** True when the view has its canvas and was created. */
    public boolean isPrepared() {
        // Needs both a canvas (3D views with a screen) and onCreated having run.
        return canvas != null && state.ready;
    }

    /** Whether the view's commands may run. */
    public boolean isAllowed() {
        return isCommandsEnabled();
    }

    /** Whether the named command may run in this view. */
    public boolean isAllowed(String action) {
        return isAllowed();
    }

    /** The station the view stands at; views that stand at none have none. */
    public Element2 getElement() {
        return null;
    }

    /** Puts the camera at the point (the locator's position without one), with the field of view in degrees. */
    public void applyView(Element2 locator, geometry.Point3dExt point, Double fov) {
        Context c = renderContext();
        if (c == null || locator == null) {
            return;
        }
        // point wins over the locator's position; the locator's layer is used either way.
        c.setPosition(point != null ? point : locator.getPosition(), locator.getLayer());
        if (fov != null && fov.doubleValue() > 0.0 && c.getView() != null) {
            // fov is given in degrees and set in radians: 60 becomes about 1.047. Zero or negative
            // leaves the field of view as it is.
            c.getView().setFieldOfView(Math.toRadians(fov.doubleValue()));
        }
        scheduleRedraw();
    }

    /** Shows the overlay over the view; the view is busy while the overlay is. */
    public void bindTo(RenderContext2 overlay) {
        state.attach(overlay);
        if (overlay != null) {
            // Busy follows the overlay only at binding; a null overlay leaves the busy state as it
            // is.
            setBusy(overlay.isBusy());
        }
    }

    /** Goes the given number of steps back (negative) or forward in the view's history; views without one stay. */
    public void step(int steps) {
        // With no history here, a step only asks for a redraw; 0 does nothing.
        if (steps != 0) {
            scheduleRedraw();
        }
    }

    /** Names of the places back in the view's history, nearest first; none in views without a history. */
    public String[] getBackHistory() {
        return new String[0];
    }

    /** Names of the places forward in the view's history, nearest first; none in views without a history. */
    public String[] getForwardHistory() {
        return new String[0];
    }

    public boolean isIconMode() {
        return iconMode;
    }

    /** Shows the view's icons for zooming (true) or for its normal state. */
    public void setIconMode(boolean zoomIcons) {
        // Repaints only on a change.
        if (iconMode != zoomIcons) {
            iconMode = zoomIcons;
            repaint();
        }
    }

    /** The view is no longer shown. */
    public void onHide() {
        setShown(false);
        cancelHover();
    }

    /** Asks for the view to be drawn again. */
    public void scheduleRedraw() {
        Context c = renderContext();
        // Without a canvas, only the panel is repainted.
        if (c != null) {
            c.refresh();
        }
        repaint();
    }

    /** Opens or closes the view. */
    public void setOpen(boolean open) {
        setOpenState(open);
    }

    /** The view was taken out of its window: it is neither attached nor active any more. */
    public void onDetach() {
        // Clears ViewState.attached only; the attached flag set by setAttached stays.
        setViewActive(false);
        state.attached = false;
    }

    /** Draws the view again if it can be shown; false when it can't. */
    protected boolean refreshView(boolean keepHistory) {
        if (!canShow()) {
            return false;
        }
        scheduleRedraw();
        return true;
    }

    /** Where views do their slow work, one task after the other, away from the event thread. */
    protected java.util.concurrent.ExecutorService executor() {
        return EXECUTOR;
    }

    /** The view's size changed: it is drawn again. */
    public void componentResized(java.awt.event.ComponentEvent e) {
        scheduleRedraw();
    }

    /** The frame drawn is done: tells the handlers. */
    public boolean onRenderFinished() {
        renderState.rendering = false;
        // Handlers hear EVT_TYPE_FINISHED after rendering is cleared, so they see isRendering
        // false.
        fireEvent(EventType2.EVT_TYPE_FINISHED);
        return true;
    }

    /** The application the view works in: its own, else the current one. */
    protected AppContext2 currentContext() {
        return getContext() != null ? getContext() : AppContext2.current();
    }

    // layers

    /** The layer the view shows by default: the first one it shows. */
    protected Material3 getDefaultLayer() {
        // The first shown layer, so it changes when that layer is detached or reloaded to the end.
        return layers.isEmpty() ? null : layers.get(0);
    }

    public List<Material3> getLayers() {
        return new ArrayList<>(layers);
    }

    /** Shows the layer (the default layer for null) in the view. */
    protected void attachLayer(Material3 layer) {
        Material3 l = layer != null ? layer : getDefaultLayer();
        // With null and layers shown, the default is already among them, so only a redraw follows;
        // with none shown, nothing is added.
        if (l != null && !layers.contains(l)) {
            layers.add(l);
        }
        scheduleRedraw();
    }

    /** Stops showing the layer (all layers for null). */
    protected void detachLayer(Material3 layer) {
        if (layer == null) {
            layers.clear();
        } else {
            layers.remove(layer);
        }
        scheduleRedraw();
    }

    /** Loads the layer (all shown layers for null) again and draws the view again. */
    protected void reloadLayer(Material3 layer) {
        // The shown layers are copied first, since the loop changes the list.
        List<Material3> again = layer != null ? List.of(layer) : new ArrayList<>(layers);
        for (Material3 l : again) {
            // Each layer goes to the end. Reloading one moves it last, which can change the
            // default layer; reloading all keeps their order. A layer not shown yet gets added.
            detachLayer(l);
            attachLayer(l);
        }
        scheduleRedraw();
    }

    /** The layers drawn one after the other (multi) or all together. */
    protected void applyRenderList(List<AppConfig> list, boolean multi) {
        // Copied, so later changes to the caller's list have no effect.
        renderList = list != null ? new ArrayList<>(list) : new ArrayList<>();
        multiRender = multi;
        scheduleRedraw();
    }

    public List<AppConfig> getRenderList() {
        return new ArrayList<>(renderList);
    }

    public boolean isMultiRender() {
        return multiRender;
    }

    // picking and dropping

    /**
     * What is seen at the pixel (x, y): an item placed at the point of the scene under it, or null when the view has
     * no canvas.
     */
    public PickContext pick(int x, int y, RecordFilter filter, boolean doProjection, boolean mode360, int bufSize,
            boolean ignoreGeometryCheck) {
        Context c = renderContext();
        if (c == null) {
            return null;
        }
        // No point under the pixel gives null, as no canvas does.
        geometry.Point3dExt hit = c.pixelToWorld(x, y);
        if (hit == null) {
            return null;
        }
        // A new item for each pick, built on this view, with only its position set.
        Item item = new Item(this);
        item.setPosition(hit.x, hit.y, hit.z);
        PickContext pick = new PickContext(item);
        pick.viewer = this;
        return pick;
    }

    /** Same as {@link #pick(int, int, RecordFilter, boolean, boolean, int, boolean)}, keeping only points sampled as quality. */
    public PickContext pick(int x, int y, app.core.Sampler quality, boolean doProjection, boolean mode360, int bufSize,
            boolean ignoreGeometryCheck) {
        // Keeps a sample only when it is the very same Sampler object as quality (== rather than
        // equals).
        return pick(x, y, (RecordFilter) sample -> sample == quality, doProjection, mode360, bufSize, ignoreGeometryCheck);
    }

    public ActiveTarget getTarget() {
        return target;
    }

    /** The item the view looks at. */
    public void setTarget(ActiveTarget target) {
        this.target = target;
    }

    /** The menu items of a click in the view: those of its popup menu. */
    public java.util.Collection<MenuItem> collectItems(InputContext context) {
        List<MenuItem> items = pickAt(context);
        // Never null: no items give an empty list.
        return items != null ? items : new ArrayList<>();
    }

    /** Files dropped on the view; views that take no files refuse them. */
    protected boolean onFileDrop(java.awt.dnd.DropTargetDropEvent event, List<java.io.File> files, ActionResult result) {
        event.rejectDrop();
        return false;
    }

    /** Back to the view's start: navigation reset. */
    public void onResetView() {
        resetNavigation();
    }

    /** The view was laid out: it is drawn again. */
    public void onLayout() {
        revalidate();
        scheduleRedraw();
    }

    /** An error of the view's work: the view is drawn again as it is. */
    public void onEvent(ErrorEvent event) {
        if (event != null) {
            // A null event does nothing.
            scheduleRedraw();
        }
    }

    // mouse

    @Override
    public void mouseClicked(java.awt.event.MouseEvent e) {
        // Any click makes the view active; only setViewActive and onDetach turn it off.
        setViewActive(true);
    }

    @Override
    public void mousePressed(java.awt.event.MouseEvent e) {
        // The popup trigger is checked on both press and release, since platforms raise it on one
        // or the other.
        showPopupIfTriggered(e);
    }

    @Override
    public void mouseReleased(java.awt.event.MouseEvent e) {
        showPopupIfTriggered(e);
    }

    @Override
    public void mouseEntered(java.awt.event.MouseEvent e) {
        hovered = true;
    }

    @Override
    public void mouseExited(java.awt.event.MouseEvent e) {
        cancelHover();
    }

    @Override
    public void mouseDragged(java.awt.event.MouseEvent e) {
        // Dragging and moving also set hovered, so a view entered during a drag still counts as
        // hovered.
        hovered = true;
    }

    @Override
    public void mouseMoved(java.awt.event.MouseEvent e) {
        hovered = true;
    }

    /** The wheel zooms the view: one notch is 10 %. */
    @Override
    public void mouseWheelMoved(java.awt.event.MouseWheelEvent e) {
        int notches = e.getWheelRotation();
        // Each notch is 10 percent points, down to a floor of 10: at 100, a rotation of 2 gives 80
        // and -3 gives 130. x and y always move together.
        int x = Math.max(10, getZoomX() - 10 * notches);
        int y = Math.max(10, getZoomY() - 10 * notches);
        setZoom(x, y);
    }

    private void showPopupIfTriggered(java.awt.event.MouseEvent e) {
        // Blocked menus stop this popup as well as those shown through showMenu.
        if (!e.isPopupTrigger() || isMenuBlocked()) {
            return;
        }
        // The menu is built fresh on each trigger from collectItems; nothing is shown when that
        // yields no items.
        java.util.Collection<MenuItem> items = collectItems(new InputContext(this::collectItems, e.getPoint()));
        if (items == null || items.isEmpty()) {
            return;
        }
        JPopupMenu popup = new JPopupMenu();
        for (MenuItem item : items) {
            JMenuItem entry = new JMenuItem(item.getText(), item.getIcon());
            entry.setEnabled(item.isEnabled());
            entry.addActionListener(a -> item.run());
            popup.add(entry);
        }
        popup.show(e.getComponent(), e.getX(), e.getY());
    }

    /** Tells the handler (a panel holding this view) about the view's events. */
    public void attach(EventHandler2 handler) {
        addHandler(handler);
    }

    public void detach(EventHandler2 handler) {
        removeHandler(handler);
    }

    /** Lets go of what the view holds: its layers, its overlay and the station bound to it. */
    public void cleanup() {
        // Ends by clearing busy, which restores the cursor of the cursor name.
        detachLayer(null);
        state.attach(null);
        pickState.marker.clear();
        pickState.selectedShape = null;
        setBusy(false);
    }


    // ---------------------------------------------------------------------------------------------
    // a layer's model shown in the view

    private Analysis2 renderedModel;
    private boolean renderedFilled;

    /**
     * Shows the model in the 3D scenes of this view: in each scene view showing it, the groups its items build in the
     * scene's render context replace what the scene showed (nothing when the model is not visible). The scene is
     * placed so that the position is at its origin, scaled by the unit factor, and turned over when flip is set.
     * The model and its fill mode are kept as the ones the view shows. Returns the model.
     */
    public Analysis2 render(Analysis2 model, boolean flip, double unitFactor, geometry.Point3dExt position,
                            boolean filled, boolean visible) {
        renderedModel = model;
        renderedFilled = filled;
        geometry.Matrix4dExt placement = new geometry.Matrix4dExt();
        // Built as flip · scale · translate, so a point is moved first, then scaled, then turned:
        // with position (10, 0, 0) and factor 0.001, (1010, 0, 0) goes to (1000, 0, 0), then to
        // (1, 0, 0).
        placement.setIdentity();
        if (position != null) {
            placement.setTranslation(new org.jogamp.vecmath.Vector3d(-position.x, -position.y, -position.z));
        }
        // A factor of 1, 0 or below leaves out the scale.
        if (unitFactor > 0.0 && unitFactor != 1.0) {
            geometry.Matrix4dExt scale = new geometry.Matrix4dExt();
            scale.setIdentity();
            scale.setScale(unitFactor);
            scale.mul(placement);
            placement = scale;
        }
        if (flip) {
            geometry.Matrix4dExt turned = TransformUtil.copyFlipMatrix4dAlt();
            turned.mul(placement);
            placement = turned;
        }
        for (SceneView view : sceneViews) {
            RenderContext context = view.getProject();
            if (context == null) {
                // Scene views without a render context are skipped and keep what they showed.
                continue;
            }
            List<BranchGroup> groups = new ArrayList<>();
            // With no model, or when not visible, an empty list is passed, so the scene shows
            // nothing of the model.
            if (model != null && visible) {
                model.visitItems(item -> {
                    // Each scene's context gets its own nodes; nodes without a branch group are
                    // left out.
                    Binding3 node = item.createNode(context, item);
                    if (node != null && node.branchGroup != null) {
                        groups.add(node.branchGroup);
                    }
                });
            }
            view.setItems(groups, placement);
        }
        repaint();
        return model;
    }

    /** The model the view shows (see {@link #render}); null while it shows none. */
    public Analysis2 getRenderedModel() {
        return renderedModel;
    }

    /** Whether the shown model's surfaces are drawn filled. */
    public boolean isRenderedFilled() {
        return renderedFilled;
    }

    // the navigation toolbar's switches: stations, point cloud, the station stood at and the selected one

    private boolean stationsVisible = true;
    private boolean pointCloudVisible = true;
    private int stationIndex = -1;
    private Element2 selected;

    public boolean isStationsVisible() {
        return stationsVisible;
    }

    public void setStationsVisible(boolean visible, boolean refresh) {
        stationsVisible = visible;
        if (refresh) {
            refresh();
        }
    }

    public boolean isPointCloudVisible() {
        return pointCloudVisible;
    }

    public void setPointCloudVisible(boolean visible) {
        pointCloudVisible = visible;
        refresh();
    }

    /** The index of the station the view steps to with the toolbar; -1 before the first step. */
    public int getStationIndex() {
        return stationIndex;
    }

    public void nextStation() {
        // No upper bound here; the index can go past the last station.
        stationIndex++;
        refresh();
    }

    public void previousStation() {
        // Never below 0: from -1 or 0 it goes to 0.
        stationIndex = Math.max(0, stationIndex - 1);
        refresh();
    }

    /** The selected station, else the one the view stands at. */
    public Element2 getSelected() {
        // getElement is null in a plain view, so with nothing selected this gives null.
        return selected != null ? selected : getElement();
    }

    public void setSelected(Element2 station) {
        selected = station;
        scheduleRedraw();
    }

    /** Back to the view's start. */
    public void resetView() {
        onResetView();
    }

    // settings of an embedded or dialog view: scale bar, help text, icon, menu, flags

    private boolean scaleVisible = true;
    private boolean menuEnabled = true;
    private String helpText;
    private String iconName;
    private int flags;

    /** The render context of the view's scene: its camera, role colours and scene root. */
    public RenderContext getSceneContext() {
        return scene;
    }

    public boolean isScaleVisible() {
        return scaleVisible;
    }

    public void setScaleVisible(boolean visible) {
        scaleVisible = visible;
        scheduleRedraw();
    }

    public String getHelpText() {
        return helpText;
    }

    /** The text the view shows as its help (its tooltip). */
    public void setHelpText(String text) {
        helpText = text;
        // Also set as the tooltip, so null removes the tooltip.
        setToolTipText(text);
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String name) {
        iconName = name;
    }

    public boolean isMenuEnabled() {
        return menuEnabled;
    }

    /** Whether the view opens its context menu. */
    public void setMenuEnabled(boolean enabled) {
        menuEnabled = enabled;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    /** An embedded view (in a dock or a dialog) is shown without its own decorations. */
    public void setEmbedded(boolean embedded) {
        // decorated is the only flag; embedded is always its inverse.
        this.decorated = !embedded;
    }

    public boolean isEmbedded() {
        return !decorated;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /** Shows the layer alone in the view (none for null). */
    public void setMaterial(Material3 layer) {
        // Clears all layers first, so the given layer ends up alone and becomes the default.
        detachLayer(null);
        if (layer != null) {
            attachLayer(layer);
        }
    }

    private final java.util.Set<Item5> shownObjects = new java.util.LinkedHashSet<>();
    private Material3 shownMaterial;

    /**
     * Sets the objects of the material the view shows (an empty set: the whole material) and draws the view again;
     * with focus set, the 3D views fit the first of them.
     */
    public void showObjects(java.util.Set<Item5> objects, Material3 material, boolean focus) {
        shownObjects.clear();
        if (objects != null) {
            // The set is copied; later changes to the caller's set are not seen.
            shownObjects.addAll(objects);
        }
        shownMaterial = material;
        if (focus && !shownObjects.isEmpty()) {
            // The first object in the caller's set iteration order, which the LinkedHashSet keeps;
            // invalid bounds fit nothing.
            BoundingBox2 box = shownObjects.iterator().next().getBounds();
            for (SceneView view : sceneViews) {
                if (view.getProject() != null && BoundingBox2.isValid(box)) {
                    view.getProject().fitView(box, material, true);
                }
            }
        }
        refresh();
    }

    /** The objects the view shows; empty when it shows its whole material. */
    public java.util.Set<Item5> getShownObjects() {
        return java.util.Collections.unmodifiableSet(shownObjects);
    }

    public Material3 getShownMaterial() {
        return shownMaterial;
    }

    /** Ends the set-up of the view once its settings are made: it is laid out, ready and drawn. */
    public void finishSetup() {
        revalidate();
        // Ready is set before the redraw, so the redraw sees the view ready.
        setReady(true);
        scheduleRedraw();
    }

    // what the user may do in the view: pick, turn, pan, zoom; the navigation toolbar and the view's extra actions

    private boolean pickingEnabled = true;
    private boolean rotationEnabled = true;
    private boolean panEnabled = true;
    private boolean zoomEnabled = true;
    private boolean showNavigation = true;
    private final List<ViewAction> viewActions = new CopyOnWriteArrayList<>();

    /** Whether the camera is brought to the centre of what the view shows when it changes. */
    protected boolean autoCenter = true;

    /** The context menu the view opens; null for none. */
    protected JPopupMenu popupMenu;

    /** The status bar of the view, null when it has none. */
    protected JComponent statusBar;

    public boolean isPickingEnabled() {
        return pickingEnabled;
    }

    public void setPickingEnabled(boolean enabled) {
        pickingEnabled = enabled;
    }

    public boolean isRotationEnabled() {
        return rotationEnabled;
    }

    /** Lets the user turn the camera, or stops it (on the canvas too). */
    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
        // Also passed on to the canvas when there is one.
        if (renderContext() != null) {
            renderContext().setRotationEnabled(enabled);
        }
    }

    public boolean isPanEnabled() {
        return panEnabled;
    }

    public void setPanEnabled(boolean enabled) {
        panEnabled = enabled;
    }

    public boolean isZoomEnabled() {
        return zoomEnabled;
    }

    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    public boolean isShowNavigation() {
        return showNavigation;
    }

    /** Shows the navigation toolbar over the view, or hides it. */
    public void setShowNavigation(boolean show) {
        showNavigation = show;
        scheduleRedraw();
    }

    /** Adds an action the view offers (in its toolbar and menus). */
    public void addViewAction(ViewAction action) {
        if (action != null && !viewActions.contains(action)) {
            viewActions.add(action);
        }
    }

    public List<ViewAction> getViewActions() {
        return new ArrayList<>(viewActions);
    }

    public JComponent getStatusBar() {
        return statusBar;
    }

    /** The factor scaled by the display scaling of the screen the view is on (1 when it is on none). */
    public double scaleFactor(double factor) {
        java.awt.GraphicsConfiguration gc = getGraphicsConfiguration();
        // With 150 % display scaling, a factor of 16 gives 24; off screen the factor is returned
        // as it is.
        return gc != null ? factor * gc.getDefaultTransform().getScaleX() : factor;
    }

    // ---------------------------------------------------------------------------------------------
    // the canvas panel and the tools

    private CanvasPanel canvasPanel;

    /** The panel the view's canvas is shown in (see {@link CanvasPanel}), made on first use. */
    public CanvasPanel getCanvasPanel() {
        if (canvasPanel == null) {
            // Made once, with this view; later calls return the same panel.
            canvasPanel = new CanvasPanel(this);
        }
        return canvasPanel;
    }

    /** The tool the view uses when none was chosen; a plain view has none (null). */
    public ToolType getDefaultTool() {
        return null;
    }

    /** The tool used on what the mouse hit: the default tool when something was hit, none otherwise. */
    protected ToolType getToolForHit(HitInfo hit) {
        // A hit gives the default tool, which is null in a plain view.
        return hit != null ? getDefaultTool() : null;
    }

    /** Tells the view the layout of its content changed: it is laid out and drawn again. */
    public void onLayoutChanged(RequestContext ctx) {
        revalidate();
        repaint();
    }

    /** The station under the mouse in this view, null when none is. */
    private Element2 hoveredStation;

    public Element2 getHovered() {
        return hoveredStation;
    }

    public void setHovered(Element2 station) {
        this.hoveredStation = station;
    }
}
