package unnamed;

import java.util.function.Function;

/** An object whose properties are read through {@link ValueProperty} keys. */
public interface Item4 {

    /** A property of objects of type P that is read by the getter and can't be written. */
    static <P extends Item4, V> ValueProperty<P, V> readOnly(PropertyType type, String name, Function<P, V> getter) {
        // The getter is called on each read; no setter is given, so the property can't be written.
        return new ValueProperty<>(type, name, getter);
    }
}
