package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Where a job reports to: its title, its progress in percent, its messages and log lines, the
 * items it lists and its timing. Each reporter keeps what it can show (a progress card, a log, a
 * forwarding proxy) and overrides the methods for that; the other methods come down, by default,
 * to a few core ones: progress to {@link #acceptProgress}, messages to {@link #acceptMessage} and
 * {@link #logMessage}, warnings and errors to the application log.
 */
public interface DataSource2 extends BiConsumer<Float, String>, ActionResult {

    // ---------------------------------------------------------------- core

    /** Progress reported so far, in percent. */
    float getProgress();

    void setTitle(String title);

    /** When the job started, in milliseconds since 1970. */
    long getStartTime();

    /** Reports progress and a message at once; either may be null. */
    @Override
    default void accept(Float progress, String message) {
        // A null or empty message does not reach setMessage, so a progress-only call leaves the
        // message alone. The message is set first, then the progress.
        if (message != null && !message.isEmpty()) {
            setMessage(message);
        }
        if (progress != null) {
            setProgress(progress);
        }
    }

    /** A reporter that also hands progress and messages to the consumer. */
    default DataSource2 wrap(BiConsumer<Float, String> consumer) {
        return new ForwardingSink(this, consumer);
    }

    // ---------------------------------------------------------------- progress

    default void reportProgress(Float value) {
        setProgress(value);
    }

    default boolean setProgress(Float value) {
        return updateProgress(value);
    }

    default boolean updateProgress(Float value) {
        return acceptProgress(value);
    }

    /** Takes the progress; true if it was shown. A reporter that shows none writes it to the debug log. */
    default boolean acceptProgress(Float value) {
        // Returns false because nothing was shown. The value is logged as is: 42.5 gives "Title:
        // 42.5%".
        logDebug(getTitle() + ": " + value + "%");
        return false;
    }

    // ---------------------------------------------------------------- messages

    default void setMessage(String message) {
        acceptMessage(message);
    }

    default void acceptMessage(String message) {
        logMessage(message);
    }

    default void reportStatus(String status) {
        setMessage(status);
    }

    default void notifyStep(String step) {
        setMessage(step);
    }

    default void setDetail(String detail) {
        setMessage(detail);
    }

    /** Reports the last message and ends the job. */
    default void complete(String message) {
        // The message is set before finish, so it is reported ahead of the timing line.
        setMessage(message);
        finish();
    }

    default void logMessage(String message) {
        Log.logger.info(message);
    }

    default void log(String line) {
        logLine(line);
    }

    default void log(String tag, String message) {
        logValue(tag, message);
    }

    default void log(String tag, LocalizedMessage message) {
        // A null message is passed on as null; logValue then writes "tag: null".
        log(tag, message == null ? null : message.toString());
    }

    default void logLine(String line) {
        logMessage(line);
    }

    default void logValue(String key, String value) {
        // Without a key only the value is written: (null, "done") gives "done", ("step", "done")
        // gives "step: done".
        logLine(key == null ? value : key + ": " + value);
    }

    default void info(String message) {
        logNotice(message);
    }

    default void logNotice(String message) {
        logMessage(message);
    }

    default void addInfo(String message) {
        info(message);
    }

    default void addException(Throwable error) {
        reportException(error);
    }

    default void logDebug(String message) {
        Log.logger.debug(message);
    }

    default void warn(String message) {
        logWarning(message);
    }

    default void logWarning(String message) {
        Log.logger.warn(message);
    }

    default void error(String message) {
        logError(message);
    }

    default void error(Throwable error) {
        reportException(error);
    }

    default void info(LocalizedMessage message) {
        info(message == null ? null : message.toString());
    }

    default void error(LocalizedMessage message) {
        error(message == null ? null : message.toString());
    }

    default void reportError(String message) {
        logError(message);
    }

    default void notifyError(String message) {
        logError(message);
    }

    /** Reports that the job failed. */
    default void fail(String message) {
        logError(message);
    }

    default void reportException(Throwable error) {
        logError(Log.stackTrace(error));
    }

    default void logError(String message) {
        Log.logger.error(message);
    }

    /** Keeps messages of the given level and above only; a reporter without levels can't. */
    default void setVerbosity(int level) {
        // Throws unless overridden; callers must allow for a reporter that cannot filter.
        throw new UnsupportedOperationException(getClass().getName() + " has no verbosity levels");
    }

    // ---------------------------------------------------------------- names

    default String getTitle() {
        return getLabel();
    }

    default String getLabel() {
        return getText();
    }

    default String getText() {
        return getName();
    }

    default String getName() {
        return getClass().getSimpleName();
    }

    default void setLabel(String label) {
        setTitle(label);
    }

    default void setText(String text) {
        setTitle(text);
    }

    default void setCaption(String caption) {
        setTitle(caption);
    }

    default void setName(String name) {
        setTitle(name);
    }

    default void setKey(String key) {
        setName(key);
    }

    default void setHint(String hint) {
        setTooltip(hint);
    }

    /** The help text of the reporter; one that shows none writes it to the debug log. */
    default void setTooltip(String tooltip) {
        logDebug(tooltip);
    }

    // ---------------------------------------------------------------- place

    default int getIndex() {
        return getSelection();
    }

    /** Where the reporter stands in its list, -1 when it stands in none. */
    default int getSelection() {
        return -1;
    }

    default void setIndex(int index) {
        setSelection(index);
    }

    /**
     * Throws unless overridden, even though getSelection answers -1 by default.
     */
    default void setSelection(int index) {
        throw new UnsupportedOperationException(getClass().getName() + " stands in no list");
    }

    // ---------------------------------------------------------------- items and details

    default int getCount() {
        // Zero by default, since getItems gives an empty list.
        return getEntries().size();
    }

    default List<String> getEntries() {
        return getItems();
    }

    /** The lines the reporter lists; none when it keeps no lines. */
    default List<String> getItems() {
        // List.of is unmodifiable. A reporter that keeps lines overrides this together with
        // addItem and removeItem.
        return List.of();
    }

    default void addItem(String item) {
        throw new UnsupportedOperationException(getClass().getName() + " keeps no lines");
    }

    default void addItems(String[] items) {
        // A null array throws NullPointerException; items are added in order, each through
        // addItem.
        for (String item : items) {
            addItem(item);
        }
    }

    default void removeItem(String item) {
        throw new UnsupportedOperationException(getClass().getName() + " keeps no lines");
    }

    default void removeItems(String[] items) {
        for (String item : items) {
            removeItem(item);
        }
    }

    /** Replaces the listed lines by the given ones. */
    default void setItems(String[] items) {
        // The lines are copied first, so removing them does not change the list being walked. With
        // the default addItem and removeItem this throws as soon as there is a line to remove or
        // add.
        List<String> current = new ArrayList<>(getItems());
        removeItems(current.toArray(new String[0]));
        addItems(items);
    }

    default void setOptions(String[] options) {
        setItems(options);
    }

    default void setTags(String[] tags) {
        setOptions(tags);
    }

    default void put(String section, String key) {
        addDetail(section, key);
    }

    /** A named detail of the job; a reporter without a detail list logs it. */
    default void addDetail(String key, String value) {
        logValue(key, value);
    }

    default void clearDetails() {
        throw new UnsupportedOperationException(getClass().getName() + " keeps no details");
    }

    // ---------------------------------------------------------------- handler and views

    default ActionHandler getHandler() {
        return getSpec();
    }

    /** What handles the reporter's action, null when it has none. */
    default ActionHandler getSpec() {
        return null;
    }

    /** The store the reporter writes its values to, null when it writes to none. */
    default MultiValueStore getDelegate() {
        return null;
    }

    default ProgressPanel getModel() {
        return getProgressBar();
    }

    default ProgressPanel getProgressBar() {
        return getInfo();
    }

    /** The panel that shows the progress, null when the reporter shows none. */
    default ProgressPanel getInfo() {
        return null;
    }

    default Component createComponent(ButtonState state) {
        return getView(state);
    }

    default Component getView(ButtonState state) {
        return layoutFor(state);
    }

    /** A panel with the title and a bar showing the progress so far. */
    default JPanel layoutFor(ButtonState state) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JLabel(getTitle()), BorderLayout.NORTH);
        JProgressBar bar = new JProgressBar(0, 100);
        // Math.round turns 42.6 into 43. The bar's model clamps values outside 0 to 100.
        bar.setValue(Math.round(getProgress()));
        bar.setStringPainted(true);
        panel.add(bar, BorderLayout.CENTER);
        return panel;
    }

    default AbstractButton getButton() {
        return getActionButton();
    }

    /** A button that stops the job. */
    default AbstractButton getActionButton() {
        JButton button = new JButton(getTitle());
        // Each call makes a new button; pressing it calls stop on this reporter.
        button.addActionListener(e -> stop());
        return button;
    }

    default void flush() {
        printStatus();
    }

    default void refresh() {
        requestRefresh();
    }

    default void requestRefresh() {
        printStatus();
    }

    /** Writes the title and progress so far. */
    default void printStatus() {
        logMessage(getTitle() + ": " + getProgress() + "%");
    }

    // ---------------------------------------------------------------- timing and life

    default void resetTimer() {
        start();
    }

    default void start() {
        throw new UnsupportedOperationException(getClass().getName() + " keeps no timer");
    }

    /** Starts over: no progress, timer reset. */
    default void reset() {
        // Progress goes to 0 before the timer restarts. With the default start, which throws, the
        // progress is already reset when the exception comes.
        setProgress(0f);
        resetTimer();
    }

    default long getElapsed() {
        return getElapsedTime();
    }

    default long getElapsedTime() {
        // Milliseconds from getStartTime to now: started at 1000, now 4500, gives 3500.
        return System.currentTimeMillis() - getStartTime();
    }

    default long getEndTime() {
        // Start plus elapsed comes to the current time, 1000 + 3500 = 4500, unless getElapsedTime
        // is overridden.
        return getStartTime() + getElapsedTime();
    }

    default void close() {
        // close, finish and requestRemoval all end in stop.
        finish();
    }

    default void finish() {
        stop();
    }

    /** Ends the job; a reporter without a view writes how long it took. */
    default void stop() {
        // For example "Export: 3500 ms".
        logMessage(getTitle() + ": " + getElapsed() + " ms");
    }

    default void requestRemoval() {
        finish();
    }
}
