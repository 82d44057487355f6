/*
 * Declares an enum of six job states with no fields or methods.
 */
package unnamed;

public enum JobState {
    JOB_INTERRUPTED,
    JOB_CANCELLED,
    JOB_ALIVE,
    DONE_FAIL,
    ONGOING,
    DONE_SUCCESS;
}
