package unnamed;

import java.awt.Component;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jogamp.java3d.BranchGroup;

/**
 * A point-of-view window: a view that stands at one locator (an entity) at a time and keeps the
 * locators it came from and went back from, so the user can go back and forward. It holds the
 * render mode it draws in, whether it is open, locked, modified, hovered and ready to render,
 * whether its heading is shown, and the dockables showing it. The window made active last is
 * found with findActive().
 */
public class PovWindow extends AppContext {

    private static final long serialVersionUID = 1L;

    /**
     * Volatile, so a window made active on one thread is seen by findActive on another.
     */
    private static volatile PovWindow active;

    private final Deque<Entity> back = new ArrayDeque<>();
    private final Deque<Entity> forward = new ArrayDeque<>();
    /**
     * Copy-on-write, so the dockables can be iterated while others are attached or detached
     * without a ConcurrentModificationException.
     */
    private final List<ViewDockable2> dockables = new CopyOnWriteArrayList<>();
    private final BranchGroup viewBranch = new BranchGroup();

    private Entity currentLocator;
    private TextureFormat renderMode;
    private boolean open;
    private boolean locked;
    private boolean modified;
    private boolean hovered;
    private boolean rendererReady;
    private boolean headingShown = true;

    public PovWindow(AppContext3 context, boolean decorated, boolean active, ViewType viewType) {
        super(context, decorated, active, viewType);
        // Java 3D capabilities must be set before the branch becomes live. They let the branch be
        // detached and its children added or replaced while it is live.
        viewBranch.setCapability(BranchGroup.ALLOW_DETACH);
        viewBranch.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
        viewBranch.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
        // The navigation tool is installed only when a context is present.
        if (getContext() != null) {
            setNavigation(new SmoothPanTool(this));
        }
        // The parameter shadows the static field, hence the qualified name.
        if (active) {
            PovWindow.active = this;
        }
    }

    /** The colour mode the images of this view are recorded in. */
    public ColorModeProvider getRecordingState() {
        return ColorModeProvider.getInstance();
    }

    /** The window made active last, or null. */
    public static PovWindow findActive() {
        return active;
    }

    @Override
    public void setActive(boolean isActive) {
        super.setActive(isActive);
        if (isActive) {
            active = this;
        } else if (active == this) {
            active = null;
        }
    }

    // Dockables

    public void attachDockable(ViewDockable2 dockable) {
        // A dockable is listed once; attaching it again does nothing.
        if (!dockables.contains(dockable)) {
            dockables.add(dockable);
        }
    }

    public void detachDockable(ViewDockable2 dockable) {
        dockables.remove(dockable);
    }

    public List<ViewDockable2> getDockables() {
        // A copy, so callers cannot change the window's list.
        return new ArrayList<>(dockables);
    }

    /** The component showing the view: the window itself. */
    public Component getView() {
        return this;
    }

    public BranchGroup getViewBranch() {
        return viewBranch;
    }

    public String getDisplayName() {
        String title = getTitle();
        if (title != null && !title.isEmpty()) {
            return title;
        }
        // Empty when there is neither a title nor a locator.
        return currentLocator != null ? currentLocator.getName() : "";
    }

    // Locator and history

    public Entity getCurrentLocator() {
        return currentLocator;
    }

    /** Stands at locator; the one left goes to the back history and the forward one is cleared. */
    public void setCurrentLocator(Entity locator) {
        // Setting the same locator (same reference) again leaves both histories untouched.
        if (locator == currentLocator) {
            return;
        }
        if (currentLocator != null) {
            back.push(currentLocator);
        }
        // A new move drops the forward history, as in a browser.
        forward.clear();
        currentLocator = locator;
        // Only moves made here are recorded in the application's history; goBack and goForward are
        // not.
        App.getHistory().add(locator);
    }

    public void moveTo(Entity locator) {
        setCurrentLocator(locator);
    }

    public boolean canNavigate() {
        return !back.isEmpty() || !forward.isEmpty();
    }

