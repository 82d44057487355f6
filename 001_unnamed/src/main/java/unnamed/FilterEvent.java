package unnamed;

/**
 * A filter was selected or reset.
 */
public class FilterEvent {

    /**
     * Set once at construction and never checked for null.
     */
    private final FilterNode2 source;

    public FilterEvent(FilterNode2 source) {
        this.source = source;
    }

    /** the filter the event is about */
    public FilterNode2 getSource() {
        return source;
    }
}
