package app.graphics;

/**
 * Chooses points of a point cloud by their quality class.
 */
public interface RecordFilter {

    /** True if points of the quality class pass the filter. */
    boolean accepts(FilterMode flags);
}
