package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Resolves a property path ("a.b.c") on an object: each step reads a map entry, a getter (getX, isX or x) or a
 * public field of the value reached so far. The value at the end of the path, or null where a step finds nothing.
 */
public final class CombineCorner {

    private CombineCorner() {
    }

    public static Object resolve(String path, Object target) {
        if (path == null || path.isEmpty()) {
            return target;
        }
        Object value = target;
        // Dots split the steps; an empty step, as in "a..b", leaves a non-map value unchanged.
        for (String step : path.split("\\.")) {
            if (value == null) {
                return null;
            }
            value = step(value, step.trim());
        }
        return value;
    }

    private static Object step(Object value, String name) {
        // Maps are looked up by the step as written, so a missing key gives null.
        if (value instanceof Map) {
            return ((Map<?, ?>) value).get(name);
        }
        if (name.isEmpty()) {
            return value;
        }
        String capitalized = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        // Tried in the order getX, isX, x; the first public no-argument method found wins.
        for (String candidate : new String[] {"get" + capitalized, "is" + capitalized, name}) {
            try {
                Method method = value.getClass().getMethod(candidate);
                // A getter that throws gives null at once, without trying the later forms or a
                // field.
                return method.invoke(value);
            } catch (NoSuchMethodException e) {
                // try the next form
            } catch (ReflectiveOperationException | RuntimeException e) {
                return null;
            }
        }
        try {
            // Only public fields, inherited ones included, are found.
            Field field = value.getClass().getField(name);
            return field.get(value);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
