package unnamed;

public interface PropertyLookup {
    /**
     * Looks up a property value by key.
     *
     * @param key           the name of the property
     * @param propertyNames further arguments
     * @return the property value
     */
    Object lookup(String key, String... propertyNames);
}
