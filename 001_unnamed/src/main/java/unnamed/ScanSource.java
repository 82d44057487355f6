package unnamed;

/**
 * A scan as a source of the export tree: the points it holds are its entities (and those of the sources below it).
 */
public class ScanSource extends ExportSource {

    /** The number of points the scan holds, with those of the sources below it. */
    public int getCount() {
        // Counts this scan's points together with those of the sources below it.
        return getTotal();
    }

    /**
     * Opens the scan: with show, it becomes the active source of its tree; with select, it is selected in the
     * session's scene. True once opened.
     */
    public boolean open(boolean select, boolean show) {
        if (show) {
            activate();
        }
        // There may be no context; then selecting is skipped, yet open still returns true.
        AppContext3 context = AppContext3.getInstance();
        if (select && context != null) {
            context.addToScene(this);
        }
        return true;
    }
}
