package bench;

/**
 * The checks a walking camera can run against the scene; each has its own bit, so a set of them is an int mask.
 */
public enum CheckType {
    /** Stops the camera where it would run into the model. */
    CLASHES;

    /** This check's bit in a mask of checks. */
    public int getCode() {
        // Bits follow declaration order; a constant declared before CLASHES would move its code
        // off 1.
        return 1 << ordinal();
    }
}
