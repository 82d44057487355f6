package unnamed;

/**
 * A scene item that is the source of other items (a light, a measure ray, the resource of a node).
 */
public interface Source {

    /** What the source stands for, ready to use (loaded first when asked); the source itself unless it says else. */
    default Object resolve(boolean load) {
        // Returns the source itself whatever load says; sources that load something override this.
        return this;
    }

    /** The conversion request this source can serve in place of the asked one: the asked one unless it says else. */
    default ConvertRequest adapt(ConvertRequest request) {
        return request;
    }

    /** Lines that describe what the source measures, to show to the user; none unless it says else. */
    default java.util.List<String> describeMeasurements() {
        // A new list on each call, so callers may add to it.
        return new java.util.ArrayList<>();
    }
}
