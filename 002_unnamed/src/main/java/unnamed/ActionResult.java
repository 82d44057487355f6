package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The outcome of an action as the user sees it: a titled, numbered list of message lines.
 * Panels show it; loggers of long jobs collect into it. {@link #SUCCESS} and {@link #FAILED} are
 * the plain outcomes of actions that report nothing more.
 */
public interface ActionResult {

    /**
     * Shared instances: lines added to SUCCESS or FAILED from anywhere pile up in the one object
     * for the life of the program.
     */
    ActionResult SUCCESS = new Outcome("SUCCESS");

    ActionResult FAILED = new Outcome("FAILED");

    void setIndex(int index);

    int getIndex();

    /** The index under another name: the result's place among those shown. */
    default int getId() {
        return getIndex();
    }

    default void setId(int id) {
        setIndex(id);
    }

    default int getSelection() {
        return getIndex();
    }

    default void setSelection(int index) {
        setIndex(index);
    }

    void setTitle(String title);

    String getTitle();

    /** The message lines, oldest first. */
    List<String> getItems();

    void addItem(String item);

    void removeItem(String item);

    default void addItems(String[] items) {
        for (String item : items) {
            addItem(item);
        }
    }

    default void removeItems(String[] items) {
        for (String item : items) {
            removeItem(item);
        }
    }

    default void logMessage(String message) {
        addItem(message);
    }

    default void log(String message) {
        addItem(message);
    }

    default void logLine(String message) {
        addItem(message);
    }

    default void addMessage(String message) {
        addItem(message);
    }

    default void error(String message) {
        addItem(message);
    }

    /** Writes the title and the message lines to the log. */
    default void printStatus() {
        // The first line follows the title on the same line: "Import: a\nb".
        Log.logger.info(getTitle() + ": " + String.join("\n", getItems()));
    }

    /** Shows the result to the user; a plain result, shown by no panel, writes it to the log. */
    default void report() {
        printStatus();
    }

    /** Adds the error as a message line. */
    default void report(Throwable error) {
        // A null error becomes the line "null".
        error(String.valueOf(error));
    }

    /** Adds the message as a line. */
    default void report(LocalizedMessage message) {
        addItem(String.valueOf(message));
    }

    /** Adds the message as a line headed by its level. */
    default void log(Level2 level, String message) {
        addItem(level + ": " + message);
    }

    /** Records whether the action succeeded; a plain result keeps it as a closing line. */
    default void setSucceeded(boolean succeeded) {
        // Appends "title: succeeded" or "title: failed", e.g. "Import: failed".
        addItem(getTitle() + (succeeded ? ": succeeded" : ": failed"));
    }

    /** Sets the message shown with the result; a plain result keeps it as a line. */
    default void setMessage(String message) {
        addItem(message);
    }

    /** Describes one entry of the result; a plain result keeps it as a "key: description" line. */
    default void setDescription(String key, String description) {
        addItem(key + ": " + description);
    }

    /** The kind a panel shows the result as; a plain result, shown by no panel, has none (null). */
    default ItemKind2 getKind() {
        return null;
    }

    /** Brings the result's view to the button state and returns it; a plain result has no view (null). */
    default java.awt.Component applyState(ButtonState state) {
        return null;
    }

    /** The result's view laid out for a list, or as hovered for any other layout; a plain result has none (null). */
    default java.awt.Component createComponent(Layout2 layout) {
        // Only the LIST layout gets the list state; every other layout, null included, gets the
        // hovered one.
        return applyState(layout == Layout2.LIST ? ButtonState.LIST : ButtonState.HOVER);
    }

    /** The names a search finds the result by: its message lines. */
    default List<String> getNames() {
        return getItems();
    }

    /** Redraws the result's view; a plain result has no view, so only its lines go to the log. */
    default void refreshView() {
        printStatus();
    }

    /** The button that closes the result's view; a plain result has no view (null). */
    default javax.swing.AbstractButton getCloseButton() {
        return null;
    }

    /** Content shown below the lines; a plain result has none (null). */
    default MultiValueStore getExtraContent() {
        return null;
    }

    /** Takes the result away from the user; a plain result is closed. */
    default void dismiss() {
        // Dismissing closes, so a result that holds something overrides close to release it.
        close();
    }

    /** Called when the job that reports here ends; a plain result has nothing to complete. */
    default void finish() {
    }

    /** Called when nothing more will be reported; a plain result holds nothing to release. */
    default void close() {
    }

    /** A result that keeps its lines in memory. */
    final class Outcome implements ActionResult {
        /**
         * Synchronized so job threads may add lines while others read; getItems hands out a copy,
         * so callers iterate without a lock.
         */
        private final List<String> items = Collections.synchronizedList(new ArrayList<>());
        private String title;
        /**
         * -1 until an index is set.
         */
        private int index = -1;

        public Outcome(String title) {
            this.title = title;
        }

        @Override
        public void setIndex(int index) {
            this.index = index;
        }

        @Override
        public int getIndex() {
            return index;
        }

        @Override
        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public List<String> getItems() {
            return new ArrayList<>(items);
        }

        @Override
        public void addItem(String item) {
            items.add(item);
        }

        @Override
        public void removeItem(String item) {
            // Removes the first equal line only.
            items.remove(item);
        }

        @Override
        public String toString() {
            return title;
        }
    }
}
