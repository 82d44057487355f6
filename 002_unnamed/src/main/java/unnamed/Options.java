package unnamed;

/**
 * How a set of conditions combine: the default of the field or selection, all of them (union of the
 * matches) or only where they all hold (intersection).
 */
public enum Options {
    DEFAULT,
    UNION,
    INTERSECTION;

    /**
     * Always DEFAULT, a value of its own, never taken as UNION or INTERSECTION.
     */
    public static Options getDefault() {
        return DEFAULT;
    }
}
