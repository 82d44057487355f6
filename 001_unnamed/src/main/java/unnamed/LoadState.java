package unnamed;

/**
 * Result of the test of a data node's loading.
 */
public enum LoadState {
    NONE,
    UNTESTED,
    PASSED,
    FAILED
}
