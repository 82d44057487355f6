package unnamed;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.FileAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.layout.PatternLayout;

/**
 * The application's log: one log4j logger (reachable under the several field names the code uses),
 * helpers that turn exceptions and durations into log text, log files and session marks.
 */
public class Log {

    /** Name of the application's logger. */
    public static final String NAME = "unnamed";

    /** Line pattern of the log files. */
    public static final String PATTERN = "%d{yyyy-MM-dd HH:mm:ss.SSS} %-5level [%t] %msg%n";

    /** Extension of the log files. */
    public static final String EXTENSION = ".log";

    /**
     * Every alias below is this same logger instance, so a level or appender set through one
     * applies to all of them.
     */
    public static final Logger logger = LogManager.getLogger(NAME);
    public static final Logger Logs = logger;
    public static final Logger LOGGER = logger;
    public static final Logger LOG = logger;
    public static final Logger logs = logger;
    public static final Logger log = logger;
    public static final Logger mainLogger = logger;
    public static final Logger DEFAULT = logger;
    public static final Logger errors = logger;
    public static final Logger r = logger;
    public static final Logger LayerRegistry = logger;

    /** Level of the messages about missing resources and translations. */
    public static Level level = Level.DEBUG;

    /** Level of the trace messages. */
    public static Level traceLevel = Level.TRACE;

    /** Folder of the log files, null until logging is configured. */
    public static File logDirectory;

    /** Time the log was loaded, in milliseconds. */
    public static final long startTime = System.currentTimeMillis();

    /** Current session number, see {@link #nextSession()}. */
    public static int session;

    /** Start of the current timed step, see {@link #newTimer()}. */
    public static long timer = startTime;

    /**
     * Both counters start at 0, so the first session number and the first id handed out are 1.
     */
    private static final AtomicInteger sessions = new AtomicInteger();
    private static final AtomicInteger ids = new AtomicInteger();

    /** Messages written through the helpers, by level: fatal, error, warn, info, debug. */
    private static int[] counts = new int[5];

    protected Log() {
    }

    // ------------------------------------------------------------------ messages

    public static void info(String message) {
        write(Level.INFO, message);
    }

    public static void debug(String message) {
        write(Level.DEBUG, message);
    }

    public static void warning(String message) {
        write(Level.WARN, message);
    }

    public static void log(String message) {
        write(Level.INFO, message);
    }

    public static void message(String message) {
        write(Level.INFO, message);
    }

    /**
     * Logs a message with the time it refers to.
     *
     * @param message text
     * @param time    time in milliseconds
     */
    public static void write(String message, long time) {
        write(Level.INFO, formatTimestamp(time) + " " + message);
    }

    /**
     * Counting happens under the class lock, the same lock snapshot and restore take, so they
     * always see whole counts.
     */
    private static synchronized void write(Level lvl, String message) {
        logger.log(lvl, message);
        // log4j levels are multiples of 100: FATAL 100 gives index 0 and DEBUG 500 gives index 4.
        // TRACE (600) gives 5, OFF gives -1, and ALL is far out of range, so those are not
        // counted. A custom level of 350 would count as a warning (index 2).
        int index = lvl.intLevel() / 100 - 1;
        if (index >= 0 && index < counts.length)
            counts[index]++;
    }

    /** @return the number of messages written through the helpers, by level (fatal, error, warn, info, debug) */
    public static synchronized int[] snapshot() {
        // A copy, so callers cannot change the live counts.
        return counts.clone();
    }

    /** Sets the message counts back to those of a {@link #snapshot()}. */
    public static synchronized void restore(int[] snapshot) {
        // Pads with zeros or cuts the array to five entries. A null snapshot throws
        // NullPointerException.
        counts = Arrays.copyOf(snapshot, counts.length);
    }

    // ------------------------------------------------------------------ sessions, ids, timers

    /** @return a new session number */
    public static int nextSession() {
        // Atomic, so callers need no lock and never get the same number twice.
        return sessions.incrementAndGet();
    }

    /** Logs a mark line for a session. */
    public static void mark(String label, int sessionNumber) {
        write(Level.INFO, label + " #" + sessionNumber + " " + formatTimestamp(System.currentTimeMillis()));
    }

    /** @return a new number, unique in this run */
    public static int nextId() {
        return ids.incrementAndGet();
    }

    /** @return the current time in milliseconds */
    public static long now() {
        return System.currentTimeMillis();
    }

    /** @return a timer started now, to give to {@link #logTime(String, long)} */
    public static long newTimer() {
        return System.currentTimeMillis();
    }

