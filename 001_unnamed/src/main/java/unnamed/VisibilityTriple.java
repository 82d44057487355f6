package unnamed;

/**
 * Access levels of the primary display settings of an object: colour, drawn, drawn in the map,
 * drawn in 3D, localisation and name.
 */
class VisibilityTriple {

    final AccessLevel color;
    final AccessLevel drawn;
    final AccessLevel drawnInMap;
    final AccessLevel drawn3d;
    final AccessLevel localize;
    final AccessLevel nameAccess;

    /**
     * The arguments must follow the field order. All six share one type, so two swapped levels
     * still compile.
     */
    VisibilityTriple(AccessLevel color, AccessLevel drawn, AccessLevel drawnInMap, AccessLevel drawn3d,
            AccessLevel localize, AccessLevel nameAccess) {
        this.color = color;
        this.drawn = drawn;
        this.drawnInMap = drawnInMap;
        this.drawn3d = drawn3d;
        this.localize = localize;
        this.nameAccess = nameAccess;
    }
}