    public void goBack() {
        if (back.isEmpty()) {
            return;
        }
        // ArrayDeque rejects null elements, so a null current locator is not pushed.
        if (currentLocator != null) {
            forward.push(currentLocator);
        }
        currentLocator = back.pop();
    }

    public void goForward() {
        if (forward.isEmpty()) {
            return;
        }
        if (currentLocator != null) {
            back.push(currentLocator);
        }
        currentLocator = forward.pop();
    }

    /** Names of the locators going back, the nearest first. */
    public String[] getBackHistoryNames() {
        // push adds at the head and iteration starts there, so the most recent locator comes
        // first.
        return names(back);
    }

    /** Names of the locators going forward, the nearest first. */
    public String[] getForwardHistoryNames() {
        return names(forward);
    }

    private static String[] names(Deque<Entity> history) {
        List<String> names = new ArrayList<>(history.size());
        for (Entity e : history) {
            names.add(e.getName());
        }
        return names.toArray(new String[0]);
    }

    // State

    public TextureFormat getRenderMode() {
        return renderMode;
    }

    public void setRenderMode(TextureFormat renderMode) {
        this.renderMode = renderMode;
    }

    /** The render mode can be switched once the renderer is ready and the window isn't locked. */
    public boolean canSwitchMode() {
        // Both conditions are needed: a window whose renderer is not ready, or a locked window,
        // keeps its mode.
        return rendererReady && !locked;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpenState(boolean open) {
        this.open = open;
    }

    /** Opens the window and makes it the active one. */
    public void openView() {
        setOpenState(true);
        setActive(true);
    }

    /** Closes the window: it is no longer open or active and no dockable shows it. */
    public void onClosed() {
        setOpenState(false);
        setActive(false);
        // Closing also detaches every dockable, so getDockables is empty afterwards.
        dockables.clear();
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public boolean isHovered() {
        return hovered;
    }

    public void setHovered(boolean hovered) {
        this.hovered = hovered;
    }

    public boolean isRendererReady() {
        return rendererReady;
    }

    public void setRendererReady(boolean rendererReady) {
        this.rendererReady = rendererReady;
    }

    public boolean isHeadingShown() {
        return headingShown;
    }

    public void setHeadingShown(boolean headingShown) {
        this.headingShown = headingShown;
    }

    // Saved state

    /**
     * Reads the window's state from the element's attributes, as {@link #saveToXml} writes them: the title, and
     * whether the window is open, locked and shows its heading. Attributes that are missing leave the state as it is.
     */
    public void loadFromXml(org.w3c.dom.Element element, ProgressTask task) {
        // A null element leaves the state unchanged.
        if (element == null) {
            return;
        }
        if (element.hasAttribute("title")) {
            setViewTitle(element.getAttribute("title"));
        }
        if (element.hasAttribute("open")) {
            // Boolean.parseBoolean is true only for "true" (any case); any other text reads as
            // false.
            setOpenState(Boolean.parseBoolean(element.getAttribute("open")));
        }
        if (element.hasAttribute("locked")) {
            setLocked(Boolean.parseBoolean(element.getAttribute("locked")));
        }
        if (element.hasAttribute("heading")) {
            setHeadingShown(Boolean.parseBoolean(element.getAttribute("heading")));
        }
    }

    /** Writes the window's state as attributes of the element (see {@link #loadFromXml}). */
    public void saveToXml(org.w3c.dom.Element element) {
        // The element must not be null. A null title is written as an empty attribute, so all four
        // attributes are always present.
        element.setAttribute("title", getTitle() != null ? getTitle() : "");
        element.setAttribute("open", String.valueOf(open));
        element.setAttribute("locked", String.valueOf(locked));
        element.setAttribute("heading", String.valueOf(headingShown));
    }


    /** Readies the window for new geometry of the scene: the overlays drawn on its canvas are reset. */
    public void prepareGeometryUpdate() {
        Context canvas = getCanvas();
        // Without a canvas there are no overlays to reset.
        if (canvas != null) {
            for (RenderContext2 overlay : canvas.getOverlays()) {
                overlay.reset();
            }
        }
    }
}
