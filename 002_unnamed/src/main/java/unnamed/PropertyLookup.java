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

    /** The value named by key of the element: its own lookup when it has one, else read through its properties. */
    static Object resolve(String key, Object element) {
        if (element instanceof PropertyLookup) {
            return ((PropertyLookup) element).lookup(key);
        }
        return ComponentFactory.resolve(key, element);
    }
}
