/*
 * Lists three job states: interrupted, cancelled, or still alive and running.
 */
package unnamed;

public enum JobStatus {
    JOB_INTERRUPTED,
    JOB_CANCELLED,
    JOB_ALIVE;
}
