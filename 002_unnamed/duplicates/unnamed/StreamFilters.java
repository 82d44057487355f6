package unnamed;

import java.util.function.Predicate;
import java.util.stream.Stream;

public class StreamFilters {

    /**
     * Filter an existing stream to only include the instances of RESULT.
     */
    public static <RESULT extends INPUT, INPUT> Stream<RESULT> ofType(Stream<INPUT> stream, Class<RESULT> cls) {
        return stream.filter(instanceTest(cls)).map(cls::cast);
    }

    public static <RESULT extends INPUT, INPUT> Predicate<INPUT> instanceTest(Class<RESULT> cls) {
        return cls::isInstance;
    }
}
