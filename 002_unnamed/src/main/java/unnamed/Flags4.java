package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * The descriptor of a project folder: a properties file whose known keys describe the project and whose other keys
 * are custom placeholders.
 */
public class Flags4 {

    /** name of the descriptor file looked for when a directory is given */
    public static final String DESCRIPTOR_NAME = "project.myp";

    static final String KEY_RECORD_NAME = "record.name";
    static final String KEY_RECORD_LABEL = "record.label";
    static final String KEY_RECORD_OWNER = "record.owner";
    static final String KEY_CUSTOMER = "customer";
    static final String KEY_PUBLISHER = "publisher";
    static final String KEY_TIMESTAMP = "timestamp";
    static final String KEY_PRODUCT = "product";
    static final String KEY_EDITION = "edition";
    static final String KEY_TARGET = "target";
    static final String KEY_NAME = "name";
    static final String KEY_DATE = "date";
    static final String KEY_URL = "url";
    static final String KEY_SIZE = "size";
    static final String KEY_PAYLOAD = "payload";
    static final String KEY_FLAGS = "flags";
    static final String KEY_LEVEL = "level";
    static final String KEY_ORIGIN = "origin";
    static final String KEY_REGION = "region";
    static final String KEY_NOTE = "note";
    static final String KEY_AUTHOR = "author";
    static final String KEY_STATUS = "status";
    static final String KEY_LAYOUT = "layout";
    static final String KEY_CATEGORY = "category";
    static final String KEY_GROUP = "group";
    static final String KEY_LAST_MODIFIED = "lastModified";
    static final String KEY_UPDATED = "updated";
    static final String KEY_FORCED = "forced";
    static final String KEY_LOCKED = "locked";

    /**
     * Keys outside this set count as custom. "layers" and the "playlist." keys are not in it, so
     * they show among the custom properties.
     */
    private static final Set<String> BUILTIN_KEYS = Set.of(KEY_RECORD_NAME, KEY_RECORD_LABEL, KEY_RECORD_OWNER,
            KEY_CUSTOMER, KEY_PUBLISHER, KEY_TIMESTAMP, KEY_PRODUCT, KEY_EDITION, KEY_TARGET, KEY_NAME, KEY_DATE,
            KEY_URL, KEY_SIZE, KEY_PAYLOAD, KEY_FLAGS, KEY_LEVEL, KEY_ORIGIN, KEY_REGION, KEY_NOTE, KEY_AUTHOR,
            KEY_STATUS, KEY_LAYOUT, KEY_CATEGORY, KEY_GROUP, KEY_LAST_MODIFIED, KEY_UPDATED, KEY_FORCED,
            KEY_LOCKED);

    /** On by default: the process check then runs its command. */
    private static volatile boolean elevated = true;
    /** On by default: the folder box checks hasNext before each folder and stops at the first match. */
    private static volatile boolean flagSet = true;
    private static volatile boolean otherFlagSet;
    private static volatile boolean retryEnabled;

    public static boolean isElevated() {
        return elevated;
    }

    public static void setElevated(boolean value) {
        elevated = value;
    }

    public static boolean isFlagSet() {
        return flagSet;
    }

    public static void setFlagSet(boolean value) {
        flagSet = value;
    }

    public static boolean isOtherFlagSet() {
        return otherFlagSet;
    }

    public static void setOtherFlagSet(boolean value) {
        otherFlagSet = value;
    }

    public static boolean isRetryEnabled() {
        return retryEnabled;
    }

    public static void setRetryEnabled(boolean value) {
        retryEnabled = value;
    }

    /** a read-only view of a group of descriptor properties */
    public static class PropertyGroup {
        private final Map<String, String> values;

        PropertyGroup(Map<String, String> values) {
            // group() hands over a map it keeps nowhere else, so this read-only view never changes
            // after construction.
            this.values = Collections.unmodifiableMap(values);
        }

        public Set<Map.Entry<String, String>> entries() {
            return values.entrySet();
        }

        public String get(String key) {
            return values.get(key);
        }

        /** A copy of the values, by key. */
        public Map<String, String> toMap() {
            // The copy keeps the group's key order and can be changed freely.
            return new LinkedHashMap<>(values);
        }

        public boolean isEmpty() {
            return values.isEmpty();
        }
    }

    private final File file;
    private final boolean portable;
    private final Properties properties = new Properties();
    private int flagValue;
    private boolean loaded;

