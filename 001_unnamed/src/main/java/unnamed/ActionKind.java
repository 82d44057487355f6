package unnamed;

/**
 * The kinds of actions offered on an item.
 */
public enum ActionKind {
    UNKNOWN,
    EXPORT,
    LIST_ASSEMBLY,
    LOCATE,
    LOCK,
    PIVOTS_DRAWN,
    SHARE,
    SHOW,
    HIDE,
    ISOLATE;

    /** The title of the action's menu, translated under the action's name as key. */
    public LocalizedString title() {
        // The constant's name is the key, for example "PIVOTS_DRAWN".
        return new LocalizedString(name());
    }

    /** The base name of the icon of the action's menu: the action's name in lower case. */
    public String description() {
        // Locale.ROOT keeps the result the same under every default locale, for example
        // "pivots_drawn".
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
