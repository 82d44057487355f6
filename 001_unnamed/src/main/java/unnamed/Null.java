package unnamed;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Helpers for values that may be null.
 */
public final class Null {

    private Null() {
    }

    /**
     * @return the function applied to the value, or the fallback when the value is null
     */
    public static <T, R> R mapOr(T value, Function<? super T, ? extends R> function, R fallback) {
        // The function is never called for null. If the function itself returns null, that null is
        // returned, not the fallback.
        return value == null ? fallback : function.apply(value);
    }

    /**
     * @return whether the value is null, an empty text, an empty collection, map or array, or an empty path
     */
    public static boolean isNullOrEmpty(Object value) {
        if (value == null)
            return true;
        if (value instanceof CharSequence)
            return ((CharSequence) value).length() == 0;
        if (value instanceof Collection)
            return ((Collection<?>) value).isEmpty();
        if (value instanceof Map)
            return ((Map<?, ?>) value).isEmpty();
        // Reflection also covers primitive arrays, which are not Object[].
        if (value.getClass().isArray())
            return Array.getLength(value) == 0;
        if (value instanceof java.nio.file.Path)
            return value.toString().isEmpty();
        // Any other object, including a number, counts as not empty.
        return false;
    }

    /**
     * @return the set of the array's elements, in their order; empty for a null array
     */
    @SafeVarargs
    public static <T> Set<T> toSet(T... values) {
        // Duplicates are dropped and the first occurrence keeps its place. The result is a new,
        // mutable set.
        return values == null ? new LinkedHashSet<>() : new LinkedHashSet<>(Arrays.asList(values));
    }
}
