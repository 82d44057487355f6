package unnamed;

/**
 * State of a screen recording.
 */
public enum RecordingState {
    /**
     * The declaration order fixes ordinal() and compareTo() of the states.
     */
    READY,
    RECORDING,
    PAUSED,
    REINITIALIZING,
    FINALIZING
}
