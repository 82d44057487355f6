package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The profile of a survey project, the work the desktop launcher opens: the folder the project
 * lives in and the values its profile file describes (product, version, edition, licence counts, the keys its store accepts and the
 * sessions stored). A profile opened on a folder has no file and keeps only the folder.
 */
public class SurveyProfile extends Geometry2 {

    /** The folder in which profiles are looked for by default: the user's home folder. */
    public static final Path baseDirectory = Paths.get(System.getProperty("user.home"));

    /** Profile values that are not one of the named fields below are shown as variables. */
    private static final String VARIABLE_PREFIX = "var.";
    private static final String LIST_SEPARATOR = ",";

    private final Path folder;
    private final Path file;
    private final Properties values = new Properties();
    private Date lastModified;
    /** The reason the profile file could not be read, or {@code null} if it was read. */
    protected String loadError;

    /**
     * An existing file becomes the profile file, with its parent as the folder. Any other path,
     * including a missing file, is taken as the folder.
     */
    protected SurveyProfile(Path path) {
        Path absolute = path.toAbsolutePath();
        if (Files.isRegularFile(absolute)) {
            this.file = absolute;
            this.folder = absolute.getParent();
        } else {
            this.file = null;
            this.folder = absolute;
        }
    }

    /**
     * Opens the profile at the path: a profile file, or a project folder. With {@code preload}
     * the profile file is read at once, else its values are read when first asked for.
     */
    public static SurveyProfile open(Path path, boolean preload) {
        SurveyProfile profile = new SurveyProfile(path);
        if (preload) {
            profile.load();
        }
        return profile;
    }

    /** Reads the profile file; returns {@code false} and keeps the reason if it cannot be read. */
    public boolean load() {
        // A folder-only profile has nothing to read and counts as loaded.
        if (file == null) {
            return true;
        }
        try (InputStream in = Files.newInputStream(file)) {
            // Cleared so that keys removed from the file do not remain. If reading fails partway,
            // values may hold part of the file.
            values.clear();
            values.load(in);
            loadError = null;
            // The date is taken from the file only once. A date from setLastModified or an earlier
            // load is kept.
            if (lastModified == null) {
                lastModified = new Date(Files.getLastModifiedTime(file).toMillis());
            }
            return true;
        } catch (IOException e) {
            loadError = e.getMessage();
            return false;
        }
    }

    private String value(String key) {
        // Reads the file on first use. After a failure loadError is set, so the file is not reread
        // on every get; unload clears it to allow a retry. A file with no values is read again on
        // each call.
        if (values.isEmpty() && loadError == null) {
            load();
        }
        // A missing key gives an empty text, never null.
        return values.getProperty(key, "");
    }

