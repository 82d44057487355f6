package unnamed;

/**
 * A coordinate or direction component that a point editor shows.
 */
public enum DirectionType {
    X,
    Y,
    Z,
    DIRX,
    DIRY,
    DIRZ,
    DIR3,
    POINT3,
    THETA,
    PHI,
    PSI,
    PIXELX,
    PIXELY;
}
