package unnamed;

/**
 * Progress and message sink of an import or export job: progress in percent, a status line, and
 * errors, warnings and information collected during the run. By default messages go to the
 * application log and the progress is kept by {@link #setProgress(float)} implementations;
 * panels and reporters override what they show.
 */
public interface ImportResult extends EventRecord {

    default void addError(String message) {
        logError(message);
    }

    default void addWarning(String message) {
        logWarning(message);
    }

    default void addInfo(String message) {
        logInfo(message);
    }

    default void warn(String message) {
        logWarning(message);
    }

    default void logTrace(String message) {
        Log.logger.trace(message);
    }

    default void logDetail(String message) {
        logDebug(message);
    }

    default void logMessage(String who, String message) {
        logInfo(who + ": " + message);
    }

    default void setStatus(String status) {
        logInfo(status);
    }

    /** Reports progress in percent, 0 to 100; logged at debug level by default. */
    default void setProgress(float percent) {
        logDebug(String.format(java.util.Locale.ROOT, "%.1f%%", percent));
    }

    /** Reports progress (negative for "unknown") together with a status text. */
    default void accept(float percent, String status) {
        if (percent >= 0) {
            setProgress(percent);
        }
        if (status != null) {
            setStatus(status);
        }
    }
}
