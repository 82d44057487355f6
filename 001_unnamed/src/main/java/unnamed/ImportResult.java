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

    /** Reports the title of the job; logged at info level by default. */
    default void logTitle(String title) {
        logInfo(title);
    }

    /** Ends the job as failed: the reason is reported as an error, then the reporting ends. */
    default void abort(String reason) {
        logError(reason);
        // The reason is logged first, before the reporting ends.
        finish();
    }

    /** Reports progress in percent, 0 to 100; logged at debug level by default. */
    default void setProgress(float percent) {
        // Locale.ROOT keeps the decimal point, so 42.5 logs as "42.5%" in any locale.
        logDebug(String.format(java.util.Locale.ROOT, "%.1f%%", percent));
    }

    /** The reporter's name; its class name unless it has one of its own. */
    default String getName() {
        // An anonymous reporter, such as the one derive() makes, gets an empty name from
        // getSimpleName().
        return getClass().getSimpleName();
    }

    /** Same as {@link #setTitle(String)}. */
    default void setHeading(String heading) {
        setTitle(heading);
    }

    // what a job's view shows and keeps, implemented by each reporter
    void setLevel(int level);

    int getCount();

    SessionHandler getModel();

    String getLabel();

    void setTitle(String title);

    void setItems(String[] items);

    void setTooltip(String tooltip);

    void setValues(String[] values);

    java.awt.Component createView(ViewMode mode);

    void reset();

    javax.swing.AbstractButton getButton();

    void refresh();

    /** Takes the progress amount; false when it is not one to show. */
    boolean isValid(Float amount);

    float getRatio();

    StringListStore getSettingsStore();

    void close();

    long getTimeout();

    long getMaxSize();

    ProgressPanel getHandler();

    /** The reporter's number in the list that shows it: the one {@link #setLevel(int)} keeps. */
    @Override
    default int getId() {
        return getCount();
    }

    @Override
    default void setId(int id) {
        setLevel(id);
    }

    /** The view of the reporter in the given mode, see {@link #createView(ViewMode)}. */
    @Override
    default java.awt.Component getComponent(ViewMode mode) {
        return createView(mode);
    }

    /**
     * Adds a line at the given level (a {@link StringListStore} level, e.g. {@link StringListStore#tertiaryLevel}) to
     * the job's report store, and logs it; without a store the line goes to the job's log.
     */
    default void addLine(String level, String message) {
        StringListStore store = getSettingsStore();
        // Without a store the level is dropped, and the line goes to addLog at info level.
        if (store != null) {
            store.log(level, message);
        } else {
            addLog(message);
        }
    }

    /** Adds a line to the job's log; logged at info level by default. */
    default void addLog(String message) {
        logInfo(message);
    }

    /** Reports the job's outcome as its status line. */
    default void setResult(String result) {
        setStatus(result);
    }

    /** Reports a line of the job's progress; logged at info level by default. */
    default void report(String message) {
        logInfo(message);
    }

    /** Reports the message at the level: errors and warnings go to their log methods, the rest as information. */
    default void putValue(Key level, String message) {
        // Levels are compared by identity. Any other level, null included, is logged as
        // information.
        if (level == Key.ERROR) {
            logError(message);
        } else if (level == Key.WARN) {
            logWarning(message);
        } else {
            logInfo(message);
        }
    }

    /** Same as {@link #accept(float, String)}; either may be null, a null progress is not reported. */
    default void accept(Float percent, String status) {
        // A null progress becomes -1, which the method below skips.
        accept(percent == null ? -1f : percent.floatValue(), status);
    }

    /** Reports progress (negative for "unknown") together with a status text. */
    default void accept(float percent, String status) {
        // NaN also fails this test, so it is never reported.
        if (percent >= 0) {
            setProgress(percent);
        }
        if (status != null) {
            setStatus(status);
        }
    }

    /** Reports the failure of the job: the exception goes to the error log. */
    default void setException(Exception e) {
        logException(e);
    }

    /**
     * A reporter for a part of the job: its progress (null for "unknown") and status go to the consumer, its errors,
     * warnings, status lines and exceptions to this reporter.
     */
    default ImportResult derive(java.util.function.BiConsumer<Float, String> progress) {
        // Only the methods overridden below go to the parent. The rest, such as addInfo or
        // logTitle, keep their defaults on the new reporter.
        ImportResult parent = this;
        return new ImportResult() {
            @Override
            public void accept(float percent, String status) {
                // Progress given through accept never reaches setProgress here. For example,
                // accept(-1f, "x") hands the consumer (null, "x").
                progress.accept(percent >= 0 ? percent : null, status);
            }

            @Override
            public void addError(String message) {
                parent.addError(message);
            }

            @Override
            public void addWarning(String message) {
                parent.addWarning(message);
            }

            // A status given through accept goes to the consumer. Only direct setStatus calls
            // reach the parent.
            @Override
            public void setStatus(String status) {
                parent.setStatus(status);
            }

            @Override
            public void setException(Exception e) {
                parent.setException(e);
            }

            @Override
            public java.awt.Component createView(ViewMode mode) {
                return parent.createView(mode);
            }

            @Override
            public javax.swing.AbstractButton getButton() {
                return parent.getButton();
            }

            @Override
            public void setLevel(int level) {
                parent.setLevel(level);
            }

            @Override
            public int getCount() {
                return parent.getCount();
            }

            @Override
            public SessionHandler getModel() {
                return parent.getModel();
            }

            @Override
            public String getLabel() {
                return parent.getLabel();
            }

            @Override
            public void setTitle(String title) {
                parent.setTitle(title);
            }

            @Override
            public void setItems(String[] items) {
                parent.setItems(items);
            }

            @Override
            public void setTooltip(String tooltip) {
                parent.setTooltip(tooltip);
            }

            @Override
            public void setValues(String[] values) {
                parent.setValues(values);
            }

            @Override
            public void reset() {
                parent.reset();
            }

            @Override
            public void refresh() {
                parent.refresh();
            }

            @Override
            public boolean isValid(Float amount) {
                return parent.isValid(amount);
            }

            @Override
            public float getRatio() {
                return parent.getRatio();
            }

            @Override
            public StringListStore getSettingsStore() {
                return parent.getSettingsStore();
            }

            @Override
            public void close() {
                parent.close();
            }

            @Override
            public long getTimeout() {
                return parent.getTimeout();
            }

            @Override
            public long getMaxSize() {
                return parent.getMaxSize();
            }

            @Override
            public ProgressPanel getHandler() {
                return parent.getHandler();
            }
        };
    }

    /** Reports a failed step: the message as an error, then its cause as the job's exception. */
    default void addFailure(String message, Exception cause) {
        // With a null cause, only the error is reported.
        addError(message);
        if (cause != null) {
            setException(cause);
        }
    }

    /** Reports the time the job took, as text (see {@link Log#elapsed}); logged at info level by default. */
    default void setElapsed(String elapsed) {
        logInfo(elapsed);
    }
}
