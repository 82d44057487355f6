package unnamed;

/**
 * A setting that supplies a value.
 */
public interface FieldSource {

    Object getValue();

    /**
     * The value the setting gives for the key, as text: the key's entry when the value is a map of entries, else the
     * value itself; null when there is none.
     */
    default String lookup(String key) {
        Object value = getValue();
        if (value instanceof java.util.Map<?, ?> entries) {
            value = entries.get(key);
        }
        return value != null ? value.toString() : null;
    }
}
