package unnamed;

/**
 * What the activation button of the licence dialog does when pressed; the name is kept as the
 * button's action command.
 */
public enum ActivationAction {
    NONE,
    ACTIVATE_LICENSE,
    DEACTIVATE_LICENSE;

    /** The action named {@code name} (an action command), NONE for null or an unknown name. */
    public static ActivationAction fromName(String name) {
        // Matching is exact and case sensitive. Unlike valueOf, a null or unknown command gives
        // NONE rather than an exception.
        if (name != null) {
            for (ActivationAction action : values()) {
                if (action.name().equals(name)) {
                    return action;
                }
            }
        }
        return NONE;
    }
}
