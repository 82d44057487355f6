package unnamed;

/**
 * Marks an object whose properties can be bound to editors and observed by key. The keys
 * below are shared by all such objects.
 */
public interface Bindable extends BindingFactory {

    /** The value of a bound property editor. */
    PropertyKey VALUE_KEY = new StringType("VALUE");

    /** Whether a bound component is enabled. */
    PropertyKey ENABLED_KEY = new StringType("ENABLED");

    /** The group a bound item belongs to. */
    PropertyKey GROUP = new StringType("GROUP");

    /** No property. */
    PropertyKey NONE = PropertyKey.NONE;

    /**
     * As a value store: the value of the property the key names (a property key itself, or the name of any other
     * key); null for no key.
     */
    @Override
    default Object lookup(Object key) {
        if (key == null) {
            return null;
        }
        // Any other key is turned into a string key named by its text.
        return get(key instanceof PropertyKey k ? k : new StringType(String.valueOf(key)));
    }

    /**
     * As a value store: sets the property the key names. Objects that keep properties store it; others keep none
     * and refuse.
     */
    @Override
    default void put(Object key, Object value) {
        // Only Diagnostics objects keep properties. Every other bindable throws here rather than
        // dropping the value without a word.
        if (!(this instanceof Diagnostics d)) {
            throw new UnsupportedOperationException(getDescription() + " keeps no values");
        }
        // A property key is stored under its name, and any other key under its text.
        d.setProperty(key instanceof PropertyKey k ? k.name() : String.valueOf(key), value, true);
    }

    /** The value of the property on this object: objects that keep properties answer from them, others have none. */
    default Object get(PropertyKey key) {
        return this instanceof Diagnostics d ? d.getProperty(key) : null;
    }

