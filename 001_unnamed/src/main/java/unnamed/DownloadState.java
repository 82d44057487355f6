package unnamed;

/**
 * Where a download stands in its validation.
 */
public enum DownloadState {
    /**
     * Validation has not decided yet; VALIDATED and REFUSED are the outcomes.
     */
    PENDING,
    VALIDATED,
    REFUSED,
    /** The state could not be told. */
    UDEFINED;
}
