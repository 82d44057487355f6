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
public class Listenable extends JPanel implements EventListener {

    private static final long serialVersionUID = 1L;

    // ---------------------------------------------------------------------------------------------
    // shared state

    public static boolean debug = false;
    public static boolean debugEnabled = false;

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
        if (menu == null || menuBlocked || menu.getItems() == null || menu.getItems().isEmpty()) {
            return;
        }
        JPopupMenu popup = new JPopupMenu();
        for (MenuItem item : menu.getItems()) {
            JMenuItem entry = new JMenuItem(item.getText(), item.getIcon());
            entry.setToolTipText(item.getTooltipText());
            entry.setEnabled(item.isEnabled() && menu.isEnabled());
            entry.addActionListener(e -> item.run());
            popup.add(entry);
        }
        dismissMenu();
        currentMenu = menu;
        currentPopup = popup;
        if (invoker != null) {
            popup.show(invoker, x, y);
        } else {
            popup.setLocation(x, y);
            popup.setVisible(true);
        }
    }

    /** Shows menu where the mouse is, over the component under it. */
    public static void showMenu(MenuGroup menu) {
        java.awt.PointerInfo pointer = java.awt.MouseInfo.getPointerInfo();
        if (pointer == null) {
            return;
        }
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
        currentPopup = null;
        currentMenu = null;
    }

    // ---------------------------------------------------------------------------------------------
    // the view

    public JComponent component = this;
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

    public Listenable() {
    }

    public Listenable(AppContext2 context, boolean decorated, boolean interactive, Attachment2 attachment) {
        this.context = context;
        this.decorated = decorated;
        this.interactive = interactive;
        this.attachment = attachment;
        if ((attachment == Attachment2.VIEW3D || attachment == Attachment2.POV) && !GraphicsEnvironment.isHeadless()) {
            canvas = new Context(SimpleUniverse.getPreferredConfiguration());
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
        return getClass().getSimpleName() + (attachment != null ? "[" + attachment + "]" : "")
                + (displayName != null ? " " + displayName : "");
    }

    // handlers and scene views

    public void addHandler(EventHandler2 handler) {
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
        return new ArrayList<>(handlers);
    }

    public void attach(SceneView view) {
        if (view != null && !sceneViews.contains(view)) {
            sceneViews.add(view);
        }
    }

    public void detach(SceneView view) {
        sceneViews.remove(view);
    }

    /** What picks in this view are made with: the render context of the first 3D view showing it; null if none does. */
    public RenderContext getPicker() {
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
        CursorHolder holder = cursorRegistry != null && name != null ? cursorRegistry.findCursor(name) : null;
        Cursor cursor = holder != null ? holder.getCursor() : null;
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
        if (at < 0 || direction == FaceDirection.UP || direction == FaceDirection.DOWN) {
            facing = direction;
        } else if (direction == FaceDirection.RIGHT) {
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
        stepX += direction.getDx();
        stepY += direction.getDy();
        stepZ += direction.getDz();
        refresh();
    }

    /** How many steps the view was moved from its start, along x, y and z. */
    public int[] getSteps() {
        return new int[] { stepX, stepY, stepZ };
    }

    /** Back to the front view at 100 %, not moved. */
    public void resetNavigation() {
        facing = FaceDirection.FRONT;
        stepX = 0;
        stepY = 0;
        stepZ = 0;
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
            handler.handleEvent(event);
        }
    }

    // work state

    public boolean isBusy() {
        return busy;
    }

    /** Marks the view busy (wait cursor) or idle (the cursor of its cursor name). */
    public void setBusy(boolean busy) {
        if (this.busy == busy) {
            return;
        }
        this.busy = busy;
        if (busy) {
            component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        } else {
            setCursorName(cursorName);
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Marks that the view is being redrawn; when that ends the view is drawn again. */
    public void setRefreshing(boolean refreshing) {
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
        this.attached = true;
        setBusy(busy);
    }
}
