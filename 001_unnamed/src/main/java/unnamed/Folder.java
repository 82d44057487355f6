package unnamed;

import java.util.Locale;

public enum Folder {
    USER_DEFINED,
    LOCAL;

    /** Readable name: the constant's words, first letter upper case. */
    public String label() {
        // For example, USER_DEFINED gives "User defined".
        String s = name().replace('_', ' ').toLowerCase(Locale.ROOT);
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    public String getName() {
        return label();
    }
}
