package unnamed;

/**
 * The kinds of columns an action list shows.
 */
public enum ActionType3 {
    /**
     * This is the only constant, so a switch over this type has a single case.
     */
    SUBLIST_COLUMN
}
