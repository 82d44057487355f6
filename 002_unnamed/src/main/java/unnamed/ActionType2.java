package unnamed;

/**
 * The kinds of actions on a located item.
 */
public enum ActionType2 {
    UNKNOWN,
    LOCATE,
    SHOW,
    HIDE,
    ISOLATE
}
