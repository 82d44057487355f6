/*
 * Thirteen status constants in alphabetical order, with no fields or methods.
 */
package unnamed;

public enum Status {
    ABORT,
    DONE_FAIL,
    DONE_SUCCESS,
    ERROR,
    FAILED,
    NEEDUPDATE,
    NONE,
    OK,
    ONGOING,
    PENDING,
    STEP_IN,
    SUCCESS,
    UNHANDLED
}
