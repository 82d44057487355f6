package unnamed;

/**
 * Names one property of an object and the kind of value it holds. Enums of property names
 * implement it, so name() is usually the enum constant's name.
 */
public interface PropertyKey {

    /** Stands for no property at all. */
    PropertyKey NONE = new NoneKind();

    /** Stands for every property of an object at once. */
    PropertyKey ALL = new StringType("ALL");

    /** Stands for every setting of an object at once. */
    PropertyKey ALL_SETTINGS = new StringType("ALL_SETTINGS");

    String name();

    PropertyType getType();

    /** Sets the named property of entity to value, marking the entity modified. */
    static void setValue(final Entity2 entity, final String key, final String value) {
        entity.setProperty(key, value, true);
    }

    /** Sets the named property of item to value, marking the item modified. */
    static void setValue(final Item5 item, final String key, final String value) {
        // The cast selects the setProperty overload that takes an Object.
        item.setProperty(key, (Object) value, true);
    }

    /**
     * The key of the bindable object's properties that has the given name: the keys are the static PropertyKey
     * fields and the PropertyKey enum constants of the object's class, its superclasses and interfaces. Null when
     * none has that name.
     */
    static PropertyKey find(final String name, final Bindable bindable) {
        // A null name or object finds nothing instead of throwing.
        if (name == null || bindable == null) {
            return null;
        }
        // This is a breadth-first walk over the class, its superclasses and its interfaces. The
        // seen set visits each type once, since several paths can reach the same interface.
        java.util.Deque<Class<?>> pending = new java.util.ArrayDeque<>();
        java.util.Set<Class<?>> seen = new java.util.HashSet<>();
        pending.add(bindable.getClass());
        while (!pending.isEmpty()) {
            Class<?> type = pending.poll();
            // getSuperclass gives null for Object and for interfaces, so a null entry ends that
            // branch.
            if (type == null || !seen.add(type)) {
                continue;
            }
            // getFields lists public fields only, inherited ones included, so a key held in a
            // non-public field is never found.
            for (java.lang.reflect.Field field : type.getFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers())
                        && PropertyKey.class.isAssignableFrom(field.getType())) {
                    try {
                        PropertyKey key = (PropertyKey) field.get(null);
                        // Names match ignoring case, so "length" finds a key named LENGTH. The
                        // first match in walk order wins.
                        if (key != null && key.name() != null && key.name().equalsIgnoreCase(name)) {
                            return key;
                        }
                    } catch (IllegalAccessException e) {
                        // not readable: not one of the object's keys
                    }
                }
            }
            // getClasses lists public member classes only, so only public nested enums are
            // searched.
            for (Class<?> nested : type.getClasses()) {
                if (nested.isEnum() && PropertyKey.class.isAssignableFrom(nested)) {
                    for (Object constant : nested.getEnumConstants()) {
                        if (((PropertyKey) constant).name().equalsIgnoreCase(name)) {
                            return (PropertyKey) constant;
                        }
                    }
                }
            }
            pending.add(type.getSuperclass());
            pending.addAll(java.util.Arrays.asList(type.getInterfaces()));
        }
        return null;
    }

    default String getName() {
        return this.name();
    }

    default String getKey() {
        return this.name();
    }

    default String getLabel() {
        return this.name();
    }

    /** True if this key's name is the given name. */
    default boolean matches(final String name) {
        // Unlike find, this match is case-sensitive, and a null name never matches.
        return this.name().equals(name);
    }

    /** This key as the given key type, or null if it is another kind of key. */
    default <K> K asType(final Class<K> type) {
        return type.isInstance(this) ? type.cast(this) : null;
    }

    default <K> K asClass(final Class<K> type) {
        return this.asType(type);
    }

    default <K> K cast(final Class<K> type) {
        return this.asType(type);
    }

    default <K> K get(final Class<K> type) {
        return this.asType(type);
    }

    default <K> K getAccess(final Class<K> type) {
        return this.asType(type);
    }

    default <K> K getAnnotation(final Class<K> type) {
        return this.asType(type);
    }

    default <K> K getAttribute(final Class<K> type) {
        return this.asType(type);
    }

    default <K> K typedAs(final Class<K> type) {
        return this.asType(type);
    }

    default <K> K as(final Class<K> type) {
        return this.asType(type);
    }

    default <K> K unwrap(final Class<K> type) {
        return this.asType(type);
    }

    default <K> K lookup(final Class<K> type) {
        return this.asType(type);
    }
}
