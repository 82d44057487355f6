package unnamed;

import java.util.Locale;

/**
 * Image file formats that snapshots can be written in.
 */
public enum SupportedImageFormat {
    JPG("jpg");

    private final String extension;

    SupportedImageFormat(String extension) {
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }

    /** The path with this format's extension: unchanged if it already ends with it, else with it appended. */
    public String withExtension(String path) {
        String suffix = "." + extension;
        // The check ignores case: "a.JPG" stays as it is, and "a.png" becomes "a.png.jpg". A null
        // path throws.
        return path.toLowerCase(Locale.ROOT).endsWith(suffix) ? path : path + suffix;
    }
}
