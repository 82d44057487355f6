package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Where the points of a shape came from: the settings store that holds them and the layer bindings they were
 * collected through.
 */
public class BaseInfo {

    private final Source source;
    private final List<Binding2> bindings;

    public BaseInfo(AbstractSettingsStore store, List<Binding2> bindings) {
        this.source = new Source(store);
        // The list is copied, so later changes to the caller's list do not reach this object. A
        // null list becomes an empty one.
        this.bindings = bindings != null ? new ArrayList<>(bindings) : new ArrayList<>();
    }

    public Source getSource() {
        return source;
    }

    public List<Binding2> getBindings() {
        // Hands back the held list itself, so a caller that changes it changes these bindings.
        return bindings;
    }

    /** The store the points came from. */
    public static class Source {

        private final AbstractSettingsStore store;

        public Source(AbstractSettingsStore store) {
            this.store = store;
        }

        public AbstractSettingsStore getSettingsStore() {
            return store;
        }
    }
}
