package unnamed;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

/**
 * What a point cloud conversion reads: its sources in reading order, the root of the drive they are
 * on, and the number of points they hold (as far as the sources tell: line sources report their
 * remaining lines).
 */
public class ScanPlan {

    /** The sources in reading order; empty when none were found. */
    @SuppressWarnings("rawtypes")
    public final List sources;
    /** The same sources, as files. */
    @SuppressWarnings("rawtypes")
    public final List files;
    /** Root of the drive the sources are on, or null when unknown. */
    public final Path root;
    /** Number of points the sources report. */
    public final long pointCount;

    @SuppressWarnings("rawtypes")
    public ScanPlan(List sources, Path root) {
        // A null list becomes an empty one, so the loop and readers never meet null.
        this.sources = sources == null ? Collections.emptyList() : sources;
        // files is the same list object as sources, so a change to one shows in the other.
        this.files = this.sources;
        this.root = root;
        long count = 0;
        for (Object source : this.sources) {
            // Only line sources add to the count; any other source counts as zero points.
            if (source instanceof LineSource line) {
                count += line.remainingLines();
            }
        }
        this.pointCount = count;
    }
}
