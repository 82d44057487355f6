/*
 * An enum with a single constant, MANUAL, and no other members.
 */
package unnamed;

public enum InputMode {
    MANUAL;
}
