package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Where the points of a profile came from: the store that holds them and the scene elements they were collected
 * through.
 */
public class ScanResult {

    private final Source source;
    private final List<SceneElement> elements;

    public ScanResult(AbstractStore store, List<SceneElement> elements) {
        this.source = new Source(store);
        // Copied, so later changes to the caller's list don't reach this result; null gives an
        // empty list.
        this.elements = elements != null ? new ArrayList<>(elements) : new ArrayList<>();
    }

    public Source getSource() {
        return source;
    }

    public List<SceneElement> getElements() {
        // Returns the internal list itself, so changes made through it change the result.
        return elements;
    }

    /** The store the points came from. */
    public static class Source {

        private final AbstractStore store;

        public Source(AbstractStore store) {
            this.store = store;
        }

        public AbstractStore getStore() {
            return store;
        }
    }
}
