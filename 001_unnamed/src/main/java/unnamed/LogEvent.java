package unnamed;

/**
 * What a batch tells its listeners when it moves on: the values of its state (batch, progress, step
 * counts...) by key.
 */
public class LogEvent {

    private final ConfigMap properties;

    public LogEvent(ConfigMap properties) {
        this.properties = properties != null ? properties : new ConfigMap();
    }

    public ConfigMap getProperties() {
        return properties;
    }

    public ConfigMap getData() {
        return properties;
    }
}
