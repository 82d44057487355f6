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
    ISOLATE
}
