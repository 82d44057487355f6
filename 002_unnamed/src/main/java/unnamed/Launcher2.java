/*
 * Starts the survey application and takes it from command-line arguments to a running, licensed
 * project. main passes a new instance and the arguments to the inherited run. The overridden
 * splitStrings picks the application context, and buildStep reads version data, scans for a path
 * or version flag and hands control to runProject. runProject parses options, may hand them to a
 * running instance over RMI, manages a per-process marker file, resolves the licence, loads and
 * checks the project, exports a backup archive, applies licence feature checks and starts the app.
 * Static fields carry state between the steps: parseOptions sets remoteMode before checkRemote
 * reads it, and prepareExecution sets licenceFile for deleteLicenceFile.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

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

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.Level;

/**
 * 
 * Main class for survey application
 *
 */
public class Launcher2 extends BaseLauncher {

	/**
	 * Table of every text constant and message used below, filled once by the static block. Each
	 * key and message refers to it by index, so an index is only meaningful in the order the
	 * decode loop stores entries.
	 */
	private static final String[] strings;
	static {
		// decode the string table, first with key 17, then with key 44
		String[] rawStrings = new String[181];
		// Next free slot in rawStrings; it rises by one for each run decoded across both passes.
		int string_i = 0;
		String string = "";
		int string_l = "".length();
		// Length of the run about to be decoded; after the first run, each length is read from the
		// character just before its run.
		char string_m = 3;
		// Cursor into the source text; it starts at -1 because the loop increments it before
		// reading.
		int string_j = -1;
		int key = 17;

		// Each round takes string_m characters after the cursor, XORs each with key ^ mask, and
		// interns the result into the next slot. The mask cycles through seven values by position;
		// for position 9, 9 % 7 is 2, so mask 97 applies and the first pass XORs with 17 ^ 97 =
		// 112.
		while (true) {
			string_j++;
			String enc_string = string.substring(string_j, string_j + string_m);
			char[] enc_binary = enc_string.toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
					case 0:
						mask = 13;
						break;
					case 1:
						mask = 73;
						break;
					case 2:
						mask = 97;
						break;
					case 3:
						mask = 127;
						break;
					case 4:
						mask = 56;
						break;
					case 5:
						mask = 10;
						break;
					default:
						mask = 14;
						break;
				}
				enc_binary[pos] = (char) (enc_binary[pos] ^ (key ^ mask));
				pos++;
			} while (pos < enc_binary.length);
			String str = new String(enc_binary);
			rawStrings[string_i++] = str.intern();

