package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * Reads and writes named attributes of objects: a map's entry, a bean property (getX/isX/setX),
 * or a public field. A path "a.b.c" reads the attributes one after the other. An instance names
 * one attribute of one object.
 */
public class Attributes2 {

    private final String name;
    private final Object target;

    public Attributes2(String name, Object target) {
        this.name = name;
        this.target = target;
    }

    public String getName() {
        return name;
    }

    public Object getTarget() {
        return target;
    }

    /** The value of the attribute on its object. */
    public Object getValue() {
        return lookup(name, target);
    }

    /** The attribute of the given name of this attribute's value, or {@code null}. */
    public Object find(String key) {
        return lookup(key, getValue());
    }

    /** Sets the attribute of the given name on the object; {@code false} if it can't be set. */
    public boolean store(String key, Object value) {
        return write(key, target, value);
    }

    // ---------------------------------------------------------------------------------------------

    /** The attribute of the name on the object: map entry, getter or public field; {@code null} if none. */
    public static Object lookup(String name, Object target) {
        if (name == null || target == null) {
            return null;
        }
        // Maps are read only by entry, with no getter or field lookup. A missing key gives null.
        if (target instanceof Map) {
            return ((Map<?, ?>) target).get(name);
        }
        // Only the first letter is raised, e.g. "color" is tried as getColor, isColor, then
        // color().
        String cap = name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
        // The order matters: a getX method wins over isX and over a method named like the
        // attribute.
        for (String prefix : new String[] { "get", "is", "" }) {
            // Only public, non-static methods with no parameters qualify, including inherited
            // ones.
            Method m = findMethod(target.getClass(), prefix + (prefix.isEmpty() ? name : cap), 0);
            if (m != null) {
                try {
                    // A failing getter gives null, with no fallback to a field of the same name.
                    return m.invoke(target);
                } catch (ReflectiveOperationException e) {
                    return null;
                }
            }
        }
        try {
            // getField finds public fields only, inherited ones included. Static fields are
            // skipped.
            Field f = target.getClass().getField(name);
            if (!Modifier.isStatic(f.getModifiers())) {
                return f.get(target);
            }
        } catch (ReflectiveOperationException e) {
            // no such field
        }
        return null;
    }

    /** The attribute of the name on the object; see {@link #lookup}. */
    public static Object getValue(String name, Object target) {
        return lookup(name, target);
    }

    /** The value at the dotted path from the object, or {@code null} if a step has none. */
    public static Object read(String path, Object target) {
        if (path == null) {
            return null;
        }
        Object current = target;
        // Trailing empty steps are dropped by split.
        for (String step : path.split("\\.")) {
            // A null value part-way ends the walk with null.
            if (current == null) {
                return null;
            }
            // Steps are trimmed, so "a . b" reads like "a.b".
            current = lookup(step.trim(), current);
        }
        return current;
    }

    public static Object find(String path, Object target) {
        return read(path, target);
    }

    public static Object resolve(String name, Object target) {
        return read(name, target);
    }

    public static Object evaluate(String name, Object target) {
        return read(name, target);
    }

    public static Object lookupAttribute(String name, Object target) {
        return lookup(name, target);
    }

    /** Sets the attribute: map entry, setter or public field. */
    @SuppressWarnings("unchecked")
    public static boolean write(String name, Object target, Object value) {
        if (name == null || target == null) {
            return false;
        }
        // Any name is accepted as a map key, so maps always report success.
        if (target instanceof Map) {
            ((Map<Object, Object>) target).put(name, value);
            return true;
        }
        String cap = name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
        // Only setX is tried, and there is no bare or isX form for writing.
        Method m = findMethod(target.getClass(), "set" + cap, 1);
        if (m != null) {
            try {
                m.invoke(target, value);
                return true;
            } catch (ReflectiveOperationException | IllegalArgumentException e) {
                return false;
            }
        }
        try {
            Field f = target.getClass().getField(name);
            // Static and final fields are never written.
            if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                f.set(target, value);
                return true;
            }
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            // no such field, or not of the value's type
        }
        return false;
    }

    private static Method findMethod(Class<?> type, String name, int arity) {
        // The first match in getMethods order wins. That order is unspecified when overloads share
        // the name and arity.
        for (Method m : type.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == arity && !Modifier.isStatic(m.getModifiers())) {
                return m;
            }
        }
        return null;
    }
}
