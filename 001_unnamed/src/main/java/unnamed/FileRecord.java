package unnamed;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A file that the project's catalog follows (an imported, autoloaded or subscribed file): where it
 * is and where it came from, its state compared with the file on disk (new, up to date, outdated,
 * deleted), its validation state, and flags set by the user (ignored, hidden). Records are kept
 * per origin and path, so that the same file is one record.
 */
public class FileRecord {

    private static final Map<String, FileRecord> RECORDS = new ConcurrentHashMap<>();
    private static final String SEPARATOR = "\t";

    private final Path path;
    private final ChangeSource origin;
    private long id;
    private String title;
    private String description = "";
    private String category = "";
    private FileStatus status = FileStatus.NEW;
    private DownloadState downloadState;
    private Date date;
    private boolean pending;
    private boolean ignored;
    private boolean hidden;
    private boolean disabled;
    private boolean transientRecord;
    private Projector3 projector;

    protected FileRecord(Path path, ChangeSource origin) {
        this.path = path.toAbsolutePath().normalize();
        this.origin = origin;
        this.date = readDate(this.path);
    }

    private static String key(Path path, ChangeSource origin) {
        return String.valueOf(origin) + SEPARATOR + path.toAbsolutePath().normalize();
    }

    private static Date readDate(Path path) {
        try {
            return new Date(Files.getLastModifiedTime(path).toMillis());
        } catch (IOException e) {
            return null;
        }
    }

    /** The record of the file from that origin, made and registered if there is none yet. */
    public static FileRecord create(Path path, ChangeSource origin) {
        return RECORDS.computeIfAbsent(key(path, origin), k -> new FileRecord(path, origin));
    }

    /** The registered record of the file from that origin, or null. */
    public static FileRecord lookup(Path path, ChangeSource origin) {
        return path == null ? null : RECORDS.get(key(path, origin));
    }

    public static FileRecord find(Path path, ChangeSource origin) {
        return lookup(path, origin);
    }

    /**
     * Reads a record written by {@link #formatLine(String)}; null for a line that is not one.
     *
     * @param projector the projector the record's file is placed with
     */
    public static FileRecord parse(String line, Projector3 projector) {
        if (line == null) {
            return null;
        }
        String[] f = line.split(SEPARATOR, -1);
        if (f.length < 6 || f[1].isEmpty()) {
            return null;
        }
        ChangeSource origin = null;
        for (ChangeSource s : ChangeSource.values()) {
            if (s.name().equals(f[2])) {
                origin = s;
            }
        }
        FileRecord r = create(Paths.get(f[1]), origin);
        try {
            r.status = FileStatus.valueOf(f[3]);
        } catch (IllegalArgumentException e) {
            r.status = FileStatus.NEW;
        }
        r.date = f[4].isEmpty() ? null : new Date(Long.parseLong(f[4]));
        r.ignored = Boolean.parseBoolean(f[5]);
        r.projector = projector;
        return r;
    }

    /** One line describing the record, read back by {@link #parse(String, Projector3)}. */
    public String formatLine(String prefix) {
        return String.join(SEPARATOR, prefix == null ? "" : prefix, path.toString(),
            origin == null ? "" : origin.name(), status.name(), date == null ? "" : Long.toString(date.getTime()),
            Boolean.toString(ignored));
    }

    public void copyFrom(FileRecord other) {
        this.id = other.id;
        this.title = other.title;
        this.description = other.description;
        this.category = other.category;
        this.status = other.status;
        this.downloadState = other.downloadState;
        this.date = other.date;
        this.pending = other.pending;
        this.ignored = other.ignored;
        this.hidden = other.hidden;
        this.disabled = other.disabled;
        this.projector = other.projector;
    }

    // ---------------------------------------------------------------- file

    public Path getPath() {
        return path;
    }

    public Path getFile() {
        return path;
    }

    public String getPathText() {
        return path.toString();
    }

    public String getSourcePath() {
        return path.toString();
    }

    public String getName() {
        Path n = path.getFileName();
        return n == null ? "" : n.toString();
    }

    public String getFileName() {
        return getName();
    }

    public ChangeSource getOrigin() {
        return origin;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title != null ? title : getName();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category == null ? "" : category;
    }

    /** Status, validation state and date, for logs. */
    public String getDetails() {
        return status + " " + downloadState + " " + date;
    }

    public Projector3 getProjector() {
        return projector;
    }

    public void setProjector(Projector3 projector) {
        this.projector = projector;
    }

    // ---------------------------------------------------------------- state

    /**
     * The date of the file when it was last taken in.
     *
     * @param fromDisk read the current modification date of the file instead
     */
    public Date getDate(boolean fromDisk) {
        return fromDisk ? readDate(path) : date;
    }

    public FileStatus getStatus() {
        return status;
    }

    public FileStatus getFileStatus() {
        return status;
    }

    /**
     * @param refresh compare with the file on disk first
     */
    public FileStatus getStatus(boolean refresh) {
        if (refresh) {
            refresh();
        }
        return status;
    }

    public void setStatus(FileStatus status) {
        this.status = status;
    }

    /** Sets the status without touching anything else. */
    public void markStatus(FileStatus status) {
        this.status = status;
    }

    /**
     * Sets the status after the file was (re)read: takes the file's current date and marks new
     * and outdated files as pending.
     */
    public void updateStatus(FileStatus status) {
        this.status = status;
        if (status != FileStatus.DELETED) {
            this.date = readDate(path);
        }
        this.pending = status == FileStatus.NEW || status == FileStatus.OUTDATED;
    }

    /** Compares the record with the file on disk: deleted, outdated (changed since), or as it was. */
    public void refresh() {
        if (!Files.exists(path)) {
            status = FileStatus.DELETED;
            return;
        }
        Date onDisk = readDate(path);
        if (status == FileStatus.UP_TO_DATE && onDisk != null && date != null && onDisk.after(date)) {
            status = FileStatus.OUTDATED;
            pending = true;
        }
    }

    /**
     * @param includeNew also count new files as needing a refresh
     */
    public boolean needsRefresh(boolean includeNew) {
        return !ignored && (status == FileStatus.OUTDATED || (includeNew && status == FileStatus.NEW));
    }

    /** Whether the record is known to the catalog (registered). */
    public boolean isTracked() {
        return RECORDS.get(key(path, origin)) == this;
    }

    public DownloadState getDownloadState() {
        return downloadState;
    }

    public DownloadState getValidationState() {
        return downloadState;
    }

    public DownloadState getState() {
        return downloadState;
    }

    public void setDownloadState(DownloadState downloadState) {
        this.downloadState = downloadState;
    }

    /** Up to date and not waiting for (or refused by) a validation. */
    public boolean isReady() {
        return status == FileStatus.UP_TO_DATE && !pending
            && (downloadState == null || downloadState == DownloadState.VALIDATED);
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public boolean isIgnored() {
        return ignored;
    }

    public void setIgnored(boolean ignored) {
        this.ignored = ignored;
    }

    public boolean isVisible() {
        return !hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /** Whether the record stands for a file seen once, not kept in the catalog. */
    public boolean isTransient() {
        return transientRecord;
    }

    public void setTransient(boolean transientRecord) {
        this.transientRecord = transientRecord;
    }

    @Override
    public String toString() {
        return getTitle();
    }
}
