package unnamed;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A content package installed in a folder (a project, a kit): its identifier, install folder and descriptor values
 * (section, revision, publisher, edition...), how far it may be written, and its life cycle: it is initialized once,
 * prepared and installed by a background task, and updated late once it is loaded. Subclasses say whether it is
 * installed, how its files are read and how it is checked.
 */
public abstract class ContentPackage extends Material3 {

    /** The lock state of a package: whether it was updated since it was last loaded. */
    public static class LockState {

        /**
         * Kept apart from the package's updated field: setUpdatedText sets only the field, while
         * clearPending clears both.
         */
        private boolean updated;

        public boolean isUpdated() {
            return updated;
        }

        public void setUpdated(boolean updated) {
            this.updated = updated;
        }
    }

    // names of the descriptor values
    static final String SOURCE_NAME = "sourceName";
    static final String SECTION = "section";
    static final String HEADER_NAME = "headerName";
    static final String CHANNEL = "channel";
    static final String REVISION = "revision";
    static final String DATE_TEXT = "date";
    static final String PAYLOAD = "payload";
    static final String CUSTOMER = "customer";
    static final String PUBLISHER = "publisher";
    static final String TIMESTAMP = "timestamp";
    static final String PRODUCT_NAME = "product";
    static final String EDITION_NAME = "edition";
    static final String URL = "url";
    static final String SIZE = "size";
    static final String LEVEL = "level";
    static final String ORIGIN = "origin";
    static final String REGION = "region";
    static final String NOTE = "note";
    static final String AUTHOR = "author";
    static final String STATUS = "status";
    static final String LAYOUT = "layout";
    static final String CATEGORY = "category";
    static final String GROUP = "group";
    static final String CACHED_VALUE = "cachedValue";
    static final String FORCED = "forced";
    static final String UPDATED = "updated";

    /** The folder the package is installed in. */
    protected Path installPath;

    /** The package's identifier; blank until it has one. */
    protected String identifier;

    /** Whether the package was updated since it was last loaded. */
    protected boolean updated;

    private final boolean portable;
    /**
     * Insertion order is kept, and placeholders are replaced in this order.
     */
    private final Map<String, String> values = new LinkedHashMap<>();
    private final LockState lockState = new LockState();
    /**
     * A new package may be written until another policy is set.
     */
    private AccessMode writePolicy = AccessMode.ENABLED;
    private Date parsedDate;
    private int flags;
    private boolean initialized;
    private boolean listening;
    private int host;
    private Date lastUpdate;

    /**
     * @param name the package's name
     * @param directory the folder the package is installed in
     * @param portable whether the package runs from a portable location
     */
    protected ContentPackage(String name, Path directory, boolean portable) {
        super.setName(name);
        this.installPath = directory;
        this.portable = portable;
        // Without a folder nothing is passed on to the material, and prepare later answers false.
        if (directory != null) {
            super.setDirectory(directory.toString());
        }
    }

    // ---------------------------------------------------------------------------------------------
    // identity and folder

    /** The folder the package is installed in. */
    public Path getDefaultPath() {
        return installPath;
    }

    public boolean isPortable() {
        return portable;
    }

