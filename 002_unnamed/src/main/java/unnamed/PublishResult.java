package unnamed;

/**
 * Outcome code of producing images: success, skipped, aborted, or the step that failed.
 */
public enum PublishResult {
    SUCCESS,
    SKIPPED,
    ABORT,
    /**
     * From here on, each constant names the step that failed.
     */
    UNPREPARED,
    COMPILE_FAILED,
    CREATE_BUFFERS,
    OCL_KERNEL_ERROR
}
