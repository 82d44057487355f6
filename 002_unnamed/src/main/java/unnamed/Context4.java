package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * A shared document: the record kept next to a shared or subscribed file, with its name, people, dates, comment,
 * entry state and validation status. The record is a properties file at {@link #getPath()}; values are kept as
 * text and read back in their types.
 */
public class Context4 {

    public static final String NAME = "name";
    public static final String TYPE = "type";
    public static final String TITLE = "title";
    public static final String LABEL = "label";
    public static final String DESCRIPTION = "description";
    public static final String DETAILS = "details";
    public static final String COMMENT = "comment";
    public static final String CREATOR = "creator";
    public static final String EDITOR = "editor";
    public static final String OWNER = "owner";
    public static final String ORIGIN = "origin";
    public static final String ORIGIN_USER = "originUser";
    public static final String PREFIX = "prefix";
    public static final String PROFILE = "profile";
    public static final String MATERIAL = "material";
    public static final String ID = "id";
    public static final String IMPORTED_ID = "importedId";
    public static final String PROJECT_ID = "projectId";
    public static final String PROJECT_NAME = "projectName";
    public static final String FILE_PATH = "filePath";
    public static final String VERSION_TAG = "versionTag";
    public static final String REFERENCE = "reference";
    public static final String CHARGE = "charge";
    public static final String MODIFICATION_DATE = "modificationDate";
    public static final String ENTRY_STATE = "entryState";
    public static final String VALIDATION_STATUS = "validationStatus";
    public static final String IGNORED = "ignored";
    public static final String FILTERED = "filtered";

    private final Path path;

    /**
     * Every value is kept as text under its key; a missing key means the value is unset.
     */
    private final Map<String, String> values = new LinkedHashMap<>();

    /**
     * Only the entries in values are written by persist(); this and the fields below stay in
     * memory and are lost when the record is loaded again.
     */
    private Context4 parent;

    private Object source;

    private Object payload;

    private ExportRecord record;

    /**
     * True right after load() or persist(); every set() clears it, even one that stores the same
     * text again.
     */
    private boolean saved;

    public Context4(Path path) {
        this.path = path;
    }

    /** A new document of the given type for the file at {@code path}, for the item of {@code material}. */
    public static Context4 create(Path path, ElementType3 type, Object material) {
        Context4 document = new Context4(path);
        document.set(TYPE, type);
        document.set(MATERIAL, material);
        return document;
    }

    /** The document recorded in the file, or null when the file can't be read. */
    public static Context4 load(Path path) {
        Properties properties = new Properties();
        // Any read failure gives null rather than a partly filled document.
        try (InputStream in = Files.newInputStream(path)) {
            properties.load(in);
        } catch (IOException e) {
            return null;
        }
        Context4 document = new Context4(path);
        for (String key : properties.stringPropertyNames()) {
            document.values.put(key, properties.getProperty(key));
        }
        // A freshly read record matches its file, so it starts out saved.
        document.saved = true;
        return document;
    }

    /** The document recorded at {@code path}, or a new one of the given type when there is none yet. */
    public static Context4 forPath(Path path, ElementType3 type) {
        // A file that exists but can't be read also ends in a new document, made without material.
        Context4 document = Files.exists(path) ? load(path) : null;
        return document != null ? document : create(path, type, null);
    }

    /** Writes the record to its file. */
    public void persist() {
        Properties properties = new Properties();
        properties.putAll(values);
        try (OutputStream out = Files.newOutputStream(path)) {
            // Properties.store writes a date comment line before the entries; load() skips comment
            // lines when reading back.
            properties.store(out, null);
        } catch (IOException e) {
            // On failure saved keeps its previous value.
            throw new UncheckedIOException(e);
        }
        saved = true;
    }

    /** True when the record was read from or written to its file and hasn't changed since. */
    public boolean isSaved() {
        return saved;
    }

    /** The text of the value named {@code key}, or null. */
    public Object get(String key) {
        return values.get(key);
    }

    /** Sets the value named {@code key} (null removes it): dates as milliseconds, enums by name, others as text. */
    public void set(String key, Object value) {
        // Dates are stored as epoch milliseconds and enums by name, so date() and constant() can
        // read them back. For example, a Date 1.5 seconds after the epoch is stored as "1500".
        if (value == null) {
            values.remove(key);
        } else if (value instanceof Date date) {
            values.put(key, Long.toString(date.getTime()));
        } else if (value instanceof Enum<?> e) {
            values.put(key, e.name());
        } else {
            values.put(key, value.toString());
        }
        saved = false;
    }

    private String text(String key) {
        return values.get(key);
    }

    private Date date(String key) {
        String t = values.get(key);
        if (t == null) {
            return null;
        }
        try {
            // Text that isn't a whole number reads as no date rather than failing.
            return new Date(Long.parseLong(t.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private <E extends Enum<E>> E constant(Class<E> type, String key) {
        return CollectionUtil.parseEnum(type, values.get(key), null);
    }

    public Path getPath() {
        return path;
    }

    /** The file name of the record. */
    public String getPathName() {
        return path == null ? null : path.getFileName().toString();
    }

    /** The shared file the record belongs to: its recorded path, or the record's own path. */
    public String getFilePath() {
        String recorded = text(FILE_PATH);
        // Without a recorded file path, the record's own path stands for the shared file.
        return recorded != null ? recorded : (path == null ? null : path.toString());
    }

    public String getFileName() {
        String file = getFilePath();
        return file == null ? null : Path.of(file).getFileName().toString();
    }

    public String getName() {
        return text(NAME);
    }

    public void setName(String name) {
        set(NAME, name);
    }

    public ElementType3 getType() {
        return constant(ElementType3.class, TYPE);
    }

    public String getTitle() {
        // The fallbacks chain: label falls back to title, and title falls back to name.
        String title = text(TITLE);
        return title != null ? title : getName();
    }

    public String getLabel() {
        String label = text(LABEL);
        return label != null ? label : getTitle();
    }

    public String getDescription() {
        return text(DESCRIPTION);
    }

    public void setDescription(String description) {
        set(DESCRIPTION, description);
    }

    public String getDetails() {
        return text(DETAILS);
    }

    public void setDetails(String details) {
        set(DETAILS, details);
    }

    public String getComment() {
        return text(COMMENT);
    }

    public void setComment(String comment) {
        set(COMMENT, comment);
    }

    public String getCreator() {
        return text(CREATOR);
    }

    public void setCreator(String creator) {
        set(CREATOR, creator);
    }

    public String getEditor() {
        return text(EDITOR);
    }

    public void setEditor(String editor) {
        set(EDITOR, editor);
    }

    /** The user the document belongs to: its recorded owner, else its creator. */
    public String getOwner() {
        String owner = text(OWNER);
        return owner != null ? owner : getCreator();
    }

    public String getOrigin() {
        return text(ORIGIN);
    }

    public String getOriginUser() {
        return text(ORIGIN_USER);
    }

    public String getPrefix() {
        return text(PREFIX);
    }

    public void setPrefix(String prefix) {
        set(PREFIX, prefix);
    }

    public String getProfile() {
        return text(PROFILE);
    }

    public void setProfile(Object profile) {
        set(PROFILE, profile);
    }

    public String getId() {
        return text(ID);
    }

    public String getImportedId() {
        return text(IMPORTED_ID);
    }

    public String getProjectId() {
        return text(PROJECT_ID);
    }

    public String getProjectName() {
        return text(PROJECT_NAME);
    }

    public String getVersionTag() {
        return text(VERSION_TAG);
    }

    public String getReference() {
        return text(REFERENCE);
    }

    /** The recorded charge; {@code formatted} has no effect on its text. */
    public String getCharge(boolean formatted) {
        return text(CHARGE);
    }

    public Date getModificationDate() {
        return date(MODIFICATION_DATE);
    }

    public void setModificationDate(Date date) {
        set(MODIFICATION_DATE, date);
    }

    /** The last modification date, or the record file's time when none is recorded and {@code orFile}. */
    public Date getDate(boolean orFile) {
        Date date = getModificationDate();
        // The file's time is only used when no date is recorded. A failure reading it gives null,
        // not the recorded date.
        if (date == null && orFile && path != null && Files.exists(path)) {
            try {
                date = new Date(Files.getLastModifiedTime(path).toMillis());
            } catch (IOException e) {
                return null;
            }
        }
        return date;
    }

    public EntryState getState() {
        EntryState state = constant(EntryState.class, ENTRY_STATE);
        // A missing or unreadable state reads as UNDEFINED, never null.
        return state != null ? state : EntryState.UNDEFINED;
    }

    public void setEntryState(EntryState state) {
        set(ENTRY_STATE, state);
    }

    public ValidationStatus2 getValidationStatus() {
        return constant(ValidationStatus2.class, VALIDATION_STATUS);
    }

    /** Sets the validation status (null clears it) and, with {@code persistNow}, writes the record. */
    public void setValidationStatus(ValidationStatus2 status, boolean persistNow) {
        set(VALIDATION_STATUS, status);
        if (persistNow) {
            persist();
        }
    }

    /** The state of the subscription to the shared document: its validation status, null while it has none. */
    public ValidationStatus2 getSubscriptionState() {
        return getValidationStatus();
    }

    public boolean isIgnored() {
        // Only the text "true", in any case, counts; a missing value reads as false.
        return Boolean.parseBoolean(text(IGNORED));
    }

    public void setIgnored(boolean ignored) {
        set(IGNORED, ignored);
    }

    public Boolean getFiltered() {
        // This is never null: a missing value gives false.
        return Boolean.parseBoolean(text(FILTERED));
    }

    public Context4 getParent() {
        return parent;
    }

    public void setParent(Context4 parent) {
        this.parent = parent;
    }

    /** Where the document was received from; null for a local one. */
    public Object getSource() {
        return source;
    }

    public void setSource(Object source) {
        this.source = source;
    }

    /** The data the document carries while it is being shared. */
    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    /** The export the document was written for; null for a document that wasn't exported. */
    private Document5 document;

    /** The document of the shared file in the session; with create, an empty one is made when there is none yet. */
    public Document5 getDocument(boolean create) {
        if (document == null && create) {
            document = new Document5(null);
        }
        return document;
    }

    public void setDocument(Document5 document) {
        this.document = document;
    }

    /** The document the record is shown in: see {@link #getDocument(boolean)}. */
    public Document5 getLayer(boolean create) {
        return getDocument(create);
    }

    /** The analysis of the record's document; with create, the document and its analysis are made if missing. */
    public Analysis2 getAnalysis(boolean create) {
        Document5 doc = getDocument(create);
        // A new analysis is named after the shared file's name.
        if (doc != null && doc.getAnalysis() == null && create) {
            doc.setAnalysis(new Analysis2(getFileName()));
        }
        return doc != null ? doc.getAnalysis() : null;
    }

    private AppConfig config;

    /** The configuration the document belongs to: the one set, else its analysis's; null without either. */
    public AppConfig getConfig() {
        if (config != null) {
            return config;
        }
        // Passing false here makes sure asking for the configuration never creates a document or
        // an analysis.
        Analysis2 analysis = getAnalysis(false);
        return analysis != null ? analysis.getConfig() : null;
    }

    public void setConfig(AppConfig config) {
        this.config = config;
    }

    public ExportRecord getRecord() {
        return record;
    }

    public void setRecord(ExportRecord record) {
        this.record = record;
    }

    @Override
    public String toString() {
        // getLabel() falls back to the title and then the name; the path is shown only when all
        // three are missing.
        return getLabel() != null ? getLabel() : String.valueOf(path);
    }

    public static final String TRANSFORM = "transform";

    /**
     * The transform recorded for the document's files (sixteen numbers, row by row, separated by commas), or null when
     * none is recorded or it can't be read.
     */
    public geometry.Matrix4dExt getTransform() {
        String text = values.get(TRANSFORM);
        if (text == null) {
            return null;
        }
        String[] parts = text.split(",");
        // Exactly sixteen parts are required. Any other count, or any part that isn't a number,
        // reads as no transform.
        if (parts.length != 16) {
            return null;
        }
        double[] numbers = new double[16];
        try {
            for (int i = 0; i < 16; i++) {
                numbers[i] = Double.parseDouble(parts[i].trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return new geometry.Matrix4dExt(numbers);
    }

    /** Records the transform of the document's files (null removes it). */
    public void setTransform(org.jogamp.vecmath.Matrix4d transform) {
        if (transform == null) {
            set(TRANSFORM, null);
            return;
        }
        StringBuilder text = new StringBuilder();
        // The values are written row by row, matching how getTransform() reads them. The identity
        // matrix is written as "1.0,0.0,0.0,0.0,0.0,1.0,…" with sixteen values in all.
        for (int row = 0; row < 4; row++) {
            for (int column = 0; column < 4; column++) {
                if (text.length() > 0) {
                    text.append(',');
                }
                text.append(transform.getElement(row, column));
            }
        }
        set(TRANSFORM, text.toString());
    }
}
