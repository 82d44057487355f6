package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jogamp.java3d.Canvas3D;

/**
 * An overlay drawn over a 3D view: it keeps the animated sprites registered with it and draws them before each
 * frame, and it can be shown, hidden, paused and released. Its grid settings and the conversion request it shows
 * come from the view that binds it.
 */
public class RenderContext2 {

    /** Whether overlays start enabled. */
    public static final boolean DEFAULT = true;

    /** Whether overlays start visible. */
    public static final boolean DEFAULT_VISIBLE = true;

    /** Whether views draw their overlay after the scene. */
    public static final boolean POST_RENDER_ENABLED = true;

    /** Animates sprites (fade-in) when set. */
    public static boolean debugMode = false;

    /**
     * Guarded by this object's lock: every read or write of the list is synchronized, so preRender
     * copies it under the lock and then sorts and draws the copy outside the lock.
     */
    private final List<AnimatedSprite> sprites = new ArrayList<>();
    private final GridSettings settings;
    private ConvertRequest convertRequest;
    private boolean enabled = DEFAULT;
    private boolean visible = DEFAULT_VISIBLE;
    private boolean paused;
    private boolean busy;
    /**
     * Starts true so the first update draws even when nothing is forced; every setter that changes
     * what is shown sets it again.
     */
    private boolean changed = true;

    /** The canvas of the view the overlay is drawn on; null until a view binds it. */
    public Canvas3D context;

    public RenderContext2(GridSettings settings) {
        this.settings = settings;
    }

    public RenderContext2(GridSettings settings, Canvas3D context) {
        this.settings = settings;
        this.context = context;
    }

    public GridSettings getSettings() {
        return settings;
    }

    /** Adds a sprite to draw (once). */
    public synchronized void register(AnimatedSprite sprite) {
        // A null sprite is ignored, and a sprite already in the list (by equals) is not added
        // twice.
        if (sprite != null && !sprites.contains(sprite)) {
            sprites.add(sprite);
            changed = true;
        }
    }

    public synchronized List<AnimatedSprite> getSprites() {
        // A snapshot: later registrations or a release do not show up in the returned list, and
        // callers cannot change it.
        return Collections.unmodifiableList(new ArrayList<>(sprites));
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        changed = true;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        changed = true;
    }

    public void hide() {
        setVisible(false);
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Pausing does not mark a change; resume does, so the overlay draws once more when it runs
     * again.
     */
    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        changed = true;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public ConvertRequest getConvertRequest() {
        return convertRequest;
    }

    public void setConvertRequest(ConvertRequest convertRequest) {
        this.convertRequest = convertRequest;
        changed = true;
    }

    /** Back to the starting state: enabled and visible as by default, running, nothing pending. */
    public void reset() {
        enabled = DEFAULT;
        visible = DEFAULT_VISIBLE;
        paused = false;
        busy = false;
        changed = true;
    }

    /** Draws the registered sprites, nearest last, unless the overlay is hidden, disabled or paused. */
    public void preRender() {
        // The flags are read without the lock, so a change from another thread may take effect
        // only on a later frame.
        if (!enabled || !visible || paused) {
            return;
        }
        List<AnimatedSprite> ordered;
        synchronized (this) {
            ordered = new ArrayList<>(sprites);
        }
        // Sorting the copy leaves the registered list in registration order.
        Collections.sort(ordered);
        for (AnimatedSprite sprite : ordered) {
            sprite.render();
        }
    }

    /**
     * Tells whether the overlay has to be drawn again for the given view context.
     *
     * @param context the rendering context of the view (not kept)
     * @param force   draw again even when nothing changed
     * @return false when the overlay is hidden, disabled or paused, or nothing changed and not forced
     */
    public boolean update(Object context, boolean force) {
        if (!enabled || !visible || paused) {
            return false;
        }
        // Forcing also consumes a pending change. A hidden, disabled or paused overlay returns
        // before this point, so its change stays pending until it is shown again.
        boolean draw = force || changed;
        changed = false;
        return draw;
    }

    /** Drops the sprites; the overlay is no longer busy. */
    public synchronized void release() {
        sprites.clear();
        busy = false;
        changed = true;
    }

    /** The branch of the overlay in the scene of its view. */
    public final org.jogamp.java3d.BranchGroup group = newGroup();

    private Record binding;
    private PreviewSource previewSource;
    private java.awt.image.BufferedImage image;

    private static org.jogamp.java3d.BranchGroup newGroup() {
        org.jogamp.java3d.BranchGroup branch = new org.jogamp.java3d.BranchGroup();
        // Capabilities have to be set before the branch becomes live. Detach and parent read are
        // what clear needs; the children capabilities allow nodes to be added and replaced while
        // it is live.
        branch.setCapability(org.jogamp.java3d.BranchGroup.ALLOW_DETACH);
        branch.setCapability(org.jogamp.java3d.Node.ALLOW_PARENT_READ);
        branch.setCapability(org.jogamp.java3d.Group.ALLOW_CHILDREN_EXTEND);
        branch.setCapability(org.jogamp.java3d.Group.ALLOW_CHILDREN_WRITE);
        return branch;
    }

    /**
     * Starts to show the binding's station as the request says: the overlay is busy until its images came. Unless it
     * may reuse what it shows, its sprites and image are dropped. The fade out, when given, runs first.
     *
     * @return the milliseconds this took
     */
    public long load(Record binding, ConvertRequest request, boolean reuse, Transition fadeOut) {
        long start = System.currentTimeMillis();
        if (fadeOut != null) {
            // The fade out runs synchronously before anything is dropped, and its time counts in
            // the returned milliseconds.
            fadeOut.run();
        }
        if (!reuse) {
            // release clears busy, so busy has to be set after this step and not before.
            release();
            image = null;
        }
        this.binding = binding;
        setConvertRequest(request);
        busy = true;
        changed = true;
        return System.currentTimeMillis() - start;
    }

    /** The binding (a camera binding of a view) the overlay shows, or null. */
    public Record getBinding() {
        return binding;
    }

    /** Takes a new image of the station; the overlay is busy until the last one came. */
    public void updateImage(PreviewSource source, java.awt.image.BufferedImage image, boolean finished) {
        this.previewSource = source;
        // A null image keeps the previous one; only a finished call ends the busy state.
        if (image != null) {
            this.image = image;
        }
        busy = !finished;
        changed = true;
    }

    public java.awt.image.BufferedImage getImage() {
        return image;
    }

    public PreviewSource getPreviewSource() {
        return previewSource;
    }

    /** Drops what the overlay shows and takes its branch out of the scene. */
    public void clear() {
        release();
        image = null;
        binding = null;
        previewSource = null;
        // Detaching only when attached; reading the parent relies on the ALLOW_PARENT_READ
        // capability.
        if (group.getParent() != null) {
            group.detach();
        }
    }
}
