package unnamed;

import java.util.Locale;

/**
 * Functions of a rule file that compute a value, with the number of arguments each needs at least.
 */
public enum NumericToken implements Token {
    GET_FLAG(0),
    NAME(0),
    PROP(1),
    /**
     * argCount is a minimum, so calls may pass more than three arguments.
     */
    PROP_ANCESTOR(3),
    PROP_ANCESTOR_IF_UNSET(3),
    PATH(0);

    private final int argCount;

    NumericToken(int argCount) {
        this.argCount = argCount;
    }

    /** @return the number of arguments the function needs at least */
    public int argCount() {
        return argCount;
    }

    /** @return the function of a name, whatever its case, or null for another name */
    public static NumericToken fromName(String name) {
        if (name == null)
            return null;
        for (NumericToken token : values()) {
            // The name is trimmed and compared ignoring case, so " Prop " gives PROP.
            if (token.name().equalsIgnoreCase(name.trim()))
                return token;
        }
        return null;
    }

    /** @return the function a token text names, or null */
    public static NumericToken parse(String text) {
        return fromName(text);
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
