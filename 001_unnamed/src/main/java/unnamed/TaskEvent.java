package unnamed;

/**
 * What a progress task reports to its job listeners: the parameters of the event, such as the task
 * itself.
 */
public class TaskEvent {

    private final ConfigMap properties;

    public TaskEvent(ConfigMap properties) {
        this.properties = properties;
    }

    public ConfigMap getProperties() {
        return properties;
    }

    /**
     * Returns the same map as getProperties; the two getters are interchangeable.
     */
    public ConfigMap getConfig() {
        return properties;
    }
}
