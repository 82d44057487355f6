package unnamed;

import java.util.function.Function;

/**
 * Makes the keys of read-only properties: the value is read through a function of the owner and can't be changed.
 */
public final class ReadOnlyBinding {

    private ReadOnlyBinding() {
    }

    public static <O, V> BoundProperty<O, V> create(PropertyType type, String name, Function<O, V> getter) {
        // No setter is given and every owner gets READ_ONLY access, so the value can only be read.
        return new BoundProperty<>(type, name, getter, null, owner -> AccessLevel.READ_ONLY);
    }
}
