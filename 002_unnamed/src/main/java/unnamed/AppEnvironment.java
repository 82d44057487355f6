package unnamed;

import annotations.NonNull;
import geometry.Vector3dExt;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Path;

// The application's environment helper: a singleton extending AppContext
// that resolves a few paths, holds the settings and the entry store, and
// builds the summary text.
public class AppEnvironment extends AppContext {
    @NonNull
    private static AppEnvironment instance = null;

    @NonNull
    public static AppEnvironment getInstance() {
        return instance;
    }

    protected AppEnvironment() {
        instance = this;
    }

    private LicenseManager3 settings;

    public LicenseManager3 getSettings() {
        return this.settings;
    }

    public String getSettingsName() {
        return this.getSettings().getProductName();
    }

    public void setSettings(LicenseManager3 r2) {
        this.settings = r2;
    }

    private EntryStore fileSelector = null;

    public String getBaseDir() {
        return this.getHomeDirectory();
    }

    // In debug mode the directory sits next to the location path, otherwise
    // below the directory path.
    public String getSubdirectoryPath() {
        if (DebugMode.isEnabled()) {
            final String p0 = new File(this.getLocationPath()).getParent();
            return p0 + File.separator + AppEnvironment.strings[1] + File.separator;
        }
        return this.getDirectoryPath() + AppEnvironment.strings[4] + File.separator;
    }

    public Path getChildPath() {
        return getRootPath().resolve(AppEnvironment.strings[6]);
    }

    private static final String secondaryKeyName;
    private static final String keyName;

    @Deprecated
    private static String legacyFullName = null;
    private static String fullName = null;

    public static String getLegacyBaseName() {
        return AppEnvironment.strings[17];
    }

    public static String getBaseName() {
        return AppEnvironment.strings[18];
    }

    @Deprecated
    public static String getLegacyFullName() {
        return legacyFullName;
    }

    public static String getFullName() {
        return fullName;
    }

    public static ExtensionKey getDefaultTheme() {
        return ExtensionKey.DEFAULT;
    }

    /** The selection colour tools start with: the system's text highlight colour, shared by the tools. */
    private static final ColorSelection defaultSelection = new ColorSelection(java.awt.SystemColor.textHighlight);

    public static ColorSelection getDefaultSelection() {
        return defaultSelection;
    }

    public EntryStore getFileSelector() {
        return this.fileSelector;
    }

    public void setFileSelector(EntryStore js) {
        this.fileSelector = js;
    }

    // Returns the summary string: a localised header (chosen by the alternate
    // mode flag), the current config and detail text, and, when `detailed`
    // is set, the license label and a localised note while safe mode is on.
    public String getSummary(boolean detailed) {
        final AppConfig config = AppContext4.getInstance().getConfig();
        String licensestr = "";
        if (this.getSettings() != null && this.getSettings().getLicenseType() != null) {
            if (detailed) {
                licensestr = AppEnvironment.strings[8] + this.getSettings().getLicenseType().getLabel() + AppEnvironment.strings[9];
            }
        }
        String s;
        if (AppContext2.getInstance().isAlternateMode()) {
            s = LocalizedMessage.format(AppEnvironment.strings[3], new Object[0]);
        } else {
            s = LocalizedMessage.format(AppEnvironment.strings[0], new Object[0]);
        }
        s = s + AppEnvironment.strings[11] + this.getConfigLabel(config) + AppEnvironment.strings[16] + this.getDetailText() + licensestr;
        if (detailed && FeatureFlags2.SafeMode.isEnabled()) {
            s = s + AppEnvironment.strings[2] + LocalizedMessage.format(AppEnvironment.strings[7], new Object[0]) + "";
        }
        return s;
    }

