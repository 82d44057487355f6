/*
 * Offers a type-test predicate and a stream helper that keeps only elements of a given class and
 * casts them to it.
 */
package unnamed;

import java.util.function.Predicate;
import java.util.stream.Stream;

public class StreamFilters {

    public static <RESULT extends INPUT, INPUT> Predicate<INPUT> instanceOf(Class<RESULT> type) {
        return type::isInstance;
    }
    
    public static <RESULT extends INPUT, INPUT> Stream<RESULT> filterInstances(Stream<INPUT> stream, Class<RESULT> type) {
        return stream.filter(instanceOf(type)).map(type::cast);
    }

}
