package unnamed;

import java.nio.file.Path;
import java.util.Collection;

/**
 * A checked file shown in an info window: its name, its path and the page or file it links to; and the emptiness
 * tests the file dialogs use.
 */
public class CheckUtils {

    private final String name;
    private final Path path;
    private final Path link;
    private final CheckReport report;

    /**
     * Without a report argument the file gets a new CheckReport of its own, so reports are never
     * shared between files made this way.
     */
    public CheckUtils(String name, Path path, Path link) {
        this(name, path, link, new CheckReport());
    }

    /** A checked file with the report of its checks. */
    public CheckUtils(String name, Path path, Path link, CheckReport report) {
        this.name = name;
        this.path = path;
        this.link = link;
        this.report = report;
    }

    /** The report of the file's checks. */
    public CheckReport getReport() {
        return report;
    }

    public String getName() {
        return name;
    }

    public Path getPath() {
        return path;
    }

    /** What opens when the path is clicked: the link if there is one, else the file itself. */
    public Path getLink() {
        return link != null ? link : path;
    }

    /**
     * Null counts as empty, but text of white space alone does not.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * Null counts as empty, so callers need no separate null check.
     */
    public static boolean isEmptyCollection(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
