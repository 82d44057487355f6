// Stand-in for the license4j licence library (com.license4j), which is not on Maven Central; it always refuses.
package com.license4j;

/**
 * Result of a licence modification. The stand-in only ever answers {@link #MODIFICATION_FAILED}.
 */
public enum ModificationStatus {
    MODIFICATION_COMPLETED,
    MODIFICATION_COMPLETED_PREVIOUSLY,
    MODIFICATION_FAILED
}
