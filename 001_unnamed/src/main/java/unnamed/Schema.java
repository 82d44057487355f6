package unnamed;

/**
 * A store of model data that can describe itself, tell whether its data is ready and be reset.
 */
public interface Schema {

    /** Drops the data built so far. */
    void reset();

    /** @return a short text describing the store's content */
    String describe();

    /** @return {@code true} if the store's data is built and can be read */
    boolean isReady();
}