    /** Logs the time passed since a timer was started. */
    public static void logTime(String label, long timerStart) {
        // The duration follows the label with no space between them, so "Load: " gives "Load: 250
        // ms".
        write(Level.INFO, label + formatDuration(System.currentTimeMillis() - timerStart));
    }

    /** Logs at debug level the time passed since start. */
    public static void logElapsed(String label, long start) {
        write(Level.DEBUG, label + " " + elapsed(start));
    }

    /** @return the time passed since start (milliseconds), as text */
    public static String elapsed(long start) {
        return formatDuration(System.currentTimeMillis() - start);
    }

    /**
     * Logs and returns a label with the time passed since start.
     *
     * @return label followed by the time passed
     */
    public static String elapsed(String label, long start) {
        // As in logTime, no space is added between the label and the duration.
        String text = label + elapsed(start);
        write(Level.DEBUG, text);
        return text;
    }

    // ------------------------------------------------------------------ durations

    public static double millisToSeconds(long millis) {
        return millis / 1000.0;
    }

    /**
     * Formats a duration: milliseconds under a second, seconds under a minute, else hours:minutes:seconds.
     *
     * @param millis duration in milliseconds
     */
    public static String formatDuration(long millis) {
        long abs = Math.abs(millis);
        // The sign is kept apart from the magnitude, so -1500 gives "-1.500 s".
        String sign = millis < 0 ? "-" : "";
        if (abs < 1000)
            return sign + abs + " ms";
        if (abs < 60_000)
            return sign + String.format("%.3f s", millisToSeconds(abs));
        // Hours do not wrap at 24: 90_000_000 ms gives "25:00:00.000".
        long hours = abs / 3_600_000;
        long minutes = abs / 60_000 % 60;
        long seconds = abs / 1000 % 60;
        // 3_723_456 ms gives 1 h, 2 min, 3 s and 456 ms, shown as "1:02:03.456".
        return sign + String.format("%d:%02d:%02d.%03d", hours, minutes, seconds, abs % 1000);
    }

    public static String formatTime(long millis) {
        return formatDuration(millis);
    }

    public static String formatMillis(long millis) {
        return formatDuration(millis);
    }

    /** @return the time between two timestamps in milliseconds, as text */
    public static String formatDelta(long from, long to) {
        return formatDuration(to - from);
    }

    private static String formatTimestamp(long time) {
        // A new format on each call, because SimpleDateFormat is not thread-safe. It uses the
        // default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(time));
    }

    // ------------------------------------------------------------------ exceptions

    /** @return the exception with its stack trace and causes, as text */
    public static String describe(Throwable throwable) {
        // A null throwable gives the text "null".
        if (throwable == null)
            return String.valueOf((Object) null);
        StringWriter text = new StringWriter();
        // Closing the PrintWriter flushes it. Closing a StringWriter has no effect, so its text
        // can still be read after the block.
        try (PrintWriter writer = new PrintWriter(text)) {
            throwable.printStackTrace(writer);
        }
        return text.toString();
    }

    /** @return the header line followed by the exception's stack trace */
    public static String describe(Throwable throwable, String header) {
        // The header comes first, then the platform line separator, then the stack trace.
        return header + System.lineSeparator() + describe(throwable);
    }

    public static String format(Throwable throwable) {
        return describe(throwable);
    }

    public static String format(Throwable throwable, String header) {
        return describe(throwable, header);
    }

    public static String formatThrowable(Throwable throwable) {
        return describe(throwable);
    }

    public static String formatThrowable(Throwable throwable, String header) {
        return describe(throwable, header);
    }

    public static String stackTrace(Throwable throwable) {
        return describe(throwable);
    }

    public static String stackTraceOf(Throwable throwable) {
        return describe(throwable);
    }

    public static String getStackTrace(Throwable throwable) {
        return describe(throwable);
    }

    public static String stackTraceText(Throwable throwable) {
        return describe(throwable);
    }

    public static String formatStackTrace(Throwable throwable) {
        return describe(throwable);
    }

    public static String formatException(Throwable throwable) {
        return describe(throwable);
    }

    public static String formatException(Throwable throwable, String header) {
        return describe(throwable, header);
    }

    public static String formatTrace(Throwable throwable) {
        return describe(throwable);
    }

    public static String formatError(Throwable throwable) {
        return describe(throwable);
    }

    public static String exceptionText(Throwable throwable) {
        return describe(throwable);
    }

    public static String toText(Throwable throwable) {
        return describe(throwable);
    }

    public static String toLogText(Throwable throwable) {
        return describe(throwable);
    }

    public static String toMessage(Throwable throwable) {
        return describe(throwable);
    }

    public static String trace(Throwable throwable) {
        return describe(throwable);
    }

    public static String wrap(Throwable throwable) {
        return describe(throwable);
    }

