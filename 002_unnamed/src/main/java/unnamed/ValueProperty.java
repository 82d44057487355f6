/*
 * Named property of a fixed type whose value is computed on each read by applying the supplied
 * function to the object. Nothing is cached, so every read reflects the object's current state.
 */
package unnamed;

import java.util.function.Function;

public class ValueProperty<P extends Item4,V> implements Property3<P,V> {
    private final PropertyType type;
    private final Function<P,V> function;
    private final String propertyName;

    protected ValueProperty(PropertyType sType,
                          String sPropertyName,
                          Function<P,V> sFunction) {
        type = sType;
        propertyName = sPropertyName;
        function = sFunction;
    }

    @Override
    public String name() {
        return propertyName;
    }

    @Override
    public PropertyType getType() {
        return type;
    }

    @Override
    public V read(P object) {
        return function.apply(object);
    }

}
