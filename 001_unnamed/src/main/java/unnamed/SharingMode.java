package unnamed;

/**
 * How a package written by the program may be shared; the header of a backup names the mode by its code.
 */
public enum SharingMode {
    /** Shared with every user (the sharing-to-all feature). */
    Sharing2All;

    /** The code the mode is written as in a package's header: its name. */
    public String getCode() {
        // The code is the constant's name, so renaming the constant changes what headers contain.
        return name();
    }
}
