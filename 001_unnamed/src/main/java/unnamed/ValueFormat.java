/*
 * An enum whose only constant is NONE; it holds no behaviour.
 */
package unnamed;

public enum ValueFormat {
    NONE
}
