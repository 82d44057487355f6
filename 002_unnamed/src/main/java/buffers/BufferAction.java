package buffers;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.BufferKind;

/**
 * Toolbar actions that show or hide one of the extra render buffers as a layer of the view.
 */
public enum BufferAction {
    CLASHES(BufferKind.CLASHES);

    /**
     * Shared by all constants and keyed by buffer key; constants with the same key share one shown
     * state.
     */
    private static final Set<String> shownLayers = ConcurrentHashMap.newKeySet();

    private final BufferKind kind;

    BufferAction(BufferKind kind) {
        this.kind = kind;
    }

    /** The buffer this action shows or hides. */
    public BufferKind getKind() {
        return kind;
    }

    /** Whether the buffer's layer is shown. */
    public boolean isShown() {
        return shownLayers.contains(kind.getKey());
    }

    /** Shows the buffer's layer if it is hidden, hides it if it is shown. */
    public void run() {
        String key = kind.getKey();
        // remove returns false when the key wasn't there, so one call toggles the state.
        if (!shownLayers.remove(key)) {
            shownLayers.add(key);
        }
    }
}
