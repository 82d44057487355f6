package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the messages of a running job (errors, warnings, information, debug output). By default
 * the messages go to the application log; reporters that show or collect them override the
 * methods they handle.
 */
public interface EventRecord {

    default void logError(String message) {
        Log.logger.error(message);
    }

    default void logWarning(String message) {
        Log.logger.warn(message);
    }

    /**
     * info, setMessage, logMessage, showInfo and setComment all end here by default, so overriding
     * this catches them all.
     */
    default void logInfo(String message) {
        Log.logger.info(message);
    }

    default void logDebug(String message) {
        Log.logger.debug(message);
    }

    /**
     * The show methods only log by default; a reporter that shows messages to the user overrides
     * them.
     */
    default void showError(String message) {
        logError(message);
    }

    default void showWarning(String message) {
        logWarning(message);
    }

    default void showInfo(String message) {
        logInfo(message);
    }

    /** A message of the job as plain text; by default it goes to the log as information. */
    default void logMessage(String message) {
        logInfo(message);
    }

    default void logMessage(LocalizedString message) {
        // String.valueOf makes a null message log as "null" instead of throwing.
        logInfo(String.valueOf(message));
    }

    default void logException(Exception e) {
        Log.logger.error(String.valueOf(e), e);
    }

    /** A message of the given category; by default it goes to the log as information. */
    default void log(MessageCategory category, LocalizedString message) {
        // The category is ignored by default.
        logMessage(message);
    }

    /** A message at the given severity: errors and warnings go to their log methods, the rest as information. */
    default void logText(Severity severity, String message) {
        if (severity == Severity.ERROR) {
            logError(message);
        } else if (severity == Severity.WARNING) {
            logWarning(message);
        } else {
            // Any other severity, null included, is logged as information.
            logInfo(message);
        }
    }

    default void error(String message) {
        logError(message);
    }

    default void info(String message) {
        logInfo(message);
    }

    default void info(LocalizedString message) {
        info(String.valueOf(message));
    }

    default void error(LocalizedString message) {
        error(String.valueOf(message));
    }

    /** Same as {@link #exception(Exception)}. */
    default void error(Exception e) {
        exception(e);
    }

    default void warning(String message) {
        logWarning(message);
    }

    default void exception(Exception e) {
        logException(e);
    }

    default void setMessage(String message) {
        logInfo(message);
    }

    /** Names the job whose messages the reporter receives; by default the id goes to the debug log. */
    default void setId(String id) {
        // Unlike setId(int), this overload gives the record no number; it only goes to the debug
        // log.
        logDebug(id);
    }

    /**
     * Numbers that {@link #setId(int)} gave to records that keep none of their own (weakly held, by identity of
     * the record); records that keep their number override {@link #getId()} and {@link #setId(int)}.
     */
    java.util.Map<EventRecord, Integer> NUMBERS = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

    /** The record's number in the list that shows it (see {@link ComponentFactory2}); negative while it has none. */
    default int getId() {
        Integer number = NUMBERS.get(this);
        // -1 while no number was given.
        return number == null ? -1 : number;
    }

    /** Gives the record its number in the list that shows it. */
    default void setId(int id) {
        // The map holds the record weakly, so a number does not keep the record alive.
        NUMBERS.put(this, id);
    }

    /**
     * The component that shows the record in the given mode: the record itself when it is a component, else
     * none.
     */
    default java.awt.Component getComponent(ViewMode mode) {
        // Records that are not components show nothing.
        return this instanceof java.awt.Component ? (java.awt.Component) this : null;
    }

    /** Brings the reporter's messages before the user; for the application log that is writing them out. */
    default void show() {
        // By default show and finish do the same thing: they only flush.
        flush();
    }

    /** Names of the entries recorded so far; none for a reporter that keeps no record. */
    default List<String> getNames() {
        // A new list on each call, so callers may change it freely.
        return new ArrayList<>();
    }

    /** Ends the job's reporting: writes out what is buffered. */
    default void finish() {
        flush();
    }

    /**
     * Writes out buffered messages. The application log writes each message at once, so by
     * default nothing is left to write; collecting reporters override this.
     */
    default void flush() {
        // nothing buffered by default: messages went to the log as they came
    }

    /**
     * Forgets the messages recorded so far. The application log keeps no record of its own, so by default
     * there is nothing to forget; collecting reporters override this.
     */
    default void clear() {
        // nothing recorded by default: messages went to the log as they came
    }

    /** Adds a comment to the record; by default it goes to the log as information. */
    default void setComment(String comment) {
        logInfo(comment);
    }
}
