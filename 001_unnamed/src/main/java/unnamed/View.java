package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.DoubleSummaryStatistics;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The section view of a scene: the filter sources cut into sections, which section is shown (its index, the ratio
 * and position of the cut), and how the view traverses and bounds the point tree. Changes are told through the
 * scene's status observable; the times of updates and redraws are kept.
 */
public class View {

    /** While set, views keep what they show. */
    public static final AtomicBoolean freezeFlag = new AtomicBoolean(false);

    /**
     * These are static, so they are shared by every view, and volatile so that a set on one thread
     * is seen on the others.
     */
    private static volatile boolean frustumShown = false;
    private static volatile boolean colorizing = false;

    private final List<FilterSource> sections = new ArrayList<>();
    private final Context context;
    private final StatusObservable settings;

    private int value = 0;
    private float ratio = 0f;
    private double position = 0.0;
    private BoundingMode boundingMode = BoundingMode.DEFAULT;
    private TraversalOrder traversalOrder = TraversalOrder.DEFAULT;
    private boolean oldSortEnabled = false;
    private int rangeStart = 0;
    private int rangeEnd = 50;
    private boolean dirty = true;
    private boolean loading = true;

    private final DoubleSummaryStatistics frameStats = new DoubleSummaryStatistics();
    private final DoubleSummaryStatistics renderStats = new DoubleSummaryStatistics();

    /**
     * @param sources  the sources to cut (none for an empty view)
     * @param context  the canvas the view draws on
     * @param settings where the view's changes are told
     */
    public View(List<FilterSource> sources, Context context, StatusObservable settings) {
        // A null list gives an empty view.
        if (sources != null) {
            sections.addAll(sources);
        }
        this.context = context;
        this.settings = settings;
    }

    // ---------------------------------------------------------------- statics

    public static boolean isFrustumShown() {
        return frustumShown;
    }

    public static void setFrustumShown(Boolean shown) {
        // A null argument counts as false.
        frustumShown = Boolean.TRUE.equals(shown);
    }

    public static boolean isColorizing() {
        return colorizing;
    }

    public static void setColorizing(Boolean value) {
        // A null argument counts as false.
        colorizing = Boolean.TRUE.equals(value);
    }

    /** Adds a candidate to a list kept in order (heaviest first) and no longer than max. */
    public static void addBounded(ArrayList<WeightedCandidate> list, WeightedCandidate candidate, int max) {
        // The lock is the list itself, so other code that touches the same list must also
        // synchronize on it.
        synchronized (list) {
            // The list must already be sorted by the candidates' natural order. A miss returns
            // -(insertion point) - 1, so -index - 1 gives the slot. An equal candidate goes in
            // ahead of the one that was found.
            int index = Collections.binarySearch(list, candidate);
            list.add(index < 0 ? -index - 1 : index, candidate);
            // Trims from the tail, which holds the lightest candidates. For example, with max 3, a
            // fourth insert drops whatever ends up last. A max of 0 or less leaves the list empty.
            while (list.size() > max) {
                list.remove(list.size() - 1);
            }
        }
    }

    // ---------------------------------------------------------------- sections

    public synchronized void addSections(List<FilterSource> sources, boolean refresh) {
        for (FilterSource source : sources) {
            // Uses equals to skip sources already present, so the same source is never cut twice.
            // The check is linear per source.
            if (!sections.contains(source)) {
                sections.add(source);
            }
        }
        // Runs even when no source was added.
        update(refresh);
    }

    public synchronized void removeSections(List<FilterSource> sources, boolean refresh) {
        // Removes every occurrence of each given source.
        sections.removeAll(sources);
        update(refresh);
    }

    public synchronized List<FilterSource> getSections() {
        // Returns a copy, so callers can iterate over it without holding the view's lock.
        return new ArrayList<>(sections);
    }

    /** Shows the section of the given index. */
    public void setValue(int value) {
        // Setting the same index again neither marks the view nor redraws it.
        if (this.value != value) {
            this.value = value;
            update(true);
        }
    }

    public int getValue() {
        return value;
    }

    /** Sets where the cut lies across the sources (0 to 1); true when it moved. */
    public boolean setRatio(float ratio) {
        // Clamps the value into the range, so 1.5 becomes 1 and -0.2 becomes 0.
        float clamped = Math.max(0f, Math.min(1f, ratio));
        // A value that clamps to the current ratio changes nothing and returns false.
        if (clamped == this.ratio) {
            return false;
        }
        this.ratio = clamped;
        update(true);
        return true;
    }

    public float getRatio() {
        return ratio;
    }

    public void setPosition(double position) {
        // Unlike the ratio, the position is updated even when the value is the same.
        this.position = position;
        update(true);
    }

    public double getPosition() {
        return position;
    }

    // ---------------------------------------------------------------- traversal

    public BoundingMode getBoundingMode() {
        return boundingMode;
    }

