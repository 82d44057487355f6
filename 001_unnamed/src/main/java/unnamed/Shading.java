/*
 * Declares an enum whose only constant is ESON, so values() returns one element.
 */
package unnamed;

public enum Shading {
    ESON
}
