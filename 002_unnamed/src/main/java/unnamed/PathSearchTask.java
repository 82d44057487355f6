package unnamed;

import geometry.Tuple3;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs one path search of {@link ShapeGenerator} in the background, for one slice thickness: it puts the
 * {@link PathFinder} it built (null when there were no points) under its id in the results, then flags its id done.
 */
class PathSearchTask extends ProgressTask {

    private final Path outputDir;
    private final double sliceThickness;
    private final Material2 frame;
    private final double extent;
    private final List<Item> items;
    private final String label;
    private final double radius;
    private final double minSize;
    private final double maxSize;
    private final Tuple3 preferredStart;
    private final boolean flipped;
    private final Map<Integer, AtomicBoolean> doneFlags;
    private final int taskId;
    private final Map<Integer, PathFinder> results;

    PathSearchTask(ProgressPanel panel, Path outputDir, double sliceThickness, Material2 frame, double extent,
            List<Item> items, String label, double radius, double minSize, double maxSize, Tuple3 preferredStart,
            boolean flipped, Map<Integer, AtomicBoolean> doneFlags, int taskId, Map<Integer, PathFinder> results) {
        super(panel);
        this.outputDir = outputDir;
        this.sliceThickness = sliceThickness;
        this.frame = frame;
        this.extent = extent;
        this.items = items;
        this.label = label;
        this.radius = radius;
        this.minSize = minSize;
        this.maxSize = maxSize;
        this.preferredStart = preferredStart;
        this.flipped = flipped;
        this.doneFlags = doneFlags;
        this.taskId = taskId;
        this.results = results;
    }

    @Override
    public Integer doInBackground() {
        super.doInBackground();
        this.setDelegate(NullReporter.INSTANCE);
        Path debugDir = null;
        if (outputDir != null) {
            // One folder per thickness, named by the thickness times 1000, rounded: 0.0254 gives
            // slice_25mm. Thicknesses that round alike share a folder.
            debugDir = outputDir.resolve("slice_" + (int) Math.round(1000.0 * sliceThickness) + "mm");
        }
        PathFinder finder = null;
        try {
            finder = ShapeGenerator.makeSegmentSet(frame, extent, extent, items, label, radius, minSize, maxSize,
                    preferredStart, flipped, debugDir, sliceThickness, Settings7.baseConfig);
        } finally {
            if (finder != null) {
                // results is shared by the tasks; writes lock the map itself, so readers lock it
                // too.
                synchronized (results) {
                    results.put(taskId, finder);
                }
            }
            // the flag is set after the result is in: a reader that sees it done sees the result
            doneFlags.get(taskId).set(true);
        }
        // Always null; the outcome is read from results.
        return null;
    }
}
