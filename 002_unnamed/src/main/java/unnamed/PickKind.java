package unnamed;

/**
 * How a pick was found: PANORAMIC picks are made on the panorama image around a station rather than on the geometry.
 */
public enum PickKind {
    /**
     * The only constant, so values() has length one.
     */
    PANORAMIC
}
