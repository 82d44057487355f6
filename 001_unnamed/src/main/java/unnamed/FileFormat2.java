package unnamed;

import java.util.Locale;

public enum FileFormat2 {
    XYZ,
    PTS;

    /** Readable name: the constant's words, first letter upper case. */
    public String label() {
        String s = name().replace('_', ' ').toLowerCase(Locale.ROOT);
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    public String getLabel() {
        return label();
    }

    /** The extension of files of this format: the constant's name in lower case (xyz, pts). */
    public FileExtension getExtension() {
        return new FileExtension(name().toLowerCase(Locale.ROOT));
    }
}
