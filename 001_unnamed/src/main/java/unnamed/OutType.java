package unnamed;

import java.util.Locale;

/**
 * Output commands of a rule file.
 */
public enum OutType implements Token {
    OUT_PM,
    OUT_BUBBLE,
    SET_FLAG,
    SUBLIST_COLUMN;

    /** @return the command of a name, whatever its case, or null for another name */
    public static OutType fromName(String name) {
        if (name == null)
            return null;
        for (OutType type : values()) {
            if (type.name().equalsIgnoreCase(name.trim()))
                return type;
        }
        return null;
    }

    /** @return the command a token text names, or null */
    public static OutType parse(String text) {
        return fromName(text);
    }

    /** @return the number of arguments the command needs at least: one, the value it outputs */
    public int argCount() {
        // Every command needs the same minimum.
        return 1;
    }

    /** @return the command as written in a rule file */
    public String getValue() {
        // This is the lowercase name, the same text as getText; for example, "out_pm".
        return getText();
    }

    @Override
    public String getText() {
        return name().toLowerCase(Locale.ROOT);
    }

    @Override
    public int getType() {
        // Type codes are ordinals, so reordering the constants changes them.
        return ordinal();
    }
}
