package unnamed;

/**
 * Makes names usable as file or folder names.
 */
public final class FileNameUtil {

    private static final String FORBIDDEN = "<>:\"/\\|?*";

    private FileNameUtil() {
    }

    /** the name with characters not allowed in file names replaced by '_', trimmed, without trailing dots */
    public static String sanitize(String name) {
        if (name == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(name.length());
        for (char c : name.toCharArray()) {
            // Control characters (below 32) and each reserved character become '_': "a:b?" gives
            // "a_b_".
            out.append(c < 32 || FORBIDDEN.indexOf(c) >= 0 ? '_' : c);
        }
        String result = out.toString().trim();
        // Trailing dots are dropped after trimming, so "name. " gives "name". A name made only of
        // dots and spaces becomes empty.
        while (result.endsWith(".")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }
}