			// Adding the run length leaves the cursor on the length character of the next run,
			// which the increment at the top of the loop then steps over.
			if ((string_j += string_m) < string_l) {
				string_m = string.charAt(string_j);
			} else if (key == 17) {
				string = "";
				string_l = "".length();
				string_m = 7;
				string_j = -1;
				key = 44;
			} else {
				break;
			}
		}
		strings = rawStrings;
	}
	
	/* Constants */
	public static final String projectPathKey = strings[122];

	public static final String keyVersion = strings[38];

	public static final String keyMode = strings[96];

	public static final String keyOutput = strings[108];
	public static final String keyInput = strings[8];
	public static final String keyOptions = strings[90];

	/**
	 * Option key checked in runProject: the value strings[130] switches logging to DEBUG.
	 */
	public static final String keyLogLevel = strings[48];
	public static final String keyHelp = strings[10];
	/**
	 * Option key read by registerProcess; when absent or equal to strings[77], a missing process
	 * entry triggers the restart tool.
	 */
	public static final String keyAuthor = strings[61];
	public static final String keyWorkspace = strings[154];
	/**
	 * Option key whose value runProject parses with Boolean.valueOf into skipExport.
	 */
	public static final String keyTarget = strings[6];
	public static final String keyLevel = strings[98];
	public static final String keyFormat = strings[168];

	public static final String keyLocale = strings[163];

	/**
	 * Option key for an override directory, applied to AppEnvironment before any other setup reads
	 * its paths.
	 */
	public static final String keyProfile = strings[86];

	/** Option holding the licence key */
	public static final String localKeyName = strings[179];

	/**
	 * Option key that, with a project path and the headless flag, makes runProject copy the
	 * project template.
	 */
	public static final String keyDebug = strings[51];

	/**
	 * Name of the licence file, relative to the data directory; initLicenceFile also searches for
	 * it in a system property path.
	 */
	private static String licenceFileName = ResourceLocator.getBasePath();

	/**
	 * Set from the keyTarget option in runProject before exportProject reads it to skip the
	 * backup.
	 */
	private static boolean skipExport = false;

	protected static ViewerRemoteBridge session;

	/**
	 * Creates the bridge lazily on first use. runRemote, runProject after a successful start, and
	 * shutdown all share the same bridge.
	 */
	protected static ViewerRemoteBridge getSession() {
		if (session == null) {
			session = new ViewerRemoteBridge();
		}
		return session;
	}

	/**
	 * Set by the constructor; notifyListener dereferences it without a null check, so an instance
	 * must exist before it is called.
	 */
	private static Launcher2 instance;

	/** Hand the options to a running instance via RMI */
	private static boolean remoteMode;
	/**
	 * Suffix of the per-process marker files; getLicenceFile builds names with it and
	 * cleanOldFiles filters by it.
	 */
	public static final FileExtension fileExtension = new ExtensionKey(strings[178]);

	/**
	 * Marker file for this process, created by prepareExecution and removed by deleteLicenceFile.
	 */
	protected static File licenceFile;

	protected Launcher2() {
		// Registers the newest instance as the target of notifyListener and shutdown.
		Launcher2.instance = this;
	}

	/**
	 * starts a new application instance
	 */
	public static void main(String[] args) {
		// All startup work runs in the inherited run, through the overridden steps below.
		run(new Launcher2(), args);
	}

	@Override
	protected void applyStep(ExitCode result) {
		// Success returns normally. Any other result ends the JVM with the result's ordinal as
		// exit status, so reordering ExitCode constants changes the exit codes. Abort, licence
		// rejection and admin denial also remove this process's marker file first.
		if (result != ExitCode.SUCCESS) {
			if (result == ExitCode.USER_ABORT || result == ExitCode.LICENCE_REJECTED || result == ExitCode.NOTALLOAWED_BYADMIN) {
				Launcher2.deleteLicenceFile();
			}
			System.exit(result.ordinal());
		}
	}

	@Override
	protected AppContext3 splitStrings(String[] args) {
		// The headless flag takes precedence. Otherwise the console factory decides, and
		// AppContext5 is used when that factory returns null.
		if (HeadlessArgsApplication.containsFlag(args)) {
			return new HeadlessArgsApplication();
		}
		Supplier<AppContext3> defaultSupplier = AppContext5::new;

		Supplier<? extends AppContext3> factory = ConsoleFrontend.createFactory(args);
		return factory != null ? factory.get() : defaultSupplier.get();
	}

	@Override
	protected ExitCode buildStep(AppContext3 app, String[] args) {
		// Version data comes from three build property resources in debug mode; on success the jar
		// manifest is skipped. An IOException falls back to the manifest only in lenient mode.
		// After that, the arguments are scanned and runProject does the real work.
		boolean lenient = FileLocator.isLenient();
		app.configure();

		Path applicationPath = null;

		// Application version info:
		boolean readManifest = true;
		if (DebugMode.isEnabled()) {
			try {
				// read project build config:
				Properties originBuild = new Properties();
				originBuild.load(this.getClass().getClassLoader().getResourceAsStream(strings[46]));

				// read common project build config:
				Properties projectBuild = new Properties();
				projectBuild.load(AppContext2.class.getClassLoader().getResourceAsStream(strings[134]));

				// read build info:
				Properties buildInfo = new Properties();
				buildInfo.load(this.getClass().getClassLoader().getResourceAsStream(strings[137]));
				VersionInfo2.formatVersion(projectBuild, originBuild, buildInfo);
				readManifest = false;

			} catch (IOException err) {
				Log.logger.debug(Log.stackTraceOf(err));
				readManifest = lenient;
			}
		}

		if (readManifest) {
			try {
				// The jar is found through the code source of this class; its manifest supplies
				// the version when the property resources were not used.
				URI uri = Launcher2.class.getProtectionDomain().getCodeSource().getLocation().toURI();
				System.out.println(strings[18] + uri);

				File executableLocation = Paths.get(uri).toFile();
				System.out.println(strings[76] + executableLocation + "");

				// try-with-resources closes the jar even when reading the manifest fails; such
				// failures are only logged.
				try (JarFile currentJar = new JarFile(executableLocation)) {
					// Read the manifest files
					java.util.jar.Manifest m = currentJar.getManifest();
					VersionInfo2.readManifest(m);
				} catch (IOException err) {
					Log.logger.debug(Log.stackTraceOf(err));
				}
			} catch (final URISyntaxException err) {
				Log.logger.debug(Log.stackTraceOf(err));
			}
		}

		System.out.println(strings[20] + String.join(strings[177], args));

		// Scans the raw arguments before option parsing. strings[81] takes the next argument as
		// the application path, made absolute. strings[95] prints the version and returns SUCCESS,
		// skipping runProject entirely.
		if (args != null && args.length > 0) {
			for (int i = 0; i < args.length; i++) {
				String argument = args[i].toLowerCase();
				if (argument.equals(strings[81])) {
					System.out.println(strings[172]);
					applicationPath = Paths.get(args[++i]).toAbsolutePath();
				} else if (argument.equals(strings[95])) {
					// Write the version in the output
					System.out.println(strings[174] + VersionInfo2.getVersionText() + strings[5] + VersionInfo2.getBuildVersion());
					return ExitCode.SUCCESS;
				}
			}
		}
		System.out.println(strings[99]);

		// The timer starts here and runProject logs it once the licence checks pass.
		Log.timer = Log.newTimer();
		try {
			return runProject(app, args, applicationPath);
		} catch (Exception err) {
			if (Log.logger != null) {
				Log.logger.error(Log.stackTraceOf(err));
				if (lenient) {
					System.err.println(Log.stackTraceOf(err));
				}
			} else {
				System.err.println(Log.stackTraceOf(err));
			}
			app.showMessage( //
					new LocalizedMessage(strings[117], Log.stackTraceOf(err)), //
					new LocalizedMessage(strings[52]), //
					Severity.ERROR, //
					null);
			return ExitCode.FAILED;
		}
	}

	/** Attempt to start application with given project */
	private ExitCode runProject(AppContext2 app, String[] args, Path applicationPath) {

		// Options drive the rest of the run. Each early return below yields an ExitCode for
		// applyStep, and the returns after the licence is obtained go through finish so the
		// licence is released.
		Map<String, String> options = parseArgs(args);

		final boolean lenient = FileLocator.isLenient();
		AppEnvironment env = AppEnvironment.getInstance();

		if (options.containsKey(keyProfile)) {
			env.setOverrideDir(options.get(keyProfile));
		}

		if (options.containsKey(keyDebug) && options.containsKey(projectPathKey) && HeadlessArgsApplication.containsFlag(args)) {
			Path projectTemplate = Paths.get(options.get(projectPathKey));
			Material3.copyTemplate(projectTemplate, ProjectFolder.class, ProjectFolder.defaultPath);
		}
		SwingLocalizedMessage.initBundle();
		AppearanceBase.apply();

		Log.logger.info(strings[161]);

		// Forward the options to a running instance in remote mode:
		if (!checkRemote(options)) {
			Log.logger.info(strings[109]);
			return ExitCode.SUCCESS;
		}

		// Runs before the licence file check, so the marker for this process exists for any later
		// exit path that deletes it.
		prepareExecution(env, app);

		LookAndFeelSetup.validateTheme(LookAndFeelSetup.getActiveTheme());

		setupProjectPath(applicationPath, env);

		Path runnerDirectory = env.getSourcePath();
		env.setProperty(runnerDirectory, strings[74]);

		if (DebugMode.isEnabled()) {
			env.setProperty(env.getSourcePath(), strings[103]);
		}
		// An admin path that fails the check gives NOTALLOAWED_BYADMIN, which applyStep answers by
		// deleting the marker file and exiting.
		if (!checkOutputPath(app, env)) {
			return ExitCode.NOTALLOAWED_BYADMIN;
		}

		if (!initLicenceFile(app, env)) {
			return ExitCode.FAILED;
		}
		env.refresh();

		// check on first run or ask for language change:
		final boolean firstRun = CollectionUtil.isEmpty(AppContext.getLanguages());
		if (firstRun) {
			String localeCode = Locale.getDefault().getLanguage();
			boolean useDefaultLanguage = true;
			if (env.needsLanguageChoice()) {
				LanguageDialog dialog = new LanguageDialog(null, null, localeCode);
				dialog.setVisible(true);
				if (dialog.confirmed) {
					AppContext.setLanguage(dialog.selectedLanguage);
				}
				useDefaultLanguage = dialog.confirmed && lenient;
			}
			if (useDefaultLanguage) {
				KeyedComboBox languages = new KeyedComboBox();
				languages.selectByKey(localeCode);
				AppContext.setLanguage(languages.getSelectedKey());
			}
		}

		// The chosen language code is applied to the JVM default and to both message and
		// preference lookups, so later dialogs use it.
		Locale locale = new Locale(AppEnvironment.getLocaleCode());
		Locale.setDefault(locale);
		SwingLocalizedMessage.setDefaultLocale(locale);
		PreferenceRegistry.setLocale(locale);
		PreferenceRegistry.setDisplayLocale(locale);
		System.out.println(strings[151] + locale.getLanguage());

		final String baseName = env.getBaseName();
		System.out.println(strings[83] + baseName);

		String hostName = env.getHostName();
		System.out.println(strings[29] + hostName);

		String machineId = env.getMachineId();
		System.out.println(strings[110] + machineId);

		System.out.println(strings[24] + System.getenv(strings[35]));

		System.out.println(strings[160] + env.getMachineId());

		final String fingerprintKey = env.getFingerprintKey();
		// The entry store is keyed by the base name and the fingerprint key, and initState loads
		// it before the licence is resolved.
		final EntryStore entries = new EntryStore(baseName, fingerprintKey);
		initState(env, entries);

		ExitCode exitCode;
		// A null or inactive licence returns LICENCE_REJECTED from the else branch at the end.
		LicenseManager3 lm = resolveLicence(env, options);

		if (lm != null && lm.isActive()) {
			ProjectFolder project;

			// A null material means the user aborted loading; that gives USER_ABORT.
			Material3 material = app.loadMaterial(options, env, entries);
			if (material == null) {
				Log.logger.warn(strings[92]);
				exitCode = ExitCode.USER_ABORT;
				return finish(exitCode, lm);
			}

			if (options.containsKey(keyTarget)) {
				skipExport = Boolean.valueOf(options.get(keyTarget));
			}

			// Only a ProjectFolder is accepted; any other config gives NO_PROJECT.
			AppConfig projectConfig = ProjectFolder.forMaterial(material);

			// read the project data:
			if (projectConfig instanceof ProjectFolder) {
				project = (ProjectFolder) projectConfig;
			} else {
				Log.logger.info(strings[113]);
				Log.logger.error(strings[128]);
				app.showMessage( //
						new LocalizedMessage(strings[149]), //
						new LocalizedMessage(strings[12]), //
						Severity.ERROR, //
						null);
				exitCode = ExitCode.NO_PROJECT;
				return finish(exitCode, lm);
			}
			StoredValue db = null;
			db = project.getStoredValue();

			// sanity test on database credentials
			if (db == null) {
				app.showMessage( //
						new LocalizedMessage(strings[3]), //
						new LocalizedMessage(strings[30]), //
						Severity.ERROR, //
						ResourceLocator.getLogoIcon());
				exitCode = ExitCode.PROJECT_SECURITY;
				return finish(exitCode, lm);
			}
			if (!db.acceptsKey(env.getFingerprintKey())) {
				app.showMessage( //
						new LocalizedMessage(strings[44]), //
						new LocalizedMessage(strings[132]), //
						Severity.ERROR, //
						ResourceLocator.getAboutIcon());
				exitCode = ExitCode.PROJECT_SECURITY;
				return finish(exitCode, lm);
			}

			// setup Executable Environment:
			env.setValue(strings[66], db);
			List<String> sessionIDs = db.getSessionIds();
			env.setValue(strings[82], sessionIDs);
			env.setValue(project.getFolderKey(false), strings[67]);

			// The project's modification date is taken from the entry, so both carry the same
			// timestamp.
			ComicBookInfo call = entries.getOrCreateEntry(env, project);
			call.setFolderPath(project.getDirectory().toPath());
			call.setModifiedNow();
			project.setModifiedDate(call.getModified());

			Level level = Level.INFO;
			// Without the option, the default strings[77] never equals strings[130], so the level
			// stays INFO.
			if (options.getOrDefault(keyLevel, strings[77]).equals(strings[130])) {
				AppContext2.debugLogging = true;
				level = Level.DEBUG;
			}

			// The level must be set before the diagnostic report is written, because the report is
			// written with that level.
			AppContext2.setLogLevel(level);
			Path diagnosticReport = SystemDiagnostics.writeDiagnosticReport(entries, env, project, level);
			Log.logger.info(strings[68] + String.join(strings[140], args));
			Log.logger.info(strings[80] + AppContext2.getInstance().toString());
			applyDebugSettings(options);
			registerProcess(options);

			finishSetup(env, entries, project, diagnosticReport);
			app.setEntryTable(new EntryTable2(app, env));
			FileWatchValidator validator = AppContext2.getServices().getValidator();
			validator.setValidator(new ValidationHandler(validator, env, db, app));

			// The XML export goes to the output directory, and the file chooser starts in the
			// project's output path.
			Path projectPath = env.getOutputDir();
			entries.exportXml(project, false, env.getMachineId(), projectPath);

			FileChooserDialog2.setDefaultDirectory(env.getOutputPath(project, false).toFile());

			exportProject(args, env, entries, project);

			/* setup locale processor */
			DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
			symbols.setDecimalSeparator('.');
			symbols.setGroupingSeparator(' ');

			// An existing format config means a duplicate project; that gives DUPLICATE_PROJECT.
			if (AppConfig.exists(env.getFormat(false))) {
				app.showMessage( //
						new LocalizedMessage(strings[19]), //
						new LocalizedMessage(strings[84]), //
						Severity.ERROR, //
						ResourceLocator.getLogoIcon());
				exitCode = ExitCode.DUPLICATE_PROJECT;
				return finish(exitCode, lm);
			}

			// Licence feature checks run only after the project is fully set up; the first failing
			// check ends startup.
			exitCode = checkLicence(app, env, lm, project);
			if (exitCode != ExitCode.SUCCESS) {
				return finish(exitCode, lm);
			}

			Log.logger.info(strings[138]);
			Log.logTime(strings[62], Log.timer);
			Log.timer = Log.newTimer();

			// On a successful start with an AppContext3, the remote session forwards later calls
			// to that app's remote target.
			exitCode = app.start(env, material, options);
			if (exitCode == ExitCode.SUCCESS && app instanceof AppContext3 app3) {
				getSession().setHandler(app3.getRemoteTarget());
			}

		} else {
			return ExitCode.LICENCE_REJECTED;
		}

		return exitCode;
	}

	/**
	 * Create a licence from the stored machine fingerprint. Falls back to a local
	 * key and then to the interactive setup.
	 */
	private LicenseManager3 resolveLicence(AppEnvironment env, Map<String, String> options) {
		// Tries the stored fingerprint first, then a local key, then interactive setup. In strict
		// mode the local-key manager is returned as is. Otherwise it is replaced by createLicence,
		// so outside strict mode the local key only affects the environment's manager until then.
		final boolean strict = FileLocator.isStrict();
		// First search machine stamp
		LicenseManager3 lm = null;
		String fingerprint = readFingerprint(env);
		if (!CollectionUtil.isEmpty(fingerprint)) {
			lm = new LicenseManager3(env, fingerprint);
			env.setLicenseManager(lm);
		}

		// No usable fingerprint licence:
		if (lm == null || !lm.isActive()) {
			// Second attempt: create using local key
			String localKey = readLocalKey(env, options);
			if (localKey != null) {
				lm = createLicenceFor(env, localKey);
				if (strict) {
					return lm;
				}
			}

			// Third attempt: create using menu setup
			lm = createLicence(env);
		}

		return lm;
	}

	/**
	 * Attempt to read a stored fingerprint for this machine.
	 * 
	 * @param env used to access the project source path where the fingerprint is stored
	 * @return the fingerprint, or {@code null} if it could not be read or env was
	 *         null
	 */
	private String readFingerprint(AppEnvironment env) {
		// Returns null for a null env or any IOException; the fingerprint file lies in the source
		// path.
		if (env != null) {
			Path fingerprintPath = env.getSourcePath().resolve(strings[169]);
			try {
				String fingerprint = FileUtils2.readText(fingerprintPath);
				Log.logger.info(strings[53], fingerprint);
				return fingerprint;
			} catch (IOException err) {
				Log.logger.debug(err.getMessage());
			}
		}
		return null;
	}

	private ExitCode finish(ExitCode exitCode, LicenseManager3 lm) {
		// Releases the licence before returning so that an early exit does not keep it held.
		if (lm != null) {
			lm.release();
		}
		return exitCode;
	}

	/**
	 * Read the licence key from the options or, failing that, from a key file in
	 * the source path.
	 *
	 * @return the licence key or {@code null} if the key file could not be read
	 */
	private String readLocalKey(AppEnvironment env, Map<String, String> options) {
		String licenceKey;
		// The option takes precedence even when its value is empty, as handler 18 stores when no
		// value follows. An empty key is therefore returned rather than null.
		if (options.containsKey(localKeyName)) {
			licenceKey = options.get(localKeyName);
		} else {
			Path keyPath = env.getSourcePath().resolve(strings[144]);
			try {
				licenceKey = FileUtils2.readText(keyPath);
				Log.logger.info(strings[139]);

			} catch (IOException err) {
				Log.logger.debug(err.getMessage());
				return null;
			}
		}
		return licenceKey;
	}

	private void setupProjectPath(@Nullable2 Path applicationPath, @NonNull AppEnvironment env) {
		// set source class and path
		env.setSourceClass(Launcher2.class);
		// The project directory is the parent of the path passed with the buildStep path flag;
		// without that flag the environment keeps its own project directory.
		if (applicationPath != null) {
			env.setProjectDir(applicationPath.getParent().toString());
		}
	}

	/**
	 * Check that the licence file exists in the data directory or in the folder
	 * found through a system property.
	 * 
	 * @return true when the file exists.
	 */
	private boolean initLicenceFile(AppContext2 app, AppEnvironment env) {
		// The data directory name and file name are joined as plain strings, so any separator must
		// already be part of one of them.
		String licenceFilePath = env.getDataDirName() + licenceFileName;
		File file = new File(licenceFilePath);
		boolean licenceFileExists = file.exists();
		if (!licenceFileExists) {
			System.err.println(strings[115] + licenceFilePath);
			// Fallback search: the system property value has strings[120] replaced by spaces and
			// is cut just before the file name. If the name starts at index 20, the first 19
			// characters are kept and the name is appended, dropping the one character before it.
			String libraryPath = System.getProperty(strings[107]).replace(strings[120], " ");
			if (libraryPath.contains(licenceFileName)) {
				final int cutIndex = libraryPath.indexOf(licenceFileName);
				libraryPath = libraryPath.substring(0, cutIndex - 1);
				licenceFilePath = libraryPath + "" + licenceFileName;
				file = new File(licenceFilePath);
				licenceFileExists = file.exists();
			}
		}
		if (!licenceFileExists) {
			app.showDialog( //
					new LocalizedMessage(strings[173], file.getAbsolutePath()), //
					new LocalizedMessage(strings[111]), Severity.ERROR, null);

			return false;
		}
		return true;
	}

	private void applyDebugSettings(Map<String, String> options) {
		// Refreshes the bench utility unless option strings[123], defaulting to strings[14],
		// equals strings[77].
		if (!options.getOrDefault(strings[123], strings[14]).equals(strings[77])) {
			app.bench.ClUtil.getInstance().refresh();
		}
	}

	public static Optional<String> currentCommand() {
		// Returns an empty Optional when the platform reports no command.
		return ProcessHandle.current().info().command();
	}

	/** Look up the current process and run the restart tool when the lookup finds nothing */
	private void registerProcess(Map<String, String> options) {
		// registerProcess calls get on currentCommand before its try block, so an empty command
		// ends runProject with NoSuchElementException, which buildStep turns into FAILED.
		final boolean lenient = FileLocator.isLenient();
		boolean autoRestart = options.getOrDefault(keyAuthor, strings[77]).equals(strings[77]);

		String currentProcess = currentCommand().get();
		Log.logger.info(strings[34], currentProcess);
		String process = "";
		try {

			// An empty last line from the lookup counts as not registered. Only then, and only
			// when auto restart is on, is the restart tool run. In non-lenient mode the method
			// returns right after the restart, and every exception is logged, not rethrown.
			process = CommandRunner.runAndReadLast(strings[166], currentProcess);
			if (CollectionUtil.isEmpty(process)) {
				Log.logger.info(strings[63]);
				if (!autoRestart) {
					return;
				}
				Log.logger.info(strings[54]);

				String restartCommand = strings[41];
				CommandRunner.runTool(restartCommand, currentProcess, strings[70]);
				Log.logger.info(strings[56], currentProcess);
				if (!lenient) {
					return;
				}
			}
			Log.logger.info(strings[42], process);

		} catch (Exception e) {
			Log.logger.error(strings[13], Log.stackTraceOf(e));
		}
	}

	private void finishSetup(AppEnvironment env, final EntryStore entries, ProjectFolder project, Path diagnosticReport) {
		// Order matters: the store and, for non-copyable environments, the project config are set
		// before settings load. Directories are created and the theme checked before the project
		// is registered as settings and stored.
		env.setEntryStore(entries);
		if (!env.isCopyable()) {
			env.setAppConfig(project);
		}

		env.loadSettings();
		env.createDirectories();

		LookAndFeelSetup.validateTheme(env.getTheme());
		env.setDiagnosticReport(diagnosticReport);
		/* Register project as settings object */
		env.setSettings(project);

		env.storeSettings();
	}

	private ExitCode checkLicence(AppContext2 app, AppEnvironment env, LicenseManager3 lm, ProjectFolder project) {

		// Checks run in a fixed order and the first failure returns LICENCE_REJECTED: validity,
		// smart-only mode, locked projects without protected reading, and the message creator
		// without its feature.
		Log.logger.info(strings[93]);

		if (FeatureFlags2.EVAL.isEnabled()) {
			FeatureFlags2.EVAL.setEnabled(true);
		}

		// Check the licence:
		if (!isLicenceValid(lm, project, env)) {
			app.showDialog( //
					new LocalizedMessage(strings[153]), //
					new LocalizedMessage(strings[49]), //
					Severity.ERROR, //
					null);
			return ExitCode.LICENCE_REJECTED;
		}

		if (FeatureFlags2.SMART_ONLY.isEnabled()) {
			app.showDialog( //
					new LocalizedMessage(strings[36]), //
					new LocalizedMessage(strings[111]), //
					Severity.ERROR, //
					null);

			return ExitCode.LICENCE_REJECTED;
		}

		// Protected project support:
		if (!FeatureFlags2.ProtectedProjectReading.isEnabled() && project.isLocked()) {
			app.showDialog( //
					new LocalizedMessage(strings[11]), //
					new LocalizedMessage(strings[47]), //
					Severity.ERROR, //
					ResourceLocator.getAboutIcon());
			return ExitCode.LICENCE_REJECTED;
		}
		if (!FeatureFlags2.ProtectedProjectReading.isEnabled() && project.isLocked()) {
			app.showDialog( //
					new LocalizedMessage(strings[55]), //
					new LocalizedMessage(strings[60]), //
					Severity.ERROR, //
					ResourceLocator.getAboutIcon());
			return ExitCode.LICENCE_REJECTED;
		}

		if (!FeatureFlags2.MSCREATOR.isEnabled() && app.usesMessageCreator()) {
			app.showDialog( //
					new LocalizedMessage(strings[119]), //
					new LocalizedMessage(strings[94]), //
					Severity.ERROR, //
					ResourceLocator.getAboutIcon());
			return ExitCode.LICENCE_REJECTED;
		}

		return ExitCode.SUCCESS;
	}

	/**
	 * Check whether the licence is valid.
	 */
	protected boolean isLicenceValid(LicenseManager3 lm, ProjectFolder project, AppEnvironment env) {
		// Hook for subclasses; the base version asks only the licence manager and ignores project
		// and env.
		return lm.isValid();
	}

	/**
	 * Create a license manager and start the activation if necessary.
	 */
	protected LicenseManager3 createLicence(AppEnvironment env) {
		// Checks the licence first. For the CRYPTLEX backend it then runs activation and checks
		// again; still invalid yields null, which resolveLicence returns as its last attempt.
		final LicenseManager3 lm = new LicenseManager3(env, ProductType.MYSURVEYAPPLICATION);
		env.setLicenseManager(lm);// Set info
		lm.checkLicense(false);

		if (lm.isValid()) {
			return lm;
		}
		if (lm.getBackend() == LicenseBackend.CRYPTLEX) {
			SessionHelper.startActivation(null, env);
		}

		if (lm.isValid()) {
			return lm;
		}
		return null;
	}

	private LicenseManager3 createLicenceFor(AppEnvironment env, String key) {
		// The manager is built from the key without checking it here; runProject rejects it later
		// through isActive.
		final LicenseManager3 lm = new LicenseManager3(env, ProductType.MYSURVEYAPPLICATION, key, true);
		env.setLicenseManager(lm);// Set info
		return lm;
	}

	/**
	 * Set up the entry store for the environment.
	 */
	protected void initState(AppEnvironment env, final EntryStore entries) {
		// Hook for subclasses; runs before the licence is resolved.
		entries.loadFrom(env);
	}

	/**
	 * Check that the configured folder exists; an empty path is accepted.
	 */
	private boolean checkOutputPath(AppContext2 app, AppEnvironment env) {
		// Cases: an empty path passes; an existing path passes only in strict mode; an existing
		// path outside strict mode and a missing path both show the warning dialog and return
		// false, which runProject maps to NOTALLOAWED_BYADMIN.
		final boolean strict = FileLocator.isStrict();
		final Path outputFolder = env.getAdminPath();

		if (CollectionUtil.isEmptyPath(outputFolder) || outputFolder.toFile().exists()) {
			if (CollectionUtil.isEmptyPath(outputFolder)) {
				return true;
			} else {
				Log.logger.info(strings[133] + outputFolder);
				if (strict) {
					return true;
				}
			}
		}
		Log.logger.info(strings[88] + outputFolder);
		app.showDialog( //
				new DebugMessage(env.getKeyName()), //
				new DebugMessage(env.getLegacyLibDir()), //
				Severity.WARNING, null);

		Log.logger.info(strings[118]);
		return false;
	}

	/** Export data and config as an archive */
	private void exportProject(String[] args, AppEnvironment env, final EntryStore entries, ProjectFolder project) {
		// Debug mode, skipExport or a disabled export skip the backup. Otherwise the data folder
		// is zipped into the export directory, falling back to a temp folder. Failures are logged
		// and never stop startup.
		final boolean lenient = FileLocator.isLenient();
		if (DebugMode.isEnabled()) {
			return;
		}
		if (skipExport) {
			Log.logger.info(strings[112]);
			return;
		}
		if (!env.isExportEnabled()) {
			Log.logger.info(strings[87]);
			return;
		}

		String exportName = env.getExportName();
		Path bachupPath = Paths.get(env.getDataDirName(), exportName);

		try {
			// The archive name wraps the project name between two fixed parts and is resolved
			// inside destPath.
			String backupName = strings[91] + project.getName() + strings[33];
			Path tempPath = Paths.get(System.getProperty(strings[85]), strings[7]);
			Path destPath = null;
			boolean pathFound = false;

			// An exception here leaves destPath null, and the fallback below then uses the temp
			// path.
			try {
				destPath = Paths.get(env.getExportDir(project));
			} catch (Exception err) {
				Log.logger.error(strings[105] + env.getExportDir(project));
			}
			// A missing export directory is created; if creation fails, pathFound turns false and
			// the temp path is used.
			if (!CollectionUtil.isEmptyPath(destPath)) {
				pathFound = true;
				if (!destPath.toFile().exists()) {
					pathFound = destPath.toFile().mkdirs();
				}
			}
			if (!pathFound) {
				Log.logger.error(strings[159] + destPath + strings[171]);
				destPath = tempPath;
			}

			// a folder given in the arguments replaces the default one:
			for (int i = 0; (lenient && i == 0) || i < args.length; i++) {
				// strings[156] followed by a value replaces the folder to archive; the value is
				// consumed so it is not matched again.
				if (strings[156].equals(args[i]) && i < args.length - 1) {
					bachupPath = Paths.get(args[++i]);
				}
			}
			Log.logger.info(strings[180] + bachupPath + strings[101] + destPath);

			Path zipPath = destPath.resolve(backupName);

			// The archive is built from the source folder with its parent as base directory, and
			// records the project directory as a property.
			ArchiveWriter zipFile = ArchiveWriter.fromFolder(bachupPath.toFile());
			zipFile.setBaseDir(bachupPath.getParent());
			zipFile.addProperty(strings[71], project.getDirectory().toPath().toString());
			zipFile.addFolder(bachupPath);

			ArchiveWriter out = ArchiveWriter.open(zipPath);
			Log.logger.info(strings[131] + bachupPath + strings[162] + zipPath);
			if (out != null) {
				Log.logger.info(strings[145] + out.getName() + strings[102] + out.getSize());
			}

			// A failed write returns early only in non-lenient mode; lenient mode still logs the
			// completion message.
			boolean createDbZip = zipFile.writeTo(zipPath);

			if (!createDbZip) {
				Log.logger.error(strings[27]);
				if (!lenient) {
					return;
				}
			}

			Log.logger.info(strings[73]);

		} catch (IOException err) {
			Log.logger.error(strings[167]);
			Log.logger.error(Log.stackTraceOf(err));
		}
	}

	public static File getLicenceFile(Path base) {
		// The marker name is the process id plus the dotted extension, so process 4242 gets 4242
		// followed by that extension in base.
		return base.resolve(ProcessChecker.getProcessId() + fileExtension.getDottedExtension()).toFile();
	}

	/** delete all stored licence files whose process is not running */
	public static boolean cleanOldFiles(Path outputFolder) {
		// Each marker's base name is read as a process id, and markers of processes that no longer
		// run are deleted. The result is true when any stale marker was found, except in debug
		// mode, which reports false. A missing folder or an unreadable listing also gives false.
		final boolean lenient = FileLocator.isLenient();
		if (!CollectionUtil.isEmptyPath(outputFolder) && outputFolder.toFile().exists()) {
			File[] files = outputFolder.toFile().listFiles((dir, name) -> name.toLowerCase().endsWith(Launcher2.fileExtension.getDottedExtension()));
			if (files == null) {
				Log.logger.warn(strings[176]);
				return false;
			}
			boolean foundOldFiles = false;
			for (int i = 0, limit = files.length; (lenient && i == 0) || i < limit; i++) {
				File file = files[i];
				String fileName = FilenameUtils.getBaseName(file.getName());
				if (!ProcessChecker.isProcessRunning(fileName)) {
					Log.logger.warn(strings[114] + file);
					if (!file.delete()) {
						Log.logger.error(strings[136] + file);
					}
					foundOldFiles = true;
				}
			}
			if (DebugMode.isEnabled() && foundOldFiles) {
				Log.logger.error(strings[104]);
				return false;
			}
			return foundOldFiles;
		}
		Log.logger.warn(strings[155]);
		return false;
	}

	private static boolean prepareExecution(AppEnvironment env, AppContext2 app) {
		Path outputFolder = env.getOutputDir();
		// Stale markers suggest an earlier run ended without cleanup; if safe mode is off, the
		// user is asked whether to turn it on.
		if (Launcher2.cleanOldFiles(outputFolder) && !FeatureFlags2.SafeMode.isEnabled()) {
			if (app.confirm( //
					new LocalizedMessage(strings[28]), //
					new LocalizedMessage(strings[57]), //
					Severity.QUESTION)) {
				FeatureFlags2.SafeMode.setEnabled(true);
			}
		}

		licenceFile = Launcher2.getLicenceFile(outputFolder);
		Log.logger.debug(strings[158] + licenceFile);
		// Returns false when the marker cannot be created; otherwise a shutdown hook deletes it
		// when the context shuts down.
		if (!FileUtils2.createFile(licenceFile)) {
			Log.logger.error(strings[148]);
			return false;
		}
		AppContext2.registerShutdownHook(context -> deleteLicenceFile(),
				new PlainMessage(strings[143]));
		return true;
	}

	public static boolean deleteLicenceFile() {
		Log.logger.info(strings[127] + licenceFile);
		// Returns false when no marker was set, and true when it is already gone. A call from
		// applyStep followed by the shutdown hook therefore returns true the second time.
		if (licenceFile == null) {
			return false;
		} else if (!licenceFile.exists()) {
			return true;
		}
		return licenceFile.delete();
	}

	/**
	 * Process parameters via RMI
	 */
	protected boolean checkRemote(Map<String, String> options) {
		// True means continue starting locally; false means the options went to another instance.
		if (Launcher2.remoteMode) {
			return runRemote(options);
		}
		return true;
	}

	/** Hand the options over to a running instance. */
	private boolean runRemote(Map<String, String> options) {
		// If a running instance accepts the options, returns false. If the call fails, polls every
		// 500 ms while startOrConnect still returns true, then continues locally. A
		// RemoteException also continues locally, while an interrupt restores the flag and stops
		// startup.
		boolean strict = FileLocator.isStrict();
		try {
			if (getSession().startOrConnect()) {
				System.out.println(strings[31]);
				if (getSession().call(options)) {
					return false;
				}
				do {
					Thread.sleep(500);
				} while (getSession().startOrConnect());
				if (strict) {
					return true;
				}
			}
			System.out.println(strings[15]);
			return true;
		} catch (RemoteException noRemote) {
			// application not found or communication issue

			return true;
		} catch (InterruptedException err) {
			Thread.currentThread().interrupt();
			Log.logger.error(strings[45]);
			return false;
		}
	}

	private static Map<String, String> parseArgs(String[] args) {
		final Map<String, String> options = new HashMap<>();

		// parse args:
		if (!CollectionUtil.isEmpty(args)) {
			// A single argument naming an existing file is taken as the project path without any
			// flag; an empty argument list yields an empty map.
			if (args.length == 1 && Paths.get(args[0]).toFile().exists()) {
				options.put(projectPathKey, args[0]);// by default, first arg is path to filename without parameter signs
				return options;
			}
			return parseOptions(args);
		}
		return options;
	}

	private static Map<String, String> parseOptions(String[] args) {
		final boolean lenient = FileLocator.isLenient();
		final Map<String, String> options = new HashMap<>();
		// Options are matched case-insensitively by lower-casing, and unknown arguments are
		// skipped. Handlers that read values advance i, so consumed values are never parsed as
		// flags.
		for (int i = 0; (lenient && i == 0) || i < args.length; i++) {
			String argument = args[i];
			String option = argument.toLowerCase();
			// aliases share a handler; in lenient mode a handler runs on into the next one
			int handler;
			if (option.equals(strings[165]) || option.equals(strings[37]) || option.equals(strings[97])
					|| option.equals(strings[164]) || option.equals(strings[147])) {
				handler = 0;
			} else if (option.equals(strings[9]) || option.equals(strings[100])) {
				handler = 1;
			} else if (option.equals(strings[21])) {
				handler = 2;
			} else if (option.equals(strings[65]) || option.equals(strings[17]) || option.equals(strings[23])
					|| option.equals(strings[43]) || option.equals(strings[58])) {
				handler = 3;
			} else if (option.equals(strings[1])) {
				handler = 4;
			} else if (option.equals(strings[106])) {
				handler = 5;
			} else if (option.equals(strings[152])) {
				handler = 6;
			} else if (option.equals(strings[129])) {
				handler = 7;
			} else if (option.equals(strings[157])) {
				handler = 8;
			} else if (option.equals(strings[72])) {
				handler = 9;
			} else if (option.equals(strings[69])) {
				handler = 10;
			} else if (option.equals(strings[141])) {
				handler = 11;
			} else if (option.equals(strings[150])) {
				handler = 12;
			} else if (option.equals(strings[116])) {
				handler = 13;
			} else if (option.equals(strings[50]) || option.equals(strings[25])) {
				handler = 14;
			} else if (option.equals(strings[146]) || option.equals(strings[64])) {
				handler = 15;
			} else if (option.equals(strings[135]) || option.equals(strings[75])) {
				handler = 16;
			} else if (option.equals(strings[0]) || option.equals(strings[78]) || option.equals(strings[79])) {
				handler = 17;
			} else if (option.equals(strings[142]) || option.equals(strings[40])) {
				handler = 18;
			} else {
				continue;
			}
			// In non-lenient mode each handler stops after its own option; handlers needing a
			// following value do nothing when the flag is last.
			switch (handler) {
				case 0:
					if (i >= args.length - 1) {
						break;
					}
					options.put(projectPathKey, args[++i]);
					options.put(strings[26], strings[32]);
					if (!lenient) {
						break;
					}
				case 1:
					options.put(strings[121], strings[130]);
					if (!lenient) {
						break;
					}
				case 2:
					options.put(keyTarget, strings[130]);
					if (!lenient) {
						break;
					}
				case 3:
					if (i >= args.length - 1) {
						break;
					}
					options.put(strings[59], args[++i]);
					if (!lenient) {
						break;
					}
				case 4:
					if (i >= args.length - 1) {
						break;
					}
					options.put(strings[39], args[++i]);
					if (!lenient) {
						break;
					}
				case 5:
					// Only this handler sets remoteMode, which checkRemote reads later in
					// runProject.
					remoteMode = true;
					if (!lenient) {
						break;
					}
				case 6:
					FeatureFlags2.POCFeatures.setEnabled(true);
					if (!lenient) {
						break;
					}
				case 7:
					FeatureFlags2.SafeMode.setEnabled(true);
					if (!lenient) {
						break;
					}
				case 8:
					SectionTimer.setEnabled(true);
					if (!lenient) {
						break;
					}
				case 9:
					try {
						// Needs two following values: with five arguments and the flag at index 2,
						// 2 < 3 holds and indices 3 and 4 are read. Both are formatted with five
						// decimals into the strings[126] pattern.
						if (i < args.length - 2) {
							double lat = CollectionUtil.parseDouble(args[++i].replace("", ""));
							double lon = CollectionUtil.parseDouble(args[++i].replace("", ""));
							String mapLink = strings[126];
							options.put(strings[125],
									String.format(mapLink, CollectionUtil.formatDouble(lat, 5),
											CollectionUtil.formatDouble(lon, 5)));
						}
						break;
					} catch (Throwable err) {
						System.err.print(Log.stackTraceOf(err));
						System.err.println();
						if (!lenient) {
							break;
						}
					}
				case 10:
					options.put(keyHelp, strings[130]);
					if (!lenient) {
						break;
					}
				case 11:
					options.put(strings[175], strings[130]);
					if (!lenient) {
						break;
					}
				case 12:
					options.put(strings[170], strings[130]);
					if (!lenient) {
						break;
					}
				case 13:
					try {
						// Needs three following values, formatted with five decimals into the
						// strings[4] pattern; parse errors are printed to standard error.
						if (i < args.length - 3) {
							double x = CollectionUtil.parseDouble(args[++i].replace("", ""));
							double y = CollectionUtil.parseDouble(args[++i].replace("", ""));
							double z = CollectionUtil.parseDouble(args[++i].replace("", ""));
							options.put(strings[16],
									String.format(strings[4], CollectionUtil.formatDouble(x, 5),
											CollectionUtil.formatDouble(y, 5), CollectionUtil.formatDouble(z, 5)));
						}
						break;
					} catch (Throwable err) {
						System.err.print(Log.stackTraceOf(err));
						System.err.println();
						if (!lenient) {
							break;
						}
					}
				case 14:
					// Without a following value, a message naming the flag is printed instead of
					// storing the option.
					if (i < args.length - 1) {
						options.put(strings[22], "" + args[++i]);
						if (!lenient) {
							break;
						}
					}
					System.out.println(CollectionUtil.format(strings[124], argument));
					if (!lenient) {
						break;
					}
				case 15:
					if (i < args.length - 1) {
						options.put(keyProfile, args[++i]);
						if (!lenient) {
							break;
						}
					}
					System.out.println(CollectionUtil.format(strings[2], argument));
					if (!lenient) {
						break;
					}
				case 16:
					options.put(strings[89], strings[130]);
					if (!lenient) {
						break;
					}
				case 17:
					options.put(keyOptions, strings[130]);
					if (!lenient) {
						break;
					}
				case 18:
					// Without a following value, the key is stored as empty, which readLocalKey
					// then returns as the local key.
					if (i < args.length - 1) {
						options.put(localKeyName, args[++i]);
						if (!lenient) {
							break;
						}
					}
					options.put(localKeyName, "");
					break;
			}
		}
		return options;
	}

	public static void notifyListener(AppContext3 listener) {
		// Forwards to the registered instance's hook.
		Launcher2.instance.onStarted(listener);
	}

	/**
	 * Hook for subclasses; the base version does nothing.
	 */
	protected void onStarted(AppContext3 listener) {
	}

	public static void shutdown() {
		// Unbinds the remote service before calling the instance's shutdown hook.
		getSession().unbind2();// disable rmi-service
		if (instance != null) {
			instance.onShutdown();
		}
	}

	/**
	 * Hook for subclasses; the base version does nothing.
	 */
	protected void onShutdown() {
	}
}
