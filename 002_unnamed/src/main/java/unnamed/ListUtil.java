package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.DoubleSummaryStatistics;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The culling settings of a scene view's clip layers: the culling mode, sort, point range, layer index,
 * opacity and zoom, edited and then applied together, with timing statistics of the passes. The static
 * part keeps the switches shared by all views and small list helpers.
 */
public class ListUtil {

    /** While set, views keep their current culling result. */
    public static final AtomicBoolean frozenFlag = new AtomicBoolean(false);

    /**
     * Shared by all instances; volatile, so a change made on one thread is seen by others.
     */
    private static volatile boolean showFrustum;
    private static volatile boolean colorizeNodes;

    public static boolean isShowFrustum() {
        return showFrustum;
    }

    public static void setShowFrustum(boolean show) {
        showFrustum = show;
    }

    public static boolean isColorizeNodes() {
        return colorizeNodes;
    }

    public static void setColorizeNodes(boolean colorize) {
        colorizeNodes = colorize;
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /** Adds item to list unless the list holds max items already; true when it was added. */
    public static <T> boolean addBounded(List<T> list, T item, int max) {
        // A max of 0 or less never adds. A list already holding more than max is not trimmed.
        if (list.size() >= max) {
            return false;
        }
        return list.add(item);
    }

    /** The settings as edited and as last applied. */
    private static final class Settings {
        Mode mode = Mode.BOUNDING_BOX_INTERSECTS_FRUSTUM;
        boolean oldSort;
        TraversalOrder order = TraversalOrder.DEFAULT;
        int rangeStart = 0;
        int rangeEnd = 50;
        int layerIndex = -1;
        float opacity = 1.0f;
        double zoom = 1.0;

        /**
         * Every field must be copied here, because applyChanges and flush pass settings only
         * through copy().
         */
        Settings copy() {
            Settings s = new Settings();
            s.mode = mode;
            s.oldSort = oldSort;
            s.order = order;
            s.rangeStart = rangeStart;
            s.rangeEnd = rangeEnd;
            s.layerIndex = layerIndex;
            s.opacity = opacity;
            s.zoom = zoom;
            return s;
        }
    }

    private final List<Object> layers = new ArrayList<>();
    private final Object project;
    private final TransferProgress progress;
    /**
     * Setters write edited and getters read applied; the two differ until applyChanges copies
     * edited over.
     */
    private Settings edited = new Settings();
    private Settings applied = new Settings();
    private final DoubleSummaryStatistics traversalStats = new DoubleSummaryStatistics();
    private final DoubleSummaryStatistics renderStats = new DoubleSummaryStatistics();
    private boolean active;
    private boolean redrawRequested;
    private boolean disposed;

    /**
     * @param layers   the clip layers (none when null)
     * @param project  the render context the layers are drawn in
     * @param progress the progress of the transfers of the view
     */
    public ListUtil(List<?> layers, Object project, TransferProgress progress) {
        // The list is copied, so later changes to the caller's list are not seen.
        if (layers != null) {
            this.layers.addAll(layers);
        }
        this.project = project;
        this.progress = progress;
    }

    public void setLayers(List<?> list, boolean apply) {
        layers.clear();
        if (list != null) {
            layers.addAll(list);
        }
        if (apply) {
            applyChanges();
        }
    }

    /** Removes the given layers; applies the change when asked. */
    public void removeLayers(List<?> list, boolean apply) {
        if (list != null) {
            // removeAll drops every element equal to one in list, duplicates included.
            layers.removeAll(list);
        }
        if (apply) {
            applyChanges();
        }
    }

    public List<Object> getLayers() {
        // A read-only view: it follows later changes to the layers rather than holding a copy.
        return Collections.unmodifiableList(layers);
    }

    public Object getProject() {
        return project;
    }

    public TransferProgress getProgress() {
        return progress;
    }

    // edited settings; applyChanges makes them current

    public Mode getMode() {
        return applied.mode;
    }

    public void setMode(Mode mode, boolean apply) {
        edited.mode = mode;
        if (apply) {
            applyChanges();
        }
    }

    public boolean isOldSort() {
        return applied.oldSort;
    }

    /**
     * Takes effect only at the next applyChanges; the same holds for setOrder, setRangeStart and
     * setRangeEnd.
     */
    public void setOldSort(boolean oldSort) {
        edited.oldSort = oldSort;
    }

    /** The order the nodes of the view's tree are visited in. */
    public TraversalOrder getOrder() {
        return applied.order;
    }

    public void setOrder(TraversalOrder order) {
        edited.order = order == null ? TraversalOrder.DEFAULT : order;
    }

    /**
     * The histogram of the nodes the view's filter layers would load, as seen from the camera of its render context
     * now: the candidates are binned by weight, up to the heaviest. Empty without a perspective camera or such layers.
     */
    public CandidateHistogram getIconRenderer() {
        List<WeightedCandidate> all = new ArrayList<>();
        // Without a RenderContext or a frustum, the candidate list stays empty and the histogram
        // gets heaviest 0.
        RenderContext context = project instanceof RenderContext ? (RenderContext) project : null;
        ViewFrustum frustum = context != null ? context.getSurface(null) : null;
        if (frustum != null) {
            geometry.Point22 fov = frustum.getFieldOfView();
            for (Object layer : layers) {
                if (layer instanceof FilterSource source) {
                    // A width of 0 or less is passed as 1, so the width is always positive.
                    List<WeightedCandidate> found = DepthMapRenderer.collectCandidates(source, frustum.getCenter(),
                            new geometry.Vector3Ext(frustum.getDirection()), new geometry.Vector3Ext(frustum.getUpVector()),
                            fov.x, fov.y, Math.max(1, context.getWidth()));
                    if (found != null) {
                        all.addAll(found);
                    }
                }
            }
        }
        double heaviest = 0.0;
        for (WeightedCandidate candidate : all) {
            heaviest = Math.max(heaviest, candidate.weight);
        }
        CandidateHistogram histogram = new CandidateHistogram(100, heaviest);
        histogram.setSamples(all);
        return histogram;
    }

    public int getRangeStart() {
        return applied.rangeStart;
    }

    public void setRangeStart(int start) {
        edited.rangeStart = start;
    }

    public int getRangeEnd() {
        return applied.rangeEnd;
    }

    public void setRangeEnd(int end) {
        edited.rangeEnd = end;
    }

    public int getLayerIndex() {
        return applied.layerIndex;
    }

    public void setLayerIndex(int index) {
        edited.layerIndex = index;
        // Applies at once, and with it any edit still pending from the setters that do not apply.
        applyChanges();
    }

    public float getOpacity() {
        return applied.opacity;
    }

    /** Sets the opacity (0 to 1); false when it is out of range. */
    public boolean setOpacity(float opacity) {
        // Both ends are inclusive; a rejected value leaves the settings and the redraw flag
        // untouched.
        if (opacity < 0f || opacity > 1f) {
            return false;
        }
        edited.opacity = opacity;
        applyChanges();
        return true;
    }

    public double getZoom() {
        return applied.zoom;
    }

    public void setZoom(double zoom) {
        edited.zoom = zoom;
        applyChanges();
    }

    /** Makes the edited settings current. */
    public void applyChanges() {
        // A copy, so edits made afterwards do not reach the applied settings.
        applied = edited.copy();
        redrawRequested = true;
    }

    public void redraw() {
        redrawRequested = true;
    }

    /** True once after each redraw request. */
    public boolean takeRedrawRequest() {
        // Returns the flag and clears it, so a second call without a new request gives false.
        boolean r = redrawRequested;
        redrawRequested = false;
        return r;
    }

    public void refresh(boolean active) {
        // Any refresh asks for a redraw, whether the view turns active or not.
        this.active = active;
        redrawRequested = true;
    }

    public boolean isActive() {
        return active;
    }

    // statistics

    public void recordTraversal(double millis) {
        traversalStats.accept(millis);
    }

    public void recordRender(double millis) {
        renderStats.accept(millis);
    }

    public DoubleSummaryStatistics getTraversalStats() {
        return traversalStats;
    }

    public DoubleSummaryStatistics getRenderStats() {
        return renderStats;
    }

    /** Drops what was recorded and edited since the last apply. */
    public void flush() {
        // Copies the applied settings back over edited, which drops pending edits; the timing
        // statistics are kept.
        edited = applied.copy();
        redrawRequested = false;
    }

    public void dispose() {
        // Statistics and settings outlast dispose; only the layers, active and disposed change.
        layers.clear();
        disposed = true;
        active = false;
    }

    public boolean isDisposed() {
        return disposed;
    }
}
