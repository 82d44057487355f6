// Stand-in for the license4j licence library (com.license4j), which is not on Maven Central; it always refuses.
package com.license4j;

/**
 * Result of a licence activation or deactivation. The stand-in only ever answers {@link #ACTIVATION_FAILED}
 * or {@link #DEACTIVATION_FAILED}.
 */
public enum ActivationStatus {
    ACTIVATION_REQUIRED,
    ACTIVATION_NOT_REQUIRED,
    ACTIVATION_COMPLETED,
    ACTIVATION_FAILED,
    ACTIVATION_SERVER_CONNECTION_ERROR,
    ACTIVATION_NOT_FOUND_ON_SERVER,
    DEACTIVATION_COMPLETED,
    DEACTIVATION_FAILED
}
