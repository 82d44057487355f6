package unnamed;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One tracked file of the entry table: its path and kind, its state in the table (new, up to date, outdated,
 * deleted...), its validation status and the date of the file when it was recorded.
 * <p>
 * An entry is written as one report line: state, status, kind, date (milliseconds), revision, span and path, joined
 * by a separator; {@link #parse(String, AppConfig)} reads such a line back, whatever the separator.
 */
public class Style2 extends Context4 {

    /** The entries made so far, by path. */
    private static final Map<Path, Style2> recorded = new ConcurrentHashMap<>();

    private final Path path;
    private ElementType4 type;
    private AppConfig config = null;
    private EntryState state = EntryState.UNDEFINED;
    private ValidationStatus2 status = null;
    private Date date;
    private long size;
    private int revision = 0;
    private long span = 0L;
    private boolean dirty = false;
    private boolean ignored = false;
    private boolean visible = true;
    private EntryInfo context;

    private Style2(Path path, ElementType4 type) {
        // the entry's record is kept next to the tracked file, never in it
        super(path.resolveSibling(path.getFileName() + ".entry"));
        set(FILE_PATH, path);
        // The path is kept as given; lookup normalises when comparing, create doesn't.
        this.path = path;
        // A null kind becomes ElementType4.NULL, so type is never null for getReportLine and
        // getKindName.
        this.type = type == null ? ElementType4.NULL : type;
        File file = path.toFile();
        // For a missing file, lastModified and length both give 0, so a new entry records 0 for
        // both.
        this.date = new Date(file.lastModified());
        this.size = file.length();
    }

    /** The entry of a file, as the file is now. */
    public static Style2 create(Path path, ElementType4 type) {
        Style2 entry = new Style2(path, type);
        // Replaces any earlier entry of the same path, compared as given, not normalised or
        // case-folded.
        recorded.put(path, entry);
        return entry;
    }

    /**
     * The entry made for a file, its path matched without regard to case; of the given category when the entry kinds
     * know it.
     */
    public static Style2 lookup(Path path, ElementType3 category) {
        if (path == null) {
            return null;
        }
        ElementType4 kind = null;
        // The last kind named like the category wins; with no such kind, or no category, kind
        // stays null and then any kind matches.
        for (ElementType4 t : ElementType4.values()) {
            if (category != null && t.name().equals(category.name())) {
                kind = t;
            }
        }
        // Absolute and normalised on both sides, so a relative path or one with .. still finds the
        // entry; case is ignored after that.
        String wanted = path.toAbsolutePath().normalize().toString();
        // A scan of every entry; when several match, which is returned follows the map's order,
        // which is unspecified.
        for (Style2 entry : recorded.values()) {
            if (entry.path.toAbsolutePath().normalize().toString().equalsIgnoreCase(wanted)
                    && (kind == null || entry.type == kind)) {
                return entry;
            }
        }
        return null;
    }

    /** Reads a report line (see {@link #getReportLine(String)}); null for a line that is not one. */
    public static Style2 parse(String line, AppConfig config) {
        if (line == null) {
            return null;
        }
        // The state field runs over letters, digits and underscores; the first other character is
        // taken as the separator.
        int end = 0;
        while (end < line.length() && (Character.isLetterOrDigit(line.charAt(end)) || line.charAt(end) == '_')) {
            end++;
        }
        // No leading name, or nothing after it, is not a report line.
        if (end == 0 || end >= line.length()) {
            return null;
        }
        String separator = String.valueOf(line.charAt(end));
        // The limit 7 keeps the path whole even if it holds the separator, e.g.
        // "S,,K,1000,2,0,/a,b" gives the path "/a,b" and an empty status.
        String[] fields = line.split(java.util.regex.Pattern.quote(separator), 7);
        if (fields.length < 7) {
            return null;
        }
        try {
            // The size is read from the file as it is now; only the date, revision and span come
            // from the line.
            Style2 entry = new Style2(Paths.get(fields[6]), ElementType4.valueOf(fields[2]));
            entry.state = EntryState.valueOf(fields[0]);
            // An empty status field is the one getReportLine writes for no status, so it reads
            // back as null.
            entry.status = fields[1].isEmpty() ? null : ValidationStatus2.valueOf(fields[1]);
            entry.date = new Date(Long.parseLong(fields[3]));
            entry.revision = Integer.parseInt(fields[4]);
            entry.span = Long.parseLong(fields[5]);
            entry.config = config;
            // A parsed entry replaces the register's entry for that path, as create does.
            recorded.put(entry.path, entry);
            return entry;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The entry as one line: state, status, kind, date, revision, span and path. */
    public String getReportLine(String separator) {
        // parse finds the separator as the first character that is not a letter, digit or
        // underscore, so it must be one such character; it may also occur in the path, which is
        // written last.
        return String.join(separator, state.name(), status == null ? "" : status.name(), type.name(),
                String.valueOf(date.getTime()), String.valueOf(revision), String.valueOf(span), path.toString());
    }

    // ---------------------------------------------------------------- file

    public Path getPath() {
        return path;
    }

    public String getPathString() {
        return path.toString();
    }

    public String getName() {
        Path name = path.getFileName();
        // getFileName is null for a root path such as "/", and the whole path stands in then.
        return name == null ? path.toString() : name.toString();
    }

    /** The file name, or the whole path when asked. */
    public String getLabel(boolean withPath) {
        return withPath ? getPathString() : getName();
    }

    public String getKindName() {
        return type.name();
    }

    /** What the entry stands for: its kind and name, and the items gathered for it; the same for the entry's life. */
    public EntryInfo getContext() {
        // A new context is made only when the kind changed, as updateFrom can do; otherwise the
        // same object is returned.
        if (context == null || context.getType() != type) {
            context = new EntryInfo(type, getName(), this);
        }
        return context;
    }

    public AppConfig getConfig() {
        return config;
    }

    /** The configuration the entry was recorded under. */
    public void setContext(AppConfig config) {
        this.config = config;
    }

    /** The date of the file: as it is now when asked, else as recorded. */
    public Date getDate(boolean current) {
        // current reads the file again, so a file gone since gives the date 0.
        return current ? new Date(path.toFile().lastModified()) : date;
    }

    public Date getTimestamp(boolean current) {
        return getDate(current);
    }

    /** Whether the file changed since it was recorded: its date, and its size when asked. */
    public boolean hasChanged(boolean checkSize) {
        File file = path.toFile();
        // The dates must be equal to the millisecond; an older file date counts as a change as
        // much as a newer one.
        if (file.lastModified() != date.getTime()) {
            return true;
        }
        // Without checkSize, a file rewritten within the same recorded time is seen as unchanged.
        return checkSize && file.length() != size;
    }

    /** Whether the file is there and the entry is not in error. */
    public boolean isValid() {
        // A missing file makes the entry invalid whatever its state.
        return path.toFile().exists() && state != EntryState.ERROR;
    }

    // ---------------------------------------------------------------- state

    public EntryState getState() {
        return state;
    }

    public void setState(EntryState state) {
        // null becomes UNDEFINED, so state is never null, and isTracked then counts the entry as
        // not followed.
        this.state = state == null ? EntryState.UNDEFINED : state;
    }

    /** Sets the state and marks the entry to be saved. */
    public void markAs(EntryState state) {
        setState(state);
        // The entry is marked to be saved even when the state stays the same.
        dirty = true;
    }

    /** Sets the state; the entry is to be saved when that changed it. */
    public void applyState(EntryState state) {
        if (this.state != state) {
            markAs(state);
        }
    }

    public ValidationStatus2 getStatus() {
        return status;
    }

    public boolean isPending() {
        return status == ValidationStatus2.PENDING;
    }

    public boolean isDeleted() {
        return state == EntryState.DELETED;
    }

    /** Whether the table follows the file: it has a state and is not ignored. */
    public boolean isTracked() {
        // Ignoring wins over any state.
        return state != EntryState.UNDEFINED && !ignored;
    }

    public int getRevision() {
        return revision;
    }

    public void setSpan(long span) {
        this.span = span;
    }

    public long getSpan() {
        return span;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setIgnored(boolean ignored) {
        this.ignored = ignored;
    }

    public boolean isIgnored() {
        return ignored;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isHidden() {
        return !visible;
    }

    /** Takes the file's present date and size, and forgets the validation. */
    public void reset() {
        File file = path.toFile();
        date = new Date(file.lastModified());
        size = file.length();
        // The status and the save mark are cleared, but the state and revision stay.
        status = null;
        dirty = false;
    }

    /** Takes the date, size, kind and status of a newer record of the same file, as a new revision. */
    public void updateFrom(Style2 newer) {
        // The path, state, span and configuration stay this entry's own.
        date = newer.date;
        size = newer.size;
        type = newer.type;
        status = newer.status;
        // Each call counts one revision and marks the entry to be saved, even when nothing
        // differed.
        revision++;
        dirty = true;
    }

    @Override
    public String toString() {
        return getName();
    }
}