    public static String toErrorText(Throwable throwable) {
        return describe(throwable);
    }

    /** @return the stack trace of the innermost cause of the exception */
    public static String unwrap(Throwable throwable) {
        Throwable cause = throwable;
        // The walk stops at the last cause, or at a throwable that is its own cause. A null
        // argument gives "null".
        while (cause != null && cause.getCause() != null && cause.getCause() != cause)
            cause = cause.getCause();
        return describe(cause);
    }

    // ------------------------------------------------------------------ log files

    /**
     * Sets the log folder and starts writing the log to a file named after the program in it.
     *
     * @param name name of the log file, without extension
     */
    public static void init(String name) {
        // Uses logDirectory once it is set, otherwise "logs" under the user's home, so "app" gives
        // <home>/logs/app.log.
        File folder = logDirectory != null ? logDirectory : new File(System.getProperty("user.home"), "logs");
        openFileAppender(folder.toPath().resolve(name + EXTENSION), Level.DEBUG);
    }

    /**
     * Sets the log folder and starts writing the log to a file in it.
     *
     * @param baseDir log folder
     */
    public static void configure(String baseDir) {
        // Replaces any earlier folder. The file is always named after NAME, so it is
        // <baseDir>/unnamed.log.
        logDirectory = new File(baseDir);
        openFileAppender(logDirectory.toPath().resolve(NAME + EXTENSION), Level.DEBUG);
    }

    public static Path open(Path file, Level fileLevel) {
        return openFileAppender(file, fileLevel);
    }

    /**
     * Writes the messages of the logger, from the given level up, to a file too.
     *
     * @param file      log file, created with its folder when missing, appended to when present
     * @param fileLevel lowest level written to the file
     * @return the file
     */
    public static synchronized Path openFileAppender(Path file, Level fileLevel) {
        File parent = file.toAbsolutePath().getParent().toFile();
        // A folder that cannot be created is only reported; setup carries on.
        if (!parent.isDirectory() && !parent.mkdirs())
            logger.warn("Cannot create log folder " + parent);
        // The folder of the first file opened becomes logDirectory, unless a folder was already
        // set.
        if (logDirectory == null)
            logDirectory = parent;

        // The cast needs log4j-core as the logging implementation; with any other implementation
        // it throws ClassCastException.
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        Configuration config = context.getConfiguration();
        Layout<String> layout = PatternLayout.newBuilder().withConfiguration(config).withPattern(PATTERN).build();
        FileAppender appender = FileAppender.newBuilder()
                .setName(file.toString())
                .withFileName(file.toString())
                .withAppend(true)
                .setLayout(layout)
                .setConfiguration(config)
                .build();
        // The appender is started before it is attached, so it can take events as soon as the
        // loggers are updated.
        appender.start();
        config.addAppender(appender);

        // getLoggerConfig returns the nearest ancestor, often the root, when NAME has no config of
        // its own. The name check stops the ancestor from being changed, and a config of its own
        // is made instead. Additivity keeps the parent's appenders receiving events.
        LoggerConfig loggerConfig = config.getLoggerConfig(NAME);
        if (!NAME.equals(loggerConfig.getName())) {
            loggerConfig = LoggerConfig.newBuilder()
                    .withLoggerName(NAME)
                    .withLevel(fileLevel)
                    .withAdditivity(true)
                    .withConfig(config)
                    .build();
            config.addLogger(NAME, loggerConfig);
        } else if (fileLevel.isLessSpecificThan(loggerConfig.getLevel())) {
            loggerConfig.setLevel(fileLevel);
        }
        loggerConfig.addAppender(appender, fileLevel, null);
        // Without this, loggers that already exist, such as the static one above, would keep their
        // old configuration.
        context.updateLoggers();
        return file;
    }

    /**
     * @param folder log folder (may be null)
     * @param count  most files returned
     * @return the most recently changed log files of the folder, newest first
     */
    public static File[] recentFiles(File folder, int count) {
        // A null folder, or one that cannot be listed (listFiles gives null), gives an empty
        // array.
        if (folder == null)
            return new File[0];
        File[] files = folder.listFiles((dir, name) -> name.endsWith(EXTENSION));
        if (files == null)
            return new File[0];
        // Newest first. A file that has vanished reports lastModified 0, so it sorts last.
        Arrays.sort(files, Comparator.comparingLong(File::lastModified).reversed());
        // count is clamped to 0..files.length, so a negative count gives an empty array.
        return Arrays.copyOf(files, Math.min(Math.max(count, 0), files.length));
    }

    public static File[] listRecentFiles(File folder, int count) {
        return recentFiles(folder, count);
    }
}
