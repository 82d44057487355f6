package unnamed;

/**
 * A shape made of quad patches: the info panel compares its patch count with the shown shape's point count.
 */
public interface QuadPatch {

    /** The number of patches. */
    int getCount();

    /**
     * The shape's type name. Only the count is compared by the info panel.
     */
    String getTypeName();
}
