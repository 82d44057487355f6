package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * A configuration the application works with: a project folder's layer source, or the launcher's
 * configuration made by {@link #createDefault()}. Only the launcher's configuration can be changed;
 * the other kinds refuse the changing operations.
 */
public interface AppConfig {

    /** The name of the configuration. */
    String getName();

    /** The results groups of the configuration's project, made on first use. */
    default ActionRunner getRunner() {
        return ActionRunner.of(this);
    }

    default ActionRunner getActionRunner() {
        return getRunner();
    }

    /** The handler that takes the objects read for the configuration; null for one that has none. */
    default ItemHandler getMeshHandler() {
        return null;
    }

    /** The launcher's configuration: an empty one, filled from the arguments and the settings files. */
    static AppConfig createDefault() {
        return new Launch();
    }

    /** {@code true} if the path names an existing file or folder. */
    static boolean exists(Path path) {
        return path != null && Files.exists(path);
    }

    /** The code of the language chosen for the user interface. */
    static String getLocaleCode() {
        String chosen = AppContext.getLanguage();
        // An unset or empty choice falls back to the language of the JVM's default locale.
        return chosen != null && !chosen.isEmpty() ? chosen : Locale.getDefault().getLanguage();
    }

    // the launcher's operations; the base configuration is read-only

    default void setOutputPath(String path) {
        throw new UnsupportedOperationException("read-only configuration " + getName());
    }

    default void setRootDir(String dir) {
        throw new UnsupportedOperationException("read-only configuration " + getName());
    }

    default void setTargetPath(Path path) {
        throw new UnsupportedOperationException("read-only configuration " + getName());
    }

    /** The target the configuration names for its results; a read-only configuration takes none. */
    default Path getTarget() {
        return null;
    }

    /** Reads the settings file of the given name in the folder into this configuration. */
    default void apply(Path dir, String fileName) {
        throw new UnsupportedOperationException("read-only configuration " + getName());
    }

    /** Sets the value of a setting. */
    default void apply(String key, Object value) {
        throw new UnsupportedOperationException("read-only configuration " + getName());
    }

    /** Adds a source the configuration takes its values from (catalog, licence, profile, class). */
    default void apply(Object source) {
        throw new UnsupportedOperationException("read-only configuration " + getName());
    }

    default void commit() {
        throw new UnsupportedOperationException("read-only configuration " + getName());
    }

    /**
     * The point (x, y, z) in world coordinates; local says that it is given in the configuration's own coordinates.
     * A configuration without a frame of its own has the world's coordinates as its own.
     */
    default geometry.Point3dExt createPoint(double x, double y, double z, boolean local) {
        // Without a frame of its own, the local flag changes nothing.
        return new geometry.Point3dExt(x, y, z);
    }

    /** The point (x, y, z) the user sees and types, in world coordinates: as {@link #createPoint}. */
    default geometry.Point3dExt displayToWorld(double x, double y, double z, boolean local) {
        return createPoint(x, y, z, local);
    }

    /**
     * The world point (x, y, z) as the user sees it, the inverse of {@link #displayToWorld}. A configuration without
     * a frame of its own shows world coordinates.
     */
    default geometry.Point3dExt worldToDisplay(double x, double y, double z, boolean local) {
        return new geometry.Point3dExt(x, y, z);
    }

    // the launcher's values; a configuration of another kind has none of them set

    default Path getOutputPath() {
        return null;
    }

    default Path getProjectDir() {
        return null;
    }

    default String getProjectName() {
        return getName();
    }

    /** The name shown for the configuration in messages. */
    default String getLabel() {
        return getName();
    }

    default String getModelName() {
        return null;
    }

    default String getDomain() {
        return null;
    }

    /** The key the configuration is known by: its name, with "-" and its version if asked and known. */
    default String getKey(boolean withVersion) {
        String version = getVersion();
        // Example: name "survey" with version "2" gives "survey-2". A null or empty version gives
        // "survey" either way.
        return withVersion && version != null && !version.isEmpty() ? getName() + "-" + version : getName();
    }

    default String getVersion() {
        return null;
    }

    /** The coordinate transform of the configuration (or its inverse); null for a configuration without one. */
    default geometry.Matrix4dExt getTransform(boolean inverse) {
        return null;
    }

    /** The name of the profile the configuration stands for: its name. */
    default String getProfileName() {
        return getName();
    }

    /** The configuration as one line of a report: its key, with its version if asked, see {@link #getKey(boolean)}. */
    default String getConfigText(boolean withVersion) {
        return getKey(withVersion);
    }

    default String getThemeName() {
        return null;
    }

    default String getWarningTitle() {
        return null;
    }

    default String getWarningText() {
        return null;
    }

    default boolean isInteractive() {
        return false;
    }

    /** {@code true} if the application runs in debug mode, see {@link DebugFlags#isDebug()}. */
    default boolean isDebugMode() {
        return DebugFlags.isDebug();
    }

    /** The folder the configuration's settings files are in: the project's folder. */
    default Path getConfigPath() {
        return getProjectDir();
    }

    default boolean isSaved() {
        return true;
    }

    /** {@code true} if the configuration has changes that are not saved yet. */
    default boolean hasPendingChanges() {
        return !isSaved();
    }

    /** The image files (PNG, JPEG, BMP, GIF) directly in the project's folder, sorted by name; empty without a folder. */
    default List<Path> getImageFiles() {
        Path dir = getProjectDir();
        List<Path> images = new ArrayList<>();
        if (dir == null || !Files.isDirectory(dir)) {
            return images;
        }
        try (var entries = Files.list(dir)) {
            // Takes only regular files directly in the folder, without entering subfolders, and
            // sorts them in Path order.
            entries.filter(Files::isRegularFile).filter(file -> {
                // Locale.ROOT keeps the lowercasing the same under every default locale, so
                // "IMAGE.PNG" matches ".png" everywhere.
                String name = file.getFileName().toString().toLowerCase(Locale.ROOT);
                return name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg")
                        || name.endsWith(".bmp") || name.endsWith(".gif");
            }).sorted().forEach(images::add);
        } catch (IOException e) {
            // A folder that can't be listed gives an empty list, with a warning logged instead of
            // an exception.
            Log.logger.warn("cannot list the images of " + dir + ": " + e.getMessage());
        }
        return images;
    }

    /** {@code true} if the configuration was completed and committed. */
    default boolean isConfigured() {
        return false;
    }

    default Path getRequiredPath() {
        return null;
    }

    default String getInstallDir() {
        return null;
    }

    default boolean hasArchive() {
        return false;
    }

    default String getFileName() {
        return null;
    }

    default Path getFullPath(boolean temporary) {
        return null;
    }

    default Path resolveFolder(Object profile, boolean temporary) {
        // The profile is not looked at here.
        return temporary ? getOutputPath() : getProjectDir();
    }

    /**
     * The path the name stands for: taken in the profile's folder, or without a profile in the folder of
     * {@link #resolveFolder}; an absolute name stands for itself.
     */
    default Path resolvePath(SurveyProfile profile, boolean temporary, String name) {
        Path base = profile != null ? profile.getRootPath() : resolveFolder(null, temporary);
        // Path.resolve returns an absolute name unchanged, while a relative name such as "a/b.txt"
        // on base /work gives /work/a/b.txt. Without any base the name stands as it is, relative
        // to the working folder.
        return base != null ? base.resolve(name) : Paths.get(name);
    }

    default String getDestination(Object profile) {
        return getInstallDir();
    }

    default void bind(Object model) {
        // Read-only kinds throw here, through apply.
        apply(model);
    }

    default void prepareDirs() {
        throw new UnsupportedOperationException("read-only configuration " + getName());
    }

    default void createDirs() {
        throw new UnsupportedOperationException("read-only configuration " + getName());
    }

    default void complete() {
        // On a read-only configuration this throws, as commit does.
        commit();
    }

    // the settings the settings and workspace dialogs show and change, kept as values of the configuration;
    // a setting "K" is locked (not to be changed by the user) when the value "K.locked" is true

    String CACHE_PATH = "cache.path";
    String SHARED_PATH = "shared.path";
    String SHARING_PATH = "sharing.path";
    String SHARING_ENABLED = "sharing.enabled";
    String DATA_PATH = "data.path";
    String DATA_DIR = "data.dir";
    String CUSTOM_PATH = "custom.path";
    String LANGUAGE = "language";
    String RELATIVE_PATH = "relative.path";
    /**
     * This is appended to a setting key: "cache.path" is locked when "cache.path.locked" is true.
     */
    String LOCKED = ".locked";
    String AUTOLOAD_PATHS = "autoload.paths";

    /** The value of a setting, or {@code null} when the configuration has none. */
    default Object getValue(String key) {
        return null;
    }

    /**
     * An unset setting reads as "", never null, so callers test isEmpty() rather than null.
     */
    private String setting(String key) {
        Object value = getValue(key);
        return value == null ? "" : value.toString();
    }

    private boolean flag(String key) {
        // Only "true", in any case, gives true; unset, "yes" or "1" give false.
        return Boolean.parseBoolean(setting(key));
    }

    /** The folders whose files are loaded by themselves: the autoload setting, split at the path separator. */
    default Sources getAutoloadSources() {
        List<Path> paths = new ArrayList<>();
        // File.pathSeparator is ";" on Windows and ":" elsewhere. Blank parts are dropped and the
        // rest are trimmed, so on Windows "a; ;b " gives the two paths a and b. An unset setting
        // gives an empty list.
        for (String part : setting(AUTOLOAD_PATHS).split(java.io.File.pathSeparator)) {
            if (!part.isBlank()) {
                paths.add(Paths.get(part.trim()));
            }
        }
        // The list is read once, here. The returned Sources keeps showing it even if the setting
        // changes later, and callers can't add to it.
        return () -> Collections.unmodifiableList(paths);
    }

    /** A list of folders. */
    interface Sources {
        List<Path> getPaths();
    }

    default Path getCachePath() {
        // An unset setting gives the empty path, not null, and that path resolves against the
        // working folder.
        return Paths.get(setting(CACHE_PATH));
    }

    default void setCachePath(String path) {
        apply(CACHE_PATH, path);
    }

    default boolean isCachePathLocked() {
        return flag(CACHE_PATH + LOCKED);
    }

    default Path getSharedPath() {
        return Paths.get(setting(SHARED_PATH));
    }

    default void setSharedPath(String path) {
        apply(SHARED_PATH, path);
    }

    default boolean isSharedPathLocked() {
        return flag(SHARED_PATH + LOCKED);
    }

    default String getSharingPath() {
        return setting(SHARING_PATH);
    }

    default void setSharingPath(String path) {
        apply(SHARING_PATH, path);
    }

    default boolean isSharingPathLocked() {
        return flag(SHARING_PATH + LOCKED);
    }

    default boolean isSharingEnabled() {
        return flag(SHARING_ENABLED);
    }

    default void setSharingEnabledFlag(String enabled) {
        apply(SHARING_ENABLED, enabled);
    }

    default String getDataPath() {
        return setting(DATA_PATH);
    }

    default void setDataPath(String path) {
        apply(DATA_PATH, path);
    }

    /** The data folder set, else the project's folder. */
    default String getDefaultDataDir() {
        String dir = setting(DATA_DIR);
        return dir.isEmpty() && getProjectDir() != null ? getProjectDir().toString() : dir;
    }

    default void setDataDir(String dir) {
        apply(DATA_DIR, dir);
    }

    default boolean isDataDirLocked() {
        return flag(DATA_DIR + LOCKED);
    }

    default boolean isCustomPath() {
        return flag(CUSTOM_PATH);
    }

    default void setCustomPathFlag(String custom) {
        apply(CUSTOM_PATH, custom);
    }

    default void setLanguage(String language) {
        apply(LANGUAGE, language);
    }

    default void setProjectName(String name) {
        apply(Launch.PROJECT_NAME, name);
    }

    default boolean isNameLocked() {
        return flag(Launch.PROJECT_NAME + LOCKED);
    }

    default String getDefaultRelativePath() {
        return setting(RELATIVE_PATH);
    }

    default void setRelativePath(String path) {
        apply(RELATIVE_PATH, path);
    }

    default boolean isPathChoiceHidden() {
        return flag(RELATIVE_PATH + LOCKED);
    }

    /** Whether the user is warned before a project goes into a folder that has files; on unless set to false. */
    default boolean warnOnNonEmptyDirectory() {
        // Only "false", in any case, turns the warning off; unset or any other text keeps it on.
        return !"false".equalsIgnoreCase(setting("warn.nonempty"));
    }

    String LICENCE = "licence";

    /** The licence the configuration names, as shown to the user; empty if none is set. */
    default String getLicenceLabel() {
        return setting(LICENCE);
    }

    String LICENCE_DIR = "licence.dir";
    String LICENCE_ACTIVATION_FORCED = "licence.activation.forced";

    /** The name the application's files are named after: the configuration's name. */
    default String getApplicationName() {
        return getName();
    }

    /** The folder the application is installed in, as text. */
    default String getInstallPath() {
        return getAppPath();
    }

    /** The folder the licence files are kept in: the one set, else the user's home folder. */
    default Path getLicenseDirectory() {
        String dir = setting(LICENCE_DIR);
        return dir.isEmpty() ? FileUtils2.DEFAULT_DIRECTORY : Paths.get(dir);
    }

    /** Whether the activation wizard is shown even when a licence was found. */
    default boolean isActivationForced() {
        return flag(LICENCE_ACTIVATION_FORCED);
    }

    /** The activation of the licence on this machine, as the hosted licence service reports it. */
    default CryptlexClient getLicenseState() {
        return CryptlexClient.HOSTED;
    }

    default void save() {
        // Same as commit: read-only kinds throw, and the launcher's configuration only marks
        // itself committed.
        commit();
    }

    // the project picker: the row size its tree is shown with, and the folder last chosen in it

    String VIEW_MODE = "picker.view.mode";
    String LAST_PATH = "picker.last.path";

    /** The view mode of the project picker's tree; empty when none was kept. */
    default String getViewMode() {
        return setting(VIEW_MODE);
    }

    default void setViewMode(String mode) {
        apply(VIEW_MODE, mode);
    }

    /** The folder the project picker starts in: the output folder of the context, else the project folder. */
    default Path getBasePath(AppContext3 context) {
        Path output = context != null ? context.getOutputPath() : null;
        return output != null ? output : getProjectDir();
    }

    /** The path last chosen in the project picker, else its base path (see {@link #getBasePath}); null for none. */
    default String getLastPath(AppContext3 context) {
        String last = setting(LAST_PATH);
        if (!last.isEmpty()) {
            return last;
        }
        Path base = getBasePath(context);
        return base != null ? base.toString() : null;
    }

    /** The folder the application is installed in: the installation folder set, else the working folder. */
    default String getAppPath() {
        String dir = getInstallDir();
        return dir != null && !dir.isEmpty() ? dir : System.getProperty("user.dir");
    }

    /**
     * The data folder of the project: the data path set when a custom path is chosen, else the default relative
     * path (the data folder when none is set) taken in the project's folder.
     */
    default String resolveDataPath(Projector3 projector) {
        // The custom data path wins only when the flag is set and the path is not empty. A set
        // flag with no path falls through to the relative path.
        if (isCustomPath() && !getDataPath().isEmpty()) {
            return getDataPath();
        }
        String relative = getDefaultRelativePath().isEmpty() ? getDefaultDataDir() : getDefaultRelativePath();
        Path dir = projector != null ? projector.getDirectory() : null;
        // Example: project folder /p with relative path "data" gives /p/data. An absolute relative
        // path comes back unchanged from resolve.
        return dir == null ? relative : dir.resolve(relative).toString();
    }

    /** The shared folder of the project: the shared path set, else the project's folder. */
    default Path resolveSharedPath(Projector3 projector) {
        Path shared = getSharedPath();
        // An unset shared path is the empty path, whose text is "".
        if (!shared.toString().isEmpty()) {
            return shared;
        }
        return projector != null && projector.getDirectory() != null ? projector.getDirectory() : shared;
    }

    /** The data folder of the project as a path; absolute, taken from the working folder, when asked. */
    default Path describeDataPath(Projector3 projector, boolean absolute) {
        Path path = Paths.get(resolveDataPath(projector));
        // toAbsolutePath resolves against the working folder, not the project folder.
        return absolute ? path.toAbsolutePath() : path;
    }

    /** The system property holding the settings file in use. */
    String SETTINGS_FILE = "app.settings.file";

    /** The value of the user interface mode (light, dark...) in the launcher's configuration. */
    String UI_MODE = "ui.mode";

    /** Keeps the user interface mode in the configuration of the open work, when it can be changed. */
    static void applyMode(int mode) {
        App app = App.getInstance();
        // Only the launcher's configuration takes values, since other kinds throw on apply; for
        // them the mode is not kept.
        if (app != null && app.getConfig() instanceof Launch) {
            app.getConfig().apply(UI_MODE, Integer.toString(mode));
        }
    }

    /** The settings file in use: the one chosen last, else settings.properties in the user's folder. */
    static String getFilePath() {
        // This is kept as a JVM-wide system property, so it holds for every configuration of the
        // run.
        return System.getProperty(SETTINGS_FILE,
                Paths.get(System.getProperty("user.home"), "settings.properties").toString());
    }

    /** Makes the file the settings file in use. */
    static void setCurrentPath(String path) {
        // A null or empty path leaves the settings file in use unchanged.
        if (path != null && !path.isEmpty()) {
            System.setProperty(SETTINGS_FILE, path);
        }
    }

    static LogSettings getLogSettings() {
        return LogSettings.INSTANCE;
    }

    /** The display settings the panels of the application share. */
    static Settings3 getSettings() {
        return SharedSettings.INSTANCE;
    }

    /** Holds the one set of display settings of the run. */
    final class SharedSettings {
        static final Settings3 INSTANCE = new Settings3();

        private SharedSettings() {
        }
    }

    /** How much the application logs: everything down to debug messages when verbose, else from infos up. */
    final class LogSettings {
        static final LogSettings INSTANCE = new LogSettings();
        private boolean verbose;

        private LogSettings() {
        }

        public boolean isVerbose() {
            return verbose;
        }

        public void setVerbose(boolean verbose) {
            this.verbose = verbose;
            // Sets the log4j root logger level for the whole process, not just for this
            // configuration.
            org.apache.logging.log4j.core.config.Configurator.setRootLevel(
                    verbose ? org.apache.logging.log4j.Level.DEBUG : org.apache.logging.log4j.Level.INFO);
        }
    }

    /** The frame views start in: the local frame of the open work; null without open work. */
    default FormatOption getDefaultRoot() {
        App app = App.getInstance();
        return app != null ? app.getLocalRoot() : null;
    }

    // placement: a configuration that is a layer of the scene has a transform from its local coordinates to
    // world coordinates (a material's, see Material3); the launcher's configuration has none

    /** {@code true} if the configuration's placement applies; a configuration without a switch is always on. */
    default boolean isEnabled() {
        return true;
    }

    /** The content of the configuration as a layer of the scene; null for a configuration without content. */
    default Attachment getAttachment() {
        return null;
    }

    /** The site context (page tree) of the configuration as a layer; null for a configuration without one. */
    default Context2 getContext() {
        return null;
    }

    /** The configuration that keeps the attachments of the objects of this one (its layer's content): itself. */
    default AppConfig getAttachmentStore() {
        return this;
    }

    /** The transform from local to world coordinates, or from world to local when inverse; null without one. */
    default geometry.Matrix4dExt getMatrix(boolean inverse) {
        return null;
    }

    /** A copy of the world point p in the local coordinates of config; p itself without a placement. */
    static geometry.Point3dExt configurePoint(geometry.Point3dExt p, AppConfig config) {
        // The inverse matrix is the one that takes world coordinates to local ones.
        return toWorld(p, config != null ? config.getMatrix(true) : null);
    }

    /** A copy of the world direction d in the local coordinates of config, normalised; d without a placement. */
    static geometry.Vector3dExt configureVector(geometry.Vector3dExt d, AppConfig config) {
        return transformDirection(d, config != null ? config.getMatrix(true) : null);
    }

    /** The point (x, y, z) of config's local coordinates in world coordinates; the point itself without a placement. */
    static geometry.Point3dExt convertPoint(double x, double y, double z, AppConfig config) {
        return toWorld(new geometry.Point3dExt(x, y, z), config != null ? config.getMatrix(false) : null);
    }

    /** A copy of config's local direction d in world coordinates, normalised; d without a placement. */
    static geometry.Vector3dExt convertVector(geometry.Vector3dExt d, AppConfig config) {
        return transformDirection(d, config != null ? config.getMatrix(false) : null);
    }

    /** The local point p of config in world coordinates; p (as a double point) without a placement. */
    static geometry.Point3dExt toWorldPoint(geometry.Point3fExt p, AppConfig config) {
        return toWorld(new geometry.Point3dExt(p), config != null ? config.getMatrix(false) : null);
    }

    /** A copy of the local point p of material m in world coordinates; p itself without a material. */
    static geometry.Point3dExt transformPoint(geometry.Point3dExt p, Material3 m) {
        return toWorld(p, m != null ? m.getMatrix(false) : null);
    }

    /** A copy of the local direction d of material m in world coordinates, normalised; d without a material. */
    static geometry.Vector3dExt transformVector(geometry.Vector3dExt d, Material3 m) {
        return transformDirection(d, m != null ? m.getMatrix(false) : null);
    }

    /** A copy of the world point p in the local coordinates of config: same as configurePoint. */
    static geometry.Point3dExt toLocal(geometry.Point3dExt p, AppConfig config) {
        return configurePoint(p, config);
    }

    /** A copy of the world direction d in the local coordinates of config: same as configureVector. */
    static geometry.Vector3dExt toLocal(geometry.Vector3dExt d, AppConfig config) {
        return configureVector(d, config);
    }

    /** A copy of config's local point p in world coordinates; p itself without a placement. */
    static geometry.Point3dExt toWorld(geometry.Point3dExt p, AppConfig config) {
        return toWorld(p, config != null ? config.getMatrix(false) : null);
    }

    /** A copy of p transformed by the matrix m; p itself when either is null. */
    static geometry.Point3dExt toWorld(geometry.Point3dExt p, geometry.Matrix4dExt m) {
        if (p == null || m == null) {
            return p;
        }
        // Works on a copy so the caller's point is not changed. When p or m is null, p itself
        // comes back, so a caller that changes the result changes its own input.
        geometry.Point3dExt result = new geometry.Point3dExt(p);
        m.transform(result);
        return result;
    }

    /**
     * A point given in a file's coordinates (format's axes, config's frame) in world coordinates: turned
     * from the format's up axis to Z up, then from config's frame to the world.
     */
    static geometry.Point3dExt importValue(geometry.Point3dExt p, AppConfig config, FileFormat format) {
        if (p == null) {
            return null;
        }
        // The inner call turns from the format's axes and the outer call from config's frame to
        // the world. Swapping them gives a different point whenever the frame has a rotation or a
        // translation.
        return toWorld(toWorld(p, format != null ? format.getMatrix() : null), config);
    }

    /** A direction given in a file's coordinates in world coordinates, as importValue for points. */
    static geometry.Vector3dExt importValue(geometry.Vector3dExt d, AppConfig config, FileFormat format) {
        if (d == null) {
            return null;
        }
        // convertVector normalises again after transformDirection; a zero direction stays zero
        // through both.
        return convertVector(transformDirection(d, format != null ? format.getMatrix() : null), config);
    }

    /**
     * As importValue for directions; with angles set, d holds rotation angles in degrees (about x, then y,
     * then z), which are turned by the same rotations.
     */
    static geometry.Vector3dExt importValue(geometry.Vector3dExt d, AppConfig config, FileFormat format,
            boolean angles) {
        if (!angles || d == null) {
            return importValue(d, config, format);
        }
        // The matrix is local · format, so the format's axis turn acts first and the
        // configuration's frame second. This is the same order the point and direction forms use.
        geometry.Matrix4dExt m = new geometry.Matrix4dExt();
        m.setIdentity();
        geometry.Matrix4dExt local = config != null ? config.getMatrix(false) : null;
        if (local != null) {
            m.mul(local);
        }
        if (format != null) {
            m.mul(format.getMatrix());
        }
        return turnAngles(d, m);
    }

    /** A world point in a file's coordinates: into config's frame, then to the format's up axis. */
    static geometry.Point3dExt exportValue(geometry.Point3dExt p, FileFormat format, AppConfig config) {
        if (p == null) {
            return null;
        }
        // Leaves config's frame first, then undoes the format's axis turn, the reverse of
        // importValue's order.
        geometry.Point3dExt local = configurePoint(p, config);
        return toWorld(local, format != null ? inverse(format.getMatrix()) : null);
    }

    /** The world point (x, y, z) in a file's coordinates, as exportValue. */
    static geometry.Point3dExt exportValue(double x, double y, double z, FileFormat format, AppConfig config) {
        return exportValue(new geometry.Point3dExt(x, y, z), format, config);
    }

    /** A world direction in a file's coordinates, as exportValue for points. */
    static geometry.Vector3dExt exportValue(geometry.Vector3dExt d, FileFormat format, AppConfig config) {
        if (d == null) {
            return null;
        }
        geometry.Vector3dExt local = configureVector(d, config);
        return transformDirection(local, format != null ? inverse(format.getMatrix()) : null);
    }

    /** As exportValue for directions; with angles set, d holds rotation angles in degrees, turned alike. */
    static geometry.Vector3dExt exportValue(geometry.Vector3dExt d, FileFormat format, AppConfig config,
            boolean angles) {
        if (!angles || d == null) {
            return exportValue(d, format, config);
        }
        // This is the reverse of the import order: the configuration's inverse frame acts first,
        // then the inverse of the format's axis turn. For the same config and format, export
        // therefore undoes import.
        geometry.Matrix4dExt m = new geometry.Matrix4dExt();
        m.setIdentity();
        if (format != null) {
            m.mul(inverse(format.getMatrix()));
        }
        geometry.Matrix4dExt local = config != null ? config.getMatrix(true) : null;
        if (local != null) {
            m.mul(local);
        }
        return turnAngles(d, m);
    }

    private static geometry.Matrix4dExt inverse(geometry.Matrix4dExt m) {
        geometry.Matrix4dExt result = new geometry.Matrix4dExt();
        result.invert(m);
        return result;
    }

    /** The rotation angles (degrees, x then y then z) of the rotation m times the rotation the angles give. */
    private static geometry.Vector3dExt turnAngles(geometry.Vector3dExt angles, geometry.Matrix4dExt m) {
        // Builds Rz·Ry·Rx from the angles, so a point is turned about x first, then y, then z, and
        // puts m's rotation in front of that. Only m's upper 3x3 part is used, so translation
        // plays no part. The angles read back are right only while that part is a pure rotation,
        // with no scale in it.
        org.jogamp.vecmath.Matrix3d rotation = new org.jogamp.vecmath.Matrix3d();
        m.getRotationScale(rotation);
        org.jogamp.vecmath.Matrix3d turned = new org.jogamp.vecmath.Matrix3d();
        turned.rotZ(Math.toRadians(angles.z));
        org.jogamp.vecmath.Matrix3d step = new org.jogamp.vecmath.Matrix3d();
        step.rotY(Math.toRadians(angles.y));
        turned.mul(step);
        step.rotX(Math.toRadians(angles.x));
        turned.mul(step);
        rotation.mul(turned);
        // Reads the angles back from the Rz·Ry·Rx form, where m20 is -sin y. The clamp stops
        // rounding just past ±1 from making asin return NaN.
        double y = Math.asin(Math.max(-1.0, Math.min(1.0, -rotation.m20)));
        // Example: angles (0, 0, 90) with an identity m give m00 = 0, m10 = 1, m20 = 0, m21 = 0
        // and m22 = 1. That makes x = atan2(0, 1) = 0, y = 0 and z = atan2(1, 0) = 90. At y = ±90
        // degrees cos y is 0, so the four terms read here are (near) zero and x and z can't be
        // told apart; the result then holds some split of the turn.
        double x = Math.atan2(rotation.m21, rotation.m22);
        double z = Math.atan2(rotation.m10, rotation.m00);
        return new geometry.Vector3dExt(Math.toDegrees(x), Math.toDegrees(y), Math.toDegrees(z));
    }

    /** A copy of the direction d transformed by the matrix m and normalised; d itself when either is null. */
    static geometry.Vector3dExt transformDirection(geometry.Vector3dExt d, geometry.Matrix4dExt m) {
        if (d == null || m == null) {
            return d;
        }
        geometry.Vector3dExt result = new geometry.Vector3dExt(d);
        m.transform(result);
        // A zero direction stays zero instead of being normalised, which would give NaN
        // components.
        if (result.lengthSquared() > 0.0) {
            result.normalize();
        }
        return result;
    }

    /**
     * The launcher's configuration: the paths given by the arguments, the values of the settings
     * files read, and the sources applied to it, kept in the order given.
     */
    final class Launch implements AppConfig {
        public static final String PROJECT_NAME = "project.name";
        public static final String MODEL_NAME = "model.name";
        public static final String DOMAIN = "domain";
        public static final String VERSION = "version";
        public static final String INTERACTIVE = "interactive";
        public static final String REQUIRED_PATH = "required.path";
        public static final String INSTALL_DIR = "install.dir";
        public static final String THEME = "theme";
        public static final String ARCHIVE = "archive";
        public static final String WARNING_TITLE = "warning.title";
        public static final String WARNING_TEXT = "warning.text";

        private final Properties values = new Properties();
        private final List<Object> sources = new ArrayList<>();
        private Path outputPath;
        private String rootDir;
        private Path targetPath;
        private boolean committed;

        Launch() {
        }

        @Override
        public String getName() {
            // This is null until "project.name" is set, so getKey and getLabel give null until
            // then.
            return getProjectName();
        }

        @Override
        public void setOutputPath(String path) {
            this.outputPath = path == null ? null : Paths.get(path);
        }

        @Override
        public Path getOutputPath() {
            // Falls back to the project folder, which is never null, so getFullPath always has a
            // folder to resolve in.
            return outputPath != null ? outputPath : getProjectDir();
        }

        @Override
        public void setRootDir(String dir) {
            this.rootDir = dir;
        }

        /** The folder of the project: the root folder given, else the working folder. */
        @Override
        public Path getProjectDir() {
            // Never null: without a root folder, the working folder at the time of the call is
            // used.
            return rootDir != null ? Paths.get(rootDir) : Paths.get(System.getProperty("user.dir"));
        }

        @Override
        public void setTargetPath(Path path) {
            this.targetPath = path;
        }

        public Path getTargetPath() {
            return targetPath;
        }

        @Override
        public Path getTarget() {
            return targetPath;
        }

        @Override
        public void apply(Path dir, String fileName) {
            if (dir == null || fileName == null) {
                return;
            }
            Path file = dir.resolve(fileName);
            if (!Files.isRegularFile(file)) {
                return;
            }
            try (InputStream in = Files.newInputStream(file)) {
                // Properties.load reads the stream as ISO-8859-1 and merges it into the values
                // already held, so a key in a later file replaces the same key from an earlier
                // one. A missing file or folder is skipped without a message.
                values.load(in);
            } catch (IOException e) {
                // A read error is logged, not thrown, and keys loaded before the error stay in.
                Log.Logs.error(Log.format(e));
            }
        }

        @Override
        public void apply(String key, Object value) {
            // Properties does not take null values, so a null value removes the key instead.
            if (value == null) {
                values.remove(key);
            } else {
                values.put(key, value);
            }
        }

        @Override
        public void apply(Object source) {
            // A source equal to one already applied is not added again, and the first position is
            // kept.
            if (source != null && !sources.contains(source)) {
                sources.add(source);
            }
        }

        public List<Object> getSources() {
            // A read-only view: it shows later applies but can't be used to change the list.
            return Collections.unmodifiableList(sources);
        }

        /** The source of the type applied last, or {@code null}. */
        public <T> T getSource(Class<T> type) {
            // Scans from the end so that, when several sources match, the one applied last wins.
            for (int i = sources.size() - 1; i >= 0; i--) {
                if (type.isInstance(sources.get(i))) {
                    return type.cast(sources.get(i));
                }
            }
            return null;
        }

        @Override
        public Object getValue(String key) {
            return values.get(key);
        }

        private String text(String key) {
            Object v = values.get(key);
            return v == null ? null : v.toString();
        }

        @Override
        public void commit() {
            // Only marks the configuration committed; nothing is written to a file here. Later
            // apply calls do not clear the mark.
            committed = true;
        }

        @Override
        public boolean isSaved() {
            return committed;
        }

        @Override
        public boolean isConfigured() {
            return committed;
        }

        @Override
        public String getProjectName() {
            return text(PROJECT_NAME);
        }

        @Override
        public String getModelName() {
            return text(MODEL_NAME);
        }

        @Override
        public String getDomain() {
            return text(DOMAIN);
        }

        @Override
        public String getVersion() {
            return text(VERSION);
        }

        @Override
        public String getThemeName() {
            return text(THEME);
        }

        @Override
        public String getWarningTitle() {
            return text(WARNING_TITLE);
        }

        @Override
        public String getWarningText() {
            return text(WARNING_TEXT);
        }

        /** {@code true} unless the settings say the launcher runs without asking the user. */
        @Override
        public boolean isInteractive() {
            String v = text(INTERACTIVE);
            // Unset means interactive. Once set, only "true" in any case keeps it on, so "yes"
            // turns it off.
            return v == null || Boolean.parseBoolean(v);
        }

        @Override
        public Path getRequiredPath() {
            String v = text(REQUIRED_PATH);
            return v == null ? null : Paths.get(v);
        }

        /** The folder the application is installed in: the setting, else the project's parent. */
        @Override
        public String getInstallDir() {
            String v = text(INSTALL_DIR);
            if (v != null) {
                return v;
            }
            // Example: project folder /work/app gives /work. At a file-system root, which has no
            // parent, the project folder itself is used.
            Path parent = getProjectDir().toAbsolutePath().getParent();
            return (parent != null ? parent : getProjectDir()).toString();
        }

        @Override
        public boolean hasArchive() {
            // Any value, even an empty one, counts as an archive.
            return text(ARCHIVE) != null;
        }

        @Override
        public String getFileName() {
            return text(ARCHIVE);
        }

        /** The file the project is saved in: named after the project, in the output folder. */
        @Override
        public Path getFullPath(boolean temporary) {
            // Example: project "survey" with output folder /out gives /out/survey, or
            // /out/survey.tmp when temporary. Without a project name the file is called "project".
            String name = getProjectName() == null ? "project" : getProjectName();
            return getOutputPath().resolve(temporary ? name + ".tmp" : name);
        }

        /** Makes the output folder and the project folder if they don't exist. */
        @Override
        public void createDirs() {
            try {
                Files.createDirectories(getOutputPath());
                // One try covers both calls, so when the output folder fails the project folder is
                // not attempted. Errors are logged, not thrown, so callers can't tell a failure
                // from success.
                Files.createDirectories(getProjectDir());
            } catch (IOException e) {
                Log.Logs.error(Log.format(e));
            }
        }

        /** Makes the output folder, and empties a leftover temporary project file. */
        @Override
        public void prepareDirs() {
            try {
                Files.createDirectories(getOutputPath());
                // Clears a temporary file left by an earlier run so the next temporary save starts
                // fresh; a failure is only logged.
                Files.deleteIfExists(getFullPath(true));
            } catch (IOException e) {
                Log.Logs.error(Log.format(e));
            }
        }

        @Override
        public String toString() {
            return "AppConfig[" + getProjectName() + ", " + getProjectDir() + "]";
        }
    }
}
