package unnamed;

/**
 * One named value kept by the {@link Registry}.
 */
public class RegistryEntry {

    private final String key;
    private final Object value;

    /**
     * Both fields are final; key and value are kept as given, null included.
     */
    public RegistryEntry(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
