package unnamed;

/**
 * Operators of a filter criterion.
 */
public enum ComparisonOperator {
    O_EQUAL,
    O_NOT_EQUAL,
    O_LESS,
    O_LESS_OR_EQUAL,
    O_HIGHER,
    O_HIGHER_OR_EQUAL,
    O_CONTAINS,
    O_CONTAINS_CASE_SENSITIVE,
    /**
     * The constants only name operators; the enum itself compares nothing.
     */
    O_STARTS_WITH;
}