    public void setBoundingMode(BoundingMode mode, boolean refresh) {
        // A null mode falls back to the default.
        boundingMode = mode == null ? BoundingMode.DEFAULT : mode;
        update(refresh);
    }

    public TraversalOrder getTraversalOrder() {
        return traversalOrder;
    }

    public void setTraversalOrder(TraversalOrder order) {
        traversalOrder = order == null ? TraversalOrder.DEFAULT : order;
        // Only marks the view out of date; the next update picks up the new order.
        invalidate();
    }

    public boolean isOldSortEnabled() {
        return oldSortEnabled;
    }

    public void setOldSortEnabled(Boolean enabled) {
        oldSortEnabled = Boolean.TRUE.equals(enabled);
        invalidate();
    }

    public int getRangeStart() {
        return rangeStart;
    }

    public void setRangeStart(int start) {
        // The start is not checked against the end.
        rangeStart = start;
        invalidate();
    }

    public int getRangeEnd() {
        return rangeEnd;
    }

    public void setRangeEnd(int end) {
        rangeEnd = end;
        invalidate();
    }

    public StatusObservable getSettings() {
        return settings;
    }

    public Context getContext() {
        return context;
    }

    // ---------------------------------------------------------------- updates

    /** Marks what the view shows as out of date; it is redone on the next update. */
    public void invalidate() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    /** Marks the view out of date and, when asked and not frozen, redraws it. */
    public void update(boolean refresh) {
        // The time measured includes the redraw when one is made.
        long start = System.nanoTime();
        invalidate();
        // While frozen the view is still marked out of date, so it is redrawn at the first update
        // after the freeze ends.
        if (refresh && !freezeFlag.get()) {
            redraw();
        }
        // DoubleSummaryStatistics is not thread-safe, so every access holds its lock.
        synchronized (frameStats) {
            frameStats.accept((System.nanoTime() - start) / 1e6);
        }
    }

    /** Tells the observers that the view changed. */
    public void redraw() {
        // Without an observable the view stays out of date.
        if (settings == null) {
            return;
        }
        long start = System.nanoTime();
        // The flag is cleared before observers are told, so an invalidate made during the
        // notification keeps the view out of date.
        dirty = false;
        settings.notifyChanged();
        synchronized (renderStats) {
            renderStats.accept((System.nanoTime() - start) / 1e6);
        }
    }

    /** Records that the sources are loaded, and redraws. */
    public void finishLoading() {
        // The flag is cleared before the update, so observers see loading as finished.
        loading = false;
        update(true);
    }

    public boolean isLoading() {
        return loading;
    }

    /** Milliseconds taken by the updates. */
    public DoubleSummaryStatistics getFrameStats() {
        synchronized (frameStats) {
            // Returns a copy made under the lock, so callers read consistent figures.
            DoubleSummaryStatistics copy = new DoubleSummaryStatistics();
            copy.combine(frameStats);
            return copy;
        }
    }

    /** Milliseconds taken by the redraws. */
    public DoubleSummaryStatistics getRenderStats() {
        synchronized (renderStats) {
            DoubleSummaryStatistics copy = new DoubleSummaryStatistics();
            copy.combine(renderStats);
            return copy;
        }
    }

    /** Drops the sections; the view shows nothing after this. */
    public synchronized void dispose() {
        // No observer is told about this.
        sections.clear();
        dirty = true;
    }

    /**
     * The histogram of the nodes this view would load from its sections, as seen from its canvas' camera now: the
     * candidates are binned by weight, up to the heaviest. Empty without a canvas or sections.
     */
    public CandidateHistogram getImageProvider() {
        List<WeightedCandidate> all = new ArrayList<>();
        if (context != null) {
            org.jogamp.vecmath.Vector3d direction = new org.jogamp.vecmath.Vector3d();
            org.jogamp.vecmath.Point3d eye = new org.jogamp.vecmath.Point3d();
            org.jogamp.vecmath.Vector3d up = new org.jogamp.vecmath.Vector3d();
            // Fills the three vectors with the camera's current pose.
            context.getViewVectors(direction, eye, up, null);
            // Works on a copy, so the view's lock is not held while candidates are collected.
            for (FilterSource source : getSections()) {
                List<WeightedCandidate> found = DepthMapRenderer.collectCandidates(source,
                        new geometry.Point3dExt(eye), new geometry.Vector3Ext(direction), new geometry.Vector3Ext(up),
                        context.getViewX(), context.getViewY(), Math.max(1, context.getWidth()));
                if (found != null) {
                    all.addAll(found);
                }
            }
        }
        // With no candidates this stays 0, and the histogram spans 0 to 0.
        double heaviest = 0.0;
        for (WeightedCandidate candidate : all) {
            heaviest = Math.max(heaviest, candidate.weight);
        }
        // Uses 100 bins, spread from 0 up to the heaviest weight.
        CandidateHistogram histogram = new CandidateHistogram(100, heaviest);
        histogram.setSamples(all);
        return histogram;
    }
}
