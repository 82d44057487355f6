package unnamed;

/**
 * How the criteria of a selection filter are combined: a point passes when it meets any of them (union) or all of
 * them (intersection).
 */
public enum Filter {
    UNION,
    INTERSECTION;

    /** combines the answers of two criteria */
    public boolean combine(boolean a, boolean b) {
        // Any value other than UNION, that is INTERSECTION, needs both answers true.
        return this == UNION ? a || b : a && b;
    }
}
