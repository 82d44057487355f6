package unnamed;

/**
 * The state of the licence activation of the application.
 */
public enum ActivationState {
    /**
     * Reordering the constants changes their ordinals and the results of compareTo.
     */
    NOAPPSTATE,
    UNACTIVATED,
    IN_PROGRESS,
    READY
}
