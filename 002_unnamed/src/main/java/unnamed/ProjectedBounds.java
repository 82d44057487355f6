package unnamed;

/**
 * Rectangle that points projected onto a plane cover.
 */
public class ProjectedBounds extends Bounds {

    public ProjectedBounds() {
    }

    /** True if bounds is not null and holds at least one point. */
    public static boolean isNonEmpty(ProjectedBounds bounds) {
        // The check is Bounds' own, under a name for projected bounds.
        return isValid(bounds);
    }
}
