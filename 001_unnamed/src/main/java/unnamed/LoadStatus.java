package unnamed;

/**
 * Outcome of a rendering pass on the OpenCL device.
 */
public enum LoadStatus {
    SUCCESS,
    SKIPPED,
    ABORT,
    UNKNOWN,
    UNPREPARED,
    COMPILE_FAILED,
    CREATE_BUFFERS,
    DL_BUFFERS,
    MASK,
    PROJECTION,
    OCL_KERNEL_ERROR,
    EXCEPTION
}
