package geometry;

/**
 * Integer 2D point (pixel or grid position), the {@link Point2iExt} that image and grid code of
 * this part uses.
 */
public class IntPoint extends Point2iExt {

    private static final long serialVersionUID = 1L;

    /**
     * Leaves the point at the Point2iExt default.
     */
    public IntPoint() {
    }

    public IntPoint(final int x, final int y) {
        super(x, y);
    }
}
