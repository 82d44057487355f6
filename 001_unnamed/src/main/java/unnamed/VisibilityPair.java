package unnamed;

/**
 * Access levels of the secondary display settings of an object: propagation to children and
 * transparency.
 */
class VisibilityPair {

    /**
     * The fields are final and package-private; the constructor sets them once and they are read
     * directly.
     */
    final AccessLevel propagate;
    final AccessLevel transparency;

    VisibilityPair(AccessLevel propagate, AccessLevel transparency) {
        this.propagate = propagate;
        this.transparency = transparency;
    }
}
