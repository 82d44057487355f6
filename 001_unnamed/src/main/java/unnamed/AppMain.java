/*
 * Starts the application and runs its whole startup sequence. main hands a new AppMain to
 * BaseLauncher.run, which uses these overrides. splitStrings picks the front end, buildStep runs
 * startup and applyStep turns the resulting ExitCode into the process exit. After buildStep reads
 * build info and pre-scans the arguments, execute runs the steps in a fixed order: parse options,
 * clean stale output files, check paths and install, pick a language, resolve a licence, create
 * the geometry, validate the loaded profile, archive, check feature flags, then run the operation.
 * Static fields carry state between these steps, and every literal key or message is an index into
 * the strings table, which the static initializer fills before any method runs.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable;
import app.bench.ClUtil;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.function.Supplier;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.Level;

public class AppMain extends BaseLauncher {
    /**
     * These constants are read from the strings table in the static initializer, so they hold
     * values only after that block has run.
     */
    public static final String PROJECT_PATH_KEY;
    public static final String LICENCE_KEY;
    public static final String APP_NAME;
    public static final String DATA_DIR_NAME;
    public static final String HELP_OPTION;
    public static final String OUTPUT_KEY;
    public static final String VERSION_KEY;
    public static final String LOG_LEVEL_KEY;
    public static final String LANGUAGE_KEY;
    public static final String SILENT_KEY;
    public static final String ENABLE_KEY;
    public static final String TEMPLATE_KEY;
    public static final String SERVER_KEY;
    public static final String CONFIG_KEY;
    public static final String EXPORT_KEY;
    public static final String IMPORT_KEY;
    public static final String MODE_KEY;
    /**
     * Holds the relative install suffix taken from ResourceLocator2.getBasePath(). checkInstall
     * appends it to the configured install directory, or searches for it inside a system property
     * value.
     */
    private static String lastInstallPath;
    /**
     * Set from the parsed options in execute. When true, handleExtraArgs returns before building
     * the archive.
     */
    private static boolean skipSafetyCheck;
    /**
     * Created lazily by getSharedContext. isDialogRequired uses it to hand startup to another
     * running instance, and shutdown stops it.
     */
    protected static ServiceLauncher sharedContext;
    /**
     * The most recently constructed AppMain. The static notifyStarted and shutdown calls reach the
     * overridable hooks through it, and notifyStarted expects it to be set already.
     */
    private static AppMain instance;
    /**
     * Turned on by one option in parseOptions. When it is set, isDialogRequired asks the shared
     * context whether another instance will take the request.
     */
    private static boolean dialogRequired;
    /**
     * The same extension names this process's output file in getOutputFile and selects stale
     * candidates in cleanOldFiles, so the two always agree.
     */
    public static final FileExtension fileFilter;
    /**
     * Assigned in prepareOutput. It is removed by deleteOutputFile, which runs from the registered
     * shutdown hook and from applyStep on abort-type exit codes.
     */
    protected static File outputFile;
    /**
     * Lookup table for every option name, map key and message in this class; it is filled once in
     * the static initializer.
     */
    private static final String[] strings;

    /**
     * Creates the ServiceLauncher on first use and returns the same one afterwards. Because of
     * this, shutdown can stop it even if it was never started.
     */
    protected static ServiceLauncher getSharedContext() {
        if (sharedContext == null) {
            sharedContext = new ServiceLauncher();
        }
        return sharedContext;
    }

    /**
     * Records this object as the static instance, so hooks reach subclasses as well.
     */
    protected AppMain() {
        instance = this;
    }

    /**
     * All further control flows through BaseLauncher.run, which calls back into splitStrings,
     * buildStep and applyStep.
     */
    public static void main(String[] args) {
        BaseLauncher.run(new AppMain(), args);
    }

    /**
     * A SUCCESS result returns normally and leaves termination to the rest of the program. Any
     * other result ends the JVM with the enum's ordinal as the exit status, so reordering ExitCode
     * constants changes the status codes seen by callers. Only the three abort-type results delete
     * the output file first; FAILED and the others leave it in place.
     */
    @Override
    protected void applyStep(ExitCode result) {
        if (result != ExitCode.SUCCESS) {
            if (result == ExitCode.USER_ABORT ||
                    result == ExitCode.LICENCE_REJECTED ||
                    result == ExitCode.NOTALLOAWED_BYADMIN) {
                deleteOutputFile();
            }
            System.exit(result.ordinal());
        }
    }

    @Override
    protected AppContext4 splitStrings(String[] args) {
        // First match wins: FlagChecker when its flag is present, then the console factory if
        // createFactory returns one, otherwise an AppContext5. The default supplier is only
        // invoked in that last case.
        if (FlagChecker.hasFlag(args)) {
            return new FlagChecker();
        }
        Supplier<AppContext4> defaultSupplier = AppContext5::new;
        Supplier<? extends AppContext4> consoleSupplier = ConsoleFrontend.createFactory(args);
        if (consoleSupplier != null) {
            return consoleSupplier.get();
        } else {
            return defaultSupplier.get();
        }
    }

    @Override
    protected ExitCode buildStep(AppContext3 context, String[] args) {
        // The context is initialized before anything that might log or show a dialog.
        context.initialize();
        Path path = null;
        // In debug mode, build information comes from three classpath property resources.
        // Otherwise it comes from the manifest of the jar this class was loaded from. An
        // IOException in either branch is only logged at debug level, so startup continues without
        // that information.
        if (DebugFlags.isDebug()) {
            try {
                Properties buildProps = new Properties();
                ClassLoader loader = this.getClass().getClassLoader();
                String buildPropsPath = strings[35];
                buildProps.load(loader.getResourceAsStream(buildPropsPath));

                Properties appProps = new Properties();
                ClassLoader appLoader = AppContext3.class.getClassLoader();
                String appPropsPath = strings[84];
                appProps.load(appLoader.getResourceAsStream(appPropsPath));

                Properties settingsProps = new Properties();
                ClassLoader settingsLoader = this.getClass().getClassLoader();
                String settingsPath = strings[85];
                settingsProps.load(settingsLoader.getResourceAsStream(settingsPath));

                BuildInfo.readBuildProperties(appProps, buildProps, settingsProps);
            } catch (IOException e) {
                Log.Logs.debug(Log.format(e));
            }
        } else {
            try {
                // Resolves the code source location to a file. The manifest can only be read if
                // that location is an openable jar.
                URI uri = AppMain.class.getProtectionDomain().getCodeSource().getLocation().toURI();
                String uriLabel = strings[105];
                System.out.println(uriLabel + uri);
                File jarFile = Paths.get(uri).toFile();
                String fileLabel = strings[101];
                System.out.println(fileLabel + jarFile + "");
                try (JarFile jar = new JarFile(jarFile)) {
                    Manifest mf = jar.getManifest();
                    BuildInfo.readManifest(mf);
                } catch (IOException e) {
                    Log.Logs.debug(Log.format(e));
                }
            } catch (URISyntaxException e) {
                Log.Logs.debug(Log.format(e));
            }
        }

        String argsLabel = strings[163];
        String joinedArgs = String.join(strings[9], args);
        System.out.println(argsLabel + joinedArgs);
        // Pre-scan with lowercased comparison. One option takes the next argument as the project
        // file and makes it absolute; setupProject later uses its parent. Another option prints
        // version and build date and returns SUCCESS without calling execute.
        if (args != null && args.length > 0) {
            for (int i = 0; i < args.length; i++) {
                String arg = args[i].toLowerCase();
                if (arg.equals(strings[58])) {
                    String optionMessage = strings[102];
                    System.out.println(optionMessage);
                    i++;
                    path = Paths.get(args[i]).toAbsolutePath();
                } else if (arg.equals(strings[124])) {
                    String versionInfo = strings[113];
                    String version = BuildInfo.getVersionLabel();
                    String datePrefix = strings[170];
                    String date = BuildInfo.getBuildDate();
                    System.out.println(versionInfo + version + datePrefix + date);
                    return ExitCode.SUCCESS;
                }
            }
        }
        System.out.println(strings[41]);
        // A new log session starts here, before execute runs. execute marks it and starts another
        // session just before the final operation.
        Log.session = Log.nextSession();
        // Only failures thrown from execute are caught. They are logged, to stderr if Log.Logs is
        // not yet set up, and shown as an error dialog, after which FAILED is returned.
        try {
            return execute(context, args, path);
        } catch (Exception e) {
            if (Log.Logs != null) {
                Log.Logs.error(Log.format(e));
            } else {
                System.err.println(Log.format(e));
            }
            String errorMessage = Log.format(e);
            LocalizedString title = new LocalizedString(strings[114], errorMessage);
            LocalizedString cancelText = new LocalizedString(strings[94]);
            context.showDialog(title, cancelText, Severity.ERROR, null);
        }
        return ExitCode.FAILED;
    }

    private ExitCode execute(AppContext3 context, String[] args, Path dir) {
        // Builds the option map. Every later decision reads it through keys from the strings
        // table.
        Map<String, String> appArgs = parseArgs(args);
        AppConfig config = AppConfig.createDefault();
        if (appArgs.containsKey(strings[17])) {
            config.setOutputPath(appArgs.get(strings[151]));
        }
        // The project path is registered for SurveyProfile only when both keys are present and the
        // FlagChecker flag was passed.
        if (appArgs.containsKey(strings[38]) &&
                appArgs.containsKey(strings[144])) {
            if (FlagChecker.hasFlag(args)) {
                Path projectPath = Paths.get(appArgs.get(strings[47]));
                Geometry2.register(projectPath, SurveyProfile.class, SurveyProfile.baseDirectory);
            }
        }
        // Localisation and appearance defaults are set up before any dialog the rest of this
        // method can show.
        SwingLocalizedString.initialize();
        AppearanceBase.applyDefaults();
        Log.Logs.info(strings[172]);

        // When another instance has taken the request, this run stops here with SUCCESS and does
        // nothing else.
        if (!isDialogRequired(appArgs)) {
            Log.Logs.info(strings[92]);
            return ExitCode.SUCCESS;
        }

        // Removes output files left by dead processes, then sets outputFile for this process and
        // registers its deletion hook.
        prepareOutput(config, context);
        String theme = LookAndFeelManager.getThemeName();
        LookAndFeelManager.applyThemeByName(theme);
        // The directory from buildStep becomes the root before the project directory is read back
        // and extended.
        setupProject(dir, config);
        Path projectDir = config.getProjectDir();
        config.apply(projectDir, strings[73]);
        if (DebugFlags.isDebug()) {
            config.apply(config.getProjectDir(), strings[11]);
        }

        // If the admin-required path is missing, the result is NOTALLOAWED_BYADMIN, which
        // applyStep treats as an abort and uses to delete the output file.
        if (!checkRequiredPath(context, config)) {
            return ExitCode.NOTALLOAWED_BYADMIN;
        }

        if (!checkInstall(context, config)) {
            return ExitCode.FAILED;
        }

        // Configuration is committed only after both path checks have passed.
        config.commit();

        // The language is chosen only when Settings has none. Interactive runs ask with a dialog
        // preset to the JVM language, and a cancelled dialog leaves the setting empty.
        // Non-interactive runs select the combo entry keyed by that language.
        if (CollectionUtil.isEmpty(Settings.getLanguage())) {
            String defaultLang = Locale.getDefault().getLanguage();
            if (config.isInteractive()) {
                LanguageDialog langDialog = new LanguageDialog(null, null, defaultLang);
                langDialog.setVisible(true);
                if (langDialog.confirmed) {
                    Settings.setLanguage(langDialog.selectedLanguage);
                }
            } else {
                KeyedComboBox combo = new KeyedComboBox();
                combo.selectByKey(defaultLang);
                Settings.setLanguage(combo.getSelectedKey());
            }
        }

        // The chosen locale becomes the JVM default and is pushed into the Swing strings and
        // UnitRegistry, so all later text and unit formatting follows it.
        Locale locale = new Locale(AppConfig.getLocaleCode());
        java.util.Locale.setDefault(locale);
        SwingLocalizedString.applyLocale(locale);
        UnitRegistry.setLocale(locale);
        UnitRegistry.setFormatLocale(locale);
        String languageTag = locale.getLanguage();
        System.out.println(strings[79] + languageTag);

        String projectName = config.getProjectName();
        System.out.println(strings[161] + projectName);
        System.out.println(strings[162] + config.getVersion());
        String modelName = config.getModelName();
        System.out.println(strings[66] + modelName);
        System.out.println(strings[152] + System.getenv(strings[129]));
        System.out.println(strings[13] + config.getModelName());
        // The catalog is built from the project name and domain and then filled by the overridable
        // initGenerator.
        ModelCatalog generator = new ModelCatalog(projectName, config.getDomain());
        initGenerator(config, generator);
        // A null licence, or one that is not fully valid, ends the run here with LICENCE_REJECTED;
        // this exit returns directly, without going through finish.
        LicenseManager3 license = resolveLicence(config, appArgs);
        if (null == license || !license.isFullyValid()) {
            return ExitCode.LICENCE_REJECTED;
        }

        // A null geometry counts as a user cancel. From here on, every failure exit goes through
        // finish so the licence is released.
        Geometry2 created = context.createGeometry(appArgs, config, generator);
        if (created == null) {
            Log.Logs.warn(strings[168]);
            return finish(ExitCode.USER_ABORT, license);
        }

        // Boolean.valueOf is true only for the text "true" in any letter case; an absent value
        // gives null and so false.
        if (appArgs.containsKey(strings[97])) {
            String safe = appArgs.get(strings[157]);
            skipSafetyCheck = Boolean.valueOf(safe);
        }

        // Only a SurveyProfile result can continue; anything else ends with NO_PROJECT.
        Object proxy = App.run(created, config, generator);
        if (!(proxy instanceof SurveyProfile)) {
            Log.Logs.info(strings[34]);
            Log.Logs.error(strings[96]);
            context.showDialog(new LocalizedString(strings[71]),
                    new LocalizedString(strings[123]),
                    Severity.ERROR, null);
            return finish(ExitCode.NO_PROJECT, license);
        }

        SurveyProfile profile = (SurveyProfile) proxy;
        StoredValue suffix = profile.getFileSuffix();
        // The profile's file suffix must exist and must accept the configured domain; failing
        // either check gives PROJECT_SECURITY.
        if (suffix == null) {
            context.showDialog(new LocalizedString(strings[20]),
                    new LocalizedString(strings[147]),
                    Severity.ERROR, ResourceLocator2.getLogoIcon());
            return finish(ExitCode.PROJECT_SECURITY, license);
        } else if (!suffix.acceptsKey(config.getDomain())) {
            context.showDialog(new LocalizedString(strings[174]),
                    new LocalizedString(strings[99]),
                    Severity.ERROR, ResourceLocator2.getSplashIcon());
            return finish(ExitCode.PROJECT_SECURITY, license);
        }

        config.apply(strings[110], suffix);
        List extras = suffix.getSessionIds();
        config.apply(strings[67], extras);
        config.apply(profile.getArchive(), strings[104]);
        // The model and the profile are given the same timestamp: the model is stamped now and the
        // profile copies that date.
        Project2 rootModel = generator.getOrCreateModel(modelName, profile);
        rootModel.setRoot(profile.baseDirectory());
        rootModel.setDateToNow();
        profile.setLastModified(rootModel.getDate());
        Level level = Level.INFO;
        // Logging stays at INFO unless the mode option equals one specific table value. In that
        // case verbose output is switched on and DEBUG is passed both to AppContext3 and to the
        // diagnostic log.
        String mode = appArgs.getOrDefault(strings[122], strings[52]);
        if (mode.equals(strings[120])) {
            AppContext3.verbose = true;
            level = Level.DEBUG;
        }
        AppContext3.setLevel(level);
        Path logPath = DiagnosticsReporter.createDiagnosticLog(generator, config, profile, level);
        Log.Logs.info(strings[2] + String.join(strings[141], args));
        Log.Logs.info(strings[50] + AppContext3.current().toString());
        // These steps run in order: language refresh, the external tool check, project
        // finalisation, model export, the default chooser directory and the optional archive. All
        // of them happen before the duplicate-project check below.
        applyLanguage(appArgs);
        launchProcess(appArgs);
        finalizeProject(config, generator, profile, logPath);
        Path folder = config.getOutputPath();
        generator.exportModels(profile, false, config.getModelName(), folder);
        File defaultDirPath = config.resolveFolder(profile, false).toFile();
        PathChooser.setDefaultDirectory(defaultDirPath);
        handleExtraArgs(args, config, generator, profile);
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
        symbols.setDecimalSeparator('.');
        symbols.setGroupingSeparator(' ');
        // If a project already exists at the full path, the run ends with DUPLICATE_PROJECT.
        if (AppConfig.exists(config.getFullPath(false))) {
            context.showDialog(new LocalizedString(strings[74]),
                    new LocalizedString(strings[19]),
                    Severity.ERROR, ResourceLocator2.getLogoIcon());
            return finish(ExitCode.DUPLICATE_PROJECT, license);
        }

        // Any non-SUCCESS result from the feature checks is passed on through finish.
        ExitCode features = checkFeatures(context, config, license, profile);
        if (features != ExitCode.SUCCESS) {
            return finish(features, license);
        }

        Log.Logs.info(strings[100]);
        // Closes the current log session and opens a fresh one, so the operation's log lines are
        // kept apart from startup.
        Log.mark(strings[164], Log.session);
        Log.session = Log.nextSession();
        // After a successful run with an AppContext4 front end, its stamp is handed to the shared
        // ServiceLauncher.
        ExitCode operation = context.runOperation(config, created, appArgs);
        if (operation == ExitCode.SUCCESS && context instanceof AppContext4) {
            AppContext4 handler = (AppContext4) context;
            getSharedContext().setHandler(handler.getStamp());
        }
        return operation;
    }

    /**
     * A licence file in the project directory is tried first. If it is missing or not fully valid,
     * an explicit key is used, taken from the options or from a second project file; with no key
     * at all, a trial licence is used. A keyed licence is not validated here; execute does that.
     */
    private LicenseManager3 resolveLicence(AppConfig config, Map<String, String> appArgs) {
        LicenseManager3 license = null;
        String attached = readLicenceFile(config);
        if (!CollectionUtil.isEmpty(attached)) {
            license = new LicenseManager3(AppEnvironment.getInstance(), attached);
            config.apply(license);
        }

        if (null == license || !license.isFullyValid()) {
            String licenseKey = findLicenceKey(config, appArgs);
            if (licenseKey != null) {
                license = createLicence(config, licenseKey);
            } else {
                license = createTrialLicence(config);
            }
        }
        return license;
    }

    /**
     * Returns null when config is null or the file cannot be read. The read error is logged only
     * at debug level.
     */
    private String readLicenceFile(AppConfig config) {
        if (config != null) {
            Path licencePath = config.getProjectDir();
            licencePath = licencePath.resolve(strings[145]);
            try {
                String licence = FileUtils2.readText(licencePath);
                // The licence itself is not written to the log
                Log.Logs.info(strings[37], "***");
                return licence;
            } catch (IOException e) {
                Log.Logs.debug(e.getMessage());
                return null;
            }
        }
        return null;
    }

    /**
     * Releases the licence, if there is one, and returns the given result unchanged, so callers
     * can release and return in a single statement.
     */
    private ExitCode finish(ExitCode result, LicenseManager3 lic) {
        if (null != lic) {
            lic.release();
        }
        return result;
    }

    /**
     * The option value wins even when it is empty: parseOptions stores "" when the licence option
     * is the last argument. That "" is non-null, so resolveLicence then builds a keyed licence
     * rather than a trial.
     */
    private String findLicenceKey(AppConfig config, Map<String, String> params) {
        if (params.containsKey(strings[148])) {
            return params.get(strings[148]);
        } else {
            try {
                Path licencePath = config.getProjectDir();
                licencePath = licencePath.resolve(strings[23]);
                String licence = FileUtils2.readText(licencePath);
                Log.Logs.info(strings[21]);
                return licence;
            } catch (IOException e) {
                Log.Logs.debug(e.getMessage());
                return null;
            }
        }
    }

    /**
     * dir is the project file path from buildStep, so its parent becomes the root; for example,
     * /data/p/a.prj sets /data/p. When dir is null, the existing root is kept.
     */
    private void setupProject(@Nullable Path dir, @NonNull AppConfig config) {
        config.apply(AppMain.class);
        if (dir != null) {
            String path = dir.getParent().toString();
            config.setRootDir(path);
        }
    }

    /**
     * The first attempt is the configured install directory plus lastInstallPath. If that does not
     * exist, a system property value is searched instead. One table entry in it is replaced with a
     * space, and the text is cut one character before the first occurrence of lastInstallPath,
     * with lastInstallPath then re-appended. Only if both attempts fail is an error shown and
     * false returned.
     */
    private boolean checkInstall(AppContext3 context, AppConfig config) {
        String installPath = config.getInstallDir() + lastInstallPath;
        File installFile = new File(installPath);
        boolean found = installFile.exists();
        if (!found) {
            System.err.println(strings[89] + installPath);
            String basePath = System.getProperty(strings[51]);
            basePath = basePath.replace(strings[109], " ");
            if (basePath.contains(lastInstallPath)) {
                int i = basePath.indexOf(lastInstallPath);
                basePath = basePath.substring(0, i - 1);
                installPath = basePath + "" + lastInstallPath;
                installFile = new File(installPath);
                found = installFile.exists();
            }
        }

        if (!found) {
            LocalizedString lang = new LocalizedString(strings[69],
                    installFile.getAbsolutePath());
            LocalizedString back = new LocalizedString(strings[116]);
            context.showMessage(lang, back, Severity.ERROR, null);
            return false;
        }

        return true;
    }

    /**
     * ClUtil is refreshed only when the option was given with a value other than the default
     * entry.
     */
    private void applyLanguage(Map<String, String> params) {
        String lang = params.getOrDefault(strings[10], strings[138]);
        if (!lang.equals(strings[138])) {
            ClUtil.getInstance().refresh();
        }
    }

    /**
     * The Optional is empty when the operating system does not report the command of the current
     * process.
     */
    public static Optional<String> currentProcessCommand() {
        ProcessHandle current = ProcessHandle.current();
        ProcessHandle.Info info = current.info();
        return info.command();
    }

    /**
     * dispatch is true when the option is absent or equals the default entry. The command path of
     * the current process is passed to an external executable, and any non-empty output ends the
     * method. Only when the output is empty and dispatch is true is the second tool run. Every
     * exception is logged and swallowed, so execute continues either way.
     */
    private void launchProcess(Map<String, String> appArgs) {
        String os = "";
        boolean dispatch = appArgs.getOrDefault(strings[125], strings[138])
                .equals(strings[138]);
        os = currentProcessCommand().get();
        Log.Logs.info(strings[65], os);
        try {
            String executable = strings[70];
            String info = CommandRunner.runAndReadLast(executable, os);
            if (!CollectionUtil.isEmpty(info)) {
                Log.Logs.info(strings[8], info);
                return;
            }

            Log.Logs.info(strings[159]);
            if (!dispatch) {
                return;
            }

            Log.Logs.info(strings[32]);
            CommandRunner.runTool(strings[24], os, strings[177]);
            Log.Logs.info(strings[46], os);
        } catch (Exception e) {
            Log.Logs.error(strings[146], Log.format(e));
        }
    }

    /**
     * Order matters here. The catalog is applied first, and an unsaved config is bound to the
     * profile before its directories are prepared and created. The theme is then re-applied from
     * the config, and complete is called only after the log target and profile are set.
     */
    private void finalizeProject(AppConfig config, ModelCatalog canvas, SurveyProfile profile, Path logFile) {
        config.apply(canvas);
        if (!config.isSaved()) {
            config.bind(profile);
        }
        config.prepareDirs();
        config.createDirs();
        String theme = config.getThemeName();
        LookAndFeelManager.applyThemeByName(theme);
        config.setTargetPath(logFile);
        config.apply(profile);
        config.complete();
    }

    /**
     * The first failing check decides the result, and each failure returns LICENCE_REJECTED after
     * a message. The checks run in this order: licence activation, the smart-only flag,
     * protected-project reading for ready-to-use and then ready profiles, and finally blocked
     * features when MSCREATOR is off.
     */
    private ExitCode checkFeatures(AppContext3 context, AppConfig config,
                                          LicenseManager3 license,
                                          SurveyProfile profile) {
        Log.Logs.info(strings[6]);
        if (FeatureFlags2.EVAL.isEnabled()) {
            FeatureFlags2.EVAL.setEnabled(true);
        }

        if (!checkLicence(license, profile, config)) {
            context.showMessage(new LocalizedString(strings[55]),
                    new LocalizedString(strings[90]),
                    Severity.ERROR, null);
            return ExitCode.LICENCE_REJECTED;
        } else if (FeatureFlags2.SMART_ONLY.isEnabled()) {
            context.showMessage(new LocalizedString(strings[136]),
                    new LocalizedString(strings[116]),
                    Severity.ERROR, null);
            return ExitCode.LICENCE_REJECTED;
        } else if (!FeatureFlags2.ProtectedProjectReading.isEnabled() &&
                profile.isReadyToUse()) {
            context.showMessage(new LocalizedString(strings[14]),
                    new LocalizedString(strings[64]),
                    Severity.ERROR, ResourceLocator2.getSplashIcon());
            return ExitCode.LICENCE_REJECTED;
        } else if (!FeatureFlags2.ProtectedProjectReading.isEnabled() &&
                profile.isReady()) {
            context.showMessage(new LocalizedString(strings[98]),
                    new LocalizedString(strings[75]),
                    Severity.ERROR, ResourceLocator2.getSplashIcon());
            return ExitCode.LICENCE_REJECTED;
        } else if (!FeatureFlags2.MSCREATOR.isEnabled() &&
                context.hasBlockedFeature()) {
            context.showMessage(new LocalizedString(strings[86]),
                    new LocalizedString(strings[72]),
                    Severity.ERROR, ResourceLocator2.getSplashIcon());
            return ExitCode.LICENCE_REJECTED;
        } else {
            return ExitCode.SUCCESS;
        }
    }

    /**
     * Subclasses can override this check. This version looks only at activation and ignores the
     * profile and config.
     */
    protected boolean checkLicence(LicenseManager3 license,
                                   SurveyProfile profile,
                                   AppConfig config) {
        return license.isActivated();
    }

    /**
     * Checks the trial licence without forcing a fresh check. If it is not activated and its type
     * is one particular licence type, the activation wizard is shown and activation is checked
     * again. The method returns null if the licence is still not activated, and execute treats
     * that as LICENCE_REJECTED.
     */
    protected LicenseManager3 createTrialLicence(AppConfig config) {
        LicenseManager3 license = new LicenseManager3(AppEnvironment.getInstance(), ProductType.MYSURVEYAPPLICATION);
        config.apply(license);
        license.checkLicense(false);
        if (license.isActivated()) {
            return license;
        } else if (license.getLicenseType() == LicenseType.CRYPTLEX) {
            ActivationWizard.show(null, config);
        }
        if (license.isActivated()) {
            return license;
        }
        return null;
    }

    /**
     * Builds a licence from the explicit key and hands it to the config; its validity is checked
     * later by execute.
     */
    private LicenseManager3 createLicence(AppConfig config, String key) {
        LicenseManager3 license = new LicenseManager3(AppEnvironment.getInstance(), ProductType.MYSURVEYAPPLICATION,
                key, true);
        config.apply(license);
        return license;
    }

    /**
     * Subclasses can override this to fill the catalog differently.
     */
    protected void initGenerator(AppConfig config, ModelCatalog canvas) {
        canvas.loadFromSpec(config);
    }

    /**
     * An empty required path counts as satisfied. A non-empty one must exist on disk, otherwise a
     * warning with the title and text supplied by the config is shown and false is returned.
     */
    private boolean checkRequiredPath(AppContext3 context, AppConfig config) {
        Path required = config.getRequiredPath();
        boolean ok = CollectionUtil.isEmpty(required) || required.toFile().exists();
        if (!ok) {
            Log.Logs.info(strings[44] + required);
            DebugString title = new DebugString(config.getWarningTitle());
            DebugString text = new DebugString(config.getWarningText());
            context.showMessage(title, text, Severity.WARNING, null);
            Log.Logs.info(strings[128]);
        } else if (!CollectionUtil.isEmpty(required)) {
            Log.Logs.info(strings[62] + required);
        }
        return ok;
    }

    /**
     * The method returns without archiving in debug mode, when skipSafetyCheck is set, or when the
     * config has no archive. Otherwise it zips the install file or a chosen folder into a
     * destination named from the profile's version suffix. IOExceptions are logged and not
     * rethrown.
     */
    private void handleExtraArgs(String[] args, AppConfig config, ModelCatalog canvas, SurveyProfile profile) {
        if (DebugFlags.isDebug()) {
            return;
        }

        if (skipSafetyCheck) {
            Log.Logs.info(strings[57]);
            return;
        }

        if (!config.hasArchive()) {
            Log.Logs.info(strings[0]);
            return;
        }

        String filename = config.getFileName();
        Path path = Paths.get(config.getInstallDir(), filename);
        try {
            String leaf = strings[115] + profile.getVersionSuffix() + strings[12];
            Path tempDir = Paths.get(System.getProperty(strings[87]), strings[111]);
            Path destDir = null;
            boolean ok = false;

            try {
                // If the destination cannot be turned into a Path, or its directories cannot be
                // created, ok stays false and a directory under a system-property path is used
                // instead.
                destDir = Paths.get(config.getDestination(profile));
            } catch (Exception e) {
                Log.Logs.error(strings[48] + config.getDestination(profile));
            }
            if (!CollectionUtil.isEmpty(destDir)) {
                ok = true;
                if (!destDir.toFile().exists()) {
                    ok = destDir.toFile().mkdirs();
                }
            }

            if (!ok) {
                Log.Logs.error(strings[107] + destDir + strings[33]);
                destDir = tempDir;
            }

            // The source path can be overridden by an exact, case-sensitive match followed by a
            // value. When the option appears more than once, the last occurrence wins.
            for (int i = 0; i < args.length; i++) {
                if ((strings[166].equals(args[i])) && (i < args.length - 1)) {
                    path = Paths.get(args[++i]);
                }
            }

            Log.Logs.info(strings[160] + path + strings[36] + destDir);
            Path output = destDir.resolve(leaf);
            ArchiveWriter resource = ArchiveWriter.fromFolder(path.toFile());
            resource.setBaseDir(path.getParent());
            String name = profile.baseDirectory().toString();
            resource.addProperty(strings[154], name);
            resource.addFolder(path);
            // This handle is opened only to log the existing archive's name and size. The actual
            // writing is done by resource.writeTo.
            ArchiveWriter compressor = ArchiveWriter.open(output);
            Log.Logs.info(strings[132] + path + strings[140] + output);
            if (null != compressor) {
                Log.Logs.info(strings[167] + compressor.getName() +
                        strings[60] + compressor.getSize());
            }

            if (!resource.writeTo(output)) {
                Log.Logs.error(strings[176]);
                return;
            }

            Log.Logs.info(strings[108]);
        } catch (IOException e) {
            Log.Logs.error(strings[119]);
            Log.Logs.error(Log.format(e));
        }
    }

    /**
     * The file name is this process's id plus the dotted extension. For example, process 4242 gets
     * folder/4242 followed by the extension.
     */
    public static File getOutputFile(Path folder) {
        String name = String.valueOf(ProcessChecker.getProcessId());
        name += fileFilter.getDottedExtension();
        return folder.resolve(name).toFile();
    }

    /**
     * Candidates are files whose lowercased name ends with the extension; each base name is
     * treated as a process id. Files whose process is no longer running are deleted, and cleaned
     * is set even when a delete fails. In debug mode a successful clean reports false. A missing
     * directory or an unreadable listing also gives false.
     */
    public static boolean cleanOldFiles(Path outputPath) {
        boolean cleaned = false;
        if (!CollectionUtil.isEmpty(outputPath) && outputPath.toFile().exists()) {
            File[] files = outputPath.toFile().listFiles((dir, name) ->
                    name.toLowerCase().endsWith(fileFilter.getDottedExtension()));
            if (null == files) {
                Log.Logs.warn(strings[83]);
                return false;
            }
            for (File file : files) {
                String result = FilenameUtils.getBaseName(file.getName());
                if (!ProcessChecker.isProcessRunning(result)) {
                    Log.Logs.warn(strings[7] + file);
                    if (!file.delete()) {
                        Log.Logs.error(strings[175] + file);
                    }
                    cleaned = true;
                }
            }
            if (DebugFlags.isDebug() && cleaned) {
                Log.Logs.error(strings[43]);
                return false;
            }
            return cleaned;
        }
        Log.Logs.warn(strings[53]);
        return false;
    }

    /**
     * If stale files were found and SafeMode is off, the user is asked whether to switch SafeMode
     * on. The output file is then named, checked for writability and tied to a shutdown hook that
     * deletes it.
     */
    private static boolean prepareOutput(AppConfig config, AppContext3 context) {
        Path outputPath = config.getOutputPath();
        boolean dirty = cleanOldFiles(outputPath);
        if (dirty && !FeatureFlags2.SafeMode.isEnabled()) {
            LocalizedString question = new LocalizedString(strings[139]);
            LocalizedString info = new LocalizedString(strings[40]);
            if (context.askYesNo(question, info, Severity.QUESTION)) {
                FeatureFlags2.SafeMode.setEnabled(true);
            }
        }

        outputFile = getOutputFile(outputPath);
        Log.Logs.debug(strings[171] + outputFile);
        if (!FileUtils2.isWritable(outputFile)) {
            Log.Logs.error(strings[49]);
            return false;
        }
        AppContext3.addHook(hook -> deleteOutputFile(), new PlainString(strings[135]));
        return true;
    }

    /**
     * Returns false when no output file was ever set, true when it is already gone, and otherwise
     * the result of the delete.
     */
    public static boolean deleteOutputFile() {
        Log.Logs.info(strings[26] + outputFile);
        if (null == outputFile) {
            return false;
        } else if (!outputFile.exists()) {
            return true;
        }
        return outputFile.delete();
    }

    /**
     * Returns true, meaning this process should continue, unless dialogRequired is set and another
     * instance took the request.
     */
    protected boolean isDialogRequired(Map<String, String> params) {
        boolean yes = true;
        if (dialogRequired) {
            yes = waitForOtherInstance(params);
        }
        return yes;
    }

    /**
     * If start() reports true, the parameters are offered through call(); acceptance means this
     * process stops. Otherwise it polls every 500 ms until start() turns false and then continues.
     * A RemoteException also lets this process continue. An interrupt restores the interrupt flag
     * and stops it.
     */
    private boolean waitForOtherInstance(Map<String, String> params) {
        try {
            if (getSharedContext().start()) {
                System.out.println(strings[27]);
                if (getSharedContext().call(params)) {
                    return false;
                }
                while (getSharedContext().start()) {
                    Thread.sleep(500);
                }
                return true;
            } else {
                System.out.println(strings[88]);
            }
            return true;
        } catch (RemoteException ex) {
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            Log.Logs.error(strings[126]);
            return false;
        }
    }

    /**
     * A single argument that names an existing file or directory is stored as the project path.
     * Any other non-empty array goes through parseOptions, and an empty array gives an empty map.
     */
    private static Map<String, String> parseArgs(String[] args) {
        Map<String, String> params = new HashMap<>();
        if (!CollectionUtil.isEmpty(args)) {
            if (args.length == 1 && Paths.get(args[0]).toFile().exists()) {
                params.put(strings[47], args[0]);
            } else {
                params = parseOptions(args);
            }
        }
        return params;
    }

    /**
     * Options are matched in lowercase and unknown arguments are ignored. Options that take a
     * value consume the next argument only when one exists. Several alias groups write to the same
     * key, and later occurrences overwrite earlier ones. Some options set static flags at once
     * instead of storing anything in the map.
     */
    private static Map<String, String> parseOptions(String[] args) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            String lower = arg.toLowerCase();
            if (lower.equals(strings[47]) || lower.equals(strings[30]) || lower.equals(strings[134])
                    || lower.equals(strings[178]) || lower.equals(strings[133])) {
                // Besides the path, this option also stores the same enable-style entry as the
                // standalone option below.
                if (i < args.length - 1) {
                    String value = args[++i];
                    params.put(strings[47], value);
                    params.put(strings[157], strings[61]);
                }
            } else if (lower.equals(strings[165]) || lower.equals(strings[42])) {
                params.put(strings[158], strings[61]);
            } else if (lower.equals(strings[179])) {
                params.put(strings[157], strings[61]);
            } else if (lower.equals(strings[45]) || lower.equals(strings[117]) || lower.equals(strings[155])
                    || lower.equals(strings[150]) || lower.equals(strings[25])) {
                if (i < args.length - 1) {
                    String value = args[++i];
                    params.put(strings[18], value);
                }
            } else if (lower.equals(strings[93])) {
                if (i < args.length - 1) {
                    params.put(strings[118], args[++i]);
                }
            } else if (lower.equals(strings[68])) {
                dialogRequired = true;
            } else if (lower.equals(strings[156])) {
                FeatureFlags2.POCFeatures.setEnabled(true);
            } else if (lower.equals(strings[31])) {
                FeatureFlags2.SafeMode.setEnabled(true);
            } else if (lower.equals(strings[39])) {
                SectionTimer.setEnabled(true);
            } else if (lower.equals(strings[91])) {
                try {
                    // Both values must follow: i < length - 2 means i + 2 is still in range. Each
                    // number is rounded to five decimals before formatting, so 1.234567 becomes
                    // 1.23457. A parse failure is printed to stderr and the option is dropped, but
                    // the consumed arguments stay consumed.
                    if (i < args.length - 2) {
                        double wgs84Lat = CollectionUtil.parseDouble(args[++i].replace("", ""));
                        double wgs84Long = CollectionUtil.parseDouble(args[++i].replace("", ""));
                        String format = String.format(strings[15],
                                CollectionUtil.roundTo(wgs84Lat, 5),
                                CollectionUtil.roundTo(wgs84Long, 5));
                        params.put(strings[142], format);
                    }
                } catch (Throwable e) {
                    System.err.print(Log.format(e));
                    System.err.println();
                }
            } else if (lower.equals(strings[131])) {
                params.put(strings[76], strings[61]);
            } else if (lower.equals(strings[29])) {
                params.put(strings[54], strings[61]);
            } else if (lower.equals(strings[3])) {
                params.put(strings[169], strings[61]);
            } else if (lower.equals(strings[78])) {
                try {
                    // The same pattern with three values, which needs i + 3 to be in range.
                    if (i < args.length - 3) {
                        double wgs84Lat = CollectionUtil.parseDouble(args[++i].replace("", ""));
                        double wgs84Long = CollectionUtil.parseDouble(args[++i].replace("", ""));
                        double hei = CollectionUtil.parseDouble(args[++i].replace("", ""));
                        String format = String.format(strings[4],
                                CollectionUtil.roundTo(wgs84Lat, 5),
                                CollectionUtil.roundTo(wgs84Long, 5),
                                CollectionUtil.roundTo(hei, 5));
                        params.put(strings[16], format);
                    }
                } catch (Throwable e) {
                    System.err.print(Log.format(e));
                    System.err.println();
                }
            } else if (lower.equals(strings[56]) || lower.equals(strings[103])) {
                // This pair and the next pair both write the same key, so whichever appears last
                // wins. Each pair prints its own message when the value is missing.
                if (i < args.length - 1) {
                    String path = args[++i];
                    params.put(strings[151], "" + path);
                } else {
                    System.out.println(CollectionUtil.format(strings[137], new Object[]{arg}));
                }
            } else if (lower.equals(strings[59]) || lower.equals(strings[81])) {
                if (i < args.length - 1) {
                    String path = args[++i];
                    params.put(strings[151], path);
                } else {
                    System.out.println(CollectionUtil.format(strings[149], new Object[]{arg}));
                }
            } else if (lower.equals(strings[127]) || lower.equals(strings[112])) {
                params.put(strings[77], strings[61]);
            } else if (lower.equals(strings[121]) || lower.equals(strings[28]) || lower.equals(strings[82])) {
                params.put(strings[143], strings[61]);
            } else if (lower.equals(strings[95]) || lower.equals(strings[153])) {
                // Stores an empty key when the option is the last argument. findLicenceKey then
                // uses "" instead of falling back to the key file.
                if (i < args.length - 1) {
                    params.put(strings[148], args[++i]);
                } else {
                    params.put(strings[148], "");
                }
            }
        }
        return params;
    }

    /**
     * Forwards to the current instance's hook, which requires that an AppMain has been
     * constructed.
     */
    public static void notifyStarted(AppContext4 handler) {
        instance.onStarted(handler);
    }

    /**
     * Empty hook, meant to be overridden by subclasses.
     */
    protected void onStarted(AppContext4 handler) {
    }

    /**
     * Stops the shared context, creating it first if it never existed, and then runs the
     * instance's shutdown hook if there is an instance.
     */
    public static void shutdown() {
        getSharedContext().stop();
        if (instance != null) {
            instance.onShutdown();
        }
    }

    /**
     * Empty hook, meant to be overridden by subclasses.
     */
    protected void onShutdown() {
    }

    static {
        // Decodes the string table: two length-prefixed blocks, each chunk XOR-masked
        String[] raw = new String[181];
        // Each chunk's length is read from the character just before it, except for the first
        // chunk, whose length comes from chunkSize. chunkPos starts at -1 so that the increment at
        // the top of the loop lands on the chunk's first character.
        int rawIdx = 0;
        String raw0 = "";
        int raw0Len = "".length();
        int chunkSize = '6';
        int chunkPos = -1;
        int key = 123;
        boolean secondBlock = false;
        while (true) {
            chunkPos++;
            String chunk = raw0.substring(chunkPos, chunkPos + chunkSize);
            char[] chars = chunk.toCharArray();
            int i = 0;
            do {
                int mask;
                // The mask cycles through seven values by position within the chunk. Each
                // character is XORed with key ^ mask, so the same position in different chunks
                // uses the same mask.
                switch (i % 7) {
                    case 0:
                        mask = 67;
                        break;
                    case 1:
                        mask = 109;
                        break;
                    case 2:
                        mask = 85;
                        break;
                    case 3:
                        mask = 32;
                        break;
                    case 4:
                        mask = 59;
                        break;
                    case 5:
                        mask = 116;
                        break;
                    default:
                        mask = 25;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            // Interning makes equal table entries share one instance.
            raw[rawIdx++] = new String(chars).intern();
            chunkPos += chunkSize;
            if (chunkPos < raw0Len) {
                chunkSize = raw0.charAt(chunkPos);
                continue;
            }
            // After the first block is used up, the state is reset with a new key and starting
            // length for the second block. The loop exits once that block is also used up, with
            // every entry stored in order in raw.
            if (secondBlock) {
                break;
            }
            raw0 = "";
            raw0Len = "".length();
            chunkSize = '\t';
            chunkPos = -1;
            key = 93;
            secondBlock = true;
        }
        // The table must be assigned before the named constants below, because each of them reads
        // an entry from it.
        strings = raw;

        String[] s = strings;
        PROJECT_PATH_KEY = s[47];
        OUTPUT_KEY = s[80];
        IMPORT_KEY = s[148];
        SERVER_KEY = s[143];
        LANGUAGE_KEY = s[54];
        LICENCE_KEY = s[5];
        HELP_OPTION = s[1];
        VERSION_KEY = s[106];
        MODE_KEY = s[158];
        ENABLE_KEY = s[157];
        APP_NAME = s[180];
        TEMPLATE_KEY = s[169];
        CONFIG_KEY = s[22];
        DATA_DIR_NAME = s[173];
        SILENT_KEY = s[63];
        LOG_LEVEL_KEY = s[76];
        EXPORT_KEY = s[151];

        // These are assigned here rather than at their declarations, so they are set only after
        // the table exists, as fileFilter needs.
        lastInstallPath = ResourceLocator2.getBasePath();
        skipSafetyCheck = false;
        fileFilter = new FileExtension(strings[130]);
    }
}
