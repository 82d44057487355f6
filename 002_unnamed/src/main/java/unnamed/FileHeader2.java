package unnamed;

import java.util.List;

/**
 * A rule on the header items of a file. Implementations override {@link #accepts(List)} or
 * {@link #matches(List)}; each answers through the other.
 */
public interface FileHeader2 {

    /** @return true if the rule accepts the header items */
    default boolean accepts(List<String> items) {
        // An implementation must override at least one of the two; otherwise each calls the other
        // until the stack overflows.
        return matches(items);
    }

    /** @return true if the header items match the rule */
    default boolean matches(List<String> items) {
        return accepts(items);
    }
}
