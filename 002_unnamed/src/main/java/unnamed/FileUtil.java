package unnamed;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * File name helpers and the directory of the application's configuration.
 */
public final class FileUtil {

    /** system property naming the configuration directory */
    public static final String CONF_DIR_PROPERTY = "app.conf.dir";

    /** the configuration directory: the one named by the system property, else the user's home */
    public static Path appConfDir = Paths.get(System.getProperty(CONF_DIR_PROPERTY, System.getProperty("user.home")));

    private static final String FORBIDDEN = "<>:\"/\\|?*";

    private FileUtil() {
    }

    /** the name with characters not allowed in file names written as %XX */
    public static StringBuilder escapeName(String name) {
        StringBuilder out = new StringBuilder(name.length());
        for (char c : name.toCharArray()) {
            // '%' is escaped too, so an escaped name can be told apart from one that held "%XX".
            // For example, "a%b" becomes "a%25b" and ':' becomes "%3A".
            if (c == '%' || c < 32 || FORBIDDEN.indexOf(c) >= 0) {
                out.append('%').append(String.format("%02X", (int) c & 0xFF));
            } else {
                out.append(c);
            }
        }
        return out;
    }

    /** the name with characters not allowed in file names replaced by '_', without leading or trailing blanks or dots */
    public static String sanitizeName(String name) {
        StringBuilder out = new StringBuilder(name.length());
        for (char c : name.toCharArray()) {
            out.append(c < 32 || FORBIDDEN.indexOf(c) >= 0 ? '_' : c);
        }
        // trim also removes leading and trailing blanks; control characters are already '_' by
        // this point.
        String result = out.toString().trim();
        // Trailing dots are dropped one by one: "name..." becomes "name".
        while (result.endsWith(".")) {
            result = result.substring(0, result.length() - 1);
        }
        // A name of nothing but dots or blanks ends up empty and becomes "_", as "..." does.
        return result.isEmpty() ? "_" : result;
    }
}
