package unnamed;

import java.util.Locale;

public enum FileValue {
    UHD,
    E57RGBBW,
    PTXRGBBW;

    /** Readable name: the constant's words, first letter upper case. */
    public String label() {
        // E57RGBBW gives "E57rgbbw"; an underscore in a name would become a blank.
        String s = name().replace('_', ' ').toLowerCase(Locale.ROOT);
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    public String getTooltip() {
        return label();
    }

    /** The resource path of the format's icon: icons/ and the constant's name in lower case, as a PNG image. */
    public String getIconName() {
        // UHD gives "icons/uhd.png".
        return "icons/" + name().toLowerCase(Locale.ROOT) + ".png";
    }
}
