package unnamed;

import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * A property key that carries how its property is read, written and offered on an owner object: the owner's
 * {@link Bindable#getValue}, {@link Bindable#setValue} and {@link Bindable#stateFor} go through these functions
 * for such a key instead of the owner's getters and setters. A property without a setter is read-only.
 *
 * @param <O> the type of the owner
 * @param <V> the type of the value
 */
public class BoundProperty<O, V> implements PropertyKey {

    private final PropertyType type;
    private final String name;
    private final Function<? super O, ? extends V> getter;
    private final BiFunction<? super O, ? super V, Boolean> setter;
    private final Function<? super O, AccessLevel> access;

    /**
     * @param setter stores a value on the owner and tells whether it was taken; null for a read-only property
     * @param access the access the owner gives to the property; null for "enabled"
     */
    public BoundProperty(PropertyType type, String name, Function<? super O, ? extends V> getter,
            BiFunction<? super O, ? super V, Boolean> setter, Function<? super O, AccessLevel> access) {
        // Type, name and getter are required; a null one fails here, at construction.
        this.type = Objects.requireNonNull(type);
        this.name = Objects.requireNonNull(name);
        this.getter = Objects.requireNonNull(getter);
        // setter and access may be null; set, accessFor and isReadOnly allow for that.
        this.setter = setter;
        this.access = access;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public PropertyType getType() {
        return type;
    }

    /** The owner's value of the property. */
    public V get(O owner) {
        return getter.apply(owner);
    }

    /** Stores the value on the owner; false when the property is read-only or the owner refused the value. */
    public boolean set(O owner, V value) {
        return setter != null && Boolean.TRUE.equals(setter.apply(owner, value));
    }

    /** The access the owner gives to the property; read-only at most when the property has no setter. */
    public AccessLevel accessFor(O owner) {
        // An access function that returns null also counts as ENABLED.
        AccessLevel level = access == null ? AccessLevel.ENABLED : access.apply(owner);
        if (level == null) {
            level = AccessLevel.ENABLED;
        }
        // Without a setter, ENABLED is lowered to READ_ONLY; any other level is returned
        // unchanged.
        return setter == null && level == AccessLevel.ENABLED ? AccessLevel.READ_ONLY : level;
    }

    public boolean isReadOnly() {
        return setter == null;
    }

    @Override
    public String toString() {
        return name;
    }
}
