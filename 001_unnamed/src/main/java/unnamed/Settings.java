package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * The application's settings: one shared instance holding named values, stored as a properties
 * file in the settings directory, plus application-wide values kept for the running session.
 */
public class Settings {

    /** Columns of the entry editor table, in model order. */
    public enum Column {
        ACTIVE,
        PUBLIC,
        ID,
        NAME,
        X,
        Y,
        Z,
        IN_DATA_SYS,
        COMMENT,
        EDIT_MODE;

        /** The column's index in the table model. */
        public int getIndex() {
            // The index is the ordinal, so reordering the constants moves the table columns.
            return ordinal();
        }
    }

    public static final Column activeColumn = Column.ACTIVE;
    public static final Column publicColumn = Column.PUBLIC;
    public static final Column idColumn = Column.ID;
    public static final Column nameColumn = Column.NAME;
    public static final Column XColumn = Column.X;
    public static final Column YColumn = Column.Y;
    public static final Column ZColumn = Column.Z;
    public static final Column inDataSysColumn = Column.IN_DATA_SYS;
    public static final Column commentColumn = Column.COMMENT;
    public static final Column editModeColumn = Column.EDIT_MODE;

    public static final FileExtension CACHE_INFO = new FileExtension();

    /** Line separator used in generated text. */
    public static final String separator = System.lineSeparator();

    /** Pivot magnitude below which a linear system counts as singular. */
    public static double epsilon = 1e-12;
    /** Fewest samples a line is fitted to. */
    public static int minFitSamples = 5;
    /** Fraction of the points a line fit needs at least. */
    public static double minFitSampleRatio = 0.1;
    /** Scale of a fitted direction when tiling. */
    public static double tilingScale = 1.0;

    private static final String FILE_NAME = "settings.properties";
    private static final String LIST_SEPARATOR = ";";

    /**
     * volatile is what lets getInstance read the instance without locking once it is set.
     */
    private static volatile Settings instance;

    private static volatile String language = "";
    private static volatile String themeName = "";
    private static volatile SmoothMode smoothness;
    private static volatile int mode;
    private static volatile int zoomFactor;
    private static volatile int counter;

    /** Whether the features that read these settings are switched on. */
    public boolean enabled = true;

    private final Path directory;
    private final Map<Object, Object> values = new ConcurrentHashMap<>();

    protected Settings(Path directory) {
        this.directory = directory;
        // Values are read in the constructor. An override of getSettingsPath in a subclass runs
        // before that subclass's own fields are set.
        load();
    }

    /** The shared settings, read from the settings directory on first use. */
    public static Settings getInstance() {
        // The volatile field is read once into a local, and the lock is taken only while there is
        // no instance yet.
        Settings s = instance;
        if (s == null) {
            synchronized (Settings.class) {
                if (instance == null) {
                    instance = new Settings(defaultDirectory());
                }
                s = instance;
            }
        }
        return s;
    }

    /**
     * The patch style that a settings dialog of the mode starts from: the pending style when it is of that mode and
     * was saved to be kept, else the mode's preset.
     */
    public app.effect.ShapeStyle getModeSettings(app.effect.EffectMode mode) {
        app.effect.AppState state = app.effect.AppState.getInstance();
        app.effect.ShapeStyle kept = state != null ? state.getStyle() : null;
        // kept is null whenever state is null, so shouldKeepSettings is only called on an existing
        // state.
        if (kept != null && state.shouldKeepSettings() && kept.getMode() == mode) {
            return kept;
        }
        return new app.effect.ShapeStyle(mode);
    }

    /** The shared settings if they were already read, else null. */
    public static Settings getCurrent() {
        return instance;
    }

    /** The getter applied to the current settings, or fallback when there are none or the value is null. */
    public static <T> T get(Function<Settings, T> getter, T fallback) {
        Settings s = instance;
        // Unlike getInstance, this never creates the settings; before they exist the fallback is
        // returned.
        T value = s == null ? null : getter.apply(s);
        return value == null ? fallback : value;
    }

    private static Path defaultDirectory() {
        String dir = System.getProperty("app.settings.dir");
        return dir != null ? Paths.get(dir) : Paths.get(System.getProperty("user.home", "."), ".app");
    }

    // ---- stored values

    private void load() {
        Path file = getSettingsPath().resolve(FILE_NAME);
        // A missing file leaves the values empty, so every getter returns its fallback.
        if (!Files.isRegularFile(file)) {
            return;
        }
        Properties p = new Properties();
        try (InputStream in = Files.newInputStream(file)) {
            p.load(in);
        } catch (IOException e) {
            Log.Logs.error("Cannot read settings " + file + ": " + e.getMessage());
            // A read error returns before anything is copied, so no partial set of values is kept.
            return;
        }
        for (String key : p.stringPropertyNames()) {
            values.put(key, p.getProperty(key));
        }
    }

