package unnamed;

/**
 * A change in the cached tree of an application: the parameters that describe it (the node concerned...).
 */
public class CacheEvent {

    /**
     * Kept by reference and returned as is by getConfig.
     */
    private final ConfigMap config;

    public CacheEvent(ConfigMap config) {
        this.config = config;
    }

    /** The parameters of the change. */
    public ConfigMap getConfig() {
        return config;
    }
}