    // Runs two commands and reports whether a non-empty output line contains
    // `text`; where a line holds the marker, the part from the marker on has
    // to start with `text`.
    public static boolean commandOutputContains(String text) {
        Vector3dExt.getCachedNames();
        try {
            final String[] array;
            final int length = (array = new String[] { AppEnvironment.strings[15], AppEnvironment.strings[10] }).length;
            int i = 0;
            while (i < length) {
                final String argument = array[i];
                final Process p = Runtime.getRuntime().exec(AppEnvironment.strings[5] + argument + "");
                final BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String s = "";
                while ((s = reader.readLine()) != null) {
                    s = s.trim();
                    if (s.equals("")) {
                        continue;
                    }
                    final int markerIndex = s.indexOf(AppEnvironment.strings[13]);
                    if (markerIndex > -1) {
                        final String tmp = s.substring(markerIndex);
                        if (tmp.startsWith(text)) {
                            return true;
                        }
                    } else if (s.contains(text)) {
                        return true;
                    }
                }
                ++i;
            }
        }
        catch (Exception reading) {
            Log.logger.debug(Log.describe(reading));
            return false;
        }
        return false;
    }

    public boolean hasRuntimeFile() {
        return RuleManager.getInstance().loadRules(this.getStoragePath().resolve(RuleManager.LABEL).toFile());
    }

    private static final String[] strings;

    // Decodes the string table, then sets up the static state that depends on it.
    static {
        String[] decoded = new String[19];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u001d';
        int pos = -1;
        decoding:
        while (true) {
            int key = 13;
            String chunk = data.substring(++pos, pos + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int j = 0;
                do {
                    int mask;
                    switch (j % 7) {
                        case 0:
                            mask = 66;
                            break;
                        case 1:
                            mask = 67;
                            break;
                        case 2:
                            mask = 28;
                            break;
                        case 3:
                            mask = 117;
                            break;
                        case 4:
                            mask = 64;
                            break;
                        case 5:
                            mask = 73;
                            break;
                        default:
                            mask = 118;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ (key ^ mask));
                    j++;
                } while (j < chars.length);
                String value = new String(chars).intern();
                decoded[count++] = value;
                if (mode == 0) {
                    if ((pos += chunkLength) >= dataLength) {
                        break decoding;
                    }
                    chunkLength = data.charAt(pos);
                } else {
                    if ((pos += chunkLength) < dataLength) {
                        chunkLength = data.charAt(pos);
                        continue decoding;
                    }
                    data = "";
                    dataLength = "".length();
                    chunkLength = '\b';
                    pos = -1;
                }
                key = 52;
                chunk = data.substring(++pos, pos + chunkLength);
                mode = 0;
            }
        }

        strings = decoded;
        secondaryKeyName = AppEnvironment.strings[12];
        keyName = AppEnvironment.strings[14];
        instance = new AppEnvironment();
        legacyFullName = AppEnvironment.getLegacyBaseName() + FileExporter2.FILE_FORMAT_G.getSuffix();
        fullName = AppEnvironment.getBaseName() + FileExporter2.FILE_FORMAT_G.getSuffix();
    }

    // ---------------------------------------------------------------------------------------------
    // the settings the user and the launcher set, kept in the settings file of the storage folder

    private static final String SETTINGS_FILE = "environment.properties";

    private final java.util.Properties values = new java.util.Properties();
    private final java.util.Set<String> lockedKeys = new java.util.HashSet<>();
    private Class<?> sourceClass = AppEnvironment.class;
    private ProjectFolder appConfig;
    private Path diagnosticReport;

    private String value(String key) {
        return values.getProperty(key);
    }

