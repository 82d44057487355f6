package unnamed;

/** Colors as packed ints. */
public final class ColorUtil {

    private ColorUtil() {
    }

    /** The ARGB int of the four components (0 to 255 each; higher bits are dropped). */
    public static int pack(int alpha, int red, int green, int blue) {
        return (alpha & 0xff) << 24 | (red & 0xff) << 16 | (green & 0xff) << 8 | (blue & 0xff);
    }
}
