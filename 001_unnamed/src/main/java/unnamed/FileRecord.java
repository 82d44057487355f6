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

    /**
     * One record per origin and path, shared by every caller. The concurrent map lets create run
     * from several threads and still yield a single record per key. Nothing in this class removes
     * an entry.
     */
    private static final Map<String, FileRecord> RECORDS = new ConcurrentHashMap<>();
    /**
     * Joins the key and the fields of a line. parse splits on it, so a field holding a tab would
     * shift the fields after it.
     */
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
        // Normalized so that two spellings of one file give the same key and record.
        this.path = path.toAbsolutePath().normalize();
        this.origin = origin;
        // Null when the file cannot be read, for example when it does not exist yet.
        this.date = readDate(this.path);
    }

    private static String key(Path path, ChangeSource origin) {
        // A null origin keys as "null". For example, origin Subscriptions and path /a/./b give
        // "Subscriptions\t/a/b".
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
        // The constructor runs only for a new key, so the date is read once. An existing record is
        // returned unchanged.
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
        // The limit -1 keeps empty fields, so a line with an empty prefix, origin or date still
        // has six fields.
        String[] f = line.split(SEPARATOR, -1);
        // Fields: 0 prefix, 1 path, 2 origin, 3 status, 4 date in milliseconds, 5 ignored. More
        // than six fields are accepted and the extra ones are ignored.
        if (f.length < 6 || f[1].isEmpty()) {
            return null;
        }
        ChangeSource origin = null;
        // An empty or unknown origin name leaves origin null, and the record is keyed under
        // "null".
        for (ChangeSource s : ChangeSource.values()) {
            if (s.name().equals(f[2])) {
                origin = s;
            }
        }
        // Goes through create, so a registered record is reused and its status, date, ignored flag
        // and projector are overwritten by the line.
        FileRecord r = create(Paths.get(f[1]), origin);
        try {
            // An unknown status name reads as NEW.
            r.status = FileStatus.valueOf(f[3]);
        } catch (IllegalArgumentException e) {
            r.status = FileStatus.NEW;
        }
        // A date field that is not a number throws out of parse; by then the record is already
        // registered.
        r.date = f[4].isEmpty() ? null : new Date(Long.parseLong(f[4]));
        // Anything but "true", in any case, reads as false.
        r.ignored = Boolean.parseBoolean(f[5]);
        r.projector = projector;
        return r;
    }

    /** One line describing the record, read back by {@link #parse(String, Projector3)}. */
    public String formatLine(String prefix) {
        // For example, prefix "p" gives "p\t/a/b\tSubscriptions\tUP_TO_DATE\t1000\tfalse". A null
        // prefix and a null origin or date become empty fields.
        return String.join(SEPARATOR, prefix == null ? "" : prefix, path.toString(),
            origin == null ? "" : origin.name(), status.name(), date == null ? "" : Long.toString(date.getTime()),
            Boolean.toString(ignored));
    }

    /**
     * Path and origin stay this record's own. The transient flag, choice, size and shared
     * parameters are not copied.
     */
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
        // The disk date may be null when the file is unreadable. The stored date is left as it
        // was.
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
        // A deleted file keeps its last known date, since reading it would give null.
        if (status != FileStatus.DELETED) {
            this.date = readDate(path);
        }
        // Any other status clears pending.
        this.pending = status == FileStatus.NEW || status == FileStatus.OUTDATED;
    }

    /** Compares the record with the file on disk: deleted, outdated (changed since), or as it was. */
    public void refresh() {
        // A missing file becomes DELETED whatever its status was; date and pending are left as
        // they are.
        if (!Files.exists(path)) {
            status = FileStatus.DELETED;
            return;
        }
        Date onDisk = readDate(path);
        // Only UP_TO_DATE can turn OUTDATED, and only when both dates are known. NEW and DELETED
        // stay as they are even if the file has changed or come back.
        if (status == FileStatus.UP_TO_DATE && onDisk != null && date != null && onDisk.after(date)) {
            status = FileStatus.OUTDATED;
            pending = true;
        }
    }

    /**
     * @param includeNew also count new files as needing a refresh
     */
    public boolean needsRefresh(boolean includeNew) {
        // An ignored record never needs a refresh.
        return !ignored && (status == FileStatus.OUTDATED || (includeNew && status == FileStatus.NEW));
    }

    /** Whether the record is known to the catalog (registered). */
    public boolean isTracked() {
        // Compared by identity: a record built through the constructor instead of create is not
        // tracked, even under a taken key.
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
        // A record with no validation state counts as validated.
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

    // ---------------------------------------------------------------- the record's place in the document

    /**
     * The catalog node of the record's source in its projector's document (the node its files are loaded under);
     * null when the record has no projector or the projector no node for the source.
     */
    public FileNode getSource() {
        return projector != null ? projector.getFiles().get(origin) : null;
    }

    /**
     * The node the record's file is loaded as: the child of the source's catalog node whose source path is the
     * file's; with create, a new one when there is none. Null without a catalog node, or when there is none and
     * create is not set.
     */
    public FileNode getNode(boolean create) {
        FileNode source = getSource();
        if (source == null) {
            return null;
        }
        // An array so the lambda can set it. The first matching child wins.
        FileNode[] found = {null};
        String text = path.toString();
        source.forEachChild(child -> {
            // Children without a source path get null and never match.
            if (found[0] == null && text.equals(child.getProps().getString(ItemUtils.SOURCE_PATH, null))) {
                found[0] = child;
            }
        });
        if (found[0] == null && create) {
            found[0] = FileNode.create(source, path);
        }
        return found[0];
    }

    /**
     * The group of the selected document that shows the record's node; with create, the node and the group are made
     * when missing (the group under the document's top group). Null without a selected document or node.
     */
    public AppState getState(boolean create) {
        FileNode node = getNode(create);
        Document2 document = SelectionManager.getSelectedDocument();
        AppState root = document != null ? document.getAppState() : null;
        if (node == null || root == null) {
            return null;
        }
        AppState state = findState(root, node);
        // The new group goes directly under the document's top group, not under the group of the
        // source.
        if (state == null && create) {
            state = new AppState(document, node.getName());
            state.setFileNode(node);
            root.addChild(state);
        }
        return state;
    }

    private static AppState findState(AppState group, FileNode node) {
        // Nodes are compared by identity. The search is depth first and returns the first group
        // found.
        if (group.getFileNode() == node) {
            return group;
        }
        for (AppState child : group.getChildren()) {
            AppState found = findState(child, node);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- subscription columns and choices

    /** The choice made for the record (ignore, subscribe, update); null while none was made. */
    private ConflictChoice action;
    /** The size of the file when it was taken in, in bytes; -1 when unknown. */
    private long charge = -1;
    /** The parameters the record's file is shared with; made when first asked for. */
    private TrustedSource trustedSource;

    /** The key the record is registered under: its origin and its path. */
    public String getKey() {
        return key(path, origin);
    }

    /** The name the record is shown under: its title. */
    public String getLabel() {
        return getTitle();
    }

    public ConflictChoice getAction() {
        return action;
    }

    public void setAction(ConflictChoice action) {
        this.action = action;
    }

    /** The choice waiting to be applied: the record's choice while the record is pending, else null. */
    public ConflictChoice getPendingAction() {
        return pending ? action : null;
    }

    /**
     * The choice asked for a file that is already known (outdated or deleted since it was taken in); null for a new
     * file or while no choice was made.
     */
    public ConflictChoice getConflict() {
        return status == FileStatus.NEW ? null : action;
    }

    /**
     * The size of the file in bytes, the load its subscription brings; -1 when unknown.
     *
     * @param fromDisk read the current size of the file instead of the one taken in
     */
    public long getCharge(boolean fromDisk) {
        // The size is cached after the first successful read. After a failed read the last known
        // size is returned, -1 if none was ever read.
        if (fromDisk || charge < 0) {
            try {
                charge = Files.size(path);
            } catch (IOException e) {
                return charge;
            }
        }
        return charge;
    }

    /** The name of the project the record's file is placed in; empty without a projector. */
    public String getProjectName() {
        return projector != null ? projector.getName() : "";
    }

    /** The key of the project the record's file is placed in (its name for a plain projector); empty without one. */
    public String getProjectId() {
        // A Geometry2 projector answers with its key, any other projector with its name.
        if (projector instanceof Geometry2) {
            return ((Geometry2) projector).getKey();
        }
        return getProjectName();
    }

    /** The user who owns the file, the one who sent it; empty when the file system does not tell. */
    public String getOriginUser() {
        try {
            return Files.getOwner(path).getName();
        } catch (IOException | UnsupportedOperationException e) {
            return "";
        }
    }

    /** The id of the node the file was loaded as; empty when it was not loaded. */
    public String getImportedId() {
        FileNode node = getNode(false);
        return node != null ? Long.toString(node.getId()) : "";
    }

    /** Whether the catalog's filter hides the record. */
    public boolean isFiltered() {
        return hidden;
    }

    /** The state of the subscribed file compared with its source; null for a file that is not subscribed. */
    public EntryState getSubscriptionState() {
        if (origin != ChangeSource.Subscriptions) {
            return null;
        }
        // Relies on EntryState having a constant for every FileStatus name; otherwise valueOf
        // throws IllegalArgumentException.
        return EntryState.valueOf(status.name());
    }

    /** The projector's document, whose cell the record's nodes belong to; null when the projector has none. */
    public Geometry2 getRef() {
        return projector instanceof Geometry2 ? (Geometry2) projector : null;
    }

    /** The context the record's node is shown in; with create, the node is made when missing. */
    public Context3 getContext(boolean create) {
        FileNode node = getNode(create);
        return node != null ? node.getContext() : null;
    }

    /** The record's file source: named as the record, at its path, with its node; with create the node is made. */
    public FileSource getSource(boolean create) {
        FileNode node = getNode(create);
        // With create, a source is returned even when there is no catalog node, and its node is
        // then null.
        return node == null && !create ? null : new FileSource(getName(), path, node);
    }

    /** The parameters the record's file is shared with. */
    public synchronized TrustedSource getFileSource() {
        if (trustedSource == null) {
            trustedSource = new TrustedSource(getName(), getDescription());
        }
        return trustedSource;
    }
}
