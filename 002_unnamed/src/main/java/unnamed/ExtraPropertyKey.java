/*
 * Property keys, each holding the property type set where the constant is declared; no constants
 * are declared.
 */
package unnamed;

public enum ExtraPropertyKey implements PropertyKey {
    ;

    private final PropertyType type;

    ExtraPropertyKey(PropertyType type) {
        this.type = type;
    }

    @Override
    public PropertyType getType() {
        return type;
    }
}
