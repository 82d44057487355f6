package unnamed;

/**
 * Rectangle that points projected onto a plane cover.
 */
public class D7 extends Bounds {

    public D7() {
    }

    /** True if bounds is not null and holds at least one point. */
    public static boolean isNonEmpty(D7 bounds) {
        return isValid(bounds);
    }
}
