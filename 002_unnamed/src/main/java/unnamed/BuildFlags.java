package unnamed;

/**
 * The build mode and variant the scene elements are built for. The mode starts non-zero (a scene element
 * returns once it has cleared or stored its transform); the variant starts at 0.
 */
public final class BuildFlags {

    /**
     * Static, so the whole process shares one mode and variant.
     */
    private static int mode = 1;

    private static int variant;

    private BuildFlags() {
    }

    public static int mode() {
        return mode;
    }

    public static void setMode(int value) {
        mode = value;
    }

    public static int variant() {
        return variant;
    }

    public static void setVariant(int value) {
        variant = value;
    }
}
