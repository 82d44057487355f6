package unnamed;

import java.util.Locale;

/**
 * Commands of the configuration language, each written as its keyword; UNDEFINED for any other word.
 */
public enum CommandKind {
    UNDEFINED,
    ALIAS,
    IMPORT,
    VERSION;

    /** The word the command is written as: its name in lower case. */
    public String keyword() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** The command written as {@code name} (case ignored), or UNDEFINED. */
    public static CommandKind fromName(String name) {
        if (name != null) {
            String word = name.trim();
            for (CommandKind kind : values()) {
                // UNDEFINED is skipped, so the word "undefined" never names a command. Surrounding
                // spaces were trimmed before this comparison.
                if (kind != UNDEFINED && kind.keyword().equalsIgnoreCase(word)) {
                    return kind;
                }
            }
        }
        // A null name or any unknown word ends here.
        return UNDEFINED;
    }
}