    /**
     * @param location the descriptor file, or the directory holding it when {@code directory} is set
     * @param directory whether location is the directory of the descriptor
     * @param portable whether the project runs from a portable location (its URL is then not used)
     */
    public Flags4(File location, boolean directory, boolean portable) {
        // A null location stays null, and load then returns null.
        this.file = directory && location != null ? new File(location, DESCRIPTOR_NAME) : location;
        this.portable = portable;
    }

    public File getFile() {
        return file;
    }

    static final String KEY_LAYERS = "layers";
    static final String KEY_PLAYLIST = "playlist.";

    /** The descriptor at the location if its file exists, read; null otherwise. */
    public static Flags4 load(File location, boolean directory) {
        Flags4 descriptor = new Flags4(location, directory, false);
        // Unlike the constructor, load reads the file at once.
        if (descriptor.file == null || !descriptor.file.isFile()) {
            return null;
        }
        descriptor.rebuildHeader();
        return descriptor;
    }

    /**
     * The layers of the project: one holder for each folder named in the comma-separated "layers" value, a folder
     * taken from the descriptor's folder when relative; each opens its project when first asked.
     */
    public List<ItemHolder> getHolders() {
        List<ItemHolder> holders = new ArrayList<>();
        String text = value(KEY_LAYERS);
        if (text == null || text.isBlank()) {
            return holders;
        }
        // A descriptor file with no parent leaves base null, and relative names then stay relative
        // to the working directory.
        File base = file == null ? null : file.getParentFile();
        for (String name : text.split(",")) {
            if (name.isBlank()) {
                continue;
            }
            File folder = new File(name.trim());
            // Each name is trimmed. With the descriptor at /p/project.myp, "a, /x/b" gives /p/a
            // and /x/b.
            Path path = (folder.isAbsolute() || base == null ? folder : new File(base, name.trim())).toPath();
            holders.add(new ItemHolder(() -> ProjectFolder.open(path, false), true, false));
        }
        return holders;
    }

    /**
     * The playlists of the project: "playlist.N.name" names the N-th one (N from 0 on, up to the first missing one)
     * and "playlist.N.items" lists the indexes of its campaigns, comma-separated.
     */
    public List<Playlist> getFileList() {
        List<Playlist> playlists = new ArrayList<>();
        // Numbering stops at the first missing name: with names for 0, 1 and 3, only two playlists
        // come back.
        for (int n = 0; value(KEY_PLAYLIST + n + ".name") != null; n++) {
            List<Integer> indexes = new ArrayList<>();
            String items = value(KEY_PLAYLIST + n + ".items");
            if (items != null) {
                for (String index : items.split(",")) {
                    try {
                        // A bad index is logged and skipped, and the rest are kept: "1, x, 3"
                        // gives [1, 3]. An empty items value logs one warning and gives no
                        // indexes.
                        indexes.add(Integer.parseInt(index.trim()));
                    } catch (NumberFormatException e) {
                        Log.logger.warn("bad playlist index in descriptor " + file + ": " + index);
                    }
                }
            }
            playlists.add(new Playlist(value(KEY_PLAYLIST + n + ".name"), indexes));
        }
        return playlists;
    }

    public boolean isPortable() {
        return portable;
    }

    /** (re)reads the descriptor file; a missing or unreadable file leaves the descriptor empty */
    public void rebuildHeader() {
        properties.clear();
        // The flag is set before reading, so a missing or unreadable file is not read again on
        // every lookup. Only another rebuildHeader call reads it again.
        loaded = true;
        if (file == null || !file.isFile()) {
            return;
        }
        try (InputStream in = Files.newInputStream(file.toPath())) {
            properties.load(in);
        } catch (IOException e) {
            Log.logger.error("cannot read descriptor " + file, e);
            // This clears whatever a failed load may have read so far, so no half-read keys
            // remain.
            properties.clear();
        }
    }

    /** forgets the flag value set by hand, so that the file's flags count again */
    public void resetHeader() {
        // The file is not reread.
        flagValue = 0;
    }

    private String value(String key) {
        // The constructor reads nothing; the first lookup reads the file.
        if (!loaded) {
            rebuildHeader();
        }
        return properties.getProperty(key);
    }

    private boolean flag(String key) {
        // Only "true", in any case, gives true; a missing key or any other text is false.
        return Boolean.parseBoolean(value(key));
    }

    public PropertyGroup getBuiltinProperties() {
        return group(true);
    }

    public PropertyGroup getCustomProperties() {
        return group(false);
    }

