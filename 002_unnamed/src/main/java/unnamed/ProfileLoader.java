package unnamed;

import java.io.File;

/**
 * A profile file queued for rendering: its source file, page, format and the progress of its job.
 */
public class ProfileLoader {

    /**
     * Shared by all loaders; empty until set.
     */
    private static Counter2[] counters = new Counter2[0];

    /** The states a progress of zero or below stands for, by minus the progress. */
    public static final DownloadStatus[] statuses = DownloadStatus.values();

    private final DownloadTable table;
    private final File sourceFile;
    private final FileValue settings;
    private final String name;
    private final int pageIndex;
    private final String unit;
    private int progress;
    private String message;
    /**
     * JPG until another format is set.
     */
    private ImageFormat format = ImageFormat.JPG;
    /**
     * -1 until the table shows the job.
     */
    private int rowIndex = -1;
    private ProgressHandle progressHandle;

    public ProfileLoader(DownloadTable table, File sourceFile, FileValue settings, String name, int pageIndex, int progress, String unit) {
        this.table = table;
        this.sourceFile = sourceFile;
        this.settings = settings;
        this.name = name;
        this.pageIndex = pageIndex;
        this.progress = progress;
        this.unit = unit;
    }

    public static Counter2[] getCounters() {
        return counters;
    }

    public static void setCounters(Counter2[] value) {
        counters = value;
    }

    public DownloadTable getTable() {
        return table;
    }

    public File getSourceFile() {
        return sourceFile;
    }

    public FileValue getSettings() {
        return settings;
    }

    public String getName() {
        return name;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public String getUnit() {
        return unit;
    }

    /** The source file's name without its extension. */
    public String getBaseName() {
        if (sourceFile == null) {
            return name;
        }
        String fileName = sourceFile.getName();
        int dot = fileName.lastIndexOf('.');
        // Only the last extension goes: "a.b.tif" gives "a.b". A name starting with its only dot,
        // or with no dot, is kept whole.
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    public String formatIndex(int index) {
        // Plain decimal with no padding: 7 gives "7".
        return String.valueOf(index);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // The table is refreshed on every change so the row shows the new progress. A message
        // change alone does not refresh it.
        if (table != null) {
            table.refresh();
        }
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** The row of the table showing this job, -1 when not shown. */
    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    /** The progress bar of the job's row, made when first asked for. */
    public synchronized ProgressHandle getProgressHandle() {
        if (progressHandle == null) {
            progressHandle = new ProgressHandle();
        }
        return progressHandle;
    }

    public ImageFormat getFormat() {
        return format;
    }

    public void setFormat(ImageFormat format) {
        this.format = format;
    }
}
