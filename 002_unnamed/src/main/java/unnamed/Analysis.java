package unnamed;

import java.net.URI;
import java.nio.file.Path;

/**
 * The outcome of checking one file against the rules: the file, the title it is shown under and the report of
 * the findings.
 */
public class Analysis {

    private final String title;
    private final Path file;
    private final CheckReport report;

    public Analysis(String title, Path file, CheckReport report) {
        // A null title becomes empty, so getTitle never returns null.
        this.title = title == null ? "" : title;
        this.file = file;
        this.report = report;
    }

    public String getTitle() {
        return title;
    }

    /** The file that was checked. */
    public Path getFile() {
        return file;
    }

    /** The findings of the check; null when the check could not run. */
    public CheckReport getReport() {
        return report;
    }

    /** Where the checked file can be opened from: its location as a URI, null when there is no file. */
    public URI getUrl() {
        // Path.toUri gives an absolute URI, so a relative path is resolved against the working
        // directory.
        return file == null ? null : file.toUri();
    }
}
