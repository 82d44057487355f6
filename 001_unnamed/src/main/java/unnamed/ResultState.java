package unnamed;

/**
 * Outcome of checking a frame sequence: not started, not tested yet, passed or failed.
 */
public enum ResultState {
    /**
     * NONE: checking has not begun; UNTESTED: it is still pending.
     */
    NONE,
    UNTESTED,
    PASSED,
    FAILED
}
