package unnamed;

/**
 * Marks an object whose properties can be bound to editors and observed by key. The keys
 * below are shared by all such objects.
 */
public interface Bindable {

    /** The value of a bound property editor. */
    PropertyKey VALUE_KEY = new StringType("VALUE");

    /** Whether a bound component is enabled. */
    PropertyKey ENABLED_KEY = new StringType("ENABLED");

    /** The group a bound item belongs to. */
    PropertyKey GROUP = new StringType("GROUP");

    /** No property. */
    PropertyKey NONE = PropertyKey.NONE;

    /** The value of the property on this object: objects that keep properties answer from them, others have none. */
    default Object get(PropertyKey key) {
        return this instanceof Diagnostics d ? d.getProperty(key) : null;
    }

    /** The value of the property on this object as text; null when it has none. */
    default String getText(PropertyKey key) {
        if (this instanceof Diagnostics d) {
            return d.getPropertyText(key);
        }
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    /** The value of the setting on this object as text; empty when it has none. */
    default String formatSetting(ConfigSetting setting) {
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
        return String.valueOf(this);
    }

    /**
     * The value of the property the key names, read through the object's public getter of that name
     * ({@code getName}, {@code isName} or {@code name}, case and underscores ignored); null when it has none.
     */
    default Object getValue(PropertyKey key) {
        if (key == null || key.name() == null) {
            return null;
        }
        String name = key.name().replace("_", "");
        for (java.lang.reflect.Method method : getClass().getMethods()) {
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

    /** The value of the property the key names as text, see {@link #getValue(PropertyKey)}; null when it has none. */
    default String getString(PropertyKey key) {
        Object value = getValue(key);
        return value == null ? null : value.toString();
    }
}
