package unnamed;

import javax.imageio.ImageReader;
import javax.imageio.event.IIOReadProgressListener;

/**
 * Passes the progress of reading the source image of a tile export on to the export's task: the read takes the given
 * share of the task's progress. A cancelled task aborts the read.
 */
class TileReadProgressListener implements IIOReadProgressListener {

    /** The export whose task is told of the read's progress. */
    interface ProgressTarget {
        /**
         * Moves the task's progress on by step: from the export's start value when fromStart, else from the task's
         * value.
         */
        void readProgress(BackgroundTask task, boolean fromStart, float step);
    }

    private final ProgressTarget target;
    /** Percent of the task's progress per percent of the read. */
    private final float share;
    private final BackgroundTask task;
    /** True to report the progress from the export's start value, false to add each step to the task's value. */
    private final boolean fromStart;
    private final ImageReader reader;
    /**
     * Percent of the read last reported; used only in step mode.
     */
    private float lastPercent;

    TileReadProgressListener(ProgressTarget target, float share, BackgroundTask task, boolean fromStart,
            ImageReader reader) {
        this.target = target;
        this.share = share;
        this.task = task;
        this.fromStart = fromStart;
        this.reader = reader;
    }

    @Override
    public void imageProgress(ImageReader source, float percentageDone) {
        // A null task never aborts. The reader aborted is the one given at construction, not
        // source.
        if (task != null && task.isCancelled()) {
            reader.abort();
            return;
        }
        // For example with share 0.5 and reports at 20 then 50: from start gives 10 then 25; step
        // mode gives 10 then 15.
        float step = fromStart ? share * percentageDone : share * (percentageDone - lastPercent);
        lastPercent = percentageDone;
        target.readProgress(task, fromStart, step);
    }

    @Override
    public void imageStarted(ImageReader source, int imageIndex) {
        // Reset per image, so the first step of each image counts from 0.
        lastPercent = 0;
    }

    @Override
    public void imageComplete(ImageReader source) {
        // Reports 100 so the full share is reached even if the last call was lower; in step mode a
        // repeated 100 adds 0.
        imageProgress(source, 100.0f);
    }

    @Override
    public void sequenceStarted(ImageReader source, int minIndex) {
    }

    @Override
    public void sequenceComplete(ImageReader source) {
    }

    @Override
    public void thumbnailStarted(ImageReader source, int imageIndex, int thumbnailIndex) {
    }

    @Override
    public void thumbnailProgress(ImageReader source, float percentageDone) {
    }

    @Override
    public void thumbnailComplete(ImageReader source) {
    }

    @Override
    public void readAborted(ImageReader source) {
    }
}
