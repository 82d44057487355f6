package unnamed;

/**
 * The build mode and variant the scene elements are built for; both 0 unless set.
 */
public final class BuildFlags {

    private static int mode;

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