    /** Writes the text values to the settings file; false when it cannot be written. */
    public boolean save() {
        Properties p = new Properties();
        for (Map.Entry<Object, Object> e : values.entrySet()) {
            // Only String keys with String values are written. Other objects stored through put
            // last only for the session.
            if (e.getKey() instanceof String k && e.getValue() instanceof String v) {
                p.setProperty(k, v);
            }
        }
        try {
            Files.createDirectories(getSettingsPath());
            // The file is replaced as a whole by the current text values.
            try (OutputStream out = Files.newOutputStream(getSettingsPath().resolve(FILE_NAME))) {
                p.store(out, null);
            }
            return true;
        } catch (IOException e) {
            Log.Logs.error("Cannot write settings: " + e.getMessage());
            return false;
        }
    }

    /** The value stored under key, or null. */
    public Object get(Object key) {
        return values.get(key);
    }

    /** Stores value under key; a null value removes the key. */
    public void put(Object key, Object value) {
        // ConcurrentHashMap accepts no null values, so null means removal here.
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    private String text(String key, String fallback) {
        Object v = values.get(key);
        // A non-text value is given as its toString.
        return v == null ? fallback : v.toString();
    }

    private boolean flag(String key) {
        // Only "true", in any case, counts as set; a missing or other value is false.
        return Boolean.parseBoolean(text(key, "false"));
    }

    /** The list stored under key, its items separated by semicolons; empty when absent. */
    public List<String> getStringList(String key) {
        String v = text(key, "");
        // An empty value gives an empty list rather than one empty item. split drops trailing
        // empty items: "a;;" reads as [a]. An item containing ";" comes back as two.
        if (v.isEmpty()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(v.split(LIST_SEPARATOR)));
    }

    public void setStringList(String key, List<String> items) {
        // A null list is stored as "", which reads back as an empty list.
        put(key, String.join(LIST_SEPARATOR, items == null ? Collections.emptyList() : items));
    }

    // ---- directories

    public Path getSettingsPath() {
        return directory;
    }

    public String getExecutablePath() {
        // The fallback is the process's current directory, taken again on every call.
        return text("executablePath", Paths.get("").toAbsolutePath().toString());
    }

    public String getWorkingDir() {
        return text("workingDir", Paths.get("").toAbsolutePath().toString());
    }

    public String getDataDir() {
        return text("dataDir", directory.resolve("data").toString());
    }

    public Path getSubscriptionsDir() {
        return Paths.get(text("subscriptionsDir", directory.resolve("subscriptions").toString()));
    }

    public Path getTempPath() {
        return Paths.get(text("tempPath", System.getProperty("java.io.tmpdir", ".")));
    }

    public Path getCachePath() {
        return Paths.get(text("cachePath", directory.resolve("cache").toString()));
    }

    public Path getFilePath() {
        return directory.resolve(FILE_NAME);
    }

    public Path getDefaultDir() {
        return Paths.get(text("defaultDir", System.getProperty("user.home", ".")));
    }

    /**
     * The folder as an absolute path: a relative folder is taken from the working directory. With
     * create set, the folder is created when missing.
     */
    public String resolve(String folder, boolean create) {
        Path p = Paths.get(folder);
        if (!p.isAbsolute()) {
            // A relative folder is taken from the workingDir setting, not from the settings
            // directory. normalize then removes "." and ".." parts.
            p = Paths.get(getWorkingDir()).resolve(p);
        }
        p = p.normalize();
        if (create) {
            try {
                Files.createDirectories(p);
            } catch (IOException e) {
                // A failure is only logged; the path is returned anyway.
                Log.Logs.error("Cannot create " + p + ": " + e.getMessage());
            }
        }
        return p.toString();
    }

    // ---- user

    public String getUserName() {
        return text("userName", System.getProperty("user.name", ""));
    }

    public String getFirstName() {
        return text("firstName", "");
    }

    public String getLastName() {
        return text("lastName", "");
    }

    /** First and last name, or the user name when both are empty. */
    public String getDisplayName() {
        // trim removes the joining space when a name is empty: an empty first name and last name
        // "B" give "B".
        String name = (getFirstName() + " " + getLastName()).trim();
        return name.isEmpty() ? getUserName() : name;
    }

    public String getContactEmail() {
        return text("contactEmail", "");
    }

    public String getOwner() {
        return text("owner", getUserName());
    }

    /**
     * The origin of the files made on this computer (the files the user imports); changes to them are not recorded
     * as news from others. Read from the setting "localOrigin", ImportedFiles by default.
     */
    public ChangeSource getLocalOrigin() {
        String name = text("localOrigin", ChangeSource.ImportedFiles.name());
        for (ChangeSource source : ChangeSource.values()) {
            // Case is ignored; an unknown name falls back to ImportedFiles.
            if (source.name().equalsIgnoreCase(name)) {
                return source;
            }
        }
        return ChangeSource.ImportedFiles;
    }

    public String getVersion() {
        return text("version", "");
    }

    public boolean isVerboseLogging() {
        return flag("verboseLogging");
    }

    public boolean isAdvancedMode() {
        return flag("advancedMode");
    }

    // ---- application-wide values

    public static String getLanguage() {
        return language;
    }

    public static void setLanguage(String language) {
        // null is stored as "", so getLanguage never returns null.
        Settings.language = language == null ? "" : language;
    }

    public static String getThemeName() {
        return themeName;
    }

    public static void setThemeName(String themeName) {
        Settings.themeName = themeName;
    }

    public static SmoothMode getSmoothness() {
        return smoothness;
    }

    public static void setSmoothness(SmoothMode smoothness) {
        Settings.smoothness = smoothness;
    }

    public static int getMode() {
        return mode;
    }

    public static void setMode(int mode) {
        Settings.mode = mode;
    }

    private static volatile int viewMode;
    private static volatile int viewOption;
    private static volatile boolean viewFlag;
    private static volatile int viewStyle;
    private static volatile int viewLevel;

    /** The view state saved for the next start: mode, option, flag, style and level of the views. */
    public static int getViewMode() {
        return viewMode;
    }

    public static void setViewMode(int viewMode) {
        Settings.viewMode = viewMode;
    }

    public static int getViewOption() {
        return viewOption;
    }

    public static void setViewOption(int viewOption) {
        Settings.viewOption = viewOption;
    }

    public static boolean getViewFlag() {
        return viewFlag;
    }

    public static void setViewFlag(boolean viewFlag) {
        Settings.viewFlag = viewFlag;
    }

    public static int getViewStyle() {
        return viewStyle;
    }

    public static void setViewStyle(int viewStyle) {
        Settings.viewStyle = viewStyle;
    }

    public static int getViewLevel() {
        return viewLevel;
    }

    public static void setViewLevel(int viewLevel) {
        Settings.viewLevel = viewLevel;
    }

    public static int getZoomFactor() {
        return zoomFactor;
    }

    public static void setZoomFactor(int zoomFactor) {
        Settings.zoomFactor = zoomFactor;
    }

    public static int getCounter() {
        return counter;
    }

    public static void setCounter(int counter) {
        Settings.counter = counter;
    }

    private static String shared(String key, String fallback) {
        Settings s = instance;
        // The static getters never create the settings; before getInstance they return their
        // fallbacks.
        return s == null ? fallback : s.text(key, fallback);
    }

    private static double sharedDouble(String key, double fallback) {
        try {
            // The fallback passes through the parser too. A stored value that does not parse, such
            // as "2,5", yields the fallback.
            return Double.parseDouble(shared(key, Double.toString(fallback)));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static int sharedInt(String key, int fallback) {
        try {
            return Integer.parseInt(shared(key, Integer.toString(fallback)));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static String getDefaultName() {
        return shared("defaultName", "");
    }

    public static String getRenderMode() {
        return shared("renderMode", "");
    }

    public static int getLoadMode() {
        return sharedInt("loadMode", 0);
    }

    public static int getSaveMode() {
        return sharedInt("saveMode", 0);
    }

    /** Height of the ceiling above the floor in walk views, in metres. */
    public static float getCeilingHeight() {
        return (float) sharedDouble("ceilingHeight", 2.5);
    }

    public static double getDefaultMultiplier() {
        return sharedDouble("keyMultiplier", 1.0);
    }

    public static double getDefaultThreshold() {
        return sharedDouble("keyThreshold", 0.5);
    }

    public static double getDefaultSideValue() {
        return sharedDouble("sideValue", 1.0);
    }

    public static double getDefaultForwardValue() {
        return sharedDouble("forwardValue", 1.0);
    }

    public static double getDefaultRateValue() {
        return sharedDouble("rateValue", 1.0);
    }

    public static double getDefaultManualValue() {
        return sharedDouble("manualValue", 1.0);
    }

    /** Format of the dates written in log settings. */
    public static DateFormat getDateFormat() {
        // A new instance on each call: SimpleDateFormat keeps state while formatting and is not to
        // be shared between threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    /** When the log file was last written, or null when it cannot be read. */
    public static Date getLogDate(Path path) {
        try {
            // A missing or unreadable file gives null.
            return new Date(Files.getLastModifiedTime(path).toMillis());
        } catch (IOException e) {
            return null;
        }
    }

    /** The folder exports of the document go to: the exportDir setting when set, else the document's default folder. */
    public Path getExportDirectory(Projector3 projector) {
        Object dir = values.get("exportDir");
        // An exportDir setting is used as it stands: it is neither resolved nor created.
        return dir != null ? Paths.get(dir.toString()) : getDefaultDirectory(projector, false);
    }

    /**
     * The folder of the document, or the default folder when there is no document or it has no folder; with create
     * set, the folder is created when missing.
     */
    public Path getDefaultDirectory(Projector3 projector, boolean create) {
        Path dir = projector != null && projector.getDirectory() != null ? projector.getDirectory() : getDefaultDir();
        // With create, a relative folder is taken from the working directory and made when
        // missing.
        return create ? Paths.get(resolve(dir.toString(), true)) : dir;
    }
}
