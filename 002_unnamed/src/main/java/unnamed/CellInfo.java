package unnamed;

/**
 * What a view covers when sprites are picked: its horizontal and vertical span and its diagonal angle, in radians.
 */
public final class CellInfo {

    /**
     * All three values are fixed at construction.
     */
    public final double spanX;
    public final double spanY;
    public final double angle;

    public CellInfo(double spanX, double spanY, double angle) {
        this.spanX = spanX;
        this.spanY = spanY;
        this.angle = angle;
    }
}