    /** The package's identifier; with useName, its name when it has no identifier. */
    public String getIdentifier(boolean useName) {
        // A blank identifier counts as none.
        if ((identifier == null || identifier.isBlank()) && useName) {
            return getName();
        }
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /** Gives the package the identifier of the survey type and returns it. */
    public String applySurveyText(SurveyType type) {
        // Replaces any identifier set before.
        this.identifier = type.name();
        return identifier;
    }

    public LockState getLockState() {
        return lockState;
    }

    // ---------------------------------------------------------------------------------------------
    // descriptor values

    /** The named value of the package, or null without one. */
    public String getProperty(String name) {
        return values.get(name);
    }

    /** Sets the named value of the package; a null content removes it. */
    public void setProperty(String name, String content) {
        // Removing on null keeps null values out of the map, so replacePlaceholders always
        // replaces with real text.
        if (content == null) {
            values.remove(name);
        } else {
            values.put(name, content);
        }
    }

    /** The package's values by name, read-only. */
    public Map<String, String> getValues() {
        // A read-only view, not a copy, so it reflects values set later.
        return Collections.unmodifiableMap(values);
    }

    /** The text with each "${name}" of the package's values replaced by the value. */
    public String replacePlaceholders(String text) {
        if (text == null) {
            return null;
        }
        String replaced = text;
        // Values are applied in insertion order, and a value containing "${other}" is replaced too
        // when other comes later. Unknown placeholders stay. For example, with a = "x" only,
        // "${a}-${b}" gives "x-${b}".
        for (Map.Entry<String, String> entry : values.entrySet()) {
            replaced = replaced.replace("${" + entry.getKey() + "}", entry.getValue());
        }
        return replaced;
    }

    private String text(String name) {
        String value = values.get(name);
        // A missing value reads as an empty string for the text getters.
        return value == null ? "" : value;
    }

    public void setSourceName(String sourceName) {
        setProperty(SOURCE_NAME, sourceName);
    }

    /** The source the package was named from; empty without one. */
    public String readSource() {
        return text(SOURCE_NAME);
    }

    public void setSection(String section) {
        setProperty(SECTION, section);
    }

    public void setHeaderName(String headerName) {
        setProperty(HEADER_NAME, headerName);
    }

    /** The text shown as the package's title: its header name, or its name without one. */
    public String getTitleText() {
        String header = values.get(HEADER_NAME);
        // An empty header name counts as none.
        return header != null && !header.isEmpty() ? header : getName();
    }

    /** The package's channel; empty without one. */
    public String getChannelText() {
        return text(CHANNEL);
    }

    public void setRevision(String revision) {
        setProperty(REVISION, revision);
    }

    public void setDateText(String dateText) {
        setProperty(DATE_TEXT, dateText);
    }

    public void setPayload(String payload) {
        setProperty(PAYLOAD, payload);
    }

    public void setCustomer(String customer) {
        setProperty(CUSTOMER, customer);
    }

    public void setPublisher(String publisher) {
        setProperty(PUBLISHER, publisher);
    }

    public void setTimestamp(String timestamp) {
        setProperty(TIMESTAMP, timestamp);
    }

    public void setProductName(String productName) {
        setProperty(PRODUCT_NAME, productName);
    }

    public void setEditionName(String editionName) {
        setProperty(EDITION_NAME, editionName);
    }

    public void setUrl(String url) {
        setProperty(URL, url);
    }

    public void setSize(String size) {
        setProperty(SIZE, size);
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setLevel(String level) {
        setProperty(LEVEL, level);
    }

    public void setOrigin(String origin) {
        setProperty(ORIGIN, origin);
    }

    public void setRegion(String region) {
        setProperty(REGION, region);
    }

    public void setNote(String note) {
        setProperty(NOTE, note);
    }

    public void setAuthor(String author) {
        setProperty(AUTHOR, author);
    }

    public void setStatus(String status) {
        setProperty(STATUS, status);
    }

    public void setLayout(String layout) {
        setProperty(LAYOUT, layout);
    }

    public void setCategory(String category) {
        setProperty(CATEGORY, category);
    }

    public void setGroup(String group) {
        setProperty(GROUP, group);
    }

    /** The date the package was last modified, as read from its descriptor; null without one. */
    public Date getRawDate() {
        return parsedDate;
    }

    public void setParsedDate(Date parsedDate) {
        this.parsedDate = parsedDate;
    }

    public String getCachedValue() {
        return values.get(CACHED_VALUE);
    }

    public void setCachedValue(String cachedValue) {
        setProperty(CACHED_VALUE, cachedValue);
    }

    public void setForcedText(String forcedText) {
        setProperty(FORCED, forcedText);
    }

    public void setUpdatedText(String updatedText) {
        setProperty(UPDATED, updatedText);
        // Only "true", in any case, sets the flag; null or any other text clears it, and null also
        // removes the stored value.
        this.updated = Boolean.parseBoolean(updatedText);
    }

    // ---------------------------------------------------------------------------------------------
    // writing

    /** How far the package may be written. */
    public AccessMode getWritePolicy() {
        return writePolicy;
    }

    public void setWritePolicy(AccessMode writePolicy) {
        this.writePolicy = writePolicy;
    }

    // ---------------------------------------------------------------------------------------------
    // life cycle

    /**
     * Loads the package once (again with forceBoot): a given task prepares it first, and unless suppressDetailLoad
     * is set its late update runs at once.
     *
     * @param registerListener whether the package listens to the changes of its folder from now on
     * @param host the view the package is loaded for
     */
    public void initialize(boolean forceBoot, boolean suppressDetailLoad, boolean registerListener,
            BackgroundTask parent, int host) {
        // A repeated call without forceBoot does nothing, whatever its other arguments are.
        if (initialized && !forceBoot) {
            return;
        }
        // When preparation fails, nothing changes: the package is not marked initialized and the
        // late update does not run. Without a task, no preparation is done.
        if (parent != null && !prepare(parent)) {
            return;
        }
        this.host = host;
        this.listening = registerListener;
        // Marked before the late update runs, so onLateUpdate already sees the package as
        // initialized.
        this.initialized = true;
        if (!suppressDetailLoad) {
            onLateUpdate();
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** Whether the package listens to the changes of its folder. */
    public boolean isListening() {
        return listening;
    }

    /** The view the package was loaded for. */
    public int getHost() {
        return host;
    }

    /** Prepares the package in the task; false when the task was cancelled or the package has no folder. */
    public boolean prepare(BackgroundTask parent) {
        return !parent.isCancelled() && installPath != null;
    }

    /** The session the package's entries are kept in. */
    public AppContext2 getStore() {
        return AppContext2.getSession();
    }

    /** Forgets that the package was updated. */
    public void clearPending() {
        // The field and the lock state are cleared together.
        this.updated = false;
        lockState.setUpdated(false);
    }

    /** Runs once the package is loaded: notes the time of the update. */
    public void onLateUpdate() {
        this.lastUpdate = new Date();
    }

    /** When the late update last ran; null before it. */
    public Date getLastUpdate() {
        return lastUpdate;
    }

    /** Installs the package unless it is installed already; returns it. */
    public ContentPackage ensureUnpack() {
        // The result of install is not checked; the package is returned even when installation
        // failed.
        if (!isInstalled()) {
            install();
        }
        return this;
    }

    /** Installs the package in its folder; false if that failed. */
    public abstract boolean install();

    public abstract boolean isInstalled();

    /** The stream of a file of the package, decrypted as the package needs. */
    public abstract InputStream wrapStream(InputStream rawStream) throws CipherException;

    /** Checks the package in the environment; throws when the check fails. */
    public abstract boolean clearPending(AppContext context) throws ValidationException;

    /** Whether the package may be launched as secured. */
    public abstract boolean isSecuredLaunch();

    /** Updates the entry of the context from the result of its analysis. */
    protected abstract void updateItem(EntryInfo selectedContext, Analysis2 result);
}
