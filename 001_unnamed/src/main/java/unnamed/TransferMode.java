package unnamed;

/**
 * Whether a transfer copies its data or moves it (CUT).
 */
public enum TransferMode {
    COPY,
    /**
     * CUT moves the data rather than copying it.
     */
    CUT
}
