/*
 * Three visibility states, DEBUG, HIDDEN and SHOWN, declared in alphabetical order.
 */
package unnamed;

public enum Visibility {
    DEBUG,
    HIDDEN,
    SHOWN
}
