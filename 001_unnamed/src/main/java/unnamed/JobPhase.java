/*
 * Declares an enum with a single constant and no members.
 */
package unnamed;

public enum JobPhase {
    DETECT;
}
