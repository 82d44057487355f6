package unnamed;

/**
 * The kinds of actions on a located item.
 */
public enum ActionType2 {
    UNKNOWN,
    LOCATE,
    SHOW,
    HIDE,
    ISOLATE;

    /** The label of the action's menu, translated under the action's name as key. */
    public LocalizedMessage getLabel() {
        return new LocalizedMessage(name());
    }

    /** The tooltip of the action's menu, translated under the action's name with ".tooltip" as key. */
    public String getTooltip() {
        // The key is the constant's name plus ".tooltip", for example "LOCATE.tooltip".
        return new LocalizedMessage(name() + ".tooltip").toString();
    }
}
