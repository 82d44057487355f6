package app.layer;

/** Shared state of the layer styles: the flags set for the session; null until set. */
public final class ResourceUtil {

    private static String[] flags;

    private ResourceUtil() {
    }

    public static String[] getFlags() {
        return flags;
    }

    public static void setFlags(String[] values) {
        flags = values;
    }
}
