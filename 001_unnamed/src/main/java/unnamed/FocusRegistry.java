package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps track of which of a project's windows has the focus: the one that gained it last and has not
 * lost it since.
 */
public class FocusRegistry {

    /**
     * This is null when no registered window has the focus.
     */
    private Object focused;
    private final List<Object> history = new ArrayList<>();

    /** The window that has the focus, or null when none of the registered windows has it. */
    public synchronized Object getFocused() {
        return focused;
    }

    /** The windows in the order they last gained the focus, the most recent last. */
    public synchronized List<Object> getHistory() {
        // The history is returned as a copy, so callers can iterate it without holding the lock.
        return new ArrayList<>(history);
    }

    public synchronized void focusGained(Object window) {
        focused = window;
        // The window is removed before it is added, so it appears only once and moves to the end.
        history.remove(window);
        history.add(window);
    }

    public synchronized void focusLost(Object window) {
        // A late loss from a window that no longer has the focus leaves the current one alone.
        // Windows are compared by identity.
        if (focused == window) {
            focused = null;
        }
    }

    /** The window takes the focus: as {@link #focusGained(Object)}. */
    public void acquire(Object window) {
        focusGained(window);
    }

    /** The window gives the focus up: as {@link #focusLost(Object)}. */
    public void release(Object window) {
        focusLost(window);
    }

    /** Forgets a window, for instance when it is closed. */
    public synchronized void remove(Object window) {
        history.remove(window);
        if (focused == window) {
            focused = null;
        }
    }
}
