package unnamed;

/**
 * Writes the bound properties of an object as text: one "name: value" line a property, in the order the object
 * lists its keys.
 */
public final class ModelExporter {

    private ModelExporter() {
    }

    /** The properties of the source as text; empty when there is no source or it lists no keys. */
    public static String toText(Bindable source) {
        if (source == null) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        source.keys().forEach(key -> {
            String value = source.getText(key);
            // A null value writes "name: " with nothing after, so every key still gets a line.
            // Lines end with the platform separator.
            text.append(key.getName()).append(": ").append(value == null ? "" : value)
                    .append(System.lineSeparator());
        });
        return text.toString();
    }
}