    private PropertyGroup group(boolean builtin) {
        if (!loaded) {
            rebuildHeader();
        }
        Map<String, String> result = new LinkedHashMap<>();
        // Only keys with string values are taken, and the order is that of the property set, not
        // of the file.
        for (String key : properties.stringPropertyNames()) {
            if (BUILTIN_KEYS.contains(key) == builtin) {
                result.put(key, properties.getProperty(key));
            }
        }
        return new PropertyGroup(result);
    }

    public String getRecordName() { return value(KEY_RECORD_NAME); }
    public String getRecordLabel() { return value(KEY_RECORD_LABEL); }
    public String getRecordOwner() { return value(KEY_RECORD_OWNER); }
    public String getCustomer() { return value(KEY_CUSTOMER); }
    public String getPublisher() { return value(KEY_PUBLISHER); }
    public String getTimestamp() { return value(KEY_TIMESTAMP); }
    public String getProductName() { return value(KEY_PRODUCT); }
    public String getEditionName() { return value(KEY_EDITION); }
    public String getTargetName() { return value(KEY_TARGET); }
    public String getNameField() { return value(KEY_NAME); }
    public String getDateText() { return value(KEY_DATE); }
    /**
     * Portable projects always get null, whatever the file holds.
     */
    public String getUrlValue() { return portable ? null : value(KEY_URL); }
    public String getSizeValue() { return value(KEY_SIZE); }
    public String getPayload() { return value(KEY_PAYLOAD); }
    public String getLevelValue() { return value(KEY_LEVEL); }
    public String getOriginValue() { return value(KEY_ORIGIN); }
    public String getRegionValue() { return value(KEY_REGION); }
    public String getNoteValue() { return value(KEY_NOTE); }
    public String getAuthorValue() { return value(KEY_AUTHOR); }
    public String getStatusValue() { return value(KEY_STATUS); }
    public String getLayoutValue() { return value(KEY_LAYOUT); }
    public String getCategoryValue() { return value(KEY_CATEGORY); }
    public String getGroupValue() { return value(KEY_GROUP); }
    public String getLastModifiedRaw() { return value(KEY_LAST_MODIFIED); }
    public boolean getUpdatedFlag() { return flag(KEY_UPDATED); }
    public boolean getForcedFlag() { return flag(KEY_FORCED); }
    public boolean getLockedFlag() { return flag(KEY_LOCKED); }

    /** the flags of the file, with the flag value set by hand added */
    public int getFlagsValue() {
        int fileFlags = 0;
        String text = value(KEY_FLAGS);
        if (text != null && !text.isBlank()) {
            try {
                // Only decimal is parsed. Text such as "0x10" is logged, and the file's flags then
                // count as 0.
                fileFlags = Integer.parseInt(text.trim());
            } catch (NumberFormatException e) {
                Log.logger.warn("bad flags in descriptor " + file + ": " + text);
            }
        }
        // File flags 5 with a hand-set value of 2 give 7.
        return fileFlags | flagValue;
    }

    public void setFlagValue(int value) {
        this.flagValue = value;
    }

    /**
     * Applies the descriptor file of the given kind to the project: fails when the file is missing, when a required
     * flag set by {@link #setFlagValue(int)} is not among the file's flags, or when the file names no project.
     */
    public boolean apply(ProjectFolder project, File descriptorFile, InstallKind kind) {
        // Only the file this descriptor was made for is applied. File.equals compares paths as
        // written, so a relative and an absolute path to the same file differ.
        if (descriptorFile == null || !descriptorFile.isFile() || !descriptorFile.equals(file)) {
            return false;
        }
        int required = flagValue;
        // The value is cleared during the reread and check so getFlagsValue gives the file's own
        // flags. With the required bits ORed in, the check would always pass.
        flagValue = 0;
        rebuildHeader();
        // Every required bit must be in the file: required 4 passes with file flags 5 and fails
        // with 3. Zero requires nothing.
        if (required != 0 && (getFlagsValue() & required) != required) {
            // The value is restored on both paths, so apply leaves the hand-set value as it was.
            flagValue = required;
            return false;
        }
        flagValue = required;
        String name = getNameField();
        // A missing name fails after the reread, so the descriptor holds the file's current
        // content while the project is left unchanged.
        if (name == null || name.isBlank()) {
            return false;
        }
        project.setName(name);
        String target = getTargetName();
        // A missing target keeps the project's own. Forced and updated are always set, and are
        // false when missing from the file.
        if (target != null) {
            project.setTarget(target);
        }
        project.setForced(getForcedFlag());
        project.setUpdated(getUpdatedFlag());
        return true;
    }
}