    public void setValue(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.setProperty(key, value);
        }
    }

    /** Records the date (as text) on which the user accepted the terms shown at start-up, and saves the settings. */
    public void setRecordedDate(String date) {
        setValue("recordedDate", date);
        storeSettings();
    }

    /** The mark in the names of the product's own files, such as its terms of use: the product's base name. */
    public static String getFileMarker() {
        return getBaseName();
    }

    /** Stores the list as one setting, its items separated by line breaks. */
    public void setValue(String key, java.util.List<String> items) {
        setValue(key, items == null ? null : String.join("\n", items));
    }

    /** Stores the folder under the key. */
    public void setProperty(Path folder, String key) {
        setValue(key, folder == null ? null : folder.toString());
    }

    /** Reads the settings file, if there is one; settings named in "locked" can't be changed by the user. */
    public void loadSettings() {
        File file = getStoragePath().resolve(SETTINGS_FILE).toFile();
        if (!file.isFile()) {
            return;
        }
        try (java.io.InputStream in = new java.io.FileInputStream(file)) {
            values.load(in);
        } catch (java.io.IOException e) {
            Log.logger.error(Log.describe(e));
        }
        lockedKeys.clear();
        String locked = value("locked");
        if (locked != null) {
            for (String key : locked.split(",")) {
                if (!key.isBlank()) {
                    lockedKeys.add(key.trim());
                }
            }
        }
    }

    /** Writes the settings file. */
    public void storeSettings() {
        createDirectories();
        File file = getStoragePath().resolve(SETTINGS_FILE).toFile();
        try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
            values.store(out, null);
        } catch (java.io.IOException e) {
            Log.logger.error(Log.describe(e));
        }
    }

    public void saveSettings() {
        storeSettings();
    }

    /** Makes the storage, cache and data folders if they don't exist. */
    public void createDirectories() {
        try {
            java.nio.file.Files.createDirectories(getStoragePath());
            java.nio.file.Files.createDirectories(getCacheDir());
            java.nio.file.Files.createDirectories(java.nio.file.Paths.get(getDataDirectory()));
        } catch (java.io.IOException e) {
            Log.logger.error(Log.describe(e));
        }
    }

    private boolean isLocked(String key) {
        return lockedKeys.contains(key);
    }

    public String getBindingsDir() {
        return value("bindings.dir");
    }

    public void setBindingsDir(String dir) {
        setValue("bindings.dir", dir);
    }

    public boolean isBindingsLocked() {
        return isLocked("bindings.dir");
    }

    public String getSharedDir() {
        return value("shared.dir");
    }

    public void setSharedDir(String dir) {
        setValue("shared.dir", dir);
    }

    public boolean isSharedDirLocked() {
        return isLocked("shared.dir");
    }

    public void setCacheDir(String dir) {
        setValue("cache.dir", dir);
    }

    /** The cache folder: the one set, else the default below the storage folder. */
    @Override
    public Path getCacheDir() {
        String dir = value("cache.dir");
        return dir != null && !dir.isBlank() ? java.nio.file.Paths.get(dir) : super.getCacheDir();
    }

    public boolean isCacheLocked() {
        return isLocked("cache.dir");
    }

    public void setCacheEnabled(String enabled) {
        setValue("cache.enabled", enabled);
    }

    public boolean isCacheEnabled() {
        return Boolean.parseBoolean(value("cache.enabled"));
    }

    public void setDestination(String destination) {
        setValue("destination", destination);
    }

    public boolean isDestLocked() {
        return isLocked("destination");
    }

    public void setFolderPath(String path) {
        setValue("folder.path", path);
    }

    public void setAutoMode(String auto) {
        setValue("auto.mode", auto);
    }

    public boolean isAutoEnabled() {
        return Boolean.parseBoolean(value("auto.mode"));
    }

    public String getCustomBasePath() {
        return value("custom.base.path");
    }

    public void setCustomBasePath(String path) {
        setValue("custom.base.path", path);
    }

    public boolean isNameLocked() {
        return isLocked("project.name");
    }

    public boolean isPathChoiceLocked() {
        return isLocked("custom.base.path");
    }

    /** Whether the user is warned before a project goes into a folder that has files; on unless set to false. */
    public boolean shouldWarnNonEmpty() {
        return !"false".equalsIgnoreCase(value("warn.nonempty"));
    }

    /**
     * The path the name stands for, taken in the folder files of the project are chosen in (see
     * {@link #getOutputPath}); an absolute name stands for itself, no name for that folder.
     */
    public Path resolvePath(ProjectFolder project, boolean temporary, String name) {
        Path base = getOutputPath(project, temporary);
        return name == null || name.isBlank() ? base : base.resolve(name);
    }

    /** Sets the folder of the profile to use instead of the default one. */
    public void setOverrideDir(String dir) {
        setValue("override.dir", dir);
        if (dir != null && !dir.isBlank()) {
            setStoragePath(java.nio.file.Paths.get(dir));
        }
    }

    private static String folderKey(ProjectFolder folder, String item) {
        return "folder." + (folder == null ? "" : folder.getName()) + "." + item;
    }

    /** The absolute path of the folder's directory; when it has none, the default folder path if asked, else null. */
    public Path getAbsolutePath(ProjectFolder folder, boolean orDefault) {
        if (folder != null && folder.getDirectory() != null) {
            return folder.getDirectory().toPath().toAbsolutePath();
        }
        return orDefault ? ProjectFolder.defaultPath.toAbsolutePath() : null;
    }

    /** The number set for the folder, null if none is. */
    public String getNumber(ProjectFolder folder) {
        return value(folderKey(folder, "number"));
    }

    /** Whether the folder is enabled: unless set to false. */
    public boolean isEnabled(ProjectFolder folder) {
        return folder != null && !"false".equalsIgnoreCase(value(folderKey(folder, "enabled")));
    }

    /** Same as {@link #getNumber(ProjectFolder)}. */
    public String numberFor(ProjectFolder folder) {
        return getNumber(folder);
    }

    /** The title set for the folder, else the folder's name. */
    public String titleFor(ProjectFolder folder) {
        String title = value(folderKey(folder, "title"));
        return title != null || folder == null ? title : folder.getName();
    }

    /** When the folder was last changed; now if it has no date and now is asked for. */
    public java.util.Date modifiedFor(ProjectFolder folder, boolean orNow) {
        java.util.Date date = folder != null ? folder.getModifiedDate() : null;
        return date == null && orNow ? new java.util.Date() : date;
    }

    /** The name the entries of this environment are stored under: the project's name, else the application's. */
    public String getEntryName() {
        String name = value("project.name");
        return name != null && !name.isBlank() ? name : getFullName();
    }

    /** The folder the entry files are read from: the one set, else the storage folder. */
    public Path getEntryDirectory() {
        String dir = value("entry.dir");
        return dir != null && !dir.isBlank() ? java.nio.file.Paths.get(dir) : getStoragePath();
    }

    /** The folder the shared entries are written to: the entry folder. */
    @Override
    public Path getDirectory() {
        return getEntryDirectory();
    }

    /** The format written with the entries: the one set, none if none is. */
    public String getDefaultFormat() {
        return java.util.Objects.toString(value("entry.format"), "");
    }

    public void setProjectDir(String dir) {
        setValue("project.dir", dir);
    }

    // ---------------------------------------------------------------------------------------------
    // the running application

    public void setSourceClass(Class<?> type) {
        this.sourceClass = type;
    }

    /** The folder (or jar) the application's classes were loaded from. */
    public Path getSourcePath() {
        try {
            return java.nio.file.Paths.get(sourceClass.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (Exception e) {
            return getWorkingPath();
        }
    }

    public void setEntryStore(EntryStore store) {
        setFileSelector(store);
    }

    public void setLicenseManager(LicenseManager3 manager) {
        setSettings(manager);
    }

    public ProjectFolder getAppConfig() {
        return appConfig;
    }

    public void setAppConfig(ProjectFolder project) {
        this.appConfig = project;
    }

    public Path getDiagnosticReport() {
        return diagnosticReport;
    }

    public void setDiagnosticReport(Path report) {
        this.diagnosticReport = report;
    }

    public String getApplicationName() {
        return getFullName();
    }

    /** {@code true} until the user has chosen a language. */
    public boolean needsLanguageChoice() {
        return AppContext.getLanguages().isEmpty();
    }

    public static String getLocaleCode() {
        return AppConfig.getLocaleCode();
    }

    public String getLogDirectory() {
        return Log.logDirectory != null ? Log.logDirectory.getPath() : getStoragePath().resolve("logs").toString();
    }

    public String getHostName() {
        try {
            return java.net.InetAddress.getLocalHost().getHostName();
        } catch (java.net.UnknownHostException e) {
            return "localhost";
        }
    }

    /** The domain part of the machine's full name, empty if it has none. */
    public String getHostDomain() {
        try {
            String full = java.net.InetAddress.getLocalHost().getCanonicalHostName();
            int dot = full.indexOf('.');
            return dot < 0 || Character.isDigit(full.charAt(0)) ? "" : full.substring(dot + 1);
        } catch (java.net.UnknownHostException e) {
            return "";
        }
    }

    /** An identifier of this machine and user, the same on each run. */
    public String getMachineId() {
        String seed = getHostName() + "/" + System.getProperty("user.name") + "/" + System.getProperty("os.name");
        return java.util.UUID.nameUUIDFromBytes(seed.getBytes(java.nio.charset.StandardCharsets.UTF_8)).toString();
    }

    /** The name made usable as a file name: trimmed, with the characters file systems refuse replaced. */
    public static String normalizeName(String name) {
        if (name == null) {
            return null;
        }
        return name.trim().replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    /** The name of the configuration as the summary shows it. */
    public String getConfigLabel(AppConfig config) {
        return config == null || config.getName() == null ? "" : config.getName();
    }

    /** The operating system and processor the program runs on, e.g. {@code linux-amd64}, as log file names show them. */
    public String getTargetPlatform() {
        String os = System.getProperty("os.name").toLowerCase(java.util.Locale.ROOT).replaceAll("\\s+", "");
        return os + "-" + System.getProperty("os.arch");
    }

    /** The operating system and Java runtime, as the summary shows them. */
    public String getDetailText() {
        return System.getProperty("os.name") + " " + System.getProperty("os.version") + ", Java "
                + System.getProperty("java.version");
    }

    // ---------------------------------------------------------------------------------------------
    // what the launcher reads: its folders, the project's store and the settings of the admin

    private final java.util.Map<String, StoredValue> stores = new java.util.HashMap<>();

    /** The folder the licence files are kept in: the application's storage folder. */
    public Path getWorkPath() {
        return getStoragePath();
    }

    /** The key the store of a project must accept for the project to open here: this machine's id. */
    public String getFingerprintKey() {
        return getMachineId();
    }

    /** Keeps the store of the project under the key. */
    public void setValue(String key, StoredValue store) {
        if (store == null) {
            stores.remove(key);
        } else {
            stores.put(key, store);
        }
    }

    /** Registers the project as the object the settings are taken from. */
    public void setSettings(ProjectFolder project) {
        setAppConfig(project);
    }

    /** {@code true} once a project is set as the application's configuration. */
    public boolean isCopyable() {
        return appConfig != null;
    }

    /** The folder of the launcher's run files: the one set, else the storage folder. */
    public Path getOutputDir() {
        String dir = value("output.dir");
        return dir != null && !dir.isBlank() ? java.nio.file.Paths.get(dir) : getStoragePath();
    }

    /** The folder files of the project are chosen in: the output folder if temporary, else the project's. */
    public Path getOutputPath(ProjectFolder project, boolean temporary) {
        if (temporary || project == null || project.getDirectory() == null) {
            return getOutputDir();
        }
        return project.getDirectory().toPath();
    }

    /** The file of the application's work in the output folder; the temporary one ends in ".tmp". */
    public Path getFormat(boolean temporary) {
        String name = normalizeName(getApplicationName() == null ? "project" : getApplicationName());
        return getOutputDir().resolve(temporary ? name + ".tmp" : name);
    }

    /** The folder the application is installed in: the one set, else the folder of its classes. */
    public String getDataDirName() {
        String dir = value("install.dir");
        if (dir != null && !dir.isBlank()) {
            return dir;
        }
        Path source = getSourcePath();
        Path parent = source.toAbsolutePath().getParent();
        return (parent != null ? parent : source).toString();
    }

    /** {@code true} if the licence dialog is to be shown at the start even for a licence found valid. */
    public boolean isLauncherRequested() {
        return Boolean.parseBoolean(value("activation"));
    }

    /** The name of the theme set, or {@code null}. */
    public String getTheme() {
        return value("theme");
    }

    /** The folder the admin requires to exist, or {@code null} if none is required. */
    public Path getAdminPath() {
        String dir = value("admin.path");
        return dir != null && !dir.isBlank() ? java.nio.file.Paths.get(dir) : null;
    }

    /** The title of the message shown when the admin's folder is missing. */
    public String getKeyName() {
        return value("admin.warning.title");
    }

    /** The text of the message shown when the admin's folder is missing. */
    public String getLegacyLibDir() {
        return value("admin.warning.text");
    }

    /** {@code true} if the data folder is archived at the start. */
    public boolean isExportEnabled() {
        return value("archive") != null;
    }

    /** The name of the data folder archived at the start. */
    public String getExportName() {
        return value("archive");
    }

    /** The folder the archive of the project's data is written to: the destination set, else the install folder. */
    public String getExportDir(ProjectFolder project) {
        String destination = value("destination");
        return destination != null && !destination.isBlank() ? destination : getDataDirName();
    }

    // settings the settings dialog reads and writes

    /** The folder the project's files go to: the one set, else the project's folder. */
    public String getFolderPath(AppConfig config) {
        String path = value("folder.path");
        if ((path == null || path.isBlank()) && config != null && config.getProjectDir() != null) {
            path = config.getProjectDir().toString();
        }
        return path != null ? path : "";
    }

    /** Where the results go: the destination set, else the configuration's output folder. */
    public Path getDestinationPath(AppConfig config) {
        String destination = value("destination");
        if (destination != null && !destination.isBlank()) {
            return java.nio.file.Paths.get(destination);
        }
        Path output = config != null ? config.getOutputPath() : null;
        return output != null ? output : getDirectory();
    }

    /** The project's name: the one set, else the application's name. */
    public String getDefaultName() {
        String name = value("project.name");
        return name != null && !name.isBlank() ? name : getApplicationName();
    }

    /** The base folder of the projects: the custom one set, else the configuration's project folder (or the default). */
    public Path getBaseDir(AppConfig config, boolean orDefault) {
        String custom = getCustomBasePath();
        if (custom != null && !custom.isBlank()) {
            return java.nio.file.Paths.get(custom);
        }
        Path dir = config != null ? config.getProjectDir() : null;
        return dir != null || !orDefault ? dir : ProjectFolder.defaultPath;
    }

    /** Saves the settings, with the configuration's destination and folder. */
    public void saveConfig(AppConfig config) {
        if (config != null) {
            setValue("config.name", config.getName());
        }
        storeSettings();
    }

    /** Whether the windows show tooltips. */
    public void setShowTooltips(boolean show) {
        setValue("show.tooltips", String.valueOf(show));
        javax.swing.ToolTipManager.sharedInstance().setEnabled(show);
    }

    /** The file the settings are kept in. */
    public static String getSettingsPath() {
        AppEnvironment environment = getInstance();
        return environment != null ? environment.getStoragePath().resolve(SETTINGS_FILE).toString() : "";
    }

    /** Keeps the settings in that file from now on: its folder becomes the storage folder. */
    public static void setCurrentPath(String settingsPath) {
        AppEnvironment environment = getInstance();
        if (environment == null || settingsPath == null || settingsPath.isBlank()) {
            return;
        }
        Path folder = java.nio.file.Paths.get(settingsPath).getParent();
        if (folder != null) {
            environment.setStoragePath(folder);
        }
    }

    private ViewState viewState;

    /** The view state the environment keeps for the next start of a view (taken over when a viewer closes). */
    public ViewState getViewState() {
        return viewState;
    }

    public void setViewState(ViewState viewState) {
        this.viewState = viewState;
    }
}