    private int intValue(String key) {
        try {
            // Missing or non-numeric values give 0, and " 12 " gives 12.
            return Integer.parseInt(value(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Items are comma separated, with blanks trimmed and empty items dropped: " a, ,b" gives [a,
     * b].
     */
    private List<String> listValue(String key) {
        String v = value(key).trim();
        if (v.isEmpty()) {
            return Collections.emptyList();
        }
        List<String> items = new ArrayList<>();
        for (String item : Arrays.asList(v.split(LIST_SEPARATOR))) {
            if (!item.trim().isEmpty()) {
                items.add(item.trim());
            }
        }
        return items;
    }

    // ---------------------------------------------------------------------------------------------
    // the folder

    public Path baseDirectory() {
        return folder;
    }

    public Path getBaseDirectory() {
        return folder;
    }

    public Path getRootPath() {
        return folder;
    }

    /** The folder holding the project's licence and archive files. */
    public Path getArchive() {
        String archive = value("archive");
        // A relative archive value resolves against the folder, while an absolute one replaces it.
        return archive.isEmpty() ? folder : folder.resolve(archive);
    }

    /** Makes the archive folder (see {@link #getArchive()}) when it is missing; null when it can't be made. */
    public ArchiveFile ensureArchive() {
        try {
            // Succeeds when the folder already exists.
            Files.createDirectories(getArchive());
            return ArchiveFile.locate(getArchive().toFile(), true);
        } catch (IOException e) {
            Log.Logs.error("cannot make the archive folder " + getArchive() + ": " + e.getMessage());
            return null;
        }
    }

    /** Forgets the values read from the profile file: they are read again when next asked for. */
    public void unload() {
        // Also clears loadError, so the next get reads the file again.
        values.clear();
        loadError = null;
    }

    // ---------------------------------------------------------------------------------------------
    // the profile's values

    public String getTitle() {
        return value("title");
    }

    public String getSubtitle() {
        return value("subtitle");
    }

    public String getProductName() {
        return value("product");
    }

    public String getVersion() {
        // Major 3 and minor 0 give "3.0". Missing numbers give "0.0".
        return getMajorVersion() + "." + getMinorVersion();
    }

    public int getMajorVersion() {
        return intValue("version.major");
    }

    public int getMinorVersion() {
        return intValue("version.minor");
    }

    public String getBuildNumber() {
        return value("build");
    }

    /** The version as it goes into file names: the version with its build number. */
    public String getVersionSuffix() {
        String build = getBuildNumber();
        // Version 3.0 with build 17 gives "3.0_17", and without a build "3.0".
        return build.isEmpty() ? getVersion() : getVersion() + "_" + build;
    }

    public String getDescription() {
        return value("description");
    }

    public String getLanguage() {
        return value("language");
    }

    public String getTemplateName() {
        return value("template");
    }

    public String getOutputFormat() {
        return value("output.format");
    }

    public String getPlatform() {
        return value("platform");
    }

    public String getExportMode() {
        return value("export.mode");
    }

    /** The profile's flags as written in it, separated by commas. */
    public String getFlags() {
        return value("flags");
    }

    public String getEdition() {
        return value("edition");
    }

    public String getUserId() {
        return value("user");
    }

    public String getSourceUrl() {
        return value("source");
    }

    public int getExpiryDays() {
        return intValue("expiry.days");
    }

    public int getLicenseCount() {
        return intValue("licenses");
    }

    /** The licence facts of the profile on one line: edition, licence count and expiry. */
    public String getLicenceSummary(boolean withExpiry) {
        // Edition "Team" with 5 licences and 30 days gives "Team (5), 30".
        StringBuilder summary = new StringBuilder(getEdition());
        summary.append(" (").append(getLicenseCount()).append(')');
        if (withExpiry) {
            summary.append(", ").append(getExpiryDays());
        }
        return summary.toString();
    }

    /** {@code true} if the project is protected: it is opened only with a licence that allows it. */
    public boolean isReadyToUse() {
        return Boolean.parseBoolean(value("protected"));
    }

    /** {@code true} if the project is locked against reading. */
    public boolean isReady() {
        return Boolean.parseBoolean(value("locked"));
    }

    /** The free variables of the profile, by name, in name order. */
    public Map<String, String> getVariables() {
        // The same lazy read as value(), since the values are read directly below.
        if (values.isEmpty() && loadError == null) {
            load();
        }
        Map<String, String> variables = new LinkedHashMap<>();
        // Sorted before inserting, so the LinkedHashMap keeps name order. "var.depth" is listed as
        // "depth".
        values.stringPropertyNames().stream().sorted().filter(k -> k.startsWith(VARIABLE_PREFIX))
                .forEach(k -> variables.put(k.substring(VARIABLE_PREFIX.length()), values.getProperty(k)));
        return variables;
    }

    /** The project's store: the keys it accepts and the sessions it keeps. */
    public StoredValue getFileSuffix() {
        // Every profile value is put into the store, including the keys and sessions lists.
        StoredValue store = new StoredValue(listValue("keys"), listValue("sessions"));
        for (String key : values.stringPropertyNames()) {
            store.put(key, values.getProperty(key));
        }
        return store;
    }

    // ---------------------------------------------------------------------------------------------
    // last modification

    public void setLastModified(Date date) {
        this.lastModified = date;
    }

    public Date getLastModifiedDate() {
        return lastModified;
    }

    /** The date of the last modification, formatted day first, or an empty text if unknown. */
    public String getLastModified() {
        // A formatter per call, because SimpleDateFormat must not be shared between threads. The
        // format is day.month.year with hours:minutes on a 24-hour clock.
        return lastModified == null ? "" : new SimpleDateFormat("dd.MM.yyyy HH:mm").format(lastModified);
    }

    public String lastModified() {
        return getLastModified();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SurveyProfile)) {
            return false;
        }
        SurveyProfile other = (SurveyProfile) obj;
        // Folder and file must both match, so a folder profile and a file profile in the same
        // folder differ.
        return folder.equals(other.folder) && java.util.Objects.equals(file, other.file);
    }

    @Override
    public int hashCode() {
        // Equal profiles share their folder, so hashing the folder alone agrees with equals.
        return folder.hashCode();
    }

    @Override
    public String toString() {
        return folder.toString();
    }
}
