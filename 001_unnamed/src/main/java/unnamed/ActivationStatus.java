package unnamed;

/**
 * The answer of the licence server to an activation or deactivation.
 */
public enum ActivationStatus {
    /**
     * Activation has four outcomes, deactivation only one.
     */
    ACTIVATION_COMPLETED,
    ACTIVATION_NOT_REQUIRED,
    ACTIVATION_NOT_FOUND_ON_SERVER,
    ACTIVATION_SERVER_CONNECTION_ERROR,
    DEACTIVATION_COMPLETED
}