    /** The value of the property on this object as text; null when it has none. */
    default String getText(PropertyKey key) {
        // Diagnostics objects produce their own text. Other objects fall back to the text of get's
        // value.
        if (this instanceof Diagnostics d) {
            return d.getPropertyText(key);
        }
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    /** The value of the setting on this object as text; empty when it has none. */
    default String formatSetting(ConfigSetting setting) {
        // Unlike getText, a missing value gives an empty string here, not null.
        Object value = setting.readValue(this);
        return value == null ? "" : value.toString();
    }

    /** The keys of the properties the object lists; none unless it lists them. */
    default java.util.stream.Stream<PropertyKey> keys() {
        return java.util.stream.Stream.empty();
    }

    /** The name the object is bound under: its description. */
    default String name() {
        return getDescription();
    }

    /** What the object is, as shown in messages: its text. */
    default String getDescription() {
        // name() and getLabelText() both answer this, so overriding it changes what all three
        // show.
        return String.valueOf(this);
    }

    /**
     * The value of the property the key names, read through the object's public getter of that name
     * ({@code getName}, {@code isName} or {@code name}, case and underscores ignored); null when it has none.
     */
    @SuppressWarnings("unchecked")
    default Object getValue(PropertyKey key) {
        // Keys that carry their own getter read through it. Reflection is used only for plain
        // named keys.
        if (key instanceof BoundProperty<?, ?> bound) {
            return ((BoundProperty<Object, ?>) bound).get(this);
        }
        if (key == null || key.name() == null) {
            return null;
        }
        // Underscores are dropped and case is ignored, so a key named FILE_NAME matches
        // getFileName, isFileName or fileName.
        String name = key.name().replace("_", "");
        for (java.lang.reflect.Method method : getClass().getMethods()) {
            // Only public methods are candidates, inherited ones included, and they must take no
            // arguments and return a result. The first match is used, and getMethods gives them in
            // no fixed order.
            if (method.getParameterCount() != 0 || method.getReturnType() == void.class) {
                continue;
            }
            String methodName = method.getName();
            if (methodName.equalsIgnoreCase("get" + name) || methodName.equalsIgnoreCase("is" + name)
                    || methodName.equalsIgnoreCase(name)) {
                try {
                    return method.invoke(this);
                } catch (ReflectiveOperationException | RuntimeException e) {
                    Log.logger.debug("cannot read " + key.name() + " of " + getDescription() + ": " + e);
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Sets the property the key names through the object's public one-argument setter of that name
     * ({@code setName}, case and underscores ignored). False when it has no such setter, or the setter refused the
     * value (threw, or answered false).
     */
    @SuppressWarnings("unchecked")
    default boolean setValue(PropertyKey key, Object value, boolean notify) {
        // Keys that carry their own setter write through it. The notify flag is not passed to it.
        if (key instanceof BoundProperty<?, ?> bound) {
            return ((BoundProperty<Object, Object>) bound).set(this, value);
        }
        if (key == null || key.name() == null) {
            return false;
        }
        String name = key.name().replace("_", "");
        for (java.lang.reflect.Method method : getClass().getMethods()) {
            if (method.getParameterCount() != 1 || !method.getName().equalsIgnoreCase("set" + name)) {
                continue;
            }
            Class<?> type = method.getParameterTypes()[0];
            // A null value only fits a non-primitive parameter. A non-null value must be an
            // instance of the parameter type, except that primitive parameters accept any value
            // and leave the unboxing to invoke. If that fails, the catch below answers false
            // without trying any other setter.
            if (value == null ? type.isPrimitive() : !type.isInstance(value) && !type.isPrimitive()) {
                continue;
            }
            try {
                Object result = method.invoke(this, value);
                // A void setter gives null here and counts as having taken the value. Only a
                // Boolean false counts as a refusal.
                return !Boolean.FALSE.equals(result);
            } catch (ReflectiveOperationException | RuntimeException e) {
                Log.logger.debug("cannot set " + key.name() + " of " + getDescription() + ": " + e);
                return false;
            }
        }
        return false;
    }

    /** How editors may access the property for the given option: objects that restrict none leave all editable. */
    @SuppressWarnings("unchecked")
    default AccessLevel stateFor(PropertyKey key, Object option) {
        // Only keys that carry their own access function can restrict access. The option is not
        // consulted.
        if (key instanceof BoundProperty<?, ?> bound) {
            return ((BoundProperty<Object, ?>) bound).accessFor(this);
        }
        return AccessLevel.ENABLED;
    }

    /**
     * The key of a property read, written and offered through the given functions of its owner (see
     * {@link BoundProperty}).
     */
    static <O, V> BoundProperty<O, V> create(PropertyType type, String name, java.util.function.Function<O, V> getter,
            java.util.function.BiFunction<O, V, Boolean> setter, java.util.function.Function<O, AccessLevel> access) {
        return new BoundProperty<>(type, name, getter, setter, access);
    }

    /** The text that labels the object in editors: its description. */
    default String getLabelText() {
        return getDescription();
    }

    /**
     * A property of bindable objects with the given type and name, read by the getter, written by the setter (which
     * answers whether it took the value) and with the access level the access function gives for an object.
     */
    static <P extends Bindable, V> WritableProperty<P, V> bind(PropertyType type, String key,
            java.util.function.Function<P, V> getter, java.util.function.BiPredicate<P, V> setter,
            java.util.function.Function<P, AccessLevel> access) {
        return new WritableProperty<>(type, key, getter, setter, access);
    }

    /** The value of the property the key names as text, see {@link #getValue(PropertyKey)}; null when it has none. */
    default String getString(PropertyKey key) {
        Object value = getValue(key);
        return value == null ? null : value.toString();
    }

    /**
     * Takes the value an editor gave the key's property: sets it through {@link #setValue(PropertyKey, Object, boolean)},
     * telling listeners when the user made the change. False when the object has no such property or refused the value.
     */
    default boolean onChanged(PropertyKey key, Object value, boolean manual) {
        // The manual flag is passed on as setValue's notify flag.
        return setValue(key, value, manual);
    }

    /** Registers the observer of the key's property: it is told of each value {@link #notify(PropertyKey, Object)} gives. */
    default void addObserver(PropertyKey key, java.util.Observer observer) {
        // The observers live in a table shared by all bindables and keyed by the object.
        ObserverTable.of(this).addObserver3(key, observer);
    }

    default void removeObserver(PropertyKey key, java.util.Observer observer) {
        ObserverTable.of(this).removeObserver(key, observer);
    }

    /** Tells the observers of the key's property of its new value. */
    default void notify(PropertyKey key, Object value) {
        ObserverTable.of(this).notifyObservers(key, value);
    }

    /** The observers of the objects that keep no registry of their own, by object (held weakly). */
    final class ObserverTable {
        /**
         * The keys are held weakly, so an object's registry can go once the object itself is
         * unreachable. Keys are matched by the bindable's own equals and hashCode.
         */
        private static final java.util.Map<Bindable, ObserverRegistry> REGISTRIES =
                java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

        private ObserverTable() {
        }

        static ObserverRegistry of(Bindable owner) {
            // computeIfAbsent runs under the synchronized map's lock, so two threads never create
            // two registries for one object.
            return REGISTRIES.computeIfAbsent(owner, o -> new ObserverRegistry());
        }
    }
}
